package unnamed;

/**
 * Head of a '?' board: the animated "/q" sprite.
 */
final class Marker extends AnimatedSprite {

	Marker() {
		super("/q");
	}
}

package unnamed;

/**
 * Menu with a sound item and a vibration item (index -1 when there is none). Their captions are
 * the "off" text id, plus one while the setting is on. With a musicId of 0 or more the menu
 * switches the settings itself before telling the host, and starts that music when the sound
 * comes on; otherwise the host switches them.
 */
public final class OptionsMenu extends Menu {

	private final byte soundIndex;
	private final byte soundOffId;
	private final byte vibrationIndex;
	private final byte vibrationOffId;
	private final byte musicId;
	private final byte musicLoops;

	public OptionsMenu(MenuListener host, int menuId, Font font, int[] textIds, int defaultIndex, int soundIndex, int soundOffId, int vibrationIndex, int vibrationOffId, int musicId, int musicLoops) {
		super(host, menuId, font, textIds, 10, 0, defaultIndex);
		this.soundIndex = (byte)soundIndex;
		this.soundOffId = (byte)soundOffId;
		this.vibrationIndex = (byte)vibrationIndex;
		this.vibrationOffId = (byte)vibrationOffId;
		this.musicId = (byte)musicId;
		this.musicLoops = (byte)musicLoops;
		this.updateCaptions();
	}

	protected final void select() {
		if(this.musicId >= 0) {
			if(this.selectedIndex == this.soundIndex) {
				Delay.setSoundEnabled(!Delay.isSoundEnabled());
				if(Delay.isSoundEnabled()) {
					Delay.play(this.musicId, this.musicLoops);
				}
			} else if(this.selectedIndex == this.vibrationIndex) {
				Delay.setVibrationEnabled(!Delay.isVibrationEnabled());
			}
		}

		super.select();
		this.updateCaptions();
	}

	private final void updateCaptions() {
		this.updateCaption(this.soundIndex, this.soundOffId, Delay.isSoundEnabled());
		if(this.vibrationIndex >= 0) {
			this.updateCaption(this.vibrationIndex, this.vibrationOffId, Delay.isVibrationEnabled());
		}
	}

	private final void updateCaption(int index, int offId, boolean on) {
		TextLine label = (TextLine)this.childAt(index);
		label.setTextById(offId + (on?1:0));
		this.onItemChanged(label, (byte)0, offId);
	}
}

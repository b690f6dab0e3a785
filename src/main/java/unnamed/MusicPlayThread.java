/*
 * Plays a track on its own thread while holding the Delay lock, so starts cannot overlap. run
 * either rewinds the player already loaded for the same track or builds a new one from the track's
 * resource, possibly with a patched header. It then applies the volume and starts playback with
 * the loop count, unless a stop arrived in the meantime.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.media.control.VolumeControl;

/**
 * Thread dedicada à execução de música.
 */
final class MusicPlayThread extends Thread {

	private final int mediaOffset;
	private final int loopCount;
	private final int trackIndex;

	MusicPlayThread(int track, int offset, int loops) {
		trackIndex = track;
		mediaOffset = offset;
		loopCount = loops;
	}

	public final void run() {
		Delay.getLock().acquire();
		if (!Delay.isStopped()) {
			Delay.setStopped(false);
			InputStream is = null;
			try {
				// The same track with no offset reuses the current player and only seeks to 0;
				// platform code 6 skips even the seek.
				if (trackIndex == Delay.getCurrentTrack()
						&& mediaOffset <= 0)
				{
					switch (GameBase.getPlatformCode()) {
						case 6:
							break;
						default:
							try {
								Delay.player.setMediaTime(0L);
								break;
							} catch (Exception ex) {
								break;
							}
					}
				} else {
					Delay.setPlaying(false);
					if (mediaOffset > 0) {
						// reescreve a divisão de tempo do cabeçalho (bytes 12 e 13)
						ByteArrayBuilder builder = new ByteArrayBuilder();
						builder.readAll(Delay.getContext().getClass().getResourceAsStream(Delay.tracks[trackIndex][0]));
						byte[] data = builder.getData();
						// The big-endian 16-bit value in bytes 12 and 13 is scaled by mediaOffset
						// with the fixed-point helpers, and bytes 2 and 3 of the result replace
						// it.
						int division = MathUtil.toFixed((data[12] & 0xff) << 8 | data[13] & 0xff);
						byte[] scaled = MathUtil.toBytes(MathUtil.fromFixed(MathUtil.mulFixed(mediaOffset, division)));
						data[12] = scaled[2];
						data[13] = scaled[3];
						is = new ByteArrayInputStream(data);
						Delay.player = Delay.createPlayer(is, Delay.tracks[trackIndex][1]);
					} else {
						is = Delay.getContext().getClass().getResourceAsStream(Delay.tracks[trackIndex][0]);
						Delay.player = Delay.createPlayer(is, Delay.tracks[trackIndex][1]);
					}
					// Failures in realize and prefetch are ignored, since start moves a player
					// through those states anyway.
					try {
						Delay.player.realize();
					} catch (Exception ex) {
					}
					try {
						Delay.player.prefetch();
					} catch (Exception ex) {
					}
				}
				if (Delay.hasVolumeControl()) {
					Delay.setVolumeControl((VolumeControl) Delay.player.getControl("VolumeControl"));
					if (Delay.getVolumeControl() != null) {
						Delay.getVolumeControl().setLevel(Delay.getVolume());
					}
				}
				if (Delay.isStopped()) {
					// stopAll came while the player was being built: drop it unplayed
					Delay.setPlaying(false);
				} else {
					Delay.player.setLoopCount(loopCount);
					Delay.player.start();
					Delay.setCurrentTrack((byte) trackIndex);
				}
			} catch (Exception ex) {
			} finally {
				// The stream is closed on every path, including failures.
				if (is != null) {
					try {
						is.close();
					} catch (Exception ex) {
					}
				}
			}
		}
		// Reached on every path, because all exceptions above are caught, so the lock is always
		// left.
		Delay.getLock().leave();
	}
}

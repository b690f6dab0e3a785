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
		// One thread at a time may replace or restart the shared player.
		MusicManager.getLock().acquire();
		if (!MusicManager.isLoading()) {
			MusicManager.setLoading(false);
			InputStream is = null;
			try {
				// Same track with no offset rewinds the current player instead of rebuilding it.
				// Platform 6 skips the rewind.
				if (trackIndex == MusicManager.getCurrentTrack()
						&& mediaOffset <= 0)
				{
					switch (GameBase.getPlatform()) {
						case 6:
							break;
						default:
							try {
								MusicManager.player.setMediaTime(0L);
								break;
							} catch (Exception ex) {
								break;
							}
					}
				} else {
					MusicManager.setPlaying(false);
					if (mediaOffset > 0) {
						// reescreve a divisão de tempo do cabeçalho (bytes 12 e 13)
						ByteArrayBuilder builder = new ByteArrayBuilder();
						builder.readAll(MusicManager.getContext().getClass().getResourceAsStream(MusicManager.tracks[trackIndex][0]));
						byte[] data = builder.getData();
						int division = MathUtil.toFixed((data[12] & 0xff) << 8 | data[13] & 0xff);
						byte[] scaled = MathUtil.toBytes(MathUtil.fromFixed(MathUtil.mulFixed(mediaOffset, division)));
						// mediaOffset scales the division as a fixed-point factor, and the low two
						// bytes of the result are written back.
						data[12] = scaled[2];
						data[13] = scaled[3];
						is = new ByteArrayInputStream(data);
						MusicManager.player = MusicManager.createPlayer(is, MusicManager.tracks[trackIndex][1]);
					} else {
						is = MusicManager.getContext().getClass().getResourceAsStream(MusicManager.tracks[trackIndex][0]);
						MusicManager.player = MusicManager.createPlayer(is, MusicManager.tracks[trackIndex][1]);
					}
					// Realize and prefetch failures are ignored, and start is still attempted.
					try {
						MusicManager.player.realize();
					} catch (Exception ex) {
					}
					try {
						MusicManager.player.prefetch();
					} catch (Exception ex) {
					}
				}
				if (MusicManager.hasVolumeControl()) {
					MusicManager.setVolumeControl((VolumeControl) MusicManager.player.getControl("VolumeControl"));
					if (MusicManager.getVolumeControl() != null) {
						MusicManager.getVolumeControl().setLevel(MusicManager.getVolume());
					}
				}
				MusicManager.player.setLoopCount(loopCount);
				MusicManager.player.start();
				MusicManager.notifyTrack((byte) trackIndex);
			} catch (Exception ex) {
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (Exception ex) {
					}
				}
			}
		}
		MusicManager.getLock().release();
	}
}

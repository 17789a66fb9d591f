/*
 * Stand-in for the pen's JSR-135 manager. It comes before microemu-midp's Manager on the classpath
 * and replaces it. createPlayer("capture://audio...") is the microphone, whose player has a
 * RecordControl; createPlayer(DataSource) plays a stored audio file: realizing it reads the audio
 * header, and as there is no speaker, starting it prints what it plays and for how long.
 */
package javax.microedition.media;

import java.io.File;
import java.io.IOException;

import javax.microedition.media.control.RecordControl;
import javax.microedition.media.protocol.DataSource;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

public final class Manager {

	public static Player createPlayer(String locator) throws IOException, MediaException {
		if (locator == null || !locator.startsWith("capture://audio"))
			throw new MediaException("No player for " + locator);
		return new StandInPlayer(null, new RecordControl());
	}

	public static Player createPlayer(DataSource source) throws IOException, MediaException {
		return new StandInPlayer(new File(source.getLocator()), null);
	}

	private static class StandInPlayer implements Player {
		private File file;
		private RecordControl recordControl;
		private int state = UNREALIZED;
		private long duration = TIME_UNKNOWN;

		StandInPlayer(File file, RecordControl recordControl) {
			this.file = file;
			this.recordControl = recordControl;
		}

		public void realize() throws MediaException {
			if (file != null && state == UNREALIZED) {
				try {
					AudioFileFormat format = AudioSystem.getAudioFileFormat(file);
					duration = (long) (format.getFrameLength() * 1000000L / format.getFormat().getFrameRate());
				}
				catch (UnsupportedAudioFileException e) {
					throw new MediaException(file.getName() + " is not audio");
				}
				catch (IOException e) {
					throw new MediaException("Cannot read " + file.getName());
				}
			}
			state = Math.max(state, REALIZED);
		}

		public void prefetch() throws MediaException {
			realize();
			state = Math.max(state, PREFETCHED);
		}

		public void start() throws MediaException {
			prefetch();
			state = STARTED;
			if (file != null)
				System.out.println("[speaker] playing " + file.getName() + " for " + (duration / 1000) + " ms");
		}

		public void stop() {
			if (state == STARTED)
				state = PREFETCHED;
		}

		public void deallocate() {
			if (state > REALIZED)
				state = REALIZED;
		}

		public void close() {
			state = CLOSED;
		}

		/**
		 * This stub always gives media time 0 and ignores the position; a real player tracks and
		 * seeks it.
		 */
		public long setMediaTime(long now) {
			return 0;
		}

		public long getMediaTime() {
			return 0;
		}

		public int getState() {
			return state;
		}

		public long getDuration() {
			return duration;
		}

		public String getContentType() {
			return null;
		}

		public void setLoopCount(int count) {
		}

		/**
		 * Listeners are ignored, so no events such as end of media ever arrive, unlike a real
		 * player.
		 */
		public void addPlayerListener(PlayerListener listener) {
		}

		public void removePlayerListener(PlayerListener listener) {
		}

		public Control[] getControls() {
			return recordControl == null ? new Control[0] : new Control[] { recordControl };
		}

		public Control getControl(String name) {
			return "RecordControl".equals(name) ? recordControl : null;
		}
	}
}

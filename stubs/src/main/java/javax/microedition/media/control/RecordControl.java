/*
 * Stand-in for the JSR-135 record control of the pen's microphone. There is no microphone here, so
 * nothing is written; commit() flushes and closes the record stream.
 */
package javax.microedition.media.control;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.media.Control;

public class RecordControl implements Control {
	private OutputStream stream;

	public void setRecordStream(OutputStream stream) {
		this.stream = stream;
	}

	public void setRecordSizeLimit(int size) {
	}

	public void startRecord() {
	}

	public void commit() throws IOException {
		stream.flush();
		stream.close();
	}
}

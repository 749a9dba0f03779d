package unnamed;

import java.io.ByteArrayInputStream;

/**
 * The bytes of a saved record.
 */
public final class RecordStream extends ByteArrayInputStream {
	public RecordStream(byte[] data) {
		super(data);
	}
}

package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads saved state; the reader last opened is the one nextInt reads from.
 */
public final class DataReader extends DataInputStream {
	private static DataReader current;

	public DataReader(InputStream in) {
		super(in);
		current = this;
	}

	public static int nextInt() throws IOException {
		return current.readInt();
	}
}

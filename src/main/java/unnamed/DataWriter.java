/*
 * Wraps an output stream for writing saved state as data.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.OutputStream;

/**
 * Writes saved state.
 */
public final class DataWriter extends DataOutputStream {
	public DataWriter(OutputStream out) {
		super(out);
	}
}

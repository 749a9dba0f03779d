/*
 * Reads a text resource as UTF-8 and appends its trimmed lines to a Vector; a missing resource
 * adds nothing, and clear empties the lines before another load.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * The script of a level: its lines, read from a text resource.
 */
public final class LevelScript {
	public Vector lines = new Vector();

	public final void load(String name) {
		InputStream in = LevelScript.class.getResourceAsStream(name);
		if (in == null)
			return;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			for (int c = in.read(); c != -1; c = in.read())
				bytes.write(c);
			in.close();
			String text = new String(bytes.toByteArray(), "UTF-8");
			int start = 0;
			// Each newline ends a line; the text after the last newline is added below unless
			// nothing follows it.
			for (int end = text.indexOf('\n'); end != -1; end = text.indexOf('\n', start = end + 1))
				lines.addElement(text.substring(start, end).trim());
			if (start < text.length())
				lines.addElement(text.substring(start).trim());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public final void clear() {
		lines.removeAllElements();
	}
}

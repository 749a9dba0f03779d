/*
 * Reads the /aaaa.bin resource as one trimmed string and derives two values from it by taking the
 * character at offset 3 of each five-character group. token comes from the text after the first
 * comma. code joins the groups before the first colon with the raw text between that colon and the
 * comma. Missing or malformed data throws an Error.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads and decodes the data of the /aaaa.bin resource
 * 
 */
public final class KeyLoader {
	/**
	 * The raw data
	 */
	private String raw;

	String token;

	String code;

	/**
	 * Loads and parses the resource data
	 */
	public final void load() {
		raw = readResource();

		if (raw == (null) || raw.length() <= 1)
			throw new Error("Studio.example");

		int i = raw.indexOf(",");

		if (i == -1)
			throw new Error("Studio.example");

		// For example, with the comma at index 10 and a length of 31, (31-10)/5 = 4 characters are
		// taken, at indices 14, 19, 24 and 29.
		char[] chars = new char[(raw.length() - i) / 5];
		for (int i1 = 0; i1 < chars.length; i1++) {
			chars[i1] = raw.charAt(i + 1 + i1 * 5 + 3);
		}

		this.token = String.valueOf(chars).trim();

		i = raw.indexOf(",");
		int j = raw.indexOf(":");

		if(j==-1 || i==-1) 
			throw new Error("Studio.example");

		// The colon must come before the comma, or substring throws.
		code=parseHeader(raw)+raw.substring(j + 1, i);
	}

	private static String readResource() {
		DataInputStream dataInputStream;
		InputStream resStream = KeyLoader.class.getResourceAsStream("/aaaa.bin");
		dataInputStream = new DataInputStream(resStream);
		String b = null;

		// A missing resource leaves b null, which load rejects.
		if (resStream != null) {
			try {
				byte data[] = new byte[dataInputStream.available()];
				dataInputStream.read(data, 0, data.length);
				b = new String(data).trim();
			} catch (IOException e) {
				e.printStackTrace();
			}
			finally {
				try {
					dataInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return b;
	}
	
	private static String parseHeader(String fs) {
		if (fs == (null) || fs.length() <= 1)
			throw new Error("Studio.example");

		int i = fs.indexOf(":");

		if (i == -1)
			throw new Error("Studio.example");

		// For example, a colon at index 9 gives (9+1)/5 = 2 characters, taken at indices 3 and 8.
		char[] chars = new char[(i + 1) / 5];
		for (int i1 = 0; i1 < chars.length; i1++) {
			chars[i1] = fs.charAt(i1 * 5 + 3);
		}

		return String.valueOf(chars).trim();
	}
}

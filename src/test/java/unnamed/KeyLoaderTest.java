package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

public class KeyLoaderTest {
	@Test
	public void decodesTokenAndCode() {
		// aaaa.bin: "...K....E....Y:42,...T....O....K" = header (every 5th char from the 4th: KEY) : 42 , token part (same: TOK)
		KeyLoader k = new KeyLoader();
		k.load();
		assertEquals("TOK", k.token);
		assertEquals("KEY42", k.code);
	}

	@Test
	public void badResourceThrowsError() throws Exception {
		Path dir = Files.createTempDirectory("kl");
		// A null parent makes this loader define its own KeyLoader, whose resource lookup tries
		// dir first.
		URL[] cp = { dir.toUri().toURL(), KeyLoader.class.getProtectionDomain().getCodeSource().getLocation() };
		// isolated loader: KeyLoader sees only dir's aaaa.bin (or none)
		try (URLClassLoader cl = new URLClassLoader(cp, null)) {
			for (String s : new String[] { null, "x", "ab:cd", "abcd,efgh" }) { // missing, too short, no comma, no colon
				if (s != null)
					Files.writeString(dir.resolve("aaaa.bin"), s);
				try {
					Class<?> c = cl.loadClass("unnamed.KeyLoader");
					c.getMethod("load").invoke(c.getConstructor().newInstance());
					// Reached only if load returned instead of throwing.
					fail(s);
				} catch (InvocationTargetException e) {
					assertEquals("Studio.example", e.getCause().getMessage());
					assertEquals(Error.class, e.getCause().getClass());
				}
			}
		}
		// The last case wrote the file, so it exists here.
		Files.delete(dir.resolve("aaaa.bin"));
		Files.delete(dir);
	}
}

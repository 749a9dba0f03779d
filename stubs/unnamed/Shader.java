/*
 * Stand-in for the renderer's shaders, which are not rebuilt here: a shader
 * is a name, whether it is on, and the scenes that use it.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class Shader {
	private static Hashtable shaders = new Hashtable();
	public Vector users = new Vector();
	public String key;
	public boolean enabled;

	// the shader of a model file, or null when the file is missing
	public static Shader load(String path) {
		if (Shader.class.getResourceAsStream(path) == null)
			return null;
		return lookup(path);
	}

	// the shader of that name, made on first use
	public static Shader lookup(String key) {
		Shader s = (Shader) shaders.get(key);
		if (s == null) {
			s = new Shader();
			s.key = key;
			shaders.put(key, s);
		}
		return s;
	}

	public final void unlink(SceneState scene) {
		users.removeElement(scene);
	}

	public final void setEnabled(boolean on) {
		enabled = on;
	}
}

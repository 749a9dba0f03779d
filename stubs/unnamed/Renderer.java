/*
 * Stand-in for the game's 3D renderer, which is not rebuilt here: it keeps
 * what it is given and counts what it is asked to draw, and draws nothing.
 */
package unnamed;

import java.util.Hashtable;

public final class Renderer {
	public static Renderer instance = new Renderer();
	// the models a level asked for, by name
	public Hashtable loaded = new Hashtable();
	public int drawCount;

	public final void load(String key, LevelLoader level, String name) {
		loaded.put(name, key);
	}

	public final void draw(Shader shader, Transform transform) {
		drawCount++;
	}
}

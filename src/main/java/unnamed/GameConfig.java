package unnamed;

/**
 * The game's settings: what the splash screen sets, and the tuning values a
 * level file gives.
 */
public final class GameConfig {
	public static boolean fullScreen, splashEnabled, vibrate, cheats, trial, networkEnabled, showMenu,
			lowMemory, hideTitle, fastMode;
	public static int colorMode, screenSize;
	public float gain, bias, rangeMin, rangeMax;
}

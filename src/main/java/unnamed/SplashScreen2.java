/*
 * Runs the start-up screens as a two-level state machine: phase picks the screen and state picks
 * the step within it, with step 0 loading or resetting and step 2 waiting on a timer or keys.
 * update advances the machine and paint draws what the current phase and state show, so both
 * switches must agree on the numbers. The constructor writes static GameConfig settings, picks a
 * layout from GameConfig.screenSize and measures fonts into static fields that other classes can
 * read. Phase 1 shows a logo, phase 2 a two-answer prompt and phase 3 a blinking press-any-key
 * screen. Any key in phase 3 drops the images and replaces GameScreen.stage with a new Stage.
 */
package unnamed;

import com.sodita.engine.framework.IUMidletBase;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen2 extends InputEvent {

	/**
	 * Starts at 1; update moves phase 0 to 1 after 1.5 s, phase 1 to 2 or 3 depending on
	 * GameConfig.showMenu, and phase 2 to 3 on a key.
	 */
	private int phase;
	/**
	 * Set when a timed step begins; phases 0 and 1 leave that step once 1500 ms have passed.
	 */
	private long startTime;
	private Image splashImage ;
	private Image logoImage;
	private Image goImage;
	private int blinkCounter = 0;
	/**
	 * Question, first answer and second answer, drawn at the centre, bottom-left and bottom-right
	 * in phase 2.
	 */
	private static String[] menuLabels = {"Bật âm thanh?", "Vâng",  "Không"};
	public static Font smallFont;
	public static Font mediumFont;
	public static Font largeFont;
	/**
	 * Width of a sample string in smallFont, measured once in the constructor.
	 */
	public static int  textWidth;
	public static int lineHeight;
	/**
	 * Drawing area in pixels; the layout switch copies it into GameScreen.canvasW and canvasH.
	 */
	public static int screenW;
	public static int screenH;
	/**
	 * The screen centre, where phase 1 draws the logo.
	 */
	public static int logoX ;
	public static int logoY;
	public static boolean soundEnabled;
	private GameScreen game;
	public static GameConfig settings;
	public SplashScreen2(GameScreen midlet) {
		game = midlet;
		settings = new GameConfig();
		state = 0;
		soundEnabled = IUMidletBase.instance.isSupported();
		// The lines below write static GameConfig fields, so every SplashScreen2 that is built
		// overwrites them.
		GameConfig.fullScreen = false;
		GameConfig.colorMode = 3;
		IUMidletBase.instance.homeUrl = "mobile.portal.example";
		GameConfig.splashEnabled = true;
		GameConfig.vibrate = false;
		GameConfig.cheats = false;
		GameConfig.trial = false;
		GameConfig.networkEnabled = false;
		GameConfig.showMenu = true;
		GameConfig.screenSize = 7;
		GameConfig.lowMemory = false;
		GameConfig.hideTitle = false;
		GameConfig.fastMode = false;
		GameConfig.fullScreen = false;

		// screenSize is set to 7 just above, so the 240 by 320 case runs. Cases 5 and 9 share the
		// 208 by 208 layout, and any other value leaves the sizes as they were.
		switch (GameConfig.screenSize) {
		case 1:
			screenW = 128;
			screenH = 128;
			logoX = 64;
			logoY = 64;
			GameScreen.canvasW = 128;
			GameScreen.canvasH = 128;
			break;
		case 2:
			screenW = 128;
			screenH = 160;
			logoX = 64;
			logoY = 80;
			GameScreen.canvasW = 128;
			GameScreen.canvasH = 160;
			break;
		case 3:
			screenW = 176;
			screenH = 208;
			logoX = 88;
			logoY = 104;
			GameScreen.canvasW = 176;
			GameScreen.canvasH = 208;
			break;
		case 4:
			screenW = 176;
			screenH = 220;
			logoX = 88;
			logoY = 110;
			GameScreen.canvasW = 176;
			GameScreen.canvasH = 220;
			break;
		case 5:
			applyDefaultLayout();
			break;
		case 6:
			screenW = 240;
			screenH = 260;
			logoX = 120;
			logoY = 130;
			GameScreen.canvasW = 240;
			GameScreen.canvasH = 260;
			break;
		case 7:
			screenW = 240;
			screenH = 320;
			logoX = 120;
			logoY = 160;
			GameScreen.canvasW = 240;
			GameScreen.canvasH = 320;
			break;
		case 8:
			screenW = 320;
			screenH = 240;
			logoX = 160;
			logoY = 120;
			GameScreen.canvasW = 320;
			GameScreen.canvasH = 240;
			break;
		case 9:
			applyDefaultLayout();
			break;
		default:
			break;
		}
		phase = 1;
		smallFont = Font
				.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		textWidth = smallFont.stringWidth("Tôi");
		lineHeight = smallFont.getHeight();
		mediumFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		largeFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_LARGE);
	}

	/**
	 * Square layout shared by size codes 5 and 9.
	 */
	private static void applyDefaultLayout() {
		screenW = 208;
		screenH = 208;
		logoX = 104;
		logoY = 104;
		GameScreen.canvasW = 208;
		GameScreen.canvasH = 208;
	}

	/**
	 * Draws the content only in step 2, where update waits, plus a black screen for step 0 of
	 * phases 1 and 3; every other combination draws nothing.
	 */
	public final void paint(Graphics graphics) {
		switch (phase) {
		case 0:
			switch (state) {
			case 2:
				// Colour mode 4 gives a white background behind the centred splash image; other
				// modes give black.
				if (GameConfig.colorMode == 4) {
					graphics.setColor(16777215);
				} else {
					graphics.setColor(0);
				}
				graphics.fillRect(0, 0, screenW, screenH);
				graphics.drawImage(splashImage, screenW >> 1,
						screenH >> 1, Graphics.HCENTER | Graphics.VCENTER);
				break;
			}
			break;
		case 1:
			switch (state) {
			case 0:
				graphics.setColor(0);
				graphics.fillRect(0, 0, screenW, screenH);
				break;
			case 2:
				graphics.setColor(0);
				graphics.fillRect(0, 0, screenW, screenH);
				graphics.drawImage(logoImage, logoX, logoY, Graphics.HCENTER | Graphics.VCENTER);
				break;
			}
			break;
		case 2:
			switch (state) {
			case 2:
				graphics.setColor(0);
				graphics.fillRect(0, 0, screenW, screenH);
				 graphics.setColor(
				 16768426);
				graphics.setFont(smallFont);
				graphics.drawString(menuLabels[0], screenW >> 1,
						screenH >> 1, Graphics.HCENTER | Graphics.TOP);
				graphics.drawString(menuLabels[1], 0, screenH,
						Graphics.LEFT | Graphics.BOTTOM);
				graphics.drawString(menuLabels[2], screenW,
						screenH, Graphics.RIGHT | Graphics.BOTTOM);
				break;
			}
			break;
		case 3:
			switch (state) {
			case 0:

				graphics.setColor(0);
				graphics.fillRect(0, 0, screenW, screenH);
				break;
			case 2:
				graphics.setColor(0);
				graphics.fillRect(0, 0, screenW, screenH);
				if (goImage != null) {
					graphics.drawImage(goImage, screenW >> 1,
							screenH >> 1, Graphics.HCENTER | Graphics.VCENTER);
				}

				// the prompt blinks: shown for 7 of every 18 frames
				if (blinkCounter < 7) {
					graphics.setColor(16768426);
					graphics.setFont(smallFont);
					graphics.drawString("Bấm phím bất kỳ", screenW >> 1,
							screenH - 40, Graphics.HCENTER | Graphics.TOP);
				}
				// The counter runs from 0 to 17 and wraps. Because it advances inside paint, the
				// blink follows the paint rate, not the update rate.
				if (blinkCounter < 17) {
					blinkCounter++;
				} else {
					blinkCounter = 0;
				}

				break;
			}
			break;
		default:
			break;
		}
	}




	/**
	 * Moves the state machine one step per call. Timed steps compare System.currentTimeMillis with
	 * startTime, and key steps read bits of GameScreen.keys.
	 */
	public final void update() {
		switch (phase) {
		case 0:
			switch (state) {
			case 0:
				startTime = System.currentTimeMillis();
				state = 2;
				break;
			case 2:
				if (System.currentTimeMillis() - startTime >= 1500L) {
					state = 0;
					phase = 1;
				}
				break;
			}
			break;
		case 1:
			switch (state) {
			case 0:
				// Drops the splash image and loads the logo if it is not loaded yet, printing a
				// failed load. With splashEnabled it calls keyRepeated with the colour mode, then
				// starts the 1.5 s timer.
				splashImage = null;
				IUMidletBase.instance.updateGame();
				state = 1;
				try {
					if (logoImage == null) {
						logoImage = Image
								.createImage("/images/logo/sodita.png");
					}

				} catch (IOException e) {
					e.printStackTrace();
				}
				if (GameConfig.splashEnabled) {
					IUMidletBase.instance.keyRepeated(
							GameConfig.colorMode);
				}
				state = 2;
				startTime = System.currentTimeMillis();
				break;
			case 2:
				if (System.currentTimeMillis() - startTime >= 1500L) {
					// With showMenu false the prompt is skipped and the sequence goes straight to
					// the press-any-key phase.
					if (!GameConfig.showMenu) {
						state = 0;
						phase = 3;
					} else {
						state = 0;
						phase = 2;
					}
				}
				break;
			}
			break;
		case 2:
			switch (state) {
			case 0:
				logoImage = null;
				state = 2;
				break;
			case 1:
				break;
			case 2:
				// Bits 0x1 or 0x80 set running to true and bit 0x2 sets it to false; either way
				// the sequence continues to phase 3. With none of these bits the prompt stays.
				if (((GameScreen.keys & 0x1) != 0)
						|| ((GameScreen.keys & 0x80) != 0)) {
					IUMidletBase.running = true;
					state = 0;
					phase = 3;
				} else if ((GameScreen.keys & 0x2) != 0) {
					IUMidletBase.running = false;
					state = 0;
					phase = 3;
				}
				break;
			}
			break;
		case 3:
			switch (state) {
			case 0:
				state = 1;
				try {
					if (goImage == null) {
						goImage = Image.createImage("/images/logo/go.png");									
					}					
				} catch (IOException e) {
					e.printStackTrace();
				}
				startTime = System.currentTimeMillis();
				state = 2;
			// Step 0 has no break and falls into the empty case 1, so the key test first runs on
			// the next update.
			case 1:
				break;
			case 2:
				// Any of the low 20 key bits ends the sequence. Step 3 has no case, so later
				// updates in phase 3 do nothing.
				if ((GameScreen.keys & 0xFFFFF) != 0) {
					state = 3;
					releaseImages();
					GameScreen.stage = null;
					// The old stage reference is cleared before the new Stage is built, and then
					// System.gc runs and the thread sleeps 100 ms.
					GameScreen.stage = new Stage();
					System.gc();
					try {
						Thread.sleep(100L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				break;
			}
			break;
		}
	}

	/**
	 * Drops all three images before the stage switch so they can be collected.
	 */
	private void releaseImages() {
		splashImage = null;
		logoImage = null;
		goImage = null;
		System.gc();
	}
}

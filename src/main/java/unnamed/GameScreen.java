/*
 * Runs the game on one full-screen canvas: key events set and clear bits in keys, paint draws the
 * current stage, and a loop thread updates that stage, repaints and sleeps so each pass takes
 * about 50 ms, until destroyApp stops it.
 */
package unnamed;

import com.sodita.engine.framework.IUMidletBase;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/** The MIDlet: one full-screen canvas, a loop that updates and paints the current screen. */
public class GameScreen extends IUMidletBase implements Runnable {

	public static int canvasW, canvasH;
	/** Bits of the keys held. */
	public static int keys;
	/** The current screen. */
	public static InputEvent stage;

	private Canvas canvas;
	/**
	 * Volatile so the loop thread sees destroyApp clear it.
	 */
	private volatile boolean looping;

	protected void startApp() {
		// Built only on the first startApp; later calls just show the canvas again.
		if (canvas == null) {
			canvas = new Canvas() {
				protected void paint(Graphics g) {
					InputEvent s = stage;
					if (s != null) {
						s.paint(g);
					}
				}

				protected void keyPressed(int code) {
					keys |= keyBit(this, code);
				}

				protected void keyReleased(int code) {
					keys &= ~keyBit(this, code);
				}
			};
			canvas.setFullScreenMode(true);
			stage = new SplashScreen2(this);
			looping = true;
			new Thread(this).start();
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	public void run() {
		while (looping) {
			long t = System.currentTimeMillis();
			InputEvent s = stage;
			if (s != null) {
				s.update();
			}
			canvas.repaint();
			// Waits for the paint, so the next update starts after it.
			canvas.serviceRepaints();
			// Rest of the 50 ms frame: 12 ms of work leaves 38 ms of sleep, and an overrun sleeps
			// 1 ms.
			t = 50 - (System.currentTimeMillis() - t);
			try {
				Thread.sleep(t > 0 ? t : 1);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Named keys map first; other codes go through the game action, and unmapped ones give 0.
	 */
	static int keyBit(Canvas c, int code) {
		switch (code) {
		case -6: return 0x1;
		case -7: return 0x2;
		case Canvas.KEY_NUM0: return 0x4;
		case Canvas.KEY_NUM1: return 0x100;
		case Canvas.KEY_NUM2: return 0x8000;
		case Canvas.KEY_NUM3: return 0x400;
		case Canvas.KEY_NUM4: return 0x800;
		case Canvas.KEY_NUM5: return 0x1000;
		case Canvas.KEY_NUM6: return 0x2000;
		case Canvas.KEY_NUM7: return 0x4000;
		case Canvas.KEY_NUM8: return 0x200;
		case Canvas.KEY_NUM9: return 0x10000;
		case Canvas.KEY_STAR: return 0x20000;
		case Canvas.KEY_POUND: return 0x40000;
		}
		int action;
		try {
			action = c.getGameAction(code);
		} catch (IllegalArgumentException e) {
			return 0;
		}
		switch (action) {
		case Canvas.UP: return 0x10;
		case Canvas.DOWN: return 0x8;
		case Canvas.LEFT: return 0x20;
		case Canvas.RIGHT: return 0x40;
		case Canvas.FIRE: return 0x80;
		}
		return 0;
	}

	protected void pauseApp() {
		if (stage != null) {
			stage.onPause();
		}
	}

	protected void destroyApp(boolean unconditional) {
		looping = false;
		if (stage != null) {
			stage.onPause();
		}
	}
}

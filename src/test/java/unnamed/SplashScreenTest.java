/*
 * Steps SplashScreen2 through its logo, the sound question and the start prompt by hand, using an
 * off-screen image for painting, and checks that the answer key sets the sound flag and that a key
 * at the prompt installs a Stage.
 */
package unnamed;

import static org.junit.Assert.*;

import com.sodita.engine.framework.IUMidletBase;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class SplashScreenTest {

	/** logo, then the sound question answered with keys, then the prompt; returns at the prompt */
	static SplashScreen2 toThePrompt(int answer) throws Exception {
		SplashScreen2 splash = new SplashScreen2(new GameScreen());
		Graphics g = Image.createImage(GameScreen.canvasW, GameScreen.canvasH).getGraphics();
		GameScreen.keys = 0;
		splash.update();
		splash.paint(g);
		// The sleep lets the logo's display time run out before the next updates move past it.
		Thread.sleep(1600);
		splash.update();
		splash.update();
		splash.paint(g);
		GameScreen.keys = answer;
		splash.update();
		GameScreen.keys = 0;
		splash.update();
		splash.paint(g);
		return splash;
	}

	@Test
	public void theSplashAsksForSoundThenAnyKeyStartsTheGame() throws Exception {
		Midp.start();
		// Key 0x2 answers no and leaves running false; 0x80 answers yes and sets it.
		toThePrompt(0x2);
		assertFalse(IUMidletBase.running);
		SplashScreen2 splash = toThePrompt(0x80);
		assertTrue(IUMidletBase.running);
		assertEquals(240, GameScreen.canvasW);
		splash.update();
		assertFalse(GameScreen.stage instanceof Stage);
		// At the prompt, key 0x8000 is what replaces GameScreen.stage with a Stage.
		GameScreen.keys = 0x8000;
		splash.update();
		GameScreen.keys = 0;
		assertTrue(GameScreen.stage instanceof Stage);
	}
}

/*
 * Keeps the last made scoreboard in instance and paints its death count at the screen's bottom
 * left.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The counters shown on screen.
 */
public final class Scoreboard {
	public static Scoreboard instance;
	public int deaths;

	public Scoreboard() {
		instance = this;
	}

	public final void paint(Graphics g, int height) {
		g.setColor(0xFFFFFF);
		g.drawString("Chết: " + deaths, 2, height - 2, Graphics.BOTTOM | Graphics.LEFT);
	}
}

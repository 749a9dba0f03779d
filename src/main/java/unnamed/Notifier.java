package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Shows the game's messages on screen for a while, and the grenades held.
 */
public final class Notifier {
	public static Notifier instance;
	public int grenades;
	public String text;
	public byte kind;
	private long shownAt;

	public Notifier() {
		instance = this;
	}

	public final void show(String text, byte kind) {
		this.text = text;
		this.kind = kind;
		shownAt = Game.instance.time;
	}

	// after the message: the item ids, then as many amounts
	public final void showItems(int kind, int[] items) {
		StringBuffer sb = new StringBuffer();
		int n = items.length / 2;
		for (int i = 0; i < n; i++)
			sb.append(i == 0 ? "" : " ").append(items[i]).append(":+").append(items[i + n]);
		show(text + " " + sb, (byte) kind);
	}

	public final void paint(Graphics g, int width) {
		if (text != null && Game.instance.time - shownAt < 3000L) {
			g.setColor(0xFFFFFF);
			g.drawString(text, width >> 1, 2, Graphics.TOP | Graphics.HCENTER);
		}
	}
}

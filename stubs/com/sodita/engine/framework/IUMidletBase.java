// Stand-in for the maker's engine framework (its MIDlet base); not the original.
package com.sodita.engine.framework;

import javax.microedition.midlet.MIDlet;

public abstract class IUMidletBase extends MIDlet {

	public static IUMidletBase instance;
	/** Whether sound is on (the player's answer on the splash screen). */
	public static boolean running;
	public String homeUrl;

	public IUMidletBase() {
		instance = this;
	}

	/** Whether the device can play sound. */
	public boolean isSupported() {
		return true;
	}

	/** Engine hook; nothing to do in the stand-in. */
	public void updateGame() {
	}

	/** Engine hook; nothing to do in the stand-in. */
	public void keyRepeated(int colorMode) {
	}
}

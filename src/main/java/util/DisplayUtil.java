/*
 * Holds the MIDlet and the screen it shows. startApp ticks canvas: the first start builds the game
 * through the MIDlet's showMenu, a later one puts the shown screen back. release ends the MIDlet
 * once, however often it is called.
 */
package util;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import unnamed.MatchCanvas;
import unnamed.WorldSoccer2006;

public final class DisplayUtil {
	public static WorldSoccer2006 midlet;
	public static final DisplayUtil canvas = new DisplayUtil();
	private static Display display;
	private static Displayable current;

	public final void tick() {
		if (current == null)
			midlet.showMenu();
		else
			display.setCurrent(current);
	}

	public static void show(Display d, Displayable screen) {
		display = d;
		current = screen;
		d.setCurrent(screen);
	}

	public static void release() {
		WorldSoccer2006 m = midlet;
		if (m == null)
			return;
		midlet = null;
		if (current instanceof MatchCanvas)
			((MatchCanvas) current).running = false;
		current = null;
		display = null;
		m.notifyDestroyed();
	}
}

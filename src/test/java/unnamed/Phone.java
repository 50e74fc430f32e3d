package unnamed;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;

/** Runs the MIDlet in MicroEmulator inside the test JVM and presses its keys (default device codes). */
final class Phone {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	static final int FRAME = 60; // ms per game-loop frame

	static MIDlet midlet;

	/** Starts a fresh MIDlet; a running one is destroyed first. The in-memory record store is kept. */
	static void start() {
		if (MIDletBridge.getMicroEmulator() == null)
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", WorldSoccer2006.class.getName() });
		else {
			if (ended()) // the game thread starts the launcher after notifyDestroyed
				waitFor(Phone::launcherShown, 5000);
			((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		}
		MIDlet old = midlet;
		waitFor(() -> { // MicroEmulator's launcher may be current for a moment
			midlet = MIDletBridge.getCurrentMIDlet();
			return midlet != old && midlet instanceof WorldSoccer2006 && canvas() != null;
		}, 5000);
	}

	/** True once the MIDlet has called notifyDestroyed: MicroEmulator dropped its context. */
	static boolean ended() {
		return MIDletBridge.getMIDletContext(midlet) == null;
	}

	/** True once MicroEmulator's launcher, started when the MIDlet ended, shows its list. */
	private static boolean launcherShown() {
		MIDlet shown = MIDletBridge.getCurrentMIDlet();
		MIDletContext context = shown instanceof Launcher ? MIDletBridge.getMIDletContext(shown) : null;
		MIDletAccess access = context == null ? null : context.getMIDletAccess();
		return access != null && access.getDisplayAccess() != null && access.getDisplayAccess().getCurrent() != null;
	}

	static MatchCanvas canvas() {
		Object screen = ended() ? null : display().getCurrent();
		return screen instanceof MatchCanvas ? (MatchCanvas) screen : null;
	}

	static SoccerMenu menu() {
		return canvas().menu;
	}

	/** Holds the key for three frames of the game loop, as the device delivers it, then lets go. */
	static void press(int key) {
		MatchCanvas c = canvas();
		display().keyPressed(key);
		frames(c, 3);
		if (!ended()) // the key may have ended the MIDlet
			display().keyReleased(key);
		frames(c, 2);
	}

	/** Waits until the game loop has begun n more frames (it sets now at each), so a busy machine loses no key. */
	private static void frames(MatchCanvas c, int n) {
		for (int i = 0; i < n; i++) {
			long frame = c.now, end = System.currentTimeMillis() + 2000;
			while (c.now == frame && !ended() && System.currentTimeMillis() < end)
				sleep(5);
		}
	}

	static void waitFor(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out after " + timeoutMs + " ms", System.currentTimeMillis() < end);
			sleep(FRAME);
		}
	}

	private static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}

package unnamed;

import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.Test;

public class StartTest {
	/** Splash, then the sound prompt (FIRE answers it), then the title, then the main menu. */
	static void toMainMenu() {
		start();
		waitFor(() -> menu().screen == 2, 6000);
		press(FIRE);
		waitFor(() -> menu().screen == 4, 6000);
	}

	@Test
	public void reachesTheMainMenu() {
		toMainMenu();
		assertTrue(!ended());
	}

	@Test
	public void quitInTheMainMenuEndsTheMidlet() {
		toMainMenu();
		int quit = menu().hasSavedGame ? 5 : 4; // QUIT is the last item
		waitFor(() -> {
			press(DOWN);
			return menu().selectedItem == quit;
		}, 5000);
		press(FIRE);
		waitFor(Phone::ended, 2000);
	}
}

package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.FriendlyTest.kickOff;
import static unnamed.Phone.*;

import java.util.Arrays;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class PauseTest {
	/** From the main menu: item 0 FRIENDLY or 1 CUP, then FIRE through the screens and the loader to the line-up. */
	static void toLineUp(int item) {
		MenuTest.select(item);
		waitFor(() -> {
			press(FIRE);
			return canvas().state != 2;
		}, 10000);
		waitFor(() -> canvas().state == 1, 10000);
		assertEquals(21, canvas().match.state);
	}

	/** Skips the line-up once the FIRST HALF banner has opened; the kick-off waits. */
	static void skipLineUp() {
		waitFor(() -> canvas().eventType == 1, 3000);
		press(SOFT_RIGHT);
		assertEquals(0, canvas().match.state);
	}

	/** A new friendly after the line-up, before the kick-off. */
	static void toPlay() {
		StartTest.toMainMenu();
		toLineUp(0);
		skipLineUp();
	}

	static void pause() {
		press(SOFT_LEFT);
		waitFor(() -> canvas().state == 7, 2000);
	}

	/** Highlights the item of the shown list and presses FIRE. */
	static void choose(int item) {
		MenuTest.select(item);
		press(FIRE);
	}

	static int clock() {
		return canvas().minutes * 60 + canvas().seconds;
	}

	/** Plays the half to its end (clock set to 45 or 90 minutes) and passes its stats by FIRE. */
	static void endHalf(int minute) {
		canvas().minutes = minute;
		waitFor(() -> canvas().state == 4, 2000);
		int event = canvas().eventType; // HALF TIME or FULL TIME
		waitFor(() -> {
			press(FIRE); // once the stats show
			return canvas().state != 4 || canvas().eventType != event;
		}, 8000);
	}

	static void toResults() {
		endHalf(90);
		waitFor(() -> menu().screen == 12, 3000);
	}

	/** Leaves the record store with no saved session, as the other tests expect it. */
	static void dropSave() {
		if (ended())
			start();
		menu().hasSavedGame = false;
		menu().store.writeBoolean(5, false);
		menu().store.writeShort(6, (short) 0);
	}

	@Test
	public void leftSoftKeyOrGoingToTheBackgroundOpensThePauseMenu() {
		StartTest.toMainMenu();
		toLineUp(0);
		press(SOFT_LEFT);
		assertEquals(1, canvas().state); // not during the line-up
		press(SOFT_RIGHT);
		pause();
		assertEquals(0, menu().selectedItem);
		press(FIRE); // RESUME
		MatchCanvas game = canvas();
		Display display = Display.getDisplay(midlet);
		display.setCurrent(new Form("call")); // another screen hides the game
		waitFor(() -> game.state == 7, 2000);
		display.setCurrent(game);
		waitFor(() -> display.getCurrent() == game, 2000);
		press(DOWN);
		assertEquals(7, game.state); // play does not go on by itself
		assertEquals(1, menu().selectedItem);
	}

	@Test
	public void resumeGoesOnWithPlayAndTheClock() {
		toPlay();
		kickOff();
		pause();
		int time = clock();
		press(DOWN);
		press(UP);
		assertEquals(time, clock()); // stopped while paused
		press(FIRE);
		assertEquals(1, canvas().state);
		waitFor(() -> clock() > time, 2000);
	}

	@Test
	public void optionsToggleSfxAndShowTheControlsHelp() {
		toPlay();
		pause();
		choose(1);
		assertTrue(menu().controlsMode);
		assertEquals(1, menu().selectedItem); // opens on SFX
		int sfx = menu().sfxSetting;
		press(FIRE);
		assertEquals(1 - sfx, menu().sfxSetting);
		assertEquals(1 - sfx, canvas().soundLock);
		press(RIGHT);
		press(RIGHT);
		assertEquals(1 - sfx, menu().sfxSetting); // L/R flips between 0 and 1
		press(LEFT);
		assertEquals(sfx, menu().sfxSetting);
		MenuTest.repeat(DOWN, 2);
		assertEquals(2, menu().selectedItem); // BACK is the last row
		MenuTest.repeat(UP, 3);
		assertEquals(0, menu().selectedItem);
		press(FIRE);
		assertTrue(menu().helpMode);
		press(SOFT_LEFT);
		assertTrue(menu().controlsMode);
		choose(2);
		assertFalse(menu().controlsMode);
		assertEquals(1, menu().selectedItem); // back on OPTIONS
		assertEquals(7, canvas().state);
	}

	/**
	 * STRATEGY: the next (or previous) formation on the third row, applied by FIRE; then each player of
	 * the user's team has the home x the formation table gives (percent of the pitch, 8.8 fixed point).
	 */
	static void changeFormation(boolean mirrored) {
		pause();
		choose(2);
		assertTrue(menu().squadMode);
		int old = menu().formationIndex;
		MenuTest.repeat(DOWN, 2);
		press(old == 0 ? RIGHT : LEFT);
		int formation = menu().formationIndex;
		assertTrue(formation != old);
		press(FIRE);
		assertFalse(menu().squadMode);
		assertEquals(7, canvas().state);
		GameWorld world = canvas().match;
		for (int i = 0; i < 11; i++) {
			int x = GameData.formationPositions[formation * 6 + 1][i];
			x = (mirrored ? 100 - x : x) * world.trackWidth / 100 << 8;
			assertEquals(x, (mirrored ? world.blueCars : world.redCars)[i].homeX);
		}
	}

	@Test
	public void strategyAppliesTheFormationToTheUsersTeam() {
		toPlay();
		changeFormation(false);
	}

	@Test
	public void strategyInTheSecondHalfIsMirrored() {
		toPlay();
		kickOff();
		endHalf(45);
		waitFor(() -> canvas().state == 1, 3000);
		assertEquals(1, canvas().sideIndex); // the user's team plays as the away side
		changeFormation(true);
	}

	@Test
	public void statisticsShowTheLiveScoreAndReturnToTheList() {
		toPlay();
		pause();
		canvas().homeScore = 2;
		canvas().awayScore = 1;
		choose(3);
		assertTrue(menu().statsMode);
		assertEquals(2, canvas().homeStats[4]);
		assertEquals(1, canvas().awayStats[4]);
		press(FIRE);
		assertFalse(menu().statsMode);
		assertEquals(3, menu().selectedItem);
		MenuTest.repeat(DOWN, 3);
		assertEquals(5, menu().selectedItem); // the six-item pause list again
	}

	@Test
	public void quitMatchSavesAndTheMainMenuListsResume() {
		toPlay();
		try {
			pause();
			choose(4);
			waitFor(() -> menu().screen == 4, 3000);
			assertTrue(menu().hasSavedGame); // RESUME listed
			assertTrue(menu().store.readBoolean(5));
			assertEquals(9, menu().store.readShort(6)); // saved in the match
			assertTrue(menu().store.readString(7).startsWith("1,")); // a friendly
		} finally {
			dropSave();
		}
	}

	@Test
	public void resumeBringsTheMatchBackAndFinishingItClearsTheSave() {
		toPlay();
		try {
			pause();
			canvas().minutes = 12;
			canvas().seconds = 34;
			canvas().homeScore = 1;
			canvas().awayScore = 2;
			choose(4);
			waitFor(() -> menu().screen == 4, 3000);
			choose(2); // RESUME
			waitFor(() -> canvas().state == 1, 10000);
			assertEquals(12 * 60 + 34, clock());
			assertEquals(1, canvas().homeScore);
			assertEquals(2, canvas().awayScore);
			kickOff();
			toResults();
			press(FIRE);
			waitFor(() -> menu().screen == 4, 3000);
			assertFalse(menu().hasSavedGame); // RESUME gone
			assertFalse(menu().store.readBoolean(5));
		} finally {
			dropSave();
		}
	}

	@Test
	public void quitGameAsksThenYesSavesAndEndsTheMidlet() {
		toPlay();
		try {
			pause();
			choose(5);
			assertEquals(6, canvas().state);
			assertEquals(1, canvas().panel.selectedIndex); // NO
			press(FIRE);
			assertEquals(7, canvas().state);
			press(FIRE);
			assertEquals(6, canvas().state);
			press(LEFT);
			assertEquals(0, canvas().panel.selectedIndex); // YES
			MenuTest.repeat(RIGHT, 2);
			assertEquals(1, canvas().panel.selectedIndex);
			press(LEFT);
			press(FIRE);
			waitFor(Phone::ended, 2000);
			start();
			assertTrue(menu().hasSavedGame); // saved, so RESUME will be listed
		} finally {
			dropSave();
		}
	}

	@Test
	public void aFinishedFriendlyKeepsASavedCupAndResumeReopensIt() {
		StartTest.toMainMenu();
		toLineUp(1); // a cup match
		try {
			skipLineUp();
			kickOff();
			toResults();
			int round = menu().cupRound;
			String table = Arrays.deepToString(menu().standings);
			press(SOFT_LEFT); // BACK saves the cup
			waitFor(() -> menu().screen == 4, 3000);
			toLineUp(0);
			skipLineUp();
			kickOff();
			toResults();
			press(FIRE);
			waitFor(() -> menu().screen == 4, 3000);
			assertTrue(menu().hasSavedGame); // RESUME still listed
			choose(2);
			waitFor(() -> menu().screen == 12, 3000);
			assertEquals(2, menu().gameMode);
			assertEquals(round, menu().cupRound);
			assertEquals(table, Arrays.deepToString(menu().standings)); // not played again
		} finally {
			dropSave();
		}
	}
}

package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MenuTest {
	/** Moves the highlight to the item; a menu ignores keys until its frame has opened and its items have slid in. */
	static void select(int item) {
		waitFor(() -> {
			if (menu().selectedItem == item)
				return true;
			press(menu().selectedItem < item ? DOWN : UP);
			return false;
		}, 5000);
	}

	static void toOptions() {
		StartTest.toMainMenu();
		select(menu().hasSavedGame ? 3 : 2); // RESUME is listed only with a saved session
		press(FIRE);
		waitFor(() -> menu().screen == 5, 2000);
		select(1); // keys count once every item has slid in
		select(0);
	}

	static void repeat(int key, int times) {
		for (int i = 0; i < times; i++)
			press(key);
	}

	/** The first line the CONTROLS text shows (BitmapFont keeps it private). */
	static int scrollIndex() throws Exception {
		Field f = BitmapFont.class.getDeclaredField("scrollIndex");
		f.setAccessible(true);
		return f.getInt(menu().smallFont);
	}

	@Test
	public void soundPromptOffTurnsMusicAndSfxOff() {
		start();
		waitFor(() -> menu().screen == 2, 6000);
		repeat(RIGHT, 2);
		assertEquals(1, menu().dialog.selectedIndex); // OFF, the last choice
		press(FIRE);
		waitFor(() -> menu().screen == 3, 2000);
		assertEquals(1, menu().musicSetting);
		assertEquals(1, menu().sfxSetting);
		assertEquals(1, canvas().soundLock);
		assertEquals(-1, menu().musicPlayer.currentTrack); // the title did not start the menu track
	}

	@Test
	public void timeStepsThroughItsLengthsAndStopsAtTheEnds() {
		toOptions();
		repeat(LEFT, 4);
		assertEquals(0, menu().timeSetting); // "03"
		repeat(RIGHT, 4);
		assertEquals(3, menu().timeSetting); // "10"
		assertEquals(0, menu().selectedItem);
	}

	@Test
	public void difficultyStepsThroughItsLevelsAndStopsAtTheEnds() {
		toOptions();
		int time = menu().timeSetting;
		press(DOWN);
		repeat(LEFT, 3);
		assertEquals(0, menu().difficultySetting); // EASY
		repeat(RIGHT, 3);
		assertEquals(2, menu().difficultySetting); // HARD
		assertEquals(time, menu().timeSetting); // DOWN moved the row without changing TIME
	}

	@Test
	public void musicStopsAndStartsTheMenuTrackAtOnce() {
		toOptions();
		assertEquals(0, menu().musicPlayer.currentTrack); // the prompt's ON started it
		select(2);
		repeat(RIGHT, 2);
		assertEquals(1, menu().musicSetting);
		assertEquals(-1, menu().musicPlayer.currentTrack);
		repeat(LEFT, 2);
		assertEquals(0, menu().musicSetting);
		assertEquals(0, menu().musicPlayer.currentTrack);
	}

	@Test
	public void sfxOffMutesTheMatchSounds() {
		toOptions();
		select(3);
		repeat(RIGHT, 2);
		assertEquals(1, menu().sfxSetting);
		canvas().playSfx(2, 1); // the whistle
		assertEquals(0, menu().musicPlayer.currentTrack);
		repeat(LEFT, 2);
		assertEquals(0, menu().sfxSetting);
		canvas().playSfx(2, 1);
		assertEquals(2, menu().musicPlayer.currentTrack);
	}

	@Test
	public void controlsTextScrollsWithinItsLinesAndBackReturnsToOptions() throws Exception {
		toOptions();
		select(4);
		press(FIRE);
		waitFor(() -> menu().screen == 16, 2000);
		int bottom = menu().smallFont.lineCount - 63 / 8; // 7 lines fit the 63-px box
		assertTrue(bottom > 0);
		press(UP);
		assertEquals(0, scrollIndex());
		repeat(DOWN, bottom + 1);
		assertEquals(bottom, scrollIndex());
		press(UP);
		assertEquals(bottom - 1, scrollIndex());
		press(SOFT_LEFT);
		waitFor(() -> menu().screen == 5, 2000);
		assertEquals(4, menu().selectedItem);
	}

	@Test
	public void aboutShowsTheCreditsInThePanelAndBackReturnsToAbout() {
		StartTest.toMainMenu();
		int about = menu().hasSavedGame ? 4 : 3;
		select(about);
		press(FIRE);
		waitFor(() -> menu().screen == 15, 2000);
		BitmapFont text = menu().smallFont;
		int top = text.y;
		assertTrue(top >= 25 && top + text.lineCount * 9 <= 25 + 73); // inside the grey panel
		press(UP);
		press(DOWN);
		assertEquals(15, menu().screen);
		assertEquals(top, text.y);
		press(SOFT_LEFT);
		waitFor(() -> menu().screen == 4, 2000);
		assertEquals(about, menu().selectedItem);
	}

	/** Number keys 6, 8 and 5 are right, down and fire; the left soft key is BACK. */
	@Test
	public void quitSavesTheOptionsAndTheNextStartLoadsThem() {
		toOptions();
		int time = menu().timeSetting, level = menu().difficultySetting;
		repeat(Canvas.KEY_NUM6, 3); // TIME 10
		press(Canvas.KEY_NUM8);
		repeat(Canvas.KEY_NUM6, 2); // HARD
		press(Canvas.KEY_NUM8);
		press(Canvas.KEY_NUM6); // MUSIC OFF
		press(Canvas.KEY_NUM8);
		press(Canvas.KEY_NUM6); // SFX OFF
		press(SOFT_LEFT);
		waitFor(() -> menu().screen == 4, 2000);
		select(menu().hasSavedGame ? 5 : 4); // QUIT
		press(Canvas.KEY_NUM5);
		waitFor(Phone::ended, 2000);
		start();
		waitFor(() -> menu().screen == 2, 6000); // before the prompt's answer overrides music and sfx
		try {
			assertEquals(3, menu().timeSetting);
			assertEquals(2, menu().difficultySetting);
			assertEquals(1, menu().musicSetting);
			assertEquals(1, menu().sfxSetting);
		} finally { // the other tests share the record store
			menu().timeSetting = time;
			menu().difficultySetting = level;
			menu().musicSetting = menu().sfxSetting = 0;
			menu().saveSettings();
		}
	}
}

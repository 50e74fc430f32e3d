package unnamed;

import static java.util.Arrays.deepEquals;
import static java.util.Arrays.deepToString;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;

public class CupTest {
	/** CUP, then the cup on that row, then the team under the cursor after the given keys. */
	static void toGroupTable(int cup, int... teamKeys) {
		StartTest.toMainMenu();
		MenuTest.select(1);
		press(FIRE);
		waitFor(() -> menu().screen == 17, 2000);
		MenuTest.repeat(DOWN, cup);
		press(FIRE);
		waitFor(() -> menu().screen == 6, 2000);
		for (int key : teamKeys)
			press(key);
		press(FIRE);
		waitFor(() -> menu().screen == 7, 2000);
	}

	/** Fixtures, strategy, loader, kick-off; then the clock jumps to the end with the given score. */
	static void play(int home, int away) {
		press(FIRE);
		waitFor(() -> menu().screen == 8, 2000);
		press(FIRE);
		toEnd(home, away, 90);
	}

	static void toEnd(int home, int away, int minutes) {
		waitFor(() -> canvas().state == 1, 10000);
		waitFor(() -> { // FIRE skips the line-up, then kicks off
			press(FIRE);
			return !canvas().clockFrozen;
		}, 10000);
		canvas().homeScore = home;
		canvas().awayScore = away;
		canvas().minutes = minutes;
		fullTime(5000);
	}

	/** Waits for FULL TIME, then FIRE (taken after the 3 s stats pause) moves on. */
	static void fullTime(long timeoutMs) {
		waitFor(() -> canvas().state == 4 && canvas().eventType == 4, timeoutMs);
		waitFor(() -> {
			press(FIRE);
			return canvas().state != 4;
		}, 6000);
	}

	/** FIRE after the cup's last results: the end screen, no saved cup any more, FIRE to the menu. */
	static void endsOn(int screen) {
		press(FIRE);
		waitFor(() -> menu().screen == screen, 3000);
		assertFalse(menu().hasSavedGame);
		press(FIRE);
		waitFor(() -> menu().screen == 4, 2000);
	}

	static Field field(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	static int points(int team, int column) {
		return menu().standings[team][column];
	}

	/** Every group: points, then goal difference, then goals for, never rise down the table. */
	static void assertTablesSorted() {
		for (byte[] group : menu().groupTable)
			for (int j = 0; j < 3; j++) {
				int a = group[j], b = group[j + 1];
				int[] ka = { points(a, 5), points(a, 3) - points(a, 4), points(a, 3) };
				int[] kb = { points(b, 5), points(b, 3) - points(b, 4), points(b, 3) };
				int k = 0;
				while (k < 2 && ka[k] == kb[k])
					k++;
				assertTrue("group order " + a + " before " + b, ka[k] >= kb[k]);
			}
	}

	/** Slot k of the bracket holds the team of pair k (teams a, b) that scored more. */
	static void assertWinners(int... pairs) {
		byte[] score = menu().lastScores;
		for (int k = 0; k < pairs.length / 2; k++) {
			int a = pairs[2 * k], b = pairs[2 * k + 1], w = menu().bracketTeams[k];
			assertTrue("slot " + k, w == a && score[a] > score[b] || w == b && score[b] > score[a]);
		}
	}

	/**
	 * Team 8 (group C) plays every round: wins, a group draw that does not go to extra time, and a
	 * final won in extra time. BACK on the table saves the cup and RESUME brings it back.
	 */
	@Test
	public void worldCupFromTheGroupsToTheTrophy() throws Exception {
		toGroupTable(0, DOWN, DOWN);
		SoccerMenu m = menu();
		assertEquals(8, m.playerIndex);
		assertEquals(2, m.mediumFont.selectedIndex); // GROUP C
		byte[][] groups = m.groupTable;
		int[] opponent = { 9, 11, 10 }; // rounds 1-3 pair places 0v1, 1v2 and 3v0, 0v2
		int[] goals = { 5, 0, 5 };
		try {
			for (int r = 0; r < 3; r++) {
				press(FIRE);
				waitFor(() -> menu().screen == 11, 2000);
				assertEquals(r + 1, m.cupRound);
				assertEquals(opponent[r], m.opponentPlayer);
				play(goals[r], 0);
				waitFor(() -> menu().screen == 12, 3000); // a group draw goes straight to the results
				assertTablesSorted();
				press(FIRE);
				waitFor(() -> menu().screen == 7, 2000);
				if (r == 0) {
					String tables = deepToString(m.standings) + deepToString(m.groupTable);
					press(SOFT_LEFT);
					waitFor(() -> menu().screen == 4, 2000);
					assertTrue(m.hasSavedGame); // RESUME is listed
					MenuTest.select(2);
					press(FIRE);
					waitFor(() -> menu().screen == 7, 2000);
					assertEquals(2, m.cupStage);
					assertEquals(tables, deepToString(m.standings) + deepToString(m.groupTable));
				}
			}
			assertEquals(8, groups[2][0]); // 7 points and goal difference 10
			press(FIRE);
			waitFor(() -> menu().screen == 11, 2000);
			assertEquals(4, m.cupRound); // 1 / 16 FINAL: first of group i v second of i + 1
			assertEquals(groups[3][1], m.opponentPlayer);
			assertEquals(2, field(SoccerMenu.class, "groupIndex").getInt(m)); // the page of groups C and D
			int[] round = new int[16];
			for (int i = 0; i < 8; i += 2) {
				round[2 * i] = groups[i][0];
				round[2 * i + 1] = groups[i + 1][1];
				round[2 * i + 2] = groups[i][1];
				round[2 * i + 3] = groups[i + 1][0];
			}
			play(1, 0);
			waitFor(() -> menu().screen == 12, 3000);
			assertWinners(round);
			int[][] draw = { { 0, 2, 1, 3, 4, 6, 5, 7 }, { 0, 2, 1, 3 }, { 0, 1 } };
			int[] user = { 2, 0, 0 }; // slot of team 8 in the quarter final, semi final and final
			for (int r = 0; r < 3; r++) {
				press(FIRE);
				waitFor(() -> menu().screen == 11, 2000);
				assertEquals(5 + r, m.cupRound);
				byte[] b = m.bracketTeams.clone();
				int[] pairs = new int[draw[r].length];
				for (int k = 0; k < pairs.length; k++)
					pairs[k] = b[draw[r][k]];
				assertEquals(8, b[user[r]]);
				int mate = user[r] ^ (r < 2 ? 2 : 1);
				assertEquals(b[mate], m.opponentPlayer);
				if (r < 2) {
					play(1, 0);
				} else { // a drawn final goes to extra time with the score kept
					play(1, 1);
					waitFor(() -> canvas().state == 1, 2000);
					assertTrue(canvas().extraTimeMode);
					assertEquals(0, canvas().minutes);
					assertEquals(1, canvas().awayScore);
					toEnd(2, 1, 30);
				}
				waitFor(() -> menu().screen == 12, 3000);
				assertWinners(pairs);
			}
			endsOn(14); // YOU HAVE WON
		} finally {
			if (menu().hasSavedGame) {
				menu().hasSavedGame = false;
				menu().saveSettings();
			}
		}
	}

	/**
	 * A drawn knockout match goes to extra time, a drawn extra time to penalties; the shoot-out
	 * counts its kicks from zero, ends when decided, and its loser is out of the cup.
	 */
	@Test
	public void drawnKnockoutGoesToExtraTimeThenPenaltiesAndTheLoserIsOut() throws Exception {
		toGroupTable(0);
		SoccerMenu m = menu();
		m.cupStage = 4; // skip the group stage: the 1 / 16 final against the second of group B
		press(FIRE);
		waitFor(() -> menu().screen == 11, 2000);
		assertEquals(5, m.opponentPlayer);
		Field kicks = field(MatchCanvas.class, "penaltyKicks");
		kicks.setInt(canvas(), 9); // as an earlier shoot-out leaves it
		play(0, 0);
		waitFor(() -> canvas().state == 1, 2000);
		assertTrue(canvas().extraTimeMode);
		toEnd(0, 0, 30);
		waitFor(() -> canvas().state == 9, 2000);
		assertEquals(0, kicks.getInt(canvas()));
		kicks.setInt(canvas(), 8); // skip to the ninth kick, the CPU's, with the CPU two up
		field(MatchCanvas.class, "awayPenalties").setInt(canvas(), 2);
		canvas().awayScore = 2;
		fullTime(20000); // without another kick
		assertEquals(0, canvas().homeScore);
		assertTrue(canvas().awayScore >= 3); // the winner's extra goal
		waitFor(() -> menu().screen == 12, 2000); // the team that won the shoot-out goes on
		assertEquals(5, m.bracketTeams[0]);
		endsOn(13); // YOU HAVE LOST
	}

	/** A cup saved in the knockout rounds keeps its bracket and last scores when RESUME comes after a restart. */
	@Test
	public void aKnockoutCupResumedAfterARestartKeepsItsBracket() {
		toGroupTable(0, DOWN, DOWN);
		menu().cupStage = 4; // skip the group stage: team 8 plays the second of group D
		press(FIRE);
		waitFor(() -> menu().screen == 11, 2000);
		try {
			play(1, 0);
			waitFor(() -> menu().screen == 12, 3000);
			byte[] bracket = menu().bracketTeams.clone();
			byte[] scores = menu().lastScores.clone();
			press(SOFT_LEFT); // BACK saves the cup
			waitFor(() -> menu().screen == 4, 2000);
			StartTest.toMainMenu();
			MenuTest.select(2); // RESUME
			press(FIRE);
			waitFor(() -> menu().screen == 12, 3000);
			assertArrayEquals(scores, menu().lastScores); // the results shown again
			press(FIRE);
			waitFor(() -> menu().screen == 11, 2000);
			assertArrayEquals(bracket, menu().bracketTeams);
			assertEquals(8, bracket[2]);
			assertEquals(bracket[0], menu().opponentPlayer); // the quarter final pairs slots 0 and 2
		} finally {
			PauseTest.dropSave();
		}
	}

	/** The second cup deals all 32 teams at random; a table sorts by points, goal difference, goals. */
	@Test
	public void secondCupDealsEveryTeamOnceAndTablesSortByPointsThenGoals() throws Exception {
		toGroupTable(1);
		SoccerMenu m = menu();
		boolean[] seen = new boolean[32];
		for (byte[] group : m.groupTable)
			for (byte team : group) {
				assertFalse(seen[team]);
				seen[team] = true;
			}
		assertFalse(deepEquals(GameData.cupGroups, m.groupTable));
		press(SOFT_LEFT); // BACK before any match: team selection, nothing saved
		waitFor(() -> menu().screen == 6, 2000);
		assertFalse(m.hasSavedGame);
		m.groupTable[0] = new byte[] { 0, 1, 2, 3 };
		byte[][] rows = { { 1, 0, 1, 2, 2, 3 }, { 1, 1, 0, 1, 2, 4 }, { 1, 0, 1, 1, 0, 3 }, { 1, 0, 1, 3, 3, 3 } };
		for (int t = 0; t < 4; t++)
			m.standings[t] = rows[t]; // W D L GF GA PTS
		Method sort = MatchCanvas.class.getDeclaredMethod("sortGroups");
		sort.setAccessible(true);
		sort.invoke(canvas());
		assertArrayEquals(new byte[] { 1, 2, 3, 0 }, m.groupTable[0]);
	}
}

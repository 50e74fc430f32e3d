package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static unnamed.Phone.*;

import org.junit.Test;

public class FriendlyTest {
	/** Main menu, FRIENDLY: the team selection grid. */
	static void toTeamSelection() {
		StartTest.toMainMenu();
		waitFor(() -> {
			press(FIRE); // FRIENDLY, the first item, once the menu has opened
			return menu().screen == 6;
		}, 5000);
	}

	/** Puts the loose ball at (x, y), after setUp, until the world enters the state. */
	static void looseBall(int x, int y, int state, Runnable setUp) {
		GameWorld w = canvas().match;
		waitFor(() -> {
			for (int i = 0; i < 11; i++)
				w.redCars[i].hasBall = w.blueCars[i].hasBall = false;
			w.focusIndex = -1;
			w.velX = w.velY = w.ballHeight = 0;
			setUp.run();
			w.ballX = x << 8;
			w.ballY = y << 8;
			return w.state == state;
		}, 3000);
	}

	/**
	 * Puts the loose ball past the right goal line under the bar until the world counts the goal;
	 * the goal overlay shows the score home:away, then play restarts.
	 */
	static void rightGoal(int home, int away) {
		MatchCanvas c = canvas();
		looseBall(530, 192, 26, () -> {});
		waitFor(() -> c.eventType == 6, 1000);
		assertEquals(home, c.homeScore);
		assertEquals(away, c.awayScore);
		kickOff();
	}

	/** Sets the clock two seconds before the minute: the half ends on it with the event. */
	static void playUntil(int minute, int event) {
		MatchCanvas c = canvas();
		c.minutes = minute - 1;
		c.seconds = 58;
		waitFor(() -> c.state == 4 && c.eventType == event, 3000);
		assertEquals(minute, c.minutes);
		assertEquals(0, c.seconds);
	}

	/** Presses RIGHT or DOWN; true if the player under key control moved that way (x or y grew). */
	static boolean movesOn(int key) {
		Unit u = null;
		for (Unit each : canvas().match.playerCars)
			if (each.state == 10)
				u = each;
		int before = u == null ? 0 : key == RIGHT ? u.drawX : u.drawY;
		press(key);
		return u != null && u.state == 10 && (key == RIGHT ? u.drawX : u.drawY) > before;
	}

	/** FIRE kicks off once the goal banner is gone (or at once at the start of a half). */
	static void kickOff() {
		waitFor(() -> canvas().state == 1 && canvas().match.state <= 1, 8000);
		press(FIRE);
		waitFor(() -> canvas().match.state == 2 && !canvas().clockFrozen, 2000);
	}

	@Test
	public void friendlyPlaysFromTeamSelectionToResultsAndBack() {
		toTeamSelection();
		press(RIGHT);
		press(DOWN); // one right, one row down
		assertEquals(5, menu().playerIndex);
		press(FIRE);
		waitFor(() -> menu().screen == 11, 3000); // fixtures
		assertEquals(8, menu().cupRound); // "FRIENDLY"
		press(FIRE);
		waitFor(() -> menu().screen == 8, 3000); // team info
		press(FIRE);
		waitFor(() -> canvas().state == 1, 6000); // the loader ran to 100
		MatchCanvas c = canvas();
		assertEquals(5, c.homeTeamId);
		assertEquals(21, c.match.state); // line-up
		press(SOFT_RIGHT); // skips it
		waitFor(() -> c.match.state == 0, 1000);
		kickOff();

		// The kick-off is a pass: the user's teammate takes the ball.
		waitFor(() -> c.match.focusCar.hasBall, 2000);
		assertSame(c.match.playerCars, c.match.focusCar.squad);
		// The arrows move the player the user controls their way.
		waitFor(() -> movesOn(RIGHT), 3000);
		waitFor(() -> movesOn(DOWN), 3000);

		rightGoal(1, 0); // first half: the user attacks the right goal
		playUntil(45, 2); // half time
		press(FIRE); // ignored during the first 3 s
		assertEquals(2, c.eventType);
		waitFor(() -> {
			press(FIRE); // continues once the stats show
			return c.eventType != 2;
		}, 6000);
		// Second half: ends swapped, the user plays blue and defends the right goal.
		assertEquals(1, c.sideIndex);
		assertSame(c.match.blueCars, c.match.playerCars);
		kickOff();
		rightGoal(1, 1);
		playUntil(90, 4); // full time
		waitFor(() -> {
			press(FIRE);
			return c.state != 4;
		}, 6000);
		waitFor(() -> menu().screen == 12, 1000); // results
		press(FIRE);
		waitFor(() -> menu().screen == 4, 3000); // back to the main menu
	}


	@Test
	public void setPiecesShowTheirBannerThenRestart() throws Exception {
		PauseTest.toPlay();
		kickOff();
		MatchCanvas c = canvas();
		GameWorld w = c.match;
		// Over the top side line after a red touch: blue throws in.
		looseBall(256, -8, 26, () -> {});
		waitFor(() -> c.eventType == 12, 1000); // THROW IN
		assertEquals(1, c.awayStats[3]); // blue's throw-ins
		waitFor(() -> w.state == 8, 5000);
		waitFor(() -> w.state == 2, 8000);
		// Wide of the right goal after a blue touch: red's corner. With red's last player sent off,
		// UP passes over him, round to the first receiver.
		w.redCars[10].active = false;
		looseBall(530, 40, 26, () -> w.focusCar = w.blueCars[1]);
		waitFor(() -> w.state == 3, 5000);
		press(UP);
		assertEquals(5, CupTest.field(GameWorld.class, "lastIndex").getInt(w));
		press(FIRE);
		waitFor(() -> w.state == 2, 5000);
		// Blue receives 60 px from the left end with every other outfield player behind him.
		Unit receiver = w.blueCars[5];
		looseBall(60, 300, 32, () -> {
			for (int i = 1; i < 11; i++) {
				w.redCars[i].drawX = 200 << 8;
				if (i != 5)
					w.blueCars[i].drawX = 200 << 8;
			}
			receiver.drawX = 60 << 8;
			receiver.drawY = 300 << 8;
			receiver.setState(0);
		});
		waitFor(() -> c.eventType == 9, 1000); // OFFSIDE
		waitFor(() -> w.state == 11, 5000); // red's free kick
	}

	@Test
	public void opponentIsNeverTheChosenTeam() {
		toTeamSelection();
		// nextRandom(32768) returns the 15-bit seed itself; the draw after it is the opponent.
		int seed = canvas().nextRandom(32768);
		int first = ((seed * 0x3039 + 0x41c64e6d) & 0x7fff) % 32;
		for (int i = 0; i < first / 4; i++)
			press(DOWN);
		for (int i = 0; i < first % 4; i++)
			press(RIGHT);
		assertEquals(first, menu().playerIndex); // the first draw gives the chosen team
		press(FIRE);
		waitFor(() -> menu().screen == 11, 3000);
		assertNotEquals(first, menu().opponentPlayer);
	}
}

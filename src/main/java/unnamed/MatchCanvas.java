/*
 * A game canvas drives a soccer match on a 128x116 back buffer from one background thread. Each
 * pass, about every 60 ms, reads the current state, advances the menu, the loading stages or the
 * GameWorld, then repaints. Key callbacks only set held flags, which the loop reads and often
 * clears. State changes go through changeState, which parks the target in pendingState so the next
 * pass applies it. GameWorld reports match incidents through onEvent, which updates stats and
 * scores and hands a banner code to startEvent for drawEvent to show; the cup methods simulate the
 * other teams' results and sort group tables.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import util.DisplayUtil;

/**
 * The thread started in the constructor runs run(). paint, loadMap and createMatch share this
 * object's lock, so a repaint cannot run while the world or the map is being replaced.
 */
public final class MatchCanvas extends GameCanvas implements Runnable {
	public WorldSoccer2006 midlet;

	public Thread gameThread;

	/**
	 * Set true by startThread; run() exits its loop once this is false.
	 */
	public boolean running;

	/**
	 * While true, drawState draws nothing, and paint keeps blitting the last frame left in the
	 * back buffer.
	 */
	private boolean paused;

	/**
	 * States used here: 0 pending change, 1 match running, 2 menu screens, 3 goal overlay over the
	 * pitch, 4 match events, 6 quit dialog, 7 in-game menu, 8 loading, 9 penalty shoot-out.
	 */
	public int state;

	/**
	 * Stored by changeState with a non-zero argument and applied on a later pass, when state 0
	 * makes the loop call changeState(0).
	 */
	private int pendingState;

	/**
	 * Refreshed at the top of every loop pass; all timers below compare against it.
	 */
	public long now;

	/**
	 * lastClockTime paces the match clock by secondInterval; lastSecondTime limits the crowd-timer
	 * check to once per real second.
	 */
	private long lastClockTime, lastSecondTime;

	/**
	 * Seeded from the system time; nextRandom keeps it in 0..32767 after each call.
	 */
	private int seed;

	/**
	 * Banner currently drawn by drawEvent. startEvent sets it last, so a half-start call that
	 * detours into the opening animation leaves it at 7.
	 */
	public int eventType;

	/**
	 * updateClock stops counting while clockFrozen is true; firstHalf decides whether 45 (or 15)
	 * minutes ends a half.
	 */
	public boolean firstHalf, clockFrozen;

	public int homeScore, awayScore;

	public int minutes, seconds;

	/**
	 * Real milliseconds per game second; set by startMatch from menu.timeSetting.
	 */
	private int secondInterval;

	/**
	 * clockText is "MM:SS"; scoreText lists the team given by sideIndex first.
	 */
	private String clockText, scoreText;

	/**
	 * Loading percentage, 0..100, raised by 10 on each loop pass in state 8.
	 */
	public int loadProgress;

	/**
	 * Set once a half-time or full-time pause has lasted phaseDuration; drawState then shows the
	 * stats page instead of the banner.
	 */
	private boolean statsShown;

	/**
	 * Chooses the "t<n>.mob" pitch file; loadMap folds values above 4 back to 1.
	 */
	public int mapNumber;

	public int homeTeamId, awayTeamId;

	public int sideIndex; // which side currently playing?  home=0, away=1

	public boolean extraTimeMode;

	/**
	 * Stat slots: 0 is bumped by events 17/18, 1 by corners, 2 by free kicks, 3 by throw-ins, and
	 * 4 mirrors the team's score.
	 */
	public int[] homeStats = new int[5], awayStats = new int[5];

	/**
	 * playSfx does nothing while this is above zero.
	 */
	public int soundLock;

	public OverlayPanel goalOverlay;

	/**
	 * Shoot-out bookkeeping: penalty tallies, kicks taken, the world state of the current kick (19
	 * or 20), and a countdown of loop passes between kicks, reloaded from penaltyInterval.
	 */
	private int homePenalties, awayPenalties, penaltyKicks, penaltyState,
			penaltyTimer, penaltyInterval = 45;

	/**
	 * Selects which GameWorld constructor layout createMatch uses; startMatch sets it true and the
	 * half-time transition flips it.
	 */
	public boolean homeSide;

	public TileMapView tileMap;

	public SoccerMenu menu;

	public GameWorld match;

	/**
	 * scoreFont is loaded here; panel, infoFont and textFont are taken from the menu's fonts,
	 * except infoFont when a session is resumed.
	 */
	public BitmapFont scoreFont, panel, infoFont, textFont;

	private Image backBuffer;

	private Graphics backGraphics;

	/**
	 * Frame counter and flag for blinking banner text and the goal image.
	 */
	private int blinkCounter;

	private boolean blinkOn;

	/**
	 * Random 5000..9999 ms gap chosen by updateClock and startMatch and measured from
	 * lastCrowdTime.
	 */
	private int crowdInterval;

	private long lastCrowdTime;

	private int eventTeam;

	/**
	 * eventStartTime is 0 for banners without a timeout. phaseDuration serves both as the banner
	 * lifetime and as the wait before the stats page.
	 */
	private long eventStartTime, phaseStartTime, phaseDuration;

	private String eventText;

	/**
	 * lineCenterX and lineHalfWidth drive the growing line, panelHeight the box reveal of the
	 * opening animation, and pendingHalfEvent the half event to run after it.
	 */
	private int lineCenterX, lineHalfWidth, panelHeight, pendingHalfEvent;

	// sound
	private boolean actionActive = false;

	/**
	 * actionCount counts action bursts between crowd effects; idleCounter counts ticks since the
	 * last burst began.
	 */
	private int actionCount = 0, idleCounter;

	// input
	public boolean upHeld, downHeld, leftHeld, rightHeld;

	/**
	 * Set only by the number keys 2, 4, 5, 6 and 8; the quit dialog reads them alongside the plain
	 * flags.
	 */
	public boolean upAltHeld, downAltHeld, leftAltHeld, rightAltHeld;

	public boolean fireHeld, fireAltHeld; // center

	public boolean selectHeld, backHeld;

	public boolean zeroHeld;

	// resources
	private Image guiImage;

	public Image iconSheet; // f.png

	private Image eventIcon, overlayImage; // c.png, i_g.png

	public Image circleImage;

	public Image ballImage, homeKit, awayKit;

	public Image keeperImage, markerImage, barImage;

	/**
	 * Key codes of the two soft keys, replaced in the constructor.
	 */
	public int selectKey = 21, backKey = 22;

	/**
	 * barX and barWidth place the loading bar drawn in state 8; loaderScreen is the menu screen
	 * set while loading.
	 */
	public int barWidth, barX, loaderScreen;

	public MatchCanvas(WorldSoccer2006 midlet) {
		super(false);

		// Scans key codes -127..126 for a name containing SOFT or SELECTION: names with "1" or
		// LEFT give the left soft key, names with "2" or RIGHT give the right one. getKeyName
		// throws for codes the device lacks, so each failure is swallowed and the defaults -1 and
		// -4 remain.
		int left = -1, right = -4;
		for (int key = -127; key < 127; key++) {
			try {
				if (getKeyName(key).toUpperCase().indexOf("SOFT") >= 0
						|| getKeyName(key).toUpperCase().indexOf("SELECTION") >= 0) {
					if (getKeyName(key).indexOf("1") >= 0
							|| getKeyName(key).toUpperCase().indexOf("LEFT") >= 0)
						left = key;
					else if (getKeyName(key).indexOf("2") >= 0
							|| getKeyName(key).toUpperCase().indexOf("RIGHT") >= 0)
						right = key;
				}
			} catch (Exception exception) {
			}
		}

		// When the class named here can be loaded, the scan result is discarded and the defaults
		// -1 and -4 are used.
		try {
			Class.forName("com.siemens.mp.game.Light");
			left = -1;
			right = -4;
		} catch (ClassNotFoundException notFound) {
		}

		// The right soft key selects and the left one goes back.
		selectKey = right;
		backKey = left;

		setFullScreenMode(true);
		this.midlet = midlet;
		// Every draw path clips to this fixed 128x116 area.
		backBuffer = Image.createImage(128, 116);
		backGraphics = backBuffer.getGraphics();
		seed = (int) System.currentTimeMillis();
		now = System.currentTimeMillis();
		// The menu must exist before changeState, since applying pending state 5 calls
		// menu.setScreen.
		menu = new SoccerMenu(this);
		// Only records pendingState 5 and sets state 0; the thread's first pass then opens menu
		// screen 1.
		changeState(5);
		startThread();
		DisplayUtil.show(Display.getDisplay(this.midlet), this);
	}

	// main game loop
	public final void run() {
		// One pass per iteration: dispatch on state, repaint, sleep 60 ms, so a pass takes at
		// least 60 ms.
		while (running) {
			now = System.currentTimeMillis();
			switch (state) {

			// Applies the target stored in pendingState.
			case 0: // pending state change
				changeState(0);
				break;

			case 1: // match running

				// skip the kick-off scene
				if ((selectHeld || fireAltHeld || fireHeld)
						&& match.state == 21) {
					match.setState(0);
					clearKeys();
				}
				// The back key pauses only after the kick-off scene, opening pause list 9 in state
				// 7.
				if (backHeld && match.state != 21) {
					System.out.println("RSK->presed");
					clearKeys();
					menu.setupPauseList(9);
					state = 7;
				}

				tick();
				break;

			case 2: // menu screens
				menu.handleInput();
				break;

			case 4: // match events
				switch (eventType) {

				case 1: // 1st half start
					// When update returns false, directions and fire are dropped and the world's
					// hold tracking is reset, so a held key must be pressed again. The other
					// update calls in this file repeat this pattern.
					if (!match.update(leftHeld, rightHeld, upHeld,
							downHeld, fireHeld, zeroHeld, true)) {
						fireHeld = downHeld = upHeld = rightHeld = leftHeld = false;
						match.prevKeyAction = false;
						match.actionHoldTime = 0;
					}
					// Background offsets carry 8 fractional bits; shifting by 8 gives whole
					// pixels, for example 0x1A80 >> 8 = 26.
					tileMap.setScroll(match.bgOffsetX >> 8, match.bgOffsetY >> 8);
					break;

				case 2: // half time (skip button)
					if (!match.update(leftHeld, rightHeld, upHeld,
							downHeld, fireHeld, zeroHeld, true)) {
						fireHeld = downHeld = upHeld = rightHeld = leftHeld = false;
						match.prevKeyAction = false;
						match.actionHoldTime = 0;
					}
					tileMap.setScroll(match.bgOffsetX >> 8, match.bgOffsetY >> 8);
					// After 3000 ms the stats page is prepared; this repeats each pass while the
					// pause lasts.
					if (now - phaseStartTime > phaseDuration) {
						homeStats[4] = homeScore;
						awayStats[4] = awayScore;
						menu.setupPauseList(10);
						statsShown = true;
					}
					// Confirming after the wait rebuilds the world with sides swapped, and
					// startEvent(3) runs the second-half opening.
					if (now - phaseStartTime > phaseDuration
							&& (selectHeld || fireAltHeld || fireHeld)) {
						statsShown = false;
						clearKeys();
						homeSide = !homeSide;
						createMatch();
						startEvent(3); // start 2nd half
					}
					break;

				case 3: // 2nd half start
					if (!match.update(leftHeld, rightHeld, upHeld,
							downHeld, fireHeld, zeroHeld, true)) {
						fireHeld = downHeld = upHeld = rightHeld = leftHeld = false;
						match.prevKeyAction = false;
						match.actionHoldTime = 0;
					}
					tileMap.setScroll(match.bgOffsetX >> 8, match.bgOffsetY >> 8);
					break;

				case 4: // full time (skip button)
					if (!match.update(leftHeld, rightHeld, upHeld,
							downHeld, fireHeld, zeroHeld, true)) {
						fireHeld = downHeld = upHeld = rightHeld = leftHeld = false;
						match.prevKeyAction = false;
						match.actionHoldTime = 0;
					}
					tileMap.setScroll(match.bgOffsetX >> 8, match.bgOffsetY >> 8);
					if (now - phaseStartTime > phaseDuration) {
						homeStats[4] = homeScore;
						awayStats[4] = awayScore;
						menu.setupPauseList(10); // match stats
						statsShown = true;
					}
					if (now - phaseStartTime > phaseDuration
							&& (selectHeld || fireAltHeld || fireHeld)) {
						statsShown = false;
						clearKeys();
						System.out.println("End Match !!! - >");
						if (phaseDuration == 1000L) {
							phaseDuration += phaseDuration;
							phaseStartTime = now;
							match.setState(29);
						} else {
							// drawn cup knockout match: extra time, then penalties
							if (menu.gameMode == 2 && menu.cupRound > 3
									&& homeScore == awayScore) {
								if (!extraTimeMode) {
									// With extraTimeMode set, startMatch keeps the scores and
									// teams but resets the clock to 00:00, so updateClock stops at
									// 15 and 30 minutes.
									extraTimeMode = true;
									startMatch(); // change phase to Extra time
									createMatch(); // reset positions
									state = 1;
								} else {
									extraTimeMode = false;
									// Tallies restart from zero, since goals in normal play also
									// raised them; the first kick uses world state 20 and the
									// timer starts at 45 passes.
									homePenalties = awayPenalties = penaltyKicks = 0;
									penaltyTimer = penaltyInterval;
									penaltyState = 20;
									match.setState(penaltyState);
									state = 9;
								}
							}

							else {
								// Deferred: the stats screen appears on the next pass, through
								// state 0.
								changeState(12); // show match stats
								extraTimeMode = false;
							}
						}
					}
					break;

				default:
					break;
				}
				break;

			case 6: // quit dialog
				// Keys are cleared at the end of every pass, so each press moves or confirms once;
				// option 0 saves session and settings, then ends the app.
				if (leftHeld || leftAltHeld) {
					panel.previousOption();
				} else if (rightHeld || rightAltHeld) {
					panel.nextOption();
				} else if (fireHeld || fireAltHeld) {
					if (panel.selectedIndex == 0) { // 0 - OK
						menu.saveGameSession();
						menu.saveSettings();
						midlet.destroyApp(false);
					} else {
						state = 7;
					}
				}
				clearKeys();
				break;

			case 7: // in-game menu
				menu.handlePauseInput();
				break;

			case 8: // loading
				// Each pass raises progress by 10 and caps it at 100.
				menu.setScreen(loaderScreen);
				loadProgress += 10;
				if (loadProgress > 100)
					loadProgress = 100;
				break;

			case 9: // penalty shoot-out
				// The countdown to the next kick runs only while the world is in a state other
				// than the one last set for the kick.
				if (penaltyState != match.state) {
					penaltyTimer--;
					updatePenalty();
				}
				if (!match.update(leftHeld, rightHeld, upHeld, downHeld,
						fireHeld, zeroHeld, true)) {
					fireHeld = downHeld = upHeld = rightHeld = leftHeld = false;
					match.prevKeyAction = false;
					match.actionHoldTime = 0;
				}
				tileMap.setScroll(match.bgOffsetX >> 8, match.bgOffsetY >> 8);
				break;

			default:
				break;
			}

			// Repaint is requested in every state, including pending and loading passes.
			repaint();
			sleepMs(60);
		}
	}

	/**
	 * Per-pass work while the match runs: world update with input, camera scroll, match clock,
	 * then crowd-sound bookkeeping.
	 */
	private void tick() {
		if (!match.update(leftHeld, rightHeld, upHeld, downHeld,
				fireHeld, zeroHeld, true)) {
			fireHeld = downHeld = upHeld = rightHeld = leftHeld = false;
			match.prevKeyAction = false;
			match.actionHoldTime = 0;
		}
		tileMap.setScroll(match.bgOffsetX >> 8, match.bgOffsetY >> 8);
		updateClock();
		endAction();
	}

	// render
	public synchronized final void paint(Graphics graphics) {
		// The scene is composed off-screen, then copied in one drawImage; anchor 20 is TOP|LEFT.
		drawState(backGraphics);
		graphics.setClip(0, 0, 128, 116);
		graphics.drawImage(backBuffer, 0, 0, 20);
	}

	private void drawState(Graphics graphics) {
		// Nothing is redrawn while hidden or while the map or world is being rebuilt.
		if (paused)
			return;
		switch (state) {

		case 9: // penalty shoot-out
			graphics.setClip(0, 0, 128, 116);
			tileMap.drawTiles(graphics);
			match.paint(graphics);
			tileMap.drawLeftGoal(graphics);
			tileMap.drawRightGoal(graphics);
			graphics.setClip(0, 0, 128, 116);
			graphics.drawImage(guiImage, 69, 2, 20);
			scoreFont.drawString(graphics, 78, 7, scoreText, 1);
			// During the shoot-out only the goal overlay (6) and the half-opening animation (7)
			// are overlaid.
			if (eventType == 6 || eventType == 7)
				drawEvent(graphics);
			break;

		case 8: // loading bar
			graphics.setClip(0, 0, 128, 116);
			graphics.setColor(0x666666);
			graphics.fillRoundRect(barX - 4, 96, barWidth + 8, 16, 18, 18);
			graphics.setColor(0xFDB42B);
			// The fill grows with progress inside a frame 8 px narrower than the bar; for example
			// barWidth 100 at 40% gives 92 * 40 / 100 = 36 px.
			graphics.fillRect(barX + 4, 100, (barWidth - 8) * loadProgress
					/ 100, 8);
			graphics.setColor(0x000000);
			graphics.drawRoundRect(barX - 4, 96, barWidth + 8, 16, 18, 18);
			graphics.drawRect(barX + 4, 100, barWidth - 8, 8);
			break;

		case 7: // in-game menu
			tileMap.drawTiles(graphics);
			match.paint(graphics);
			tileMap.drawLeftGoal(graphics);
			tileMap.drawRightGoal(graphics);
			menu.paintPauseMenu(graphics);
			break;

		case 1: // match running
			graphics.setClip(0, 0, 128, 116);
			tileMap.drawTiles(graphics);
			// When the ball height is above 7680 the world is drawn after both goals, so players
			// appear in front of them. Otherwise the goals are drawn over the world.
			if (match.ballHeight > 7680) {
				tileMap.drawLeftGoal(graphics);
				tileMap.drawRightGoal(graphics);
				match.paint(graphics);
			} else {
				match.paint(graphics);
				tileMap.drawLeftGoal(graphics);
				tileMap.drawRightGoal(graphics);
			}
			graphics.setClip(0, 0, 128, 116);
			graphics.drawImage(guiImage, 69, 2, 20);
			scoreFont.drawString(graphics, 78, 7, scoreText, 1);
			panel.drawString(graphics, 97, 8, clockText, -1);
			drawEvent(graphics);
			break;

		case 4: // match events
			switch (eventType) {
			case 1:
			case 2:
			case 3:
			case 7:
			case 4:
				tileMap.drawTiles(graphics);
				match.paint(graphics);
				tileMap.drawLeftGoal(graphics);
				tileMap.drawRightGoal(graphics);
				// Once the half-time or full-time wait is over, the stats page and its footer
				// replace the banner.
				if (statsShown) {
					// show match stats
					menu.drawStats(graphics);
					graphics.setClip(0, 0, 128, 116);
					graphics.drawImage(menu.footerImage, 114, 112, 20);
				} else
					drawEvent(graphics);
				break;

			default:
				break;
			}
			break;

		case 2: // menu screens
			menu.paint(graphics);
			break;

		case 3:
			tileMap.drawTiles(graphics);
			goalOverlay.paint(graphics);
			break;

		case 6: { // quit dialog
			tileMap.drawTiles(graphics);
			match.paint(graphics);
			tileMap.drawLeftGoal(graphics);
			tileMap.drawRightGoal(graphics);
			graphics.setClip(0, 0, 128, 116);
			panel.drawPanel(graphics);
			graphics.setClip(0, 0, 128, 116);
			graphics.setColor(0xFDB42B);
			// Highlight strip for the options row: 11 px tall, 18 px above the panel's bottom,
			// drawn before the options so they sit on it.
			graphics.fillRect(panel.x + 1, panel.y + panel.height - 7
					- 9 - 2, panel.width - 1, 11);
			panel.drawOptions(graphics, true);
			break;
		}

		default:
			break;
		}
	}

	// keyboard
	public synchronized final void keyReleased(int keyCode) {
		try {
			// getGameAction throws for a code the device does not know, so the number-key handling
			// below still runs after the catch.
			switch (getGameAction(keyCode)) {
			case UP:
				upAltHeld = upHeld = false;
				break;
			case LEFT:
				leftAltHeld = leftHeld = false;
				break;
			case RIGHT:
				rightAltHeld = rightHeld = false;
				break;
			case DOWN:
				downAltHeld = downHeld = false;
				break;
			case FIRE:
				fireAltHeld = fireHeld = false;
				break;
			default:
				break;
			}
		} catch (Exception exception) {
			System.out.println("ERROR keyReleased: " + exception);
		}
		// A soft key release returns before the number-key switch.
		if (keyCode == selectKey) {
			selectHeld = false;
			return;
		}
		if (keyCode == backKey) {
			backHeld = false;
			return;
		}
		switch (keyCode) {
		case KEY_NUM0:
			zeroHeld = false;
			break;
		case KEY_NUM1:
			// Diagonal keys release both directions, even if a straight key for one of them is
			// still held.
			leftHeld = upHeld = false;
			break;
		case KEY_NUM2:
			upHeld = upAltHeld = false;
			break;
		case KEY_NUM3:
			rightHeld = upHeld = false;
			break;
		case KEY_NUM4:
			leftHeld = leftAltHeld = false;
			break;
		case KEY_NUM5:
			fireHeld = fireAltHeld = false;
			break;
		case KEY_NUM6:
			rightHeld = rightAltHeld = false;
			break;
		case KEY_NUM7:
			leftHeld = downHeld = false;
			break;
		case KEY_NUM8:
			downHeld = downAltHeld = false;
			break;
		case KEY_NUM9:
			rightHeld = downHeld = false;
			break;
		default:
			break;
		}
	}

	public final void keyPressed(int keyCode) {
		try {
			// Game actions set only the plain flags; the Alt flags come only from number keys
			// below, and a device may report both for the same key.
			switch (getGameAction(keyCode)) {
			case UP:
				upHeld = true;
				break;
			case LEFT:
				leftHeld = true;
				break;
			case RIGHT:
				rightHeld = true;
				break;
			case DOWN:
				downHeld = true;
				break;
			case FIRE:
				fireHeld = true;
				break;
			default:
				break;
			}
		} catch (Exception exception) {
			System.out.println("ERROR keyPressed: " + exception);
		}
		if (keyCode == selectKey) {
			selectHeld = true;
			return;
		}
		if (keyCode == backKey) {
			backHeld = true;
			return;
		}
		switch (keyCode) {
		// Diagonals 1, 3, 7 and 9 press two directions at once.
		case KEY_NUM0:
			zeroHeld = true;
			break;
		case KEY_NUM1:
			leftHeld = upHeld = true;
			break;
		case KEY_NUM2:
			upHeld = upAltHeld = true;
			break;
		case KEY_NUM3:
			rightHeld = upHeld = true;
			break;
		case KEY_NUM4:
			leftHeld = leftAltHeld = true;
			break;
		case KEY_NUM5:
			fireHeld = fireAltHeld = true;
			break;
		case KEY_NUM6:
			rightHeld = rightAltHeld = true;
			break;
		case KEY_NUM7:
			leftHeld = downHeld = true;
			break;
		case KEY_NUM8:
			downHeld = downAltHeld = true;
			break;
		case KEY_NUM9:
			rightHeld = downHeld = true;
			break;
		default:
			break;
		}
	}

	public final void clearKeys() {
		// zeroHeld is left as it is; only its own release clears it.
		leftAltHeld = leftHeld = rightAltHeld = rightHeld = false;
		upAltHeld = upHeld = downAltHeld = downHeld = false;
		fireAltHeld = fireHeld = false;
		selectHeld = backHeld = false;
	}

	public static Image loadImage(String str) {
		try {
			// Resources live at the jar root. On IOException the error is logged and null
			// returned, and callers keep the null.
			return Image.createImage("/" + str);
		} catch (IOException ioexception) {
			System.out.println("ERROR: loadfile: " + str);
			return null;
		}
	}

	// release resources
	private void releaseMemory() {
		// From 20% loading onward, stages fill these fields, so dropping them would discard loaded
		// groups.
		if (loadProgress > 10)
			return; // resources stay loaded while loading is in progress

		guiImage = null; // gui.png
		iconSheet = null; // f.png
		eventIcon = null; // c.png
		overlayImage = null; // i_g.png
		circleImage = null; // circle.png
		scoreFont = null;
		panel = infoFont = textFont = null;
		ballImage = null; // pilka.png
		homeKit = awayKit = keeperImage = markerImage = barImage = null;
		match = null;
		// Drops every match image and font reference, plus the world, then asks for collection
		// twice with a 100 ms gap between; tileMap and menu are kept.
		Runtime runtime = Runtime.getRuntime();
		runtime.gc();
		sleepMs(100);
		runtime.gc();
	}

	// set new state change
	public final void changeState(int newState) {

		// Any call first sets state 0. A non-zero argument is only stored; the loop then calls
		// changeState(0) on the next pass. Example: changeState(12) stores 12, and the next pass
		// sets menu screen 12 and state 2.
		state = 0;
		if (newState == 0) {
			// Runs each time a pending target is applied, and skips itself once loading is beyond
			// 10%.
			releaseMemory();

            switch (pendingState)
            {
            // Loading runs one stage per pass. The loop adds 10 to loadProgress in state 8, and
            // each multiple of 10 from 30 loads one group. Stages must stay in this order: fonts
            // from the menu before the session reload, and createMatch before loadMap, since the
            // map reads match.bgOffsetX/focusY.
            case 1: // load match elements step by step
            {
                // Stays in the loading state unless the 100% stage below switches to play.
                state = 8;
            	if (loadProgress == 30)
                {
                    guiImage = loadImage("gui.png");
                    iconSheet = loadImage("f.png");
                    eventIcon = loadImage("c.png");
                    overlayImage = loadImage("i_g.png");
                    circleImage = loadImage("circle.png");
                    return;
                }
                else if (loadProgress == 40)
                {
                    ballImage = loadImage("pilka.png");
                    keeperImage = loadImage("b.png");
                    markerImage = loadImage("x.png");
                    barImage = loadImage("p.png");
                    return;
                }
                else if (loadProgress == 50)
                {
                    scoreFont = new BitmapFont(GameData.DIGIT_CHARS,	GameData.DIGIT_WIDTHS,	(byte) 9, loadImage("fontd.png"));
                    // These are references into the menu's fonts, so releaseMemory only clears the
                    // fields.
                    panel = menu.smallFont;
                    infoFont = menu.smallAltFont;
                    textFont = menu.mediumFont;
                    return;
                }
                else if (loadProgress == 60)
                {
                    // Gives 0..3; startMatch then adds 1, so the map is 1..4.
                    mapNumber = nextRandom(4); // random number 0...3
                    startMatch();
                    return;
                }
                else if (loadProgress == 70)
                {
                    // loadGameSession restores the clock and score fields, which are then
                    // formatted the same way updateClock does.
                    if (menu.resuming)
                    {
                        menu.loadGameSession();
                        if (!firstHalf)
                            startEvent(3);
                        if (minutes < 10)
                            clockText = "0" + Integer.toString(minutes);
                        else
                            clockText = Integer.toString(minutes);
                        clockText += ":";
                        if (seconds < 10)
                            clockText += "0" + Integer.toString(seconds);
                        else
                            clockText += Integer.toString(seconds);
                        infoFont = new BitmapFont(GameData.fontChars, GameData.smallFontWidths,	(byte) 7, loadImage("fontsa.png"));
                        updateScoreText();
                    }
                    return;
                }
                else if (loadProgress == 80)
                {
                    loadKits();
                    return;
                }
                else if (loadProgress == 90)
                {
                    createMatch();
                    loadMap();
                    return;
                } else if (loadProgress == 100)
                {
                    // At 100% play starts in state 1 and progress resets for the next load.
                    state = 1;
                    System.out.println("Loading Game: Completed!");
                    loadProgress = 0;
                }
                // Values without a stage, such as 10 and 20, keep the loading screen.
                if (loadProgress < 100)
                    return; // keep the loading screen
                break;
            }
            case 2:
            {
                menu.setScreen(4);
                state = 2;
                return;
            }
            case 5:
            {
                menu.setScreen(1);
                state = 2;
                return;
            }
            case 6:
            {
                // The dialog must already be configured, for example by showQuitDialog.
                state = 6;
                return;
            }
            case 8:
            {
                state = 8;
                break;
            }
            case 12: // match stats after match
            {
                menu.setScreen(12);
                state = 2;
                return;
            }
            // For an unknown target state stays 0, so every pass calls changeState(0) again.
            default:
                break;
            } // end switch
		} else
			pendingState = newState;
	}

	// app hide
	public final void hideNotify() {
		// Hiding mid-play opens the pause menu, so the match does not run on when shown again; the
		// thread keeps looping while hidden.
		if (state == 1) {
			menu.setupPauseList(9);
			state = 7;
		}
		paused = true;
	}

	// app show
	public final void showNotify() {
		// State is left as it is, so a match hidden during play resumes through the pause menu.
		paused = false;
	}

	private void startThread() {
		running = true;
		gameThread = new Thread(this);
		gameThread.start();
	}

	private static void sleepMs(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException interruptedexception) {
			System.out.println("ERROR: sleep(int)");
		}
	}

	// random number generator
	public final int nextRandom(int range) {
		// Range 0 returns 0 without advancing the seed. Masking to 15 bits keeps the seed in
		// 0..32767, so later products stay below int overflow. Example: seed 0 becomes 0x41c64e6d
		// & 0x7fff = 0x4e6d = 20077, and nextRandom(4) returns 20077 % 4 = 1.
		if (range == 0)
			return 0;
		seed *= 0x3039;
		seed += 0x41c64e6d;
		seed &= 0x7fff;
		return seed % range;
	}

	private void updateClock() {
		// Once per real second, a fresh crowd gap is drawn if the current one has passed; this
		// runs even while the clock is frozen.
		if (now - lastSecondTime > 1000L) {
			lastSecondTime = now;
			if (now - lastCrowdTime > crowdInterval) {
				crowdInterval = 5000 + nextRandom(5000);
				lastCrowdTime = now;
			}
		}

		if (clockFrozen)
			return;

		// The match clock counts one game second per secondInterval real milliseconds. Example: an
		// interval of 33 makes a 90-minute game take 5400 * 33 ms, about 3 minutes, after loop and
		// sleep overhead.
		if (now - lastClockTime > secondInterval) {
			lastClockTime = now;
			// extra time: 2x15 minutes
			if (extraTimeMode) {
				if (30 == minutes) {
					startEvent(4);
					return;
				}
				if (15 == minutes && firstHalf) {
					startEvent(2);
					return;
				}
			}
			// normal time
			if (90 == minutes) {
				startEvent(4);
				return;
			}
			if (45 == minutes && firstHalf) {
				startEvent(2);
				return;
			}

			seconds++;
			if (seconds > 59) {
				minutes++;
				seconds = 0;
			}
			// Zero-padded to two digits each, for example 5 minutes 7 seconds gives "05:07".
			if (minutes < 10)
				clockText = "0" + Integer.toString(minutes);
			else
				clockText = Integer.toString(minutes);
			clockText += ":";
			if (seconds < 10)
				clockText += "0" + Integer.toString(seconds);
			else
				clockText += Integer.toString(seconds);
		}
	}

	// loads the pitch map
	private synchronized void loadMap() {
		// Blocks drawing while the map is replaced; the scroll comes from the current world, so
		// createMatch must run first.
		paused = true;
		// Map numbers wrap back to 1 after 4, so only t1 to t4 map files are requested. startMatch
		// increments mapNumber before this.
		mapNumber = (mapNumber > 4 ? 1 : mapNumber);
		tileMap = new TileMapView(16, 16, 8, 7);
		tileMap.load(loadImage("t1.png"), loadImage("brl.png"),
				loadImage("brr.png"), "t" + Integer.toString(mapNumber) + ".mob",
				match.bgOffsetX >> 8, match.bgOffsetY >> 8, 4, 4);
		paused = false;
	}

	private synchronized void createMatch() {

		paused = true;
		// Default false; filled only when the outgoing world's player flags are carried over.
		boolean[] homeActive = new boolean[11];
		boolean[] awayActive = new boolean[11];

		// keep the players' states for the second half or extra time
		if ((!homeSide || extraTimeMode) && !menu.resuming) {
			for (int i = 0; i < 11; i++) {
				homeActive[i] = match.redCars[i].active;
				awayActive[i] = match.blueCars[i].active;
			}
		}

		// The old world is dropped before the new one is built, so both do not stay referenced at
		// once.
		match = null;

		// Rating column 1 of the opponent, cut by 8% on difficulty 0 and raised by 5% on
		// difficulty 2; example 80 gives 74 (80 - 6) or 84 (80 + 4), with integer truncation.
		int opponentLevel = GameData.teamAttributes[awayTeamId][1];

		if (menu.difficultySetting == 0)
			opponentLevel -= GameData.teamAttributes[awayTeamId][1] * 8 / 100;
		if (menu.difficultySetting == 2)
			opponentLevel += GameData.teamAttributes[awayTeamId][1] * 5 / 100;

		if (homeSide) {

			match = new GameWorld(this, true,
					11,
					512,
					384,
					48,
					32,
					175,
					209,
					128,
					116,
					menu.formationIndex,
					GameData.attackLevels[menu.slotIndex],
					73,
					nextRandom(10),
					GameData.attackLevels[nextRandom(GameData.attackLevels.length)],
					opponentLevel,
					ballImage,
					homeKit,
					awayKit,
					keeperImage,
					markerImage,
					barImage
					);

			sideIndex = 0;
			// Only a fresh match opens with the kick-off scene (state 21); extra time and resumed
			// games start in play.
			if (!extraTimeMode && !menu.resuming)
				match.setState(21);
			else
				match.setState(0);
			// Extra time follows a second half built the other way round, so the flags cross over.
			if (extraTimeMode && !menu.resuming)
				for (int i = 0; i < 11; i++) {
					match.redCars[i].active = awayActive[i];
					match.blueCars[i].active = homeActive[i];
				}
		}

		else {

			// Same world with the argument groups reversed: the AI setup comes first, the user's
			// formation second, and the kits are swapped.
			match = new GameWorld(this,	false, 11,	512,384,	48,	32,	175,209,	128,116,	nextRandom(10),		GameData.attackLevels[nextRandom(GameData.attackLevels.length)],	opponentLevel,	menu.formationIndex,GameData.attackLevels[menu.slotIndex],	73,					ballImage,	awayKit,	homeKit,
					keeperImage, markerImage, barImage);
			// Second half: the previous first-half sides' flags are copied crosswise onto the
			// rebuilt sides.
			if (!menu.resuming) {
				for (int i = 0; i < 11; i++) {
					match.redCars[i].active = awayActive[i];
					match.blueCars[i].active = homeActive[i];
					tileMap.setScroll(match.bgOffsetX >> 8, match.bgOffsetY >> 8);
				}
			}
			match.setState(0);
			sideIndex = 1; // away
		}

		// Clearing this here means a resumed session restores its player flags only through its
		// first rebuild.
		menu.resuming = false;
		paused = false;
	}

	private void updateScoreText() {
		// The team on the world's first side is written first, for example "1:2" with away 1 and
		// home 2 when sideIndex is 1.
		if (sideIndex == 1)
			scoreText = Integer.toString(awayScore) + ":" + Integer.toString(homeScore);
		else
			scoreText = Integer.toString(homeScore) + ":" + Integer.toString(awayScore);
	}

	// match event from the game world
	public final void onEvent(int eventCode) {
		System.out.println(eventCode);
		// Codes come in mirrored pairs (3/4 vs 5/6, 7/9 vs 8/10, 11 vs 12, 15 vs 16, 17 vs 18, 22
		// vs 23, 24 vs 25, 31 vs 32): the first credits home when sideIndex is 0 and away when it
		// is 1; the second does the reverse.
		switch (eventCode) {
		case 3:
		case 4:
			if (sideIndex == 0) {
				homeStats[1]++;
				eventText = GameData.teamCodes[homeTeamId];
				eventTeam = homeTeamId;
			} else {
				awayStats[1]++;
				eventText = GameData.teamCodes[awayTeamId];
				eventTeam = awayTeamId;
			}
			clockFrozen = true;
			playSfx(2, 1);
			beginAction();
			startEvent(11); // CORNER
			break;

		case 5:
		case 6:
			if (sideIndex == 1) {
				homeStats[1]++;
				eventText = GameData.teamCodes[homeTeamId];
				eventTeam = homeTeamId;
			} else {
				awayStats[1]++;
				eventText = GameData.teamCodes[awayTeamId];
				eventTeam = awayTeamId;
			}
			clockFrozen = true;
			playSfx(2, 1);
			beginAction();
			startEvent(11);
			break;

		case 7:
		case 9:
			if (sideIndex == 0) {
				homeStats[3]++;
				eventText = GameData.teamCodes[homeTeamId];
				eventTeam = homeTeamId;
			} else {
				awayStats[3]++;
				eventText = GameData.teamCodes[awayTeamId];
				eventTeam = awayTeamId;
			}
			clockFrozen = true;
			playSfx(2, 1);
			beginAction();
			startEvent(12); // THROW IN
			break;

		case 8:
		case 10:
			if (sideIndex == 1) {
				homeStats[3]++;
				eventText = GameData.teamCodes[homeTeamId];
				eventTeam = homeTeamId;
			} else {
				awayStats[3]++;
				eventText = GameData.teamCodes[awayTeamId];
				eventTeam = awayTeamId;
			}
			clockFrozen = true;
			playSfx(2, 1);
			beginAction();
			startEvent(12);
			break;

		case 11:
			if (sideIndex == 0) {
				homeStats[2]++;
				eventText = GameData.teamCodes[homeTeamId];
				eventTeam = homeTeamId;
			} else {
				awayStats[2]++;
				eventText = GameData.teamCodes[awayTeamId];
				eventTeam = awayTeamId;
			}
			clockFrozen = true;
			playSfx(2, 1);
			beginAction();
			startEvent(10); // FREE KICK
			break;

		case 12:
			if (sideIndex == 1) {
				homeStats[2]++;
				eventText = GameData.teamCodes[homeTeamId];
				eventTeam = homeTeamId;
			} else {
				awayStats[2]++;
				eventText = GameData.teamCodes[awayTeamId];
				eventTeam = awayTeamId;
			}
			clockFrozen = true;
			playSfx(2, 1);
			beginAction();
			startEvent(10);
			break;

		case 13:
		case 14:
			// Only feeds the crowd-sound bookkeeping; no stat, banner or clock change.
			beginAction();
			break;

		case 15: // goal
			if (sideIndex == 1) {
				awayScore++;
				// Penalty tallies rise with every goal; the shoot-out start resets them, so only
				// shoot-out goals decide it.
				awayPenalties++;
				awayStats[4] = awayScore;
			} else {
				homeScore++;
				homePenalties++;
				homeStats[4] = homeScore;
			}
			updateScoreText();
			startEvent(6);
			break;

		case 16: // goal
			if (sideIndex == 1) {
				homeScore++;
				homePenalties++;
				homeStats[4] = homeScore;
			} else {
				awayScore++;
				awayPenalties++;
				awayStats[4] = awayScore;
			}
			updateScoreText();
			startEvent(6);
			break;

		case 17:
			if (sideIndex == 0)
				awayStats[0]++;
			else
				homeStats[0]++;
			beginAction();
			break;

		case 18:
			if (sideIndex == 1)
				awayStats[0]++;
			else
				homeStats[0]++;
			beginAction();
			break;

		case 19:
		case 20:
			// Freezes the clock with a sound but shows no banner.
			clockFrozen = true;
			playSfx(2, 1);
			beginAction();
			break;

		case 22:
			clockFrozen = true;
			if (sideIndex == 0) {
				eventText = GameData.teamCodes[homeTeamId];
				eventTeam = homeTeamId;
			} else {
				eventText = GameData.teamCodes[awayTeamId];
				eventTeam = awayTeamId;
			}
			// Banner 5 shows the left part of c.png next to the team; 24/25 use banner 8 with the
			// right part instead.
			startEvent(5);
			beginAction();
			break;

		case 23:
			clockFrozen = true;
			if (sideIndex == 1) {
				eventText = GameData.teamCodes[homeTeamId];
				eventTeam = homeTeamId;
			} else {
				eventText = GameData.teamCodes[awayTeamId];
				eventTeam = awayTeamId;
			}
			startEvent(5);
			beginAction();
			break;

		case 24:
			clockFrozen = true;
			if (sideIndex == 0) {
				eventText = GameData.teamCodes[homeTeamId];
				eventTeam = homeTeamId;
			} else {
				eventText = GameData.teamCodes[awayTeamId];
				eventTeam = awayTeamId;
			}
			startEvent(8);
			beginAction();
			break;

		case 25:
			clockFrozen = true;
			if (sideIndex == 1) {
				eventText = GameData.teamCodes[homeTeamId];
				eventTeam = homeTeamId;
			} else {
				eventText = GameData.teamCodes[awayTeamId];
				eventTeam = awayTeamId;
			}
			startEvent(8);
			beginAction();
			break;

		case 31:
			clockFrozen = true;
			if (sideIndex == 0) {
				eventText = GameData.teamCodes[homeTeamId];
				eventTeam = homeTeamId;
			} else {
				eventText = GameData.teamCodes[awayTeamId];
				eventTeam = awayTeamId;
			}
			startEvent(9); // OFFSIDE
			beginAction();
			break;

		case 32:
			clockFrozen = true;
			if (sideIndex == 1) {
				eventText = GameData.teamCodes[homeTeamId];
				eventTeam = homeTeamId;
			} else {
				eventText = GameData.teamCodes[awayTeamId];
				eventTeam = awayTeamId;
			}
			startEvent(9);
			beginAction();
			break;

		default:
			break;
		}
	}

	private void drawEvent(Graphics graphics) {
		// Timed banners end after phaseDuration by switching to event 0, which draws nothing; this
		// runs from paint, so expiry is checked once per frame. Example: a goal banner ends 5000
		// ms after it started.
		if (eventStartTime > 0L && now - eventStartTime > phaseDuration) {
			startEvent(0);
			return;
		}
		switch (eventType) {

		case 1: // 1st half start
		case 2: // half time
		case 3: // 2nd half start
		case 4: // full time
			graphics.setClip(0, 0, 128, 116);
			graphics.setColor(0x666666);
			graphics.fillRoundRect(3, 61, 122, 38, 18, 18);
			graphics.setColor(0x000000);
			graphics.drawRoundRect(3, 61, 122, 38, 18, 18);

			drawTeamIcon(graphics, 9, 69, homeTeamId);
			panel.drawString(graphics, 9, 85, GameData.teamCodes[homeTeamId], -1);

			panel.drawString(graphics, 119 - panel.stringWidth(GameData.teamCodes[awayTeamId], -1), 69,	GameData.teamCodes[awayTeamId], -1);
			drawTeamIcon(graphics, 105, 80, awayTeamId);

			// Centers the score: the subtraction binds before the shift, so a 20 px string starts
			// at (128 - 20) >> 1 = 54.
			textFont.drawString(graphics, 128 - textFont.stringWidth(scoreText, 0) >> 1, 77, scoreText, 0);

			graphics.setClip(0, 0, 128, 116);
			graphics.setColor(0x666666);
			graphics.fillRect(12, 99, 104, 11);
			graphics.setColor(0x000000);
			graphics.drawRect(12, 99, 104, 11);

			// The counter is compared before it decrements, so the text toggles on every seventh
			// frame.
			if (blinkCounter-- < 0) {
				blinkCounter = 5;
				blinkOn = !blinkOn;
			}

			// Both styles are centered using the panel font's width.
			if (!blinkOn)
				infoFont.drawString(graphics, 128 - panel.stringWidth(eventText, 0) >> 1, 101, eventText, 0);
			else
				panel.drawString(graphics, 128 - panel.stringWidth(eventText, 0) >> 1, 101, eventText, 0);

			if (eventType == 2 || eventType == 4){
				graphics.setClip(0, 0, 128, 116);
				// Footer image marks the screens the user can skip with fire or select.
				graphics.drawImage(menu.footerImage, 114, 112, 20);
			}
			break;

		case 5: // left half of c.png
			// The 10x14 clip with the image drawn at x 5 shows columns 0..9 of c.png; banner 8
			// draws it at -5 to show columns 10..19.
			graphics.setClip(5, 4, 10, 14);
			graphics.drawImage(eventIcon, 5, 4, 20);
			drawTeamIcon(graphics, 20, 5, eventTeam); // team icon
			textFont.drawString(graphics, 39, 7, eventText, 0); // team name
			break;

		case 6: // goal
			goalOverlay.paint(graphics);
			// Here the counter is decremented before the check, so the goal image toggles every
			// sixth frame.
			blinkCounter--;
			if (blinkCounter < 0) {
				blinkCounter = 5;
				blinkOn = !blinkOn;
			}
			if (blinkOn) {
				graphics.setClip(0, 0, 128, 116);
				graphics.drawImage(overlayImage, (128 - overlayImage.getWidth()) >> 1, (116 - overlayImage.getHeight()) >> 1,	20);
			}
			break;

		case 7: // half opening
			// The line grows 16 px per side per frame from x 64: half-widths 0, 16, 32 and 48 are
			// drawn, then 64 ends this phase. The box is then revealed 8 px per frame around y 80,
			// and at 60 px the pending half event runs.
			if (lineHalfWidth < 61) {
				graphics.setClip(0, 0, 128, 116);
				graphics.setColor(0x000000);
				graphics.drawLine(lineCenterX - lineHalfWidth, 80,lineCenterX + lineHalfWidth, 80);
				lineHalfWidth += 16;
			} else if (panelHeight < 60) {
				graphics.setClip(0, 80 - (panelHeight >> 1), 128, panelHeight);
				graphics.setColor(0x666666);
				graphics.fillRoundRect(3, 61, 122, 38, 18, 18);
				graphics.setColor(0x000000);
				graphics.drawRoundRect(3, 61, 122, 38, 18, 18);
				graphics.setColor(0x666666);
				graphics.fillRect(12, 99, 104, 11);
				graphics.setColor(0x000000);
				graphics.drawRect(12, 99, 104, 11);
				panelHeight += 8;
			} else
				startEvent(pendingHalfEvent);
			break;

		case 8: // right half of c.png
			graphics.setClip(5, 4, 10, 14);
			graphics.drawImage(eventIcon, -5, 4, 20);
			drawTeamIcon(graphics, 20, 5, eventTeam); // team icon
			textFont.drawString(graphics, 39, 7, eventText, 0); // team name
			break;

		case 9: // offside
			drawTeamIcon(graphics, 5, 5, eventTeam);
			textFont.drawString(graphics, 24, 7, eventText, 0);
			textFont.drawString(graphics, 5, 18, "OFFSIDE", 0);
			break;

		case 10: // free kick
			drawTeamIcon(graphics, 5, 5, eventTeam);
			textFont.drawString(graphics, 24, 7, eventText, 0);
			textFont.drawString(graphics, 5, 18, "FREE KICK", 0);
			break;

		case 11: // corner
			drawTeamIcon(graphics, 5, 5, eventTeam);
			textFont.drawString(graphics, 24, 7, eventText, 0);
			textFont.drawString(graphics, 5, 18, "CORNER", 0);
			break;

		case 12: // throw in
			drawTeamIcon(graphics, 5, 5, eventTeam);
			textFont.drawString(graphics, 24, 7, eventText, 0);
			textFont.drawString(graphics, 5, 18, "THROW IN", 0);
			break;

		default:
			break;
		}
	}

	public final void startEvent(int eventCode) {
		// Reset so half events and the animation never expire through drawEvent's timeout.
		eventStartTime = 0L;
		switch (eventCode) {

		case 1: // 1st half start
		case 2: // half time
		case 3: // 2nd half start
		case 4: // full time
			clockFrozen = true;
			scoreText = Integer.toString(homeScore) + ":"	+ Integer.toString(awayScore);

			// play the opening animation first, then come back here
			if (pendingHalfEvent == 0) {
				pendingHalfEvent = eventCode;
				if (eventCode == 1)
					firstHalf = true; // a kick-off during the animation ends it early
				startEvent(7);
				return;
			}

			pendingHalfEvent = 0;
			// Event 1 sets firstHalf to true and event 3 sets it to false. updateClock ends a half
			// at 45 (or 15) minutes only when firstHalf is true, and ends the match at 90 (or 30)
			// regardless.
			if (eventCode == 1) {
				firstHalf = true;
				eventText = "FIRST HALF";
				updateScoreText();
			}
			else if (eventCode == 2)
			{
				// Half time enters the event state with a 3000 ms wait before the stats page and
				// puts the world into state 29.
				playSfx(2, 1);
				phaseStartTime = now;
				phaseDuration = 3000L;
				eventText = "HALF TIME";
				state = 4;
				match.setState(29);
			}
			else if (eventCode == 3)
			{
				firstHalf = false;
				eventText = "SECOND HALF";
				// When resuming, state is left for the loader, which switches to play at 100%.
				if (!menu.resuming)
					state = 1;
				updateScoreText();
			}
			else if (eventCode == 4)
			{
				playSfx(2, 1);
				phaseStartTime = now;
				phaseDuration = 3000L;
				eventText = "FULL TIME";
				state = 4;
				// World state 27 when the team on the first side (home for sideIndex 0, away for
				// 1) leads, 28 when it trails, 29 on a draw.
				if (sideIndex == 0) {
					if (homeScore > awayScore)
						match.setState(27);
					else if (homeScore < awayScore)
						match.setState(28);
					else {
						match.setState(29);
						phaseDuration = 3000L;
					}
				} else {
					if (homeScore > awayScore)
						match.setState(28);
					else if (homeScore < awayScore)
						match.setState(27);
					else {
						match.setState(29);
						phaseDuration = 3000L;
					}
				}
			}
			// The banner starts visible with a fresh blink count.
			blinkOn = true;
			blinkCounter = 5;
			break;

		case 5:
		case 8:
		case 9: // offside
			// Banners 5, 8 and 9 play the whistle here; 10..12 rely on onEvent having already
			// played it.
			playSfx(2, 1);
			eventStartTime = now;
			phaseDuration = 2500L;
			break;

		case 6: // goal
			playSfx(3, 1);
			clockFrozen = true;
			blinkOn = true;
			blinkCounter = 5;
			eventStartTime = now;
			phaseDuration = 5000L;
			// A new overlay per goal, which state 3 and banner 6 paint.
			goalOverlay = new OverlayPanel(this);
			break;

		case 7: // half opening animation
			// Centered on the 128 px width, with the line and box reveal starting from zero.
			lineCenterX = 64;
			lineHalfWidth = 0;
			panelHeight = 0;
			break;

		case 10: // free kick
		case 11: // corner
		case 12: // throw in
			eventStartTime = now;
			phaseDuration = 2500L;
			break;

		default:
			break;
		}

		eventType = eventCode;
	} // end startEvent()

	// draws icons from sprite table
	public final void drawTeamIcon(Graphics graphics, int x, int y, int iconIndex) {
		// Icons are 14x12 cells in row-major order, width / 14 per row. Example: a 112 px wide
		// sheet has 8 per row, so index 10 is column 2, row 1, drawn at (x - 28, y - 12) under a
		// 14x12 clip.
		int srcX = (iconIndex % (iconSheet.getWidth() / 14)) * 14;
		int srcY = (iconIndex / (iconSheet.getWidth() / 14)) * 12;
		graphics.setClip(x, y, 14, 12);
		graphics.drawImage(iconSheet, x - srcX, y - srcY, 20);
	}

	// initialize new game
	private void startMatch() {
		// Advances the map for each new match, including the extra-time restart.
		mapNumber++; // next map
		statsShown = false;
		homeSide = true;
		scoreText = "0:0";
		clockText = "00:00";
		seconds = 0;
		minutes = 0;
		// Extra time keeps scores and team IDs; the stats below reset in either case.
		if (!extraTimeMode) {
			homeScore = 0;
			awayScore = 0;
			homeTeamId = menu.playerIndex;
			awayTeamId = menu.opponentPlayer;
		}
		System.out.println("g_currentTeamNationalityId = " + homeTeamId);
		System.out.println("g_oppositTeamNationalityId = " + awayTeamId);
		crowdInterval = 5000 + nextRandom(5000);
		homeStats[0] = awayStats[0] = 0;
		homeStats[1] = awayStats[1] = 0;
		homeStats[2] = awayStats[2] = 0;
		homeStats[3] = awayStats[3] = 0;
		homeStats[4] = awayStats[4] = 0;
		// Only menu values 0 to 3 set the clock speed. Any other value keeps the previous
		// secondInterval, which is 0 on the first match.
		switch (menu.timeSetting) {
		case 0:
			secondInterval = 33;
			break;
		case 1:
			secondInterval = 55;
			break;
		case 2:
			secondInterval = 77;
			break;
		case 3:
			secondInterval = 111;
			break;
		default:
			break;
		}
		// Queues the first-half opening animation and banner.
		startEvent(1); // 1st half start
	}

	/** music and sounds play routine */
	public final void playSfx(int sfxId, int loop) {
		if (soundLock > 0)
			return;
		// Ids 1 and 4 both play track 1; id 0 plays track 4.
		switch (sfxId) {
		case 0:
			menu.musicPlayer.play(4, loop);
			break;

		case 1:
			menu.musicPlayer.play(1, loop);
			break;

		case 2:
			menu.musicPlayer.play(2, loop);
			break;

		case 3:
			menu.musicPlayer.play(3, loop);
			break;

		case 4:
			menu.musicPlayer.play(1, loop);
			break;

		default:
			break;
		}
	}

	private void beginAction() {
		// Repeated triggers within one burst are ignored until endAction closes it.
		if (actionActive)
			return;

		// When more than five bursts have passed and the current millisecond is a multiple of 9,
		// track 1 plays and the count restarts.
		if (now % 9L == 0L && actionCount > 5) {
			playSfx(4, 1);
			actionCount = 0;
		}

		actionActive = true;
		idleCounter = 0;
		actionCount++;
	}

	private void endAction() {
		if (!actionActive)
			return;

		// The value is compared before it increments, so the burst closes on the 21st tick after
		// it began, playing track 1.
		if (idleCounter++ >= 20) {
			playSfx(1, 1);
			actionActive = false;
		}
	}

	public final void markCrowdTime() {
		lastCrowdTime = now;
	}

	public final void simulateRound() {
		// Plays one cup round, writing results into menu tables and advancing menu.cupStage to the
		// next round.
		switch (menu.cupRound) {

		case 1: { // group 1
			System.out.println("STARTS: inGroup1");
			// Round 1 clears the whole standings table before any group match.
			for (int i = 0; i < GameData.teamCodes.length; i++) {
				for (int j = 0; j < GameData.columnNames.length; j++)
					menu.standings[i][j] = 0; // reset stats
			}
			for (int i = 0; i < GameData.cupGroups.length; i++) {
				// Across the three group rounds the pairings 0-1, 2-3, then 1-2, 3-0, then 0-2,
				// 1-3 cover all six matches within each group of four.
				playMatch(menu.groupOrder[i][0], menu.groupOrder[i][1]);
				playMatch(menu.groupOrder[i][2], menu.groupOrder[i][3]);
			}
			sortGroups();
			menu.cupStage = 2;
		}
			break;

		case 2: { // group 2
			System.out.println("STARTS: inGroup2");
			for (int i = 0; i < GameData.cupGroups.length; i++) {
				playMatch(menu.groupOrder[i][1], menu.groupOrder[i][2]);
				playMatch(menu.groupOrder[i][3], menu.groupOrder[i][0]);
			}
			sortGroups();
			menu.cupStage = 3;
		}
			break;

		case 3: { // group 3
			System.out.println("STARTS: inGroup3");
			for (int i = 0; i < GameData.cupGroups.length; i++) {
				playMatch(menu.groupOrder[i][0], menu.groupOrder[i][2]);
				playMatch(menu.groupOrder[i][1], menu.groupOrder[i][3]);
			}
			sortGroups();
			menu.cupStage = 4;
		}
			break;

		case 4: { // 1/16
			System.out.println("STARTS  1/16 FINAL");
			for (int i = 0; i < GameData.cupGroups.length; i += 2) {
				// Winners of group i meet runners-up of group i+1 and the reverse, with groupTable
				// already sorted; results fill bracket slots in pairs.
				menu.bracketTeams[i] = (byte) playMatch(menu.groupTable[i][0], menu.groupTable[i + 1][1]);
				menu.bracketTeams[i + 1] = (byte) playMatch(menu.groupTable[i][1],	menu.groupTable[i + 1][0]);
			}
			menu.cupStage = 5;
		}
			break;

		case 5: { // 1/4
			System.out.println("STARTS  1/4 FINAL");
			// Quarter-finals pair slots 0-2, 1-3, 4-6 and 5-7, and the winners are packed into
			// slots 0..3.
			menu.bracketTeams[0] = (byte) playMatch(menu.bracketTeams[0],	menu.bracketTeams[2]);
			menu.bracketTeams[1] = (byte) playMatch(menu.bracketTeams[1],	menu.bracketTeams[3]);
			menu.bracketTeams[2] = (byte) playMatch(menu.bracketTeams[4],	menu.bracketTeams[6]);
			menu.bracketTeams[3] = (byte) playMatch(menu.bracketTeams[5],	menu.bracketTeams[7]);
			menu.cupStage = 6;
		}
			break;

		case 6: { // 1/2
			System.out.println("STARTS  1/2 FINAL");
			menu.bracketTeams[0] = (byte) playMatch(menu.bracketTeams[0],	menu.bracketTeams[2]);
			menu.bracketTeams[1] = (byte) playMatch(menu.bracketTeams[1],	menu.bracketTeams[3]);
			menu.cupStage = 7;
		}
			break;

		case 7: // final
			System.out.println("FINAL");
			menu.bracketTeams[0] = (byte) playMatch(menu.bracketTeams[0],	menu.bracketTeams[1]);
			menu.cupStage = 9;
			break;

		default:
			break;
		}
	}

	private int playMatch(int teamA, int teamB) {
		int winner = 0, goalsA, goalsB, strengthA, strengthB;
		// the user's own match uses the real score
		if (teamA == homeTeamId || teamB == homeTeamId) {
			// Any pairing that includes the user's team records the played score, and a draw
			// counts as a home-team win.
			applyResult(homeTeamId, awayTeamId, homeScore, awayScore);
			if (homeScore >= awayScore) {
				winner = homeTeamId;
			} else {
				winner = awayTeamId;
			}
			return winner;
		} else {
			// Each side draws a random strength below its rating; no result is produced when the
			// two strengths match exactly.
			strengthA = nextRandom(GameData.teamAttributes[teamA][1]);
			strengthB = nextRandom(GameData.teamAttributes[teamB][1]);
		}

		/* SIMULATION PART */
		if (menu.cupRound < 4) { // group stage: close strengths end in a draw
			// In group rounds a strength gap of 1..8 becomes a draw of 0-0 or 1-1, returning -1.
			if (strengthA > strengthB && strengthA - strengthB <= 8) {
				goalsA = goalsB = nextRandom(2);
				applyResult(teamA, teamB, goalsA, goalsB);
				return -1;
			} else if (strengthA < strengthB && strengthB - strengthA <= 8) {
				goalsA = goalsB = nextRandom(2);
				applyResult(teamA, teamB, goalsA, goalsB);
				return -1;
			}
		}
		if (strengthA > strengthB) {
			// The winner scores 1..3; a loser score that is not lower is replaced by a value below
			// it. Example: 2-2 becomes 2-1, since nextRandom(1) is 0, and 1-1 becomes 1-0, since
			// nextRandom(0) returns 0.
			goalsA = 1 + nextRandom(3);
			goalsB = nextRandom(3);
			if (goalsB >= goalsA)
				goalsB = goalsA - 1 - nextRandom(goalsA - 1);
			applyResult(teamA, teamB, goalsA, goalsB);
			return teamA;
		} else if (strengthA < strengthB) {
			goalsB = nextRandom(3);
			goalsA = 1 + nextRandom(3);
			if (goalsB >= goalsA)
				goalsB = goalsA - 1 - nextRandom(goalsA - 1);
			// The winning goals are teamB's, so the values are passed in swapped order.
			applyResult(teamA, teamB, goalsB, goalsA);
			return teamB;
		} else {
			if (menu.cupRound > 3) { // knockout stage
				// Knockout ties on strength record a score that favors the higher rating, and the
				// method returns 0.
				if (GameData.teamAttributes[teamA][1] > GameData.teamAttributes[teamB][1]) {
					goalsA = 1 + nextRandom(3);
					goalsB = nextRandom(3);
				} else {
					goalsA = nextRandom(3);
					goalsB = 1 + nextRandom(3);
				}
				applyResult(teamA, teamB, goalsA, goalsB);
			}
		}
		return 0;
	}

	private void applyResult(int teamA, int teamB, int goalsA, int goalsB) {
		// Last scores are kept for every match; the standings change only in group rounds.
		menu.lastScores[teamA] = (byte) goalsA;
		menu.lastScores[teamB] = (byte) goalsB;
		if (menu.cupRound > 3)
			return;
		// Columns: 0 wins, 1 draws, 2 losses, 3 goals for, 4 goals against, 5 points (3 for a win,
		// 1 each for a draw). Example: 2-1 gives the winner a win, +2/+1 and 3 points, and the
		// loser a loss and +1/+2.
		if (goalsA > goalsB) {
			menu.standings[teamA][0]++;
			menu.standings[teamA][3] += goalsA;
			menu.standings[teamA][4] += goalsB;
			menu.standings[teamA][5] += 3;
			menu.standings[teamB][2]++;
			menu.standings[teamB][3] += goalsB;
			menu.standings[teamB][4] += goalsA;
		} else if (goalsA < goalsB) {
			menu.standings[teamB][0]++;
			menu.standings[teamB][3] += goalsB;
			menu.standings[teamB][4] += goalsA;
			menu.standings[teamB][5] += 3;
			menu.standings[teamA][2]++;
			menu.standings[teamA][3] += goalsA;
			menu.standings[teamA][4] += goalsB;
		} else {
			menu.standings[teamA][1]++;
			menu.standings[teamB][1]++;
			menu.standings[teamA][3] += goalsA;
			menu.standings[teamB][3] += goalsB;
			menu.standings[teamA][4] += goalsB;
			menu.standings[teamB][4] += goalsA;
			menu.standings[teamA][5]++;
			menu.standings[teamB][5]++;
		}
	}

	private void sortGroups() {
		// Orders each group by points, then goal difference, then goals scored, all descending;
		// position 0 is taken as the group winner. Example: two teams on 4 points with differences
		// +2 and +1 keep the +2 team first.
		for (int i = 0; i < GameData.cupGroups.length; i++) {
			for (int j = 0; j < GameData.cupGroups[0].length - 1; j++) {
				for (int k = (j + 1); k < GameData.cupGroups[0].length; k++) {
					byte teamA = menu.groupTable[i][j];
					byte teamB = menu.groupTable[i][k];
					if (menu.standings[teamA][5] < menu.standings[teamB][5]) { //check points
						byte temp1 = menu.groupTable[i][j];
						menu.groupTable[i][j] = menu.groupTable[i][k];
						menu.groupTable[i][k] = temp1;
						k = j + 1;
					} else if (menu.standings[teamA][5] == menu.standings[teamB][5]) {
						if ((menu.standings[teamA][3] - menu.standings[teamA][4]) < (menu.standings[teamB][3] - menu.standings[teamB][4])) {
							byte temp1 = menu.groupTable[i][j];
							menu.groupTable[i][j] = menu.groupTable[i][k];
							menu.groupTable[i][k] = temp1;
							k = j + 1;
						} else if ((menu.standings[teamA][3] - menu.standings[teamA][4]) == (menu.standings[teamB][3] - menu.standings[teamB][4])) {
							if (menu.standings[teamA][3] < menu.standings[teamB][3]){ // compare goals scored
								byte temp1 = menu.groupTable[i][j];
								menu.groupTable[i][j] = menu.groupTable[i][k];
								menu.groupTable[i][k] = temp1;
								k = j + 1;
							} 
						}
					}
				}
			}
		}
	}

	public final void showQuitDialog() {
		panel.setBox(12, 29, 104, 58, 18, 1, 6710886, 0xffffff, 0);
		panel.setText("DO YOU WANT TO QUIT THE GAME?",0, 2, 1);
		panel.textTop = 9;
		panel.setOptions(GameData.yesNoNames, 64, 71,
				1, 2, loadImage("ma.png"),
				1, 2); // 2 available options - OK AND Cancel
		// Centers the option row: (128 - optionsWidth) >> 1.
		panel.setOptionsX((128 - panel.optionsWidth) >> 1);
	}

	public final void updatePenalty() {
		if (state != 9)
			return;

		// No kick change while a goal banner is showing. Each change alternates the world between
		// states 19 and 20 and restarts the 45-pass timer.
		if (penaltyTimer <= 0 && eventType != 6) {
			if (penaltyState == 19)
				penaltyState = 20;
			else
				penaltyState = 19;
			match.setState(penaltyState);
			penaltyKicks++;
			penaltyTimer = penaltyInterval;
			// From the ninth kick on, the result is checked at every change: the side ahead gets
			// one goal added to the match score and full time starts; level tallies restart the
			// count.
			if (penaltyKicks >= 9) {
				if (homePenalties > awayPenalties) {
					homeScore++;
					startEvent(4);
				} else if (homePenalties < awayPenalties) {
					awayScore++;
					startEvent(4);
				} else {
					penaltyKicks = 0;
					homePenalties = 0;
					awayPenalties = 0;
				}
			}
			System.out.println("->changePenalty: OK >>penaltyCount="
					+ penaltyKicks);
			System.out.println("penaltyCurren = " + homePenalties
					+ "   penaltyOpposit = " + awayPenalties);
		}
	}

	// builds an image from a base file with replaced palette bytes
	private static Image loadPaletteImage(String patchFile, String imageFile) {
		// The image file is read whole into the output buffer first; the patch file then
		// overwrites part of it. Its first two bytes are a little-endian offset, and the remaining
		// bytes are copied from that offset on. Example: leading bytes 0x10 0x02 give offset
		// 0x0210 = 528. If offset plus payload runs past the image file's length, the copy
		// throws ArrayIndexOutOfBoundsException, which the try below does not catch.
		ByteReader imageReader = new ByteReader(imageFile, (short) 0);
		byte[] imageBytes = new byte[imageReader.dataLength];
		for (int i = 0; i < imageReader.dataLength; i++)
			imageBytes[i] = imageReader.readByte();
		ByteReader patchReader = new ByteReader(patchFile, (short) 0);
		int patchLength = patchReader.dataLength - 2;
		int patchOffset = (patchReader.readByte() & 0xFF) | ((patchReader.readByte() & 0xFF) << 8);
		for (int i = 0; i < patchLength; i++)
			imageBytes[patchOffset + i] = patchReader.readByte();
		try {
			// On decode failure the error is logged and null returned.
			return Image.createImage(imageBytes, 0, imageBytes.length);
		} catch (Exception ioexception) {
			System.out.println("ERROR createPLTImage");
		}
		return null;
	}

	private void loadKits() {
		// Both kits start from the same base p1.png, each patched with its team's numbered .dat
		// file.
		homeKit = MatchCanvas.loadPaletteImage(Integer.toString(menu.playerIndex) + ".dat", "p1.png");
		awayKit = MatchCanvas.loadPaletteImage(Integer.toString(menu.opponentPlayer) + ".dat", "p1.png");
	} 
}

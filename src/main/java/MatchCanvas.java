/*
 * Runs a football match on a 132x176 full-screen canvas. A thread loop runs at least every 35 ms
 * and dispatches on phase to live play, tournament screens, the loading bar, the half- and
 * full-time waits, the quit prompt and the penalty shootout, then repaints through an off-screen
 * buffer. Key callbacks only set and clear held flags, which the loop passes to the match each
 * pass. setState defers screen switches to the next loop pass, and setMatchEvent drives the
 * overlay subState for announcements, stoppages and goals. The match object reports play back
 * through onEvent, while the clock, extra time, shootout and the simulated results of the other
 * tournament fixtures are also kept here.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The same object is both the drawing surface and the body of loopThread. paint, keyPressed and
 * keyReleased share this object's lock with createMatch and initPitch, while run itself takes no
 * lock.
 */
class MatchCanvas extends Canvas implements Runnable {

    /**
     * Side length in pixels of each player or ball dot that drawRadar plots.
     */
    private int       dotSize                = 1;
    GameScreen        tournament;
    Thread            loopThread;
    Midlet            midlet;
    CupProgress       match;
    Stadium           pitch;
    BitmapFont        smallFont;
    BitmapFont        menuFont;
    BitmapFont        clockFont;
    BitmapFont        scoreFont;
    PenaltyOverlay    penaltyOverlay;
    private long      startTime;
    /**
     * Selects the branch taken by run and drawFrame on each pass. The value 0 means a state change
     * stored by setState is waiting to be applied.
     */
    public int        phase;
    /**
     * Target stored by setState for any nonzero state and applied on the next pass, when run calls
     * setState(0).
     */
    private int       pendingPhase;
    public boolean    running;
    /**
     * Seed for nextRandom, first taken from the clock and kept within 0..32767 after each draw.
     */
    private int       randomState;
    /**
     * While true, drawFrame paints nothing. It is set by hideNotify and for the duration of
     * createMatch and initPitch.
     */
    private boolean   hidden;
    /**
     * Time of the last once-per-second check in updateClock, which re-rolls randomDelay.
     */
    private long      lastSecondTick;
    /**
     * Time of the last game-second step. It is compared with clockRate, so the match clock
     * advances at most once per clockRate milliseconds.
     */
    private long      lastClockTick;
    public long       frameTime;
    /**
     * Any value above zero makes playSound return without playing anything.
     */
    public int        soundLock;
    public int        frameLimit             = 200;
    /**
     * Held-key flags, set by keyPressed and cleared by keyReleased or clearKeys. A digit key sets
     * one or two direction flags plus its own flag, so key 1 reads as left and up held together.
     */
    public boolean    flickHeld;
    public boolean    lobHeld;
    public boolean    chipHeld;
    public boolean    specialHeld;
    public boolean    upRightHeld;
    public boolean    leftFireHeld;
    public boolean    shotHeld;
    public boolean    crossHeld;
    public boolean    cornerHeld;
    public boolean    zeroHeld;
    public boolean    leftHeld;
    public boolean    rightHeld;
    public boolean    upHeld;
    public boolean    downHeld;
    public boolean    fireHeld;
    public boolean    selectHeld;
    public boolean    rightSoftHeld;
    private Image     logoImage;
    private Image     spriteSheet;
    private Image     iconImage;
    private Image     bannerImage;
    public Image      circleImage;
    public Image      ballImage;
    public Image      homeKitImage;
    public Image      awayKitImage;
    public Image      markerImage;
    public Image      crossImage;
    public Image      pointerImage;
    /**
     * Chooses the CupProgress argument order used by createMatch, and with it which side userSide
     * names. It is flipped at half time.
     */
    public boolean    homeKickoff;
    /**
     * While true, updateClock returns before advancing the match clock. It is set by the half
     * announcements in setMatchEvent and by the stoppage events in onEvent.
     */
    public boolean    eventBlock;
    public boolean    firstHalf;
    /**
     * Set to 0 when the user's team is built as the match's first team and 1 when it is the
     * second. onEvent, updateScoreText and the full-time result all branch on it.
     */
    public int        userSide;
    /**
     * Score string drawn by drawFrame and drawOverlay. Its order depends on userSide through
     * updateScoreText.
     */
    private String    scoreText;
    private String    clockText;
    /**
     * Match clock in game time. updateClock checks the 45, 90, 15 and 30 minute boundaries before
     * adding a second.
     */
    public int        seconds;
    public int        minutes;
    public int        homeScore;
    public int        awayScore;
    public int        selectedTeam;
    public int        opponentTeam;
    /**
     * Frame countdown for the blinking caption and banner in drawOverlay. Reaching below zero
     * flips blinkOn and restarts it at 5.
     */
    private int       blinkTimer;
    private boolean   blinkOn;
    /**
     * Centre x, horizontal half-length and clipped height used by the subState 7 sweep and wipe
     * animation in drawOverlay.
     */
    private int       sweepStart;
    private int       wipeHeight;
    private int       sweepOffset;
    /**
     * Per-side counters filled by onEvent. Index 1 rises with CORNER events, 2 with FREE KICK, 3
     * with THROW IN and 0 with events 17 and 18. Index 4 mirrors that side's score.
     */
    public int[]      homeStats              = new int[5];
    public int[]      awayStats              = new int[5];
    /**
     * Overlay mode chosen by setMatchEvent. 0 shows the radar, 1 to 4 announce halves, 5 to 12
     * show stoppages and goals, and 7 is the sweep played before a half announcement.
     */
    public int        subState;
    /**
     * Half announcement (1 to 4) waiting for the sweep animation to finish. The value 0 means none
     * is waiting.
     */
    private int       pendingHalf;
    private String    teamName;
    /**
     * Start of a timed overlay. drawOverlay drops back to subState 0 once eventDuration has
     * passed, but only while this is above zero.
     */
    private long      eventStartTime;
    /**
     * Time stamp at which a half-time or full-time wait began. run compares it against
     * eventDuration before showing the stats panel.
     */
    private long      waitTicks;
    private long      eventDuration;
    private int       lastTeamId;
    /**
     * True from queueAction until tickAction has counted 20 quiet passes. New requests made while
     * it is true are ignored.
     */
    private boolean   actionActive           = false;
    private boolean   actionQueued           = true;
    /**
     * Counts accepted queueAction calls. Once it passes 5, a call landing on a frameTime divisible
     * by 9 plays sound 4 and resets it.
     */
    private int       sendCounter            = 0;
    private int       idleTicks;
    private int       randomDelay;
    private long      lastRandomTime;
    public int        loadProgress;
    public int        loadStage;
    private boolean   goalAnimating;
    /**
     * Real milliseconds per game second, chosen from tournament.timeSetting in startNewMatch.
     */
    private int       clockRate;
    public int        matchIndex;
    /**
     * True while extra time is played. startNewMatch then keeps the score and teams, and
     * updateClock ends the halves at 15 and 30 minutes.
     */
    public boolean    extraTime;
    private boolean   shootoutActive;
    private int       homePenalties;
    private int       awayPenalties;
    private int       penaltyKicks;
    private int       penaltyPhase;
    private int       penaltyTimer;
    /**
     * Number of loop passes, with the match mode differing from penaltyPhase, before
     * nextPenaltyKick switches to the next kick.
     */
    private int       penaltyInterval        = 45;
    /**
     * Width and left edge of the phase 8 loading bar drawn by drawFrame. This class reads them but
     * does not assign them.
     */
    public int        barWidth;
    public int        barLeft;
    private int       homeBarColor;
    private int       awayBarColor;
    /**
     * Off-screen image of the full 132x176 screen. Every frame is drawn into it and then copied to
     * the display in one call.
     */
    private Image     buffer;
    private Graphics  bufferGraphics;
    /**
     * Raw code of the most recent key press, stored after both key switches have run.
     */
    private int       lastKey;


    /**
     * Builds the buffer, seeds the random generator and the frame clock, creates the tournament
     * screens, queues state 5 and starts the loop. It then makes this canvas the current display.
     */
    public MatchCanvas(Midlet obj) {
        setFullScreenMode(true);
        midlet = obj;
        // Every clip and layout constant in this class assumes this 132x176 size.
        buffer = Image.createImage(132, 176);
        bufferGraphics = buffer.getGraphics();
        // The millisecond clock truncated to int seeds nextRandom. Its first step masks it into 15
        // bits.
        randomState = (int) System.currentTimeMillis();
        frameTime = System.currentTimeMillis();
        tournament = new GameScreen(this);
        // setState(5) only stores pendingPhase and sets phase to 0. The first loop pass then calls
        // setState(0), which shows tournament screen 1 and sets phase 2.
        setState(5);
        // The loop must start after the pending state is stored, so that its first pass finds
        // phase 0 with a target ready.
        startThread();
        Display.getDisplay(midlet).setCurrent(this);
    }

    /**
     * Loops until running is false. Each pass stamps frameTime, runs the step for the current
     * phase, requests a repaint and sleeps.
     */
    public void run() {
        while (running) {
            // Every timer compared in this pass, such as the clock, the overlays and the waits,
            // uses this one stamp.
            frameTime = System.currentTimeMillis();
            switch (phase) {
                case 0:
                    // Applies the state held in pendingPhase. That call sets phase to whatever the
                    // new state needs.
                    setState(0);
                    break;
                case 1:
                    // Mode 21 is set by createMatch for a fresh home kickoff. Select, 5 or fire
                    // leaves it for mode 0, and clearKeys stops the same press from also reaching
                    // the match this pass.
                    if ((selectHeld || shotHeld || fireHeld) && match.mode == 21) {
                        match.setMode(0);
                        clearKeys();
                    }
                    // Key code -4 opens menu 9 and moves to phase 7, but not while the kickoff
                    // wait is showing. The match still steps once more in this same pass.
                    if (rightSoftHeld && match.mode != 21) {
                        System.out.println("RSK->presed");
                        clearKeys();
                        tournament.setupMenu(9);
                        phase = 7;
                    }
                    tickMatch();
                    break;
                case 2:
                    // Phase 2 hands each pass to the tournament screens, which move on through
                    // setState.
                    tournament.updateScreen();
                    break;
                case 3:
                    tickLoading();
                    break;
                case 4:
                    switch (subState) {
                        case 1:
                            // In subState 1 the match and camera keep updating without the clock.
                            // When handleInput returns false, the direction and fire flags and the
                            // match key latch are dropped, so the player must press again. The
                            // camera values carry 8 fractional bits, so 25600 >> 8 scrolls to
                            // pixel 100.
                            if (!match.handleInput(leftHeld, rightHeld, upHeld, downHeld, fireHeld, zeroHeld, true)) {
                                fireHeld = false;
                                downHeld = false;
                                upHeld = false;
                                rightHeld = false;
                                leftHeld = false;
                                match.keyLatch = false;
                                match.keyTimer = 0;
                            }
                            pitch.scrollTo(match.cameraX >> 8, match.cameraY >> 8);
                            break;
                        case 2:
                            // Half-time wait (subState 2). Play keeps animating until
                            // eventDuration has passed since waitTicks.
                            if (!match.handleInput(leftHeld, rightHeld, upHeld, downHeld, fireHeld, zeroHeld, true)) {
                                fireHeld = false;
                                downHeld = false;
                                upHeld = false;
                                rightHeld = false;
                                leftHeld = false;
                                match.keyLatch = false;
                                match.keyTimer = 0;
                            }
                            pitch.scrollTo(match.cameraX >> 8, match.cameraY >> 8);
                            // After the wait, on every pass, the score is copied into the stats
                            // arrays and menu 10 is set up. goalAnimating makes drawFrame show the
                            // stats panel in place of the overlay.
                            if (frameTime - waitTicks > eventDuration) {
                                homeStats[4] = homeScore;
                                awayStats[4] = awayScore;
                                tournament.setupMenu(10);
                                goalAnimating = true;
                            }
                            // A key pressed after the wait starts the second half. homeKickoff
                            // flips, so createMatch builds the teams in the other order, and
                            // setMatchEvent(3) announces the half, which sets phase 1.
                            if (frameTime - waitTicks > eventDuration && (selectHeld || shotHeld || fireHeld)) {
                                goalAnimating = false;
                                clearKeys();
                                homeKickoff = !homeKickoff;
                                createMatch();
                                setMatchEvent(3);
                            }
                            break;
                        case 3:
                            // SubState 3 steps input and camera only, like subState 1.
                            if (!match.handleInput(leftHeld, rightHeld, upHeld, downHeld, fireHeld, zeroHeld, true)) {
                                fireHeld = false;
                                downHeld = false;
                                upHeld = false;
                                rightHeld = false;
                                leftHeld = false;
                                match.keyLatch = false;
                                match.keyTimer = 0;
                            }
                            pitch.scrollTo(match.cameraX >> 8, match.cameraY >> 8);
                            break;
                        case 4:
                            // Full-time wait (subState 4). It uses the same key-clearing and
                            // camera steps as the other announcement states.
                            if (!match.handleInput(leftHeld, rightHeld, upHeld, downHeld, fireHeld, zeroHeld, true)) {
                                fireHeld = false;
                                downHeld = false;
                                upHeld = false;
                                rightHeld = false;
                                leftHeld = false;
                                match.keyLatch = false;
                                match.keyTimer = 0;
                            }
                            pitch.scrollTo(match.cameraX >> 8, match.cameraY >> 8);
                            // Shows the stats panel once the wait has passed, the same way the
                            // half-time branch does.
                            if (frameTime - waitTicks > eventDuration) {
                                homeStats[4] = homeScore;
                                awayStats[4] = awayScore;
                                tournament.setupMenu(10);
                                goalAnimating = true;
                            }
                            if (frameTime - waitTicks > eventDuration && (selectHeld || shotHeld || fireHeld)) {
                                goalAnimating = false;
                                clearKeys();
                                System.out.println("End Match !!! - >");
                                // A wait of exactly 1000 ms is extended once. The duration doubles
                                // to 2000 ms, waitTicks restarts and mode 29 is set, so the panel
                                // disappears until the new wait passes.
                                if (eventDuration == 1000L) {
                                    eventDuration += eventDuration;
                                    waitTicks = frameTime;
                                    match.setMode(29);
                                } else {
                                    // a drawn knockout match goes to extra time, then to penalties
                                    if (tournament.gameMode == 2 && tournament.roundType > 3 && homeScore == awayScore) {
                                        // On the first drawn full time, extraTime is still false.
                                        // startNewMatch then keeps the scores and teams, resets
                                        // the clock to 00:00 and queues the first-half
                                        // announcement. A second draw, at the end of extra time,
                                        // goes to the shootout in phase 9.
                                        if (!extraTime) {
                                            extraTime = true;
                                            startNewMatch();
                                            createMatch();
                                            phase = 1;
                                        } else {
                                            extraTime = false;
                                            shootoutActive = true;
                                            homePenalties = 0;
                                            awayPenalties = 0;
                                            penaltyKicks = 0;
                                            // The kick timer starts at penaltyInterval, which is
                                            // 45 passes.
                                            penaltyTimer = penaltyInterval;
                                            // Starting at 20 makes the first switch in
                                            // nextPenaltyKick go to mode 19.
                                            penaltyPhase = 20;
                                            match.setMode(penaltyPhase);
                                            phase = 9;
                                        }
                                    } else {
                                        // Any other result ends the match. Sounds stop and state
                                        // 12 is queued, which shows tournament screen 12 on the
                                        // next pass.
                                        stopSounds();
                                        setState(12);
                                        extraTime = false;
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 6:
                    // Quit prompt. The directions move the selection, and fire or 5 confirms.
                    // Option 0 cleans up, saves the records and destroys the MIDlet. Any other
                    // option returns to the pause menu in phase 7.
                    if (leftHeld || leftFireHeld) {
                        menuFont.selectPrevious();
                    } else if (rightHeld || crossHeld) {
                        menuFont.selectNext();
                    } else if (fireHeld || shotHeld) {
                        if (menuFont.getSelected() == 0) {
                            tournament.cleanup();
                            tournament.saveRecords();
                            midlet.destroyApp(false);
                        } else {
                            phase = 7;
                        }
                    }
                    // Clearing every pass turns a held key into a single move, so holding right
                    // steps the selection once.
                    clearKeys();
                    break;
                case 7:
                    tournament.updateMenu();
                    break;
                case 8:
                    // Loading screen. Each pass adds 10 to loadProgress, capped at 100, and the
                    // bar in drawFrame grows with it.
                    tournament.setScreen(loadStage);
                    loadProgress += 10;
                    if (loadProgress > 100) {
                        loadProgress = 100;
                    }
                    break;
                case 9:
                    // The kick timer only runs while the match mode differs from the mode of the
                    // current kick. nextPenaltyKick acts once it reaches zero.
                    if (penaltyPhase != match.mode) {
                        penaltyTimer--;
                        nextPenaltyKick();
                    }
                    if (!match.handleInput(leftHeld, rightHeld, upHeld, downHeld, fireHeld, zeroHeld, true)) {
                        fireHeld = false;
                        downHeld = false;
                        upHeld = false;
                        rightHeld = false;
                        leftHeld = false;
                        match.keyLatch = false;
                        match.keyTimer = 0;
                    }
                    pitch.scrollTo(match.cameraX >> 8, match.cameraY >> 8);
                    break;
                default:
                    break;
            }
            // Every pass ends with a repaint request and a 35 ms sleep, so a pass lasts at least
            // 35 ms. The blink and penalty counters therefore count passes or paints, not
            // milliseconds.
            repaint();
            sleepFor(35);
        }
    }

    public void tickLoading() {
        return;
    }

    /**
     * One live-play step: input, camera scroll, clock, then the action timer. updateClock may call
     * setMatchEvent, which can switch phase to 4 for the next pass.
     */
    public void tickMatch() {
        if (!match.handleInput(leftHeld, rightHeld, upHeld, downHeld, fireHeld, zeroHeld, true)) {
            fireHeld = false;
            downHeld = false;
            upHeld = false;
            rightHeld = false;
            leftHeld = false;
            match.keyLatch = false;
            match.keyTimer = 0;
        }
        pitch.scrollTo(match.cameraX >> 8, match.cameraY >> 8);
        updateClock();
        tickAction();
    }

    /**
     * Draws the whole frame into the off-screen buffer and copies it in one call. Anchor 20 is TOP
     * | LEFT, so the buffer's corner sits at (0, 0).
     */
    protected synchronized void paint(Graphics g) {
        drawFrame(bufferGraphics);
        g.setClip(0, 0, 132, 176);
        g.drawImage(buffer, 0, 0, 20);
    }

    /**
     * Paints the current phase into g. The order of the calls sets what is on top: background,
     * players, stadium layers, radar, score and clock, then the overlay.
     */
    protected void drawFrame(Graphics g) {
        if (hidden) {
            return;
        }
        switch (phase) {
            case 1:
                g.setClip(0, 0, 132, 176);
                // The stadium background is painted first, so everything after it lies on top.
                pitch.paintBackground(g);
                // a high ball is drawn over the stadium layers
                if (match.ballHeight > 12800) {
                    pitch.paintTopLayer(g);
                    pitch.paintFrontLayer(g);
                    match.paint(g);
                } else {
                    match.paint(g);
                    pitch.paintTopLayer(g);
                    pitch.paintFrontLayer(g);
                }
                // drawRadar paints only while subState is 0, so the radar disappears during
                // announcements.
                drawRadar(g);
                g.setClip(0, 0, 132, 176);
                // The logo box sits behind the score text at (74, 10) and the clock text at (93,
                // 11).
                g.drawImage(logoImage, 65, 5, 20);
                smallFont.drawString(g, 74, 10, scoreText, 1);
                menuFont.drawString(g, 93, 11, clockText, -1);
                // The overlay is painted last so that it covers the pitch and the radar.
                drawOverlay(g);
                break;
            case 2:
                tournament.paintScreen(g);
                break;
            case 3:
                // Phase 3 paints only the background and penaltyOverlay.
                pitch.paintBackground(g);
                penaltyOverlay.paint(g);
                break;
            case 4:
                switch (subState) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 7:
                        pitch.paintBackground(g);
                        match.paint(g);
                        pitch.paintTopLayer(g);
                        pitch.paintFrontLayer(g);
                        drawRadar(g);
                        // After a half-time or full-time wait, the stats panel and footer replace
                        // the scoreboard overlay.
                        if (goalAnimating) {
                            tournament.paintStatsPanel(g);
                            g.setClip(0, 0, 132, 176);
                            g.drawImage(tournament.footerImage, 14, 172, 20);
                        } else {
                            drawOverlay(g);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 6:
                pitch.paintBackground(g);
                match.paint(g);
                pitch.paintTopLayer(g);
                pitch.paintFrontLayer(g);
                g.setClip(0, 0, 132, 176);
                // The quit prompt box and its options are set up by showQuitPrompt.
                menuFont.paintBox(g);
                g.setClip(0, 0, 132, 176);
                g.setColor(0xFDB42B);
                // If getBoxY and getBoxHeight return the 56 and 64 given to setBox, the highlight
                // starts at y 102. That is 2 px above the option row placed at y 104 by
                // showQuitPrompt, and it is 11 px tall.
                g.fillRect(menuFont.getBoxX() + 1, menuFont.getBoxY() + menuFont.getBoxHeight() - 7 - 9 - 2, menuFont.getBoxWidth() - 1, 11);
                menuFont.paintOptions(g, true);
                break;
            case 7:
                pitch.paintBackground(g);
                match.paint(g);
                pitch.paintTopLayer(g);
                pitch.paintFrontLayer(g);
                tournament.paintOverlay(g);
                break;
            case 8:
                g.setClip(0, 0, 132, 176);
                g.setColor(0x666666);
                // With barWidth 100 and loadProgress 40, the outer rounded box is 108 px wide and
                // the orange fill is (100 - 8) * 40 / 100 = 36 px of an 92 px track.
                g.fillRoundRect(barLeft - 4, 137, barWidth + 8, 16, 18, 18);
                g.setColor(0xFDB42B);
                g.fillRect(barLeft + 4, 137 + 4, (barWidth - 8) * loadProgress / 100, 8);
                g.setColor(0x000000);
                g.drawRoundRect(barLeft - 4, 137, barWidth + 8, 16, 18, 18);
                g.drawRect(barLeft + 4, 137 + 4, barWidth - 8, 8);
                break;
            case 9:
                g.setClip(0, 0, 132, 176);
                pitch.paintBackground(g);
                match.paint(g);
                pitch.paintTopLayer(g);
                pitch.paintFrontLayer(g);
                g.setClip(0, 0, 132, 176);
                g.drawImage(logoImage, 65, 5, 20);
                smallFont.drawString(g, 74, 10, scoreText, 1);
                // In the shootout, the overlay is drawn only for the subState 6 banner. Other
                // stoppage captions stay hidden.
                if (subState == 6) {
                    drawOverlay(g);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Mirrors keyPressed. Each release clears the flags that the matching press set.
     */
    protected synchronized void keyReleased(int keycode) {
        try {
            // getGameAction throws IllegalArgumentException for a code that is not a valid key.
            // The catch lets the raw-code switch below still run.
            switch (getGameAction(keycode)) {
                case UP:
                    // A released game-action key also clears the extra flag of the digit key for
                    // the same direction (2, 4, 6, 8 or 5), so either route releases both flags.
                    this.upRightHeld = false;
                    this.upHeld = false;
                    break;
                case LEFT:
                    this.leftFireHeld = false;
                    this.leftHeld = false;
                    break;
                case RIGHT:
                    this.crossHeld = false;
                    this.rightHeld = false;
                    break;
                case DOWN:
                    this.cornerHeld = false;
                    this.downHeld = false;
                    break;
                case FIRE:
                    this.shotHeld = false;
                    this.fireHeld = false;
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            System.out.println("ERROR keyReleased: " + e);
        }
        // Raw codes are checked after the game action, so a key that maps to both clears both sets
        // of flags.
        switch (keycode) {
            case -4:
                rightSoftHeld = false;
                break;
            case Canvas.KEY_NUM0:
                zeroHeld = false;
                // falls through: 0 also acts as select
            case -1:
                selectHeld = false;
                break;
            // Releasing a corner digit clears both direction flags it set, even if a separate key
            // for one of those directions is still held down.
            case Canvas.KEY_NUM1:
                this.leftHeld = false;
                this.upHeld = false;
                this.flickHeld = false;
                break;
            case Canvas.KEY_NUM2:
                this.upHeld = false;
                this.upRightHeld = false;
                break;
            case Canvas.KEY_NUM3:
                this.rightHeld = false;
                this.upHeld = false;
                this.lobHeld = false;
                break;
            case Canvas.KEY_NUM4:
                this.leftHeld = false;
                this.leftFireHeld = false;
                break;
            case Canvas.KEY_NUM5:
                this.fireHeld = false;
                this.shotHeld = false;
                break;
            case Canvas.KEY_NUM6:
                this.rightHeld = false;
                this.crossHeld = false;
                break;
            case Canvas.KEY_NUM7:
                this.leftHeld = false;
                this.downHeld = false;
                this.chipHeld = false;
                break;
            case Canvas.KEY_NUM8:
                this.downHeld = false;
                this.cornerHeld = false;
                break;
            case Canvas.KEY_NUM9:
                this.rightHeld = false;
                this.downHeld = false;
                this.specialHeld = false;
                break;
            default:
                break;
        }
    }

    /**
     * Sets held flags from the game action first, then from the raw code. A digit key can
     * therefore set a direction through both switches.
     */
    protected synchronized void keyPressed(int keycode) {
        try {
            switch (getGameAction(keycode)) {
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
        } catch (Exception e) {
            System.out.println("ERROR keyPressed: " + e);
        }
        // The corner digits 1, 3, 7 and 9 set two directions plus their own flag. Key 2, for
        // example, sets upHeld and upRightHeld.
        switch (keycode) {
            case -4:
                rightSoftHeld = true;
                break;
            case Canvas.KEY_NUM0:
                zeroHeld = true;
                // falls through: 0 also acts as select
            case -1:
                selectHeld = true;
                break;
            case Canvas.KEY_NUM1:
                this.leftHeld = true;
                this.upHeld = true;
                this.flickHeld = true;
                break;
            case Canvas.KEY_NUM2:
                this.upHeld = true;
                this.upRightHeld = true;
                break;
            case Canvas.KEY_NUM3:
                this.rightHeld = true;
                this.upHeld = true;
                this.lobHeld = true;
                break;
            case Canvas.KEY_NUM4:
                this.leftHeld = true;
                this.leftFireHeld = true;
                break;
            case Canvas.KEY_NUM5:
                this.fireHeld = true;
                this.shotHeld = true;
                break;
            case Canvas.KEY_NUM6:
                this.rightHeld = true;
                this.crossHeld = true;
                break;
            case Canvas.KEY_NUM7:
                this.leftHeld = true;
                this.downHeld = true;
                this.chipHeld = true;
                break;
            case Canvas.KEY_NUM8:
                this.downHeld = true;
                this.cornerHeld = true;
                break;
            case Canvas.KEY_NUM9:
                this.rightHeld = true;
                this.downHeld = true;
                this.specialHeld = true;
                break;
            default:
                break;
        }
        lastKey = keycode;
    }


    /**
     * Drops every held flag except zeroHeld. A key still physically down then reads as released
     * until it is pressed again, so one press acts once.
     */
    public void clearKeys() {
        leftFireHeld = false;
        leftHeld = false;

        crossHeld = false;
        rightHeld = false;

        upRightHeld = false;
        upHeld = false;

        cornerHeld = false;
        downHeld = false;

        shotHeld = false;
        fireHeld = false;

        flickHeld = false;
        lobHeld = false;

        chipHeld = false;

        specialHeld = false;

        selectHeld = false;
        rightSoftHeld = false;
    }


    /**
     * Returns at once when loadProgress is above 10. Only a call made at the start of loading,
     * with progress 0 or 10, frees the images, fonts and match.
     */
    public void releaseAssets() {
        if (loadProgress > 10) {
            return;
        }
        logoImage = null;
        spriteSheet = null;
        iconImage = null;
        bannerImage = null;
        circleImage = null;
        smallFont = null;
        menuFont = null;
        clockFont = null;
        scoreFont = null;
        ballImage = null;
        homeKitImage = null;
        awayKitImage = null;
        markerImage = null;
        crossImage = null;
        pointerImage = null;
        match = null;
        // Collects twice with a 100 ms pause between, giving the freed images time to be reclaimed
        // before new ones load.
        Runtime runTime = Runtime.getRuntime();
        runTime.gc();
        sleepFor(100);
        runTime.gc();
    }

    /**
     * Switches the screen in two steps. A nonzero state is only stored in pendingPhase, with phase
     * set to 0. The loop's next pass calls setState(0), which frees assets if loading has not
     * advanced and then runs the branch for the stored state.
     */
    public void setState(int state) {
        // Phase 0 makes the loop call setState(0) on its next pass, unless the branch below sets
        // another phase.
        phase = 0;
        if (state == 0) {
            state = pendingPhase;
        } else {
            pendingPhase = state;
            return;
        }
        // Frees assets before switching. During loading this only happens while loadProgress is
        // still 10 or lower.
        releaseAssets();
        switch (state) {
            case 1:
                // loading is spread over several frames, one step per progress value
                phase = 8;
                // Each call runs the step whose value loadProgress has reached. For example,
                // progress 30 loads the interface and sprite images, 50 builds the fonts, 90
                // builds the match and pitch, and 100 finishes.
                if (loadProgress == 30) {
                    logoImage = loadImage("gui.png");
                    spriteSheet = loadImage("f.png");
                    iconImage = loadImage("c.png");
                    bannerImage = loadImage("i_g.png");
                    circleImage = loadImage("circle.png");
                } else if (loadProgress == 40) {
                    ballImage = loadImage("pilka.png");
                    markerImage = loadImage("b.png");
                    crossImage = loadImage("x.png");
                    pointerImage = loadImage("p.png");
                } else if (loadProgress == 50) {
                    smallFont = new BitmapFont(GameText.bigFontChars, GameText.bigFontWidths, (byte)9, loadImage("fontd.png"));
                    menuFont = tournament.bodyFont;
                    clockFont = tournament.scoreFont;
                    scoreFont = tournament.textFont;
                } else if (loadProgress == 60) {
                    // nextRandom(4) gives 0 to 3, and startNewMatch then adds 1, so matchIndex
                    // enters initPitch as 1 to 4.
                    matchIndex = nextRandom(4);
                    startNewMatch();
                } else if (loadProgress == 70) {
                    // A resumed session restores the saved match. If the save was in the second
                    // half, it jumps straight to the second-half announcement. The clock text is
                    // rebuilt from the restored minutes and seconds, e.g. 7 and 5 give "07:05".
                    if (tournament.resumeMode) {
                        tournament.loadGameSession();
                        if (firstHalf == false) {
                            setMatchEvent(3);
                        }
                        if (minutes < 10) {
                            clockText = "0" + Integer.toString(minutes);
                        } else {
                            clockText = Integer.toString(minutes);
                        }
                        clockText = clockText + ":";
                        if (seconds < 10) {
                            clockText = clockText + "0" + Integer.toString(seconds);
                        } else {
                            clockText = clockText + Integer.toString(seconds);
                        }
                        // The clock font is replaced with one built from fontsa.png, in place of
                        // the tournament font taken at progress 50.
                        clockFont = new BitmapFont(GameText.smallFontChars, GameText.smallFontWidths, (byte)7, loadImage("fontsa.png"));
                        updateScoreText();
                    }
                } else if (loadProgress == 80) {
                    // Kit images must exist before progress 90, when createMatch passes them to
                    // the new match.
                    loadKits();
                } else if (loadProgress == 90) {
                    // createMatch must run first, because initPitch reads match.cameraX and
                    // cameraY to place the stadium.
                    createMatch();
                    initPitch();
                } else if (loadProgress == 100) {
                    // Loading ends in live play, and loadProgress returns to 0 for the next load.
                    phase = 1;
                    System.out.println("Loading Game: Completed!");
                    loadProgress = 0;
                }
                break;
            case 2:
                // States 2, 5 and 12 choose a tournament screen and hand the loop to phase 2.
                tournament.setScreen(4);
                phase = 2;
                break;
            case 5:
                tournament.setScreen(1);
                phase = 2;
                break;
            case 6:
                phase = 6;
                break;
            case 8:
                phase = 8;
                break;
            case 12:
                tournament.setScreen(12);
                phase = 2;
                break;
            default:
                break;
        }
    }

    /**
     * Leaving the screen during live play opens the pause menu, so play does not run on unseen.
     * Painting stops until showNotify.
     */
    protected void hideNotify() {
        if (phase == 1) {
            tournament.setupMenu(9);
            phase = 7;
        }
        hidden = true;
    }

    protected void showNotify() {
        hidden = false;
    }

    /**
     * Sets running before starting the thread, because run exits as soon as it finds running
     * false.
     */
    public void startThread() {
        running = true;
        startTime = System.currentTimeMillis();
        loopThread = new Thread(this);
        loopThread.start();
    }

    /**
     * An interrupted sleep is only logged, so the loop carries on with a shorter pause.
     */
    public void sleepFor(int delay) {
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            System.out.println("ERROR: sleep(int)");
        }
    }

    /**
     * Names are resolved from the root of the application's resources by the leading "/". An
     * IOException is logged and null is returned.
     */
    public Image loadImage(String filename) {
        Image load = null;
        try {
            load = Image.createImage("/" + filename);
        } catch (IOException e) {
            System.out.println("ERROR: loadfile: " + filename);
        }
        return load;
    }

    // simple linear congruential generator, result in [0, range)
    public int nextRandom(int range) {
        if (range == 0) {
            return 0;
        }
        // The state is masked to 15 bits after each step, so it stays in 0..32767 and the
        // remainder is never negative for a positive range. A range of 1 always yields 0, and a
        // masked state of 1234 with range 4 yields 2.
        randomState = (randomState * 12345) + 1103515245;
        randomState &= 32767;
        return randomState % range;
    }

    /**
     * Advances the match clock by one game second per clockRate milliseconds while no event blocks
     * it. It fires half-time and full-time events at the boundaries.
     */
    private void updateClock() {
        // Once per real second, if randomDelay has run out since lastRandomTime, a new delay of
        // 5000 to 9999 ms is drawn.
        if (frameTime - lastSecondTick > 1000L) {
            lastSecondTick = frameTime;
            if (frameTime - lastRandomTime > randomDelay) {
                randomDelay = 5000 + nextRandom(5000);
                lastRandomTime = frameTime;
            }
        }
        if (eventBlock) {
            return;
        }
        // At most one game second passes per loop pass. Each pass lasts at least 35 ms, so a
        // clockRate of 33 runs at the frame rate, not at 33 ms.
        if (frameTime - lastClockTick > clockRate) {
            lastClockTick = frameTime;
            // extra time is played as two halves of 15 minutes
            if (extraTime) {
                // Extra time restarts the clock at 00:00, so it ends at 30 minutes with full time
                // and reaches half time at 15, before the 45 and 90 checks can apply.
                if (30 == minutes) {
                    setMatchEvent(4);
                    return;
                }
                if (15 == minutes && firstHalf) {
                    setMatchEvent(2);
                    return;
                }
            }
            // The boundary is checked before incrementing, so the clock stops showing exactly
            // 90:00 and the event repeats nothing until the next tick.
            if (90 == minutes) {
                setMatchEvent(4);
                return;
            }
            if (45 == minutes && firstHalf) {
                setMatchEvent(2);
                return;
            }
            // Seconds roll over into minutes at 60, e.g. 44:59 becomes 45:00, and the next tick
            // then triggers half time.
            seconds++;
            if (seconds > 59) {
                minutes++;
                seconds = 0;
            }
            // Minutes and seconds are zero-padded to two digits, e.g. 5 and 7 give "05:07".
            if (minutes < 10) {
                clockText = "0" + Integer.toString(minutes);
            } else {
                clockText = Integer.toString(minutes);
            }
            clockText = clockText + ":";
            if (seconds < 10) {
                clockText = clockText + "0" + Integer.toString(seconds);
            } else {
                clockText = clockText + Integer.toString(seconds);
            }
        }
    }

    /**
     * Builds the stadium for matchIndex. hidden and the lock keep paint from drawing a half-built
     * pitch.
     */
    private synchronized void initPitch() {
        hidden = true;
        // Values above 4 fall back to 1. An extra-time restart can push matchIndex to 5, which
        // becomes 1.
        matchIndex = (matchIndex > 4) ? 1 : matchIndex;
        int matchIndexImage = matchIndex;
        // Only two pitch images exist for four indices, so 3 shares t1.png and 4 shares t2.png.
        if (matchIndex == 3) {matchIndexImage = 1; } else if (matchIndex == 4) {matchIndexImage = 2;}
        pitch = new Stadium(64, 64, 3, 3);
        // The stadium starts scrolled to the match camera position in pixels.
        pitch.init(loadImage("t" + Integer.toString(matchIndexImage) + ".png"), loadImage("brl.png"), loadImage("brr.png"), "", match.cameraX >> 8, match.cameraY >> 8, 4, 4);
        hidden = false;
    }

    /**
     * Rebuilds the match with the user's team first or second according to homeKickoff. It carries
     * each player's active flag over from the previous match and sets the starting mode, the side
     * and the radar colours.
     */
    private synchronized void createMatch() {
        hidden = true;
        boolean[] prevAway = new boolean[11];
        boolean[] prevHome = new boolean[11];
        // Flags are saved only when the previous match exists and will be replaced by a reversed
        // build. A fresh home kickoff, or a resumed game, keeps the defaults.
        if ((!homeKickoff || extraTime) && !tournament.resumeMode) {
            for (int i = 0; i < 11; i++) {
                prevAway[i] = match.firstTeam[i].active;
                prevHome[i] = match.secondTeam[i].active;
            }
        }
        match = null;
        // Column 1 of the opponent row is its strength. Difficulty 0 lowers it by 8 percent and
        // difficulty 2 raises it by 5 percent, both rounded down. A strength of 80 becomes 74 or
        // 84.
        int currentStrength = TeamTable.teams[opponentTeam][1];
        if (tournament.difficultySetting == 0) {
            currentStrength = currentStrength - (TeamTable.teams[opponentTeam][1] * 8 / 100);
        }
        if (tournament.difficultySetting == 2) {
            currentStrength = currentStrength + (TeamTable.teams[opponentTeam][1] * 5 / 100);
        }

        if (homeKickoff) {
            // The user's team is passed first, with its setup from statIndex. The opponent gets a
            // random value below 10 and a random setup.
            match = new CupProgress(this, true, 11, 1024, 768, 134, 126, 350, 419, 132, 176, tournament.chosenTeam, TeamTable.setups[tournament.statIndex], 73, nextRandom(10), TeamTable.setups[nextRandom(TeamTable.setups.length)], currentStrength, ballImage,
                    homeKitImage, awayKitImage, markerImage, crossImage, pointerImage);
            userSide = 0;
            homeBarColor = 0xFF0000;
            awayBarColor = 0x000000;
            // Only a fresh normal-time match waits in mode 21 for a key. Extra time and resumed
            // games start playing at once.
            if (!extraTime && !tournament.resumeMode) {
                match.setMode(21);
            } else {
                match.setMode(0);
            }
            // Extra time follows a second half built the other way round, so the flags cross over.
            if (extraTime && !tournament.resumeMode) {
                for (int i = 0; i < 11; i++) {
                    match.firstTeam[i].active = prevHome[i];
                    match.secondTeam[i].active = prevAway[i];
                }
            }
        } else {
            // The opponent is built first and the user's team second, with the kit images swapped
            // to match.
            match = new CupProgress(this, false, 11, 1024, 768, 134, 126, 350, 419, 132, 176, nextRandom(10), TeamTable.setups[nextRandom(TeamTable.setups.length)], currentStrength, tournament.chosenTeam, TeamTable.setups[tournament.statIndex], 73, ballImage,
                    awayKitImage, homeKitImage, markerImage, crossImage, pointerImage);
            if (!tournament.resumeMode) {
                for (int i = 0; i < 11; i++) {
                    match.firstTeam[i].active = prevHome[i];
                    match.secondTeam[i].active = prevAway[i];
                }
            }
            match.setMode(0);
            userSide = 1;
            homeBarColor = 0x000000;
            awayBarColor = 0xFF0000;
        }
        // The resume flag is used by one build only, so later rebuilds copy flags and wait for
        // kickoff normally.
        tournament.resumeMode = false;
        hidden = false;
    }

    /**
     * When userSide is 1 the counters print in reverse. homeScore 2 and awayScore 1 then give
     * "1:2".
     */
    public void updateScoreText() {
        if ( userSide == 1) {
            scoreText = Integer.toString(awayScore) + ":" + Integer.toString(homeScore);
        } else {
            scoreText = Integer.toString(homeScore) + ":" + Integer.toString(awayScore);
        }
    }

    /**
     * Handles play events from the match. Paired codes credit the same statistic to one side or
     * the other depending on userSide: 3 to 6 corners, 7 to 10 throw-ins, 11 and 12 free kicks, 15
     * and 16 goals, 22 to 25 and 31 and 32 captions. Most also stop the clock and queue a sound.
     */
    public void onEvent(  int evID) {
        System.out.println( evID);
        switch (evID) {
            case 3:
            case 4:
                // Events 3 and 4 credit the user's side when userSide is 0. Events 5 and 6 below
                // use the opposite test, so each pair covers both teams.
                if (userSide == 0) {
                    homeStats[1]++;
                    lastTeamId = selectedTeam;
                    teamName = GameText.teamNames[lastTeamId];
                } else {
                    awayStats[1]++;
                    lastTeamId = opponentTeam;
                    teamName = GameText.teamNames[lastTeamId];
                }
                // Stopping the clock here keeps time from running while the CORNER caption shows.
                eventBlock = true;
                playSound( 2, 1);
                queueAction();
                setMatchEvent(11);
                break;
            case 5:
            case 6:
                if ( userSide == 1 ) {
                    homeStats[1]++;
                    lastTeamId = selectedTeam;
                    teamName = GameText.teamNames[lastTeamId];
                } else {
                    awayStats[1]++;
                    lastTeamId = opponentTeam;
                    teamName = GameText.teamNames[lastTeamId];
                }
                eventBlock = true;
                playSound( 2, 1);
                queueAction();
                setMatchEvent(11);
                break;
            case 7:
            case 9:
                if ( userSide == 0) {
                    homeStats[3]++;
                    lastTeamId = selectedTeam;
                    teamName = GameText.teamNames[lastTeamId];
                } else {
                    awayStats[3]++;
                    lastTeamId = opponentTeam;
                    teamName = GameText.teamNames[lastTeamId];
                }
                eventBlock = true;
                playSound( 2, 1);
                queueAction();
                setMatchEvent(12);
                break;
            case 8:
            case 10:
                if ( userSide == 1) {
                    homeStats[3]++;
                    lastTeamId = selectedTeam;
                    teamName = GameText.teamNames[lastTeamId];
                } else {
                    awayStats[3]++;
                    lastTeamId = opponentTeam;
                    teamName = GameText.teamNames[lastTeamId];
                }
                eventBlock = true;
                playSound( 2, 1);
                queueAction();
                setMatchEvent(12);
                break;
            case 11:
                if ( userSide == 0) {
                    homeStats[2]++;
                    lastTeamId = selectedTeam;
                    teamName = GameText.teamNames[lastTeamId];
                } else {
                    awayStats[2]++;
                    lastTeamId = opponentTeam;
                    teamName = GameText.teamNames[lastTeamId];
                }
                eventBlock = true;
                playSound( 2, 1);
                queueAction();
                setMatchEvent(10);
                break;
            case 12:
                if ( userSide == 1) {
                    homeStats[2]++;
                    lastTeamId = selectedTeam;
                    teamName = GameText.teamNames[lastTeamId];
                } else {
                    awayStats[2]++;
                    lastTeamId = opponentTeam;
                    teamName = GameText.teamNames[lastTeamId];
                }
                eventBlock = true;
                playSound( 2, 1);
                queueAction();
                setMatchEvent(10);
                break;
            case 13:
            case 14:
                queueAction();
                break;
            case 15:
                // A goal raises both the score and the penalty tally for the side, then shows the
                // five-second subState 6 banner.
                if ( userSide == 1) {
                    awayScore++;
                    awayPenalties++;
                    awayStats[4] = awayScore;
                } else {
                    homeScore++;
                    homePenalties++;
                    homeStats[4] = homeScore;
                }
                updateScoreText();
                setMatchEvent(6);
                break;
            case 16:
                if ( userSide == 1) {
                    homeScore++;
                    homePenalties++;
                    homeStats[4] = homeScore;
                } else {
                    awayScore++;
                    awayPenalties++;
                    awayStats[4] = awayScore;
                }
                updateScoreText();
                setMatchEvent(6);
                break;
            case 17:
                // Events 17 and 18 only raise index 0 of a side's stats and queue the sound timer,
                // without any caption.
                if ( userSide == 0) {
                    awayStats[0]++;
                } else {
                    homeStats[0]++;
                }
                queueAction();
                break;
            case 18:
                if ( userSide == 1) {
                    awayStats[0]++;
                } else {
                    homeStats[0]++;
                }
                queueAction();
                break;
            case 19:
            case 20:
                // Events 19 and 20 stop the clock and play a sound but change no overlay.
                eventBlock = true;
                playSound( 2, 1);
                queueAction();
                break;
            // Events 22 and 23 name a team for the subState 5 caption. 24 and 25 use subState 8,
            // and 31 and 32 use OFFSIDE (subState 9).
            case 22:
                eventBlock = true;
                if ( userSide == 0) {
                    teamName = GameText.teamNames[selectedTeam];
                    lastTeamId = selectedTeam;
                } else {
                    teamName = GameText.teamNames[opponentTeam];
                    lastTeamId = opponentTeam;
                }
                setMatchEvent(5);
                queueAction();
                break;
            case 23:
                eventBlock = true;
                if ( userSide == 1) {
                    teamName = GameText.teamNames[selectedTeam];
                    lastTeamId = selectedTeam;
                } else {
                    teamName = GameText.teamNames[opponentTeam];
                    lastTeamId = opponentTeam;
                }
                setMatchEvent(5);
                queueAction();
                break;
            case 24:
                eventBlock = true;
                if ( userSide == 0) {
                    teamName = GameText.teamNames[selectedTeam];
                    lastTeamId = selectedTeam;
                } else {
                    teamName = GameText.teamNames[opponentTeam];
                    lastTeamId = opponentTeam;
                }
                setMatchEvent(8);
                queueAction();
                break;
            case 25:
                eventBlock = true;
                if ( userSide == 1) {
                    teamName = GameText.teamNames[selectedTeam];
                    lastTeamId = selectedTeam;
                } else {
                    teamName = GameText.teamNames[opponentTeam];
                    lastTeamId = opponentTeam;
                }
                setMatchEvent(8);
                queueAction();
                break;
            case 31:
                eventBlock = true;
                if ( userSide == 0) {
                    teamName = GameText.teamNames[selectedTeam];
                    lastTeamId = selectedTeam;
                } else {
                    teamName = GameText.teamNames[opponentTeam];
                    lastTeamId = opponentTeam;
                }
                setMatchEvent(9);
                queueAction();
                break;
            case 32:
                eventBlock = true;
                if ( userSide == 1) {
                    teamName = GameText.teamNames[selectedTeam];
                    lastTeamId = selectedTeam;
                } else {
                    teamName = GameText.teamNames[opponentTeam];
                    lastTeamId = opponentTeam;
                }
                setMatchEvent(9);
                queueAction();
                break;
            default:
                break;
        }
    }

    /**
     * Paints the overlay for subState. A timed overlay whose duration has passed returns to
     * subState 0 and draws nothing this frame.
     */
    private void drawOverlay(Graphics g) {
        if (eventStartTime > 0 && frameTime - eventStartTime > eventDuration) {
            setMatchEvent(0);
            return;
        }
        switch (subState) {
            case 1:
            case 2:
            case 3:
            case 4:
                // Announcement panel: both teams' sprites and labels, the score centred as (132 -
                // width) >> 1, and a caption bar with the blinking teamName.
                g.setClip(0, 0, 132, 176);
                g.setColor(0x666666);
                g.fillRoundRect(3, 121, 126, 38, 18, 18);
                g.setColor(0x000000);
                g.drawRoundRect(3, 121, 126, 38, 18, 18);
                drawSprite(g, 9, 129, selectedTeam);
                menuFont.drawString(g, 9, 145, GameText.teamLabels[selectedTeam], -1);
                menuFont.drawString(g, 123 - menuFont.stringWidth(GameText.teamLabels[opponentTeam], -1), 129, GameText.teamLabels[opponentTeam], -1);
                drawSprite(g, 109, 140, opponentTeam);
                scoreFont.drawString(g, (132 - (scoreFont.stringWidth(scoreText, 0))) >> 1, 137, scoreText, 0);
                g.setClip(0, 0, 132, 176);
                g.setColor(0x666666);
                g.fillRect(12, 159, 108, 11);
                g.setColor(0x000000);
                g.drawRect(12, 159, 108, 11);
                // The test happens before the decrement, so the value runs 5 down to -1 and flips
                // on the seventh paint.
                if (blinkTimer-- < 0) {
                    blinkTimer = 5;
                    blinkOn = !blinkOn;
                }
                if (!blinkOn) {
                    clockFont.drawString(g, (132 - (menuFont.stringWidth(teamName, 0))) >> 1, 161, teamName, 0);
                } else {
                    menuFont.drawString(g, (132 - (menuFont.stringWidth(teamName, 0))) >> 1, 161, teamName, 0);
                }
                // Half time and full time also show the footer image below the caption bar.
                if (subState == 2 || subState == 4) {
                    g.setClip(0, 0, 132, 176);
                    g.drawImage(tournament.footerImage, 14, 172, 20);
                }
                break;
            case 5:
                // The 10x14 clip shows one part of iconImage. Drawing at x 5 shows its first 10
                // columns, while subState 8 draws at x -5 to show columns 10 to 19.
                g.setClip(5, 4, 10, 14);
                g.drawImage(iconImage, 5, 4, 20);
                drawSprite(g, 20, 5, lastTeamId);
                scoreFont.drawString(g, 39, 7, teamName, 0);
                break;
            case 6:
                penaltyOverlay.paint(g);
                // Here the decrement comes first, so the banner flips every sixth paint and is
                // hidden on alternate phases.
                blinkTimer--;
                if (blinkTimer < 0) {
                    blinkTimer = 5;
                    blinkOn = !blinkOn;
                }
                if (!blinkOn) {
                    return;
                }
                g.setClip(0, 0, 132, 176);
                g.drawImage(bannerImage, ((132 - bannerImage.getWidth()) >> 1), (176 - bannerImage.getHeight()) >> 1, 20);
                break;
            case 7:
                // Sweep: a black line grows 16 px each side of x 66 per paint, for offsets 0, 16,
                // 32 and 48. Offset 64 ends it.
                if (sweepOffset < 63) {
                    g.setClip(0, 0, 132, 176);
                    g.setColor(0x000000);
                    g.drawLine(sweepStart - sweepOffset, 140, sweepStart + sweepOffset, 140);
                    sweepOffset = sweepOffset + 16;
                    return;
                } else if (wipeHeight < 60) {
                    g.setClip(0, 140 - (wipeHeight >> 1), 132, wipeHeight);
                    g.setColor(0x666666);
                    g.fillRoundRect(3, 121, 126, 38, 18, 18);
                    g.setColor(0x000000);
                    g.drawRoundRect(3, 121, 126, 38, 18, 18);
                    g.setColor(0x666666);
                    g.fillRect(12, 159, 108, 11);
                    g.setColor(0x000000);
                    g.drawRect(12, 159, 108, 11);
                    wipeHeight += 8;
                    return;
                } else {
                    // Re-enters setMatchEvent with the stored half. It now finds pendingHalf set,
                    // so it applies the announcement.
                    setMatchEvent(pendingHalf);
                    return;
                }
            case 8:
                g.setClip(5, 4, 10, 14);
                g.drawImage(iconImage, -5, 4, 20);
                drawSprite(g, 20, 5, lastTeamId);
                scoreFont.drawString(g, 39, 7, teamName, 0);
                break;
            case 9:
                // Offside, free kick, corner and throw-in captions share one layout: team sprite,
                // name, then the word below.
                drawSprite(g, 5, 5, lastTeamId);
                scoreFont.drawString(g, 24, 7, teamName, 0);
                scoreFont.drawString(g, 5, 18, "OFFSIDE", 0);
                break;
            case 10:
                drawSprite(g, 5, 5, lastTeamId);
                scoreFont.drawString(g, 24, 7, teamName, 0);
                scoreFont.drawString(g, 5, 18, "FREE KICK", 0);
                break;
            case 11:
                drawSprite(g, 5, 5, lastTeamId);
                scoreFont.drawString(g, 24, 7, teamName, 0);
                scoreFont.drawString(g, 5, 18, "CORNER", 0);
                break;
            case 12:
                drawSprite(g, 5, 5, lastTeamId);
                scoreFont.drawString(g, 24, 7, teamName, 0);
                scoreFont.drawString(g, 5, 18, "THROW IN", 0);
                break;
            default:
                break;
        }
    }

    /**
     * Enters an overlay subState. States 1 to 4 first pass through the subState 7 sweep. Timed
     * states record eventStartTime and eventDuration so drawOverlay can end them.
     */
    public void setMatchEvent(int state) {
        // Cleared on every call, so only the timed states below end on their own. Others stay
        // until the next call.
        eventStartTime = 0;
        switch (state) {
            case 1:
            case 2:
            case 3:
            case 4:
                eventBlock = true;

                // The half and full time panels keep this home:away order, since only states 1 and
                // 3 call updateScoreText.
                scoreText = Integer.toString(homeScore) + ":" + Integer.toString(awayScore);

                // the half announcement first plays the sweep animation, then comes back here
                if (pendingHalf == 0) {
                    pendingHalf = state;
                    setMatchEvent(7);
                    return;
                }
                // This is the second entry, from drawOverlay after the sweep. Clearing pendingHalf
                // makes the next announcement sweep again.
                pendingHalf = 0;
                if (state == 1) {
                    firstHalf = true;
                    teamName = "FIRST HALF";
                    updateScoreText();
                } else if (state == 2) {
                    playSound( 2, 1);
                    // Starts the 3000 ms wait that run measures from waitTicks, and switches the
                    // loop to phase 4.
                    waitTicks = frameTime;
                    eventDuration = 3000L;
                    teamName = "HALF TIME";
                    phase = 4;
                    match.setMode(29);
                } else if (state == 3) {
                    firstHalf = false;
                    teamName = "SECOND HALF";
                    // A resumed session does not leave its current phase here.
                    if (!tournament.resumeMode) {
                        phase = 1;
                    }
                    updateScoreText();
                } else if (state == 4) {
                    playSound( 2, 1);
                    waitTicks = frameTime;
                    eventDuration = 3000L;
                    teamName = "FULL TIME";
                    phase = 4;
                    // Mode 27 is used when the user's team leads, 28 when it trails and 29 on a
                    // draw, whatever slot the team occupies.
                    if ( userSide == 0) {
                        if (homeScore > awayScore) {
                            match.setMode(27);
                        } else if (homeScore < awayScore) {
                            match.setMode(28);
                        } else {
                            match.setMode(29);
                            eventDuration = 3000L;
                        }
                    } else {
                        if (homeScore > awayScore) {
                            match.setMode(28);
                        } else if (homeScore < awayScore) {
                            match.setMode(27);
                        } else {
                            match.setMode(29);
                            eventDuration = 3000L;
                        }
                    }
                }
                // Restarts the blink so the caption appears lit at once.
                blinkOn = true;
                blinkTimer = 5;
                break;
            case 5:
            case 8:
            case 9:
                playSound( 2, 1);
                // Captions for states 5, 8 and 9 last 2500 ms from this frame.
                eventStartTime =  frameTime;
                eventDuration = 2500L;
                break;
            case 6:
                playSound( 3, 1);
                eventBlock = true;
                blinkOn = true;
                blinkTimer = 5;
                eventStartTime =  frameTime;
                eventDuration = 5000L;
                // A new PenaltyOverlay is created for every goal banner, which lasts 5000 ms.
                penaltyOverlay = new PenaltyOverlay(this);
                break;
            case 7:
                // Resets the sweep to start at the screen centre with nothing drawn.
                sweepStart = 66;
                sweepOffset = 0;
                wipeHeight = 0;
                break;
            case 10:
            case 11:
            case 12:
                // Stoppage captions 10 to 12 also last 2500 ms but play no sound here, since
                // onEvent already played one.
                eventStartTime =  frameTime;
                eventDuration = 2500L;
                break;
            default:
                break;
        }
        // subState is set last, so a nested call from the pendingHalf branch returns before
        // overwriting it with this state.
        subState = state;
    }

    public void setSpriteSheet(Image spriteSheet) {
        this.spriteSheet = spriteSheet;
    }

    // draws one 14x12 cell of the sprite sheet
    public void drawSprite(Graphics g, int dx, int dy, int index) {
        // The sheet is cut into 14x12 cells, row by row. With a 140 px wide sheet there are 10
        // cells per row, so index 23 is column 3, row 2, at (42, 24). The clip shows one cell and
        // the sheet is shifted so that cell lands at (dx, dy).
        int sx = (index % (spriteSheet.getWidth() / 14)) * 14;
        int sy = (index / (spriteSheet.getWidth() / 14)) * 12;
        g.setClip(dx, dy, 14, 12);
        g.drawImage(spriteSheet, dx - sx, dy - sy, 20);
    }

    /**
     * Resets the clock, kickoff side, stats and clock rate for a new match or for extra time, then
     * queues the first-half announcement.
     */
    private void startNewMatch() {
        // Each start advances the stadium choice that initPitch reads.
        matchIndex++;
        goalAnimating = false;
        homeKickoff = true;
        scoreText = "0:0";
        clockText = "00:00";
        seconds = 0;
        minutes = 0;
        // Extra time keeps the score and both team ids. Only a new match reloads them from the
        // tournament.
        if ( !extraTime) {
            homeScore = 0;
            awayScore = 0;
            selectedTeam = tournament.playerTeamId;
            opponentTeam = tournament.opponentTeamId;
        }
        System.out.println("g_currentTeamNationalityId = " + selectedTeam);
        System.out.println("g_oppositTeamNationalityId = " + opponentTeam);
        // The random delay restarts at 5000 to 9999 ms.
        randomDelay = 5000 + nextRandom(5000);
        // All five stats are zeroed, including the score copy at index 4, even in extra time.
        awayStats[0] = homeStats[0] = 0;
        awayStats[1] = homeStats[1] = 0;
        awayStats[2] = homeStats[2] = 0;
        awayStats[3] = homeStats[3] = 0;
        awayStats[4] = homeStats[4] = 0;
        // milliseconds per game second
        switch (tournament.timeSetting) {
            case 0:
                // At setting 0, 90 game minutes would take 5400 * 33 ms, about 178 s, but the 35
                // ms pass floor stretches that to at least 189 s.
                clockRate = 33;
                break;
            case 1:
                clockRate = 55;
                break;
            case 2:
                clockRate = 77;
                break;
            case 3:
                clockRate = 111;
                break;
            default:
                break;
        }
        // The first-half announcement stops the clock and plays the sweep first.
        setMatchEvent(1);
    }

    /**
     * Sends a sound id to tournament.scroller unless soundLock is above zero. Ids 1 and 4 both
     * play scroller sound 1, and ids outside 1 to 4 do nothing.
     */
    public void playSound( int sound, int loop) {
        if (soundLock > 0) {
            return;
        }
        switch (sound) {
            case 1:
                tournament.scroller.playSound( 1, loop);
                break;
            case 2:
                tournament.scroller.playSound( 2, loop);
                break;
            case 3:
                tournament.scroller.playSound( 3, loop);
                break;
            case 4:
                tournament.scroller.playSound( 1, loop);
                break;
            default:
                break;
        }
    }

    /**
     * Starts the action timer that tickAction ends with sound 1. Calls made while it is already
     * running are dropped.
     */
    public void queueAction() {
        if (actionActive) {
            return;
        }
        // Roughly one in nine accepted calls after the sixth plays sound 4, because it needs
        // frameTime to be divisible by 9.
        if (frameTime % 9 == 0 && sendCounter > 5) {
            playSound(4, 1);
            sendCounter = 0;
        }
        actionActive = true;
        actionQueued = true;
        idleTicks = 0;
        sendCounter++;
    }

    /**
     * Runs only from tickMatch, so the timer pauses outside live play.
     */
    private void tickAction() {
        if (!actionActive) {
            return;
        }
        // The post-increment returns early for counts 0 to 19, so sound 1 plays on the 21st pass
        // after queueAction.
        if (idleTicks++ < 20) {
            return;
        }
        playSound(1, 1);
        actionActive = false;
    }

    /**
     * Restarts the window that updateClock compares against randomDelay.
     */
    public void resetRandomTimer() {
        lastRandomTime = frameTime;
    }

    /**
     * Draws a 60x36 mini-map at (5, 135) with both teams' active players and the ball, only while
     * no overlay is shown.
     */
    private void drawRadar(Graphics g) {
        if (subState != 0) {
            return;
        }
        g.setClip(0, 0, 132, 176);
        final int width = 60;
        final int height = 36;
        final int radarX = 5;
        // The 5 px margin from the bottom edge gives 176 - 36 - 5 = 135.
        final int radarY = 176 - height - 5;
        g.setColor(0xe0e0e0);
        g.drawRect(radarX, radarY, width, height);
        // penalty areas and halfway line
        g.drawRect(radarX , radarY + (height / 3), width >> 3, 2 + (height / 3));
        g.drawRect(radarX + width - (width >> 3), radarY + (height / 3), width >> 3, 2+ (height / 3));
        g.drawLine(radarX + (width >> 1), radarY, radarX + (width >> 1), radarY + height);
        g.setColor(homeBarColor);
        for (int i = 0; i < 11; i++) {
            if (match.firstTeam[i].active) {
                // Field pixels are scaled into the 60x36 map. With a fieldWidth of 1024, x 512
                // gives 512 * 60 / 1024 = 30, plus 5 for a dot at x 35.
                int px = match.firstTeam[i].posX >> 8;
                int py = match.firstTeam[i].posY >> 8;
                px *= width;
                py *= height;
                px /= match.fieldWidth;
                py /= match.fieldHeight;
                px += radarX;
                py += radarY;
                // Player dots whose mapped y is -5 or less are skipped. The ball dot below has no
                // such check.
                if (py > -5) {
                g.fillRect(px, py, dotSize, dotSize);
                }
            }
        }
        g.setColor(awayBarColor);
        for (int i = 0; i < 11; i++) {
            if (match.secondTeam[i].active) {
                int px = match.secondTeam[i].posX >> 8;
                int py = match.secondTeam[i].posY >> 8;
                px *= width;
                py *= height;
                px /= match.fieldWidth;
                py /= match.fieldHeight;
                px += radarX;
                py += radarY;
                if (py > -5) {
                g.fillRect(px, py, dotSize, dotSize);
                }
            }
        }
        // The ball is drawn last in white, so it stays visible over player dots.
        g.setColor(0xffffff);
        int px = match.ballX >> 8;
        int py = match.ballY >> 8;
        px *= width;
        py *= height;
        px /= match.fieldWidth;
        py /= match.fieldHeight;
        px += radarX;
        py += radarY;
        g.fillRect(px, py, dotSize, dotSize);
    }

    public void stopSounds() {
        tournament.scroller.stopAll();
    }

    /**
     * Plays out the other fixtures for the current tournament round. It stores winners or updates
     * group tables, then sets the next roundNumber.
     */
    public void arrangeGroups() {
        switch (tournament.roundType) {
            case 1:
                System.out.println("STARTS: inGroup1");
                // The first group round zeroes every team's table row before any result is added.
                for (int i = 0; i < GameText.teamLabels.length; i++) {
                    for (int j = 0; j < GameText.statColumns.length; j++) {
                        tournament.playerStats[i][j] = 0;
                    }
                }
                // In each group of four, the three rounds pair (0,1)(2,3), then (1,2)(3,0), then
                // (0,2)(1,3), so every team meets the other three once.
                for (int i = 0; i < TeamTable.groups.length; i++) {
                    simulateMatch(tournament.groupOrder[i][0], tournament.groupOrder[i][1]);
                    simulateMatch(tournament.groupOrder[i][2], tournament.groupOrder[i][3]);
                }
                sortStandings();
                tournament.roundNumber = 2;
                break;
            case 2:
                System.out.println("STARTS: inGroup2");
                // Winners are not stored in group rounds. sortStandings reorders groupTeams by the
                // updated table.
                for (int i = 0; i < TeamTable.groups.length; i++) {
                    simulateMatch(tournament.groupOrder[i][1], tournament.groupOrder[i][2]);
                    simulateMatch(tournament.groupOrder[i][3], tournament.groupOrder[i][0]);
                }
                sortStandings();
                tournament.roundNumber = 3;
                break;
            case 3:
                System.out.println("STARTS: inGroup3");
                for (int i = 0; i < TeamTable.groups.length; i++) {
                    simulateMatch(tournament.groupOrder[i][0], tournament.groupOrder[i][2]);
                    simulateMatch(tournament.groupOrder[i][1], tournament.groupOrder[i][3]);
                }
                sortStandings();
                tournament.roundNumber = 4;
                break;
            case 4:
                System.out.println("STARTS  1/16 FINAL");
                // Groups are taken in pairs. The top team of group i meets the runner-up of group
                // i + 1 and the other way round, since sorted index 0 is first place.
                for (int i = 0; i < TeamTable.groups.length; i=i+2) {
                    tournament.cupTeams[i] = (byte) simulateMatch(tournament.groupTeams[i][0], tournament.groupTeams[i + 1][1]);
                    tournament.cupTeams[i + 1] = (byte) simulateMatch(tournament.groupTeams[i][1], tournament.groupTeams[i + 1][0]);
                }
                tournament.roundNumber = 5;
                break;
            case 5:
                System.out.println("STARTS  1/4 FINAL");
                // Quarter-finals pair cupTeams 0 with 2, 1 with 3, 4 with 6 and 5 with 7, writing
                // the four winners back into slots 0 to 3.
                tournament.cupTeams[0] = (byte) simulateMatch(tournament.cupTeams[0], tournament.cupTeams[2]);
                tournament.cupTeams[1] = (byte) simulateMatch(tournament.cupTeams[1], tournament.cupTeams[3]);
                tournament.cupTeams[2] = (byte) simulateMatch(tournament.cupTeams[4], tournament.cupTeams[6]);
                tournament.cupTeams[3] = (byte) simulateMatch(tournament.cupTeams[5], tournament.cupTeams[7]);
                tournament.roundNumber = 6;
                break;
            case 6:
                System.out.println("STARTS  1/2 FINAL");
                tournament.cupTeams[0] = (byte) simulateMatch(tournament.cupTeams[0], tournament.cupTeams[2]);
                tournament.cupTeams[1] = (byte) simulateMatch(tournament.cupTeams[1], tournament.cupTeams[3]);
                tournament.roundNumber = 7;
                break;
            case 7:
                System.out.println("FINAL");
                tournament.cupTeams[0] = (byte) simulateMatch(tournament.cupTeams[0], tournament.cupTeams[1]);
                // After the final, roundNumber jumps to 9.
                tournament.roundNumber = 9;
                break;
            default:
                break;
        }
    }

    // plays out a match between two computer teams; the user's own match takes the real score
    private int simulateMatch(int homeTeam, int awayTeam) {
        // The user's match is never simulated. Its real score is recorded, and a level score
        // counts as a win for the user's team.
        if (homeTeam == selectedTeam || awayTeam == selectedTeam) {
            recordResult(selectedTeam, opponentTeam, homeScore, awayScore);
            return homeScore >= awayScore ? selectedTeam : opponentTeam;
        }
        // Each side draws a random strength below its rating from column 1 of TeamTable.teams. The
        // higher draw wins.
        int homeStrength = nextRandom(TeamTable.teams[homeTeam][1]);
        int awayStrength = nextRandom(TeamTable.teams[awayTeam][1]);
        if (tournament.roundType < 4) {
            // in the group stage close strengths end in a draw
            if (homeStrength > awayStrength && homeStrength - awayStrength <= 8) {
                int drawScore = nextRandom(2);
                recordResult(homeTeam, awayTeam, drawScore, drawScore);
                return -1;
            }
            if (homeStrength < awayStrength && awayStrength - homeStrength <= 8) {
                int drawScore = nextRandom(2);
                recordResult(homeTeam, awayTeam, drawScore, drawScore);
                return -1;
            }
        }
        // The winner scores 1 to 3 and the loser 0 to 2. If the loser's goals match or pass the
        // winner's, they are cut below it. From 2:2 the loser drops to 2 - 1 - nextRandom(1) = 1,
        // and a winner's single goal forces the loser to 0, since nextRandom(0) is 0.
        if (homeStrength > awayStrength) {
            int homeGoals = 1 + nextRandom(3);
            int awayGoals = nextRandom(3);
            if (awayGoals >= homeGoals) {
                awayGoals = homeGoals - 1 - nextRandom(homeGoals - 1);
            }
            recordResult(homeTeam, awayTeam, homeGoals, awayGoals);
            return homeTeam;
        }
        if (homeStrength < awayStrength) {
            int homeGoals = nextRandom(3);
            int awayGoals = 1 + nextRandom(3);
            if (homeGoals >= awayGoals) {
                homeGoals = awayGoals - 1 - nextRandom(awayGoals - 1);
            }
            recordResult(homeTeam, awayTeam, homeGoals, awayGoals);
            return awayTeam;
        }
        // Equal draws in a knockout favour the higher-rated team's goal range. The goals may still
        // be level, and then the away team goes through.
        if (tournament.roundType > 3) {
            int homeGoals;
            int awayGoals;
            if (TeamTable.teams[homeTeam][1] > TeamTable.teams[awayTeam][1]) {
                homeGoals = 1 + nextRandom(3);
                awayGoals = nextRandom(3);
            } else {
                homeGoals = nextRandom(3);
                awayGoals = 1 + nextRandom(3);
            }
            recordResult(homeTeam, awayTeam, homeGoals, awayGoals);
            return homeGoals > awayGoals ? homeTeam : awayTeam;
        }
        // Equal draws in a group round record no result and return 0.
        return 0;
    }

    /**
     * Stores each team's last score, then adds the result to the group table in group rounds only.
     * A win is worth 3 points and a draw 1.
     */
    private void recordResult(int homeTeam, int awayTeam, int homeScore, int awayScore) {
        // Scores are stored as bytes in the per-team scores array, for both group and knockout
        // rounds.
        tournament.scores[homeTeam] = (byte) homeScore;
        tournament.scores[awayTeam] = (byte) awayScore;
        // From round type 4 on, only the scores above are kept and the table is left as it is.
        if (tournament.roundType > 3) {
            return;
        }
        // columns: 0 won, 1 drawn, 2 lost, 3 goals for, 4 goals against, 5 points
        if (homeScore > awayScore) {
            tournament.playerStats[homeTeam][0]++;
            tournament.playerStats[homeTeam][3] = tournament.playerStats[homeTeam][3] + homeScore;
            tournament.playerStats[homeTeam][4] = tournament.playerStats[homeTeam][4] + awayScore;
            tournament.playerStats[homeTeam][5] = tournament.playerStats[homeTeam][5] + 3;
            tournament.playerStats[awayTeam][2]++;
            tournament.playerStats[awayTeam][3] = tournament.playerStats[awayTeam][3] + awayScore;
            tournament.playerStats[awayTeam][4] = tournament.playerStats[awayTeam][4] + homeScore;
        } else if (homeScore < awayScore) {
            tournament.playerStats[awayTeam][0]++;
            tournament.playerStats[awayTeam][3] = tournament.playerStats[awayTeam][3] + awayScore;
            tournament.playerStats[awayTeam][4] = tournament.playerStats[awayTeam][4] + homeScore;
            tournament.playerStats[awayTeam][5] = tournament.playerStats[awayTeam][5] + 3;
            tournament.playerStats[homeTeam][2]++;
            tournament.playerStats[homeTeam][3] = tournament.playerStats[homeTeam][3] + homeScore;
            tournament.playerStats[homeTeam][4] = tournament.playerStats[homeTeam][4] + awayScore;
        } else {
            tournament.playerStats[homeTeam][1]++;
            tournament.playerStats[awayTeam][1]++;
            tournament.playerStats[homeTeam][3] = tournament.playerStats[homeTeam][3] + homeScore;
            tournament.playerStats[awayTeam][3] = tournament.playerStats[awayTeam][3] + awayScore;
            tournament.playerStats[homeTeam][4] = tournament.playerStats[homeTeam][4] + awayScore;
            tournament.playerStats[awayTeam][4] = tournament.playerStats[awayTeam][4] + homeScore;
            tournament.playerStats[homeTeam][5]++;
            tournament.playerStats[awayTeam][5]++;
        }
    }

    // orders each group by points, then goal difference, then goals scored
    private void sortStandings() {
        // Compares each position with every later one in its group and swaps whenever the later
        // team ranks higher. A later team with equal points and goal difference +3 against +1
        // moves up.
        byte shift = 0;
        for (int j = 0; j < TeamTable.groups.length; j++) {
            for (int i = 0; i < TeamTable.groups[0].length - 1; i++) {
            loop:
                for (int k = i + 1; k < TeamTable.groups[0].length; k++) {
                    // homeId is read again on each step because a swap changes which team sits at
                    // position i.
                    int homeId = tournament.groupTeams[j][i];
                    int awayId = tournament.groupTeams[j][k];
                    // Points are column 5. Goal difference is column 3 minus column 4, and goals
                    // scored is column 3.
                    if (tournament.playerStats[homeId][5] < tournament.playerStats[awayId][5]) {
                        shift = tournament.groupTeams[j][i];
                        tournament.groupTeams[j][i] = tournament.groupTeams[j][k];
                        tournament.groupTeams[j][k] = shift;
                        k = i + 1;
                        continue loop;
                    } else if (tournament.playerStats[homeId][5] == tournament.playerStats[awayId][5]) {
                        if (tournament.playerStats[homeId][3] - tournament.playerStats[homeId][4] <
                                tournament.playerStats[awayId][3] - tournament.playerStats[awayId][4]) {
                            shift = tournament.groupTeams[j][i];
                            tournament.groupTeams[j][i] = tournament.groupTeams[j][k];
                            tournament.groupTeams[j][k] = shift;
                            k = i + 1;
                            continue loop;
                        } else if (tournament.playerStats[homeId][3] - tournament.playerStats[homeId][4] ==
                                tournament.playerStats[awayId][3] - tournament.playerStats[awayId][4] &&
                                tournament.playerStats[homeId][3] < tournament.playerStats[awayId][3]) {
                            shift = tournament.groupTeams[j][i];
                            tournament.groupTeams[j][i] = tournament.groupTeams[j][k];
                            tournament.groupTeams[j][k] = shift;
                            k = i + 1;
                            continue loop;
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets up the quit dialog in menuFont: a box centred by equal margins, a question, and the
     * quit options centred on the screen.
     */
    public void showQuitPrompt() {
        int popX = 13;
        int popY = 56;
        // With the margins doubled, the box is 132 - 26 = 106 px wide and 176 - 112 = 64 px tall.
        int popWidth = 132 - (popX << 1);
        int popHeight = 176 - (popY << 1);
        menuFont.setBox(popX, popY, popWidth, popHeight, 18, 1, 0x666666, 0xffffff, 0x000000);
        menuFont.setText("DO YOU WANT TO QUIT THE GAME?", 0, 2, 1);
        menuFont.setSpacing(9);
        // The options row sits 16 px above the box bottom, at y 104, which is where drawFrame
        // places its highlight.
        menuFont.setOptions(GameText.quitOptions, 66, popY + popHeight - 7 - 9, 1, 2, loadImage("ma.png"), 1, 2);
        menuFont.setOptionsX((132 - menuFont.getOptionsWidth()) >> 1);
    }

    /**
     * Runs the shootout one kick at a time. Once the timer is spent and no goal banner is showing,
     * the mode alternates between 19 and 20. After 9 kicks the leader gets one extra goal and full
     * time is called, and a level count starts another 9 kicks.
     */
    public void nextPenaltyKick() {
        if (phase != 9) {
            return;
        }
        // A goal banner in subState 6 holds the next kick until it ends.
        if (penaltyTimer <= 0 && subState != 6) {
            int currentKick = 0;
            // The switch alternates, so from the starting value 20 the kicks run 19, 20, 19 and so
            // on.
            if (penaltyPhase == 19) {
                currentKick = 20;
            } else {
                currentKick = 19;
            }
            penaltyPhase =  currentKick;
            match.setMode(currentKick);
            penaltyKicks++;
            penaltyTimer = penaltyInterval;
            // The check runs on the ninth switch. For example, penalty tallies of 3 and 2 give the
            // home side the extra goal and end the match.
            if (penaltyKicks >= 9) {
                if (homePenalties > awayPenalties) {
                    homeScore++;
                    setMatchEvent(4);
                } else if (homePenalties < awayPenalties) {
                    awayScore++;
                    setMatchEvent(4);
                } else {
                    // A level tally resets the kick count and both tallies, so the shootout
                    // continues in another round of 9 kicks.
                    penaltyKicks = 0;
                    homePenalties = 0;
                    awayPenalties = 0;
                }
            }
            System.out.println("->changePenalty: OK >>penaltyCount=" + penaltyKicks);
            System.out.println("penaltyCurren = " + homePenalties + "   penaltyOpposit = " + awayPenalties);
        }
    }

            // builds a recoloured image: the base image's bytes with a palette patch from a .dat file
            private Image loadPaletteImage(String recolorImage, String purple) {
                // Copies every byte of the resource named by purple, then overwrites a run of them
                // with the bytes of recolorImage, starting at the offset stored in its first two
                // bytes. It decodes the result as an image, or returns null if decoding fails.
                int i, length;
                byte[] output = null;
                // base image bytes
                ResourceReader rn = new ResourceReader(purple, (short) 0);
                // The output buffer is sized from the base resource, so the patch must fit inside
                // it.
                length = rn.size();
                output = new byte[ length ];
                for ( i = 0; i < rn.size(); i++) {
                    output[ i ] = rn.readByte();
                }
                // patch: 2-byte little-endian offset followed by the replacement bytes
                rn = null;
                rn = new ResourceReader(recolorImage, (short) 0);
                int count = rn.size() - 2;
                // The low byte comes first. Bytes 0x10 and 0x02 give offset 0x0210, which is 528.
                int index = (rn.readByte() & 0xff) | ((rn.readByte() & 0xff) << 8);
                for ( i = 0; i < count; i++) {
                    // count excludes the two offset bytes, so exactly the rest of the patch file
                    // is copied.
                    output[ i + index ] = rn.readByte();
                }
                // Any exception from decoding the patched bytes is logged, and the result is null.
                try {
                    return Image.createImage(output, 0, length );
                } catch ( Exception e ) {
                    System.out.println("ERROR createPLTImage");
                    return null;
                }
            }


            /**
             * Both kits are recoloured from the same p1.png, using each team's own .dat patch, so
             * the two kits differ only in the patched bytes.
             */
            public void loadKits() {
                homeKitImage = loadPaletteImage(Integer.toString(tournament.playerTeamId) + ".dat","p1.png");
                awayKitImage = loadPaletteImage(Integer.toString(tournament.opponentTeamId) + ".dat", "p1.png");
            }

        }

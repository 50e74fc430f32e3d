/*
 * Simulates one match on a fixed-point pitch: two squads of Unit objects, a ball whose position
 * lives in ballX/ballY, and a view scroll in bgOffsetX/bgOffsetY, all stored as pixels shifted left
 * by 8. The constructor builds both squads from the formation and stat tables and enters state 0.
 * Each frame, update takes the key states and runs the branch for the current state, and paint
 * draws the result. setState prepares every restart. Kicks end in kickBallLofted or kickBall, whose
 * velocity, drag and bounce curve moveBall then plays out. A pending restart waits in
 * nextState while pause state 26, 31 or 32 runs.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Reads formationPositions and the stat tables (speedRange, accuracyRange, intelligenceRange,
 * foulChanceRange, attackChanceRange, bonusRange, attackLimitRange) unqualified through GameData.
 * Coordinates compared against values shifted by 8 are 8.8 fixed point, so pixel 100 is stored as
 * 25600. In Java a shift binds looser than + and -, so an expression such as trackWidth - 1 << 8
 * means (trackWidth - 1) << 8 everywhere in this class.
 */
public final class GameWorld implements GameData {

    /**
     * Receives sounds (playSfx), event notices (startEvent, onEvent, markCrowdTime) and the clockFrozen
     * flag. It also supplies updatePenalty, eventType and the footer image that paint uses.
     */
    public MatchCanvas game;
    /**
     * Selects the branch in both setState and update. Several kick branches write it straight to 2
     * instead of calling setState, so stateTimer, hold times and targets keep their values.
     */
    public int state;
    /**
     * Holds the state before the last setState, claimBall or direct switch. kickBall reads it
     * to choose the bounce curve for a kick.
     */
    private int prevState;
    public int viewWidth;   // camera viewport width  in pixels
    public int viewHeight;  // camera viewport height in pixels
    /**
     * Ball sprite sheet: the upper half is the ball and the lower half its shadow, which is why
     * ballImageHeight is half the image height.
     */
    public Image ballImage;
    /**
     * Drawn centred on the aim target in the aiming states, and at goalX/goalY during penalties.
     */
    public Image markerImage;
    /**
     * Two 11-pixel bands stacked vertically. drawBoostBar shows the upper band whole and the lower
     * band clipped to the current charge.
     */
    public Image boostBarImage;
    /**
     * Sprite size in pixels. The height is one half of the sheet and is used to centre and clip
     * each half.
     */
    private int ballImageWidth;
    private int ballImageHeight;
    /**
     * Penalty aim marker in whole pixels, not fixed point. goalX sits on the defending side's goal
     * line, and goalY sweeps along the goal mouth in states 19 and 20.
     */
    private int goalX;
    private int goalY;
    /**
     * Kick charge. 0 means not charging and 1 starts a charge; each frame then adds 8 until the
     * key is released or the value passes 0xff, which takes about 32 frames. Each kick branch
     * turns it into a power factor and then clears it. The boost bar is drawn while it is above 0.
     */
    private int boostLevel;
    /**
     * While true, goalY grows by 4 pixels a frame; otherwise it shrinks. It flips at either end of
     * the sweep.
     */
    private boolean aimMovingDown;
    /**
     * Frames left before the penalty keeper picks a new actionMode; reseeded to 12..37 each time.
     */
    private int actionTimer;
    /**
     * Penalty keeper behaviour. Value 3 plays the dive animation and every other value shows the
     * keeper standing; 4 marks a finished dive.
     */
    private int actionMode;
    /**
     * Scroll bounds for bgOffsetX/bgOffsetY in fixed point, derived from the margins given to the
     * constructor. moveBall applies them as its last step.
     */
    private int minScrollX;
    private int minScrollY;
    private int maxScrollX;
    private int maxScrollY;
    /**
     * Frames since the last setState; incremented first in update. Some branches reset it to 0 or
     * -6 to pace repeated steps, or preset it higher so a CPU timeout comes sooner.
     */
    public int stateTimer;
    public int carCount;
    public int trackWidth;
    public int trackHeight;
    public int bgOffsetX;
    public int bgOffsetY;
    /**
     * Receiver index for a corner pass. The player cycles it only within the upper half of the
     * index range, from carCount >> 1 to carCount - 1.
     */
    private int lastIndex;
    /**
     * Ball position in fixed point. moveBall moves it while the ball is
     * free, and the view follows it through bgOffsetX/bgOffsetY.
     */
    public int ballX;
    public int ballY;
    /**
     * Ball position captured when setState enters 26, 31 or 32. The throw-in and free-kick setups
     * read it back, clamped 10 pixels inside the pitch, as the restart spot.
     */
    public int savedBallX;
    public int savedBallY;
    /**
     * Aim point of the next kick in fixed point. Keys, receiver selection or a teammate's position
     * set it, and moveBall keeps it within range of the ball outside the corner states.
     */
    public int targetX;
    public int targetY;
    /**
     * Largest allowed aim distance, squared in the dx * (dx >> 8) form moveBall uses, so it is
     * pixels squared times 256. 13542400 is 230 pixels, 9241600 is 190 and 2560000 is 100.
     */
    public int powerLimit;
    /**
     * True while the player aims a set piece. moveBall then follows the aim target instead of
     * the ball, and paint draws the marker or the green corner bar.
     */
    public boolean playerFocus;
    /**
     * Ball velocity in fixed point per frame while the ball is free. chooseKick also uses both
     * fields as scratch space for the kick offset before calling kickBall, which overwrites
     * them.
     */
    public int velX;
    public int velY;
    /**
     * Pixels per frame of a launch, from 8 to 10. The kick vector is normalised to this length.
     */
    private int launchScale;
    /**
     * Frames the ball keeps its launch velocity before drag applies; quartered when the ball hits
     * a post.
     */
    private int slideTime;
    /**
     * Set by claimBall when the ball was taken at a height of 1536 or more; cleared otherwise and
     * by every setState.
     */
    public boolean takenHigh;
    /**
     * Per-frame deceleration: a sixteenth of the launch velocity with the opposite sign, and at
     * least 1 in size, so a free ball always comes to rest.
     */
    private int dragX;
    private int dragY;
    /**
     * Ball height. drawBall raises the ball ballHeight >> 9 pixels above its
     * shadow, and claimBall refuses the ball above 5888. The bounce curve in moveBall rewrites
     * it every frame while spinStep is not -1.
     */
    public int ballHeight;
    /**
     * Bounce curve state. spinPhase advances by spinStep per frame through four bands of 46080,
     * spinAmplitude sets the peak of the first band, and spinStep -1 switches the curve off.
     */
    private int spinPhase;
    private int spinStep;
    private int spinAmplitude;
    /**
     * Index of the ball carrier in its own team array, taken from car.kind, or -1 while the ball
     * is free. 0 means a keeper holds the ball, which blocks automatic player switching.
     */
    public int focusIndex;
    /**
     * Last car to take the ball. It is kept after a kick, so the out-of-play and offside decisions
     * know which team touched the ball last.
     */
    public Unit focusCar;
    /**
     * While above 0, claimBall refuses the ball. Kicks and selections set it to 4 and keeper
     * restarts to 5; in open play it counts down only while inPlay.
     */
    private int cooldown;
    /**
     * Set to 100 by every launch. findNearestCars switches the player's active car automatically
     * only once it reaches 0; claimBall clears it at once.
     */
    private int autoSwitchDelay;
    /**
     * Scratch arrays for paint, sized for both teams and re-sorted by drawY every frame.
     */
    private Unit[] drawOrder;
    private int[] drawKeys;
    public Unit[] redCars;
    public Unit[] blueCars;
    /**
     * Alias of redCars or blueCars. The code tests team ownership by reference, as in playerCars
     * == redCars.
     */
    public Unit[] playerCars;
    public boolean keyLeft;
    public boolean keyRight;
    public boolean keyUp;
    public boolean keyDown;
    /**
     * Set to 6 while a direction key is down and counted down by 1 for each frame it is released.
     * In open play, a second press while the count is 1..5 counts as a bump.
     */
    public int leftHoldTime;
    public int rightHoldTime;
    public int upHoldTime;
    public int downHoldTime;
    public boolean keyAction;
    public boolean keyBoost;
    /**
     * actionHoldTime counts consecutive frames with action held, starting at 0 on the press frame.
     * prevKeyAction is the action state at the end of the previous update.
     */
    public boolean prevKeyAction;
    public int actionHoldTime;
    /**
     * While true, the carrier cooldown counts down. It is false while a keeper holds the ball.
     */
    public boolean inPlay;
    /**
     * Restart to run after pause state 26, 31 or 32, or the goal or foul outcome; -1 when none is
     * pending. setState clears it except when entering a pause state, which returns early to keep
     * it.
     */
    private int nextState;
    /**
     * Seeded from the system clock, so each match plays out differently.
     */
    private int randomSeed;
    /**
     * Goal mouth limits in fixed point; the lower one sits 6 pixels above the bottomY argument.
     * The end-line checks treat a ball within 512 (2 pixels) of either limit as hitting a post.
     */
    public int topLimit;
    public int bottomLimit;
    /**
     * Foul flag. update sets it to 0 at the start of each frame, and checkFoul treats any other
     * value as a foul: 1 gives red the award, anything else gives it to blue.
     */
    public int foulSide;
    /**
     * Which team loses a car in state 30: 1 means blue, any other value red.
     */
    public int lastFoulSide;
    /**
     * Index of the car booked or sent off after a foul. checkFoul raises its bookings, and states
     * 22, 23 and 30 read it.
     */
    public int selectedIndex;
    /**
     * bumpFlag reports a direction double tap in open play. bumped stops it firing twice before
     * all direction keys are released.
     */
    public boolean bumpFlag;
    private boolean bumped;
    public int activeIndex;
    /**
     * Set once the player's charge or the CPU's wait ends; the set-piece branches then run the
     * kicker's run-up.
     */
    private boolean chargeDone;
    /**
     * Cleared when the ball bounces off a post or end wall. claimBall skips the offside check
     * while it is false, then sets it again.
     */
    public boolean offsidePossible;

    /**
     * Creates the match world: initializes teams, camera, and view state.
     *
     * @param myGame owning canvas
     * @param isPlayerRed whether the player controls the red team
     * @param squadSize number of cars per side
     * @param fieldW/H field dimensions in pixels
     * @param scrollMarginX/Y camera scroll margins beyond field edges
     * @param topY/bottomY goal mouth bounds
     * @param viewW/viewH viewport width/height in pixels
     * @param redFormation formation index into formationPositions for the red team
     * @param redAttackLevel attack level (an attackLevels value) passed on to each red car
     * @param redSkill red skill level (0..100) used to interpolate car stats
     * @param blueFormation formation index into formationPositions for the blue team
     * @param blueAttackLevel attack level (an attackLevels value) passed on to each blue car
     * @param blueSkill blue skill level (0..100) used to interpolate car stats
     * @param ballImg ball sprite: upper half the ball, lower half its shadow
     * @param carImgRed Image for red team cars
     * @param carImgBlue Image for blue team cars
     * @param goalieImg Image used by goalkeepers
     * @param markerImg Image for the aim marker
     * @param barImg boost bar image
     */
    public GameWorld(MatchCanvas myGame, boolean isPlayerRed, int squadSize,
            int fieldW, int fieldH,
            int scrollMarginX, int scrollMarginY,
            int topY, int bottomY,
            int viewW, int viewH,
            int redFormation, int redAttackLevel, int redSkill,
            int blueFormation, int blueAttackLevel, int blueSkill,
            Image ballImg,
            Image carImgRed, Image carImgBlue, Image goalieImg,
            Image markerImg,
            Image barImg) {
        game = myGame;
        carCount = squadSize;
        trackWidth = fieldW;
        trackHeight = fieldH;
        viewWidth = viewW;
        viewHeight = viewH;
        // Goal mouth converted to fixed point; for example, topY 40 gives 10240.
        topLimit = topY << 8;
        // The subtraction happens before the shift, so bottomY 120 gives 114 << 8 = 29184.
        bottomLimit = bottomY - 6 << 8;
        randomSeed = (int) System.currentTimeMillis();
        ballImage = ballImg;
        ballImageWidth = ballImage.getWidth();
        // Half the sheet height, because the ball and its shadow are stacked.
        ballImageHeight = ballImage.getHeight() >> 1;
        markerImage = markerImg;
        boostBarImage = barImg;
        // The view may slide scrollMarginX past the left edge, and as far right as the right edge
        // plus the margin. With trackWidth 400, margin 20 and view 128, maxScrollX is (400 + 20 -
        // 128) << 8 = 74752.
        minScrollX = -scrollMarginX << 8;
        minScrollY = -scrollMarginY << 8;
        maxScrollX = trackWidth + scrollMarginX - viewWidth << 8;
        maxScrollY = trackHeight + scrollMarginY - viewHeight << 8;
        // One slot per car of both teams, reused by paint every frame.
        drawOrder = new Unit[squadSize * 2];
        drawKeys = new int[squadSize * 2];
        redCars = new Unit[squadSize];
        blueCars = new Unit[squadSize];
        Image carImage;
        offsidePossible = true;
        // Reference alias, not a copy: every later team test compares playerCars with redCars by
        // identity.
        if (isPlayerRed) {
            playerCars = redCars;
        } else {
            playerCars = blueCars;
        }
        // Each formation uses six consecutive formationPositions rows: home y and x, then the two other
        // positions as y/x pairs, all as percentages of the pitch.
        int si = redFormation * 6;
        int ti = blueFormation * 6;
        for (int i = 0; i < squadSize; i++) {
            // create red cars
            carImage = carImgRed;
            // Slot 0 of each squad uses the keeper image. Elsewhere a car of kind 0 is handled as
            // the keeper.
            if (i == 0) {
                carImage = goalieImg;
            }
            // Percent to pixels to fixed point: a formationPositions value of 25 on a 400-pixel pitch gives
            // 100 pixels, stored as 25600.
            int homeX = formationPositions[1 + si][i] * fieldW / 100;
            int homeY = formationPositions[0 + si][i] * fieldH / 100;
            int retreatX = formationPositions[3 + si][i] * fieldW / 100;
            int retreatY = formationPositions[2 + si][i] * fieldH / 100;
            int advanceX = formationPositions[5 + si][i] * fieldW / 100;
            int advanceY = formationPositions[4 + si][i] * fieldH / 100;
            // Each stat interpolates between the table's two rows for this slot by the team's
            // skill level, plus a little randomness.
            int spd = interpolate(redSkill, speedRange, i);
            int accuracy = interpolate(redSkill, accuracyRange, i);
            int intelligence = interpolate(redSkill, intelligenceRange, i);
            int attackChance = interpolate(redSkill, attackChanceRange, i);
            int bonus = interpolate(redSkill, bonusRange, i);
            int attackLimit = interpolate(redSkill, attackLimitRange, i);
            int foulChance = interpolate(redSkill, foulChanceRange, i);
            // Red cars are built with true for the boolean and blue cars with false. Elsewhere
            // leftSide true goes with the red team.
            redCars[i] = new Unit(this, redCars, redAttackLevel, homeX << 8, homeY << 8, retreatX << 8, retreatY << 8,
                    advanceX << 8, advanceY << 8,
                    spd, accuracy, intelligence, attackChance, bonus, attackLimit,
                    foulChance, i, true, carImage);
            // create blue cars — coordinates mirrored horizontally so teams face each other
            carImage = carImgBlue;
            if (i == 0) {
                carImage = goalieImg;
            }
            // Mirroring turns a percentage p into 100 - p, so 25 on a 400-pixel pitch places the
            // blue car at 300 pixels.
            homeX = (100 - formationPositions[1 + ti][i]) * fieldW / 100;
            homeY = formationPositions[0 + ti][i] * fieldH / 100;
            retreatX = (100 - formationPositions[3 + ti][i]) * fieldW / 100;
            retreatY = formationPositions[2 + ti][i] * fieldH / 100;
            advanceX = (100 - formationPositions[5 + ti][i]) * fieldW / 100;
            advanceY = formationPositions[4 + ti][i] * fieldH / 100;
            spd = interpolate(blueSkill, speedRange, i);
            accuracy = interpolate(blueSkill, accuracyRange, i);
            intelligence = interpolate(blueSkill, intelligenceRange, i);
            attackChance = interpolate(blueSkill, attackChanceRange, i);
            bonus = interpolate(blueSkill, bonusRange, i);
            attackLimit = interpolate(blueSkill, attackLimitRange, i);
            foulChance = interpolate(blueSkill, foulChanceRange, i);
            blueCars[i] = new Unit(this, blueCars, blueAttackLevel, homeX << 8, homeY << 8, retreatX << 8, retreatY << 8,
                    advanceX << 8, advanceY << 8,
                    spd, accuracy, intelligence, attackChance, bonus, attackLimit,
                    foulChance, i, false, carImage);
        }
        // Random start x of 16 to 527 pixels and y of 560 pixels. setState(0) recentres the ball
        // through resetRound, so only savedBallX/savedBallY keep these values until the first
        // pause.
        ballX = (nextRandom(512) << 8) + 4096;
        ballY = 143360;
        savedBallX = ballX;
        savedBallY = ballY;
        activeIndex = -1;
        // The match opens with red kicking off.
        setState(0);
    }

    /**
     * Linear interpolation between two stats for the given skill level.
     *
     * @param skill skill level (0..100)
     * @param table 2×squadSize table with [0] = min, [1] = max
     * @param carIdx car position slot (0..squadSize-1)
     * @return interpolated stat value with some randomness
     */
    private int interpolate(int skill, int[][] table, int carIdx) {
        // Example: min 40, max 100 and skill 50 give 60 * 50 / 100 + 40 = 70, plus nextRandom(10),
        // so 70..79. A spread below 6 calls nextRandom(0), which returns 0, so the stat has no
        // randomness. If max is below min, the value falls from min toward max, and the random
        // term still comes out non-negative.
        return (table[1][carIdx] - table[0][carIdx]) * skill / 100
                + table[0][carIdx]
                + nextRandom((table[1][carIdx] - table[0][carIdx]) / 6);
    }

    // ------------------------------------------------------------------------
    // State management
    // ------------------------------------------------------------------------
    /**
     * Central state transition handler. Resets per-state variables and seeds
     * any special animations or automatic movement for the new state.
     *
     * @param newState the new world state
     */
    public final void setState(int newState) {
        // Records the old state for kickBall before anything else changes.
        prevState = state;
        state = newState;
        // These resets apply to every state, including the pause states that return early.
        stateTimer = 0;
        takenHigh = false;
        prevKeyAction = false;
        actionHoldTime = 0;
        autoSwitchDelay = 0;
        bumped = false;
        bumpFlag = false;
        playerFocus = false;
        offsidePossible = true;
        // Kick-off taker index: carCount / 2 + 1, at least 1; 11 cars give 6.
        int mid = carCount >> 1;
        mid++;
        if (mid <= 1) {
            mid = 1;
        }
        int edge;
        int step;
        int idx;
        int carIdx;
        int ci;
        switch (state) {
            // Red kick-off. Field cars of both teams are drawn back toward their own ends, then
            // the kick-off pair is placed around the centre spot.
            case 0:
                resetRound();
                edge = trackWidth << 8;
                for (idx = 1; idx < carCount; idx++) {
                    // Red x shrinks by a fifth toward the left edge and is capped 100 pixels left
                    // of centre, so on a 400-pixel pitch no red field car stays right of 100
                    // pixels.
                    redCars[idx].drawX = redCars[idx].drawX * 4 / 5;
                    if (redCars[idx].drawX > trackWidth / 2 - 100 << 8) {
                        redCars[idx].drawX = trackWidth / 2 - 100 << 8;
                    }
                    // Blue distance from the right edge shrinks by a fifth, and the car stays at
                    // least 140 pixels right of centre: 340 pixels on a 400-pixel pitch.
                    step = (edge - blueCars[idx].drawX) * 4 / 5;
                    blueCars[idx].drawX = edge - step;
                    if (blueCars[idx].drawX < trackWidth / 2 + 140 << 8) {
                        blueCars[idx].drawX = trackWidth / 2 + 140 << 8;
                    }
                }
                aimCars();
                // Unit state 10 marks a car of the player's team and 9 a CPU car; every set piece
                // below marks its taker with the same pair.
                if (playerCars == redCars) {
                    redCars[mid].setState(10);
                } else {
                    redCars[mid].setState(9);
                }
                // Finds the last active red car. The scan has no lower bound, so it needs such a
                // car to exist.
                for (carIdx = carCount - 1; !redCars[carIdx].active; carIdx--);
                focusCar = redCars[carIdx];
                // Shifting by 7 instead of 8 halves the value, so (trackWidth - 1) << 7 sits near
                // the centre spot: 399 << 7 = 51072, about 199.5 pixels.
                redCars[carIdx].drawX = trackWidth - 1 << 7;
                redCars[carIdx].drawY = trackHeight - 8 << 7;
                redCars[carIdx].pose = 5;
                redCars[carIdx].hasBall = true;
                // The blue car with the same index stands just right of and above the centre, in
                // pose 2.
                blueCars[carIdx].drawX = trackWidth + 67 << 7;
                blueCars[carIdx].drawY = trackHeight - 64 << 7;
                blueCars[carIdx].pose = 2;
                carIdx--;
                // The next lower active red car waits just below the centre spot.
                for (; !redCars[carIdx].active; carIdx--);
                redCars[carIdx].drawX = trackWidth - 2 << 7;
                redCars[carIdx].drawY = trackHeight + 60 << 7;
                redCars[carIdx].pose = 4;
                game.playSfx(1, 1);
                break;
            // Blue kick-off, mirroring case 0, except that blue field cars stop 100 pixels right
            // of centre and the taker's state is set after it is placed.
            case 1:
                resetRound();
                edge = trackWidth << 8;
                for (idx = 1; idx < carCount; idx++) {
                    redCars[idx].drawX = redCars[idx].drawX * 4 / 5;
                    if (redCars[idx].drawX > trackWidth / 2 - 100 << 8) {
                        redCars[idx].drawX = trackWidth / 2 - 100 << 8;
                    }
                    step = (edge - blueCars[idx].drawX) * 4 / 5;
                    blueCars[idx].drawX = edge - step;
                    if (blueCars[idx].drawX < trackWidth / 2 + 100 << 8) {
                        blueCars[idx].drawX = trackWidth / 2 + 100 << 8;
                    }
                }
                aimCars();
                for (carIdx = carCount - 1; !blueCars[carIdx].active; carIdx--);
                focusCar = blueCars[carIdx];
                blueCars[carIdx].drawX = trackWidth + 14 << 7;
                blueCars[carIdx].drawY = trackHeight - 4 << 7;
                blueCars[carIdx].pose = 2;
                blueCars[carIdx].hasBall = true;
                redCars[carIdx].drawX = trackWidth - 70 << 7;
                redCars[carIdx].drawY = trackHeight - 73 << 7;
                redCars[carIdx].pose = 5;
                if (playerCars == blueCars) {
                    blueCars[carIdx].setState(10);
                } else {
                    blueCars[carIdx].setState(9);
                }
                carIdx--;
                for (; !blueCars[carIdx].active; carIdx--);
                blueCars[carIdx].drawX = trackWidth + 4 << 7;
                blueCars[carIdx].drawY = trackHeight + 55 << 7;
                blueCars[carIdx].pose = 1;
                game.playSfx(1, 1);
                break;
            // Open play: the ball has no height and no bounce, and the match clock runs.
            case 2:
                ballHeight = 0;
                spinPhase = 0;
                spinStep = -1;
                game.clockFrozen = false;
                break;
            // Red corner at the top right. The ball sits on the corner, 1 pixel down, and the
            // first active red field car comes in from just beyond it.
            case 3:
                resetRound();
                boostLevel = 0;
                chargeDone = false;
                ballX = trackWidth - 1 << 8;
                ballY = 256;
                refreshCars();
                // The receiver choice starts at the last active red car.
                lastIndex = carCount - 1;
                while (!redCars[lastIndex].active) {
                    lastIndex--;
                }
                // The first active field car, skipping index 0, takes the corner.
                for (ci = 1; !redCars[ci].active; ci++);
                if (playerCars == redCars) {
                    redCars[ci].setState(10);
                    playerFocus = true;
                } else {
                    redCars[ci].setState(9);
                }
                redCars[ci].hasBall = true;
                redCars[ci].drawX = trackWidth + 6 << 8;
                // -1280 is 5 pixels above the pitch, so the taker starts off the field.
                redCars[ci].drawY = -1280;
                redCars[ci].pose = 2;
                focusCar = redCars[ci];
                focusIndex = ci;
                // Default aim is 20 pixels in from the right edge and 40 pixels down.
                targetX = trackWidth - 20 << 8;
                targetY = 10240;
                powerLimit = 13542400;
                cooldown = 4;
                break;
            // Red corner at the bottom right: the same setup as case 3, with the ball and taker at
            // the lower corner.
            case 4:
                resetRound();
                boostLevel = 0;
                chargeDone = false;
                ballX = trackWidth - 1 << 8;
                ballY = trackHeight - 1 << 8;
                refreshCars();
                lastIndex = carCount - 1;
                while (!redCars[lastIndex].active) {
                    lastIndex--;
                }
                for (ci = 1; !redCars[ci].active; ci++);
                if (playerCars == redCars) {
                    redCars[ci].setState(10);
                    playerFocus = true;
                } else {
                    redCars[ci].setState(9);
                }
                redCars[ci].hasBall = true;
                redCars[ci].drawX = trackWidth + 5 << 8;
                redCars[ci].drawY = trackHeight + 6 << 8;
                redCars[ci].pose = 1;
                focusCar = redCars[ci];
                focusIndex = ci;
                targetX = trackWidth - 20 << 8;
                targetY = trackHeight - 10 << 8;
                powerLimit = 13542400;
                cooldown = 4;
                break;
            // Blue corner at the top left. The ball is 1 pixel in from the corner, the taker
            // starts 5 and 6 pixels outside the two edges, and the default aim is 20 pixels right
            // and 10 down.
            case 5:
                resetRound();
                boostLevel = 0;
                chargeDone = false;
                ballX = 256;
                ballY = 256;
                refreshCars();
                lastIndex = carCount - 1;
                while (!blueCars[lastIndex].active) {
                    lastIndex--;
                }
                for (ci = 1; !blueCars[ci].active; ci++);
                if (playerCars == blueCars) {
                    blueCars[ci].setState(10);
                    playerFocus = true;
                } else {
                    blueCars[ci].setState(9);
                }
                blueCars[ci].hasBall = true;
                blueCars[ci].drawX = -1280;
                blueCars[ci].drawY = -1536;
                blueCars[ci].pose = 5;
                focusCar = blueCars[ci];
                focusIndex = ci;
                targetX = 5120;
                targetY = 2560;
                powerLimit = 13542400;
                cooldown = 4;
                break;
            // Blue corner at the bottom left, mirroring case 5 downward.
            case 6:
                resetRound();
                boostLevel = 0;
                chargeDone = false;
                ballX = 256;
                ballY = trackHeight - 1 << 8;
                refreshCars();
                lastIndex = carCount - 1;
                while (!blueCars[lastIndex].active) {
                    lastIndex--;
                }
                for (ci = 1; !blueCars[ci].active; ci++);
                if (playerCars == blueCars) {
                    blueCars[ci].setState(10);
                    playerFocus = true;
                } else {
                    blueCars[ci].setState(9);
                }
                blueCars[ci].hasBall = true;
                blueCars[ci].drawX = -1280;
                blueCars[ci].drawY = trackHeight + 6 << 8;
                blueCars[ci].pose = 4;
                focusCar = blueCars[ci];
                focusIndex = ci;
                targetX = 2560;
                targetY = trackHeight - 20 << 8;
                powerLimit = 13542400;
                cooldown = 4;
                break;
            // Red throw-in on the top touchline at the saved x, clamped 10 pixels (2560) from
            // either end.
            case 7:
                resetRound();
                boostLevel = 0;
                ballX = savedBallX;
                ballY = 256;
                if (ballX < 2560) {
                    ballX = 2560;
                }
                if (ballX > (trackWidth << 8) - 2560) {
                    ballX = (trackWidth << 8) - 2560;
                }
                refreshCars();
                for (ci = 1; !redCars[ci].active; ci++);
                if (playerCars == redCars) {
                    redCars[ci].setState(10);
                    playerFocus = true;
                } else {
                    redCars[ci].setState(9);
                    playerFocus = false;
                }
                redCars[ci].hasBall = true;
                // The thrower stands on the ball, with frame and pose both set to 7.
                redCars[ci].drawX = ballX;
                redCars[ci].drawY = 256;
                redCars[ci].frame = 7;
                redCars[ci].pose = 7;
                focusCar = redCars[ci];
                focusIndex = ci;
                ci++;
                for (; !redCars[ci].active; ci++);
                // A second red field car waits within 50 pixels either side and 50..99 pixels
                // down, then is kept at least 16 pixels (4096) from both ends.
                redCars[ci].drawX = ballX + (nextRandom(100) - 50 << 8);
                redCars[ci].drawY = 50 + nextRandom(50) << 8;
                if (redCars[ci].drawX < 4096) {
                    redCars[ci].drawX = 4096;
                }
                if (redCars[ci].drawX > trackWidth - 16 << 8) {
                    redCars[ci].drawX = trackWidth - 16 << 8;
                }
                redCars[ci].pose = 6;
                // The ball is held at height 7680 during the throw, so it is drawn 15 pixels above
                // its shadow.
                ballHeight = 7680;
                targetX = ballX;
                targetY = 10240;
                // The aim starts 40 pixels below the ball and may range up to 100 pixels
                // (2560000).
                powerLimit = 2560000;
                cooldown = 4;
                break;
            // Blue throw-in from the top touchline: the same as case 7 using blueCars.
            case 8:
                resetRound();
                boostLevel = 0;
                ballX = savedBallX;
                ballY = 256;
                if (ballX < 2560) {
                    ballX = 2560;
                }
                if (ballX > (trackWidth << 8) - 2560) {
                    ballX = (trackWidth << 8) - 2560;
                }
                refreshCars();
                for (ci = 1; !blueCars[ci].active; ci++);
                if (playerCars == blueCars) {
                    blueCars[ci].setState(10);
                    playerFocus = true;
                } else {
                    blueCars[ci].setState(9);
                    playerFocus = false;
                }
                blueCars[ci].hasBall = true;
                blueCars[ci].drawX = ballX;
                blueCars[ci].drawY = 256;
                blueCars[ci].frame = 7;
                blueCars[ci].pose = 7;
                focusCar = blueCars[ci];
                focusIndex = ci;
                ci++;
                for (; !blueCars[ci].active; ci++);
                blueCars[ci].drawX = ballX + (nextRandom(100) - 50 << 8);
                blueCars[ci].drawY = 50 + nextRandom(50) << 8;
                if (blueCars[ci].drawX < 4096) {
                    blueCars[ci].drawX = 4096;
                }
                if (blueCars[ci].drawX > trackWidth - 16 << 8) {
                    blueCars[ci].drawX = trackWidth - 16 << 8;
                }
                blueCars[ci].pose = 6;
                ballHeight = 7680;
                targetX = ballX;
                targetY = 10240;
                powerLimit = 2560000;
                cooldown = 4;
                break;
            // Red throw-in from the bottom touchline. The thrower stands 1 pixel below the pitch,
            // and the second car 50..99 pixels above the line.
            case 9:
                resetRound();
                boostLevel = 0;
                ballX = savedBallX;
                ballY = trackHeight << 8;
                if (ballX < 2560) {
                    ballX = 2560;
                }
                if (ballX > (trackWidth << 8) - 2560) {
                    ballX = (trackWidth << 8) - 2560;
                }
                refreshCars();
                for (ci = 1; !redCars[ci].active; ci++);
                if (playerCars == redCars) {
                    redCars[ci].setState(10);
                    playerFocus = true;
                } else {
                    redCars[ci].setState(9);
                    playerFocus = false;
                }
                redCars[ci].hasBall = true;
                redCars[ci].drawX = ballX;
                redCars[ci].drawY = trackHeight + 1 << 8;
                redCars[ci].frame = 7;
                redCars[ci].pose = 6;
                focusCar = redCars[ci];
                focusIndex = ci;
                ci++;
                for (; !redCars[ci].active; ci++);
                redCars[ci].drawX = ballX + (nextRandom(100) - 50 << 8);
                redCars[ci].drawY = trackHeight - 50 - nextRandom(50) << 8;
                if (redCars[ci].drawX < 4096) {
                    redCars[ci].drawX = 4096;
                }
                if (redCars[ci].drawX > trackWidth - 16 << 8) {
                    redCars[ci].drawX = trackWidth - 16 << 8;
                }
                redCars[ci].pose = 7;
                ballHeight = 7680;
                targetX = ballX;
                targetY = trackHeight - 40 << 8;
                powerLimit = 2560000;
                cooldown = 4;
                break;
            // Blue throw-in from the bottom touchline, mirroring case 9.
            case 10:
                resetRound();
                boostLevel = 0;
                ballX = savedBallX;
                ballY = trackHeight << 8;
                if (ballX < 2560) {
                    ballX = 2560;
                }
                if (ballX > (trackWidth << 8) - 2560) {
                    ballX = (trackWidth << 8) - 2560;
                }
                refreshCars();
                for (ci = 1; !blueCars[ci].active; ci++);
                if (playerCars == blueCars) {
                    blueCars[ci].setState(10);
                    playerFocus = true;
                } else {
                    blueCars[ci].setState(9);
                    playerFocus = false;
                }
                blueCars[ci].hasBall = true;
                blueCars[ci].drawX = ballX;
                blueCars[ci].drawY = trackHeight + 1 << 8;
                blueCars[ci].frame = 7;
                blueCars[ci].pose = 6;
                focusCar = blueCars[ci];
                focusIndex = ci;
                ci++;
                for (; !blueCars[ci].active; ci++);
                blueCars[ci].drawX = ballX + (nextRandom(100) - 50 << 8);
                blueCars[ci].drawY = trackHeight - 50 - nextRandom(50) << 8;
                if (blueCars[ci].drawX < 4096) {
                    blueCars[ci].drawX = 4096;
                }
                if (blueCars[ci].drawX > trackWidth - 16 << 8) {
                    blueCars[ci].drawX = trackWidth - 16 << 8;
                }
                blueCars[ci].pose = 7;
                ballHeight = 7680;
                targetX = ballX;
                targetY = trackHeight - 40 << 8;
                powerLimit = 2560000;
                cooldown = 4;
                break;
            // Red free kick at the saved ball position, kept 10 pixels inside every edge.
            case 11:
                resetRound();
                boostLevel = 0;
                chargeDone = false;
                ballX = savedBallX;
                if (ballX < 2560) {
                    ballX = 2560;
                }
                if (ballX > (trackWidth << 8) - 2560) {
                    ballX = (trackWidth << 8) - 2560;
                }
                ballY = savedBallY;
                if (ballY < 2560) {
                    ballY = 2560;
                }
                if (ballY > (trackHeight << 8) - 2560) {
                    ballY = (trackHeight << 8) - 2560;
                }
                refreshCars();
                // Clears field players out of a square around the ball: 40 pixels for red, 60 for
                // blue.
                spreadCars(redCars, 10240);
                spreadCars(blueCars, 15360);
                for (ci = 1; !redCars[ci].active; ci++);
                if (playerCars == redCars) {
                    redCars[ci].setState(10);
                    playerFocus = true;
                } else {
                    redCars[ci].setState(9);
                    playerFocus = false;
                }
                redCars[ci].hasBall = true;
                // The kicker stands 11 pixels left of the ball and 1.5 pixels lower, facing right
                // (pose 3).
                redCars[ci].drawX = ballX - 2816;
                redCars[ci].drawY = ballY + 384;
                redCars[ci].pose = 3;
                focusIndex = ci;
                // The aim starts 32 pixels right of the ball, and powerLimit allows up to 190
                // pixels.
                targetX = ballX + 8192;
                targetY = ballY;
                powerLimit = 9241600;
                cooldown = 4;
                focusCar = redCars[ci];
                // Beyond two thirds of the pitch width the blue wall is built; nearer their own
                // end, blue stays spread out.
                if (ballX > 2 * trackWidth / 3 << 8) {
                    // close to the blue goal: blue lines up a wall between ball and goal
                    int deltaX = (trackWidth << 8) - ballX;
                    int deltaY = (trackHeight << 7) - ballY;
                    targetX = ballX + deltaX / 3;
                    targetY = ballY + deltaY / 3;
                    // Half of the vector from the ball to the goal centre; the wall stands halfway
                    // along it.
                    int halfX = deltaX >> 1;
                    int halfY = deltaY >> 1;
                    // Squared length in the same pixels-squared-times-256 form moveBall uses.
                    // Dividing by FastMath.sqrt of it normalises the half vector, so wall spacing
                    // does not grow with distance. A zero root keeps scale at 0 and stacks the
                    // wall on one point.
                    int dist = halfX * (halfX >> 8) + halfY * (halfY >> 8);
                    int scale = FastMath.sqrt(dist);
                    if (scale != 0) {
                        scale = 28927 / scale;
                    }
                    int stepX = halfX * scale >> 7;
                    int stepY = halfY * scale >> 7;
                    int wallX = halfX + ballX;
                    int wallY = halfY + ballY;
                    // slot 4..6 yields 2 to 4 wall cars, indexes 2 to slot - 1. The start shifts
                    // sideways by half a step per extra car, keeping the line roughly centred, and
                    // each car is one step further across the ball-goal line.
                    int slot = nextRandom(3) + 4;
                    wallX += stepY * (slot - 4) >> 1;
                    wallY -= stepX * (slot - 4) >> 1;
                    // All wall cars face back along the vector, toward the ball.
                    int wallDir = Unit.directionOf(-stepX, -stepY);
                    for (int i = 2; i < slot; i++) {
                        blueCars[i].drawX = wallX;
                        blueCars[i].drawY = wallY;
                        blueCars[i].pose = wallDir;
                        wallX -= stepY;
                        wallY += stepX;
                    }
                }
                break;
            // Blue free kick, mirroring case 11: the kicker stands 11 pixels right facing left,
            // the aim starts 32 pixels left, and a red wall forms when the ball is in the left
            // third.
            case 12:
                resetRound();
                boostLevel = 0;
                chargeDone = false;
                ballX = savedBallX;
                if (ballX < 2560) {
                    ballX = 2560;
                }
                if (ballX > (trackWidth << 8) - 2560) {
                    ballX = (trackWidth << 8) - 2560;
                }
                ballY = savedBallY;
                if (ballY < 2560) {
                    ballY = 2560;
                }
                if (ballY > (trackHeight << 8) - 2560) {
                    ballY = (trackHeight << 8) - 2560;
                }
                refreshCars();
                spreadCars(redCars, 10240);
                spreadCars(blueCars, 15360);
                for (ci = 1; !blueCars[ci].active; ci++);
                if (playerCars == blueCars) {
                    blueCars[ci].setState(10);
                    playerFocus = true;
                } else {
                    blueCars[ci].setState(9);
                    playerFocus = false;
                }
                blueCars[ci].hasBall = true;
                blueCars[ci].drawX = ballX + 2816;
                blueCars[ci].drawY = ballY + 384;
                blueCars[ci].pose = 0;
                focusIndex = ci;
                targetX = ballX - 8192;
                targetY = ballY;
                powerLimit = 9241600;
                cooldown = 4;
                focusCar = blueCars[ci];
                if (ballX < 1 * trackWidth / 3 << 8) {
                    // close to the red goal: red lines up a wall between ball and goal
                    int deltaX = -ballX;
                    int deltaY = (trackHeight << 7) - ballY;
                    targetX = ballX + deltaX / 3;
                    targetY = ballY + deltaY / 3;
                    int halfX = deltaX >> 1;
                    int halfY = deltaY >> 1;
                    int dist = halfX * (halfX >> 8) + halfY * (halfY >> 8);
                    int scale = FastMath.sqrt(dist);
                    if (scale != 0) {
                        scale = 28927 / scale;
                    }
                    int stepX = halfX * scale >> 7;
                    int stepY = halfY * scale >> 7;
                    int wallX = halfX + ballX;
                    int wallY = halfY + ballY;
                    int slot = nextRandom(3) + 4;
                    wallX += stepY * (slot - 4) >> 1;
                    wallY -= stepX * (slot - 4) >> 1;
                    int wallDir = Unit.directionOf(-stepX, -stepY);
                    for (int i = 2; i < slot; i++) {
                        redCars[i].drawX = wallX;
                        redCars[i].drawY = wallY;
                        redCars[i].pose = wallDir;
                        wallX -= stepY;
                        wallY += stepX;
                    }
                }
                break;
            // Red keeper ball. Play stops and every car halts; blue field cars in the left half
            // move halfway to the right edge, and the red keeper takes the ball 30 pixels (7680)
            // from the left end, facing right.
            case 13:
                boostLevel = 0;
                leftHoldTime = 0;
                rightHoldTime = 0;
                upHoldTime = 0;
                downHoldTime = 0;
                inPlay = false;
                velX = 0;
                velY = 0;
                ballHeight = 0;
                focusIndex = 0;
                cooldown = 0;
                edge = trackWidth << 8;
                for (idx = 0; idx < carCount; idx++) {
                    redCars[idx].stop();
                    blueCars[idx].stop();
                    // Halves the distance to the right edge: a blue car at 100 pixels on a
                    // 400-pixel pitch moves to 250.
                    if (blueCars[idx].drawX < trackWidth << 7) {
                        step = (edge - blueCars[idx].drawX) >> 1;
                        blueCars[idx].drawX = edge - step;
                    }
                }
                if (playerCars == redCars) {
                    redCars[0].setState(10);
                } else {
                    redCars[0].setState(9);
                }
                redCars[0].hasBall = true;
                redCars[0].ballInHands = true;
                redCars[0].drawX = 7680;
                redCars[0].drawY = trackHeight << 7;
                redCars[0].pose = 3;
                focusCar = redCars[0];
                // Keeper restarts use a cooldown of 5 instead of 4.
                cooldown = 5;
                break;
            // Blue keeper ball, mirroring case 13: red cars in the right half halve their x, and
            // the blue keeper starts 30 pixels from the right end facing left.
            case 14:
                boostLevel = 0;
                leftHoldTime = 0;
                rightHoldTime = 0;
                upHoldTime = 0;
                downHoldTime = 0;
                inPlay = false;
                velX = 0;
                velY = 0;
                ballHeight = 0;
                focusIndex = 0;
                cooldown = 0;
                for (idx = 0; idx < carCount; idx++) {
                    redCars[idx].stop();
                    blueCars[idx].stop();
                    if (redCars[idx].drawX > trackWidth << 7) {
                        redCars[idx].drawX = redCars[idx].drawX >> 1;
                    }
                }
                if (playerCars == blueCars) {
                    blueCars[0].setState(10);
                } else {
                    blueCars[0].setState(9);
                }
                blueCars[0].hasBall = true;
                blueCars[0].ballInHands = true;
                blueCars[0].drawX = trackWidth - 30 << 8;
                blueCars[0].drawY = trackHeight << 7;
                blueCars[0].pose = 0;
                focusCar = blueCars[0];
                cooldown = 5;
                break;
            // Wait before a keeper ball after the ball crossed an end line. Field cars stand still
            // in pose 7, and both cases report event 17.
            case 17:
            case 18:
                for (idx = 1; idx < carCount; idx++) {
                    redCars[idx].frame = 0;
                    blueCars[idx].frame = 0;
                    redCars[idx].pose = 7;
                    blueCars[idx].pose = 7;
                }
                game.onEvent(17);
                break;
            // Red penalty. The ball sits 50 pixels from the right end, 2 pixels below mid height,
            // and field cars within 150 pixels of that end are pushed back to 150..199 pixels from
            // it.
            case 19:
                resetRound();
                chargeDone = false;
                actionTimer = 10 + nextRandom(20);
                actionMode = 0;
                ballX = trackWidth - 50 << 8;
                ballY = 512 + (trackHeight << 7);
                refreshCars();
                boostLevel = 0;
                // The marker starts at the middle of the right goal line, in pixels.
                goalX = trackWidth;
                goalY = trackHeight >> 1;
                aimMovingDown = true;
                for (idx = 1; idx < carCount; idx++) {
                    if (redCars[idx].drawX > trackWidth - 150 << 8) {
                        redCars[idx].drawX = trackWidth - 150 - nextRandom(50) << 8;
                    }
                    if (blueCars[idx].drawX > trackWidth - 150 << 8) {
                        blueCars[idx].drawX = trackWidth - 150 - nextRandom(50) << 8;
                    }
                }
                for (ci = 1; !redCars[ci].active; ci++);
                if (playerCars == redCars) {
                    redCars[ci].setState(10);
                } else {
                    redCars[ci].setState(9);
                }
                redCars[ci].hasBall = true;
                // The taker starts 22 pixels behind the ball and 3 pixels below it, facing right.
                redCars[ci].drawX = ballX - 5632;
                redCars[ci].drawY = ballY + 768;
                redCars[ci].pose = 3;
                focusIndex = ci;
                // stateTimer starts at 180..229, so the CPU taker, which waits for it to pass
                // 0xff, starts charging after 27 to 76 frames.
                stateTimer = 180 + nextRandom(50);
                focusCar = redCars[ci];
                cooldown = 2;
                break;
            // Blue penalty, mirroring case 19 at the left end: the ball is 50 pixels (12800) in,
            // and field cars closer than 150 pixels (38400) move to 150..199.
            case 20:
                resetRound();
                ballX = 12800;
                ballY = 512 + (trackHeight << 7);
                chargeDone = false;
                boostLevel = 0;
                goalX = 0;
                goalY = trackHeight >> 1;
                aimMovingDown = true;
                refreshCars();
                actionTimer = 10 + nextRandom(20);
                actionMode = 0;
                for (idx = 1; idx < carCount; idx++) {
                    if (redCars[idx].drawX < 38400) {
                        redCars[idx].drawX = 150 + nextRandom(50) << 8;
                    }
                    if (blueCars[idx].drawX < 38400) {
                        blueCars[idx].drawX = 150 + nextRandom(50) << 8;
                    }
                }
                for (ci = 1; !blueCars[ci].active; ci++);
                if (playerCars == blueCars) {
                    blueCars[ci].setState(10);
                } else {
                    blueCars[ci].setState(9);
                }
                blueCars[ci].hasBall = true;
                blueCars[ci].drawX = ballX + 5888;
                blueCars[ci].drawY = ballY + 768;
                blueCars[ci].pose = 0;
                focusIndex = ci;
                stateTimer = 180 + nextRandom(50);
                focusCar = blueCars[ci];
                cooldown = 2;
                break;
            // Line-up before kick-off. Both teams stand in a row across the middle, the player's
            // side on the left, spaced by 23040 / carCount.
            case 21:
                resetRound();
                int pushY = (trackHeight << 7) + 1280;
                step = 23040 / carCount;
                int offset = 22272;
                bgOffsetX = trackWidth - 600 << 7 - (viewWidth << 7);
                for (idx = 0; idx < carCount; idx++) {
                    if (redCars == playerCars) {
                        // offset starts 87 pixels (22272) from centre and shrinks by step per car.
                        // With 11 cars step is 2094, so the last pair stands about 5 pixels from
                        // centre.
                        redCars[idx].drawX = (trackWidth << 7) - offset;
                        blueCars[idx].drawX = (trackWidth << 7) + offset;
                    } else {
                        redCars[idx].drawX = (trackWidth << 7) + offset;
                        blueCars[idx].drawX = (trackWidth << 7) - offset;
                    }
                    redCars[idx].drawY = pushY;
                    blueCars[idx].drawY = pushY;
                    redCars[idx].pose = 7;
                    blueCars[idx].pose = 7;
                    offset -= step;
                }
                break;
            // Foul pause before a booking or free kick. Nobody carries the ball, all cars go to
            // state 0, and poses above 7 reset to pose 3, frame 0.
            case 22:
            case 23:
            case 24:
            case 25:
                focusIndex = -1;
                focusCar = null;
                cooldown = 0;
                leftHoldTime = 0;
                rightHoldTime = 0;
                upHoldTime = 0;
                downHoldTime = 0;
                for (idx = 0; idx < carCount; idx++) {
                    redCars[idx].hasBall = false;
                    blueCars[idx].hasBall = false;
                    redCars[idx].setState(0);
                    blueCars[idx].setState(0);
                    if (redCars[idx].pose > 7) {
                        redCars[idx].pose = 3;
                        redCars[idx].frame = 0;
                    }
                    if (blueCars[idx].pose > 7) {
                        blueCars[idx].pose = 3;
                        blueCars[idx].frame = 0;
                    }
                }
                break;
            // Pause states save the ball spot for the restart, stop every car not in state 3, and
            // report to the canvas: a foul (26) its outcome in nextState, an offside (31, 32) itself.
            case 26:
            case 31:
            case 32:
                savedBallX = ballX;
                savedBallY = ballY;
                for (idx = 0; idx < carCount; idx++) {
                    if (redCars[idx].state != 3) {
                        redCars[idx].setState(0);
                    }
                    if (blueCars[idx].state != 3) {
                        blueCars[idx].setState(0);
                    }
                    redCars[idx].hasBall = false;
                    blueCars[idx].hasBall = false;
                    redCars[idx].engaged = false;
                    blueCars[idx].engaged = false;
                    // Corner and throw-in restarts (3..10) also reset animation frames and special
                    // poses.
                    if (nextState >= 3 && nextState <= 10) {
                        redCars[idx].frame = 0;
                        blueCars[idx].frame = 0;
                        if (redCars[idx].pose > 7) {
                            redCars[idx].pose = 7;
                        }
                        if (blueCars[idx].pose > 7) {
                            blueCars[idx].pose = 7;
                        }
                    }
                }
                focusIndex = -1;
                game.onEvent(state == 26 ? nextState : state);
                // Returns before nextState is cleared, so update's pause branch still knows where
                // to go; moveBall is skipped too.
                return;
            // Sends every car's home and positions to an off-pitch point at the middle of the top
            // edge, 80 pixels (-20480) above the pitch.
            case 29:
                for (idx = 0; idx < carCount; idx++) {
                    redCars[idx].homeX = trackWidth << 7;
                    redCars[idx].posX = trackWidth << 7;
                    redCars[idx].retreatDx = 0;
                    redCars[idx].advanceDx = 0;
                    redCars[idx].homeY = -20480;
                    redCars[idx].posY = -20480;
                    redCars[idx].retreatDy = 0;
                    redCars[idx].advanceDy = 0;
                    redCars[idx].setState(0);
                    blueCars[idx].homeX = trackWidth << 7;
                    blueCars[idx].posX = trackWidth << 7;
                    blueCars[idx].retreatDx = 0;
                    blueCars[idx].advanceDx = 0;
                    blueCars[idx].homeY = -20480;
                    blueCars[idx].posY = -20480;
                    blueCars[idx].retreatDy = 0;
                    blueCars[idx].advanceDy = 0;
                    blueCars[idx].setState(0);
                }
                break;
            // Places every car at that off-pitch point at once.
            case 33:
                resetRound();
                for (idx = 0; idx < carCount; idx++) {
                    redCars[idx].drawX = trackWidth << 7;
                    redCars[idx].drawY = -20480;
                    redCars[idx].setState(0);
                    blueCars[idx].drawX = trackWidth << 7;
                    blueCars[idx].drawY = -20480;
                    blueCars[idx].setState(0);
                }
                break;
            default:
                break;
        }
        // A pending restart is dropped once any non-pause state is entered.
        nextState = -1;
        // Moves the view toward the new ball or carrier position straight away.
        moveBall();
    }

    /**
     * Clears round-level state, returns cars to their stations and centres
     * the ball and camera.
     */
    private void resetRound() {
        // Centres the view on the pitch: (trackWidth - viewWidth) / 2 pixels, so 400 and 128 give
        // 136 << 8.
        bgOffsetX = trackWidth - viewWidth >> 1 << 8;
        bgOffsetY = trackHeight - viewHeight >> 1 << 8;
        activeIndex = -1;
        leftHoldTime = 0;
        rightHoldTime = 0;
        upHoldTime = 0;
        downHoldTime = 0;
        // inPlay goes back on so that cooldowns run.
        inPlay = true;
        ballX = trackWidth >> 1 << 8;
        ballY = trackHeight >> 1 << 8;
        velX = 0;
        velY = 0;
        ballHeight = 0;
        focusIndex = -1;
        cooldown = 0;
        // Every car of both teams returns to its own reset state.
        for (int i = 0; i < carCount; i++) {
            redCars[i].resetState();
            blueCars[i].resetState();
        }
        // Keeper poses are set after the resets, so these values hold whatever resetState chose.
        redCars[0].pose = 7;
        blueCars[0].pose = 6;
    }

    /**
     * Pushes field players out of a square around the ball and keeps them on the pitch.
     *
     * @param units which team to redistribute
     * @param radius half side of the cleared square in fixed-point units
     */
    private void spreadCars(Unit[] units, int radius) {
        int minX = ballX - radius;
        int minY = ballY - radius;
        int maxX = ballX + radius;
        int maxY = ballY + radius;
        // Index 0, the keeper, is never moved.
        for (int i = 1; i < carCount; i++) {
            int x = units[i].drawX;
            int y = units[i].drawY;
            // A car inside the square is pushed to the square's corner on its side of the ball, on
            // both axes, because the inner tests repeat the outer one. With radius 40 pixels and
            // the ball at (200, 100), a car at (190, 110) ends at (160, 140).
            if (x > minX && x < maxX && y > minY && y < maxY) {
                if (x > minX && x < maxX) {
                    if (x < ballX) {
                        x = minX;
                    } else {
                        x = maxX;
                    }
                }
                if (y > minY && y < maxY) {
                    if (y < ballY) {
                        y = minY;
                    } else {
                        y = maxY;
                    }
                }
            }
            // Every field car, moved or not, is then kept on the pitch: at least 11 pixels from
            // the left, 32 from the top, 24 from the right and 16 from the bottom.
            if (x < 2816) {
                x = 2816;
            }
            if (y < 8192) {
                y = 8192;
            }
            if (x > (trackWidth << 8) - 6144) {
                x = (trackWidth << 8) - 6144;
            }
            if (y > (trackHeight << 8) - 4096) {
                y = (trackHeight << 8) - 4096;
            }
            units[i].drawX = x;
            units[i].drawY = y;
        }
    }

    /**
     * Lets every car steer once, then turns all cars toward the ball.
     */
    private void refreshCars() {
        // Each car steers once first, and aimCars then overrides the poses so all cars face the
        // ball.
        for (int i = 0; i < carCount; i++) {
            redCars[i].steer();
            blueCars[i].steer();
        }
        aimCars();
    }

    /**
     * Points every car's pose toward the ball's current position.
     */
    private void aimCars() {
        for (int i = 0; i < carCount; i++) {
            // The pose is the direction from the car to the ball.
            redCars[i].pose = Unit.directionOf(ballX - redCars[i].drawX, ballY - redCars[i].drawY);
            blueCars[i].pose = Unit.directionOf(ballX - blueCars[i].drawX, ballY - blueCars[i].drawY);
        }
    }

    /**
     * Plays the bounce sound.
     */
    private void playSound() {
        // The same sound call the kick-offs use.
        game.playSfx(1, 1);
    }

    /**
     * Linear-congruential pseudo-random generator.
     *
     * @param range exclusive upper bound; returns 0 if range == 0
     * @return pseudo-random integer in [0, range)
     */
    public final int nextRandom(int range) {
        // A zero range would divide by zero in the modulo, so 0 is returned without advancing the
        // seed.
        if (range == 0) {
            return 0;
        }

        // int multiplication wraps silently. The mask keeps 15 bits, so the seed stays in
        // 0..32767, results are never negative, and ranges above 32768 are never fully covered.
        // Example: seed 1 becomes 12345 + 1103515245 = 1103527590, masked to 32422, so
        // nextRandom(10) returns 2.
        randomSeed *= 12345;
        randomSeed += 1103515245;
        randomSeed &= 0x7fff;
        return randomSeed % range;
    }

    // ------------------------------------------------------------------------
    // Main update loop — called once per frame
    // ------------------------------------------------------------------------
    /**
     * Main per-frame update. Dispatches input to the active state handler,
     * moves cars and ball, updates the camera and detects when the ball leaves play.
     *
     * @param left direction keys held (left, right, up, down) that move the aim or curl the ball
     * @param bothTeams if true, cars of both teams are updated, not only the player's
     * @return false if the ball left play this frame; true otherwise
     */
    public final boolean update(boolean left, boolean right, boolean up, boolean down, boolean action, boolean boost, boolean bothTeams) {
        int i;
        // Incremented before any branch, so a freshly entered state sees 1 on its first update.
        stateTimer++;

        {
            // foulSide starts each frame at 0, so a foul must be flagged again during this frame
            // for checkFoul to see it.
            foulSide = 0;
            keyLeft = left;
            keyRight = right;
            keyUp = up;
            keyDown = down;
            keyAction = action;
            keyBoost = boost;

            // A fresh press resets actionHoldTime to 0, and holding adds 1 per frame; releasing
            // leaves the count unchanged.
            if (keyAction) {
                if (!prevKeyAction) {
                    actionHoldTime = 0;
                } else {
                    actionHoldTime++;
                }
            }
            // Counts down the 100-frame auto-switch block that launches set.
            if (autoSwitchDelay > 0) {
                autoSwitchDelay--;
            }

            switch (state) {
                case 0:
                case 1:
                    // Before kick-off the canvas's updatePenalty runs and the action key is
                    // watched.
                    game.updatePenalty();

                    // prevKeyAction comes from the end of the previous update, so play starts only
                    // when the key is down on two consecutive frames.
                    if (keyAction && prevKeyAction) {
                        game.playSfx(2, 1);
                        game.startEvent(0);
                        // setState(2) clears actionHoldTime and prevKeyAction; prevKeyAction is
                        // set again at the end of this update.
                        setState(2);
                        actionHoldTime = 0;
                        findNearestCars();
                        // Left and down hold times are primed to 5 before each of the player's cars
                        // updates once with the ball on the spot; the CPU team is not updated this
                        // frame.
                        for (i = 0; i < carCount; i++) {
                            leftHoldTime = 5;
                            downHoldTime = 5;
                            if (playerCars == redCars) {
                                redCars[i].update(ballX, ballY);
                            }
                            if (playerCars == blueCars) {
                                blueCars[i].update(ballX, ballY);
                            }
                        }
                        moveBall();
                    }
                    break;
                case 2:
                    // A direction pressed again while its hold time still runs counts as a bump.
                    if (keyLeft) {
                        if (leftHoldTime > 0 && leftHoldTime < 6 && !bumped) {
                            bumped = true;
                            bumpFlag = true;
                        }
                        // Each press refreshes the count to 6 and each released frame takes 1 off.
                        // So a tap, two frames off (count 4) and another tap sets bumpFlag; a gap
                        // of six frames does not.
                        leftHoldTime = 6;
                    } else if (leftHoldTime > 0) {
                        leftHoldTime--;
                    }
                    if (keyRight) {
                        if (rightHoldTime > 0 && rightHoldTime < 6 && !bumped) {
                            bumped = true;
                            bumpFlag = true;
                        }
                        rightHoldTime = 6;
                    } else if (rightHoldTime > 0) {
                        rightHoldTime--;
                    }
                    if (keyUp) {
                        if (upHoldTime > 0 && upHoldTime < 6 && !bumped) {
                            bumped = true;
                            bumpFlag = true;
                        }
                        upHoldTime = 6;
                    } else if (upHoldTime > 0) {
                        upHoldTime--;
                    }
                    if (keyDown) {
                        if (downHoldTime > 0 && downHoldTime < 6 && !bumped) {
                            bumped = true;
                            bumpFlag = true;
                        }
                        downHoldTime = 6;
                    } else if (downHoldTime > 0) {
                        downHoldTime--;
                    }

                    // Reset bump tracking once all directions are released
                    if (leftHoldTime <= 0 && rightHoldTime <= 0
                            && upHoldTime <= 0 && downHoldTime <= 0) {
                        bumpFlag = false;
                        bumped = false;
                    }

                    // Cooldown ticks only while inPlay, so it stays frozen while a keeper
                    // holds the ball.
                    if (inPlay && cooldown > 0) {
                        cooldown--;
                    }

                    // Engagement flags are refreshed before the units update.
                    findNearestCars();

                    // Without bothTeams only the player's team is updated, and the other team's
                    // units do not run this frame.
                    if (bothTeams) {
                        for (i = 0; i < carCount; i++) {
                            redCars[i].update(ballX, ballY);
                            blueCars[i].update(ballX, ballY);
                        }
                    } else if (playerCars == redCars) {
                        for (i = 0; i < carCount; i++) {
                            redCars[i].update(ballX, ballY);
                        }
                    } else {
                        for (i = 0; i < carCount; i++) {
                            blueCars[i].update(ballX, ballY);
                        }
                    }

                    // Moves the free ball first, so the edge checks below see where it ended up.
                    moveBall();

                    // World edge handling
                    if (ballX < 0) {
                        // Within 2 pixels of either post the ball bounces: x is clamped to the
                        // line, x velocity is reversed and quartered, and y velocity and slideTime
                        // are quartered. offsidePossible is cleared so the next touch skips the
                        // offside check.
                        if (ballY >= topLimit - 512 && ballY <= topLimit + 512) {
                            ballX = 0;
                            velY >>= 2;
                            velX = -velX >> 2;
                            slideTime >>= 2;
                            offsidePossible = false;
                            playSound();
                        } else if (ballY >= bottomLimit - 512 && ballY <= bottomLimit + 512) {
                            ballX = 0;
                            velY >>= 2;
                            velX = -velX >> 2;
                            slideTime >>= 2;
                            offsidePossible = false;
                            playSound();
                        } else {
                            // Outside the goal mouth the ball went wide. Red gets a keeper ball
                            // (17), unless red touched it last; then blue gets a corner at the top
                            // (5) or bottom (6), by which half the ball is in.
                            if (ballY <= topLimit || ballY >= bottomLimit) {
                                nextState = 17;
                                if (focusCar != null) {
                                    if (focusCar.squad == redCars) {
                                        if (ballY < trackHeight << 7) {
                                            nextState = 5;
                                        } else {
                                            nextState = 6;
                                        }
                                    }
                                }
                                // The keeper wait is entered directly, while a corner goes through
                                // pause state 26 with nextState kept.
                                if (nextState == 17) {
                                    setState(17);
                                } else {
                                    setState(26);
                                }
                                return false;
                            }
                            // Inside the mouth below height 7680 (drawn under 15 pixels up) the
                            // ball counts as a goal for blue. After the pause, nextState 16
                            // restarts with red kicking off.
                            if (ballHeight < 7680) {
                                nextState = 16;
                                setState(26);
                                return false;
                            }
                            // At 9728 or more the ball cleared the bar and counts as wide. Heights
                            // from 7680 to 9727 fall through to the bounce below.
                            if (ballHeight >= 9728) {
                                nextState = 17;
                                if (focusCar != null) {
                                    if (focusCar.squad == redCars) {
                                        if (ballY < trackHeight << 7) {
                                            nextState = 5;
                                        } else {
                                            nextState = 6;
                                        }
                                    }
                                }
                                if (nextState == 17) {
                                    setState(17);
                                } else {
                                    setState(26);
                                }
                                return false;
                            }
                            ballX = 0;
                            velX = -velX >> 2;
                            velY >>= 2;
                            offsidePossible = false;
                            playSound();
                        }
                    } else if (ballX > trackWidth << 8) {
                        // Right end line, mirroring the left. Posts bounce the ball. A wide ball
                        // gives blue a keeper ball (18), unless blue touched it last, which gives
                        // red a corner. A low ball inside the mouth is red's goal (15).
                        if (ballY >= topLimit - 512 && ballY <= topLimit + 512) {
                            ballX = trackWidth << 8;
                            velX = -velX >> 2;
                            velY >>= 2;
                            offsidePossible = false;
                            playSound();
                        } else if (ballY >= bottomLimit - 512 && ballY <= bottomLimit + 512) {
                            ballX = trackWidth << 8;
                            velX = -velX >> 2;
                            velY >>= 2;
                            offsidePossible = false;
                            playSound();
                        } else {
                            if (ballY <= topLimit || ballY >= bottomLimit) {
                                nextState = 18;
                                if (focusCar != null) {
                                    if (focusCar.squad == blueCars) {
                                        if (ballY < trackHeight << 7) {
                                            nextState = 3;
                                        } else {
                                            nextState = 4;
                                        }
                                    }
                                }
                                if (nextState == 18) {
                                    setState(18);
                                } else {
                                    setState(26);
                                }
                                return false;
                            }
                            if (ballHeight < 7680) {
                                nextState = 15;
                                setState(26);
                                return false;
                            }
                            if (ballHeight >= 9728) {
                                nextState = 18;
                                if (focusCar != null) {
                                    if (focusCar.squad == blueCars) {
                                        if (ballY < trackHeight << 7) {
                                            nextState = 3;
                                        } else {
                                            nextState = 4;
                                        }
                                    }
                                }
                                if (nextState == 18) {
                                    setState(18);
                                } else {
                                    setState(26);
                                }
                                return false;
                            }
                            ballX = trackWidth << 8;
                            velX = -velX >> 2;
                            velY >>= 2;
                            offsidePossible = false;
                            playSound();
                        }
                    } else if (ballY < 0) {
                        // Over the top touchline the throw goes to the team that did not touch
                        // last: 8 for blue after red, 7 for red after blue. focusCar must not be
                        // null here.
                        if (focusCar.leftSide) {
                            nextState = 8;
                        } else {
                            nextState = 7;
                        }
                        setState(26);
                    } else if (ballY > trackHeight << 8) {
                        // The bottom touchline uses 10 and 9 the same way. Touchline exits change
                        // state but still let update return true.
                        if (focusCar.leftSide) {
                            nextState = 10;
                        } else {
                            nextState = 9;
                        }
                        setState(26);
                    }

                    // A foul flagged this frame ends the frame; checkFoul has already entered the
                    // pause state.
                    if (!checkFoul()) {
                        return false;
                    }

                    break;
                // Red corner. The player picks a receiver and charges while the CPU just waits;
                // then the taker makes two run-up steps and kicks.
                case 3:
                case 4:
                    findNearestCars();
                    moveBall();
                    if (playerCars == redCars) {
                        if (boostLevel == 0) {
                            // keys select the pass receiver
                            if (stateTimer > 0 && (keyLeft || keyUp)) {
                                // Setting stateTimer to -6 makes the next change wait seven
                                // frames, since changes need stateTimer above 0.
                                stateTimer = -6;
                                // Cycles upward through the upper half of the indices, wrapping to
                                // carCount >> 1 and skipping inactive cars; with 11 cars the
                                // receivers are 5..10.
                                lastIndex++;
                                if (lastIndex >= carCount) {
                                    lastIndex = carCount >> 1;
                                }
                                while (!redCars[lastIndex].active) {
                                    lastIndex = lastIndex + 1 < carCount ? lastIndex + 1 : carCount >> 1;
                                }
                            }
                            if (stateTimer > 0 && (keyRight || keyDown)) {
                                stateTimer = -6;
                                lastIndex--;
                                if (lastIndex < carCount >> 1) {
                                    lastIndex = carCount - 1;
                                }
                                while (!redCars[lastIndex].active) {
                                    lastIndex = lastIndex - 1 < carCount >> 1 ? carCount - 1 : lastIndex - 1;
                                }
                            }
                            // The aim is 2 pixels left of the receiver.
                            targetX = redCars[lastIndex].drawX - 512;
                            targetY = redCars[lastIndex].drawY;
                            if (keyAction) {
                                boostLevel = 1;
                            }
                        } else if (!chargeDone) {
                            // The charge builds by 8 per frame until the key is released or the
                            // level passes 0xff.
                            boostLevel += 8;
                            if (!keyAction || boostLevel > 0xff) {
                                chargeDone = true;
                            }
                        } else if (stateTimer > 1) {
                            // One run-up step every two frames: 4 pixels left and 4 pixels toward
                            // the pitch. The kick comes on frame 2.
                            stateTimer = 0;
                            redCars[focusIndex].drawX -= 1024;
                            if (state == 4) {
                                redCars[focusIndex].drawY -= 1024;
                            } else {
                                redCars[focusIndex].drawY += 1024;
                            }
                            redCars[focusIndex].frame++;
                            if (redCars[focusIndex].frame == 2) {
                                if (boostLevel > 0xff) {
                                    boostLevel = 0xff;
                                }
                                // Power is capped at 0xff, then becomes (b >> 1) + 176, giving
                                // 176..303. The aim offset in whole pixels times this power is the
                                // kick offset in fixed point, a factor of power / 256. A 17-frame
                                // charge (b = 137) gives 244, about 0.95 of the aim distance.
                                boostLevel = (boostLevel >> 1) + 128;
                                boostLevel += 48;
                                // The state switches to open play directly, keeping stateTimer and
                                // targets; prevState becomes 2 as well.
                                state = 2;
                                game.clockFrozen = false;
                                prevState = state;
                                int dx = targetX - ballX >> 8;
                                int dy = targetY - ballY >> 8;
                                dx *= boostLevel;
                                dy *= boostLevel;
                                // kickBall clears focusIndex, so the kicker's index is saved
                                // for the state change after it.
                                int fi = focusIndex;
                                kickBall(redCars[focusIndex], dx + ballX, dy + ballY, false);
                                redCars[fi].setState(12);
                                boostLevel = 0;
                                playerFocus = false;
                            }
                        }
                    } else {
                        // The CPU corner waits 21 frames instead of charging.
                        if (!chargeDone) {
                            if (stateTimer > 20) {
                                chargeDone = true;
                            }
                        } else if (stateTimer > 1) {
                            stateTimer = 0;
                            redCars[focusIndex].drawX -= 1024;
                            if (state == 4) {
                                redCars[focusIndex].drawY -= 1024;
                            } else {
                                redCars[focusIndex].drawY += 1024;
                            }
                            redCars[focusIndex].frame++;
                            if (redCars[focusIndex].frame == 2) {
                                state = 2;
                                game.clockFrozen = false;
                                prevState = state;
                                // The CPU taker is snapped onto the ball and kicks to a random
                                // point 30..159 pixels from the right end, anywhere within the
                                // goal mouth's height.
                                redCars[focusIndex].drawX = ballX;
                                redCars[focusIndex].drawY = ballY;
                                targetX = trackWidth - 30 - nextRandom(130) << 8;
                                targetY = topLimit + nextRandom(bottomLimit - topLimit);
                                int fi = focusIndex;
                                kickBall(redCars[focusIndex], targetX, targetY, false);
                                redCars[fi].setState(12);
                            }
                        }
                    }
                    break;
                // Blue corner, mirroring cases 3 and 4: run-up steps go right, and state 6 steps
                // upward.
                case 5:
                case 6:
                    findNearestCars();
                    moveBall();
                    if (playerCars == blueCars) {
                        if (boostLevel == 0) {
                            // keys select the pass receiver
                            if (stateTimer > 0 && (keyLeft || keyUp)) {
                                stateTimer = -6;
                                lastIndex++;
                                if (lastIndex >= carCount) {
                                    lastIndex = carCount >> 1;
                                }
                                while (!blueCars[lastIndex].active) {
                                    lastIndex = lastIndex + 1 < carCount ? lastIndex + 1 : carCount >> 1;
                                }
                            }
                            if (stateTimer > 0 && (keyRight || keyDown)) {
                                stateTimer = -6;
                                lastIndex--;
                                if (lastIndex < carCount >> 1) {
                                    lastIndex = carCount - 1;
                                }
                                while (!blueCars[lastIndex].active) {
                                    lastIndex = lastIndex - 1 < carCount >> 1 ? carCount - 1 : lastIndex - 1;
                                }
                            }
                            targetX = blueCars[lastIndex].drawX - 512;
                            targetY = blueCars[lastIndex].drawY;
                            if (keyAction) {
                                boostLevel = 1;
                            }
                        } else if (!chargeDone) {
                            boostLevel += 8;
                            if (!keyAction || boostLevel > 0xff) {
                                chargeDone = true;
                            }
                        } else if (stateTimer > 1) {
                            stateTimer = 0;
                            blueCars[focusIndex].drawX += 1024;
                            if (state == 6) {
                                blueCars[focusIndex].drawY -= 1024;
                            } else {
                                blueCars[focusIndex].drawY += 1024;
                            }
                            blueCars[focusIndex].frame++;
                            if (blueCars[focusIndex].frame == 2) {
                                if (boostLevel > 0xff) {
                                    boostLevel = 0xff;
                                }
                                boostLevel = (boostLevel >> 1) + 128;
                                boostLevel += 48;
                                state = 2;
                                game.clockFrozen = false;
                                prevState = state;
                                blueCars[focusIndex].drawX = ballX;
                                blueCars[focusIndex].drawY = ballY;
                                int dx = targetX - ballX >> 8;
                                int dy = targetY - ballY >> 8;
                                dx *= boostLevel;
                                dy *= boostLevel;
                                int fi = focusIndex;
                                kickBall(blueCars[focusIndex], dx + ballX, dy + ballY, false);
                                blueCars[fi].setState(12);
                                boostLevel = 0;
                                playerFocus = false;
                            }
                        }
                    } else {
                        if (!chargeDone) {
                            if (stateTimer > 20) {
                                chargeDone = true;
                            }
                        } else if (stateTimer > 1) {
                            stateTimer = 0;
                            blueCars[focusIndex].drawX += 1024;
                            if (state == 6) {
                                blueCars[focusIndex].drawY -= 1024;
                            } else {
                                blueCars[focusIndex].drawY += 1024;
                            }
                            blueCars[focusIndex].frame++;
                            if (blueCars[focusIndex].frame == 2) {
                                state = 2;
                                game.clockFrozen = false;
                                prevState = state;
                                blueCars[focusIndex].drawX = ballX;
                                blueCars[focusIndex].drawY = ballY;
                                targetX = 30 + nextRandom(130) << 8;
                                targetY = topLimit + nextRandom(bottomLimit - topLimit);
                                int fi = focusIndex;
                                kickBall(blueCars[focusIndex], targetX, targetY, false);
                                blueCars[fi].setState(12);
                            }
                        }
                    }
                    break;
                // Red throw-in.
                case 7:
                case 9:
                    findNearestCars();
                    moveBall();
                    if (redCars == playerCars) {
                        if (boostLevel == 0) {
                            // keys move target cursor
                            if (keyLeft) {
                                targetX -= 512;
                                if (targetX < 256) {
                                    targetX = 256;
                                }
                            }
                            if (keyRight) {
                                targetX += 512;
                                // The aim stays at least 1 pixel inside each edge.
                                if (targetX > trackWidth - 1 << 8) {
                                    targetX = trackWidth - 1 << 8;
                                }
                            }
                            if (keyUp) {
                                targetY -= 512;
                                if (targetY < 256) {
                                    targetY = 256;
                                }
                            }
                            if (keyDown) {
                                targetY += 512;
                                if (targetY > trackHeight - 1 << 8) {
                                    targetY = trackHeight - 1 << 8;
                                }
                            }
                            if (keyAction) {
                                boostLevel = 1;
                            }
                        } else {
                            // Unlike corners, a throw has no run-up. It leaves as soon as the
                            // charge ends, with the same 176..303 power and a lift of 7680 through
                            // kickBallLofted.
                            boostLevel += 8;
                            if (!keyAction || boostLevel > 0xff) {
                                if (boostLevel > 0xff) {
                                    boostLevel = 0xff;
                                }
                                boostLevel = (boostLevel >> 1) + 128;
                                boostLevel += 48;
                                state = 2;
                                game.clockFrozen = false;
                                prevState = state;
                                redCars[focusIndex].drawX = ballX;
                                redCars[focusIndex].drawY = ballY;
                                int dx = targetX - ballX >> 8;
                                int dy = targetY - ballY >> 8;
                                dx *= boostLevel;
                                dy *= boostLevel;
                                kickBallLofted(redCars[focusIndex], dx + ballX, dy + ballY, 7680);
                                boostLevel = 0;
                                playerFocus = false;
                            }
                        }
                    } else if (stateTimer > 20) {
                        // The CPU throws after 21 frames, along the thrower's pose and toward any
                        // teammate found in that direction.
                        state = 2;
                        game.clockFrozen = false;
                        prevState = state;
                        kickAlongPose(redCars[focusIndex], 7680);
                    }
                    break;
                // Blue throw-in, mirroring cases 7 and 9.
                case 8:
                case 10:
                    findNearestCars();
                    moveBall();
                    if (blueCars == playerCars) {
                        if (boostLevel == 0) {
                            // keys move target cursor
                            if (keyLeft) {
                                targetX -= 512;
                                if (targetX < 256) {
                                    targetX = 256;
                                }
                            }
                            if (keyRight) {
                                targetX += 512;
                                if (targetX > trackWidth - 1 << 8) {
                                    targetX = trackWidth - 1 << 8;
                                }
                            }
                            if (keyUp) {
                                targetY -= 512;
                                if (targetY < 256) {
                                    targetY = 256;
                                }
                            }
                            if (keyDown) {
                                targetY += 512;
                                if (targetY > trackHeight - 1 << 8) {
                                    targetY = trackHeight - 1 << 8;
                                }
                            }
                            if (keyAction) {
                                boostLevel = 1;
                            }
                        } else {
                            boostLevel += 8;
                            if (!keyAction || boostLevel > 0xff) {
                                if (boostLevel > 0xff) {
                                    boostLevel = 0xff;
                                }
                                boostLevel = (boostLevel >> 1) + 128;
                                boostLevel += 48;
                                state = 2;
                                game.clockFrozen = false;
                                prevState = state;
                                blueCars[focusIndex].drawX = ballX;
                                blueCars[focusIndex].drawY = ballY;
                                int dx = targetX - ballX >> 8;
                                int dy = targetY - ballY >> 8;
                                dx *= boostLevel;
                                dy *= boostLevel;
                                kickBallLofted(blueCars[focusIndex], dx + ballX, dy + ballY, 7680);
                                boostLevel = 0;
                                playerFocus = false;
                            }
                        }
                    } else if (stateTimer > 20) {
                        state = 2;
                        game.clockFrozen = false;
                        prevState = state;
                        kickAlongPose(blueCars[focusIndex], 7680);
                    }
                    break;
                case 11:
                    // ---- red free kick: line up, charge, run-up ----
                    findNearestCars();
                    moveBall();
                    // While lining up, the kicker stands on the far side of the ball from the aim.
                    // The pose moveBall derives from the aim picks the offset; pose 3, for
                    // example, stands 24 pixels left and 3 pixels below.
                    if (redCars == playerCars) {
                        if (!chargeDone) {
                            switch (redCars[focusIndex].pose) {
                                case 0:
                                    redCars[focusIndex].drawX = ballX + 6144;
                                    redCars[focusIndex].drawY = ballY + 768;
                                    break;
                                case 1:
                                    redCars[focusIndex].drawX = ballX + 4608;
                                    redCars[focusIndex].drawY = ballY + 4608;
                                    break;
                                case 2:
                                    redCars[focusIndex].drawX = ballX + 4608;
                                    redCars[focusIndex].drawY = ballY - 3840;
                                    break;
                                case 3:
                                    redCars[focusIndex].drawX = ballX - 6144;
                                    redCars[focusIndex].drawY = ballY + 768;
                                    break;
                                case 4:
                                    redCars[focusIndex].drawX = ballX - 4608;
                                    redCars[focusIndex].drawY = ballY + 4608;
                                    break;
                                case 5:
                                    redCars[focusIndex].drawX = ballX - 4608;
                                    redCars[focusIndex].drawY = ballY - 3840;
                                    break;
                                case 6:
                                    redCars[focusIndex].drawX = ballX;
                                    redCars[focusIndex].drawY = ballY + 5888;
                                    break;
                                case 7:
                                    redCars[focusIndex].drawX = ballX;
                                    redCars[focusIndex].drawY = ballY - 4864;
                                    break;
                                default:
                                    break;
                            }
                            if (boostLevel == 0) {
                                // keys move target cursor
                                if (keyLeft) {
                                    targetX -= 512;
                                    if (targetX < 256) {
                                        targetX = 256;
                                    }
                                }
                                if (keyRight) {
                                    targetX += 512;
                                    if (targetX > trackWidth - 1 << 8) {
                                        targetX = trackWidth - 1 << 8;
                                    }
                                }
                                if (keyUp) {
                                    targetY -= 512;
                                    if (targetY < 256) {
                                        targetY = 256;
                                    }
                                }
                                if (keyDown) {
                                    targetY += 512;
                                    if (targetY > trackHeight - 1 << 8) {
                                        targetY = trackHeight - 1 << 8;
                                    }
                                }
                                if (keyAction) {
                                    boostLevel = 1;
                                }
                            } else {
                                boostLevel += 8;
                                if (!keyAction || boostLevel > 0xff) {
                                    chargeDone = true;
                                }
                            }
                        } else if (stateTimer > 1) {
                            // Run-up: every two frames the kicker steps back toward the ball, 6
                            // pixels straight or 4 on each axis diagonally, from its pose offset.
                            stateTimer = 0;
                            switch (redCars[focusIndex].pose) {
                                case 0:
                                    redCars[focusIndex].drawX -= 1536;
                                    break;
                                case 1:
                                    redCars[focusIndex].drawX -= 1024;
                                    redCars[focusIndex].drawY -= 1024;
                                    break;
                                case 2:
                                    redCars[focusIndex].drawX -= 1024;
                                    redCars[focusIndex].drawY += 1024;
                                    break;
                                case 3:
                                    redCars[focusIndex].drawX += 1536;
                                    break;
                                case 4:
                                    redCars[focusIndex].drawX += 1024;
                                    redCars[focusIndex].drawY -= 1024;
                                    break;
                                case 5:
                                    redCars[focusIndex].drawX += 1024;
                                    redCars[focusIndex].drawY += 1024;
                                    break;
                                case 6:
                                    redCars[focusIndex].drawY -= 1536;
                                    break;
                                case 7:
                                    redCars[focusIndex].drawY += 1536;
                                    break;
                                default:
                                    break;
                            }
                            redCars[focusIndex].frame++;
                            if (redCars[focusIndex].frame >= 2) {
                                if (boostLevel > 0xff) {
                                    boostLevel = 0xff;
                                }
                                // Free-kick power is capped at 0xff, then becomes (b + 64) * 2. A
                                // full charge gives 638, about 2.5 times the aim offset; the
                                // shortest charge gives (9 + 64) * 2 = 146.
                                boostLevel += 64;
                                boostLevel *= 2;
                                state = 2;
                                game.clockFrozen = false;
                                prevState = state;
                                redCars[focusIndex].drawX = ballX;
                                redCars[focusIndex].drawY = ballY;
                                int dx = targetX - ballX >> 8;
                                int dy = targetY - ballY >> 8;
                                int fi = focusIndex;
                                dx *= boostLevel;
                                dy *= boostLevel;
                                kickBall(redCars[focusIndex], dx + ballX, dy + ballY, false);
                                redCars[fi].setState(12);
                                playerFocus = false;
                                boostLevel = 0;
                            }
                        }
                    } else {
                        // The CPU free-kick taker waits 21 frames, takes two 6-pixel steps right,
                        // and lets chooseKick choose the kick with its goal-area options allowed.
                        if (!chargeDone) {
                            if (stateTimer > 20) {
                                chargeDone = true;
                            }
                        } else if (stateTimer > 1) {
                            stateTimer = 0;
                            redCars[focusIndex].drawX += 1536;
                            redCars[focusIndex].frame++;
                            if (redCars[focusIndex].frame == 2) {
                                state = 2;
                                game.clockFrozen = false;
                                prevState = state;
                                int fi = focusIndex;
                                chooseKick(redCars[focusIndex], true, false);
                                redCars[fi].setState(12);
                            }
                        }
                    }
                    break;
                case 12:
                    // ---- blue free kick: line up, charge, run-up ----
                    findNearestCars();
                    moveBall();
                    // Blue free kick, mirroring case 11; the kick comes exactly on frame 2.
                    if (blueCars == playerCars) {
                        if (!chargeDone) {
                            switch (blueCars[focusIndex].pose) {
                                case 0:
                                    blueCars[focusIndex].drawX = ballX + 6144;
                                    blueCars[focusIndex].drawY = ballY + 768;
                                    break;
                                case 1:
                                    blueCars[focusIndex].drawX = ballX + 4608;
                                    blueCars[focusIndex].drawY = ballY + 4608;
                                    break;
                                case 2:
                                    blueCars[focusIndex].drawX = ballX + 4608;
                                    blueCars[focusIndex].drawY = ballY - 3840;
                                    break;
                                case 3:
                                    blueCars[focusIndex].drawX = ballX - 6144;
                                    blueCars[focusIndex].drawY = ballY + 768;
                                    break;
                                case 4:
                                    blueCars[focusIndex].drawX = ballX - 4608;
                                    blueCars[focusIndex].drawY = ballY + 4608;
                                    break;
                                case 5:
                                    blueCars[focusIndex].drawX = ballX - 4608;
                                    blueCars[focusIndex].drawY = ballY - 3840;
                                    break;
                                case 6:
                                    blueCars[focusIndex].drawX = ballX;
                                    blueCars[focusIndex].drawY = ballY + 5888;
                                    break;
                                case 7:
                                    blueCars[focusIndex].drawX = ballX;
                                    blueCars[focusIndex].drawY = ballY - 4864;
                                    break;
                                default:
                                    break;
                            }
                            if (boostLevel == 0) {
                                // keys move target cursor
                                if (keyLeft) {
                                    targetX -= 512;
                                    if (targetX < 256) {
                                        targetX = 256;
                                    }
                                }
                                if (keyRight) {
                                    targetX += 512;
                                    if (targetX > trackWidth - 1 << 8) {
                                        targetX = trackWidth - 1 << 8;
                                    }
                                }
                                if (keyUp) {
                                    targetY -= 512;
                                    if (targetY < 256) {
                                        targetY = 256;
                                    }
                                }
                                if (keyDown) {
                                    targetY += 512;
                                    if (targetY > trackHeight - 1 << 8) {
                                        targetY = trackHeight - 1 << 8;
                                    }
                                }
                                if (keyAction) {
                                    boostLevel = 1;
                                }
                            } else {
                                boostLevel += 8;
                                if (!keyAction || boostLevel > 0xff) {
                                    chargeDone = true;
                                }
                            }
                        } else if (stateTimer > 1) {
                            stateTimer = 0;
                            switch (blueCars[focusIndex].pose) {
                                case 0:
                                    blueCars[focusIndex].drawX -= 1536;
                                    break;
                                case 1:
                                    blueCars[focusIndex].drawX -= 1024;
                                    blueCars[focusIndex].drawY -= 1024;
                                    break;
                                case 2:
                                    blueCars[focusIndex].drawX -= 1024;
                                    blueCars[focusIndex].drawY += 1024;
                                    break;
                                case 3:
                                    blueCars[focusIndex].drawX += 1536;
                                    break;
                                case 4:
                                    blueCars[focusIndex].drawX += 1024;
                                    blueCars[focusIndex].drawY -= 1024;
                                    break;
                                case 5:
                                    blueCars[focusIndex].drawX += 1024;
                                    blueCars[focusIndex].drawY += 1024;
                                    break;
                                case 6:
                                    blueCars[focusIndex].drawY -= 1536;
                                    break;
                                case 7:
                                    blueCars[focusIndex].drawY += 1536;
                                    break;
                                default:
                                    break;
                            }
                            blueCars[focusIndex].frame++;
                            if (blueCars[focusIndex].frame == 2) {
                                if (boostLevel > 0xff) {
                                    boostLevel = 0xff;
                                }
                                boostLevel += 64;
                                boostLevel *= 2;
                                state = 2;
                                game.clockFrozen = false;
                                prevState = state;
                                blueCars[focusIndex].drawX = ballX;
                                blueCars[focusIndex].drawY = ballY;
                                int dx = targetX - ballX >> 8;
                                int dy = targetY - ballY >> 8;
                                int fi = focusIndex;
                                dx *= boostLevel;
                                dy *= boostLevel;
                                kickBall(blueCars[focusIndex], dx + ballX, dy + ballY, false);
                                blueCars[fi].setState(12);
                                playerFocus = false;
                                boostLevel = 0;
                            }
                        }
                    } else {
                        // The CPU blue kicker steps 6 pixels left.
                        if (!chargeDone) {
                            if (stateTimer > 20) {
                                chargeDone = true;
                            }
                        } else if (stateTimer > 1) {
                            stateTimer = 0;
                            blueCars[focusIndex].drawX -= 1536;
                            blueCars[focusIndex].frame++;
                            if (blueCars[focusIndex].frame == 2) {
                                state = 2;
                                game.clockFrozen = false;
                                prevState = state;
                                int fi = focusIndex;
                                chooseKick(blueCars[focusIndex], true, false);
                                blueCars[fi].setState(12);
                            }
                        }
                    }
                    break;
                case 13:
                    // ---- red keeper holds the ball: charge picks the receiver ----
                    if (redCars == playerCars) {
                        if (boostLevel == 0) {
                            // The keeper may start a charge only when not facing pose 6, 1, 0, 2
                            // or 7, unless 300 frames have passed. Once the key is pressed or time
                            // runs out, the rest of the branch is skipped this frame.
                            if (keyAction || stateTimer > 300) {
                                if (playerCars[0].pose != 6 && playerCars[0].pose != 1 && playerCars[0].pose != 0
                                        && playerCars[0].pose != 2 && playerCars[0].pose != 7 || stateTimer > 300) {
                                    boostLevel = 1;
                                }
                                break;
                            }
                        } else {
                            boostLevel += 8;
                            if (boostLevel > 0xff || !keyAction) {
                                if (boostLevel > 0xff) {
                                    boostLevel = 0xff;
                                }
                                boostLevel = (boostLevel >> 1) + 128;
                                // The charge picks the receiver, not the power. (b >> 1) + 128
                                // gives 132..255, and b * carCount / 384 maps it to a slot clamped
                                // to 2..carCount - 3. With 11 cars a full charge gives slot 7 and
                                // the shortest slot 3; the receiver is that slot or the next.
                                int slot = boostLevel * carCount / 384;
                                if (slot < 2) {
                                    slot = 2;
                                }
                                if (slot >= carCount - 2) {
                                    slot = carCount - 3;
                                }
                                int receiver = slot + nextRandom(2);
                                targetX = playerCars[receiver].drawX;
                                targetY = playerCars[receiver].drawY;
                                // targetX/targetY are set to the receiver before the keeper enters
                                // Unit state 6, and play resumes directly in state 2 with the
                                // action key consumed.
                                playerCars[0].setState(6);
                                keyAction = false;
                                prevKeyAction = false;
                                inPlay = true;
                                state = 2;
                                game.clockFrozen = false;
                                prevState = state;
                                boostLevel = 0;
                                break;
                            }
                        }
                    }
                    // Consuming the action key makes prevKeyAction end the frame false, so a held
                    // key is never seen as held here.
                    if (keyAction) {
                        keyAction = false;
                        prevKeyAction = false;
                    }
                    // Hold times are refreshed here without bump detection.
                    if (keyLeft) {
                        leftHoldTime = 6;
                    } else if (leftHoldTime > 0) {
                        leftHoldTime--;
                    }
                    if (keyRight) {
                        rightHoldTime = 6;
                    } else if (rightHoldTime > 0) {
                        rightHoldTime--;
                    }
                    if (keyUp) {
                        upHoldTime = 6;
                    } else if (upHoldTime > 0) {
                        upHoldTime--;
                    }
                    if (keyDown) {
                        downHoldTime = 6;
                    } else if (downHoldTime > 0) {
                        downHoldTime--;
                    }
                    findNearestCars();
                    // Both teams update, regardless of bothTeams.
                    for (i = 0; i < carCount; i++) {
                        redCars[i].update(ballX, ballY);
                        blueCars[i].update(ballX, ballY);
                    }
                    moveBall();
                    // The ball can still leave over a touchline while the keeper holds or plays
                    // it.
                    if (ballY < 0) {
                        if (focusCar.leftSide) {
                            nextState = 8;
                        } else {
                            nextState = 7;
                        }
                        setState(26);
                    } else if (ballY > trackHeight << 8) {
                        if (focusCar.leftSide) {
                            nextState = 10;
                        } else {
                            nextState = 9;
                        }
                        setState(26);
                    }
                    if (!checkFoul()) {
                        return false;
                    }
                    break;
                case 14:
                    // ---- blue keeper holds the ball: charge picks the receiver ----
                    if (blueCars == playerCars) {
                        // The blue keeper cannot charge while facing pose 6, 4, 3, 5 or 7. Unlike
                        // the red branch, a press does not skip the rest of the frame.
                        if (boostLevel == 0) {
                            if ((keyAction || stateTimer > 300) && (playerCars[0].pose != 6 && playerCars[0].pose != 4
                                    && playerCars[0].pose != 3 && playerCars[0].pose != 5
                                    && playerCars[0].pose != 7 || stateTimer > 300)) {
                                boostLevel = 1;
                            }
                        } else {
                            boostLevel += 8;
                            if (boostLevel > 0xff || !keyAction) {
                                if (boostLevel > 0xff) {
                                    boostLevel = 0xff;
                                }
                                boostLevel = (boostLevel >> 1) + 128;
                                int slot = boostLevel * carCount / 384;
                                if (slot < 2) {
                                    slot = 2;
                                }
                                if (slot >= carCount - 2) {
                                    slot = carCount - 3;
                                }
                                int receiver = slot + nextRandom(2);
                                targetX = playerCars[receiver].drawX;
                                targetY = playerCars[receiver].drawY;
                                playerCars[0].setState(6);
                                keyAction = false;
                                prevKeyAction = false;
                                inPlay = true;
                                state = 2;
                                game.clockFrozen = false;
                                prevState = state;
                                boostLevel = 0;
                            }
                        }
                    }
                    if (keyAction) {
                        keyAction = false;
                        prevKeyAction = false;
                    }
                    if (keyLeft) {
                        leftHoldTime = 6;
                    } else if (leftHoldTime > 0) {
                        leftHoldTime--;
                    }
                    if (keyRight) {
                        rightHoldTime = 6;
                    } else if (rightHoldTime > 0) {
                        rightHoldTime--;
                    }
                    if (keyUp) {
                        upHoldTime = 6;
                    } else if (upHoldTime > 0) {
                        upHoldTime--;
                    }
                    if (keyDown) {
                        downHoldTime = 6;
                    } else if (downHoldTime > 0) {
                        downHoldTime--;
                    }
                    findNearestCars();
                    for (i = 0; i < carCount; i++) {
                        redCars[i].update(ballX, ballY);
                        blueCars[i].update(ballX, ballY);
                    }
                    moveBall();
                    if (ballY < 0) {
                        if (focusCar.leftSide) {
                            nextState = 8;
                        } else {
                            nextState = 7;
                        }
                        setState(26);
                    } else if (ballY > trackHeight << 8) {
                        if (focusCar.leftSide) {
                            nextState = 10;
                        } else {
                            nextState = 9;
                        }
                        setState(26);
                    }
                    if (!checkFoul()) {
                        return false;
                    }
                    break;
                // After red's goal, once the canvas leaves eventType 6, blue kicks off and the
                // canvas is told of the goal.
                case 15:
                    if (game.eventType != 6) {
                        setState(1);
                        game.markCrowdTime();
                    }
                    break;
                // After blue's goal, red kicks off the same way.
                case 16:
                    if (game.eventType != 6) {
                        setState(0);
                        game.markCrowdTime();
                    }
                    break;
                case 17:
                    // The red keeper keeps updating only while in Unit state 4, and otherwise
                    // stands in pose 7. After 80 frames the keeper ball (13) begins.
                    if (redCars[0].state == 4) {
                        redCars[0].update(ballX, ballY);
                    } else {
                        redCars[0].frame = 0;
                        redCars[0].pose = 7;
                    }
                    moveBall();
                    if (stateTimer > 80) {
                        setState(13);
                    }
                    break;
                case 18:
                    if (blueCars[0].state == 4) {
                        blueCars[0].update(ballX, ballY);
                    } else {
                        blueCars[0].frame = 0;
                        blueCars[0].pose = 7;
                    }
                    moveBall();
                    if (stateTimer > 80) {
                        setState(14);
                    }
                    break;
                case 19:
                    // ---- red penalty: the aim marker sweeps the goal mouth ----
                    findNearestCars();
                    moveBall();
                    if (!chargeDone) {
                        // Until the charge starts, the keeper acts and the aim marker sweeps.
                        if (boostLevel == 0) {
                            actionTimer--;
                            if (actionTimer <= 0) {
                                // Every 12..37 frames the keeper draws an actionMode of 0..4.
                                // Values 3 or 4, a two-in-five chance, start a dive from frame 3.
                                actionTimer = 12 + nextRandom(26);
                                actionMode = nextRandom(5);
                                if (actionMode >= 3) {
                                    actionMode = 3;
                                    blueCars[0].frame = 3;
                                }
                            }
                            if (actionMode == 3) {
                                blueCars[0].pose = 18;
                                // The dive advances one frame every four frames up to frame 5;
                                // actionMode 4 then returns the keeper to standing.
                                if ((stateTimer & 3) == 0) {
                                    blueCars[0].frame++;
                                    if (blueCars[0].frame > 5) {
                                        blueCars[0].frame = 5;
                                        actionMode = 4;
                                    }
                                }
                            } else {
                                blueCars[0].pose = 0;
                                blueCars[0].frame = 0;
                            }
                            blueCars[0].drawX = trackWidth - 4 << 8;
                            if (aimMovingDown) {
                                goalY += 4;
                                // The sweep runs 4 pixels a frame between the mouth limits widened
                                // by 16 pixels (4096), converted to pixels.
                                if (goalY > bottomLimit + 4096 >> 8) {
                                    goalY = bottomLimit + 4096 >> 8;
                                    aimMovingDown = false;
                                }
                            } else {
                                goalY -= 4;
                                if (goalY < topLimit - 4096 >> 8) {
                                    goalY = topLimit - 4096 >> 8;
                                    aimMovingDown = true;
                                }
                            }
                            if (redCars == playerCars) {
                                if (keyAction) {
                                    boostLevel = 1;
                                }
                            } else {
                                // CPU: once stateTimer passes 0xff it is reset to 192..319 and the
                                // charge starts.
                                if (stateTimer > 0xff) {
                                    stateTimer = 192 + nextRandom(128);
                                    boostLevel = 1;
                                }
                            }
                        } else {
                            // The player's charge ends on release or past 0xff. The CPU's ends
                            // past 0xff or once stateTimer passes 0xff. So a reset to 300 ends it
                            // the next frame at 9, while a reset to 200 lets it run the full 32
                            // frames.
                            boolean chargeEnded = false;
                            boostLevel += 8;
                            if (redCars == playerCars) {
                                if (boostLevel > 0xff || !keyAction) {
                                    chargeEnded = true;
                                }
                            } else if (boostLevel > 0xff || stateTimer > 0xff) {
                                chargeEnded = true;
                            }
                            if (chargeEnded) {
                                chargeDone = true;
                            }
                        }
                    } else if (stateTimer > 2) {
                        // Run-up: a 6-pixel step every three frames, with the shot on frame 2.
                        stateTimer = 0;
                        redCars[focusIndex].drawX += 1536;
                        redCars[focusIndex].frame++;
                        if (redCars[focusIndex].frame == 2) {
                            if (boostLevel > 0xff) {
                                boostLevel = 0xff;
                            }
                            state = 2;
                            game.clockFrozen = false;
                            prevState = state;
                            // goalX/goalY are pixels and are shifted into fixed point. The vector
                            // to the marker is scaled by (b + 153) / 128: a full 0xff charge gives
                            // about 3.2 times, a charge of 9 about 1.27.
                            int goalX2 = goalX << 8;
                            int goalY2 = goalY << 8;
                            int dx = goalX2 - ballX;
                            int dy = goalY2 - ballY;
                            int dist = boostLevel;
                            if ((dist += 153) < 40) {
                                dist = 40;
                            }
                            dx = dx * dist;
                            dy = dy * dist;
                            dx >>= 7;
                            dy >>= 7;
                            if (redCars != playerCars) {
                                // CPU shot: random lateral spread
                                dy += nextRandom(16384) - 8192;
                            }
                            int fi = focusIndex;
                            kickBall(redCars[focusIndex], dx + ballX, dy + ballY, false);
                            // The blue keeper enters Unit state 4 as the shot leaves.
                            blueCars[0].setState(4);
                            redCars[fi].setState(12);
                            boostLevel = 0;
                        }
                    }
                    break;
                case 20:
                    // ---- blue penalty: the aim marker sweeps the goal mouth ----
                    findNearestCars();
                    moveBall();
                    if (!chargeDone) {
                        if (boostLevel == 0) {
                            actionTimer--;
                            if (actionTimer <= 0) {
                                actionTimer = 12 + nextRandom(26);
                                actionMode = nextRandom(5);
                                if (actionMode >= 3) {
                                    actionMode = 3;
                                    // The red keeper's dive runs frames 0..2 instead of 3..5.
                                    redCars[0].frame = 0;
                                }
                            }
                            if (actionMode == 3) {
                                redCars[0].pose = 18;
                                if ((stateTimer & 3) == 0) {
                                    redCars[0].frame++;
                                    if (redCars[0].frame > 2) {
                                        redCars[0].frame = 2;
                                        actionMode = 4;
                                    }
                                }
                            } else {
                                redCars[0].pose = 3;
                                redCars[0].frame = 0;
                            }
                            // The red keeper is pinned 4.5 pixels (1152) from the left end.
                            redCars[0].drawX = 1152;
                            if (aimMovingDown) {
                                goalY += 4;
                                if (goalY > bottomLimit + 4096 >> 8) {
                                    goalY = bottomLimit + 4096 >> 8;
                                    aimMovingDown = false;
                                }
                            } else {
                                goalY -= 4;
                                if (goalY < topLimit - 4096 >> 8) {
                                    goalY = topLimit - 4096 >> 8;
                                    aimMovingDown = true;
                                }
                            }
                            if (blueCars == playerCars) {
                                if (keyAction) {
                                    boostLevel = 1;
                                }
                            } else {
                                if (stateTimer > 0xff) {
                                    stateTimer = 192 + nextRandom(128);
                                    boostLevel = 1;
                                }
                            }
                        } else {
                            boolean chargeEnded = false;
                            boostLevel += 8;
                            if (blueCars == playerCars) {
                                if (boostLevel > 0xff || !keyAction) {
                                    chargeEnded = true;
                                }
                            } else if (boostLevel > 0xff || stateTimer > 0xff) {
                                chargeEnded = true;
                            }
                            if (chargeEnded) {
                                chargeDone = true;
                            }
                        }
                    } else if (stateTimer > 2) {
                        stateTimer = 0;
                        blueCars[focusIndex].drawX -= 1536;
                        blueCars[focusIndex].frame++;
                        if (blueCars[focusIndex].frame == 2) {
                            if (boostLevel > 0xff) {
                                boostLevel = 0xff;
                            }
                            state = 2;
                            game.clockFrozen = false;
                            prevState = state;
                            int goalX2 = goalX << 8;
                            int goalY2 = goalY << 8;
                            int dx = goalX2 - ballX;
                            int dy = goalY2 - ballY;
                            int dist = boostLevel;
                            if ((dist += 153) < 40) {
                                dist = 40;
                            }
                            dx = dx * dist;
                            dy = dy * dist;
                            dx >>= 7;
                            dy >>= 7;
                            if (blueCars != playerCars) {
                                // CPU shot: random lateral spread
                                dy += nextRandom(16384) - 8192;
                            }
                            int fi = focusIndex;
                            kickBall(blueCars[focusIndex], dx + ballX, dy + ballY, false);
                            redCars[0].setState(4);
                            blueCars[fi].setState(12);
                            boostLevel = 0;
                            playerFocus = false;
                        }
                    }
                    break;
                case 21:
                    // camera pans across before kick-off
                    bgOffsetX += 256;
                    // The pan adds one pixel (256) per frame; reaching its stop starts the
                    // kick-off.
                    if (bgOffsetX > (trackWidth << 7) - (viewWidth << 7)) {
                        bgOffsetX = (trackWidth << 7) - (viewWidth << 7);
                        setState(0);
                    }
                    break;
                case 22:
                    // After 50 frames, a blue car with 2 or more bookings goes off through 24;
                    // otherwise red takes the free kick (11).
                    if (stateTimer > 50) {
                        if (blueCars[selectedIndex].bookings >= 2) {
                            nextState = 24;
                            setState(26);
                            break;
                        }
                        setState(11);
                    }
                    break;
                case 23:
                    if (stateTimer > 50) {
                        if (redCars[selectedIndex].bookings >= 2) {
                            nextState = 25;
                            setState(26);
                            break;
                        }
                        setState(12);
                    }
                    break;
                case 24:
                case 25:
                    // After 50 frames the booked car leaves the pitch (30).
                    if (stateTimer > 50) {
                        setState(30);
                    }
                    break;
                case 26:
                    moveBall();
                    // For restarts other than goals, the pause lasts 31 frames, then switches to
                    // nextState.
                    if (nextState != 15 && nextState != 16) {
                        // keep the ball outside the goal mouth
                        if (ballY < trackHeight << 7) {
                            // Meanwhile the ball is kept 8 pixels (2048) outside the goal mouth:
                            // at most topLimit - 2048 in the upper half, at least bottomLimit +
                            // 2048 in the lower half.
                            if (ballY >= topLimit - 2048) {
                                ballY = topLimit - 2048;
                            }
                        } else if (ballY <= bottomLimit + 2048) {
                            ballY = bottomLimit + 2048;
                        }
                        if (stateTimer > 30) {
                            if (nextState == 15) {
                                for (i = 0; i < carCount; i++) {
                                    redCars[i].pose = 8;
                                    redCars[i].frame = 0;
                                }
                            } else if (nextState == 16) {
                                for (i = 0; i < carCount; i++) {
                                    blueCars[i].pose = 8;
                                    blueCars[i].frame = 0;
                                }
                            }
                            setState(nextState);
                            nextState = -1;
                        }
                        break;
                    }
                    // goal celebration: the scoring team runs down, the others stand
                    if (nextState == 15) {
                        // Goal pause: the scoring team runs down the screen 2 pixels a frame,
                        // cycling frames 1..4 every four frames, while the other team stands in
                        // pose 8, frame 3.
                        for (i = 0; i < carCount; i++) {
                            redCars[i].drawY += 512;
                            redCars[i].pose = 7;
                            if ((stateTimer & 3) == 0) {
                                redCars[i].frame++;
                                if (redCars[i].frame > 4) {
                                    redCars[i].frame = 1;
                                }
                            }
                            blueCars[i].pose = 8;
                            blueCars[i].frame = 3;
                        }
                    } else if (nextState == 16) {
                        for (i = 0; i < carCount; i++) {
                            blueCars[i].drawY += 512;
                            blueCars[i].pose = 7;
                            if ((stateTimer & 3) == 0) {
                                blueCars[i].frame++;
                                if (blueCars[i].frame > 4) {
                                    blueCars[i].frame = 1;
                                }
                            }
                            redCars[i].pose = 8;
                            redCars[i].frame = 3;
                        }
                    }
                    // The ball is held within the mouth limits while the goal is shown.
                    if (ballY <= topLimit) {
                        ballY = topLimit;
                    } else if (ballY >= bottomLimit) {
                        ballY = bottomLimit;
                    }
                    // After 21 frames the celebrating team stops at pose 8, frame 0, and the goal
                    // state is entered.
                    if (stateTimer > 20) {
                        if (nextState == 15) {
                            for (i = 0; i < carCount; i++) {
                                redCars[i].pose = 8;
                                redCars[i].frame = 0;
                            }
                        } else if (nextState == 16) {
                            for (i = 0; i < carCount; i++) {
                                blueCars[i].pose = 8;
                                blueCars[i].frame = 0;
                            }
                        }
                        setState(nextState);
                        nextState = -1;
                    }
                    break;
                // Red celebration in phases of 20 frames: running 2 pixels a frame, then 1 pixel a
                // frame in pose 8, then animating in place. Blue stands in pose 8, frame 3. Adding
                // i to stateTimer staggers the frame changes between cars.
                case 27:
                    for (i = 0; i < carCount; i++) {
                        blueCars[i].pose = 8;
                        blueCars[i].frame = 3;
                    }
                    if (stateTimer < 20) {
                        for (i = 0; i < carCount; i++) {
                            redCars[i].pose = 7;
                            redCars[i].drawY += 512;
                            if ((stateTimer + i & 1) == 0) {
                                redCars[i].frame++;
                                if (redCars[i].frame > 3) {
                                    redCars[i].frame = 1;
                                }
                            }
                        }
                    } else if (stateTimer < 40) {
                        for (i = 0; i < carCount; i++) {
                            redCars[i].pose = 8;
                            redCars[i].drawY += 256;
                            if ((stateTimer + i & 3) == 0) {
                                redCars[i].frame++;
                                if (redCars[i].frame > 2) {
                                    redCars[i].frame = 1;
                                }
                            }
                        }
                    } else {
                        for (i = 0; i < carCount; i++) {
                            redCars[i].pose = 8;
                            if ((stateTimer + i & 3) == 0) {
                                redCars[i].frame++;
                                if (redCars[i].frame > 2) {
                                    redCars[i].frame = 1;
                                }
                            }
                        }
                    }
                    break;
                // Blue celebration, mirroring case 27.
                case 28:
                    for (i = 0; i < carCount; i++) {
                        redCars[i].pose = 8;
                        redCars[i].frame = 3;
                    }
                    if (stateTimer < 20) {
                        for (i = 0; i < carCount; i++) {
                            blueCars[i].pose = 7;
                            blueCars[i].drawY += 512;
                            if ((stateTimer + i & 1) == 0) {
                                blueCars[i].frame++;
                                if (blueCars[i].frame > 3) {
                                    blueCars[i].frame = 1;
                                }
                            }
                        }
                    } else if (stateTimer < 40) {
                        for (i = 0; i < carCount; i++) {
                            blueCars[i].pose = 8;
                            blueCars[i].drawY += 256;
                            if ((stateTimer + i & 3) == 0) {
                                blueCars[i].frame++;
                                if (blueCars[i].frame > 2) {
                                    blueCars[i].frame = 1;
                                }
                            }
                        }
                    } else {
                        for (i = 0; i < carCount; i++) {
                            blueCars[i].pose = 8;
                            if ((stateTimer + i & 3) == 0) {
                                blueCars[i].frame++;
                                if (blueCars[i].frame > 2) {
                                    blueCars[i].frame = 1;
                                }
                            }
                        }
                    }
                    break;
                // Every frame keeps all cars heading for the off-pitch point above the top edge,
                // updating them with 0, 0 as the ball position.
                case 29:
                    keyAction = false;
                    prevKeyAction = false;
                    for (i = 0; i < carCount; i++) {
                        redCars[i].homeX = trackWidth << 7;
                        redCars[i].posX = trackWidth << 7;
                        redCars[i].retreatDx = 0;
                        redCars[i].advanceDx = 0;
                        redCars[i].homeY = -20480;
                        redCars[i].posY = -20480;
                        redCars[i].retreatDy = 0;
                        redCars[i].advanceDy = 0;
                        blueCars[i].homeX = trackWidth << 7;
                        blueCars[i].posX = trackWidth << 7;
                        blueCars[i].retreatDx = 0;
                        blueCars[i].advanceDx = 0;
                        blueCars[i].homeY = -20480;
                        blueCars[i].posY = -20480;
                        blueCars[i].retreatDy = 0;
                        blueCars[i].advanceDy = 0;
                        redCars[i].engaged = false;
                        blueCars[i].engaged = false;
                        redCars[i].update(0, 0);
                        blueCars[i].update(0, 0);
                    }
                    break;
                case 30:
                    // the sent-off car walks off the pitch
                    keyAction = false;
                    prevKeyAction = false;
                    if (lastFoulSide == 1) {
                        blueCars[selectedIndex].homeX = trackWidth << 7;
                        blueCars[selectedIndex].posX = trackWidth << 7;
                        blueCars[selectedIndex].retreatDx = 0;
                        blueCars[selectedIndex].advanceDx = 0;
                        blueCars[selectedIndex].homeY = -20480;
                        blueCars[selectedIndex].posY = -20480;
                        blueCars[selectedIndex].retreatDy = 0;
                        blueCars[selectedIndex].advanceDy = 0;
                        blueCars[selectedIndex].engaged = false;
                        blueCars[selectedIndex].update(0, 0);
                        // After 100 frames the car is taken out of play, its bookings are reset,
                        // and the other team takes a free kick.
                        if (stateTimer > 100) {
                            blueCars[selectedIndex].active = false;
                            blueCars[selectedIndex].bookings = 0;
                            setState(11);
                        }
                    } else {
                        redCars[selectedIndex].homeX = trackWidth << 7;
                        redCars[selectedIndex].posX = trackWidth << 7;
                        redCars[selectedIndex].retreatDx = 0;
                        redCars[selectedIndex].advanceDx = 0;
                        redCars[selectedIndex].homeY = -20480;
                        redCars[selectedIndex].posY = -20480;
                        redCars[selectedIndex].retreatDy = 0;
                        redCars[selectedIndex].advanceDy = 0;
                        redCars[selectedIndex].engaged = false;
                        redCars[selectedIndex].update(0, 0);
                        if (stateTimer > 100) {
                            redCars[selectedIndex].active = false;
                            redCars[selectedIndex].bookings = 0;
                            setState(12);
                        }
                    }
                    break;
                case 31:
                case 32:
                    moveBall();
                    // Offside pause: after 50 frames the free kick stored in nextState starts.
                    if (stateTimer > 50) {
                        setState(nextState);
                        nextState = -1;
                    }
                    break;
                case 33:
                    // The view is held 10 pixels above the pitch while cars update with the pitch
                    // centre as the ball position.
                    bgOffsetY = -2560;
                    keyAction = false;
                    prevKeyAction = false;
                    for (i = 0; i < carCount; i++) {
                        redCars[i].engaged = false;
                        blueCars[i].engaged = false;
                        redCars[i].update(trackWidth << 7, trackHeight << 7);
                        blueCars[i].update(trackWidth << 7, trackHeight << 7);
                    }
                    break;
                default:
                    break;
            }
            // Saved last, so the next frame can tell a new press from a held key.
            prevKeyAction = keyAction;
        }
        // Only end-line outcomes and flagged fouls return false.
        return true;
    }

    /**
     * Resolves a foul reported during play: penalty, free kick or sending-off.
     *
     * @return false if a foul was handled this frame
     */
    private boolean checkFoul() {
        // foulSide 1 favours red: a penalty if the ball is past trackWidth - 77 pixels and between
        // 96 and 282 pixels down (24576 and 72192); otherwise a free kick or a booking.
        if (foulSide != 0) {
            if (foulSide == 1) {
                if (ballX > trackWidth - 77 << 8 && ballY > 24576 && ballY < 72192) {
                    nextState = 19;
                } else {
                    // A 22-in-255 chance (about 9 percent) books the blue car at selectedIndex and
                    // raises its bookings. Of those, 70 in 255 (about 27 percent) go straight to
                    // sending-off state 24, and the rest to 22.
                    if (21 >= nextRandom(255)) {
                        blueCars[selectedIndex].bookings++;
                        if (69 >= nextRandom(255)) {
                            nextState = 24;
                        } else {
                            nextState = 22;
                        }
                    } else {
                        nextState = 11;
                    }
                }
            } else {
                // Any other foulSide favours blue, and the penalty area is the first 77 pixels
                // (19712) from the left end.
                if (ballX < 19712 && ballY > 24576 && ballY < 72192) {
                    nextState = 20;
                } else {
                    if (21 >= nextRandom(255)) {
                        redCars[selectedIndex].bookings++;
                        if (69 >= nextRandom(255)) {
                            nextState = 25;
                        } else {
                            nextState = 23;
                        }
                    } else {
                        nextState = 12;
                    }
                }
            }
            // Every foul goes through the pause state, so the restart comes after a delay.
            setState(26);
            return false;
        }
        return true;
    }

    /**
     * Scans both teams for closest cars to the ball, marks them as engaged,
     * and optionally switches the player to "attack" mode automatically.
     */
    private void findNearestCars() {
        // Only cars with distanceSquared below 1000000 can be chosen; -1 means no active car
        // qualified.
        int minR = -1;
        int minRDst = 1000000;
        int minB = -1;
        int minBDst = 1000000;

        // convert ball fixed-point to integer for comparison
        int bx = ballX >> 8;
        int by = ballY >> 8;

        int dst;
        for (int i = 0; i < carCount; i++) {
            // check red car
            if (redCars[i].active) {
                dst = redCars[i].distanceSquared(bx, by);
                if (dst < minRDst) {
                    minRDst = dst;
                    minR = i;
                }
            }
            // check blue car
            if (blueCars[i].active) {
                dst = blueCars[i].distanceSquared(bx, by);
                if (dst < minBDst) {
                    minBDst = dst;
                    minB = i;
                }
            }
        }

        // clear all engagement flags
        for (int i = 0; i < carCount; i++) {
            redCars[i].engaged = false;
            redCars[i].targeted = false;
            blueCars[i].engaged = false;
            blueCars[i].targeted = false;
        }

        // mark nearest cars as engaged
        if (minR != -1) {
            redCars[minR].engaged = true;
            // Automatic switch for the player's team. The nearest car takes control (state 10)
            // when all of these hold: its state is below 10 and it is not the keeper; its distance
            // is under 800; the post-kick block has run out; focusIndex is not 0; and the ball is
            // not already with one of the player's cars.
            if (redCars == playerCars && redCars[minR].state < 10 && redCars[minR].kind != 0 && minRDst < 800 && autoSwitchDelay <= 0 && focusIndex != 0) {
                if (focusCar != null) {
                    if (focusCar.squad != playerCars) {
                        redCars[minR].setState(10);
                    }
                } else {
                    redCars[minR].setState(10);
                }
            }
        }
        if (minB != -1) {
            blueCars[minB].engaged = true;
            if (blueCars == playerCars && blueCars[minB].state < 10 && blueCars[minB].kind != 0 && minBDst < 800 && autoSwitchDelay <= 0 && focusIndex != 0) {
                if (focusCar != null) {
                    if (focusCar.squad != playerCars) {
                        blueCars[minB].setState(10);
                    }
                } else {
                    blueCars[minB].setState(10);
                }
            }
        }
    }

    /**
     * Moves the ball when it is free, keeps the aim target within range, and
     * eases the camera toward the ball, the aim target or the ball carrier.
     */
    private void moveBall() {
        // View centre before this frame's move, in fixed point.
        int oldX = bgOffsetX + (viewWidth >> 1 << 8);
        int oldY = bgOffsetY + (viewHeight >> 1 << 8);
        int targX = ballX;
        int targY = ballY;
        if (playerFocus) {
            // Aim clamping runs outside the corner states 3..6, which aim at a chosen receiver
            // instead.
            if (state < 3 || state > 6) {
                // keep the aim target between a minimum and a maximum distance from the ball
                int dx = targetX - ballX;
                int dy = targetY - ballY;
                if (focusIndex != -1) {
                    // The carrier turns to face the aim; this is how the free-kick branches pick
                    // their lining-up pose.
                    playerCars[focusIndex].pose = Unit.directionOf(dx, dy);
                }
                int dst = dx * (dx >> 8) + dy * (dy >> 8);
                // When the aim is too far, the offsets are scaled by powerLimit over the squared
                // distance, a ratio of squares. With a 230-pixel limit, a target 300 pixels out
                // comes back to about 176 pixels.
                if (dst > powerLimit) {
                    int dist = dst >> 8;
                    if (dist != 0) {
                        dist = powerLimit / dist;
                    }
                    dx *= dist;
                    dy *= dist;
                    dx = dx >> 8;
                    dy = dy >> 8;
                    targetX = dx + ballX;
                    targetY = dy + ballY;
                } else if (dst < 262144) {
                    // When the aim is under 32 pixels (262144), the offsets grow the same way: a
                    // target 16 pixels out moves to 64. A squared distance under 256 makes the
                    // factor 0 and puts the target on the ball.
                    int dist = dst >> 8;
                    if (dist != 0) {
                        dist = 262144 / dist;
                    }
                    dx *= dist;
                    dy *= dist;
                    dx = dx >> 8;
                    dy = dy >> 8;
                    targetX = dx + ballX;
                    targetY = dy + ballY;
                }
            }
            targX = targetX;
            targY = targetY;
        } else if (focusIndex != -1) {
            // follow the ball carrier
            if (redCars[focusIndex].hasBall) {
                // focusIndex is shared by both teams, so the hasBall flag decides which team's car
                // at that index is the carrier.
                targX = redCars[focusIndex].drawX;
                targY = redCars[focusIndex].drawY;
            } else {
                targX = blueCars[focusIndex].drawX;
                targY = blueCars[focusIndex].drawY;
            }
        } else {
            // free ball: keep it in the world bounds
            int margin = 48;
            if (nextState == 15 || nextState == 16) {
                margin = 19;
            }
            if (ballX < -margin << 8) {
                ballX = -margin << 8;
                velX = 0;
            }
            if (ballX > trackWidth + margin << 8) {
                ballX = trackWidth + margin << 8;
                velX = 0;
            }
            // Vertical limits for the free ball: 32 pixels above the top edge and 32 below the
            // bottom.
            if (ballY < -8192) {
                ballY = -8192;
                velY = 0;
            }
            if (ballY > trackHeight + 32 << 8) {
                ballY = trackHeight + 32 << 8;
                velY = 0;
            }
            // apply drag once the slide time has run out
            if (slideTime > 0) {
                slideTime--;
            } else {
                // Once slideTime runs out, each frame adds one drag step; when a velocity reaches
                // the drag's sign, both are zeroed. Example: velX 2560 (10 pixels) has dragX -160,
                // stops after 16 frames and rolls about 75 more pixels.
                velX += dragX;
                if (dragX > 0 && velX > 0) {
                    dragX = 0;
                    velX = 0;
                } else if (dragX < 0 && velX < 0) {
                    dragX = 0;
                    velX = 0;
                }
                velY += dragY;
                if (dragY > 0 && velY > 0) {
                    dragY = 0;
                    velY = 0;
                } else if (dragY < 0 && velY < 0) {
                    dragY = 0;
                    velY = 0;
                }
            }
            ballX += velX;
            ballY += velY;
            // right/left keys curve the ball
            if (keyRight) {
                // Right curls the ball by adding a sixth of the velocity turned 90 degrees; left
                // curls it the other way.
                ballX -= velY / 6;
                ballY += velX / 6;
            }
            if (keyLeft) {
                ballX += velY / 6;
                ballY -= velX / 6;
            }
            // ball height follows a decaying bounce curve
            if (spinStep != -1) {
                // The phase moves one step per frame in the first band of 46080, two in the
                // second, three in the third and four in the fourth, so later bounces come faster.
                // Past 184320 the ball lies on the ground and the curve stops.
                spinPhase += spinStep;
                if (spinPhase > 46080) {
                    spinPhase += spinStep;
                }
                if (spinPhase > 92160) {
                    spinPhase += spinStep;
                }
                if (spinPhase > 138240) {
                    spinPhase += spinStep;
                }
                if (spinPhase > 184320) {
                    spinStep = -1;
                    ballHeight = 0;
                } else {
                    int sine = FastMath.sin(spinPhase >> 8);
                    if (sine < 0) {
                        sine = -sine;
                    }
                    int spinScale;
                    // The height is the absolute sine times the amplitude, with the amplitude
                    // divided by 4, 16 and 64 in the later bands, then shifted right by 7.
                    if (spinPhase < 46080) {
                        spinScale = spinAmplitude;
                    } else if (spinPhase < 92160) {
                        spinScale = spinAmplitude >> 2;
                    } else if (spinPhase < 138240) {
                        spinScale = spinAmplitude >> 4;
                    } else {
                        spinScale = spinAmplitude >> 6;
                    }
                    sine *= spinScale;
                    ballHeight = sine >> 7;
                }
            }
        }
        // Gap between the follow target and the current view centre.
        int px = targX - oldX;
        int py = targY - oldY;
        // ease the view halfway toward its target
        if (px > 16) {
            // The view moves half the gap per frame while the gap exceeds 16 units, a sixteenth of
            // a pixel; smaller gaps are ignored so the view settles.
            bgOffsetX += px >> 1;
        } else if (px < -16) {
            bgOffsetX += px >> 1;
        }
        if (py > 16) {
            bgOffsetY += py >> 1;
        } else if (py < -16) {
            bgOffsetY += py >> 1;
        }
        // Penalties push the view 32 pixels per call toward the goal being attacked, and the
        // halving pulls it back. The view settles with its centre 64 pixels past the target,
        // unless a scroll bound stops it first.
        if (state == 19) {
            bgOffsetX += 8192;
        }
        if (state == 20) {
            bgOffsetX -= 8192;
        }
        // clamp camera to scroll bounds
        if (bgOffsetX < minScrollX) {
            // Clamped last, so no state can scroll the view past the margins.
            bgOffsetX = minScrollX;
        }
        if (bgOffsetY < minScrollY) {
            bgOffsetY = minScrollY;
        }
        if (bgOffsetX > maxScrollX) {
            bgOffsetX = maxScrollX;
        }
        if (bgOffsetY > maxScrollY) {
            bgOffsetY = maxScrollY;
        }
    }

    /**
     * Gives the ball to a car, updates its facing pose, applies cooldown and
     * checks for offside on a pass.
     *
     * @param car car that takes the ball
     * @return true if the car took the ball
     */
    public final boolean claimBall(Unit car) {
        // the ball is too high to be taken
        if (ballHeight > 5888) {
            return false;
        }
        if (cooldown > 0) {
            return false;
        }
        // takenHigh records whether the ball arrived at a height of 1536 (6 pixels) or more.
        if (ballHeight >= 1536) {
            takenHigh = true;
        } else {
            takenHigh = false;
        }
        // Taking the ball ends the bounce and lifts the automatic-switch block.
        autoSwitchDelay = 0;
        spinStep = -1;
        ballHeight = 0;
        // A keeper (kind 0) holding the ball freezes cooldown through inPlay and enters 13 or
        // 14 directly, without setState's setup.
        if (car.kind == 0) {
            // keeper takes the ball
            inPlay = false;
            if (car.squad == redCars) {
                state = 13;
            } else {
                state = 14;
            }
            prevState = state;
        } else {
            inPlay = true;
            state = 2;
            game.clockFrozen = false;
            prevState = state;
        }
        // A CPU carrier is turned toward the opponent goal; a player's carrier keeps its pose and
        // drops any pending bump.
        if (car.squad == playerCars) {
            bumpFlag = false;
        } else if (car.leftSide) {
            car.pose = 3; // CPU car faces the opponent goal
        } else {
            car.pose = 0;
        }
        // deselect previous selected car
        if (focusCar != null && focusCar != car) {
            focusCar.hasBall = false;
            if (focusCar.state == 9) {
                focusCar.setState(0);
            } else if (focusCar.state == 10) {
                focusCar.setState(0);
            }
        }
        // a pass from another car during play triggers the offside check
        int carrierChanged = 0;
        // Offside is checked only when the carrier changes in open play, and not after a post or
        // end-wall bounce.
        if (state == 2 && focusCar != car && offsidePossible) {
            carrierChanged = 1;
        }
        car.hasBall = true;
        // focusIndex takes car.kind, which therefore doubles as the car's index in its team array.
        focusIndex = car.kind;
        ballHeight = 0;
        velX = 0;
        velY = 0;
        focusCar = car;
        cooldown = 4;
        // Near the opponent end (77 pixels), the receiver is offside when no other field car of
        // either team is further toward that end; keepers at index 0 do not count. Offside enters
        // pause 31 or 32, with the other team's free kick queued in nextState.
        if (carrierChanged == 1) {
            boolean onside = false;
            if (focusCar.leftSide) {
                if (ballX > trackWidth - 77 << 8) {
                    for (int i = 1; i < carCount; i++) {
                        if (redCars[i].drawX > focusCar.drawX && i != focusCar.kind) {
                            onside = true;
                            break;
                        }
                        if (blueCars[i].drawX > focusCar.drawX) {
                            onside = true;
                            break;
                        }
                    }
                    if (!onside) {
                        // offside -- blue free kick
                        System.out.println("spalony a");
                        nextState = 12;
                        setState(31);
                    }
                }
            } else {
                if (ballX < 19712) {
                    for (int i = 1; i < carCount; i++) {
                        if (blueCars[i].drawX < focusCar.drawX && i != focusCar.kind) {
                            onside = true;
                            break;
                        }
                        if (redCars[i].drawX < focusCar.drawX) {
                            onside = true;
                            break;
                        }
                    }
                    if (!onside) {
                        // offside -- red free kick
                        nextState = 11;
                        setState(32);
                    }
                }
            }
        }
        // These resets run even after an offside pause was just entered; the ball still counts as
        // taken.
        offsidePossible = true;
        leftHoldTime = 0;
        rightHoldTime = 0;
        upHoldTime = 0;
        downHoldTime = 0;
        return true;
    }

    /**
     * Finds the closest teammate lying in one of the given directions from a car.
     *
     * @param carArray which team to search (redCars or blueCars)
     * @param me the originating car performing the pass
     * @param dirA/dirB/dirC directions accepted at normal distance
     * @param wideDirA/wideDirB directions accepted at doubled distance
     * @return index of the best target car in carArray, or -1 if none found
     */
    public final int findTarget(Unit[] carArray, Unit me,
            int wideDirA, int dirA, int dirB,
            int dirC, int wideDirB) {
        int bestIdx = -1;
        int bestDist = 1000000;
        int myIdx = me.kind;
        int mx = me.drawX;
        int my = me.drawY;
        int pixelX = mx >> 8;
        int pixelY = my >> 8;
        int startIdx = 1; // skip keeper
        // The player's team may pass back to its keeper; CPU teams skip index 0.
        if (me.squad == playerCars) {
            startIdx = 0;
        }
        for (int i = startIdx; i < carCount; i++) {
            if (i == myIdx) {
                continue;
            }
            // Squared distance from the passer's pixel position; candidates at 800 or less count
            // as too close.
            int dx = carArray[i].distanceSquared(pixelX, pixelY);
            int dir = Unit.directionOf(carArray[i].drawX - mx, carArray[i].drawY - my);
            // The three main directions compare by plain distance; the other two are weighed with
            // their distance doubled.
            if (dx < bestDist && dx > 800) {
                if (dir == dirA || dir == dirB || dir == dirC) {
                    bestDist = dx;
                    bestIdx = i;
                }
            } else {
                int dx2 = dx << 1;
                if (dx2 < bestDist && dx2 > 800 && (dir == wideDirA || dir == wideDirB)) {
                    bestDist = dx2;
                    bestIdx = i;
                }
            }
        }
        // Returns -1 when no car lies in an accepted direction at an accepted distance.
        return bestIdx;
    }

    /**
     * Chooses and launches the pass or shot for a CPU-controlled kick based
     * on the car's facing direction, position and nearby teammates.
     *
     * @param me the car making the decision
     * @param goalOptions if true, the car may shoot or cross when near the opponent goal
     * @param hardKick if true, kicks harder and ignores receivers
     */
    public final void chooseKick(Unit me, boolean goalOptions, boolean hardKick) {
        int k = -1;
        // Default kick lengths are 16640 straight (65 pixels) and 15488 on each axis diagonally,
        // both doubled for a hard kick.
        int speed = 16640;
        int su_s = 15488;
        int dir = me.pose;
        if (hardKick) {
            speed = 16640 * 2;
            su_s = 30976;
        }
        Unit[] carArray;
        if (me.leftSide) {
            carArray = redCars;
            // Red gets goal options within 150 pixels of the right end.
            if (goalOptions && me.drawX > trackWidth - 150 << 8) {
                // In the top quarter (y under trackHeight << 6), facing across or toward goal, red
                // crosses to a teammate found there. Without one, it aims at a random point
                // 50..149 pixels from the right end, within 70 pixels of mid height. Setting dir
                // to -1 stops the direction table below replacing this choice.
                if (me.drawY < trackHeight << 6
                        && (dir == 0 || dir == 2 || dir == 7 || dir == 5 || dir == 3)) {
                    k = findTarget(carArray, me, 0, 2, 7, 5, 3);
                    if (k != -1) {
                        velX = carArray[k].drawX;
                        velY = carArray[k].drawY;
                    } else {
                        velX = trackWidth - 50 - nextRandom(100) << 8;
                        velY = (trackHeight >> 1) - 70 + nextRandom(140) << 8;
                    }
                    velX -= me.drawX;
                    velY -= me.drawY;
                    dir = -1;
                } else if (me.drawY > trackHeight - (trackHeight >> 2) << 8
                        && (dir == 0 || dir == 1 || dir == 6 || dir == 4 || dir == 3)) {
                    // The bottom quarter does the same with the lower-side directions.
                    k = findTarget(carArray, me, 0, 1, 6, 4, 3);
                    if (k != -1) {
                        velX = carArray[k].drawX;
                        velY = carArray[k].drawY;
                    } else {
                        velX = trackWidth - 50 - nextRandom(100) << 8;
                        velY = (trackHeight >> 1) - 70 + nextRandom(140) << 8;
                    }
                    velX -= me.drawX;
                    velY -= me.drawY;
                    dir = -1;
                } else if (me.squad == playerCars
                        && (me.pose == 0 || me.pose == 1 || me.pose == 2)) {
                    if (dir == 3) {
                        velX = speed + nextRandom(speed);
                        velY = nextRandom(8192) - 4096;
                        dir = -1;
                    } else if (dir == 4) {
                        velX = speed + nextRandom(speed);
                        velY = -speed + nextRandom(8192) - 4096;
                        dir = -1;
                    } else if (dir == 5) {
                        velX = speed + nextRandom(speed);
                        velY = speed + nextRandom(8192) - 4096;
                        dir = -1;
                    }
                    velX += velX;
                    velY += velY;
                } else {
                    // shot at the goal, sometimes wide
                    int vs = topLimit - 2048 + nextRandom(bottomLimit - topLimit + 4096);
                    // When accuracy is below a random 0..254, the shot goes wide, up to 32 pixels
                    // past the top or bottom limit, with each side equally likely.
                    if (me.accuracy < nextRandom(255)) {
                        if (nextRandom(32) < 16) {
                            vs = topLimit - nextRandom(8192);
                        } else {
                            vs = bottomLimit + nextRandom(8192);
                        }
                    }
                    // The offset to the goal line is doubled; kickBall caps any kick at 450
                    // pixels anyway.
                    velX = (trackWidth << 8) - me.drawX;
                    velY = vs - me.drawY;
                    velX += velX;
                    velY += velY;
                    dir = -1;
                }
            } else if (dir == 3) {
                velX = speed + nextRandom(speed);
                velY = nextRandom(8192) - 4096;
            } else if (dir == 4) {
                velX = speed + nextRandom(speed);
                velY = -speed + nextRandom(8192) - 4096;
            } else if (dir == 5) {
                velX = speed + nextRandom(speed);
                velY = speed + nextRandom(8192) - 4096;
            }
        } else {
            carArray = blueCars;
            // Blue gets the same goal options within 150 pixels (38400) of the left end, with the
            // same quarters, crosses and shots.
            if (goalOptions && me.drawX < 38400) {
                if (me.drawY < trackHeight << 6
                        && (dir == 0 || dir == 2 || dir == 7 || dir == 5 || dir == 3)) {
                    k = findTarget(carArray, me, 0, 2, 7, 5, 3);
                    if (k != -1) {
                        velX = carArray[k].drawX;
                        velY = carArray[k].drawY;
                    } else {
                        velX = 50 + nextRandom(100) << 8;
                        velY = (trackHeight >> 1) - 70 + nextRandom(140) << 8;
                    }
                    velX -= me.drawX;
                    velY -= me.drawY;
                    dir = -1;
                } else if (me.drawY > trackHeight - (trackHeight >> 2) << 8
                        && (dir == 0 || dir == 1 || dir == 6 || dir == 4 || dir == 3)) {
                    k = findTarget(carArray, me, 0, 1, 6, 4, 3);
                    if (k != -1) {
                        velX = carArray[k].drawX;
                        velY = carArray[k].drawY;
                    } else {
                        velX = 50 + nextRandom(100) << 8;
                        velY = (trackHeight >> 1) - 70 + nextRandom(140) << 8;
                    }
                    velX -= me.drawX;
                    velY -= me.drawY;
                    dir = -1;
                } else if (me.squad == playerCars
                        && (me.pose == 3 || me.pose == 4 || me.pose == 5)) {
                    if (dir == 0) {
                        velX = -speed - nextRandom(speed);
                        velY = nextRandom(8192) - 4096;
                        dir = -1;
                    } else if (dir == 1) {
                        velX = -speed - nextRandom(speed);
                        velY = -speed + nextRandom(8192) - 4096;
                        dir = -1;
                    } else if (dir == 2) {
                        velX = -speed - nextRandom(speed);
                        velY = speed + nextRandom(8192) - 4096;
                        dir = -1;
                    }
                } else {
                    // shot at the goal, sometimes wide
                    int vs = topLimit - 2048 + nextRandom(bottomLimit - topLimit + 4096);
                    if (me.accuracy < nextRandom(255)) {
                        if (nextRandom(32) < 16) {
                            vs = topLimit - nextRandom(8192);
                        } else {
                            vs = bottomLimit + nextRandom(8192);
                        }
                    }
                    velX = 0 - me.drawX;
                    velY = vs - me.drawY;
                    velX += velX;
                    velY += velY;
                    dir = -1;
                }
            } else if (dir == 0) {
                velX = -speed - nextRandom(speed);
                velY = nextRandom(8192) - 4096;
            } else if (dir == 1) {
                velX = -speed;
                velY = -speed + nextRandom(8192) - 4096;
            } else if (dir == 2) {
                velX = -speed;
                velY = speed + nextRandom(8192) - 4096;
            }
        }
        // For a direction still set, the pose gives a default kick and the directions to search.
        // In each call, the first and last directions, weighed at doubled distance, are at right
        // angles to the pose; the middle three are the pose and its two neighbours.
        if (dir == 0) { // facing left
            velX = -speed;
            velY = 0;
            k = findTarget(carArray, me, 6, 1, 0, 2, 7);
        } else if (dir == 1) { // facing up-left
            velX = -su_s;
            velY = -su_s;
            k = findTarget(carArray, me, 4, 6, 1, 0, 2);
        } else if (dir == 2) { // facing down-left
            velX = -su_s;
            velY = su_s;
            k = findTarget(carArray, me, 1, 0, 2, 7, 5);
        } else if (dir == 3) { // facing right
            velX = speed;
            velY = 0;
            k = findTarget(carArray, me, 7, 5, 3, 4, 6);
        } else if (dir == 4) { // facing up-right
            velX = su_s;
            velY = -su_s;
            k = findTarget(carArray, me, 5, 3, 4, 6, 1);
        } else if (dir == 5) { // facing down-right
            velX = su_s;
            velY = su_s;
            k = findTarget(carArray, me, 2, 7, 5, 3, 4);
        } else if (dir == 6) { // facing up
            velX = 0;
            velY = -speed;
            k = findTarget(carArray, me, 3, 4, 6, 1, 0);
        } else if (dir == 7) { // facing down
            velX = 0;
            velY = speed;
            k = findTarget(carArray, me, 0, 2, 7, 5, 3);
        }
        // aim straight at a receiver found in that direction
        if (k != -1 && !hardKick) {
            // A receiver that was found replaces the default vector, unless hardKick keeps the
            // harder fixed kick.
            int dx = carArray[k].drawX;
            int dy = carArray[k].drawY;
            velX = dx - me.drawX;
            velY = dy - me.drawY;
        }
        if (me.leftSide) {
            // Away from the attacking zone, hardKick is dropped. A red kicker facing forward
            // instead hits the red field car furthest right, if that car is ahead of the kicker.
            if (me.drawX <= trackWidth - 150 << 8) {
                // away from the opponent goal: a forward kick goes to the furthest teammate ahead
                hardKick = false;
                if (dir == 3 || dir == 4 || dir == 5) {
                    int furthestX = me.drawX;
                    int best = -1;
                    for (int i = 1; i < carCount; i++) {
                        if (furthestX < redCars[i].drawX && i != me.kind) {
                            furthestX = redCars[i].drawX;
                            best = i;
                        }
                    }
                    if (best != -1) {
                        int dx = carArray[best].drawX;
                        int dy = carArray[best].drawY;
                        velX = dx - me.drawX;
                        velY = dy - me.drawY;
                    }
                }
            }
        } else if (me.drawX >= 38400) {
            // Blue mirror: outside the 150 pixels at the left end, a kick facing left goes to the
            // blue field car furthest left.
            hardKick = false;
            if (dir == 0 || dir == 1 || dir == 2) {
                int furthestX = me.drawX;
                int best = -1;
                for (int i = 1; i < carCount; i++) {
                    if (furthestX > blueCars[i].drawX && i != me.kind) {
                        furthestX = blueCars[i].drawX;
                        best = i;
                    }
                }
                if (best != -1) {
                    int dx = carArray[best].drawX;
                    int dy = carArray[best].drawY;
                    velX = dx - me.drawX;
                    velY = dy - me.drawY;
                }
            }
        }
        // If hardKick is still true here, it picks kickBall's flatter curve.
        kickBall(me, me.drawX + velX, me.drawY + velY, hardKick);
    }

    /**
     * Kicks the ball in the car's facing direction, toward a teammate in that
     * direction if there is one.
     *
     * @param me the kicking car
     * @param lift lift of the kick in fixed-point units
     */
    private void kickAlongPose(Unit me, int lift) {
        // Uses the same direction table as chooseKick, without the hardKick and goal options; any
        // teammate found in the pose's directions receives the ball.
        Unit[] carArray = me.squad;
        int k = -1;
        int dir;
        if ((dir = me.pose) == 0) { // facing left
            velX = -16640;
            velY = 0;
            k = findTarget(carArray, me, 6, 1, 0, 2, 7);
        } else if (dir == 1) { // up-left
            velX = -15488;
            velY = -15488;
            k = findTarget(carArray, me, 4, 6, 1, 0, 2);
        } else if (dir == 2) { // down-left
            velX = -15488;
            velY = 15488;
            k = findTarget(carArray, me, 1, 0, 2, 7, 5);
        } else if (dir == 3) { // facing right
            velX = 16640;
            velY = 0;
            k = findTarget(carArray, me, 7, 5, 3, 4, 6);
        } else if (dir == 4) { // up-right
            velX = 15488;
            velY = -15488;
            k = findTarget(carArray, me, 5, 3, 4, 6, 1);
        } else if (dir == 5) { // down-right
            velX = 15488;
            velY = 15488;
            k = findTarget(carArray, me, 2, 7, 5, 3, 4);
        } else if (dir == 6) { // facing up
            velX = 0;
            velY = -16640;
            k = findTarget(carArray, me, 3, 4, 6, 1, 0);
        } else if (dir == 7) { // facing down
            velX = 0;
            velY = 16640;
            k = findTarget(carArray, me, 0, 2, 7, 5, 3);
        }
        if (k != -1) {
            int dx = carArray[k].drawX;
            int dy = carArray[k].drawY;
            velX = dx - me.drawX;
            velY = dy - me.drawY;
        }
        // kickBallLofted uses the given lift instead of kickBall's distance-based curve.
        kickBallLofted(me, me.drawX + velX, me.drawY + velY, lift);
    }

    // ------------------------------------------------------------------------
    // Ball launch
    // ------------------------------------------------------------------------
    /**
     * Kicks the ball toward a map position with a given lift.
     * Sets up the bounce curve, drag and cooldown.
     *
     * @param me the kicking car
     * @param posX/posY target fixed-point map position
     * @param lift lift of the kick in fixed-point units
     */
    public final void kickBallLofted(Unit me, int posX, int posY, int lift) {
        // The offset to the target is scaled by 10/8, so the ball is aimed 25 percent past the
        // point.
        velX = posX - ballX;
        velY = posY - ballY;
        velX = velX * 10 >> 3;
        velY = velY * 10 >> 3;
        cooldown = 4;
        int px, py;
        // Blocks automatic player switching for 100 frames while the ball travels.
        autoSwitchDelay = 100;
        px = velX >> 8;
        py = velY >> 8;
        // A keeper kick returns play to state 2 directly.
        if (me.kind == 0) {
            inPlay = true;
            state = 2;
            game.clockFrozen = false;
            prevState = state;
        }
        // Offset length in pixels, clamped to 1..450 so the divisions below never see zero.
        int dst = px * px + py * py;
        int dist = FastMath.sqrt(dst);
        if (dist == 0) {
            dist = 1;
        }
        if (dist > 450) {
            dist = 450;
        }
        // launchScale stays 8 up to about 110 pixels and reaches 10 from 195. Short offsets make
        // the numerator negative, and the division truncates that to 0.
        launchScale = 8;
        if (dist > 200) {
            launchScale = 10;
        } else {
            launchScale += 5 * (dist - 25) / 425;
        }
        // The ball moves launchScale pixels a frame for slideTime frames, covering about dist
        // pixels before drag starts: 300 pixels gives 10 pixels a frame for 30 frames.
        slideTime = dist / launchScale;
        if (slideTime <= 0) {
            slideTime = 1;
        }
        // The curve starts slightly into the first band. spinStep makes that band last about
        // slideTime frames, and the lift shifted right by 8 gives the peak (7680 gives 30).
        spinPhase = 12800;
        spinStep = 46080 / slideTime;
        spinAmplitude = lift >> 8;
        // Normalising by dist makes the per-frame velocity launchScale pixels along the kick
        // direction.
        velX = launchScale * velX / dist;
        velY = launchScale * velY / dist;
        // A zero drag is forced to 1 against the motion, so the ball always stops.
        dragX = -velX >> 4;
        if (dragX == 0) {
            dragX = velX > 0 ? -1 : 1;
        }
        dragY = -velY >> 4;
        if (dragY == 0) {
            dragY = velY > 0 ? -1 : 1;
        }
        // The kicker lets go: nobody carries the ball, and the kicker is disengaged and reset to
        // state 0.
        focusIndex = -1;
        me.engaged = false;
        me.hasBall = false;
        me.setState(0);
    }

    /**
     * Kicks the ball toward a map position; the lift depends on the distance
     * and on the state the kick was taken from.
     *
     * @param me the kicking car
     * @param posX/posY target fixed-point map position
     * @param flatKick if true, the kick gets the shorter, flatter curve
     */
    public final void kickBall(Unit me, int posX, int posY, boolean flatKick) {
        velX = posX - ballX;
        velY = posY - ballY;
        velX = velX * 10 >> 3;
        velY = velY * 10 >> 3;
        cooldown = 4;
        int px, py;
        autoSwitchDelay = 100;
        px = velX >> 8;
        py = velY >> 8;
        if (me.kind == 0) {
            inPlay = true;
            state = 2;
            game.clockFrozen = false;
            prevState = state;
        }
        int dst = px * px + py * py;
        int dist = FastMath.sqrt(dst);
        if (dist == 0) {
            dist = 1;
        }
        if (dist > 450) {
            dist = 450;
        }
        launchScale = 8;
        // Offsets of 25 pixels or less keep launchScale 8 and roll along the ground without a
        // bounce.
        if (dist > 25) {
            if (dist > 200) {
                launchScale = 10;
            } else {
                launchScale += 5 * (dist - 25) / 425;
            }
        }
        slideTime = dist / launchScale;
        // slideTime is halved, rounding up (7 becomes 4), so these kicks reach drag sooner than
        // kickBallLofted's.
        slideTime -= slideTime >> 1;
        if (slideTime <= 0) {
            slideTime = 1;
        }
        if (dist > 25) {
            spinPhase = 0;
            // prevState 13 or 14 selects the longest curve: slideTime times 1.5 and a peak of dist
            // * 150 / 450, up to 150.
            if (prevState != 13 && prevState != 14) {
                // Open-play kicks over 200 pixels get a random peak of 40..109 scaled by dist /
                // 450 and a slide 1.5 times longer; shorter ones get a peak of dist * 30 / 450 and
                // a faster bounce. Example: 300 pixels gives launchScale 10, slideTime 15,
                // spinStep 3072, a peak of 26..72 and a final slideTime of 22.
                if (!flatKick && prevState != 19 && prevState != 20
                        && prevState != 11 && prevState != 12) {
                    if (dist > 200) {
                        spinStep = 46080 / slideTime;
                        spinAmplitude = dist * (40 + nextRandom(70)) / 450;
                        slideTime += slideTime >> 1;
                    } else {
                        spinStep = 61440 / slideTime;
                        spinAmplitude = dist * 30 / 450;
                    }
                } else {
                    // The flatter curve for flatKick kicks and set pieces has a faster bounce
                    // and a peak of dist * 50 / 450, or dist * 30 / 450 after prevState 11, 12, 19
                    // or 20.
                    spinStep = 61440 / slideTime;
                    if (prevState != 19 && prevState != 20
                            && prevState != 11 && prevState != 12) {
                        spinAmplitude = dist * 50 / 450;
                    } else {
                        spinAmplitude = dist * 30 / 450;
                    }
                }
            } else {
                // keeper kick
                slideTime += slideTime >> 1;
                spinStep = 58880 / slideTime;
                spinAmplitude = dist * 150 / 450;
            }
        } else {
            // Short kick: no bounce curve and no height.
            spinStep = -1;
            spinPhase = 0;
            spinAmplitude = 0;
        }
        velX = launchScale * velX / dist;
        velY = launchScale * velY / dist;
        dragX = -velX >> 4;
        if (dragX == 0) {
            dragX = velX > 0 ? -1 : 1;
        }
        dragY = -velY >> 4;
        if (dragY == 0) {
            dragY = velY > 0 ? -1 : 1;
        }
        focusIndex = -1;
        me.engaged = false;
        me.hasBall = false;
        me.setState(0);
    }

    /**
     * Loads the red team's positions from the formation grid.
     *
     * @param formationIdx formation index into formationPositions
     * @param startIndex value passed on to each car
     */
    public final void loadFormation(int formationIdx, int startIndex) {
        // Uses the same percentage-to-fixed-point conversion as the constructor, handing three
        // positions and startIndex to each red car through setFormation.
        int posIdx = formationIdx * 6;
        for (int i = 0; i < carCount; i++) {
            int x1 = formationPositions[1 + posIdx][i] * trackWidth / 100;
            int y1 = formationPositions[0 + posIdx][i] * trackHeight / 100;
            int x2 = formationPositions[3 + posIdx][i] * trackWidth / 100;
            int y2 = formationPositions[2 + posIdx][i] * trackHeight / 100;
            int x3 = formationPositions[5 + posIdx][i] * trackWidth / 100;
            int y3 = formationPositions[4 + posIdx][i] * trackHeight / 100;
            redCars[i].setFormation(startIndex, x1 << 8, y1 << 8,
                    x2 << 8, y2 << 8,
                    x3 << 8, y3 << 8);
        }
    }

    /**
     * Loads mirrored blue team positions from the formation grid, swapping X
     * so blue appears on the right side facing red.
     *
     * @param formationIdx formation index into formationPositions
     * @param startIndex value passed on to each car
     */
    public final void loadMirroredFormation(int formationIdx, int startIndex) {
        // Blue counterpart of loadFormation, with x mirrored.
        int posIdx = formationIdx * 6;
        for (int i = 0; i < carCount; i++) {
            // mirrored X: red position p maps to blue position 100-p
            int x1 = (100 - formationPositions[1 + posIdx][i]) * trackWidth / 100;
            int y1 = formationPositions[0 + posIdx][i] * trackHeight / 100;
            int x2 = (100 - formationPositions[3 + posIdx][i]) * trackWidth / 100;
            int y2 = formationPositions[2 + posIdx][i] * trackHeight / 100;
            int x3 = (100 - formationPositions[5 + posIdx][i]) * trackWidth / 100;
            int y3 = formationPositions[4 + posIdx][i] * trackHeight / 100;
            blueCars[i].setFormation(startIndex, x1 << 8, y1 << 8,
                    x2 << 8, y2 << 8,
                    x3 << 8, y3 << 8);
        }
    }

    /** Draws the ball, and its shadow on the ground while it is in the air. */
    private void drawBall(Graphics g) {
        // Nothing is drawn in state 29.
        if (state == 29) {
            return;
        }

        int viewShiftX = -bgOffsetX >> 8;
        int viewShiftY = -bgOffsetY >> 8;
        // Screen position of the sprite's top-left corner: the ball in pixels, minus half the
        // sprite, plus the view shift.
        int shiftX = (ballX >> 8) - (ballImageWidth >> 1) + viewShiftX;
        int shiftY = (ballY >> 8) - (ballImageHeight >> 1) + viewShiftY;
        // With the ball in the air, the shadow half is drawn first at the ground point. The sheet
        // is drawn one half-height higher, so only its lower half falls inside the clip. The ball
        // is then raised ballHeight >> 9 pixels, which is 15 for a height of 7680.
        if (ballHeight > 0) {
            g.setClip(shiftX, shiftY, ballImageWidth, ballImageHeight);
            g.drawImage(ballImage, shiftX, shiftY - ballImageHeight, Graphics.TOP | Graphics.LEFT);
            shiftY -= ballHeight >> 9;
        }
        // The ball half, clipped to one half-height, is drawn on top.
        g.setClip(shiftX, shiftY, ballImageWidth, ballImageHeight);
        g.drawImage(ballImage, shiftX, shiftY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Renders all cars, the ball, markers and HUD. Cars are sorted by their Y
     * position so nearer cars overlap farther ones.
     *
     * @param g Graphics context for drawing on back buffer
     */
    public final void paint(Graphics g) {
        int b = 0;

        // convert fixed-point scroll offset to pixels
        int cx = -bgOffsetX >> 8;
        int cy = -bgOffsetY >> 8;
        int sort = 0;
        // Cars of both teams are interleaved, each with its drawY as the sort key.
        for (int i = 0; i < carCount; i++) {
            drawOrder[sort] = redCars[i];
            drawKeys[sort++] = redCars[i].drawY;
            drawOrder[sort] = blueCars[i];
            drawKeys[sort++] = blueCars[i].drawY;
        }
        // insertion sort ascending by drawY
        int fTotal = carCount << 1;
        for (int i = fTotal - 2; i >= 0; i--) {
            // Each element from the second-to-last backward slides right past smaller keys, into
            // the already sorted part. The array ends ascending, so lower cars are drawn later, on
            // top.
            int j = i;
            int key = drawKeys[i];
            Unit val = drawOrder[i];
            while (j < fTotal - 1 && key > drawKeys[j + 1]) {
                drawKeys[j] = drawKeys[j + 1];
                drawOrder[j] = drawOrder[j + 1];
                j++;
            }
            drawKeys[j] = key;
            drawOrder[j] = val;
        }
        // cars below this line are drawn after the ball
        int haY = ballY - 15 + 1280;
        if (playerFocus && state >= 3 && state <= 6) {
            int qx = (targetX >> 8) + cx - 5;
            int qy = (targetY >> 8) + cy - 1;
            g.setClip(0, 0, viewWidth, viewHeight);
            g.setColor(0x00ff00);
            g.fillRoundRect(qx, qy, 10, 2, 20, 20);
        }
        boolean showMarkers = true;
        // The line-up and foul states pass false to each car's draw.
        if (state == 21 || state == 22 || state == 23 || state == 24 || state == 25) {
            showMarkers = false;
        }
        // During state 15, paint itself moves red cars 1 pixel down per call and cycles their
        // frames 1..2, so that movement follows the paint rate.
        if (state == 15) {
            for (int i = 0; i < fTotal; i++) {
                if (!drawOrder[i].active) {
                    continue;
                }
                // The first active car more than about 5 pixels (1280 - 15 units) below the ball
                // triggers the ball and shadow. Cars behind are then covered by the ball, and cars
                // in front cover it.
                if (b == 0 && drawOrder[i].drawY > haY) {
                    b = 1;
                    drawBall(g);
                }
                g.setClip(0, 0, viewWidth, viewHeight);
                if (drawOrder[i].squad == redCars) {
                    drawOrder[i].pose = 8;
                    drawOrder[i].drawY += 256;
                    if ((stateTimer + i & 3) == 0) {
                        drawOrder[i].frame++;
                        if (drawOrder[i].frame > 2) {
                            drawOrder[i].frame = 1;
                        }
                    }
                }
                drawOrder[i].draw(g, cx, cy, showMarkers);
            }
        } else if (state == 16) {
            // State 16 moves blue cars the same way but leaves their pose unchanged.
            for (int i = 0; i < fTotal; i++) {
                if (!drawOrder[i].active) {
                    continue;
                }
                if (b == 0 && drawOrder[i].drawY > haY) {
                    b = 1;
                    drawBall(g);
                }
                g.setClip(0, 0, viewWidth, viewHeight);
                if (drawOrder[i].squad == blueCars) {
                    drawOrder[i].drawY += 256;
                    if ((stateTimer + i & 3) == 0) {
                        drawOrder[i].frame++;
                        if (drawOrder[i].frame > 2) {
                            drawOrder[i].frame = 1;
                        }
                    }
                }
                drawOrder[i].draw(g, cx, cy, showMarkers);
            }
        } else {
            for (int i = 0; i < fTotal; i++) {
                if (!drawOrder[i].active) {
                    continue;
                }
                if (b == 0 && drawOrder[i].drawY > haY) {
                    b = 1;
                    drawBall(g);
                }
                g.setClip(0, 0, viewWidth, viewHeight);
                drawOrder[i].draw(g, cx, cy, showMarkers);
            }
        }
        // With no car below the ball, the ball is drawn last.
        if (b == 0) {
            drawBall(g);
        }
        // The other aiming states show the marker image centred on the target.
        if (playerFocus && (state < 3 || state > 6)) {
            int qx = (targetX >> 8) + cx;
            int qy = (targetY >> 8) + cy;
            g.setClip(0, 0, viewWidth, viewHeight);
            g.drawImage(markerImage, qx - (markerImage.getWidth() >> 1), qy - (markerImage.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
        }
        // Penalties draw the marker at goalX/goalY, already in pixels, offset by 4 to centre it,
        // plus the bar while charging.
        if (state == 19 || state == 20) {
            g.setClip(0, 0, viewWidth, viewHeight);
            g.drawImage(markerImage, goalX - 4 + cx, goalY - 4 + cy, Graphics.TOP | Graphics.LEFT);
            if (boostLevel > 0) {
                drawBoostBar(g);
            }
        }
        // Set pieces 3..14 show the bar while charging.
        if (state >= 3 && state <= 14 && boostLevel > 0) {
            drawBoostBar(g);
        }
        // The footer is drawn within a fixed 128 by 116 clip: at x 14 in open play and x 114
        // during the line-up pan.
        g.setClip(0, 0, 128, 116);
        if (state == 2) {
            g.drawImage(game.menu.footerImage, 14, 112, Graphics.TOP | Graphics.LEFT);
        }
        if (state == 21) {
            g.drawImage(game.menu.footerImage, 114, 112, Graphics.TOP | Graphics.LEFT);
        }
    }

    /** Draws the boost power bar, filled in proportion to boostLevel. */
    private void drawBoostBar(Graphics g) {
        // The bar has a fixed screen spot at (79, 98). The empty band is drawn first; then the
        // clip narrows to width * boostLevel / 256 and the image is drawn 11 pixels higher, so its
        // filled lower band shows. A level of 128 fills half the bar.
        int bx = 79, by = 98, bw = boostBarImage.getWidth();
        g.setClip(bx, by, bw, 11);
        g.drawImage(boostBarImage, bx, by, Graphics.TOP | Graphics.LEFT);
        g.setClip(bx, by, bw * boostLevel >> 8, 11);
        g.drawImage(boostBarImage, bx, by - 11, Graphics.TOP | Graphics.LEFT);
    }
}

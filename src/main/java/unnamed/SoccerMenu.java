/*
 * Runs the menu screens that surround a match: the splash screens, the sound prompt, the main and
 * options menus, team selection, cup group tables and fixtures, the win and loss screens, and the
 * in-match pause overlay. It also saves settings and a session to record storage. The host canvas
 * calls handleInput and paint each frame, and both switch on the current screen id. setScreen(n)
 * loads each screen's images, fonts and layout. A few moves (about, controls, cup choice) set
 * screen directly and reuse what the menu already loaded. Key flags, match scores and team icons
 * live on the canvas. This class holds the cup state (groups, standings, bracket, last scores)
 * that the cup screens, findOpponent and the save and load methods share. Fields such as
 * selectedItem, menuItems, itemX, listBox and mediumFont are rebuilt by whichever screen comes
 * next.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Keeps all screen progress in fields, because handleInput and paint return after every frame and
 * carry on from those fields on the next call.
 */
public final class SoccerMenu {
    /**
     * Host canvas. It supplies held-key flags, the clock in now, random numbers, team icons,
     * scores and match statistics. The pause menu sets its state and load progress.
     */
    public MatchCanvas app;
    /**
     * Menu music player. Its muted field is copied from musicSetting before playback, and play(0,
     * -1) is the call used everywhere here to start it.
     */
    public Selector musicPlayer = new Selector();
    /**
     * Created anew each time the win screen (14) opens, and painted and stepped by paint on every
     * frame of that screen.
     */
    public OverlayPanel panel;               // overlay panel

    /**
     * Opened by name in the constructor. Records 1 to 6 hold the four options, the saved-session
     * flag and the saved screen id. Records 7 to 12 hold a saved session.
     */
    public RecordStorage store;              // RMS
    /**
     * When true, the main menu gets a RESUME entry at index 2. This pushes OPTIONS, ABOUT and QUIT
     * one index lower, so handleInput and the back paths pick their indexes from this flag.
     */
    public boolean hasSavedGame;

    /**
     * Each setting is an index into a GameData name array: timeNames, difficultyNames, and
     * toggleNames for both music and sfx. saveSettings stores each one as a short.
     */
    public int timeSetting;
    public int difficultySetting;
    public int musicSetting;
    public int sfxSetting;

    /**
     * Holds a different picture on different screens: spl0.png on screen 1, t.png on screen 3, and
     * mback.png on every menu screen. It is always drawn at imageX, imageY.
     */
    private Image splashImage;
    private Image backgroundImage;           // nag.png
    public Image footerImage;                // sk.png
    private Image flagImage;                 // f.png
    private Image frameImage;                // fr.png
    public Image markerImage;                // ma.png
    private Image wallImage;                 // ww.png
    private Image barImage;                  // bgm.png
    private Image stadiumImage;              // fs.png
    private Image formationDotImage;         // fsp.png
    private Image cupImage;                  // cup.png
    /**
     * On splash screens imageX and imageY centre the picture in the 128 by 116 area. On menu
     * screens imageY is the height of nag.png, so the picture starts just below the image drawn at
     * the top.
     */
    public int imageX;
    public int imageY;
    /**
     * Copy of app.now taken when a splash screen opens. paint leaves the splash once more than
     * 3000 ms have passed since then.
     */
    private long startTime;
    /**
     * Active screen id. setScreen sets it to 0 while a screen is built, and neither handleInput
     * nor paint has a case 0, so a half-built screen is never drawn or handled.
     */
    public int screen;
    /**
     * Each BitmapFont here also acts as a framed text box or an option selector. A font object
     * therefore carries a selection (selectedIndex) and a position as well as glyphs.
     */
    public BitmapFont dialog;
    public BitmapFont largeFont;
    public BitmapFont mediumFont;
    /**
     * Built once in the constructor and never cleared by releaseResources. The about box, controls
     * text, formation list, stats table and team codes all reuse this one object.
     */
    public BitmapFont smallFont;
    public BitmapFont smallAltFont;

    /**
     * Framed boxes rebuilt per screen. Their x, y, width and height drive the row, column and icon
     * positions computed in setScreen and used by the draw helpers.
     */
    private BitmapFont listBox;
    private BitmapFont subBox;
    /**
     * Labels of the list now on screen, with itemX holding their left edges. The main menu,
     * options menu, pause list and stats table each replace both arrays.
     */
    private String[] menuItems;
    public int[] itemX;
    /**
     * Top y of the first list row. Rows are 12 pixels apart, and the highlight bar starts 2 pixels
     * above a row and is 11 pixels tall.
     */
    public int itemStartY;
    /**
     * Countdown that drawMenuItems uses to reveal list items one at a time.
     */
    private int slideTimer;
    /**
     * Cursor row shared by the main menu, options menu, cup choice and pause menus. Every change
     * of list sets it to the row the new list should start on.
     */
    public int selectedItem;
    /**
     * Set while RESUME rebuilds a saved screen, so that building screen 12 does not play the cup
     * round again. On the match path (screen 9) it stays set afterwards.
     */
    public boolean resuming;
    /**
     * The player's team: an index into GameData.nationNames, and the row for that team in
     * standings and lastScores.
     */
    public int playerIndex;
    public int opponentPlayer;
    /**
     * Icons per row in the team grid, worked out from listBox's width when screen 6 opens.
     */
    private int gridColumns;
    /**
     * Counter and flag for blinking frames and result messages. blinkOn flips each time the old
     * value of blinkTimer is below zero.
     */
    private int blinkTimer;
    private boolean blinkOn;
    private int padding;
    /**
     * Position of the highlight among the eight visible team icons, from 0 to 7, counted row by
     * row.
     */
    public int gridCursor;
    /**
     * Team index shown in the grid's top-left slot. It moves one whole row, gridColumns, at a
     * time.
     */
    private int scrollOffset;
    /**
     * Page shown on the group and fixture screens. In rounds 1 to 3 it is a group index. In round
     * 4 it is the first group of a pair of groups. In round 5 it is the quarter-final half, 0 or
     * 1.
     */
    private int groupIndex;
    /**
     * Layout points for the team info view: the pitch image, the formation list, the ATT and DEF
     * bars, and the team icon with its name.
     */
    private int stadiumX;
    private int stadiumY;
    private int formationListX;
    private int formationListY;
    private int infoX;
    private int infoY;
    private int teamX;
    private int teamY;
    /**
     * Index into GameData.attackLevels chosen for the player's team. It sets the ATT and DEF bars
     * and shifts the formation dots sideways.
     */
    public int slotIndex;
    /**
     * Index into GameData.formationNames. It is picked at random when screen 8 opens and is passed
     * to the match when the pause menu's strategy view closes.
     */
    public int formationIndex;
    /**
     * True when the formation list, rather than the ATT and DEF selector, has focus. drawOptions
     * receives this value for one list and its inverse for the other.
     */
    private boolean formationListActive;
    /**
     * Focused row of the team info view: 0 is the ATT bar, 1 the DEF bar and 2 the formation list.
     */
    private int subPage;
    /**
     * Row grid of the current box. rowMargin is the gap above the first row, and rowCount rows of
     * rowHeight pixels start at rowX, rowY and are rowWidth wide.
     */
    private int rowMargin;
    private int rowCount;
    private int rowHeight;
    private int rowWidth;
    private int rowX;
    private int rowY;
    /**
     * Column grid of the group table. The last column is colWidth wide, and colCount cells of
     * cellWidth start at cellX, cellY and run colHeight pixels down.
     */
    private int colWidth;
    private int colCount;
    private int colHeight;
    private int cellWidth;
    private int cellX;
    private int cellY;
    /**
     * Saved as the first value of session record 7, where clearSavedSession compares it to decide
     * whether to drop the saved session.
     */
    public int gameMode;                     // 1: friendly, 2: cup
    /**
     * Pause-menu sub-views. handlePauseInput and paintPauseMenu test them in the order controls,
     * help, squad, stats, and show the pause list when none is set.
     */
    public boolean squadMode;
    public boolean statsMode;
    public boolean helpMode;
    public boolean controlsMode;
    /**
     * Left edges of the home and away columns in the stats table.
     */
    private int statsX1;
    private int statsX2;


    /**
     * Value 9 is also handled: findOpponent then sets finished, and screen 11 decides between the
     * win and loss screens from lastScores.
     */
    public int cupRound = 0;                 // 1-3: group rounds, 4-7: knockout rounds, 8: friendly
    /**
     * Round handed to setupRound when screen 11 opens. Starting a cup sets it to 1, and the group
     * table's back key treats 1 as "cup not yet begun", which still allows a return to team
     * selection.
     */
    public int cupStage;
    /**
     * Eight team indexes from the quarter finals on. Quarter finals pair slots 0-2, 1-3, 4-6 and
     * 5-7, the semi finals pair 0-2 and 1-3, and the final pairs 0-1.
     */
    public byte[] bracketTeams = new byte[8];
    /**
     * One row per team with one value per group-table column. The table is zeroed when a new cup
     * draws its groups, and the save code writes a fixed 32 by 6 grid.
     */
    public byte[][] standings = new byte[32][6];
    /**
     * Eight groups of four team indexes. Round 4 pairs group g with group g+1 through positions 0
     * and 1 of each.
     */
    public byte[][] groupTable = new byte[8][4];
    /**
     * Starts as a copy of groupTable. The group-stage pairings in findOpponent and on the fixture
     * screens read from it.
     */
    public byte[][] groupOrder = new byte[8][4];
    /**
     * Goals per team in the latest round, indexed by team number. The result screens and the final
     * win check read it.
     */
    public byte[] lastScores = new byte[32];
    /**
     * Score lines for the one or two fixtures drawn on screens 11 and 12. setupRound sets both to
     * "VS.", and screen 12's input handling replaces them with scores.
     */
    private String leftScoreText;
    private String rightScoreText;
    /**
     * Set by findOpponent when the player has no match in a knockout round, or when the round is
     * 9. Screen 11 then moves straight to a result screen.
     */
    public boolean finished;
    private int cupType;                     // 0: world cup, 1: second cup
    /**
     * Screen id stored with a saved session. RESUME in the main menu reopens this screen.
     */
    private int savedScreenId;
    /**
     * Sizes in pixels of the side bars, the bottom bars and the grey fill while the menu frame
     * animates open.
     */
    private int sideBarAnim;
    private int bottomBarAnim;
    private int menuHeightAnim;
    /**
     * Number of list items revealed so far. Input on the main and options menus waits until it
     * reaches the item count.
     */
    private int itemsShown;
    /**
     * True once the frame animation has finished. Only the splash screen before the menu resets
     * it, so the frame animates on the first visit; later lists still slide their items in, but
     * the frame appears at once.
     */
    private boolean menuOpened;
    /**
     * Unread remainder of a session record string. readInt consumes it from the front, one
     * comma-terminated number at a time.
     */
    private String sessionData;

    /**
     * Loads only what the first screens need: the footer image, the record store and smallFont.
     * loadSettings then restores the options and the saved-session flag before any screen is set.
     */
    public SoccerMenu(MatchCanvas canvas) {
        app = canvas;
        footerImage = MatchCanvas.loadImage("sk.png");
        store = new RecordStorage("worldSoccer");
        smallFont = new BitmapFont(GameData.fontChars, GameData.smallFontWidths, (byte) 7, MatchCanvas.loadImage("fonts.png"));
        loadSettings();
    }

    /**
     * Called once per frame. It reads the canvas's held-key flags for the current screen and
     * usually ends with app.clearKeys so that one press acts once. Up and down move selectedItem
     * and clamp it to the list, fire picks the current entry, and back leaves to the previous
     * screen.
     */
    public final void handleInput() {
        switch (screen) {
            case 2: {
                // Left and right move the yes/no answer. The fire branch runs only when neither
                // left nor right is held.
                if (!app.leftAltHeld && !app.leftHeld) {
                    if (!app.rightAltHeld && !app.rightHeld) {
                        if (app.fireHeld || app.fireAltHeld) {
                            // The answer sets both the music and sfx choices. soundLock follows
                            // the sfx value here and wherever sfx changes.
                            musicSetting = dialog.selectedIndex;
                            app.soundLock = sfxSetting = musicSetting;
                            setScreen(3);
                        }
                    } else {
                        dialog.nextOption();
                    }
                } else {
                    dialog.previousOption();
                }
                app.clearKeys();
                return;
            }
            case 4: {
                // Input is ignored, and the keys are left uncleared, until the frame is open and
                // every item has slid in. A press made during the animation therefore still acts
                // once the animation ends.
                if (!menuOpened || itemsShown < menuItems.length) {
                    return;
                }
                if (app.upAltHeld || app.upHeld) {
                    --selectedItem;
                    selectedItem = selectedItem < 0 ? 0 : selectedItem;
                } else if (app.downAltHeld || app.downHeld) {
                    ++selectedItem;
                    selectedItem = selectedItem > menuItems.length - 1 ? menuItems.length - 1 : selectedItem;
                }
                if (app.fireHeld || app.fireAltHeld) {
                    // With a saved game the list has six entries and RESUME is at index 2, so each
                    // entry after it sits one index higher than in the five-entry switch below.
                    if (hasSavedGame) {
                        switch (selectedItem) {
                            case 0: {
                                gameMode = 1;
                                setScreen(6);
                                break;
                            }
                            case 1: {
                                screen = 17;
                                selectedItem = 0;
                                break;
                            }
                            // A saved match screen (9) goes back through the loader. Any other
                            // saved screen first reloads the session; resuming is on only while
                            // that screen is set up, so a results screen does not play the round
                            // again.
                            case 2: {// resume
                                // Progress bar of 110 pixels centred in the 128-pixel width: (128
                                // - 110) >> 1 = 9.
                                app.barWidth = 110;
                                app.barX = 128 - app.barWidth >> 1;
                                if (savedScreenId == 9) {
                                    resuming = true;
                                    setScreen(9);
                                } else {
                                    // not the match screen
                                    loadGameSession();
                                    resuming = true;
                                    setScreen(savedScreenId);
                                    resuming = false;
                                }
                                app.clearKeys();
                                break;
                            }
                            case 3: {
                                setScreen(5);
                                break;
                            }
                            case 4: {
                                // Sets up the about box over the menu frame. smallFont serves as
                                // the text box here, so anything it held before is replaced.
                                smallFont.setBox(12, 15, 104, 73, 0, 0, 0, 0, 0);
                                smallFont.toggleBackground();
                                smallFont.toggleScrollBar();
                                smallFont.setText("2006 WORLD SOCCER # # #(C) 2006 #NOVA GAMES LTD. ", 0, 2, 1);
                                // Centres the text vertically at 9 pixels per line. For example, 4
                                // lines in the 73-pixel box add (73 - 36) >> 1 = 18 to y.
                                smallFont.y += (smallFont.height - smallFont.lineCount * 9 >> 1);
                                // Set directly, not through setScreen, so releaseResources does
                                // not clear the menu background, fonts and frame that the about
                                // screen draws with.
                                screen = 15;
                                break;
                            }
                            case 5: {
                                saveSettings();
                                // Settings changed in this run exist only in fields until this
                                // write, so they are saved before the midlet is destroyed.
                                app.midlet.destroyApp(false);
                                break;
                            }
                        }
                    } else {
                        switch (selectedItem) {
                            case 0: {
                                gameMode = 1;
                                setScreen(6);
                                break;
                            }
                            case 1: {
                                screen = 17;
                                selectedItem = 0;
                                break;
                            }
                            case 2: {
                                setScreen(5);
                                break;
                            }
                            case 3: {
                                smallFont.setBox(12, 25, 104, 73, 0, 0, 0, 0, 0);
                                smallFont.toggleBackground();
                                smallFont.toggleScrollBar();
                                smallFont.setText("2006 WORLD SOCCER # # #(C) 2006 #NOVA GAMES LTD. ", 0, 2, 1);
                                smallFont.y += (smallFont.height - smallFont.lineCount * 9 >> 1);
                                screen = 15;
                                break;
                            }
                            case 4: {
                                saveSettings();
                                app.midlet.destroyApp(false);
                                break;
                            }
                        }
                    }
                }
                app.clearKeys();
                return;
            }//case 4
            case 5: {
                if (!menuOpened || itemsShown < menuItems.length) {
                    return;
                }
                if (app.backHeld) {
                    setScreen(4);
                    // Puts the cursor back on OPTIONS, whose index depends on whether RESUME is
                    // listed.
                    selectedItem = hasSavedGame ? 3 : 2;
                } else if (app.upAltHeld || app.upHeld) {
                    --selectedItem;
                    selectedItem = selectedItem < 0 ? 0 : selectedItem;
                    // Rebuilds the option selector for the new row, with that row's names and its
                    // current value.
                    updateOptionSelector();
                } else if (app.downAltHeld || app.downHeld) {
                    ++selectedItem;
                    selectedItem = selectedItem > menuItems.length - 1 ? menuItems.length - 1 : selectedItem;
                    updateOptionSelector();
                } else if (app.leftAltHeld || app.leftHeld) {
                    switch (selectedItem) {
                        case 0: {
                            // time
                            mediumFont.previousOption();
                            timeSetting = mediumFont.selectedIndex;
                            break;
                        }
                        case 1: {
                            // difficulty
                            mediumFont.previousOption();
                            difficultySetting = mediumFont.selectedIndex;
                            break;
                        }
                        case 2: {
                            // music
                            mediumFont.previousOption();
                            musicSetting = mediumFont.selectedIndex;
                            // Applies the new music choice to the player and restarts playback
                            // straight away.
                            musicPlayer.muted = musicSetting;
                            musicPlayer.play(0, -1);
                            break;
                        }
                        case 3: {
                            // sfx
                            mediumFont.previousOption();
                            app.soundLock = sfxSetting = mediumFont.selectedIndex;
                            break;
                        }
                    }
                } else if (app.rightAltHeld || app.rightHeld) {
                    switch (selectedItem) {
                        case 0: {
                            // time
                            mediumFont.nextOption();
                            timeSetting = mediumFont.selectedIndex;
                            break;
                        }
                        case 1: {
                            // difficulty
                            mediumFont.nextOption();
                            difficultySetting = mediumFont.selectedIndex;
                            break;
                        }
                        case 2: {
                            // music
                            mediumFont.nextOption();
                            musicSetting = mediumFont.selectedIndex;
                            musicPlayer.stop();
                            musicPlayer.muted = musicSetting;
                            break;
                        }
                        case 3: {
                            // sfx
                            mediumFont.nextOption();
                            app.soundLock = sfxSetting = mediumFont.selectedIndex;
                            break;
                        }
                    }
                }
                if (app.fireHeld || app.fireAltHeld) {
                    // Fire only acts on CONTROLS, row 4; the other rows change their values with
                    // left and right.
                    if (selectedItem == 4) {
                        // The controls text box sits inside the frame, and smallFont's previous
                        // contents are replaced by the controls text.
                        smallFont.setBox(14, 30, 100, 63, 0, 0, 0, 0, 5);
                        smallFont.toggleBackground();
                        smallFont.toggleScrollBar();
                        smallFont.setText("RUN - PAD OR KEY 1, 2, 3, 4, 6, 7, 8, 9 # #FAST RUN - RUN KEY TWICE # #PASS OR SHOOT- FIRE PAD OR KEY-5 # #SCORING ATTEMPT OR LONG PASS - FIRE LONG PRESS # #HIGH PASS/SHOOT - KEY-0 # #SHOOT SPIN LEFT/RIGHT - 4/6 AFTER SHOOT", 0, 1, 1);
                        // Set directly so the options screen's images and fonts stay loaded for
                        // the controls text.
                        screen = 16;
                    }
                }
                app.clearKeys();
                return;
            }
            case 6: {
                if (app.backHeld) {
                    // Back from a cup's team pick reopens the cup choice. setScreen(4) loads the
                    // menu assets, then screen 17 is entered directly with the cursor on the cup
                    // type that was chosen.
                    if (gameMode == 2) {
                        setScreen(4);
                        screen = 17;
                        selectedItem = cupType;
                    } else {
                        setScreen(4);
                        selectedItem = 0;
                    }
                    app.clearKeys();
                    return;
                }
                // The team grid shows 8 icons, gridColumns per row. gridCursor is the spot within
                // that window (0..7) and scrollOffset is the first team shown, moved by one row at
                // a time. Up and down clamp playerIndex by undoing the move.
                if (app.upAltHeld || app.upHeld) {
                    // With 4 columns, moving up from team 2 gives -2, which is undone back to 2.
                    // From team 9 it gives 5.
                    playerIndex -= gridColumns;
                    playerIndex = playerIndex < 0 ? playerIndex + gridColumns : playerIndex;
                    gridCursor -= gridColumns;
                    if (gridCursor < 0) {
                        scrollOffset -= gridColumns;
                        gridCursor += gridColumns;
                        scrollOffset = scrollOffset < 0 ? scrollOffset + gridColumns : scrollOffset;
                    }
                } else if (app.downAltHeld || app.downHeld) {
                    playerIndex += gridColumns;
                    playerIndex = playerIndex > GameData.nationNames.length - 1 ? playerIndex - gridColumns : playerIndex;
                    gridCursor += gridColumns;
                    // With 4 columns, slot 6 moving down becomes 10, past the last slot 7. The
                    // window then scrolls one row and the cursor returns to 6. The scroll stops at
                    // the last full window of eight teams.
                    if (gridCursor > 7) {
                        scrollOffset += gridColumns;
                        gridCursor -= gridColumns;
                        scrollOffset = scrollOffset > GameData.nationNames.length - 8 ? scrollOffset - gridColumns : scrollOffset;
                    }
                } else if (app.leftAltHeld || app.leftHeld) {
                    --playerIndex;
                    playerIndex = playerIndex < 0 ? 0 : playerIndex;
                    --gridCursor;
                    // At slot 0, left scrolls up one row and keeps the cursor at 0, so playerIndex
                    // moves back one whole row in total. For example, team 8 at offset 8 becomes
                    // team 4 at offset 4.
                    if (gridCursor < 0) {
                        scrollOffset -= gridColumns;
                        playerIndex -= gridColumns - 1;
                        playerIndex = playerIndex < 0 ? 0 : playerIndex;
                        scrollOffset = scrollOffset < 0 ? 0 : scrollOffset;
                        gridCursor = 0;
                    }
                } else if (app.rightAltHeld || app.rightHeld) {
                    ++playerIndex;
                    playerIndex = playerIndex > GameData.nationNames.length - 1 ? GameData.nationNames.length - 1 : playerIndex;
                    ++gridCursor;
                    // Mirror of the left case: at slot 7, right scrolls down one row and moves
                    // playerIndex forward one row in total, with both clamped to the team count.
                    if (gridCursor > 7) {
                        scrollOffset += gridColumns;
                        playerIndex += gridColumns - 1;
                        playerIndex = playerIndex > GameData.nationNames.length - 1 ? GameData.nationNames.length - 1 : playerIndex;
                        scrollOffset = scrollOffset > GameData.nationNames.length - 8 ? GameData.nationNames.length - 8 : scrollOffset;
                        gridCursor = 7;
                    }
                }
                if (app.fireHeld || app.fireAltHeld) {
                    // The opponent is drawn with nextRandom over the team count and redrawn until
                    // it differs from the player's team. A cup goes on to the group table, and a
                    // friendly goes straight to the fixture screen.
                    opponentPlayer = app.nextRandom(GameData.nationNames.length);
                    while (opponentPlayer == playerIndex) {
                        opponentPlayer = app.nextRandom(GameData.nationNames.length);
                    }
                    if (gameMode == 2) {
                        setScreen(7);
                    } else {
                        setScreen(11);
                    }
                }
                app.clearKeys();
                // After a reset to 2 the checks see 2, 1, 0 and then -1, so blinkOn flips on every
                // fourth call.
                if (blinkTimer-- < 0) {
                    blinkTimer = 2;
                    blinkOn = !blinkOn;
                }
                return;
            }
            case 7: {
                if (app.backHeld) {
                    // While cupStage is 1 no round has been played, so back returns to team
                    // selection. Later, back saves the session and leaves to the main menu.
                    if (cupStage == 1) {
                        setScreen(6);
                    } else {
                        saveGameSession();
                        setScreen(4);
                    }
                    app.clearKeys();
                    return;
                }
                if (app.leftAltHeld || app.leftHeld) {
                    mediumFont.previousOption();
                    groupIndex = mediumFont.selectedIndex;
                } else if (app.rightAltHeld || app.rightHeld) {
                    mediumFont.nextOption();
                    groupIndex = mediumFont.selectedIndex;
                } else if (app.fireHeld || app.fireAltHeld) {
                    setScreen(11);
                }
                app.clearKeys();
                if (blinkTimer-- < 0) {
                    blinkTimer = 2;
                    blinkOn = !blinkOn;
                }
                return;
            }
            case 8: {
                if (app.backHeld) {
                    setScreen(11);
                } else if (app.upAltHeld || app.upHeld) {
                    --subPage;
                    if (subPage < 0) {
                        subPage = 0;
                    }
                    // Row 2 is the formation list. formationListActive tells drawOptions which of
                    // the two lists holds the highlight.
                    if (subPage == 2) {
                        formationListActive = true;
                    } else {
                        formationListActive = false;
                    }
                    // Rows 0 and 1 move the selector onto the ATT bar at infoY or the DEF bar 10
                    // pixels lower, matching where paint draws the two bars.
                    if (subPage == 0) {
                        mediumFont.setOptionsY(infoY);
                    }
                    if (subPage == 1) {
                        mediumFont.setOptionsY(infoY + 8 + 2);
                    }
                } else if (app.downAltHeld || app.downHeld) {
                    ++subPage;
                    if (subPage > 2) {
                        subPage = 2;
                    }
                    if (subPage == 2) {
                        formationListActive = true;
                    } else {
                        formationListActive = false;
                    }
                    if (subPage == 0) {
                        mediumFont.setOptionsY(infoY);
                    }
                    if (subPage == 1) {
                        mediumFont.setOptionsY(infoY + 8 + 2);
                    }
                } else if (app.leftAltHeld || app.leftHeld) {
                    // On the DEF row left and right step the selector the other way, because the
                    // DEF bar shows 100 minus the attack level of the same slotIndex.
                    switch (subPage) {
                        case 0: {
                            mediumFont.previousOption();
                            slotIndex = mediumFont.selectedIndex;
                            break;
                        }
                        case 1: {
                            mediumFont.nextOption();
                            slotIndex = mediumFont.selectedIndex;
                            break;
                        }
                        case 2: {
                            smallFont.previousOption();
                            formationIndex = smallFont.selectedIndex;
                            break;
                        }
                    }
                } else if (app.rightAltHeld || app.rightHeld) {
                    switch (subPage) {
                        case 0: {
                            mediumFont.nextOption();
                            slotIndex = mediumFont.selectedIndex;
                            break;
                        }
                        case 1: {
                            mediumFont.previousOption();
                            slotIndex = mediumFont.selectedIndex;
                            break;
                        }
                        case 2: {
                            smallFont.nextOption();
                            formationIndex = smallFont.selectedIndex;
                            break;
                        }
                    }
                } else if (app.fireHeld || app.fireAltHeld) {
                    // Fire starts loading the match through screen 9.
                    setScreen(9);
                }
                app.clearKeys();
                return;
            }
            case 11: {
                // A cup that has ended goes straight to a result screen. It is won only when the
                // finished round is 9 and the player's last score is higher than the opponent's;
                // an ended cup in any other round is a loss.
                if (gameMode == 2 && finished) {
                    if (cupRound != 9) {
                        setScreen(13);
                    } else if (lastScores[playerIndex] > lastScores[opponentPlayer]) {
                        setScreen(14);
                    } else {
                        setScreen(13);
                    }
                    app.clearKeys();
                    return;
                }
                if (app.backHeld) {
                    if (gameMode == 2) {
                        setScreen(7);
                    } else {
                        setScreen(6);
                    }
                    app.clearKeys();
                    return;
                }
                // Fire opens the team info screen. Otherwise left and right page through groups or
                // knockout halves; rounds 6 to 8 have a single page, so nothing moves in them.
                if (app.fireHeld || app.fireAltHeld) {
                    setScreen(8);
                } else {
                    switch (cupRound) {
                        case 1:
                        case 2:
                        case 3: {
                            if (app.leftAltHeld || app.leftHeld) {
                                mediumFont.previousOption();
                                groupIndex = mediumFont.selectedIndex;
                                break;
                            }
                            if (!app.rightAltHeld && !app.rightHeld) break;
                            mediumFont.nextOption();
                            groupIndex = mediumFont.selectedIndex;
                            break;
                        }
                        case 4: {
                            if (app.leftAltHeld || app.leftHeld) {
                                mediumFont.previousOption();
                                groupIndex = mediumFont.selectedIndex;
                                // Round 4 pages cover pairs of groups, so page p becomes group 2p.
                                // For example, page 3 shows groups 6 and 7.
                                groupIndex <<= 1;
                                break;
                            }
                            if (!app.rightAltHeld && !app.rightHeld) break;
                            mediumFont.nextOption();
                            groupIndex = mediumFont.selectedIndex;
                            groupIndex <<= 1;
                            break;
                        }
                        case 5: {
                            if (app.leftAltHeld || app.leftHeld) {
                                mediumFont.previousOption();
                                groupIndex = mediumFont.selectedIndex;
                                break;
                            }
                            if (!app.rightAltHeld && !app.rightHeld) break;
                            mediumFont.nextOption();
                            groupIndex = mediumFont.selectedIndex;
                            break;
                        }
                    }
                }
                app.clearKeys();
                return;
            }
            case 12: {
                // Back from a cup's results saves the session and leaves. For a friendly,
                // clearSavedSession(1) drops a saved session only if it is a friendly one.
                if (app.backHeld) {
                    if (gameMode == 2) {
                        saveGameSession();
                        setScreen(4);
                    } else {
                        clearSavedSession(1);
                        setScreen(4);
                    }
                    app.clearKeys();
                    return;
                }
                if (app.fireHeld || app.fireAltHeld) {
                    if (gameMode == 2) {
                        // After group rounds 1 to 3, fire shows the updated group table. From
                        // round 4 on, it shows the next fixtures.
                        if (cupRound < 4) {
                            setScreen(7);
                        } else {
                            setScreen(11);
                        }
                    } else {
                        clearSavedSession(1);
                        setScreen(4);
                    }
                } else {
                    // Across the three group rounds each team of four meets the other three once:
                    // 0-1 and 2-3, then 1-2 and 3-0, then 0-2 and 1-3.
                    switch (cupRound) {
                        case 1: {
                            if (app.leftAltHeld || app.leftHeld) {
                                mediumFont.previousOption();
                                groupIndex = mediumFont.selectedIndex;
                            } else if (app.rightAltHeld || app.rightHeld) {
                                mediumFont.nextOption();
                                groupIndex = mediumFont.selectedIndex;
                            }
                            // lastScores values appear as the score of each match, paired the
                            // same way as findOpponent pairs teams for this round.
                            leftScoreText = new StringBuffer().append(Integer.toString(lastScores[groupOrder[groupIndex][0]])).append(" : ").append(Integer.toString(lastScores[groupOrder[groupIndex][1]])).toString();
                            rightScoreText = new StringBuffer().append(Integer.toString(lastScores[groupOrder[groupIndex][2]])).append(" : ").append(Integer.toString(lastScores[groupOrder[groupIndex][3]])).toString();
                            break;
                        }
                        case 2: {
                            if (app.leftAltHeld || app.leftHeld) {
                                mediumFont.previousOption();
                                groupIndex = mediumFont.selectedIndex;
                            } else if (app.rightAltHeld || app.rightHeld) {
                                mediumFont.nextOption();
                                groupIndex = mediumFont.selectedIndex;
                            }
                            leftScoreText = new StringBuffer().append(Integer.toString(lastScores[groupOrder[groupIndex][1]])).append(" : ").append(Integer.toString(lastScores[groupOrder[groupIndex][2]])).toString();
                            rightScoreText = new StringBuffer().append(Integer.toString(lastScores[groupOrder[groupIndex][3]])).append(" : ").append(Integer.toString(lastScores[groupOrder[groupIndex][0]])).toString();
                            break;
                        }
                        case 3: {
                            if (app.leftAltHeld || app.leftHeld) {
                                mediumFont.previousOption();
                                groupIndex = mediumFont.selectedIndex;
                            } else if (app.rightAltHeld || app.rightHeld) {
                                mediumFont.nextOption();
                                groupIndex = mediumFont.selectedIndex;
                            }
                            leftScoreText = new StringBuffer().append(Integer.toString(lastScores[groupOrder[groupIndex][0]])).append(" : ").append(Integer.toString(lastScores[groupOrder[groupIndex][2]])).toString();
                            rightScoreText = new StringBuffer().append(Integer.toString(lastScores[groupOrder[groupIndex][1]])).append(" : ").append(Integer.toString(lastScores[groupOrder[groupIndex][3]])).toString();
                            break;
                        }
                        case 4: {
                            if (app.leftAltHeld || app.leftHeld) {
                                mediumFont.previousOption();
                                groupIndex = mediumFont.selectedIndex;
                                groupIndex <<= 1;
                            } else if (app.rightAltHeld || app.rightHeld) {
                                mediumFont.nextOption();
                                groupIndex = mediumFont.selectedIndex;
                                groupIndex <<= 1;
                            }
                            // Round 4 pairs slot 0 of group g with slot 1 of group g+1, and slot 1
                            // of g with slot 0 of g+1. With groupIndex 4 these are groups 4 and 5.
                            leftScoreText = new StringBuffer().append(Integer.toString(lastScores[groupTable[groupIndex][0]])).append(" : ").append(Integer.toString(lastScores[groupTable[groupIndex + 1][1]])).toString();
                            rightScoreText = new StringBuffer().append(Integer.toString(lastScores[groupTable[groupIndex][1]])).append(" : ").append(Integer.toString(lastScores[groupTable[groupIndex + 1][0]])).toString();
                            break;
                        }
                        case 5: {
                            if (app.leftAltHeld || app.leftHeld) {
                                mediumFont.previousOption();
                                groupIndex = mediumFont.selectedIndex;
                            } else if (app.rightAltHeld || app.rightHeld) {
                                mediumFont.nextOption();
                                groupIndex = mediumFont.selectedIndex;
                            }
                            // Quarter-final page 0 shows bracket slots 0-2 and 1-3, and page 1
                            // shows 4-6 and 5-7.
                            if (groupIndex == 0) {
                                leftScoreText = new StringBuffer().append(Integer.toString(lastScores[bracketTeams[0]])).append(" : ").append(Integer.toString(lastScores[bracketTeams[2]])).toString();
                                rightScoreText = new StringBuffer().append(Integer.toString(lastScores[bracketTeams[1]])).append(" : ").append(Integer.toString(lastScores[bracketTeams[3]])).toString();
                                break;
                            }
                            leftScoreText = new StringBuffer().append(Integer.toString(lastScores[bracketTeams[4]])).append(" : ").append(Integer.toString(lastScores[bracketTeams[6]])).toString();
                            rightScoreText = new StringBuffer().append(Integer.toString(lastScores[bracketTeams[5]])).append(" : ").append(Integer.toString(lastScores[bracketTeams[7]])).toString();
                            break;
                        }
                        case 6: {
                            leftScoreText = new StringBuffer().append(Integer.toString(lastScores[bracketTeams[0]])).append(" : ").append(Integer.toString(lastScores[bracketTeams[2]])).toString();
                            rightScoreText = new StringBuffer().append(Integer.toString(lastScores[bracketTeams[1]])).append(" : ").append(Integer.toString(lastScores[bracketTeams[3]])).toString();
                            break;
                        }
                        case 7: {
                            leftScoreText = new StringBuffer().append(Integer.toString(lastScores[bracketTeams[0]])).append(" : ").append(Integer.toString(lastScores[bracketTeams[1]])).toString();
                            // The final has one match, so the second score line is left empty.
                            rightScoreText = "";
                            break;
                        }
                        case 8: {
                            // A friendly shows the score held by the canvas rather than
                            // lastScores.
                            leftScoreText = new StringBuffer().append(Integer.toString(app.homeScore)).append(" : ").append(Integer.toString(app.awayScore)).toString();
                            rightScoreText = "";
                        }
                    }
                }
                app.clearKeys();
                return;
            }
            case 13:
            case 14: {
                // Back or fire returns from either result screen to the main menu.
                if (app.backHeld || app.fireHeld || app.fireAltHeld) {
                    app.clearKeys();
                    setScreen(4);
                }
                // The reset to 5 makes the result message blink more slowly than the grid frame:
                // it flips on every seventh call.
                if (blinkTimer-- < 0) {
                    blinkTimer = 5;
                    blinkOn = !blinkOn;
                }
                return;
            }
            case 15: {
                if (app.backHeld) {
                    app.clearKeys();
                    setScreen(4);
                    // Returns the cursor to ABOUT, whose index depends on whether RESUME is
                    // listed.
                    selectedItem = hasSavedGame ? 4 : 3;
                } else {
                    // The about text does not scroll, so up and down are only consumed here.
                    if (app.upAltHeld || app.upHeld) {
                        app.clearKeys();
                        return;
                    }
                    if (app.downAltHeld || app.downHeld) {
                        app.clearKeys();
                        return;
                    }
                }
                break;
            }
            case 16: {
                if (app.backHeld) {
                    app.clearKeys();
                    setScreen(5);
                    selectedItem = 4;
                } else {
                    if (app.upAltHeld || app.upHeld) {
                        // The controls text is longer than its box, so up and down scroll it.
                        smallFont.scrollUp();
                        app.clearKeys();
                        return;
                    }
                    if (app.downAltHeld || app.downHeld) {
                        smallFont.scrollDown();
                        app.clearKeys();
                        return;
                    }
                }
                break;
            }
            case 17: {
                if (app.backHeld) {
                    app.clearKeys();
                    setScreen(4);
                    // Returns the cursor to CUP in the main menu.
                    selectedItem = 1;
                } else if (app.upAltHeld || app.upHeld) {
                    --selectedItem;
                    selectedItem = selectedItem < 0 ? 0 : selectedItem;
                } else if (app.downAltHeld || app.downHeld) {
                    ++selectedItem;
                    selectedItem = selectedItem > 1 ? 1 : selectedItem;
                } else if (app.fireHeld || app.fireAltHeld) {
                    // Both entries start a cup the same way and differ only in cupType. cupRound 0
                    // makes screen 7 draw new groups and clear the standings, cupStage 1 marks the
                    // cup as not yet begun, and finished is reset.
                    if (selectedItem == 0) {
                        gameMode = 2;
                        cupRound = 0;
                        cupStage = 1;
                        cupType = 0;
                        finished = false;
                        setScreen(6);
                    }
                    if (selectedItem == 1) {
                        gameMode = 2;
                        cupRound = 0;
                        cupStage = 1;
                        cupType = 1;
                        finished = false;
                        setScreen(6);
                    }
                }
                app.clearKeys();
            }
        }
    }

    /**
     * Draws the current screen each frame. Most screens first clear the 128 by 116 area; screens
     * 11 to 14 rely on their background images, and 17 draws without setting a clip first. Splash
     * screens also move on from here once 3 seconds have passed.
     */
    public final void paint(Graphics graphics) {
        switch (screen) {
            case 1: {
                graphics.setClip(0, 0, 128, 116);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 128, 116);
                graphics.drawImage(splashImage, imageX, imageY, 20);
                if (app.now - startTime > 3000L) {
                    setScreen(2);
                }
                return;
            }
            case 2: {
                graphics.setClip(0, 0, 128, 116);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 128, 116);
                dialog.drawPanel(graphics);
                graphics.setClip(0, 0, 128, 116);
                graphics.setColor(16626731);
                // Highlight bar behind the yes/no row: its top is 18 pixels above the dialog's
                // bottom edge, it is 11 pixels tall, and it sits 1 pixel in from the left side.
                graphics.fillRect(dialog.x + 1, dialog.y + dialog.height - 7 - 9 - 2, dialog.width - 1, 11);
                dialog.drawOptions(graphics, true);
                return;
            }
            case 3: {
                graphics.setClip(0, 0, 128, 116);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 128, 116);
                graphics.drawImage(splashImage, imageX, imageY, 20);
                if (app.now - startTime > 3000L) {
                    // Cleared here so that the frame of the first main menu animates open.
                    menuOpened = false;
                    setScreen(4);
                }
                return;
            }
            case 4: {
                graphics.setClip(0, 0, 128, 116);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 128, 116);
                graphics.drawImage(backgroundImage, imageX, 0, 20);
                graphics.drawImage(splashImage, imageX, imageY, 20);
                // Titles are centred by halving the space beside the text. A 40-pixel title starts
                // at (128 - 40) >> 1 = 44.
                largeFont.drawString(graphics, 128 - largeFont.stringWidth("MENU", 1) >> 1, 8, "MENU", 1);
                drawMenuFrame(graphics);
                drawMenuItems(graphics);
                drawFooter(graphics);
                return;
            }
            case 5: {
                graphics.setClip(0, 0, 128, 116);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 128, 116);
                graphics.drawImage(backgroundImage, imageX, 0, 20);
                graphics.drawImage(splashImage, imageX, imageY, 20);
                largeFont.drawString(graphics, 128 - largeFont.stringWidth("OPTIONS", 1) >> 1, 8, "OPTIONS", 1);
                drawMenuFrame(graphics);
                drawMenuItems(graphics);
                drawFooter(graphics);
                return;
            }
            case 6: {
                graphics.setClip(0, 0, 128, 116);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 128, 116);
                graphics.drawImage(backgroundImage, imageX, 0, 20);
                graphics.drawImage(splashImage, imageX, imageY, 20);
                largeFont.drawString(graphics, 128 - largeFont.stringWidth("TEAM", 1) >> 1, 3, "TEAM", 1);
                largeFont.drawString(graphics, 128 - largeFont.stringWidth("SELECTION", 1) >> 1, imageY - 8 - 3, "SELECTION", 1);
                drawFooter(graphics);
                subBox.drawFrame(graphics);
                drawStripes(graphics);
                // Panel for the highlighted team: the icon on the left, the name centred at the
                // top, and the ATT and DEF bars on the right.
                app.drawTeamIcon(graphics, subBox.x + padding, subBox.y + (subBox.height - 12 >> 1), playerIndex);
                smallFont.drawString(graphics, subBox.x + (subBox.width - smallFont.stringWidth(GameData.nationNames[playerIndex], 0) >> 1), subBox.y + 3, GameData.nationNames[playerIndex], 0);
                int n = subBox.x + subBox.width - 65 - padding - 2;
                int n2 = subBox.y + 6 + 7;
                graphics.setClip(n, n2, 65, 8);
                graphics.drawImage(barImage, n, n2, 20);
                // The bar image is drawn twice. The full 65-pixel clip shows its top 8 rows as the
                // empty bar. A narrower clip then draws the image 8 pixels higher, so its next 8
                // rows fill the attack share. An attribute of 60 fills 60 * 65 / 100 = 39 pixels.
                graphics.setClip(n, n2, GameData.teamAttributes[playerIndex][3] * 65 / 100, 8);
                graphics.drawImage(barImage, n, n2 - 8, 20);
                smallFont.drawString(graphics, n - smallFont.stringWidth("ATT.", 0) - 2, n2, "ATT.", 0);
                int n3 = n2 + (8 + 2);
                graphics.setClip(n, n3, 65, 8);
                graphics.drawImage(barImage, n, n3, 20);
                // The DEF bar fills the rest. An attribute of 60 leaves 40, which fills 40 * 65 /
                // 100 = 26 pixels.
                graphics.setClip(n, n3, (100 - GameData.teamAttributes[playerIndex][3]) * 65 / 100, 8);
                graphics.drawImage(barImage, n, n3 - 8, 20);
                smallFont.drawString(graphics, n - smallFont.stringWidth("DEF.", 0) - 2, n3, "DEF.", 0);
                listBox.drawFrame(graphics);
                // Eight icons starting at team scrollOffset, 16 pixels apart across and 14 down.
                // With 4 columns, slot 5 is at column 1 of row 1.
                for (int i = 0; i < 8; ++i) {
                    int k = listBox.x + 8 + 16 * (i % gridColumns);
                    int m = listBox.y + 4 + 14 * (i / gridColumns);
                    app.drawTeamIcon(graphics, k, m, i + scrollOffset);
                }
                int n4 = listBox.x + 8 + 16 * (gridCursor % gridColumns);
                int n5 = listBox.y + 4 + 14 * (gridCursor / gridColumns);
                // The frame is drawn 1 pixel up and left of the icon so that it surrounds it, and
                // only while blinkOn is set.
                if (blinkOn) {
                    graphics.setClip(n4 - 1, n5 - 1, frameImage.getWidth(), frameImage.getHeight());
                    graphics.drawImage(frameImage, n4 - 1, n5 - 1, 20);
                }
                return;
            }
            case 7: {
                graphics.setClip(0, 0, 128, 116);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 128, 116);
                graphics.drawImage(backgroundImage, imageX, 0, 20);
                graphics.drawImage(splashImage, imageX, imageY, 20);
                if (cupType == 0) {
                    largeFont.drawString(graphics, 128 - largeFont.stringWidth("WORLD CUP", 1) >> 1, 8, "WORLD CUP", 1);
                } else {
                    largeFont.drawString(graphics, 128 - largeFont.stringWidth("NOVA CUP", 1) >> 1, 8, "NOVA CUP", 1);
                }
                subBox.drawFrame(graphics);
                mediumFont.drawOptions(graphics, true);
                listBox.drawFrame(graphics);
                drawStripes(graphics);
                // column headers with separator lines
                for (int col = 0; col < GameData.columnNames.length - 1; ++col) {
                    graphics.setColor(0);
                    int lineX = cellX + cellWidth * col;
                    int textY = cellY + (rowMargin - 7 >> 1);
                    graphics.setClip(0, 0, 128, 116);
                    graphics.drawLine(lineX, cellY, lineX, cellY + colHeight);
                    smallAltFont.drawString(graphics, lineX + (cellWidth - smallFont.stringWidth(GameData.columnNames[col], 0) >> 1), textY, GameData.columnNames[col], 0);
                }
                int lastX = cellX + cellWidth * (GameData.columnNames.length - 1);
                int lastY = cellY + (rowMargin - 7 >> 1);
                graphics.setClip(0, 0, 128, 116);
                graphics.drawLine(lastX, cellY, lastX, cellY + colHeight);
                smallAltFont.drawString(graphics, lastX + (colWidth - smallFont.stringWidth(GameData.columnNames[GameData.columnNames.length - 1], 0) >> 1), lastY, GameData.columnNames[GameData.columnNames.length - 1], 0);
                // One row per team of the shown group. The player's team gets the blinking frame,
                // and every value comes from standings by team index.
                for (int row = 0; row < groupTable[groupIndex].length; ++row) {
                    int iconX = listBox.x + padding;
                    int iconY = rowY + rowHeight * row + (rowHeight - 12 >> 1);
                    app.drawTeamIcon(graphics, iconX, iconY, groupTable[groupIndex][row]);
                    if (playerIndex == groupTable[groupIndex][row] && blinkOn) {
                        graphics.setClip(iconX - 1, iconY - 1, frameImage.getWidth(), frameImage.getHeight());
                        graphics.drawImage(frameImage, iconX - 1, iconY - 1, 20);
                    }
                    // Text starts 2 pixels below the icon's top.
                    iconY += 2;
                    for (int col = 0; col < GameData.columnNames.length - 1; ++col) {
                        String value = Integer.toString(standings[groupTable[groupIndex][row]][col]);
                        int valueX = cellX + cellWidth * col + (cellWidth - smallFont.stringWidth(value, 0) >> 1);
                        smallFont.drawString(graphics, valueX, iconY, value, 0);
                    }
                    String total = Integer.toString(standings[groupTable[groupIndex][row]][GameData.columnNames.length - 1]);
                    int totalX = cellX + cellWidth * (GameData.columnNames.length - 1) + (colWidth - smallFont.stringWidth(total, 0) >> 1);
                    smallFont.drawString(graphics, totalX, iconY, total, 0);
                }
                return;
            }
            case 8: {
                graphics.setClip(0, 0, 128, 116);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 128, 116);
                graphics.drawImage(backgroundImage, imageX, 0, 20);
                graphics.drawImage(splashImage, imageX, imageY, 20);
                largeFont.drawString(graphics, 128 - largeFont.stringWidth("TEAM", 1) >> 1, 3, "TEAM", 1);
                largeFont.drawString(graphics, 128 - largeFont.stringWidth("INFO", 1) >> 1, imageY - 8 - 3, "INFO", 1);
                drawFooter(graphics);
                listBox.drawFrame(graphics);
                graphics.setClip(0, 0, 128, 116);
                mediumFont.drawString(graphics, teamX + 14 + 2, teamY + 2, GameData.nationNames[playerIndex], 1);
                graphics.setClip(0, 0, 128, 116);
                graphics.drawImage(stadiumImage, stadiumX, stadiumY, 20);
                // Each dot's y is a percentage from the formationPositions row at formationIndex *
                // 6, and its x comes from the next row, both scaled to the pitch image. For
                // example, 50 on a 40-pixel-high pitch puts a dot 20 pixels down, less 2. The x
                // then moves by slotIndex minus half the attackLevels count, so higher slots push
                // the dots right.
                for (int n2 = 0; n2 < GameData.formationPositions[formationIndex].length; ++n2) {
                    final int n3 = stadiumY - 2 + GameData.formationPositions[formationIndex * 6][n2] * stadiumImage.getHeight() / 100;
                    final int n4 = stadiumX + GameData.formationPositions[formationIndex * 6 + 1][n2] * stadiumImage.getWidth() / 100;
                    graphics.drawImage(formationDotImage, n4 - ((GameData.attackLevels.length >> 1) - slotIndex), n3, 20);
                }
                smallFont.drawOptions(graphics, formationListActive);
                final int n5 = listBox.x + 1;
                final int n6 = infoY - 2;
                // Covers the ATT and DEF area with the wall pattern: 22 pixels high, starting 2
                // pixels above infoY, so that the selector and bars draw on a plain strip.
                graphics.setClip(n5, n6, listBox.width - 1, 11 + 8 + 3);
                graphics.drawImage(wallImage, n5, n6, 20);
                mediumFont.drawOptions(graphics, !formationListActive);
                app.drawTeamIcon(graphics, teamX, teamY, playerIndex);
                int n7 = infoX;
                int n8 = infoY;
                graphics.setClip(n7, n8, 65, 8);
                graphics.drawImage(barImage, n7, n8, 20);
                graphics.setClip(n7, n8, GameData.attackLevels[slotIndex] * 65 / 100, 8);
                graphics.drawImage(barImage, n7, n8 - 8, 20);
                // Labels sit 10 pixels left of their bars, measured from the label's own width.
                smallFont.drawString(graphics, n7 - smallFont.stringWidth("ATT.", 0) - 10, n8, "ATT.", 0);
                n8 += 10;
                graphics.setClip(n7, n8, 65, 8);
                graphics.drawImage(barImage, n7, n8, 20);
                graphics.setClip(n7, n8, (100 - GameData.attackLevels[slotIndex]) * 65 / 100, 8);
                graphics.drawImage(barImage, n7, n8 - 8, 20);
                smallFont.drawString(graphics, n7 - smallFont.stringWidth("DEF.", 0) - 10, n8, "DEF.", 0);
                return;
            }
            case 11:
            case 12: {
                graphics.setClip(0, 0, 128, 116);
                graphics.drawImage(backgroundImage, imageX, 0, 20);
                graphics.drawImage(splashImage, imageX, imageY, 20);
                if (cupType == 0) {
                    largeFont.drawString(graphics, 128 - largeFont.stringWidth("WORLD CUP", 1) >> 1, 8, "WORLD CUP", 1);
                } else {
                    largeFont.drawString(graphics, 128 - largeFont.stringWidth("NOVA CUP", 1) >> 1, 8, "NOVA CUP", 1);
                }
                drawFooter(graphics);
                subBox.drawFrame(graphics);
                listBox.drawFrame(graphics);
                drawStripes(graphics);
                // The pairs shown follow the same rules as findOpponent for the round. Rounds 6 to
                // 8 have a single page and pass false to drawOptions, unlike the paged rounds.
                switch (cupRound) {
                    case 1:
                        mediumFont.drawOptions(graphics, true);
                        drawMatchup(graphics, groupOrder[groupIndex][0], groupOrder[groupIndex][1], leftScoreText, groupOrder[groupIndex][2], groupOrder[groupIndex][3], rightScoreText);
                        return;
                    case 2:
                        mediumFont.drawOptions(graphics, true);
                        drawMatchup(graphics, groupOrder[groupIndex][1], groupOrder[groupIndex][2], leftScoreText, groupOrder[groupIndex][3], groupOrder[groupIndex][0], rightScoreText);
                        return;
                    case 3:
                        mediumFont.drawOptions(graphics, true);
                        drawMatchup(graphics, groupOrder[groupIndex][0], groupOrder[groupIndex][2], leftScoreText, groupOrder[groupIndex][1], groupOrder[groupIndex][3], rightScoreText);
                        return;
                    case 4:
                        mediumFont.drawOptions(graphics, true);
                        drawMatchup(graphics, groupTable[groupIndex][0], groupTable[groupIndex + 1][1], leftScoreText, groupTable[groupIndex][1], groupTable[groupIndex + 1][0], rightScoreText);
                        return;
                    case 5:
                        mediumFont.drawOptions(graphics, true);
                        if (groupIndex == 0) {
                            drawMatchup(graphics, bracketTeams[0], bracketTeams[2], leftScoreText, bracketTeams[1], bracketTeams[3], rightScoreText);
                            return;
                        }
                        drawMatchup(graphics, bracketTeams[4], bracketTeams[6], leftScoreText, bracketTeams[5], bracketTeams[7], rightScoreText);
                        return;
                    case 6:
                        mediumFont.drawOptions(graphics, false);
                        drawMatchup(graphics, bracketTeams[0], bracketTeams[2], leftScoreText, bracketTeams[1], bracketTeams[3], rightScoreText);
                        return;
                    case 7:
                        mediumFont.drawOptions(graphics, false);
                        // Passing -1 for the second pair makes drawMatchup draw a single match in
                        // the middle row.
                        drawMatchup(graphics, bracketTeams[0], bracketTeams[1], leftScoreText, -1, -1, "");
                        return;
                    case 8:
                        mediumFont.drawOptions(graphics, false);
                        drawMatchup(graphics, playerIndex, opponentPlayer, leftScoreText, -1, -1, "");
                    default:
                        return;
                }
            }
            case 13: {
                graphics.setClip(0, 0, 128, 116);
                graphics.drawImage(backgroundImage, imageX, 0, 20);
                graphics.drawImage(splashImage, imageX, imageY, 20);
                if (cupType == 0) {
                    largeFont.drawString(graphics, 128 - largeFont.stringWidth("WORLD CUP", 1) >> 1, 8, "WORLD CUP", 1);
                } else {
                    largeFont.drawString(graphics, 128 - largeFont.stringWidth("NOVA CUP", 1) >> 1, 8, "NOVA CUP", 1);
                }
                drawFooter(graphics);
                graphics.setColor(0);
                // Band 12 pixels high at y 76 behind the blinking message, so the text stays
                // readable over the background.
                graphics.fillRect(0, 64 + 12, 128, 12);
                if (blinkOn) {
                    largeFont.drawString(graphics, 128 - largeFont.stringWidth("YOU HAVE LOST", 1) >> 1, 64 + 12 + 2, "YOU HAVE LOST", 1);
                }
                return;
            }
            case 14: {
                graphics.setClip(0, 0, 128, 116);
                graphics.drawImage(backgroundImage, imageX, 0, 20);
                graphics.drawImage(splashImage, imageX, imageY, 20);
                // The cup picture is centred in the 128 by 116 area before the band and message
                // are drawn over it.
                graphics.drawImage(cupImage, 128 - cupImage.getWidth() >> 1, 116 - cupImage.getHeight() >> 1, 20);
                graphics.setColor(0);
                graphics.fillRect(0, 64 + 12, 128, 12);
                if (cupType == 0) {
                    largeFont.drawString(graphics, 128 - largeFont.stringWidth("WORLD CUP", 1) >> 1, 8, "WORLD CUP", 1);
                } else {
                    largeFont.drawString(graphics, 128 - largeFont.stringWidth("NOVA CUP", 1) >> 1, 8, "NOVA CUP", 1);
                }
                if (blinkOn) {
                    largeFont.drawString(graphics, 128 - largeFont.stringWidth("YOU HAVE WON", 1) >> 1, 64 + 12 + 2, "YOU HAVE WON", 1);
                }
                panel.paintAndStep(graphics, true);
                drawFooter(graphics);
                return;
            }
            case 15: {
                graphics.setClip(0, 0, 128, 116);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 128, 116);
                graphics.drawImage(backgroundImage, imageX, 0, 20);
                graphics.drawImage(splashImage, imageX, imageY, 20);
                largeFont.drawString(graphics, 128 - largeFont.stringWidth("ABOUT", 1) >> 1, 8, "ABOUT", 1);
                drawMenuFrame(graphics);
                smallFont.drawPanel(graphics);
                drawFooter(graphics);
                return;
            }
            case 16: {
                graphics.setClip(0, 0, 128, 116);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 128, 116);
                graphics.drawImage(backgroundImage, imageX, 0, 20);
                graphics.drawImage(splashImage, imageX, imageY, 20);
                largeFont.drawString(graphics, 128 - largeFont.stringWidth("CONTROLS", 1) >> 1, 8, "CONTROLS", 1);
                drawMenuFrame(graphics);
                smallFont.drawScrolled(graphics);
                drawFooter(graphics);
                return;
            }
            case 17: {
                graphics.drawImage(backgroundImage, imageX, 0, 20);
                graphics.drawImage(splashImage, imageX, imageY, 20);
                largeFont.drawString(graphics, 128 - largeFont.stringWidth("CUP", 1) >> 1, 3, "CUP", 1);
                largeFont.drawString(graphics, 128 - largeFont.stringWidth("SELECTION", 1) >> 1, imageY - 8 - 3, "SELECTION", 1);
                drawMenuFrame(graphics);
                // Same highlight geometry as the main menu: 11 pixels tall, starting 2 pixels
                // above the selected row.
                int p2 = itemStartY + 12 * selectedItem;
                graphics.setClip(0, 0, 128, 116);
                graphics.setColor(16626731);
                graphics.fillRect(12, p2 - 2, 104, 11);
                mediumFont.drawString(graphics, 128 - mediumFont.stringWidth("WORLD CUP", 0) >> 1, itemStartY, "WORLD CUP", 0);
                mediumFont.drawString(graphics, 128 - mediumFont.stringWidth("NOVA CUP", 0) >> 1, itemStartY + 12, "NOVA CUP", 0);
                drawFooter(graphics);
                return;
            }
        }
    }

    /**
     * Called by setScreen before each screen loads its own assets, so the previous screen's images
     * and fonts can be freed. smallFont, smallAltFont, subBox, barImage and footerImage are not
     * cleared here and carry over from screen to screen.
     */
    private void releaseResources() {
        // resources stay loaded once loading has finished in state 8
        if (app.loadProgress <= 10 || app.state != 8) {
            this.formationDotImage = null;
            this.stadiumImage = null;
            this.wallImage = null;
            this.frameImage = null;
            this.flagImage = null;
            this.markerImage = null;
            this.splashImage = null;
            this.backgroundImage = null;
            this.largeFont = null;
            this.mediumFont = null;
            this.dialog = null;
            this.menuItems = null;
            this.itemX = null;
            this.listBox = null;
            this.cupImage = null;
        }
    }

    /**
     * Builds screen newScreen, then makes it active. screen stays 0 during the build. The match
     * loader (case 9) can return early and leave it at 0 until loading completes.
     */
    public final void setScreen(int newScreen) {
        screen = 0;
        releaseResources();
        switch (newScreen) {
            case 1: {
                splashImage = MatchCanvas.loadImage("spl0.png");
                // Centres the image: (128 - width) >> 1 across and (116 - height) >> 1 down.
                imageX = 128 - splashImage.getWidth() >> 1;
                imageY = 116 - splashImage.getHeight() >> 1;
                startTime = app.now;
                break;
            }
            case 2: {
                markerImage = MatchCanvas.loadImage("ma.png");
                dialog = new BitmapFont(12, 29, 104, 58, 18, 1, 6710886, 16777215, 0);
                dialog.setCharTable(GameData.fontChars, GameData.smallFontWidths, (byte) 7, MatchCanvas.loadImage("fonts.png"));
                dialog.setText("DO YOU WANT TO ACTIVATE SOUND IN THE GAME?", 0, 2, 1);
                dialog.textTop = 9;
                dialog.setOptions(GameData.toggleNames, 64, 71, 1, 2, markerImage, 0, 2);
                // Centres the yes/no options under the question.
                dialog.setOptionsX(128 - dialog.optionsWidth >> 1);
                break;
            }
            case 3: {
                splashImage = MatchCanvas.loadImage("t.png");
                imageX = 128 - splashImage.getWidth() >> 1;
                imageY = 116 - splashImage.getHeight() >> 1;
                startTime = app.now;
                // Music starts with the title image, muted or not according to the answer given to
                // the sound prompt.
                musicPlayer.muted = musicSetting;
                musicPlayer.play(0, -1);
                break;
            }
            case 4: {
                backgroundImage = MatchCanvas.loadImage("nag.png");
                splashImage = MatchCanvas.loadImage("mback.png");
                imageX = 128 - splashImage.getWidth() >> 1;
                imageY = backgroundImage.getHeight();
                largeFont = new BitmapFont(GameData.fontChars, GameData.bigFontWidths, (byte) 8, MatchCanvas.loadImage("fontb.png"));
                mediumFont = new BitmapFont(GameData.fontChars, GameData.mediumFontWidths, (byte) 7, MatchCanvas.loadImage("fontm.png"));
                if (hasSavedGame) {
                    menuItems = new String[6];
                    menuItems[0] = "FRIENDLY";
                    menuItems[1] = "CUP";
                    menuItems[2] = "RESUME";
                    menuItems[3] = "OPTIONS";
                    menuItems[4] = "ABOUT";
                    menuItems[5] = "QUIT";
                    // With six items the first row moves up: 25 + ((73 - 60) >> 1) - 2 = 29, and
                    // the rows run 12 pixels apart down to 89.
                    itemStartY = 25 + (73 - 12 * (menuItems.length - 1) >> 1) - 2;
                    itemX = new int[menuItems.length];
                } else {
                    menuItems = new String[5];
                    menuItems[0] = "FRIENDLY";
                    menuItems[1] = "CUP";
                    menuItems[2] = "OPTIONS";
                    menuItems[3] = "ABOUT";
                    menuItems[4] = "QUIT";
                    // With five items: 25 + ((73 - 60) >> 1) = 31.
                    itemStartY = 25 + (73 - 12 * menuItems.length >> 1);
                    itemX = new int[menuItems.length];
                }
                selectedItem = 0;
                for (int n3 = 0; n3 < menuItems.length; ++n3) {
                    // Each label is centred with mediumFont, the font drawMenuItems draws it with.
                    itemX[n3] = 128 - mediumFont.stringWidth(menuItems[n3], 0) >> 1;
                }
                // Resets the reveal counters so the items slide in again on every visit.
                bottomBarAnim = 0;
                sideBarAnim = 0;
                menuHeightAnim = 0;
                itemsShown = 0;
                slideTimer = 0;
                break;
            }
            case 5: {
                backgroundImage = MatchCanvas.loadImage("nag.png");
                splashImage = MatchCanvas.loadImage("mback.png");
                markerImage = MatchCanvas.loadImage("ma.png");
                imageX = 128 - splashImage.getWidth() >> 1;
                imageY = backgroundImage.getHeight();
                largeFont = new BitmapFont(GameData.fontChars, GameData.bigFontWidths, (byte) 8, MatchCanvas.loadImage("fontb.png"));
                mediumFont = new BitmapFont(GameData.fontChars, GameData.mediumFontWidths, (byte) 7, MatchCanvas.loadImage("fontm.png"));
                menuItems = new String[5];
                menuItems[0] = "TIME";
                menuItems[1] = "DIF.";
                menuItems[2] = "MUSIC";
                menuItems[3] = "SFX";
                menuItems[4] = "CONTROLS";
                itemStartY = 25 + (73 - 12 * menuItems.length >> 1);
                itemX = new int[menuItems.length];
                selectedItem = 0;
                for (int n3 = 0; n3 < menuItems.length; ++n3) {
                    // Option labels start at x 18 on the left, and their values are right-aligned
                    // by drawMenuItems and updateOptionSelector.
                    itemX[n3] = 18;
                }
                // Needs itemX and itemStartY from the lines above, because it places the selector
                // on row selectedItem.
                updateOptionSelector();
                bottomBarAnim = 0;
                sideBarAnim = 0;
                menuHeightAnim = 0;
                itemsShown = 0;
                slideTimer = 0;
                break;
            }
            case 6: {
                wallImage = MatchCanvas.loadImage("ww.png");
                backgroundImage = MatchCanvas.loadImage("nag.png");
                splashImage = MatchCanvas.loadImage("mback.png");
                flagImage = MatchCanvas.loadImage("f.png");
                barImage = MatchCanvas.loadImage("bgm.png");
                // The canvas draws team icons from iconSheet, so the flag sheet is handed over
                // before any icon is drawn.
                app.iconSheet = flagImage;
                frameImage = MatchCanvas.loadImage("fr.png");
                imageX = 128 - splashImage.getWidth() >> 1;
                imageY = backgroundImage.getHeight();
                largeFont = new BitmapFont(GameData.fontChars, GameData.bigFontWidths, (byte) 8, MatchCanvas.loadImage("fontb.png"));
                listBox = new BitmapFont(24, 27, 80, 32, 18, 1, 6710886, 0, 0);
                subBox = new BitmapFont(2, 27 + listBox.height + 2, 124, 34, 18, 1, 6710886, 0, 0);
                // With subBox 124 by 34: padding = 4, rowMargin = 6, and one row of (34 - 12) / 1
                // = 22 pixels starting 6 below the box top.
                padding = subBox.width * 4 / 100;
                rowMargin = subBox.height * 20 / 100;
                rowCount = 1;
                rowHeight = (subBox.height - (rowMargin << 1)) / rowCount;
                rowWidth = subBox.width - 1;
                rowX = subBox.x + 1;
                rowY = subBox.y + rowMargin;
                // (80 - 16) / 16 = 4 columns, giving two rows of four in the eight-icon window.
                gridColumns = (listBox.width - 16) / 16;
                blinkTimer = 0;
                break;
            }
            case 7: {
                wallImage = MatchCanvas.loadImage("ww.png");
                backgroundImage = MatchCanvas.loadImage("nag.png");
                splashImage = MatchCanvas.loadImage("mback.png");
                flagImage = MatchCanvas.loadImage("f.png");
                frameImage = MatchCanvas.loadImage("fr.png");
                markerImage = MatchCanvas.loadImage("ma.png");
                app.iconSheet = flagImage;
                imageX = 128 - splashImage.getWidth() >> 1;
                imageY = backgroundImage.getHeight();
                largeFont = new BitmapFont(GameData.fontChars, GameData.bigFontWidths, (byte) 8, MatchCanvas.loadImage("fontb.png"));
                smallAltFont = new BitmapFont(GameData.fontChars, GameData.smallFontWidths, (byte) 7, MatchCanvas.loadImage("fontsa.png"));
                mediumFont = new BitmapFont(GameData.fontChars, GameData.mediumFontWidths, (byte) 7, MatchCanvas.loadImage("fontm.png"));
                listBox = new BitmapFont(5, 27, 118, 63, 18, 1, 6710886, 0, 0);
                padding = 1;
                // For the 118 by 63 box: rowMargin = 12, three rows of (63 - 24) / 3 = 13 pixels,
                // colWidth = 17 and cellWidth = (118 - 34) / 5 = 16, so the cells start at x 22.
                rowMargin = listBox.height * 20 / 100;
                rowCount = 3;
                rowHeight = (listBox.height - (rowMargin << 1)) / rowCount;
                rowWidth = listBox.width - 1;
                rowX = listBox.x + 1;
                rowY = listBox.y + rowMargin;
                colWidth = listBox.width * 15 / 100;
                colCount = 5;
                colHeight = listBox.height - 1;
                cellWidth = (listBox.width - (colWidth << 1)) / colCount;
                cellX = listBox.x + colWidth;
                cellY = listBox.y + 1;
                int boxY = 27 + listBox.height + 2;
                subBox = new BitmapFont(19, boxY, 90, 18, 18, 1, 6710886, 0, 0);
                if (cupRound == 0) {
                    // new cup: draw the groups and clear the table
                    createGroups();
                    for (int i = 0; i < GameData.nationNames.length; ++i) {
                        for (int j = 0; j < GameData.columnNames.length; ++j) {
                            standings[i][j] = 0;
                        }
                    }
                }
                // The selector opens on the player's group, which is looked up in groupTable, so
                // this has to run after createGroups.
                groupIndex = findGroup(1);
                mediumFont.setOptions(GameData.groupNames, 64, boxY + 5, 0, 4, markerImage, groupIndex, 2);
                mediumFont.setOptionsX(128 - mediumFont.optionsWidth >> 1);
                blinkTimer = 0;
                break;
            }
            case 8: {
                wallImage = MatchCanvas.loadImage("ww.png");
                backgroundImage = MatchCanvas.loadImage("nag.png");
                splashImage = MatchCanvas.loadImage("mback.png");
                flagImage = MatchCanvas.loadImage("f.png");
                barImage = MatchCanvas.loadImage("bgm.png");
                stadiumImage = MatchCanvas.loadImage("fs.png");
                formationDotImage = MatchCanvas.loadImage("fsp.png");
                markerImage = MatchCanvas.loadImage("ma.png");
                app.iconSheet = flagImage;
                imageX = 128 - splashImage.getWidth() >> 1;
                imageY = backgroundImage.getHeight();
                largeFont = new BitmapFont(GameData.fontChars, GameData.bigFontWidths, (byte) 8, MatchCanvas.loadImage("fontb.png"));
                mediumFont = new BitmapFont(GameData.fontChars, GameData.smallFontWidths, (byte) 7, MatchCanvas.loadImage("fonts.png"));
                listBox = new BitmapFont(5, 27, 118, 87, 18, 1, 6710886, 0, 0);
                // The pitch is centred across listBox and sits 5 pixels above its bottom edge. The
                // formation list goes just above the pitch.
                stadiumX = listBox.x + (listBox.width - stadiumImage.getWidth() >> 1);
                stadiumY = listBox.y + listBox.height - stadiumImage.getHeight() - 5;
                formationListX = 64;
                formationListY = stadiumY - 1 - 7;
                // (118 - 65) >> 1 = 26, plus 20, places the 65-pixel bars right of centre and
                // leaves room for the ATT and DEF labels on their left.
                infoX = listBox.x + (listBox.width - 65 >> 1) + 20;
                infoY = listBox.y + 17;
                teamX = listBox.x + 5;
                teamY = listBox.y + 5;
                // Progress bar 8 pixels narrower than the box and centred, 110 pixels wide at x 9.
                app.barWidth = listBox.width - 8;
                app.barX = 128 - app.barWidth >> 1;
                // The attack selector starts at 0, and the loop below moves it forward.
                slotIndex = 0;
                // Starts on the attackLevels entry equal to the team's teamAttributes value. If no entry
                // matches, the loop stops at attackLevels.length.
                while (slotIndex < GameData.attackLevels.length && GameData.teamAttributes[playerIndex][3] != GameData.attackLevels[slotIndex]) {
                    slotIndex++;
                }
                formationIndex = app.nextRandom(GameData.formationNames.length);
                smallFont.setOptions(GameData.formationNames, formationListX, formationListY, 0, 5, markerImage, formationIndex, 2);
                smallFont.setOptionsX(128 - smallFont.optionsWidth >> 1);
                // Seven blank labels make the selector show only its marker. Its selectedIndex is
                // copied to slotIndex on left and right.
                String[] blanks = {"", "", "", "", "", "", ""};
                mediumFont.setOptions(blanks, infoX - 7, infoY, 0, 35, markerImage, slotIndex, 2);
                break;
            }
            case 9: {
                System.out.println(new StringBuffer().append("loading: ").append(app.loadProgress).toString());
                // First pass: hands control to the canvas loader (state 8), records 9 as
                // loaderScreen, and returns with screen still 0.
                if (app.loadProgress == 0) {
                    app.state = 8;
                    app.loaderScreen = 9;
                    return;
                }
                // At progress 10 the pause-menu and strategy assets are loaded. The team info
                // layout is the same as screen 8's but 15 pixels higher, and the pause list, stats
                // columns and stripe grid are built with it. The menu music stops here.
                if (app.loadProgress == 10) {
                    barImage = MatchCanvas.loadImage("bgm.png");
                    stadiumImage = MatchCanvas.loadImage("fs.png");
                    formationDotImage = MatchCanvas.loadImage("fsp.png");
                    wallImage = MatchCanvas.loadImage("ww.png");
                    markerImage = MatchCanvas.loadImage("ma.png");
                    listBox = new BitmapFont(5, 12, 118, 87, 18, 1, 6710886, 0, 0);
                    mediumFont = new BitmapFont(GameData.fontChars, GameData.smallFontWidths, (byte) 7, MatchCanvas.loadImage("fonts.png"));
                    stadiumX = listBox.x + (listBox.width - stadiumImage.getWidth() >> 1);
                    stadiumY = listBox.y + listBox.height - stadiumImage.getHeight() - 5;
                    formationListX = 64;
                    formationListY = stadiumY - 1 - 7;
                    infoX = listBox.x + (listBox.width - 65 >> 1) + 20;
                    infoY = listBox.y + 17;
                    teamX = listBox.x + 5;
                    teamY = listBox.y + 5;
                    String[] blanks = {"", "", "", "", "", "", ""};
                    mediumFont.setOptions(blanks, infoX - 7, infoY, 0, 35, markerImage, slotIndex, 2);
                    setupPauseList(9);
                    // The home column starts 10 pixels in from the box's left edge and the away
                    // column ends 10 pixels in from its right. Both are 14 pixels wide, the width
                    // drawStats centres values in.
                    statsX1 = listBox.x + 10;
                    statsX2 = listBox.x + listBox.width - 14 - 10;
                    rowMargin = 10;
                    rowCount = 5;
                    rowHeight = 12;
                    rowWidth = listBox.width - 1;
                    rowX = listBox.x + 1;
                    rowY = 12 + itemStartY + 2;
                    musicPlayer.stop();
                    return;
                }
                // Any other progress value means loading has finished. The canvas switches state
                // and the screen becomes 9.
                app.changeState(1);
                break;
            }
            // The fixtures-with-results screen first plays out the cup round, unless it is being
            // reopened through RESUME (resuming). It then builds the same layout as the fixtures
            // screen.
            case 12:
                if (gameMode == 2 && !resuming) {
                    app.simulateRound();
                }
                // falls through
            case 11: {
                wallImage = MatchCanvas.loadImage("ww.png");
                backgroundImage = MatchCanvas.loadImage("nag.png");
                splashImage = MatchCanvas.loadImage("mback.png");
                flagImage = MatchCanvas.loadImage("f.png");
                frameImage = MatchCanvas.loadImage("fr.png");
                markerImage = MatchCanvas.loadImage("ma.png");
                app.iconSheet = flagImage;
                imageX = 128 - splashImage.getWidth() >> 1;
                imageY = backgroundImage.getHeight();
                largeFont = new BitmapFont(GameData.fontChars, GameData.bigFontWidths, (byte) 8, MatchCanvas.loadImage("fontb.png"));
                smallAltFont = new BitmapFont(GameData.fontChars, GameData.smallFontWidths, (byte) 7, MatchCanvas.loadImage("fontsa.png"));
                mediumFont = new BitmapFont(GameData.fontChars, GameData.mediumFontWidths, (byte) 7, MatchCanvas.loadImage("fontm.png"));
                listBox = new BitmapFont(5, 27, 118, 63, 18, 1, 6710886, 0, 0);
                padding = 5;
                rowMargin = listBox.height * 20 / 100;
                rowCount = 3;
                rowHeight = (listBox.height - (rowMargin << 1)) / rowCount;
                rowWidth = listBox.width - 1;
                rowX = listBox.x + 1;
                rowY = listBox.y + rowMargin;
                colWidth = listBox.width * 15 / 100;
                colCount = 5;
                colHeight = listBox.height - 1;
                cellWidth = (listBox.width - (colWidth << 1)) / colCount;
                cellX = listBox.x + colWidth;
                cellY = listBox.y + 1;
                int boxY = 27 + listBox.height + 2;
                subBox = new BitmapFont(19, boxY, 90, 18, 18, 1, 6710886, 0, 0);
                // Screen 11 sets up round cupStage and screen 12 round cupRound. Screen 12's input
                // handling then fills in lastScores for the same pairings.
                if (newScreen == 11) {
                    setupRound(cupStage);
                } else {
                    setupRound(cupRound);
                }
                // Menu music restarts on the fixture screens, after the match path stopped it.
                musicPlayer.play(0, -1);
                break;
            }
            case 13: {
                // A result screen ends the cup, so a saved cup session (mode 2) is cleared; a
                // saved friendly is kept.
                clearSavedSession(2);
                backgroundImage = MatchCanvas.loadImage("nag.png");
                splashImage = MatchCanvas.loadImage("mback.png");
                imageX = 128 - splashImage.getWidth() >> 1;
                imageY = backgroundImage.getHeight();
                largeFont = new BitmapFont(GameData.fontChars, GameData.bigFontWidths, (byte) 8, MatchCanvas.loadImage("fontb.png"));
                blinkTimer = 0;
                break;
            }
            case 14: {
                clearSavedSession(2);
                backgroundImage = MatchCanvas.loadImage("nag.png");
                splashImage = MatchCanvas.loadImage("mback.png");
                cupImage = MatchCanvas.loadImage("cup.png");
                imageX = 128 - splashImage.getWidth() >> 1;
                imageY = backgroundImage.getHeight();
                largeFont = new BitmapFont(GameData.fontChars, GameData.bigFontWidths, (byte) 8, MatchCanvas.loadImage("fontb.png"));
                panel = new OverlayPanel(app);
                blinkTimer = 0;
                break;
            }
        }
        screen = newScreen;
    }

    // fills every other row with the wall pattern
    private void drawStripes(Graphics graphics) {
        int i = 0;
        while (i < rowCount) {
            if (i % 2 == 0) {
                graphics.setClip(rowX, rowY + i * rowHeight, rowWidth, rowHeight);
                graphics.drawImage(wallImage, rowX, rowY + i * rowHeight, 20);
                if (rowWidth > wallImage.getWidth()) {
                    graphics.setClip(rowX + wallImage.getWidth(), rowY + i * rowHeight, rowWidth - wallImage.getWidth(), rowHeight);
                    graphics.drawImage(wallImage, rowX + wallImage.getWidth(), rowY + i * rowHeight, 20);
                }
            }
            i++;
        }
    }

    // animates the menu frame open, then draws it fully
    private void drawMenuFrame(Graphics graphics) {
        // if open
        if (menuOpened) {
            graphics.setClip(0, 0, 128, 116);
            graphics.setColor(1245698);
            graphics.fillRect(5, 25, 3, 80);
            graphics.fillRect(120, 25, 3, 80);
            graphics.fillRect(5, 102, 118, 3);
            graphics.setColor(6710886);
            graphics.fillRect(12, 25, 104, 73);
        } else if (sideBarAnim < 80) {
            graphics.setClip(0, 0, 128, 116);
            graphics.setColor(1245698);
            graphics.fillRect(5, 25, 3, sideBarAnim);
            graphics.fillRect(120, 25, 3, sideBarAnim);
            sideBarAnim += 8;
            if (sideBarAnim > 80) {
                sideBarAnim = 80;
            }
        } else if (bottomBarAnim < 59) {
            graphics.setClip(0, 0, 128, 116);
            graphics.setColor(1245698);
            graphics.fillRect(5, 25, 3, 80);
            graphics.fillRect(120, 25, 3, 80);
            graphics.fillRect(8, 102, bottomBarAnim, 3);
            graphics.fillRect(120 - bottomBarAnim, 102, bottomBarAnim, 3);
            bottomBarAnim += 8;
            if (bottomBarAnim > 59) {
                bottomBarAnim = 59;
            }
        } else if (menuHeightAnim < 73) {
            graphics.setClip(0, 0, 128, 116);
            graphics.setColor(1245698);
            graphics.fillRect(5, 25, 3, 80);
            graphics.fillRect(120, 25, 3, 80);
            graphics.fillRect(5, 102, 118, 3);
            graphics.setColor(6710886);
            graphics.fillRect(12, 25, 104, menuHeightAnim);
            menuHeightAnim += 16;
            // The fill sizes run 0, 16, 32, 48 and 64, then 80 is capped to 73. menuOpened
            // therefore becomes true on the fifth fill call.
            if (menuHeightAnim > 73) {
                menuHeightAnim = 73;
                menuOpened = true;
            }
        }
    }

    /**
     * Draws nothing until the frame is open. While items are still being revealed it draws only
     * those shown so far. Once all are shown it adds the highlight bar and, on the options screen,
     * the selector or value for each row.
     */
    private void drawMenuItems(Graphics graphics) {
        int n;
        if (!menuOpened) {
            return;
        }
        if (itemsShown == menuItems.length) {
            // all items shown
            n = itemStartY + 12 * selectedItem;
            graphics.setClip(0, 0, 128, 116);
            graphics.setColor(16626731);
            graphics.fillRect(12, n - 2, 104, 11);
            for (int i = 0; i < menuItems.length; ++i) {
                n = itemStartY + 12 * i;
                mediumFont.drawString(graphics, itemX[i], n, menuItems[i], 0);
                // On the options screen the selected row among the first four shows the live
                // selector. The other rows show their current value right-aligned to end at x 114;
                // a 20-pixel name starts at 120 - 20 - 6 = 94.
                if (screen == 5) {
                    if (i == selectedItem && i < 4) {
                        mediumFont.drawOptions(graphics, true);
                    } else {
                        switch (i) {
                            case 0: {
                                // time
                                n = 120 - mediumFont.stringWidth(GameData.timeNames[timeSetting], 0) - 6;
                                mediumFont.drawString(graphics, n, itemStartY + 12 * 0, GameData.timeNames[timeSetting], 0);
                                break;
                            }
                            case 1: {
                                // difficulty
                                n = 120 - mediumFont.stringWidth(GameData.difficultyNames[difficultySetting], 0) - 6;
                                mediumFont.drawString(graphics, n, itemStartY + 12 * 1, GameData.difficultyNames[difficultySetting], 0);
                                break;
                            }
                            case 2: {
                                // music
                                n = 120 - mediumFont.stringWidth(GameData.toggleNames[musicSetting], 0) - 6;
                                mediumFont.drawString(graphics, n, itemStartY + 12 * 2, GameData.toggleNames[musicSetting], 0);
                                break;
                            }
                            case 3: {
                                // sfx
                                n = 120 - mediumFont.stringWidth(GameData.toggleNames[sfxSetting], 0) - 6;
                                mediumFont.drawString(graphics, n, itemStartY + 12 * 3, GameData.toggleNames[sfxSetting], 0);
                                break;
                            }
                        }
                    }
                }
            }
            return;
        }
        if (itemsShown < menuItems.length) {
            // items appear one by one
            for (int i = 0; i < itemsShown; ++i) {
                n = itemStartY + 12 * i;
                mediumFont.drawString(graphics, itemX[i], n, menuItems[i], 0);
                if (screen == 5) {
                    switch (i) {
                        case 0: {
                            // time
                            n = 120 - mediumFont.stringWidth(GameData.timeNames[timeSetting], 0) - 6;
                            mediumFont.drawString(graphics, n, itemStartY + 12 * 0, GameData.timeNames[timeSetting], 0);
                            break;
                        }
                        case 1: {
                            // difficulty
                            n = 120 - mediumFont.stringWidth(GameData.difficultyNames[difficultySetting], 0) - 6;
                            mediumFont.drawString(graphics, n, itemStartY + 12 * 1, GameData.difficultyNames[difficultySetting], 0);
                            break;
                        }
                        case 2: {
                            // music
                            n = 120 - mediumFont.stringWidth(GameData.toggleNames[musicSetting], 0) - 6;
                            mediumFont.drawString(graphics, n, itemStartY + 12 * 2, GameData.toggleNames[musicSetting], 0);
                            break;
                        }
                        case 3: {
                            // sfx
                            n = 120 - mediumFont.stringWidth(GameData.toggleNames[sfxSetting], 0) - 6;
                            mediumFont.drawString(graphics, n, itemStartY + 12 * 3, GameData.toggleNames[sfxSetting], 0);
                            break;
                        }
                    }
                }
            }
            // slideTimer starts at 0, so the first item appears on the second call. After that it
            // is reset to 3 and counts 3, 2, 1, 0, -1, so each later item appears five calls after
            // the one before.
            if (slideTimer-- < 0) {
                ++itemsShown;
                slideTimer = 3;
            }
            if (itemsShown > menuItems.length) {
                itemsShown = menuItems.length;
            }
        }
    }

    /**
     * Loads the selector with the names and current value for the selected options row, at that
     * row's y. For CONTROLS (row 4) no case runs and the previous selector stays, but
     * drawMenuItems does not draw it there.
     */
    private void updateOptionSelector() {
        int n = itemStartY + 12 * selectedItem;
        switch (selectedItem) {
            case 0: {
                // time
                mediumFont.setOptions(GameData.timeNames, itemX[selectedItem], n, 0, 2, markerImage, timeSetting, 2);
                break;
            }
            case 1: {
                // difficulty
                mediumFont.setOptions(GameData.difficultyNames, itemX[selectedItem], n, 0, 2, markerImage, difficultySetting, 2);
                break;
            }
            case 2: {
                // music
                mediumFont.setOptions(GameData.toggleNames, itemX[selectedItem], n, 0, 2, markerImage, musicSetting, 2);
                break;
            }
            case 3: {
                // sfx
                mediumFont.setOptions(GameData.toggleNames, itemX[selectedItem], n, 0, 2, markerImage, sfxSetting, 2);
                break;
            }
        }
        // Right-aligns the selector so that it ends at x 114. A selector 30 pixels wide starts at
        // 84.
        mediumFont.setOptionsX(120 - mediumFont.optionsWidth - 6);
    }

    /**
     * Draws the bottom 12 pixels. From y 104, lines of colour n and black alternate at 1, 2, 1 and
     * 2 pixels high; a 6-pixel band of n follows from y 110, with the footer image on it at x 14,
     * y 112.
     */
    private void drawFooter(Graphics graphics) {
        final int n = 16777215;
        graphics.setClip(0, 0, 128, 116);
        graphics.setColor(n);
        graphics.fillRect(0, 116 - 12, 128, 1);
        graphics.setColor(0);
        graphics.fillRect(0, 116 - 11, 128, 2);
        graphics.setColor(n);
        graphics.fillRect(0, 116 - 9, 128, 1);
        graphics.setColor(0);
        graphics.fillRect(0, 116 - 8, 128, 2);
        graphics.setColor(n);
        graphics.fillRect(0, 116 - 6, 128, 6);
        graphics.drawImage(footerImage, 14, 116 - 4, 20);
    }

    /**
     * Reads menuItems and itemX as left by setupPauseList(10), so that call must come first. The
     * five rows are 12 pixels apart from y 35, and each count is centred in a 14-pixel column at
     * statsX1 or statsX2.
     */
    public final void drawStats(Graphics graphics) {
        listBox.drawFrame(graphics);
        drawStripes(graphics);
        app.drawTeamIcon(graphics, statsX1, listBox.y + 10, app.homeTeamId);
        app.drawTeamIcon(graphics, statsX2, listBox.y + 10, app.awayTeamId);
        mediumFont.drawString(graphics, 128 - mediumFont.stringWidth("STATS", 1) >> 1, listBox.y + 10, "STATS", 0);
        int n2 = 0;
        for (int i = 0; i < 5; ++i) {
            n2 = 25 + 10 + 12 * i;
            smallFont.drawString(graphics, itemX[i], n2, menuItems[i], 0);
            smallFont.drawString(graphics, statsX1 + (14 - smallFont.stringWidth(Integer.toString(app.homeStats[i]), 0) >> 1), n2, Integer.toString(app.homeStats[i]), 0);
            smallFont.drawString(graphics, statsX2 + (14 - smallFont.stringWidth(Integer.toString(app.awayStats[i]), 0) >> 1), n2, Integer.toString(app.awayStats[i]), 0);
        }
    }

    /**
     * Draws the in-match pause overlay inside listBox. The first flag set among controlsMode,
     * helpMode, squadMode and statsMode picks the view; otherwise the six-entry pause list is
     * drawn.
     */
    public final void paintPauseMenu(Graphics graphics) {
        listBox.drawFrame(graphics);
        if (controlsMode) {
            // Three rows, CONTROLS, SFX with its current name, and BACK, with the highlight on
            // selectedItem.
            int n2 = itemStartY + 12 * selectedItem;
            graphics.setClip(0, 0, 128, 116);
            graphics.setColor(16626731);
            graphics.fillRect(listBox.x + 1, n2 - 2, listBox.width - 1, 11);
            mediumFont.drawString(graphics, 128 - mediumFont.stringWidth("CONTROLS", 0) >> 1, itemStartY, "CONTROLS", 0);
            String string = new StringBuffer().append("SFX ").append(GameData.toggleNames[sfxSetting]).toString();
            mediumFont.drawString(graphics, 128 - mediumFont.stringWidth(string, 0) >> 1, itemStartY + 12 * 1, string, 0);
            mediumFont.drawString(graphics, 128 - mediumFont.stringWidth("BACK", 0) >> 1, itemStartY + 12 * 2, "BACK", 0);
        } else if (helpMode) {
            smallFont.drawScrolled(graphics);
        } else if (squadMode) {
            // Same team info view as screen 8, drawn with the layout built when the match loaded.
            app.drawTeamIcon(graphics, teamX, teamY, playerIndex);
            mediumFont.drawString(graphics, teamX + 14 + 2, teamY + 2, GameData.nationNames[playerIndex], 1);
            graphics.setClip(0, 0, 128, 116);
            graphics.drawImage(stadiumImage, stadiumX, stadiumY, 20);
            for (int i = 0; i < GameData.formationPositions[formationIndex].length; ++i) {
                final int n3 = stadiumY - 2 + GameData.formationPositions[formationIndex * 6][i] * stadiumImage.getHeight() / 100;
                final int n4 = stadiumX + GameData.formationPositions[formationIndex * 6 + 1][i] * stadiumImage.getWidth() / 100;
                graphics.drawImage(formationDotImage, n4 - ((GameData.attackLevels.length >> 1) - slotIndex), n3, 20);
            }
            smallFont.drawOptions(graphics, formationListActive);
            int n5 = listBox.x + 1;
            int n6 = infoY - 2;
            graphics.setClip(n5, n6, listBox.width - 1, 11 + 8 + 3);
            graphics.drawImage(wallImage, n5, n6, 20);
            int n2 = infoX;
            int n7 = infoY;
            mediumFont.drawOptions(graphics, !formationListActive);
            graphics.setClip(n2, n7, 65, 8);
            graphics.drawImage(barImage, n2, n7, 20);
            graphics.setClip(n2, n7, GameData.attackLevels[slotIndex] * 65 / 100, 8);
            graphics.drawImage(barImage, n2, n7 - 8, 20);
            smallFont.drawString(graphics, n2 - smallFont.stringWidth("ATT.", 0) - 10, n7, "ATT.", 0);

            n7 += 10;
            graphics.setClip(n2, n7, 65, 8);
            graphics.drawImage(barImage, n2, n7, 20);
            graphics.setClip(n2, n7, (100 - GameData.attackLevels[slotIndex]) * 65 / 100, 8);
            graphics.drawImage(barImage, n2, n7 - 8, 20);
            smallFont.drawString(graphics, n2 - smallFont.stringWidth("DEF.", 0) - 10, n7, "DEF.", 0);
        } else if (statsMode) {
            drawStats(graphics);
        } else {
            int n2 = itemStartY + 12 * selectedItem;
            graphics.setClip(0, 0, 128, 116);
            graphics.setColor(16626731);
            graphics.fillRect(listBox.x + 1, n2 - 2, listBox.width - 1, 11);
            // Draws exactly six entries, matching the list from setupPauseList(9). Stats mode
            // swaps menuItems for five entries, and leaving it rebuilds the six.
            for (int j = 0; j < 6; ++j) {
                n2 = itemStartY + 12 * j;
                mediumFont.drawString(graphics, itemX[j], n2, menuItems[j], 0);
            }
        }
    }

    /**
     * Handles pause-overlay keys in the same mode order as paintPauseMenu. The keys are cleared
     * once at the end, so every branch acts on a press once.
     */
    public final void handlePauseInput() {
        if (controlsMode) {
            // Leaving controls puts the pause cursor back on OPTIONS, which is index 1 of the
            // pause list.
            if (app.backHeld) {
                selectedItem = 1;                       // back
                controlsMode = false;
            } else if (app.upAltHeld || app.upHeld) {
                --selectedItem;
                selectedItem = selectedItem < 0 ? 0 : selectedItem;
            } else if (app.downAltHeld || app.downHeld) {
                ++selectedItem;
                selectedItem = selectedItem > 2 ? 2 : selectedItem;
            } else if (app.leftHeld || app.leftAltHeld || app.rightAltHeld || app.rightHeld) {
                if (selectedItem == 1) {
                    sfxSetting = sfxSetting == 0 ? 1 : 0;
                    app.soundLock = sfxSetting;
                }
            } else if (app.fireHeld || app.fireAltHeld) {
                if (selectedItem == 0) {
                    // The help text box sits 5 pixels inside listBox. smallFont's formation list
                    // is replaced by the controls text.
                    smallFont.setBox(listBox.x + 5, listBox.y + 5, listBox.width - 5, listBox.height - 10, 0, 0, 0, 0, 5);
                    smallFont.toggleBackground();
                    smallFont.toggleScrollBar();
                    smallFont.setText("RUN - PAD OR KEY 1, 2, 3, 4, 6, 7, 8, 9 # #FAST RUN - RUN KEY TWICE # #PASS OR SHOOT- FIRE PAD OR KEY-5 # #SCORING ATTEMPT OR LONG PASS - FIRE LONG PRESS # #HIGH PASS/SHOOT - KEY-0 # #SHOOT SPIN LEFT/RIGHT - 4/6 AFTER SHOOT", 0, 1, 1);
                    helpMode = true;
                    controlsMode = false;
                }
                if (selectedItem == 1) {
                    sfxSetting = sfxSetting == 0 ? 1 : 0;
                    app.soundLock = sfxSetting;
                }
                if (selectedItem == 2) {
                    selectedItem = 1;                       // back
                    controlsMode = false;
                }
            }
        } else if (helpMode) {
            if (app.backHeld) {
                // Back from help reopens controls with the cursor on its CONTROLS row.
                app.clearKeys();
                helpMode = false;
                controlsMode = true;
                selectedItem = 0;
            } else if (app.upAltHeld || app.upHeld) {
                smallFont.scrollUp();
            } else if (app.downAltHeld || app.downHeld) {
                smallFont.scrollDown();
            }
        } else if (squadMode) {
            if (app.upAltHeld || app.upHeld) {
                --subPage;
                if (subPage < 0) {
                    subPage = 0;
                }
                if (subPage == 2) {
                    formationListActive = true;
                } else {
                    formationListActive = false;
                }
                if (subPage == 0) {
                    mediumFont.setOptionsY(infoY);
                }
                if (subPage == 1) {
                    mediumFont.setOptionsY(infoY + 8 + 2);
                }
            } else if (app.downAltHeld || app.downHeld) {
                ++subPage;
                if (subPage > 2) {
                    subPage = 2;
                }
                if (subPage == 2) {
                    formationListActive = true;
                } else {
                    formationListActive = false;
                }
                if (subPage == 0) {
                    mediumFont.setOptionsY(infoY);
                }
                if (subPage == 1) {
                    mediumFont.setOptionsY(infoY + 8 + 2);
                }
            } else if (app.leftHeld || app.leftAltHeld) {
                switch (subPage) {
                    case 0: {
                        mediumFont.previousOption();
                        slotIndex = mediumFont.selectedIndex;
                        break;
                    }
                    case 1: {
                        mediumFont.nextOption();
                        slotIndex = mediumFont.selectedIndex;
                        break;
                    }
                    case 2: {
                        smallFont.previousOption();
                        formationIndex = smallFont.selectedIndex;
                        break;
                    }
                }
            } else if (app.rightAltHeld || app.rightHeld) {
                switch (subPage) {
                    case 0: {
                        mediumFont.nextOption();
                        slotIndex = mediumFont.selectedIndex;
                        break;
                    }
                    case 1: {
                        mediumFont.previousOption();
                        slotIndex = mediumFont.selectedIndex;
                        break;
                    }
                    case 2: {
                        smallFont.nextOption();
                        formationIndex = smallFont.selectedIndex;
                        break;
                    }
                }
            } else if (app.fireHeld || app.fireAltHeld || app.backHeld) {
                if (app.sideIndex == 0) {
                    app.match.loadFormation(formationIndex, slotIndex);
                } else {
                    app.match.loadMirroredFormation(formationIndex, slotIndex);
                }
                app.state = 7;
                squadMode = false;
            }
        } else if (statsMode) {
            // Leaving stats rebuilds the six-entry pause list, which resets selectedItem, and then
            // puts the cursor back on STATISTICS.
            if (app.fireHeld || app.fireAltHeld || app.backHeld) {
                setupPauseList(9);
                selectedItem = 3;
                app.state = 7;
                statsMode = false;
            }
        } else {
            if (app.upAltHeld || app.upHeld) {
                --selectedItem;
                selectedItem = selectedItem < 0 ? 0 : selectedItem;
            } else if (app.downAltHeld || app.downHeld) {
                ++selectedItem;
                selectedItem = selectedItem > menuItems.length - 1 ? menuItems.length - 1 : selectedItem;
            }
            if (app.fireHeld || app.fireAltHeld) {
                switch (selectedItem) {
                    case 0: {
                        // resume
                        app.state = 1;
                        break;
                    }
                    case 1: {
                        // selectedItem stays 1, so the controls view opens with its cursor on the
                        // SFX row.
                        controlsMode = true;
                        break;
                    }
                    case 2: {
                        // smallFont also serves as the help text box, so the formation list is
                        // loaded into it again each time strategy opens.
                        smallFont.setOptions(GameData.formationNames, formationListX, formationListY, 0, 5, markerImage, formationIndex, 2);
                        smallFont.setOptionsX(128 - smallFont.optionsWidth >> 1);
                        squadMode = true;
                        break;
                    }
                    case 3: {
                        // Copies the current goals into the fifth stats slot, the GOALS row.
                        app.homeStats[4] = app.homeScore;
                        app.awayStats[4] = app.awayScore;
                        setupPauseList(10);
                        statsMode = true;
                        break;
                    }
                    case 4: {
                        // Quit match saves the session first, so RESUME can bring it back. It then
                        // restarts loading from progress 0, switches the canvas state, and starts
                        // the menu music.
                        saveGameSession();
                        app.loadProgress = 0;
                        app.changeState(2);
                        musicPlayer.play(0, -1);
                        break;
                    }
                    case 5: {
                        app.showQuitDialog();
                        app.state = 6;
                        break;
                    }
                }
            }
        }
        app.clearKeys();
    }

    /**
     * Rebuilds menuItems, itemX and itemStartY for the pause list (9) or the stats table (10). Any
     * other id leaves them as they were.
     */
    public final void setupPauseList(int listId) {
        switch (listId) {
            case 9: {
                menuItems = new String[6];
                menuItems[0] = "RESUME";
                menuItems[1] = "OPTIONS";
                menuItems[2] = "STRATEGY";
                menuItems[3] = "STATISTICS";
                menuItems[4] = "QUIT MATCH";
                menuItems[5] = "QUIT GAME";
                itemStartY = 20;
                itemX = new int[menuItems.length];
                selectedItem = 0;
                for (int n3 = 0; n3 < menuItems.length; ++n3) {
                    // Labels are centred with mediumFont, which paintPauseMenu draws them with.
                    itemX[n3] = 128 - mediumFont.stringWidth(menuItems[n3], 0) >> 1;
                }
                return;
            }
            case 10: {
                menuItems = new String[5];
                menuItems[0] = "SHOTS";
                menuItems[1] = "CORNERS";
                menuItems[2] = "FREE KICKS";
                menuItems[3] = "OFF SIDES";
                menuItems[4] = "GOALS";
                // Centres five 12-pixel rows in listBox below a 14-pixel heading. With the
                // 87-pixel box built for the match, 25 + 14 + ((87 - 60) >> 1) = 52. The labels
                // are centred with smallFont, the font drawStats uses.
                itemStartY = 25 + 14 + (listBox.height - 12 * menuItems.length >> 1);
                itemX = new int[menuItems.length];
                int m = 0;
                while (m < menuItems.length) {
                    itemX[m] = 128 - smallFont.stringWidth(menuItems[m], 0) >> 1;
                    m++;
                }
            }
            default:
                break;
        }
    }

    /**
     * Fills groupTable and groupOrder, which start identical. The world cup copies the fixed
     * cupGroups. The second cup deals every team in random order, row by row.
     */
    private void createGroups() {
        if (cupType == 0) {
            int i = 0;
            while (i < GameData.cupGroups.length) {
                for (int i2 = 0; i2 < GameData.cupGroups[0].length; ++i2) {
                    groupTable[i][i2] = GameData.cupGroups[i][i2];
                    groupOrder[i][i2] = groupTable[i][i2];
                }
                ++i;
            }
            return;
        }
        if (cupType == 1) {
            int n2 = 0;
            byte[] array = new byte[GameData.nationNames.length];
            // random order of all teams without repeats
            while (n2 < GameData.nationNames.length) {
                boolean taken = false;
                final int candidate = app.nextRandom(GameData.nationNames.length);
                for (int i2 = 0; i2 < n2; ++i2) {
                    if (array[i2] == candidate) {
                        taken = true;
                        break;
                    }
                }
                if (!taken) {
                    array[n2] = (byte) candidate;
                    ++n2;
                }
            }
            for (int j = 0; j < GameData.cupGroups.length; ++j) {
                for (int k = 0; k < GameData.cupGroups[0].length; ++k) {
                    // The array must hold at least rows x columns of cupGroups entries, or this
                    // index runs past its end.
                    groupTable[j][k] = array[j * GameData.cupGroups[0].length + k];
                    groupOrder[j][k] = groupTable[j][k];
                }
            }
        }
    }

    // draws one match, or two when the second pair of teams is given
    private void drawMatchup(Graphics graphics, int home, int away, String score, int home2, int away2, String score2) {
        // Home icon and code go on the left, away on the right, and the score is centred between
        // them. Icons are placed as 14 wide and 12 high; with rowHeight 13 an icon starts (13 -
        // 12) >> 1 = 0 pixels below the row top.
        int leftX = listBox.x + padding;
        int rightX = listBox.x + listBox.width - 14 - padding;
        int firstRowY = rowY + (rowHeight - 12 >> 1);
        // Two matches use rows 0 and 2 of the three-row grid. A single match (second pair passed
        // as -1) moves down one row into the middle.
        int y = firstRowY + (home2 >= 0 && away2 >= 0 ? 0 : rowHeight);
        app.drawTeamIcon(graphics, leftX, y, home);
        app.drawTeamIcon(graphics, rightX, y, away);
        y += 2;
        smallFont.drawString(graphics, leftX + 14 + 2, y, GameData.teamCodes[home], 0);
        smallFont.drawString(graphics, rightX - smallFont.stringWidth(GameData.teamCodes[away], 0) - 2, y, GameData.teamCodes[away], 0);
        // The score is measured with smallFont but drawn with smallAltFont, which is built from
        // the same width table.
        smallAltFont.drawString(graphics, listBox.x + (listBox.width - smallFont.stringWidth(score, 0) >> 1), y, score, 0);
        if (home2 >= 0 && away2 >= 0) {
            int y2 = rowY + rowHeight * 2 + (rowHeight - 12 >> 1);
            app.drawTeamIcon(graphics, leftX, y2, home2);
            app.drawTeamIcon(graphics, rightX, y2, away2);
            y2 += 2;
            smallFont.drawString(graphics, leftX + 14 + 2, y2, GameData.teamCodes[home2], 0);
            smallFont.drawString(graphics, rightX - smallFont.stringWidth(GameData.teamCodes[away2], 0) - 2, y2, GameData.teamCodes[away2], 0);
            smallAltFont.drawString(graphics, listBox.x + (listBox.width - smallFont.stringWidth(score2, 0) >> 1), y2, score2, 0);
        }
    }

    private void setupRound(int round) {
        // A friendly always uses round 8, whatever round it is given. Both score texts start as
        // "VS." until handleInput fills in the results.
        cupRound = round;
        if (gameMode == 1) {
            cupRound = 8;
        }
        rightScoreText = leftScoreText = "VS.";
        switch (cupRound) {
            case 1:
            case 2:
            case 3: {
                groupIndex = findGroup(1);
                // Group rounds page through every group by name, opening on the player's group.
                mediumFont.setOptions(GameData.groupNames, 64, subBox.y + (subBox.height - 7 >> 1), 0, 4, markerImage, groupIndex, 2);
                mediumFont.setOptionsX(128 - mediumFont.optionsWidth >> 1);
                break;
            }
            case 4: {
                groupIndex = findGroup(4);
                // Round 4 has four pages, each covering two groups. The selector takes the page
                // number, and groupIndex then becomes the first group of that pair.
                mediumFont.setOptions(new String[]{"1 / 16 FINAL", "1 / 16 FINAL", "1 / 16 FINAL", "1 / 16 FINAL"}, 64, subBox.y + (subBox.height - 7 >> 1), 0, 4, markerImage, groupIndex, 2);
                groupIndex <<= 1;
                mediumFont.setOptionsX(128 - mediumFont.optionsWidth >> 1);
                break;
            }
            case 5: {
                groupIndex = findGroup(5);
                // Quarter finals have two pages, one for each half of bracketTeams.
                mediumFont.setOptions(new String[]{"QUARTER FINAL", "QUARTER FINAL"}, 64, subBox.y + (subBox.height - 7 >> 1), 0, 4, markerImage, groupIndex, 2);
                mediumFont.setOptionsX(128 - mediumFont.optionsWidth >> 1);
                break;
            }
            case 6: {
                groupIndex = findGroup(6);
                mediumFont.setOptions(new String[]{"SEMI FINAL"}, 64, subBox.y + (subBox.height - 7 >> 1), 0, 4, markerImage, groupIndex, 2);
                mediumFont.setOptionsX(128 - mediumFont.optionsWidth >> 1);
                break;
            }
            case 7: {
                groupIndex = findGroup(7);
                mediumFont.setOptions(new String[]{"FINAL"}, 64, subBox.y + (subBox.height - 7 >> 1), 0, 4, markerImage, groupIndex, 2);
                mediumFont.setOptionsX(128 - mediumFont.optionsWidth >> 1);
                break;
            }
            case 8: {
                groupIndex = findGroup(8);
                mediumFont.setOptions(new String[]{"FRIENDLY"}, 64, subBox.y + (subBox.height - 7 >> 1), 0, 4, markerImage, groupIndex, 2);
                mediumFont.setOptionsX(128 - mediumFont.optionsWidth >> 1);
                break;
            }
        }
        // Runs last, once cupRound is final. It may set finished when the player has no match in
        // this round.
        findOpponent();
    }

    /**
     * Returns the page holding playerIndex for a round. For rounds 1 to 3 it is the group. For
     * round 4 it is the group pair, so group 5 gives 2. For round 5 it is the half: slots 0 to 3
     * give 0 and 4 to 7 give 1. Single-page rounds, and a team not found, give 0.
     */
    private int findGroup(int round) {
        switch (round) {
            case 1:
            case 2:
            case 3: {
                for (int i = 0; i < groupTable.length; ++i) {
                    for (int k = 0; k < groupTable[i].length; ++k) {
                        if (playerIndex == groupTable[i][k]) {
                            return i;
                        }
                    }
                }
                break;
            }
            case 4: {
                for (int j = 0; j < groupTable.length; ++j) {
                    for (int n3 = 0; n3 < groupTable[j].length; ++n3) {
                        if (playerIndex == groupTable[j][n3]) {
                            return j >> 1;
                        }

                    }
                }
                break;
            }
            case 5: {
                for (int k = 0; k < bracketTeams.length; ++k) {
                    if (playerIndex == bracketTeams[k]) {
                        return k >> 2;
                    }
                }
                break;
            }
            case 6:
            case 7:
            case 8:
                return 0;
        }
        return 0;
    }

    /**
     * Sets opponentPlayer from cupRound's pairing rules, the same ones the fixture screens draw.
     * In rounds 4 to 7, a player found in no pairing sets finished. In group rounds a missing
     * player leaves opponentPlayer unchanged. Round 9 sets finished, and round 8 keeps the
     * opponent drawn at team selection.
     */
    private void findOpponent() {
        switch (cupRound) {
            case 1: {
                for (int i = 0; i < GameData.cupGroups.length; ++i) {
                    if (groupOrder[i][0] == playerIndex) {
                        opponentPlayer = groupOrder[i][1];
                        return;
                    }
                    if (groupOrder[i][1] == playerIndex) {
                        opponentPlayer = groupOrder[i][0];
                        return;
                    }
                    if (groupOrder[i][2] == playerIndex) {
                        opponentPlayer = groupOrder[i][3];
                        return;
                    }
                    if (groupOrder[i][3] == playerIndex) {
                        opponentPlayer = groupOrder[i][2];
                        return;
                    }
                }
                return;
            }
            case 2: {
                for (int i = 0; i < GameData.cupGroups.length; ++i) {
                    if (groupOrder[i][1] == playerIndex) {
                        opponentPlayer = groupOrder[i][2];
                        return;
                    }
                    if (groupOrder[i][2] == playerIndex) {
                        opponentPlayer = groupOrder[i][1];
                        return;
                    }
                    if (groupOrder[i][3] == playerIndex) {
                        opponentPlayer = groupOrder[i][0];
                        return;
                    }
                    if (groupOrder[i][0] == playerIndex) {
                        opponentPlayer = groupOrder[i][3];
                        return;
                    }
                }
                return;
            }
            case 3: {
                for (int i = 0; i < GameData.cupGroups.length; ++i) {
                    if (groupOrder[i][0] == playerIndex) {
                        opponentPlayer = groupOrder[i][2];
                        return;
                    }
                    if (groupOrder[i][2] == playerIndex) {
                        opponentPlayer = groupOrder[i][0];
                        return;
                    }
                    if (groupOrder[i][1] == playerIndex) {
                        opponentPlayer = groupOrder[i][3];
                        return;
                    }
                    if (groupOrder[i][3] == playerIndex) {
                        opponentPlayer = groupOrder[i][1];
                        return;
                    }
                }
                return;
            }
            case 4: {
                // Steps two groups at a time, so each pass checks the four slots that round 4
                // pairs across groups i and i+1.
                for (int i = 0; i < GameData.cupGroups.length; i += 2) {
                    if (groupTable[i][0] == playerIndex) {
                        opponentPlayer = groupTable[i + 1][1];
                        return;
                    }
                    if (groupTable[i + 1][1] == playerIndex) {
                        opponentPlayer = groupTable[i][0];
                        return;
                    }
                    if (groupTable[i][1] == playerIndex) {
                        opponentPlayer = groupTable[i + 1][0];
                        return;
                    }
                    if (groupTable[i + 1][0] == playerIndex) {
                        opponentPlayer = groupTable[i][1];
                        return;
                    }
                }
                finished = true;
                return;
            }
            case 5: {
                if (bracketTeams[0] == playerIndex) {
                    opponentPlayer = bracketTeams[2];
                    return;
                }
                if (bracketTeams[2] == playerIndex) {
                    opponentPlayer = bracketTeams[0];
                    return;
                }
                if (bracketTeams[1] == playerIndex) {
                    opponentPlayer = bracketTeams[3];
                    return;
                }
                if (bracketTeams[3] == playerIndex) {
                    opponentPlayer = bracketTeams[1];
                    return;
                }
                if (bracketTeams[4] == playerIndex) {
                    opponentPlayer = bracketTeams[6];
                    return;
                }
                if (bracketTeams[6] == playerIndex) {
                    opponentPlayer = bracketTeams[4];
                    return;
                }
                if (bracketTeams[5] == playerIndex) {
                    opponentPlayer = bracketTeams[7];
                    return;
                }
                if (bracketTeams[7] == playerIndex) {
                    opponentPlayer = bracketTeams[5];
                    return;
                }
                finished = true;
                return;
            }
            case 6: {
                if (bracketTeams[0] == playerIndex) {
                    opponentPlayer = bracketTeams[2];
                    return;
                }
                if (bracketTeams[2] == playerIndex) {
                    opponentPlayer = bracketTeams[0];
                    return;
                }
                if (bracketTeams[1] == playerIndex) {
                    opponentPlayer = bracketTeams[3];
                    return;
                }
                if (bracketTeams[3] == playerIndex) {
                    opponentPlayer = bracketTeams[1];
                    return;
                }
                finished = true;
                return;
            }
            case 7: {
                if (bracketTeams[0] == playerIndex) {
                    opponentPlayer = bracketTeams[1];
                    return;
                }
                if (bracketTeams[1] == playerIndex) {
                    opponentPlayer = bracketTeams[0];
                    return;
                }
                finished = true;
                return;
            }
            case 9: {
                finished = true;
                break;
            }
        }
    }

    /**
     * Reads records 1 to 6 in the layout saveSettings writes: the four option shorts, the
     * saved-session flag and the saved screen id.
     */
    private void loadSettings() {
        System.out.println("openSettings data: start");
        timeSetting = this.store.readShort(1);
        difficultySetting = this.store.readShort(2);
        musicSetting = this.store.readShort(3);
        sfxSetting = this.store.readShort(4);
        hasSavedGame = this.store.readBoolean(5);
        savedScreenId = this.store.readShort(6);
        System.out.println("openSettings data: stop");
    }

    /**
     * Writes the same six records loadSettings reads. Each int is stored as a short.
     */
    public final void saveSettings() {
        System.out.println("saveSettings data: start");
        this.store.writeShort(1, (short) timeSetting);
        this.store.writeShort(2, (short) difficultySetting);
        this.store.writeShort(3, (short) musicSetting);
        this.store.writeShort(4, (short) sfxSetting);
        this.store.writeBoolean(5, hasSavedGame);
        this.store.writeShort(6, (short) savedScreenId);
        System.out.println("saveSettings data: stop");
    }

    /**
     * Rebuilds a saved session from records 7 to 12 in the order saveGameSession wrote them. Each
     * record string is placed in sessionData and consumed value by value through readInt. Nothing
     * is read while hasSavedGame is false.
     */
    public final void loadGameSession() {
        System.out.println(new StringBuffer().append("optSAVED_GAME: ").append(hasSavedGame).toString());
        if (!hasSavedGame) {
            return;
        }
        System.out.println("openGameSession data: start");
        sessionData = this.store.readString(7);
        System.out.println(sessionData);
        gameMode = readInt();
        cupType = this.readInt();
        cupRound = this.readInt();
        cupStage = this.readInt();
        playerIndex = this.readInt();
        // The player's and opponent's teams are copied to the canvas as the home and away teams.
        app.homeTeamId = playerIndex;
        formationIndex = this.readInt();
        slotIndex = this.readInt();
        app.homeScore = this.readInt();
        opponentPlayer = this.readInt();
        app.awayTeamId = opponentPlayer;
        app.awayScore = this.readInt();
        app.minutes = this.readInt();
        app.seconds = this.readInt();
        app.mapNumber = this.readInt();
        System.out.println("->1");
        app.firstHalf = this.store.readBoolean(8);
        // homeSide is set from the same stored flag as firstHalf.
        app.homeSide = app.firstHalf;
        sessionData = this.store.readString(9);
        app.homeStats[0] = this.readInt();
        app.homeStats[1] = this.readInt();
        app.homeStats[2] = this.readInt();
        app.homeStats[3] = this.readInt();
        app.homeStats[4] = this.readInt();
        app.awayStats[0] = this.readInt();
        app.awayStats[1] = this.readInt();
        app.awayStats[2] = this.readInt();
        app.awayStats[3] = this.readInt();
        app.awayStats[4] = this.readInt();
        System.out.println("->2");
        sessionData = this.store.readString(10);
        // A fixed 32 by 6 grid, the same size saveGameSession writes.
        for (int i = 0; i < 32; ++i) {
            for (int j = 0; j < 6; ++j) {
                standings[i][j] = (byte) this.readInt();
            }
        }

        System.out.println("->3");
        sessionData = this.store.readString(11);
        for (int i = 0; i < 8; ++i) {
            for (int j = 0; j < 4; ++j) {
                groupTable[i][j] = (byte) this.readInt();
            }
        }
        System.out.println("->4");
        sessionData = this.store.readString(12);
        for (int i = 0; i < 8; ++i) {
            for (int j = 0; j < 4; ++j) {
                groupOrder[i][j] = (byte) this.readInt();
            }
        }
        // Record 12 carries three tables in a row, groupOrder, bracketTeams and then lastScores,
        // so these loops must keep that order.
        for (int i = 0; i < 8; ++i) {
            bracketTeams[i] = (byte) this.readInt();
        }
        for (int i = 0; i < 32; ++i) {
            lastScores[i] = (byte) this.readInt();
        }
        System.out.println("openGameSession data: stop");
    }

    // reads the next comma-terminated number from the session data
    private int readInt() {
        // Empty data gives 0. Otherwise the characters up to the first comma form the number and
        // the comma is dropped: "3,-1," returns 3 and leaves "-1,", which the next call returns as
        // -1.
        if (sessionData.length() < 1) {
            return 0;
        }
        int index = 0;
        String digits = "";
        while (true) {
            char ch = sessionData.charAt(index);
            if (ch == ',') {
                break;
            }
            digits = new StringBuffer().append(digits).append(ch).toString();
            ++index;
        }
        sessionData = sessionData.substring(index + 1);
        return Integer.parseInt(digits);
    }

    /**
     * Writes five records: 7 holds gameMode, cup, team and score fields; 9 holds the ten stat values;
     * 10 holds standings (32x6); 11 holds groupTable and 12 groupOrder (8x4 each), then the 8 knockout
     * slots of bracketTeams and the 32 lastScores. Record 8 holds firstHalf.
     * loadGameSession reads them back in this exact order, so the two methods must change together.
     */
    public final void saveGameSession() {
        String s = "";
        System.out.println("saveGameSession data: start");
        // Every value, including the last, is followed by a comma, which readInt needs to find the
        // end of each number.
        s = new StringBuffer().append(s).append(Integer.toString(gameMode)).append(",").toString();
        s = new StringBuffer().append(s).append(Integer.toString(cupType)).append(",").toString();
        s = new StringBuffer().append(s).append(Integer.toString(cupRound)).append(",").toString();
        s = new StringBuffer().append(s).append(Integer.toString(cupStage)).append(",").toString();
        s = new StringBuffer().append(s).append(Integer.toString(playerIndex)).append(",").toString();
        s = new StringBuffer().append(s).append(Integer.toString(formationIndex)).append(",").toString();
        s = new StringBuffer().append(s).append(Integer.toString(slotIndex)).append(",").toString();
        s = new StringBuffer().append(s).append(Integer.toString(app.homeScore)).append(",").toString();
        s = new StringBuffer().append(s).append(Integer.toString(opponentPlayer)).append(",").toString();
        s = new StringBuffer().append(s).append(Integer.toString(app.awayScore)).append(",").toString();
        s = new StringBuffer().append(s).append(Integer.toString(app.minutes)).append(",").toString();
        s = new StringBuffer().append(s).append(Integer.toString(app.seconds)).append(",").toString();
        s = new StringBuffer().append(s).append(Integer.toString(app.mapNumber)).append(",").toString();
        this.store.writeString(7, s);
        // The half flag goes into its own record 8, between the score record and the stats record.
        this.store.writeBoolean(8, app.firstHalf);
        System.out.println("->1");
        s = "";
        s = new StringBuffer().append(s).append(Integer.toString(app.homeStats[0])).append(",").toString();
        s = new StringBuffer().append(s).append(Integer.toString(app.homeStats[1])).append(",").toString();
        s = new StringBuffer().append(s).append(Integer.toString(app.homeStats[2])).append(",").toString();
        s = new StringBuffer().append(s).append(Integer.toString(app.homeStats[3])).append(",").toString();
        s = new StringBuffer().append(s).append(Integer.toString(app.homeStats[4])).append(",").toString();
        s = new StringBuffer().append(s).append(Integer.toString(app.awayStats[0])).append(",").toString();
        s = new StringBuffer().append(s).append(Integer.toString(app.awayStats[1])).append(",").toString();
        s = new StringBuffer().append(s).append(Integer.toString(app.awayStats[2])).append(",").toString();
        s = new StringBuffer().append(s).append(Integer.toString(app.awayStats[3])).append(",").toString();
        s = new StringBuffer().append(s).append(Integer.toString(app.awayStats[4])).append(",").toString();
        this.store.writeString(9, s);
        System.out.println("->2");
        s = "";
        // Writes all 32 rows of six standings values, row by row, matching the nested loop in
        // loadGameSession.
        for (int i = 0; i < 32; ++i) {
            for (int k = 0; k < 6; ++k) {
                s = new StringBuffer().append(s).append(Integer.toString(standings[i][k])).append(",").toString();
            }
        }
        this.store.writeString(10, s);
        System.out.println("->3");
        s = "";
        for (int j = 0; j < 8; ++j) {
            for (int l = 0; l < 4; ++l) {
                s = new StringBuffer().append(s).append(Integer.toString(groupTable[j][l])).append(",").toString();
            }
        }
        this.store.writeString(11, s);
        System.out.println("->4");
        s = "";
        for (int k = 0; k < 8; ++k) {
            for (int l = 0; l < 4; ++l) {
                s = new StringBuffer().append(s).append(Integer.toString(groupOrder[k][l])).append(",").toString();
            }
        }
        // bracketTeams and lastScores are appended to record 12 after groupOrder instead of
        // getting records of their own.
        for (int k = 0; k < 8; ++k) {
            s = new StringBuffer().append(s).append(Integer.toString(bracketTeams[k])).append(",").toString();
        }
        for (int k = 0; k < 32; ++k) {
            s = new StringBuffer().append(s).append(Integer.toString(lastScores[k])).append(",").toString();
        }
        this.store.writeString(12, s);
        // hasSavedGame is the flag that shows RESUME in the main menu and lets loadGameSession
        // run. It is set here and written with the current screen id, so RESUME returns to this
        // screen.
        hasSavedGame = true;
        savedScreenId = screen;
        this.store.writeBoolean(5, hasSavedGame);
        this.store.writeShort(6, (short) savedScreenId);
        System.out.println("saveGameSession data: stop");
    }

    /**
     * Reads only the first value of record 7, which is the saved gameMode. The saved-session flag is
     * cleared only when that gameMode equals endedMode, so an ended friendly (endedMode = 1) does not
     * remove a saved cup, and an ended cup (endedMode = 2) does not remove a saved friendly.
     */
    private void clearSavedSession(int endedMode) {
        if (!hasSavedGame) {
            return;
        }
        System.out.println("clean saved session!");
        // Only the first value, gameMode, is needed, so the rest of the record is left unread in
        // sessionData.
        sessionData = this.store.readString(7);
        if (this.readInt() == endedMode) {
            hasSavedGame = false;
            this.store.writeBoolean(5, hasSavedGame);
        }
    }

}

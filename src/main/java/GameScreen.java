/*
 * Runs every screen outside actual play, plus the pause overlay shown during a match, as a state
 * machine keyed by screenState. The canvas calls updateScreen to handle keys and paintScreen to
 * draw. A key handler moves to another screen through setScreen, which holds screenState at 0
 * while it frees the old screen's images and loads the new screen's images, fonts and layout. Cup
 * progress lives in arrays here: the group draw, the tables, the knockout slots and the scores.
 * setRound and findOpponent derive the next fixture from them. Settings and a paused session are
 * stored as numbered SaveStore records, with each session saved as a list of comma-terminated
 * integers.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Front-end screens: splash, menus, options, team and cup selection, cup tables,
// the in-match pause overlay and persistence of settings and saved sessions.
class GameScreen
{
    /**
     * Source of held-key flags, image loading, random numbers, sprite drawing and match state.
     * Every input path here ends with canvas.clearKeys() after it acts on the flags.
     */
    MatchCanvas canvas;
    /**
     * The music player's enabled flag is copied from musicSetting before any play call, so turning
     * music off in options or at the sound prompt affects later playback.
     */
    public MusicPlayer scroller = new MusicPlayer();
    /**
     * Created only when the cup-won screen is set up, and painted only on that screen.
     */
    PenaltyOverlay resultPanel;
    /**
     * Records 1 to 6 hold settings, the saved-game flag and the saved screen. Records 7 to 12 hold
     * a paused session: the main values, the half flag, the match statistics, the table, the
     * groups and the group order.
     */
    SaveStore saveStore;
    /**
     * Mirrors record 5. When true, the main menu gains a RESUME row at index 2, which moves
     * OPTIONS, ABOUT and QUIT one index lower.
     */
    public boolean hasSavedGame;
    /**
     * These four settings are label indexes into GameData.timeLabels, difficultyLabels and
     * onOffLabels, stored in records 1 to 4. Every change to sfxSetting is also copied to
     * canvas.busyLock.
     */
    public int timeSetting;
    public int difficultySetting;
    public int musicSetting;
    public int sfxSetting;
    /**
     * setScreen loads these images per screen and releaseImages drops them, so any of them may be
     * null on a screen that did not load it. footerImage is loaded once in the constructor and is
     * never released.
     */
    private Image backImage;
    private Image panelImage;
    public Image footerImage;
    private Image fieldImage;
    private Image selectorImage;
    public Image matchBgImage;
    private Image bandImage;
    private Image strengthBarImage;
    private Image flagsImage;
    private Image flagPieceImage;
    private Image cupImage;
    /**
     * Top-left corner of backImage. On menu-style screens backY equals the height of panelImage,
     * which places the backdrop directly under the header strip. Second title lines are placed
     * relative to backY.
     */
    public int backX;
    public int backY;
    /**
     * canvas.frameTime when a splash was set up. paintScreen leaves the splash once the difference
     * exceeds 3000.
     */
    private long introStartTime;
    /**
     * Set to 0 while setScreen builds a screen. Value 0 and values without a case, such as 9
     * during a match, make both updateScreen and paintScreen do nothing.
     */
    public int screenState;
    /**
     * BitmapFont objects act as text renderers and also as boxed panels or left/right option
     * pickers whose getSelected index is copied into a field. bodyFont is created in the
     * constructor and kept across screens. The others are rebuilt by each screen's setup.
     */
    public BitmapFont soundPrompt;
    public BitmapFont titleFont;
    public BitmapFont textFont;
    public BitmapFont bodyFont;
    public BitmapFont scoreFont;
    /**
     * Boxed panels rebuilt by each screen setup. pitchPanel is the large upper box and subPanel
     * the smaller box below it. The row and column geometry fields are derived from whichever
     * panel the current screen uses.
     */
    private BitmapFont pitchPanel;
    private BitmapFont subPanel;
    public boolean soundPromptShown;
    /**
     * Rows of the active list menu, with one x position per row and the y of the first row. Rows
     * are spaced 15 pixels apart wherever they are drawn or highlighted.
     */
    private String[] menuItems;
    private int[] itemX;
    private int itemsTop;
    /**
     * Frame countdown between text rows appearing, in paintMenuText.
     */
    private int revealDelay;
    /**
     * One index shared by the main menu, options, cup selection and the pause overlay. Each back
     * action therefore sets it explicitly to the row the target list should show highlighted.
     */
    private int selectedIndex;
    /**
     * True while a saved screen is being rebuilt. It stops setScreen(12) from calling
     * canvas.arrangeGroups on tables that were loaded from the save.
     */
    public boolean resuming;
    /**
     * Team index picked by the player. It is also the row used in playerStats and scores, and the
     * value searched for in groupTeams, groupOrder and cupTeams.
     */
    public int selectedTeam;
    public int opponentTeam;
    /**
     * Number of cells per row in the team grid. It is computed from the panel width in
     * setScreen(6) and is also the step for up and down moves.
     */
    private int gridColumns;
    /**
     * blinkTimer counts down between toggles of blinkOn. blinkOn drives the selector frame and the
     * end-screen message.
     */
    private int blinkTimer;
    private boolean blinkOn;
    /**
     * Horizontal inset of the team sprites from the panel edges. Each screen setup recomputes it.
     */
    private int slotOffset;
    /**
     * gridCursor is the visible cell, 0 to 31, of the 32-cell team grid. gridScroll is the team
     * index shown in cell 0, so cell c shows team c + gridScroll.
     */
    private int gridCursor;
    private int gridScroll;
    /**
     * Group or bracket page shown on the table and fixture screens. In round 4 it holds the even
     * group index of a pair, not the page number.
     */
    private int currentGroup;
    /**
     * Layout of the strategy page. setScreen(8) and the loading step of setScreen(9) set it with
     * the same formulas, so paintOverlay draws the same layout during a match.
     */
    private int flagX;
    private int flagY;
    private int listX;
    private int listY;
    private int barX;
    private int barY;
    private int infoX;
    private int infoY;
    /**
     * Index into TeamData.attackLevels. The ATT bar fills attackLevels[statIndex] percent of its
     * width and the DEF bar fills the rest.
     */
    public int statIndex;
    /**
     * Index into TeamData.formationNames. It is passed to the match together with statIndex as the
     * chosen strategy, and is also used to pick the TeamData.formationPositions rows.
     */
    public int chosenTeam;
    /**
     * pickerColumn 0 and 1 are the ATT and DEF rows, and 2 is the formation list. pickerActive is
     * true only in column 2, and it decides which of the two pickers paints in the active state.
     */
    private boolean pickerActive;
    private int pickerColumn;
    /**
     * Row band geometry used by paintPitchBands, and the row positions for tables and fixtures.
     */
    private int rowPad;
    private int scrollOffsetX;
    private int rowCount;
    private int rowHeight;
    private int rowWidth;
    private int rowX;
    private int rowY;
    private int gridRow;
    /**
     * Cup table columns. columnsX starts one score-column width in from the panel's left edge.
     * After it come the columns of columnWidth, then one last column of scoreColumnWidth.
     */
    private int scoreColumnWidth;
    private int columnCount;
    private int rowLimit;
    private int columnWidth;
    private int columnsX;
    private int columnsY;
    public int gameMode;              // 1 friendly, 2 cup
    /**
     * Sub-pages of the pause overlay. updateMenu and paintOverlay both test them in the order
     * controls, help, squad, stats, so the first one that is set takes over.
     */
    private boolean showingSquad;
    private boolean showingStats;
    private boolean showingHelp;
    private boolean showingControls;
    /**
     * x positions of the home and away sprites and figures on the statistics page.
     */
    private int statsX;
    private int statsXRight;
    /**
     * 0 before the group draw; 1 to 3 are the group match days; 4 is the round labelled 1 / 16
     * FINAL; 5 the quarter-finals; 6 the semi-final; 7 the final; 8 a friendly. At 9, findOpponent
     * marks the team out, and the fixture screen decides win or loss from scores.
     */
    public int roundType = 0;
    /**
     * Round the fixture screen starts from: setScreen(11) passes it to setRound. It is set to 1
     * when a cup starts, and while it is 1, back on the group table returns to team selection.
     */
    public int roundNumber;
    /**
     * Team indexes in the knockout slots. findOpponent pairs slots 0-2, 1-3, 4-6 and 5-7 in round
     * 5, slots 0-2 and 1-3 in round 6, and slots 0-1 in round 7.
     */
    public byte[] cupTeams = new byte[8];
    /**
     * Group table rows indexed by team index, not by group position. Each row has six numbers, and
     * the last one is drawn in the wider points column.
     */
    public byte[][] playerStats = new byte[32][6];
    /**
     * Eight groups of four team indexes. Round 4 pairs group i with group i + 1 across their first
     * two entries.
     */
    public byte[][] groupTeams = new byte[8][4];
    /**
     * fillGroups fills this as a copy of groupTeams. Fixtures for rounds 1 to 3 read their
     * pairings from this array.
     */
    public byte[][] groupOrder = new byte[8][4];
    /**
     * Goals per team index, read when the result strings are built and when the winner of round 9
     * is decided.
     */
    public byte[] scores = new byte[32];
    /**
     * Score strings for the one or two fixtures on screen. setRound sets them to VS., and the
     * results screen rebuilds them every frame.
     */
    private String leftScoreText;
    private String rightScoreText;
    /**
     * Set by findOpponent when the player's team is in no knockout slot for the round. The fixture
     * screen then leaves for an end screen.
     */
    public boolean eliminated;
    private int cupType;              // 0 world cup, 1 randomly drawn cup
    /**
     * screenState at the moment of saving, stored in record 6. The RESUME entry reopens this
     * screen.
     */
    private int savedScreen;
    /**
     * Progress of the three frame-reveal stages in paintFrameReveal, plus the number of menu rows
     * revealed so far.
     */
    private int panelHeight;
    private int panelRevealX;
    private int panelRevealY;
    private int textRevealCount;
    private boolean panelDone;
    /**
     * Unparsed remainder of the record being read. Each readNextInt call consumes one value from
     * its front.
     */
    private String saveData;

    /**
     * Creates only the footer image, the save store and bodyFont here. loadSettings then restores
     * the settings and the saved-game flag before any screen is set.
     */
    public GameScreen(MatchCanvas canvas)
    {
        this.canvas = canvas;
        footerImage = this.canvas.loadImage("sk.png");
        saveStore = new SaveStore("worldSoccer2006");
        bodyFont = new BitmapFont(GameData.fontChars, GameData.smallFontWidths, (byte)7, this.canvas.loadImage("fonts.png"));
        loadSettings();
    }

    /**
     * Handles one frame of input for the current screen. Each branch reads the held-key flags,
     * acts on at most one direction, and clears the keys; branches that switch screens clear them
     * before returning.
     */
    public void updateScreen()
    {
        switch(screenState)
        {
            case 2: // sound prompt
                // Left and right step the two-option picker. Fire applies the choice to both music
                // and sound effects, then moves on to the title splash, whose setup starts music
                // with the new musicSetting.
                if(canvas.leftHeld || canvas.leftFireHeld)
                {
                    soundPrompt.selectPrevious();
                } else
                if(canvas.rightHeld || canvas.crossHeld)
                {
                    soundPrompt.selectNext();
                } else
                if(canvas.fireHeld || canvas.shotHeld)
                {
                    musicSetting = soundPrompt.getSelected();
                    sfxSetting = musicSetting;
                    canvas.busyLock = sfxSetting;
                    setScreen(3);
                }
                canvas.clearKeys();
                break;
            case 4: // main menu
                // Rows start to appear only after panelDone becomes true, so in practice this
                // waits for the frame animation alone; rows still being revealed do not block
                // keys.
                if(!panelDone && textRevealCount < menuItems.length)
                    return;
                // Up and down stop at the first and last row instead of wrapping around.
                if(canvas.upHeld || canvas.upRightHeld)
                {
                    selectedIndex--;
                    selectedIndex = selectedIndex < 0 ? 0 : selectedIndex;
                } else
                if(canvas.downHeld || canvas.cornerHeld)
                {
                    selectedIndex++;
                    selectedIndex = selectedIndex > menuItems.length - 1 ? menuItems.length - 1 : selectedIndex;
                }
                if(canvas.fireHeld || canvas.shotHeld)
                {
                    // With a saved game the list includes RESUME at index 2, so OPTIONS, ABOUT and
                    // QUIT are one index higher here than in the else branch.
                    if(hasSavedGame)
                    {
                        switch(selectedIndex)
                        {
                            case 0:
                                gameMode = 1;
                                setScreen(6);
                                break;
                            case 1:
                                screenState = 17;
                                selectedIndex = 0;
                                break;
                            case 2:
                                // Centres a 114-pixel progress bar: (132 - 114) >> 1 = 9.
                                // Subtraction binds tighter than >>, so every a - b >> 1 in this
                                // class centres b within a.
                                canvas.barWidth = 114;
                                canvas.barX = 132 - canvas.barWidth >> 1;
                                // A session saved during a match goes straight back to the match
                                // loader. Any other saved screen first reads the saved session
                                // back, is rebuilt with resuming set, and then resuming is
                                // cleared.
                                if(savedScreen == 9)
                                {
                                    resuming = true;
                                    setScreen(9);
                                } else
                                {
                                    loadGameSession();
                                    resuming = true;
                                    setScreen(savedScreen);
                                    resuming = false;
                                }
                                canvas.clearKeys();
                                break;
                            case 3:
                                setScreen(5);
                                break;
                            case 4:
                                // The About text goes into the same 12, 25, 108 by 103 area that
                                // paintFrameReveal fills.
                                bodyFont.setTextArea(12, 25, 108, 103, 0, 0, 0, 0, 0);
                                bodyFont.resetScroll();
                                bodyFont.clearText();
                                bodyFont.setText("2006 WORLD SOCCER # # #(C) 2006 #ACME STUDIO ", 0, 2, 1);
                                // Centres the text block vertically using 7-pixel lines. Five
                                // lines in a 103-pixel area move the top down by (103 - 35) >> 1 =
                                // 34.
                                bodyFont.setY(bodyFont.getY() + (bodyFont.getHeight() - bodyFont.getLineCount() * 7 >> 1));
                                screenState = 15;
                                break;
                            case 5:
                                // Settings are written before destroyApp so the current option
                                // values are stored.
                                saveSettings();
                                canvas.midlet.destroyApp(false);
                                break;
                            default:
                                break;
                        }
                    } else
                    {
                        switch(selectedIndex)
                        {
                            case 0:
                                gameMode = 1;
                                setScreen(6);
                                break;
                            case 1:
                                screenState = 17;
                                selectedIndex = 0;
                                break;
                            case 2:
                                setScreen(5);
                                break;
                            case 3:
                                bodyFont.setTextArea(12, 25, 108, 103, 0, 0, 0, 0, 0);
                                bodyFont.resetScroll();
                                bodyFont.clearText();
                                bodyFont.setText("2006 WORLD SOCCER # # #(C) 2006 #ACME STUDIO ", 0, 2, 1);
                                bodyFont.setY(bodyFont.getY() + (bodyFont.getHeight() - bodyFont.getLineCount() * 7 >> 1));
                                screenState = 15;
                                break;
                            case 4:
                                saveSettings();
                                canvas.midlet.destroyApp(false);
                                break;
                            default:
                                break;
                        }
                    }
                }
                canvas.clearKeys();
                break;
            case 5: // options
                if(!panelDone && textRevealCount < menuItems.length)
                    return;
                // Back to the main menu with the OPTIONS row highlighted; its index depends on
                // whether RESUME is listed.
                if(canvas.rightSoftHeld)
                {
                    setScreen(4);
                    selectedIndex = hasSavedGame ? 3 : 2;
                } else
                if(canvas.upHeld || canvas.upRightHeld)
                {
                    selectedIndex--;
                    selectedIndex = selectedIndex < 0 ? 0 : selectedIndex;
                    // Re-anchors the picker on the newly highlighted row. On CONTROLS, index 4, no
                    // label list is set, but the x position is still recomputed.
                    layoutSelectedValue();
                } else
                if(canvas.downHeld || canvas.cornerHeld)
                {
                    selectedIndex++;
                    selectedIndex = selectedIndex > menuItems.length - 1 ? menuItems.length - 1 : selectedIndex;
                    layoutSelectedValue();
                } else
                if(canvas.leftHeld || canvas.leftFireHeld)
                {
                    // Steps the picker that layoutSelectedValue attached to this row, and copies
                    // its index into the matching setting.
                    switch(selectedIndex)
                    {
                        case 0:
                            textFont.selectPrevious();
                            timeSetting = textFont.getSelected();
                            break;
                        case 1:
                            textFont.selectPrevious();
                            difficultySetting = textFont.getSelected();
                            break;
                        case 2:
                            textFont.selectPrevious();
                            musicSetting = textFont.getSelected();
                            // Moving left sets enabled from the new value and then calls play.
                            // Moving right calls stop first and then sets enabled.
                            scroller.enabled = musicSetting;
                            scroller.play(0, scroller.volume);
                            break;
                        case 3:
                            textFont.selectPrevious();
                            sfxSetting = textFont.getSelected();
                            canvas.busyLock = sfxSetting;
                            break;
                        default:
                            break;
                    }
                } else
                if(canvas.rightHeld || canvas.crossHeld)
                {
                    switch(selectedIndex)
                    {
                        case 0:
                            textFont.selectNext();
                            timeSetting = textFont.getSelected();
                            break;
                        case 1:
                            textFont.selectNext();
                            difficultySetting = textFont.getSelected();
                            break;
                        case 2:
                            textFont.selectNext();
                            musicSetting = textFont.getSelected();
                            scroller.stop(0);
                            scroller.enabled = musicSetting;
                            break;
                        case 3:
                            textFont.selectNext();
                            sfxSetting = textFont.getSelected();
                            canvas.busyLock = sfxSetting;
                            break;
                        default:
                            break;
                    }
                }
                // Fire acts only on the CONTROLS row; the other rows change with left and right
                // alone.
                if((canvas.fireHeld || canvas.shotHeld) && selectedIndex == 4)
                {
                    bodyFont.setTextArea(14, 30, 104, 93, 0, 0, 0, 0, 5);
                    bodyFont.resetScroll();
                    bodyFont.clearText();
                    bodyFont.setText("RUN - PAD OR KEY 1, 2, 3, 4, 6, 7, 8, 9 # #FAST RUN - RUN KEY TWICE # #PASS OR SHOOT- FIRE PAD OR KEY-5 # #SCORING ATTEMPT OR LONG PASS - FIRE LONG PRESS # #HIGH PASS/SHOOT - KEY-0 # #SHOOT SPIN LEFT/RIGHT - 4/6 AFTER SHOOT",
                            0, 1, 1);
                    screenState = 16;
                }
                canvas.clearKeys();
                break;
            case 6: // team selection grid
                // Back returns to wherever the flow began: cup selection with the current cup
                // highlighted, or the main menu on FRIENDLY.
                if(canvas.rightSoftHeld)
                {
                    if(gameMode == 2)
                    {
                        setScreen(4);
                        screenState = 17;
                        selectedIndex = cupType;
                    } else
                    {
                        setScreen(4);
                        selectedIndex = 0;
                    }
                    canvas.clearKeys();
                    return;
                }
                if(canvas.upHeld || canvas.upRightHeld)
                {
                    // Moving up subtracts a full row, and the step is undone if it would go above
                    // the first team. With 7 columns and team 3 selected, 3 - 7 = -4, so
                    // selectedTeam goes back to 3. When the cursor leaves the 32 visible cells,
                    // the view scrolls a row instead.
                    selectedTeam -= gridColumns;
                    selectedTeam = selectedTeam < 0 ? selectedTeam + gridColumns : selectedTeam;
                    gridCursor -= gridColumns;
                    if(gridCursor < 0)
                    {
                        gridScroll -= gridColumns;
                        gridCursor += gridColumns;
                        gridScroll = gridScroll < 0 ? gridScroll + gridColumns : gridScroll;
                    }
                } else
                if(canvas.downHeld || canvas.cornerHeld)
                {
                    // Moving down adds a row unless it would pass the last team. gridScroll never
                    // goes past teamNames.length - 32, so with exactly 32 teams the view never
                    // scrolls.
                    selectedTeam += gridColumns;
                    selectedTeam = selectedTeam > GameData.teamNames.length - 1 ? selectedTeam - gridColumns : selectedTeam;
                    gridCursor += gridColumns;
                    if(gridCursor > 31)
                    {
                        gridCursor -= gridColumns;
                        gridScroll += gridColumns;
                        gridScroll = gridScroll > GameData.teamNames.length - 32 ? gridScroll - gridColumns : gridScroll;
                    }
                } else
                if(canvas.leftHeld || canvas.leftFireHeld)
                {
                    // Left stops at team 0. If the cursor passes cell 0, the view scrolls up a row
                    // and the cursor stays on cell 0.
                    selectedTeam--;
                    selectedTeam = selectedTeam < 0 ? 0 : selectedTeam;
                    gridCursor--;
                    if(gridCursor < 0)
                    {
                        gridScroll -= gridColumns;
                        selectedTeam -= gridColumns - 1;
                        selectedTeam = selectedTeam < 0 ? 0 : selectedTeam;
                        gridScroll = gridScroll < 0 ? 0 : gridScroll;
                        gridCursor = 0;
                    }
                } else
                if(canvas.rightHeld || canvas.crossHeld)
                {
                    // Right stops at the last team. If the cursor passes cell 31, the view scrolls
                    // down a row, selectedTeam moves a further gridColumns - 1, and the cursor
                    // stays on cell 31.
                    selectedTeam++;
                    selectedTeam = selectedTeam > GameData.teamNames.length - 1 ? GameData.teamNames.length - 1 : selectedTeam;
                    gridCursor++;
                    if(gridCursor > 31)
                    {
                        gridScroll += gridColumns;
                        selectedTeam += gridColumns - 1;
                        selectedTeam = selectedTeam > GameData.teamNames.length - 1 ? GameData.teamNames.length - 1 : selectedTeam;
                        gridScroll = gridScroll > GameData.teamNames.length - 32 ? GameData.teamNames.length - 32 : gridScroll;
                        gridCursor = 31;
                    }
                }
                if(canvas.fireHeld || canvas.shotHeld)
                {
                    // Draws random opponents until one differs from the player's team. For a cup
                    // this value is replaced later, when findOpponent runs.
                    opponentTeam = canvas.nextRandom(GameData.teamNames.length);
                    while(opponentTeam == selectedTeam)
                        opponentTeam = canvas.nextRandom(GameData.teamNames.length);
                    // A cup goes to the group table; a friendly goes straight to the fixture
                    // screen.
                    if(gameMode == 2)
                        setScreen(7);
                    else
                        setScreen(11);
                }
                canvas.clearKeys();
                // Toggles blinkOn every fourth update. From 2 the timer passes 1, 0 and -1, and
                // only the test at -1 succeeds, which resets it to 2.
                if(blinkTimer-- < 0)
                {
                    blinkTimer = 2;
                    blinkOn = !blinkOn;
                }
                break;
            case 7: // cup group table
                if(canvas.rightSoftHeld)
                {
                    // While roundNumber is 1, back returns to team selection. In later rounds it
                    // saves the cup session and goes to the main menu.
                    if(roundNumber == 1)
                    {
                        setScreen(6);
                    } else
                    {
                        saveGameSession();
                        setScreen(4);
                    }
                    canvas.clearKeys();
                    return;
                }
                // Left and right browse the groups; the table shows groupTeams[currentGroup].
                if(canvas.leftHeld || canvas.leftFireHeld)
                {
                    textFont.selectPrevious();
                    currentGroup = textFont.getSelected();
                } else
                if(canvas.rightHeld || canvas.crossHeld)
                {
                    textFont.selectNext();
                    currentGroup = textFont.getSelected();
                } else
                if(canvas.fireHeld || canvas.shotHeld)
                {
                    // Fire opens the fixture screen, which takes its round from roundNumber.
                    setScreen(11);
                }
                canvas.clearKeys();
                if(blinkTimer-- < 0)
                {
                    blinkTimer = 2;
                    blinkOn = !blinkOn;
                }
                break;
            case 8: // team info / strategy
                if(canvas.rightSoftHeld)
                {
                    setScreen(11);
                } else
                if(canvas.upHeld || canvas.upRightHeld)
                {
                    // Moves between the ATT row (0), the DEF row (1) and the formation list (2),
                    // stopping at both ends.
                    pickerColumn--;
                    if(pickerColumn < 0)
                        pickerColumn = 0;
                    pickerActive = pickerColumn == 2;
                    if(pickerColumn == 0)
                        textFont.setOptionsY(barY);
                    if(pickerColumn == 1)
                        textFont.setOptionsY(barY + 8 + 2);
                } else
                if(canvas.downHeld || canvas.cornerHeld)
                {
                    pickerColumn++;
                    if(pickerColumn > 2)
                        pickerColumn = 2;
                    pickerActive = pickerColumn == 2;
                    if(pickerColumn == 0)
                        textFont.setOptionsY(barY);
                    if(pickerColumn == 1)
                        textFont.setOptionsY(barY + 8 + 2);
                } else
                if(canvas.leftHeld || canvas.leftFireHeld)
                {
                    // Columns 0 and 1 step the same statIndex list in opposite directions. Column
                    // 2 steps the formation list held by bodyFont.
                    switch(pickerColumn)
                    {
                        case 0:
                            textFont.selectPrevious();
                            statIndex = textFont.getSelected();
                            break;
                        case 1:
                            textFont.selectNext();
                            statIndex = textFont.getSelected();
                            break;
                        case 2:
                            bodyFont.selectPrevious();
                            chosenTeam = bodyFont.getSelected();
                            break;
                        default:
                            break;
                    }
                } else
                if(canvas.rightHeld || canvas.crossHeld)
                {
                    switch(pickerColumn)
                    {
                        case 0:
                            textFont.selectNext();
                            statIndex = textFont.getSelected();
                            break;
                        case 1:
                            textFont.selectPrevious();
                            statIndex = textFont.getSelected();
                            break;
                        case 2:
                            bodyFont.selectNext();
                            chosenTeam = bodyFont.getSelected();
                            break;
                        default:
                            break;
                    }
                } else
                if(canvas.fireHeld || canvas.shotHeld)
                {
                    // Fire starts the match by entering the loader at setScreen(9).
                    setScreen(9);
                }
                canvas.clearKeys();
                break;
            case 11: // next fixture
                // An eliminated cup team leaves on the next update without waiting for a key. Only
                // roundType 9 can lead to the won screen, and it does so when the player's stored
                // score beats the opponent's.
                if(gameMode == 2 && eliminated)
                {
                    if(roundType != 9)
                        setScreen(13);
                    else
                    if(scores[selectedTeam] > scores[opponentTeam])
                        setScreen(14);
                    else
                        setScreen(13);
                    canvas.clearKeys();
                    return;
                }
                // Back goes to the group table in a cup, or to team selection in a friendly.
                if(canvas.rightSoftHeld)
                {
                    if(gameMode == 2)
                        setScreen(7);
                    else
                        setScreen(6);
                    canvas.clearKeys();
                    return;
                }
                // Without fire, left and right page through the groups or bracket pages. Rounds 6
                // to 8 have a single page, so the keys do nothing there.
                if(!canvas.fireHeld && !canvas.shotHeld)
                {
                    switch(roundType)
                    {
                        case 1:
                        case 2:
                        case 3:
                        case 5:
                            if(canvas.leftHeld || canvas.leftFireHeld)
                            {
                                textFont.selectPrevious();
                                currentGroup = textFont.getSelected();
                            } else
                            if(canvas.rightHeld || canvas.crossHeld)
                            {
                                textFont.selectNext();
                                currentGroup = textFont.getSelected();
                            }
                            break;
                        // Round 4 pages cover two groups each, so the page index is doubled: page
                        // 2 shows groups 4 and 5.
                        case 4:
                            if(canvas.leftHeld || canvas.leftFireHeld)
                            {
                                textFont.selectPrevious();
                                currentGroup = textFont.getSelected();
                                currentGroup <<= 1;
                            } else
                            if(canvas.rightHeld || canvas.crossHeld)
                            {
                                textFont.selectNext();
                                currentGroup = textFont.getSelected();
                                currentGroup <<= 1;
                            }
                            break;
                        default:
                            break;
                    }
                } else
                {
                    // Fire moves on to the strategy screen before the match.
                    setScreen(8);
                }
                canvas.clearKeys();
                break;
            // Each frame without fire rebuilds both score strings for the page shown. It uses the
            // same slot pairings as findOpponent for the round, so paging shows the matching
            // scores at once.
            case 12: // results
                if(canvas.rightSoftHeld)
                {
                    if(gameMode == 2)
                    {
                        saveGameSession();
                        setScreen(4);
                    } else
                    {
                        clearSavedSession(1);
                        setScreen(4);
                    }
                    canvas.clearKeys();
                    return;
                }
                if(!canvas.fireHeld && !canvas.shotHeld)
                {
                    switch(roundType)
                    {
                        case 1:
                            if(canvas.leftHeld || canvas.leftFireHeld)
                            {
                                textFont.selectPrevious();
                                currentGroup = textFont.getSelected();
                            } else
                            if(canvas.rightHeld || canvas.crossHeld)
                            {
                                textFont.selectNext();
                                currentGroup = textFont.getSelected();
                            }
                            // Round 1 pairs positions 0-1 and 2-3 of groupOrder. If scores holds 2
                            // and 1 for the first pair, leftScoreText becomes 2 : 1.
                            leftScoreText = new StringBuffer().append(Integer.toString(scores[groupOrder[currentGroup][0]])).append(" : ")
                                    .append(Integer.toString(scores[groupOrder[currentGroup][1]])).toString();
                            rightScoreText = new StringBuffer().append(Integer.toString(scores[groupOrder[currentGroup][2]])).append(" : ")
                                    .append(Integer.toString(scores[groupOrder[currentGroup][3]])).toString();
                            break;
                        case 2:
                            if(canvas.leftHeld || canvas.leftFireHeld)
                            {
                                textFont.selectPrevious();
                                currentGroup = textFont.getSelected();
                            } else
                            if(canvas.rightHeld || canvas.crossHeld)
                            {
                                textFont.selectNext();
                                currentGroup = textFont.getSelected();
                            }
                            // Round 2 pairs positions 1-2 and 3-0. Together with rounds 1 and 3,
                            // each of the six pairs in a group of four meets exactly once.
                            leftScoreText = new StringBuffer().append(Integer.toString(scores[groupOrder[currentGroup][1]])).append(" : ")
                                    .append(Integer.toString(scores[groupOrder[currentGroup][2]])).toString();
                            rightScoreText = new StringBuffer().append(Integer.toString(scores[groupOrder[currentGroup][3]])).append(" : ")
                                    .append(Integer.toString(scores[groupOrder[currentGroup][0]])).toString();
                            break;
                        case 3:
                            if(canvas.leftHeld || canvas.leftFireHeld)
                            {
                                textFont.selectPrevious();
                                currentGroup = textFont.getSelected();
                            } else
                            if(canvas.rightHeld || canvas.crossHeld)
                            {
                                textFont.selectNext();
                                currentGroup = textFont.getSelected();
                            }
                            // Round 3 pairs positions 0-2 and 1-3, the last two of the six pairs.
                            leftScoreText = new StringBuffer().append(Integer.toString(scores[groupOrder[currentGroup][0]])).append(" : ")
                                    .append(Integer.toString(scores[groupOrder[currentGroup][2]])).toString();
                            rightScoreText = new StringBuffer().append(Integer.toString(scores[groupOrder[currentGroup][1]])).append(" : ")
                                    .append(Integer.toString(scores[groupOrder[currentGroup][3]])).toString();
                            break;
                        case 4:
                            if(canvas.leftHeld || canvas.leftFireHeld)
                            {
                                textFont.selectPrevious();
                                currentGroup = textFont.getSelected();
                                currentGroup <<= 1;
                            } else
                            if(canvas.rightHeld || canvas.crossHeld)
                            {
                                textFont.selectNext();
                                currentGroup = textFont.getSelected();
                                currentGroup <<= 1;
                            }
                            // Round 4 crosses a group pair: entry 0 of group g meets entry 1 of
                            // group g + 1, and entry 1 of g meets entry 0 of g + 1.
                            leftScoreText = new StringBuffer().append(Integer.toString(scores[groupTeams[currentGroup][0]])).append(" : ")
                                    .append(Integer.toString(scores[groupTeams[currentGroup + 1][1]])).toString();
                            rightScoreText = new StringBuffer().append(Integer.toString(scores[groupTeams[currentGroup][1]])).append(" : ")
                                    .append(Integer.toString(scores[groupTeams[currentGroup + 1][0]])).toString();
                            break;
                        case 5:
                            if(canvas.leftHeld || canvas.leftFireHeld)
                            {
                                textFont.selectPrevious();
                                currentGroup = textFont.getSelected();
                            } else
                            if(canvas.rightHeld || canvas.crossHeld)
                            {
                                textFont.selectNext();
                                currentGroup = textFont.getSelected();
                            }
                            // Round 5 has two pages. Page 0 holds slots 0 to 3 and page 1 holds
                            // slots 4 to 7, each paired first with third and second with fourth.
                            if(currentGroup == 0)
                            {
                                leftScoreText = new StringBuffer().append(Integer.toString(scores[cupTeams[0]])).append(" : ")
                                        .append(Integer.toString(scores[cupTeams[2]])).toString();
                                rightScoreText = new StringBuffer().append(Integer.toString(scores[cupTeams[1]])).append(" : ")
                                        .append(Integer.toString(scores[cupTeams[3]])).toString();
                                break;
                            }
                            leftScoreText = new StringBuffer().append(Integer.toString(scores[cupTeams[4]])).append(" : ")
                                    .append(Integer.toString(scores[cupTeams[6]])).toString();
                            rightScoreText = new StringBuffer().append(Integer.toString(scores[cupTeams[5]])).append(" : ")
                                    .append(Integer.toString(scores[cupTeams[7]])).toString();
                            break;
                        case 6:
                            leftScoreText = new StringBuffer().append(Integer.toString(scores[cupTeams[0]])).append(" : ")
                                    .append(Integer.toString(scores[cupTeams[2]])).toString();
                            rightScoreText = new StringBuffer().append(Integer.toString(scores[cupTeams[1]])).append(" : ")
                                    .append(Integer.toString(scores[cupTeams[3]])).toString();
                            break;
                        case 7:
                            leftScoreText = new StringBuffer().append(Integer.toString(scores[cupTeams[0]])).append(" : ")
                                    .append(Integer.toString(scores[cupTeams[1]])).toString();
                            rightScoreText = "";
                            break;
                        case 8:
                            // A friendly reads the match score from the canvas rather than from
                            // scores.
                            leftScoreText = new StringBuffer().append(Integer.toString(canvas.homeScore)).append(" : ")
                                    .append(Integer.toString(canvas.awayScore)).toString();
                            rightScoreText = "";
                            break;
                        default:
                            break;
                    }
                    // The break below leaves the whole screen switch. Only fire reaches the
                    // advance code after the if.
                    canvas.clearKeys();
                    break;
                }
                // In the group stage (rounds below 4) a cup returns to the table; later rounds go
                // to the next knockout fixture. A friendly instead drops a session saved as a
                // friendly and goes to the menu.
                if(gameMode == 2)
                {
                    if(roundType < 4)
                        setScreen(7);
                    else
                        setScreen(11);
                } else
                {
                    clearSavedSession(1);
                    setScreen(4);
                }
                canvas.clearKeys();
                return;
            case 13:
            case 14: // cup lost / won
                // Either key returns to the main menu. These screens toggle the blink more slowly:
                // from 5 the timer reaches -1 on every seventh update.
                if(canvas.rightSoftHeld || canvas.fireHeld || canvas.shotHeld)
                {
                    canvas.clearKeys();
                    setScreen(4);
                }
                if(blinkTimer-- < 0)
                {
                    blinkTimer = 5;
                    blinkOn = !blinkOn;
                }
                break;
            case 15: // about
                if(canvas.rightSoftHeld)
                {
                    canvas.clearKeys();
                    setScreen(4);
                    // Back highlights the ABOUT row, whose index depends on whether RESUME is
                    // listed.
                    selectedIndex = hasSavedGame ? 4 : 3;
                    break;
                }
                if(canvas.upHeld || canvas.upRightHeld || canvas.downHeld || canvas.cornerHeld)
                    canvas.clearKeys();
                break;
            case 16: // controls help
                if(canvas.rightSoftHeld)
                {
                    canvas.clearKeys();
                    setScreen(5);
                    // Back from the controls help returns to options with CONTROLS, index 4,
                    // highlighted.
                    selectedIndex = 4;
                    break;
                }
                if(canvas.upHeld || canvas.upRightHeld)
                {
                    bodyFont.scrollUp();
                    canvas.clearKeys();
                } else
                if(canvas.downHeld || canvas.cornerHeld)
                {
                    bodyFont.scrollDown();
                    canvas.clearKeys();
                }
                break;
            case 17: // cup selection
                if(canvas.rightSoftHeld)
                {
                    canvas.clearKeys();
                    setScreen(4);
                    selectedIndex = 1;
                } else
                if(canvas.upHeld || canvas.upRightHeld)
                {
                    selectedIndex--;
                    selectedIndex = selectedIndex < 0 ? 0 : selectedIndex;
                } else
                if(canvas.downHeld || canvas.cornerHeld)
                {
                    selectedIndex++;
                    // Only two cups are offered, so the index is clamped to 0 or 1.
                    selectedIndex = selectedIndex > 1 ? 1 : selectedIndex;
                } else
                if(canvas.fireHeld || canvas.shotHeld)
                {
                    // Starting a cup resets the round state. roundType 0 makes the group table set
                    // up a fresh draw, and cupType comes from the row chosen.
                    if(selectedIndex == 0)
                    {
                        gameMode = 2;
                        roundType = 0;
                        roundNumber = 1;
                        cupType = 0;
                        eliminated = false;
                        setScreen(6);
                    }
                    if(selectedIndex == 1)
                    {
                        gameMode = 2;
                        roundType = 0;
                        roundNumber = 1;
                        cupType = 1;
                        eliminated = false;
                        setScreen(6);
                    }
                }
                canvas.clearKeys();
                break;
            default:
                break;
        }
    }

    /**
     * Draws the current screen each frame. Most branches clear the 132 by 176 area, draw the
     * header strip and backdrop, then the screen's content, then the striped footer. The splash
     * branches also check elapsed time, so leaving a splash happens while painting.
     */
    public void paintScreen(Graphics g)
    {
        switch(screenState)
        {
            case 1: // publisher splash
                g.setClip(0, 0, 132, 176);
                g.setColor(0);
                g.fillRect(0, 0, 132, 176);
                // Anchor 20 is Graphics.TOP | Graphics.LEFT (16 + 4), used for every image drawn
                // in this class.
                g.drawImage(backImage, backX, backY, 20);
                if(canvas.frameTime - introStartTime > 3000L)
                    setScreen(2);
                break;
            case 2: // sound prompt
                g.setClip(0, 0, 132, 176);
                g.setColor(0);
                g.fillRect(0, 0, 132, 176);
                soundPrompt.paintBox(g);
                g.setClip(0, 0, 132, 176);
                g.setColor(16626731);
                // With the prompt built at y 56 and 64 pixels tall, this bar starts at 56 + 64 - 7
                // - 9 - 2 = 102 and is 11 tall. It frames the options row that setScreen(2) places
                // at y 104.
                g.fillRect(soundPrompt.getX() + 1, soundPrompt.getY() + soundPrompt.getHeight() - 7 - 9 - 2, soundPrompt.getWidth() - 1, 11);
                soundPrompt.paintOptions(g, true);
                break;
            case 3: // title splash
                g.setClip(0, 0, 132, 176);
                g.setColor(0);
                g.fillRect(0, 0, 132, 176);
                g.drawImage(backImage, backX, backY, 20);
                if(canvas.frameTime - introStartTime > 3000L)
                {
                    // panelDone is cleared only here. The frame animation therefore plays on the
                    // first menu after the title splash, and later menus draw the finished frame
                    // at once.
                    panelDone = false;
                    setScreen(4);
                }
                break;
            case 4:
                g.setClip(0, 0, 132, 176);
                g.setColor(0);
                g.fillRect(0, 0, 132, 176);
                g.drawImage(panelImage, backX, 0, 20);
                g.drawImage(backImage, backX, backY, 20);
                titleFont.drawString(g, 132 - titleFont.stringWidth("MENU", 1) >> 1, 8, "MENU", 1);
                paintFrameReveal(g);
                paintMenuText(g);
                paintFooter(g);
                break;
            case 5:
                g.setClip(0, 0, 132, 176);
                g.setColor(0);
                g.fillRect(0, 0, 132, 176);
                g.drawImage(panelImage, backX, 0, 20);
                g.drawImage(backImage, backX, backY, 20);
                titleFont.drawString(g, 132 - titleFont.stringWidth("OPTIONS", 1) >> 1, 8, "OPTIONS", 1);
                paintFrameReveal(g);
                paintMenuText(g);
                paintFooter(g);
                break;
            case 6:
            {
                g.setClip(0, 0, 132, 176);
                g.setColor(0);
                g.fillRect(0, 0, 132, 176);
                g.drawImage(panelImage, backX, 0, 20);
                g.drawImage(backImage, backX, backY, 20);
                titleFont.drawString(g, 132 - titleFont.stringWidth("TEAM", 1) >> 1, 4, "TEAM", 1);
                titleFont.drawString(g, 132 - titleFont.stringWidth("SELECTION", 1) >> 1, backY - 8 - 4, "SELECTION", 1);
                subPanel.paintPanel(g);
                paintPitchBands(g);
                // The selected team's sprite sits at the left of the lower panel, centred
                // vertically on a 12-pixel sprite height. Its name is centred along the panel top.
                canvas.drawSprite(g, subPanel.getX() + slotOffset, subPanel.getY() + (subPanel.getHeight() - 12 >> 1), selectedTeam);
                bodyFont.drawString(g, subPanel.getX() + (subPanel.getWidth() - bodyFont.stringWidth(GameData.teamNames[selectedTeam], 0) >> 1), subPanel.getY() + 3, GameData.teamNames[selectedTeam], 0);
                // Places the two 65-wide bars at the right of the lower panel, centred as a pair
                // of 8-pixel bars with a 2-pixel gap. With the panel at y 111 and 44 tall, barTop
                // is 111 + 13 = 124 and barLeft is 5 + 122 - 65 - 4 - 2 = 56.
                int barLeft = subPanel.getX() + subPanel.getWidth() - 65 - slotOffset - 2;
                int barTop = subPanel.getY() + (subPanel.getHeight() - 8 - 8 - 2 >> 1);
                // Each bar draws strengthBarImage twice. The first draw shows the top 8-pixel
                // strip across all 65 pixels. The second, clipped to the filled width, is shifted
                // up 8 so the second strip shows. An attack value of 60 fills 39 pixels, and DEF
                // fills 40 * 65 / 100 = 26.
                g.setClip(barLeft, barTop, 65, 8);
                g.drawImage(strengthBarImage, barLeft, barTop, 20);
                g.setClip(barLeft, barTop, TeamData.teamAttributes[selectedTeam][3] * 65 / 100, 8);
                g.drawImage(strengthBarImage, barLeft, barTop - 8, 20);
                bodyFont.drawString(g, barLeft - bodyFont.stringWidth("ATT.", 0) - 2, barTop, "ATT.", 0);
                barTop += 10;
                g.setClip(barLeft, barTop, 65, 8);
                g.drawImage(strengthBarImage, barLeft, barTop, 20);
                g.setClip(barLeft, barTop, (100 - TeamData.teamAttributes[selectedTeam][3]) * 65 / 100, 8);
                g.drawImage(strengthBarImage, barLeft, barTop - 8, 20);
                bodyFont.drawString(g, barLeft - bodyFont.stringWidth("DEF.", 0) - 2, barTop, "DEF.", 0);
                pitchPanel.paintPanel(g);
                // Always draws 32 cells, teams gridScroll to gridScroll + 31. Columns are 16
                // pixels apart and rows 14, starting 5 and 6 pixels inside the panel.
                for(int i = 0; i < 32; i++)
                {
                    int x = pitchPanel.getX() + 5 + 16 * (i % gridColumns);
                    int y = pitchPanel.getY() + 6 + 14 * (i / gridColumns);
                    canvas.drawSprite(g, x, y, i + gridScroll);
                }
                // The selector frame uses the same cell formula, starts one pixel up and left of
                // the sprite, and is drawn only in the blink's on phase.
                int cursorX = pitchPanel.getX() + 5 + 16 * (gridCursor % gridColumns);
                int cursorY = pitchPanel.getY() + 6 + 14 * (gridCursor / gridColumns);
                if(blinkOn)
                {
                    g.setClip(cursorX - 1, cursorY - 1, selectorImage.getWidth(), selectorImage.getHeight());
                    g.drawImage(selectorImage, cursorX - 1, cursorY - 1, 20);
                }
                paintFooter(g);
                break;
            }
            case 7:
            {
                g.setClip(0, 0, 132, 176);
                g.setColor(0);
                g.fillRect(0, 0, 132, 176);
                g.drawImage(panelImage, backX, 0, 20);
                g.drawImage(backImage, backX, backY, 20);
                if(cupType == 0)
                    titleFont.drawString(g, 132 - titleFont.stringWidth("WORLD CUP", 1) >> 1, 8, "WORLD CUP", 1);
                else
                    titleFont.drawString(g, 132 - titleFont.stringWidth("AS CUP", 1) >> 1, 8, "AS CUP", 1);
                subPanel.paintPanel(g);
                textFont.paintOptions(g, true);
                pitchPanel.paintPanel(g);
                paintPitchBands(g);
                // Each column gets a vertical line at its left edge, running the height of the
                // panel, and a header centred in the column. The final column and its points value
                // use scoreColumnWidth instead of columnWidth.
                for(int col = 0; col < GameData.tableHeaders.length - 1; col++)
                {
                    g.setColor(0);
                    int x = columnsX + columnWidth * col;
                    int y = columnsY + (rowPad - 7 >> 1);
                    g.setClip(0, 0, 132, 176);
                    g.drawLine(x, columnsY, x, columnsY + rowLimit);
                    scoreFont.drawString(g, x + (columnWidth - bodyFont.stringWidth(GameData.tableHeaders[col], 0) >> 1), y, GameData.tableHeaders[col], 0);
                }
                int lastX = columnsX + columnWidth * (GameData.tableHeaders.length - 1);
                int headerY = columnsY + (rowPad - 7 >> 1);
                g.setClip(0, 0, 132, 176);
                g.drawLine(lastX, columnsY, lastX, columnsY + rowLimit);
                scoreFont.drawString(g, lastX + (scoreColumnWidth - bodyFont.stringWidth(GameData.tableHeaders[GameData.tableHeaders.length - 1], 0) >> 1), headerY, GameData.tableHeaders[GameData.tableHeaders.length - 1], 0);
                // One row per team of the group shown. The player's team gets the blinking
                // selector frame, and its numbers come from playerStats indexed by team.
                for(int row = 0; row < groupTeams[currentGroup].length; row++)
                {
                    int x = pitchPanel.getX() + slotOffset;
                    int y = rowY + rowHeight * row + (rowHeight - 12 >> 1);
                    canvas.drawSprite(g, x, y, groupTeams[currentGroup][row]);
                    if(selectedTeam == groupTeams[currentGroup][row] && blinkOn)
                    {
                        g.setClip(x - 1, y - 1, selectorImage.getWidth(), selectorImage.getHeight());
                        g.drawImage(selectorImage, x - 1, y - 1, 20);
                    }
                    // Numbers sit 2 pixels below the sprite's top edge, the same offset
                    // paintMatchRow uses for team codes.
                    y += 2;
                    for(int col = 0; col < GameData.tableHeaders.length - 1; col++)
                    {
                        String value = Integer.toString(playerStats[groupTeams[currentGroup][row]][col]);
                        int valueX = columnsX + columnWidth * col + (columnWidth - bodyFont.stringWidth(value, 0) >> 1);
                        bodyFont.drawString(g, valueX, y, value, 0);
                    }
                    String points = Integer.toString(playerStats[groupTeams[currentGroup][row]][GameData.tableHeaders.length - 1]);
                    int pointsX = columnsX + columnWidth * (GameData.tableHeaders.length - 1) + (scoreColumnWidth - bodyFont.stringWidth(points, 0) >> 1);
                    bodyFont.drawString(g, pointsX, y, points, 0);
                }
                paintFooter(g);
                break;
            }
            case 8:
            {
                g.setClip(0, 0, 132, 176);
                g.setColor(0);
                g.fillRect(0, 0, 132, 176);
                g.drawImage(panelImage, backX, 0, 20);
                g.drawImage(backImage, backX, backY, 20);
                titleFont.drawString(g, 132 - titleFont.stringWidth("TEAM", 1) >> 1, 4, "TEAM", 1);
                titleFont.drawString(g, 132 - titleFont.stringWidth("INFO", 1) >> 1, backY - 8 - 4, "INFO", 1);
                pitchPanel.paintPanel(g);
                g.setClip(0, 0, 132, 176);
                canvas.drawSprite(g, infoX, infoY, selectedTeam);
                switch(selectedTeam)
                {
                    case 23:
                        textFont.drawString(g, infoX + 14 + 2, infoY + 2, "SERBIA AND", 1);
                        textFont.drawString(g, infoX + 14 + 2, infoY + 2 + 2 + 7, "MONTENEGRO", 1);
                        break;
                    case 28:
                        textFont.drawString(g, infoX + 14 + 2, infoY + 2, "TRINIDAD AND", 1);
                        textFont.drawString(g, infoX + 14 + 2, infoY + 2 + 2 + 7, " TOBAGO", 1);
                        break;
                    default:
                        textFont.drawString(g, infoX + 14 + 2, infoY + 2, GameData.teamNames[selectedTeam], 1);
                        break;
                }
                g.setClip(0, 0, 132, 176);
                g.drawImage(flagsImage, flagX, flagY, 20);
                // Row chosenTeam * 6 holds y percentages and the next row holds x percentages of
                // the pitch image; 50 on a 60-pixel-high image lands 30 pixels down, less 2. Each
                // piece shifts by statIndex minus the middle of attackLevels: with 7 levels,
                // statIndex 5 moves it 2 pixels right.
                for(int i = 0; i < TeamData.formationPositions[chosenTeam].length; i++)
                {
                    int y = flagY - 2 + TeamData.formationPositions[chosenTeam * 6][i] * flagsImage.getHeight() / 100;
                    int x = flagX + TeamData.formationPositions[chosenTeam * 6 + 1][i] * flagsImage.getWidth() / 100;
                    g.drawImage(flagPieceImage, x - ((TeamData.attackLevels.length >> 1) - statIndex), y, 20);
                }
                bodyFont.paintOptions(g, pickerActive);
                int bandX = pitchPanel.getX() + 1;
                int bandY = barY - 5;
                // The band is redrawn behind the bars so the picker and the bars are painted over
                // a fresh background each frame.
                g.setClip(bandX, bandY, pitchPanel.getWidth() - 1, 28);
                g.drawImage(bandImage, bandX, bandY, 20);
                textFont.paintOptions(g, !pickerActive);
                int barLeft = barX;
                int barTop = barY;
                g.setClip(barLeft, barTop, 65, 8);
                g.drawImage(strengthBarImage, barLeft, barTop, 20);
                g.setClip(barLeft, barTop, TeamData.attackLevels[statIndex] * 65 / 100, 8);
                g.drawImage(strengthBarImage, barLeft, barTop - 8, 20);
                bodyFont.drawString(g, barLeft - bodyFont.stringWidth("ATT.", 0) - 10, barTop, "ATT.", 0);
                barTop += 10;
                g.setClip(barLeft, barTop, 65, 8);
                g.drawImage(strengthBarImage, barLeft, barTop, 20);
                g.setClip(barLeft, barTop, (100 - TeamData.attackLevels[statIndex]) * 65 / 100, 8);
                g.drawImage(strengthBarImage, barLeft, barTop - 8, 20);
                bodyFont.drawString(g, barLeft - bodyFont.stringWidth("DEF.", 0) - 10, barTop, "DEF.", 0);
                paintFooter(g);
                break;
            }
            case 11:
            case 12:
                g.setClip(0, 0, 132, 176);
                g.drawImage(panelImage, backX, 0, 20);
                g.drawImage(backImage, backX, backY, 20);
                if(cupType == 0)
                    titleFont.drawString(g, 132 - titleFont.stringWidth("WORLD CUP", 1) >> 1, 8, "WORLD CUP", 1);
                else
                    titleFont.drawString(g, 132 - titleFont.stringWidth("AS CUP", 1) >> 1, 8, "AS CUP", 1);
                paintFooter(g);
                subPanel.paintPanel(g);
                pitchPanel.paintPanel(g);
                paintPitchBands(g);
                // Each round draws the same slot pairs that findOpponent and the score strings
                // use. Round 8 draws the player's own fixture directly.
                switch(roundType)
                {
                    case 1:
                        textFont.paintOptions(g, true);
                        paintMatchRow(g, groupOrder[currentGroup][0], groupOrder[currentGroup][1], leftScoreText, groupOrder[currentGroup][2], groupOrder[currentGroup][3], rightScoreText);
                        break;
                    case 2:
                        textFont.paintOptions(g, true);
                        paintMatchRow(g, groupOrder[currentGroup][1], groupOrder[currentGroup][2], leftScoreText, groupOrder[currentGroup][3], groupOrder[currentGroup][0], rightScoreText);
                        break;
                    case 3:
                        textFont.paintOptions(g, true);
                        paintMatchRow(g, groupOrder[currentGroup][0], groupOrder[currentGroup][2], leftScoreText, groupOrder[currentGroup][1], groupOrder[currentGroup][3], rightScoreText);
                        break;
                    case 4:
                        textFont.paintOptions(g, true);
                        paintMatchRow(g, groupTeams[currentGroup][0], groupTeams[currentGroup + 1][1], leftScoreText, groupTeams[currentGroup][1], groupTeams[currentGroup + 1][0], rightScoreText);
                        break;
                    case 5:
                        textFont.paintOptions(g, true);
                        if(currentGroup == 0)
                        {
                            paintMatchRow(g, cupTeams[0], cupTeams[2], leftScoreText, cupTeams[1], cupTeams[3], rightScoreText);
                            break;
                        }
                        paintMatchRow(g, cupTeams[4], cupTeams[6], leftScoreText, cupTeams[5], cupTeams[7], rightScoreText);
                        break;
                    case 6:
                        textFont.paintOptions(g, false);
                        paintMatchRow(g, cupTeams[0], cupTeams[2], leftScoreText, cupTeams[1], cupTeams[3], rightScoreText);
                        break;
                    case 7:
                        textFont.paintOptions(g, false);
                        // Passing -1 for the second pair makes paintMatchRow draw one fixture in
                        // the middle row.
                        paintMatchRow(g, cupTeams[0], cupTeams[1], leftScoreText, -1, -1, "");
                        break;
                    case 8:
                        textFont.paintOptions(g, false);
                        paintMatchRow(g, selectedTeam, opponentTeam, leftScoreText, -1, -1, "");
                        break;
                    default:
                        break;
                }
                break;
            case 13:
                g.setClip(0, 0, 132, 176);
                g.drawImage(panelImage, backX, 0, 20);
                g.drawImage(backImage, backX, backY, 20);
                if(cupType == 0)
                    titleFont.drawString(g, 132 - titleFont.stringWidth("WORLD CUP", 1) >> 1, 8, "WORLD CUP", 1);
                else
                    titleFont.drawString(g, 132 - titleFont.stringWidth("AS CUP", 1) >> 1, 8, "AS CUP", 1);
                paintFooter(g);
                g.setColor(0);
                // Black strip from y 136 to 147, behind the blinking message.
                g.fillRect(0, 136, 132, 12);
                if(blinkOn)
                    titleFont.drawString(g, 132 - titleFont.stringWidth("YOU HAVE LOST", 1) >> 1, 138, "YOU HAVE LOST", 1);
                break;
            case 14:
                g.setClip(0, 0, 132, 176);
                g.drawImage(panelImage, backX, 0, 20);
                g.drawImage(backImage, backX, backY, 20);
                // The cup image is centred on the whole 132 by 176 area.
                g.drawImage(cupImage, 132 - cupImage.getWidth() >> 1, 176 - cupImage.getHeight() >> 1, 20);
                g.setColor(0);
                g.fillRect(0, 136, 132, 12);
                if(cupType == 0)
                    titleFont.drawString(g, 132 - titleFont.stringWidth("WORLD CUP", 1) >> 1, 8, "WORLD CUP", 1);
                else
                    titleFont.drawString(g, 132 - titleFont.stringWidth("AS CUP", 1) >> 1, 8, "AS CUP", 1);
                if(blinkOn)
                    titleFont.drawString(g, 132 - titleFont.stringWidth("YOU HAVE WON", 1) >> 1, 138, "YOU HAVE WON", 1);
                resultPanel.paint(g, true);
                paintFooter(g);
                break;
            case 15:
                g.setClip(0, 0, 132, 176);
                g.setColor(0);
                g.fillRect(0, 0, 132, 176);
                g.drawImage(panelImage, backX, 0, 20);
                g.drawImage(backImage, backX, backY, 20);
                titleFont.drawString(g, 132 - titleFont.stringWidth("ABOUT", 1) >> 1, 8, "ABOUT", 1);
                paintFrameReveal(g);
                bodyFont.paintBox(g);
                paintFooter(g);
                break;
            case 16:
                g.setClip(0, 0, 132, 176);
                g.setColor(0);
                g.fillRect(0, 0, 132, 176);
                g.drawImage(panelImage, backX, 0, 20);
                g.drawImage(backImage, backX, backY, 20);
                titleFont.drawString(g, 132 - titleFont.stringWidth("CONTROLS", 1) >> 1, 8, "CONTROLS", 1);
                paintFrameReveal(g);
                bodyFont.paintText(g);
                paintFooter(g);
                break;
            case 17:
            {
                g.drawImage(panelImage, backX, 0, 20);
                g.drawImage(backImage, backX, backY, 20);
                titleFont.drawString(g, 132 - titleFont.stringWidth("CUP", 1) >> 1, 4, "CUP", 1);
                titleFont.drawString(g, 132 - titleFont.stringWidth("SELECTION", 1) >> 1, backY - 8 - 4, "SELECTION", 1);
                paintFrameReveal(g);
                // The highlight uses the itemsTop from the main menu's setup. This state is
                // entered only from the main menu or right after setScreen(4), so its images,
                // fonts and itemsTop always come from there.
                int highlightY = itemsTop + 15 * selectedIndex;
                g.setClip(0, 0, 132, 176);
                g.setColor(16626731);
                g.fillRect(12, highlightY - 2, 108, 11);
                textFont.drawString(g, 132 - textFont.stringWidth("WORLD CUP", 0) >> 1, itemsTop, "WORLD CUP", 0);
                textFont.drawString(g, 132 - textFont.stringWidth("AS CUP", 0) >> 1, itemsTop + 15, "AS CUP", 0);
                paintFooter(g);
                break;
            }
            default:
                break;
        }
    }

    // Keeps the match overlay images while a match is loaded.
    public void releaseImages()
    {
        // setScreen calls this first. During a match load past step 10, later setScreen(9) calls
        // load nothing, so without this guard they would clear the overlay images loaded at step
        // 10.
        if(canvas.loadProgress > 10 && canvas.phase == 8)
            return;
        // Fonts, footerImage and strengthBarImage are left as they are; the next screen's setup
        // replaces the fonts.
        flagsImage = null;
        flagPieceImage = null;
        bandImage = null;
        selectorImage = null;
        fieldImage = null;
        matchBgImage = null;
        backImage = null;
        panelImage = null;
        cupImage = null;
    }

    /**
     * Holds screenState at 0 while setting up, so updateScreen and paintScreen skip the screen. It
     * releases the previous screen's images, builds the new resources and layout, and only then
     * sets screenState. The match-load branch can return early and leave screenState at 0.
     */
    public void setScreen(int state)
    {
        screenState = 0;
        releaseImages();
        switch(state)
        {
            case 1:
                backImage = canvas.loadImage("spl0.png");
                // Centres the splash image on the screen in both directions.
                backX = 132 - backImage.getWidth() >> 1;
                backY = 176 - backImage.getHeight() >> 1;
                introStartTime = canvas.frameTime;
                break;
            case 2:
            {
                matchBgImage = canvas.loadImage("ma.png");
                int left = 13;
                // Box geometry: a 13-pixel margin gives a width of 132 - 26 = 106, and a top of 56
                // gives a height of 176 - 112 = 64.
                int width = 132 - (left << 1);
                int top = 56;
                int height = 176 - (top << 1);
                soundPrompt = new BitmapFont(left, top, width, height, 18, 1, 6710886, 16777215, 0);
                soundPrompt.setFont(GameData.fontChars, GameData.smallFontWidths, (byte)7, canvas.loadImage("fonts.png"));
                soundPrompt.setText("DO YOU WANT TO ACTIVATE SOUND IN THE GAME?", 0, 2, 1);
                soundPrompt.setMargin(9);
                soundPromptShown = true;
                // The choice row sits at top + height - 7 - 9 = 104, one 7-pixel text line plus a
                // 9-pixel gap above the box bottom. It is then centred horizontally using its
                // measured width.
                soundPrompt.setOptions(GameData.onOffLabels, 66, top + height - 7 - 9, 1, 2, matchBgImage, 0, 2);
                soundPrompt.setOptionsX(132 - soundPrompt.getOptionsWidth() >> 1);
                break;
            }
            case 3:
                backImage = canvas.loadImage("t.png");
                backX = 132 - backImage.getWidth() >> 1;
                backY = 176 - backImage.getHeight() >> 1;
                introStartTime = canvas.frameTime;
                // Music starts on the title splash, using the setting just chosen at the sound
                // prompt or the stored one.
                scroller.enabled = musicSetting;
                scroller.play(0, scroller.volume);
                break;
            case 4:
                panelImage = canvas.loadImage("nag.png");
                backImage = canvas.loadImage("mback.png");
                backX = 132 - backImage.getWidth() >> 1;
                backY = panelImage.getHeight();
                titleFont = new BitmapFont(GameData.fontChars, GameData.bigFontWidths, (byte)8, canvas.loadImage("fontb.png"));
                textFont = new BitmapFont(GameData.fontChars, GameData.mediumFontWidths, (byte)7, canvas.loadImage("fontm.png"));
                if(hasSavedGame)
                {
                    menuItems = new String[6];
                    menuItems[0] = "FRIENDLY";
                    menuItems[1] = "CUP";
                    menuItems[2] = "RESUME";
                    menuItems[3] = "OPTIONS";
                    menuItems[4] = "ABOUT";
                    menuItems[5] = "QUIT";
                    // Centres the rows in the 103-pixel panel that starts at y 25. With 6 rows,
                    // (103 - 90) >> 1 = 6 gives 31; with 5 rows, (103 - 75) >> 1 = 14 gives 39.
                    itemsTop = 25 + (103 - 15 * menuItems.length >> 1);
                    itemX = new int[menuItems.length];
                } else
                {
                    menuItems = new String[5];
                    menuItems[0] = "FRIENDLY";
                    menuItems[1] = "CUP";
                    menuItems[2] = "OPTIONS";
                    menuItems[3] = "ABOUT";
                    menuItems[4] = "QUIT";
                    itemsTop = 25 + (103 - 15 * menuItems.length >> 1);
                    itemX = new int[menuItems.length];
                }
                selectedIndex = 0;
                for(int k = 0; k < menuItems.length; k++)
                    itemX[k] = 132 - textFont.stringWidth(menuItems[k], 0) >> 1;
                // Restarts the reveal counters. panelDone is left alone, so after the first reveal
                // only the text rows appear again one by one.
                panelRevealX = 0;
                panelHeight = 0;
                panelRevealY = 0;
                textRevealCount = 0;
                revealDelay = 0;
                break;
            case 5:
                panelImage = canvas.loadImage("nag.png");
                backImage = canvas.loadImage("mback.png");
                matchBgImage = canvas.loadImage("ma.png");
                backX = 132 - backImage.getWidth() >> 1;
                backY = panelImage.getHeight();
                titleFont = new BitmapFont(GameData.fontChars, GameData.bigFontWidths, (byte)8, canvas.loadImage("fontb.png"));
                textFont = new BitmapFont(GameData.fontChars, GameData.mediumFontWidths, (byte)7, canvas.loadImage("fontm.png"));
                menuItems = new String[5];
                menuItems[0] = "TIME";
                menuItems[1] = "DIF.";
                menuItems[2] = "MUSIC";
                menuItems[3] = "SFX";
                menuItems[4] = "CONTROLS";
                itemsTop = 25 + (103 - 15 * menuItems.length >> 1);
                itemX = new int[menuItems.length];
                selectedIndex = 0;
                // Option names are left-aligned at x 20, and their values are right-aligned later
                // against x 124.
                for(int l = 0; l < menuItems.length; l++)
                    itemX[l] = 20;
                // Needs itemX and matchBgImage, so it runs after both are set.
                layoutSelectedValue();
                panelRevealX = 0;
                panelHeight = 0;
                panelRevealY = 0;
                textRevealCount = 0;
                revealDelay = 0;
                break;
            case 6:
            {
                bandImage = canvas.loadImage("ww.png");
                panelImage = canvas.loadImage("nag.png");
                backImage = canvas.loadImage("mback.png");
                fieldImage = canvas.loadImage("f.png");
                strengthBarImage = canvas.loadImage("bgm.png");
                // Later drawSprite calls draw team sprites from this sheet. Each screen that draws
                // teams sets the sheet again after loading f.png.
                canvas.setSpriteSheet(fieldImage);
                selectorImage = canvas.loadImage("fr.png");
                backX = 132 - backImage.getWidth() >> 1;
                backY = panelImage.getHeight();
                titleFont = new BitmapFont(GameData.fontChars, GameData.bigFontWidths, (byte)8, canvas.loadImage("fontb.png"));
                int margin = 5;
                // Upper box at x 5 and y 29, 122 by 80. The lower box starts 2 pixels below it, at
                // y 111, and is 44 tall.
                pitchPanel = new BitmapFont(margin, 29, 132 - (margin << 1), 80, 18, 1, 6710886, 0, 0);
                int subMargin = 5;
                subPanel = new BitmapFont(subMargin, 29 + pitchPanel.getHeight() + 2, 132 - (subMargin << 1), 44, 18, 1, 6710886, 0, 0);
                // From the 122 by 44 lower box: slotOffset is 122 * 4 / 100 = 4, rowPad is 44 * 30
                // / 100 = 13, and the single band row is (44 - 26) / 1 = 18 pixels tall.
                slotOffset = subPanel.getWidth() * 4 / 100;
                rowPad = subPanel.getHeight() * 30 / 100;
                scrollOffsetX = 0;
                rowCount = 1;
                rowHeight = (subPanel.getHeight() - (rowPad << 1)) / rowCount;
                rowWidth = subPanel.getWidth() - 1;
                rowX = subPanel.getX() + 1;
                rowY = subPanel.getY() + rowPad;
                // From the 122-pixel panel: (122 - 10) / 16 = 7 cells per row, matching the
                // 5-pixel inset and 16-pixel spacing used by the grid drawing.
                gridColumns = (pitchPanel.getWidth() - 10) / 16;
                blinkTimer = 0;
                break;
            }
            case 7:
            {
                bandImage = canvas.loadImage("ww.png");
                panelImage = canvas.loadImage("nag.png");
                backImage = canvas.loadImage("mback.png");
                fieldImage = canvas.loadImage("f.png");
                selectorImage = canvas.loadImage("fr.png");
                matchBgImage = canvas.loadImage("ma.png");
                canvas.setSpriteSheet(fieldImage);
                backX = 132 - backImage.getWidth() >> 1;
                backY = panelImage.getHeight();
                titleFont = new BitmapFont(GameData.fontChars, GameData.bigFontWidths, (byte)8, canvas.loadImage("fontb.png"));
                scoreFont = new BitmapFont(GameData.fontChars, GameData.smallFontWidths, (byte)7, canvas.loadImage("fontsa.png"));
                textFont = new BitmapFont(GameData.fontChars, GameData.mediumFontWidths, (byte)7, canvas.loadImage("fontm.png"));
                int margin = 5;
                pitchPanel = new BitmapFont(margin, 29, 132 - (margin << 1), 88, 18, 1, 6710886, 0, 0);
                slotOffset = 3;
                // From the 122 by 88 panel: rowPad is 88 * 24 / 100 = 21 and rowHeight is (88 -
                // 42) / 3 = 15. scoreColumnWidth is 1830 / 100 = 18, columnWidth is (122 - 36) / 5
                // = 17, and the columns start at x 23.
                rowPad = pitchPanel.getHeight() * 24 / 100;
                scrollOffsetX = 0;
                rowCount = 3;
                rowHeight = (pitchPanel.getHeight() - (rowPad << 1)) / rowCount;
                rowWidth = pitchPanel.getWidth() - 1;
                rowX = pitchPanel.getX() + 1;
                rowY = pitchPanel.getY() + rowPad;
                gridRow = 0;
                scoreColumnWidth = pitchPanel.getWidth() * 15 / 100;
                columnCount = 5;
                rowLimit = pitchPanel.getHeight() - 1;
                columnWidth = (pitchPanel.getWidth() - (scoreColumnWidth << 1)) / columnCount;
                columnsX = pitchPanel.getX() + scoreColumnWidth;
                columnsY = pitchPanel.getY() + 1;
                int subLeft = 19;
                int subWidth = 132 - (subLeft << 1);
                int subHeight = 28;
                // The picker box starts 5 pixels below the table, at 29 + 88 + 5 = 122, and is 132
                // - 38 = 94 wide.
                int subTop = 29 + pitchPanel.getHeight() + 5;
                subPanel = new BitmapFont(subLeft, subTop, subWidth, subHeight, 18, 1, 6710886, 0, 0);
                // Only a fresh cup, with roundType 0, draws the groups and zeroes the table.
                // Continuing or resumed cups keep their arrays.
                if(roundType == 0)
                {
                    fillGroups(true);
                    for(int i = 0; i < GameData.teamNames.length; i++)
                    {
                        for(int k = 0; k < GameData.tableHeaders.length; k++)
                            playerStats[i][k] = 0;
                    }
                }
                // The table opens on the player's group, and the group picker starts on the same
                // index.
                currentGroup = findGroupOf(1);
                textFont.setOptions(GameData.groupLabels, 66, subTop + (subHeight - 7 >> 1), 0, 4, matchBgImage, currentGroup, 2);
                textFont.setOptionsX(132 - textFont.getOptionsWidth() >> 1);
                blinkTimer = 0;
                break;
            }
            case 8:
            {
                bandImage = canvas.loadImage("ww.png");
                panelImage = canvas.loadImage("nag.png");
                backImage = canvas.loadImage("mback.png");
                fieldImage = canvas.loadImage("f.png");
                strengthBarImage = canvas.loadImage("bgm.png");
                flagsImage = canvas.loadImage("fs.png");
                flagPieceImage = canvas.loadImage("fsp.png");
                matchBgImage = canvas.loadImage("ma.png");
                canvas.setSpriteSheet(fieldImage);
                backX = 132 - backImage.getWidth() >> 1;
                backY = panelImage.getHeight();
                titleFont = new BitmapFont(GameData.fontChars, GameData.bigFontWidths, (byte)8, canvas.loadImage("fontb.png"));
                textFont = new BitmapFont(GameData.fontChars, GameData.smallFontWidths, (byte)7, canvas.loadImage("fonts.png"));
                int margin = 5;
                pitchPanel = new BitmapFont(margin, 29, 132 - (margin << 1), 123, 18, 1, 6710886, 0, 0);
                // The pitch image is centred horizontally, with its bottom 10 pixels above the
                // panel's bottom edge. The formation list sits 11 pixels above it.
                flagX = pitchPanel.getX() + (pitchPanel.getWidth() - flagsImage.getWidth() >> 1);
                flagY = pitchPanel.getY() + pitchPanel.getHeight() - flagsImage.getHeight() - 10;
                listX = 66;
                listY = flagY - 4 - 7;
                // The 65-pixel bars are centred in the panel and then moved 20 right to leave room
                // for their labels: 5 + ((122 - 65) >> 1) + 20 = 53.
                barX = pitchPanel.getX() + (pitchPanel.getWidth() - 65 >> 1) + 20;
                barY = pitchPanel.getY() + 30;
                infoX = pitchPanel.getX() + 5;
                infoY = pitchPanel.getY() + 5;
                // A progress bar of 122 - 8 = 114 pixels centred at x 9, the same values the
                // RESUME path sets.
                canvas.barWidth = pitchPanel.getWidth() - 8;
                canvas.barX = 132 - canvas.barWidth >> 1;
                statIndex = 0;
                // Linear search for the attack level matching the team's attribute column 3. The
                // bars then open at the team's own balance.
                while(statIndex < TeamData.attackLevels.length && TeamData.teamAttributes[selectedTeam][3] != TeamData.attackLevels[statIndex])
                    statIndex++;
                // The formation starts on a random entry of TeamData.formationNames.
                chosenTeam = canvas.nextRandom(TeamData.formationNames.length);
                bodyFont.setOptions(TeamData.formationNames, listX, listY, 0, 5, matchBgImage, chosenTeam, 2);
                bodyFont.setOptionsX(132 - bodyFont.getOptionsWidth() >> 1);
                String[] blanks = {"", "", "", "", "", "", ""};
                // The picker's seven labels are empty strings; the bars drawn next to it show the
                // chosen level.
                textFont.setOptions(blanks, barX - 7, barY, 0, 35, matchBgImage, statIndex, 2);
                break;
            }
            case 9: // pause overlay, prepared in steps while the match loads
                System.out.println(new StringBuffer().append("loading: ").append(canvas.loadProgress).toString());
                // The action depends on canvas.loadProgress. At 0 it only puts the canvas into
                // loading phase 8 with stage 9 and returns, so screenState stays 0.
                if(canvas.loadProgress == 0)
                {
                    canvas.phase = 8;
                    canvas.loadStage = 9;
                    return;
                }
                // At step 10 it loads the overlay's images and fonts and repeats the strategy
                // layout of setScreen(8). paintOverlay then draws the same page during the match.
                if(canvas.loadProgress == 10)
                {
                    strengthBarImage = canvas.loadImage("bgm.png");
                    flagsImage = canvas.loadImage("fs.png");
                    flagPieceImage = canvas.loadImage("fsp.png");
                    bandImage = canvas.loadImage("ww.png");
                    matchBgImage = canvas.loadImage("ma.png");
                    int margin = 5;
                    pitchPanel = new BitmapFont(margin, 29, 132 - (margin << 1), 123, 18, 1, 6710886, 0, 0);
                    textFont = new BitmapFont(GameData.fontChars, GameData.smallFontWidths, (byte)7, canvas.loadImage("fonts.png"));
                    flagX = pitchPanel.getX() + (pitchPanel.getWidth() - flagsImage.getWidth() >> 1);
                    flagY = pitchPanel.getY() + pitchPanel.getHeight() - flagsImage.getHeight() - 10;
                    listX = 66;
                    listY = flagY - 4 - 7;
                    barX = pitchPanel.getX() + (pitchPanel.getWidth() - 65 >> 1) + 20;
                    barY = pitchPanel.getY() + 30;
                    infoX = pitchPanel.getX() + 5;
                    infoY = pitchPanel.getY() + 5;
                    String[] blanks = {"", "", "", "", "", "", ""};
                    textFont.setOptions(blanks, barX - 7, barY, 0, 35, matchBgImage, statIndex, 2);
                    // setupMenu(9) measures rows with textFont and centres them in pitchPanel, so
                    // it must run after both are built.
                    setupMenu(9);
                    statsX = pitchPanel.getX() + 10;
                    statsXRight = pitchPanel.getX() + pitchPanel.getWidth() - 14 - 10;
                    // Overlay bands: five rows, 15 tall, starting 14 pixels below itemsTop. With a
                    // 123-pixel panel, itemsTop is 29 + ((123 - 90) >> 1) = 45, so the bands start
                    // at y 59.
                    rowPad = 10;
                    scrollOffsetX = 0;
                    rowCount = 5;
                    rowHeight = 15;
                    rowWidth = pitchPanel.getWidth() - 1;
                    rowX = pitchPanel.getX() + 1;
                    rowY = 12 + itemsTop + 2;
                    scroller.stop(0);
                    return;
                }
                // Any other progress value hands control to the canvas with setState(1).
                // screenState then becomes 9, which neither updateScreen nor paintScreen handles.
                canvas.setState(1);
                break;
            case 12:
                // Tables are rearranged only for a cup result that is being entered live. A
                // resumed results screen keeps the tables read from the save.
                if(gameMode == 2 && !resuming)
                    canvas.arrangeGroups();
                // fall through
            case 11:
            {
                bandImage = canvas.loadImage("ww.png");
                panelImage = canvas.loadImage("nag.png");
                backImage = canvas.loadImage("mback.png");
                fieldImage = canvas.loadImage("f.png");
                selectorImage = canvas.loadImage("fr.png");
                matchBgImage = canvas.loadImage("ma.png");
                canvas.setSpriteSheet(fieldImage);
                backX = 132 - backImage.getWidth() >> 1;
                backY = panelImage.getHeight();
                titleFont = new BitmapFont(GameData.fontChars, GameData.bigFontWidths, (byte)8, canvas.loadImage("fontb.png"));
                scoreFont = new BitmapFont(GameData.fontChars, GameData.smallFontWidths, (byte)7, canvas.loadImage("fontsa.png"));
                textFont = new BitmapFont(GameData.fontChars, GameData.smallFontWidths, (byte)7, canvas.loadImage("fonts.png"));
                int margin = 5;
                // The same 88-pixel table panel as the group table, so the fixture rows get rowY
                // 50 and rowHeight 15.
                pitchPanel = new BitmapFont(margin, 29, 132 - (margin << 1), 88, 18, 1, 6710886, 0, 0);
                slotOffset = 5;
                rowPad = pitchPanel.getHeight() * 24 / 100;
                scrollOffsetX = 0;
                rowCount = 3;
                rowHeight = (pitchPanel.getHeight() - (rowPad << 1)) / rowCount;
                rowWidth = pitchPanel.getWidth() - 1;
                rowX = pitchPanel.getX() + 1;
                rowY = pitchPanel.getY() + rowPad;
                gridRow = 0;
                scoreColumnWidth = pitchPanel.getWidth() * 15 / 100;
                columnCount = 5;
                rowLimit = pitchPanel.getHeight() - 1;
                columnWidth = (pitchPanel.getWidth() - (scoreColumnWidth << 1)) / columnCount;
                columnsX = pitchPanel.getX() + scoreColumnWidth;
                columnsY = pitchPanel.getY() + 1;
                int subLeft = 19;
                int subWidth = 132 - (subLeft << 1);
                int subHeight = 28;
                int subTop = 29 + pitchPanel.getHeight() + 5;
                subPanel = new BitmapFont(subLeft, subTop, subWidth, subHeight, 18, 1, 6710886, 0, 0);
                // The fixture screen derives its round from roundNumber, while the results screen
                // reuses roundType. setRound then sets the opponent and the score strings.
                if(state == 11)
                    setRound(roundNumber);
                else
                    setRound(roundType);
                scroller.play(0, scroller.volume);
                break;
            }
            case 13:
                // A finished cup drops a session only if it was saved in cup mode, 2.
                clearSavedSession(2);
                panelImage = canvas.loadImage("nag.png");
                backImage = canvas.loadImage("mback.png");
                backX = 132 - backImage.getWidth() >> 1;
                backY = panelImage.getHeight();
                titleFont = new BitmapFont(GameData.fontChars, GameData.bigFontWidths, (byte)8, canvas.loadImage("fontb.png"));
                blinkTimer = 0;
                break;
            case 14:
                clearSavedSession(2);
                panelImage = canvas.loadImage("nag.png");
                backImage = canvas.loadImage("mback.png");
                cupImage = canvas.loadImage("cup.png");
                backX = 132 - backImage.getWidth() >> 1;
                backY = panelImage.getHeight();
                titleFont = new BitmapFont(GameData.fontChars, GameData.bigFontWidths, (byte)8, canvas.loadImage("fontb.png"));
                resultPanel = new PenaltyOverlay(canvas);
                blinkTimer = 0;
                break;
            default:
                break;
        }
        screenState = state;
    }

    // Striped background on every second row.
    private void paintPitchBands(Graphics g)
    {
        // Even rows get the band image, drawn a second time beside the first when the row is wider
        // than the image. Odd rows leave the panel visible.
        for(int i = 0; i < rowCount; i++)
        {
            if(i % 2 == 0)
            {
                g.setClip(rowX, rowY + i * rowHeight, rowWidth, rowHeight);
                g.drawImage(bandImage, rowX, rowY + i * rowHeight, 20);
                if(rowWidth > bandImage.getWidth())
                {
                    g.setClip(rowX + bandImage.getWidth(), rowY + i * rowHeight, rowWidth - bandImage.getWidth(), rowHeight);
                    g.drawImage(bandImage, rowX + bandImage.getWidth(), rowY + i * rowHeight, 20);
                }
            }
        }
    }

    // Animated menu frame: side bars grow, then the bottom bar, then the panel fill.
    private void paintFrameReveal(Graphics g)
    {
        // Once finished, the whole frame is drawn every call: the side bars, the bottom bar and
        // the panel fill.
        if(panelDone)
        {
            g.setClip(0, 0, 132, 176);
            g.setColor(1245698);
            g.fillRect(5, 25, 3, 110);
            g.fillRect(124, 25, 3, 110);
            g.fillRect(5, 132, 122, 3);
            g.setColor(6710886);
            g.fillRect(12, 25, 108, 103);
            return;
        }
        // Stage 1 grows both side bars 10 pixels per frame. It draws heights 0 to 100 over 11
        // frames, and the clamp to 110 hands over to stage 2.
        if(panelHeight < 110)
        {
            g.setClip(0, 0, 132, 176);
            g.setColor(1245698);
            g.fillRect(5, 25, 3, panelHeight);
            g.fillRect(124, 25, 3, panelHeight);
            panelHeight += 10;
            if(panelHeight > 110)
                panelHeight = 110;
            return;
        }
        // Stage 2 grows the bottom bar from both ends toward the middle. At 60 the pieces cover 8
        // to 68 and 64 to 124; the clamp at 61 ends the stage after 7 frames.
        if(panelRevealX < 61)
        {
            g.setClip(0, 0, 132, 176);
            g.setColor(1245698);
            g.fillRect(5, 25, 3, 110);
            g.fillRect(124, 25, 3, 110);
            g.fillRect(8, 132, panelRevealX, 3);
            g.fillRect(124 - panelRevealX, 132, panelRevealX, 3);
            panelRevealX += 10;
            if(panelRevealX > 61)
                panelRevealX = 61;
            return;
        }
        // Stage 3 fills the panel 20 pixels per frame, drawing 0 to 100 over 6 frames. The jump to
        // 120 is clamped to 103 and sets panelDone, so the full fill first appears on the next
        // frame.
        if(panelRevealY < 103)
        {
            g.setClip(0, 0, 132, 176);
            g.setColor(1245698);
            g.fillRect(5, 25, 3, 110);
            g.fillRect(124, 25, 3, 110);
            g.fillRect(5, 132, 122, 3);
            g.setColor(6710886);
            g.fillRect(12, 25, 108, panelRevealY);
            panelRevealY += 20;
            if(panelRevealY > 103)
            {
                panelRevealY = 103;
                panelDone = true;
            }
        }
    }

    // Menu rows appear one by one once the frame is complete.
    private void paintMenuText(Graphics g)
    {
        // Nothing is drawn until the frame animation has finished.
        if(!panelDone)
            return;
        if(textRevealCount == menuItems.length)
        {
            // Once every row is shown, the highlight bar sits 2 pixels above the selected row and
            // is 11 tall across the panel width.
            int highlightY = itemsTop + 15 * selectedIndex;
            g.setClip(0, 0, 132, 176);
            g.setColor(16626731);
            g.fillRect(12, highlightY - 2, 108, 11);
            for(int j = 0; j < menuItems.length; j++)
            {
                int y = itemsTop + 15 * j;
                textFont.drawString(g, itemX[j], y, menuItems[j], 0);
                if(screenState == 5)
                {
                    // On the options screen, only the highlighted setting row draws the live
                    // picker. The other rows draw their current value as fixed text.
                    if(j == selectedIndex && j < 4)
                    {
                        textFont.paintOptions(g, true);
                    } else
                    {
                        switch(j)
                        {
                            case 0:
                            {
                                // Values are right-aligned to end 8 pixels before x 124; a
                                // 20-pixel label starts at 124 - 20 - 8 = 96.
                                int x = 124 - textFont.stringWidth(GameData.timeLabels[timeSetting], 0) - 8;
                                textFont.drawString(g, x, y, GameData.timeLabels[timeSetting], 0);
                                break;
                            }
                            case 1:
                            {
                                int x = 124 - textFont.stringWidth(GameData.difficultyLabels[difficultySetting], 0) - 8;
                                textFont.drawString(g, x, y, GameData.difficultyLabels[difficultySetting], 0);
                                break;
                            }
                            case 2:
                            {
                                int x = 124 - textFont.stringWidth(GameData.onOffLabels[musicSetting], 0) - 8;
                                textFont.drawString(g, x, y, GameData.onOffLabels[musicSetting], 0);
                                break;
                            }
                            case 3:
                            {
                                int x = 124 - textFont.stringWidth(GameData.onOffLabels[sfxSetting], 0) - 8;
                                textFont.drawString(g, x, y, GameData.onOffLabels[sfxSetting], 0);
                                break;
                            }
                            default:
                                break;
                        }
                    }
                }
            }
            return;
        }
        // While rows are still appearing, the rows revealed so far are drawn without a highlight.
        if(textRevealCount < menuItems.length)
        {
            for(int l = 0; l < textRevealCount; l++)
            {
                int y = itemsTop + 15 * l;
                textFont.drawString(g, itemX[l], y, menuItems[l], 0);
                if(screenState == 5)
                {
                    switch(l)
                    {
                        case 0:
                        {
                            int x = 124 - textFont.stringWidth(GameData.timeLabels[timeSetting], 0) - 8;
                            textFont.drawString(g, x, y, GameData.timeLabels[timeSetting], 0);
                            break;
                        }
                        case 1:
                        {
                            int x = 124 - textFont.stringWidth(GameData.difficultyLabels[difficultySetting], 0) - 8;
                            textFont.drawString(g, x, y, GameData.difficultyLabels[difficultySetting], 0);
                            break;
                        }
                        case 2:
                        {
                            int x = 124 - textFont.stringWidth(GameData.onOffLabels[musicSetting], 0) - 8;
                            textFont.drawString(g, x, y, GameData.onOffLabels[musicSetting], 0);
                            break;
                        }
                        case 3:
                        {
                            int x = 124 - textFont.stringWidth(GameData.onOffLabels[sfxSetting], 0) - 8;
                            textFont.drawString(g, x, y, GameData.onOffLabels[sfxSetting], 0);
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
            // Reveals one more row every second frame. Starting at 0 the test fails and leaves -1,
            // and on the next frame the test passes, adds a row and resets to 0.
            if(revealDelay-- < 0)
            {
                textRevealCount++;
                revealDelay = 0;
            }
            // Keeps the count at the number of rows, so the full-list branch takes over.
            if(textRevealCount > menuItems.length)
                textRevealCount = menuItems.length;
        }
    }

    /**
     * Attaches textFont's picker to the highlighted options row, with that row's labels and
     * current value. It then right-aligns the picker to end 8 pixels before x 124, where the fixed
     * values of the other rows also end.
     */
    private void layoutSelectedValue()
    {
        int y = itemsTop + 15 * selectedIndex;
        switch(selectedIndex)
        {
            case 0:
                textFont.setOptions(GameData.timeLabels, itemX[selectedIndex], y, 0, 2, matchBgImage, timeSetting, 2);
                break;
            case 1:
                textFont.setOptions(GameData.difficultyLabels, itemX[selectedIndex], y, 0, 2, matchBgImage, difficultySetting, 2);
                break;
            case 2:
                textFont.setOptions(GameData.onOffLabels, itemX[selectedIndex], y, 0, 2, matchBgImage, musicSetting, 2);
                break;
            case 3:
                textFont.setOptions(GameData.onOffLabels, itemX[selectedIndex], y, 0, 2, matchBgImage, sfxSetting, 2);
                break;
            default:
                break;
        }
        textFont.setOptionsX(124 - textFont.getOptionsWidth() - 8);
    }

    /**
     * Stripes from y 159 down: black 2, white 1, black 2, white 1, black 2, then white 9, ending
     * exactly at 176. footerImage is drawn over the last band at x 118.
     */
    private void paintFooter(Graphics g)
    {
        int y = 159;
        int white = 16777215;
        int black = 0;
        g.setClip(0, 0, 132, 176);
        g.setColor(black);
        g.fillRect(0, y, 132, 2);
        y += 2;
        g.setColor(white);
        g.fillRect(0, y, 132, 1);
        y++;
        g.setColor(black);
        g.fillRect(0, y, 132, 2);
        y += 2;
        g.setColor(white);
        g.fillRect(0, y, 132, 1);
        y++;
        g.setColor(black);
        g.fillRect(0, y, 132, 2);
        y += 2;
        g.setColor(white);
        g.fillRect(0, y, 132, 9);
        g.drawImage(footerImage, 118, 172, 20);
    }

    /**
     * Needs setupMenu(10) to have filled menuItems with the stat names. It draws rows 0 to 4 of
     * the six-entry array, so the sixth entry is not shown.
     */
    public void paintStatsPanel(Graphics g)
    {
        pitchPanel.paintPanel(g);
        paintPitchBands(g);
        canvas.drawSprite(g, statsX, pitchPanel.getY() + 10, canvas.homeTeamId);
        canvas.drawSprite(g, statsXRight, pitchPanel.getY() + 10, canvas.awayTeamId);
        textFont.drawString(g, 132 - textFont.stringWidth("STATS", 0) >> 1, pitchPanel.getY() + 10, "STATS", 0);
        for(int i = 0; i < menuItems.length - 1; i++)
        {
            int y = itemsTop + 15 * i;
            bodyFont.drawString(g, itemX[i], y, menuItems[i], 0);
            // Each figure is centred in a 14-pixel column under its team's sprite.
            bodyFont.drawString(g, statsX + (14 - bodyFont.stringWidth(Integer.toString(canvas.homeStats[i]), 0) >> 1), y, Integer.toString(canvas.homeStats[i]), 0);
            bodyFont.drawString(g, statsXRight + (14 - bodyFont.stringWidth(Integer.toString(canvas.awayStats[i]), 0) >> 1), y, Integer.toString(canvas.awayStats[i]), 0);
        }
    }

    // In-match pause overlay.
    public void paintOverlay(Graphics g)
    {
        // Draws the overlay box, then whichever sub-page is active, or the main pause list when
        // none is.
        pitchPanel.paintPanel(g);
        if(showingControls)
        {
            // Controls sub-page: three rows at itemsTop, itemsTop + 15 and itemsTop + 30, with the
            // SFX row showing its current value.
            int highlightY = itemsTop + 15 * selectedIndex;
            g.setClip(0, 0, 132, 176);
            g.setColor(16626731);
            g.fillRect(pitchPanel.getX() + 1, highlightY - 2, pitchPanel.getWidth() - 1, 11);
            textFont.drawString(g, 132 - textFont.stringWidth("CONTROLS", 0) >> 1, itemsTop, "CONTROLS", 0);
            textFont.drawString(g, 132 - textFont.stringWidth(new StringBuffer().append("SFX ").append(GameData.onOffLabels[sfxSetting]).toString(), 0) >> 1, itemsTop + 15,
                    new StringBuffer().append("SFX ").append(GameData.onOffLabels[sfxSetting]).toString(), 0);
            textFont.drawString(g, 132 - textFont.stringWidth("BACK", 0) >> 1, itemsTop + 30, "BACK", 0);
            return;
        }
        if(showingHelp)
        {
            bodyFont.paintText(g);
            return;
        }
        if(showingSquad)
        {
            canvas.drawSprite(g, infoX, infoY, selectedTeam);
            switch(selectedTeam)
            {
                case 23:
                    textFont.drawString(g, infoX + 14 + 2, infoY + 2, "SERBIA AND", 1);
                    textFont.drawString(g, infoX + 14 + 2, infoY + 2 + 2 + 7, "MONTENEGRO", 1);
                    break;
                case 28:
                    textFont.drawString(g, infoX + 14 + 2, infoY + 2, "TRINIDAD AND", 1);
                    textFont.drawString(g, infoX + 14 + 2, infoY + 2 + 2 + 7, " TOBAGO", 1);
                    break;
                default:
                    textFont.drawString(g, infoX + 14 + 2, infoY + 2, GameData.teamNames[selectedTeam], 1);
                    break;
            }
            g.setClip(0, 0, 132, 176);
            g.drawImage(flagsImage, flagX, flagY, 20);
            for(int k = 0; k < TeamData.formationPositions[chosenTeam].length; k++)
            {
                int y = flagY - 2 + TeamData.formationPositions[chosenTeam * 6][k] * flagsImage.getHeight() / 100;
                int x = flagX + TeamData.formationPositions[chosenTeam * 6 + 1][k] * flagsImage.getWidth() / 100;
                g.drawImage(flagPieceImage, x - ((TeamData.attackLevels.length >> 1) - statIndex), y, 20);
            }
            bodyFont.paintOptions(g, pickerActive);
            int bandX = pitchPanel.getX() + 1;
            int bandY = barY - 5;
            g.setClip(bandX, bandY, pitchPanel.getWidth() - 1, 28);
            g.drawImage(bandImage, bandX, bandY, 20);
            int barLeft = barX;
            int barTop = barY;
            textFont.paintOptions(g, !pickerActive);
            g.setClip(barLeft, barTop, 65, 8);
            g.drawImage(strengthBarImage, barLeft, barTop, 20);
            g.setClip(barLeft, barTop, TeamData.attackLevels[statIndex] * 65 / 100, 8);
            g.drawImage(strengthBarImage, barLeft, barTop - 8, 20);
            bodyFont.drawString(g, barLeft - bodyFont.stringWidth("ATT.", 0) - 10, barTop, "ATT.", 0);
            barTop += 10;
            g.setClip(barLeft, barTop, 65, 8);
            g.drawImage(strengthBarImage, barLeft, barTop, 20);
            g.setClip(barLeft, barTop, (100 - TeamData.attackLevels[statIndex]) * 65 / 100, 8);
            g.drawImage(strengthBarImage, barLeft, barTop - 8, 20);
            bodyFont.drawString(g, barLeft - bodyFont.stringWidth("DEF.", 0) - 10, barTop, "DEF.", 0);
            return;
        }
        if(showingStats)
        {
            paintStatsPanel(g);
            return;
        }
        // Main pause list, with the highlight bar stretched across the inside of the overlay box.
        int highlightY = itemsTop + 15 * selectedIndex;
        g.setClip(0, 0, 132, 176);
        g.setColor(16626731);
        g.fillRect(pitchPanel.getX() + 1, highlightY - 2, pitchPanel.getWidth() - 1, 11);
        for(int j = 0; j < menuItems.length; j++)
        {
            int y = itemsTop + 15 * j;
            textFont.drawString(g, itemX[j], y, menuItems[j], 0);
        }
    }

    // Key handling for the in-match pause overlay.
    public void updateMenu()
    {
        // Handles pause-overlay keys. The first sub-page flag that is set takes all input for the
        // frame, and every path ends with clearKeys.
        if(showingControls)
        {
            if(canvas.rightSoftHeld)
            {
                selectedIndex = 1;
                showingControls = false;
            } else
            if(canvas.upHeld || canvas.upRightHeld)
            {
                selectedIndex--;
                selectedIndex = selectedIndex < 0 ? 0 : selectedIndex;
            } else
            if(canvas.downHeld || canvas.cornerHeld)
            {
                selectedIndex++;
                selectedIndex = selectedIndex > 2 ? 2 : selectedIndex;
            } else
            if(canvas.leftHeld || canvas.leftFireHeld || canvas.rightHeld || canvas.crossHeld)
            {
                // Any horizontal key on the SFX row flips the setting between 0 and 1 and copies
                // it to canvas.busyLock.
                if(selectedIndex == 1)
                {
                    sfxSetting = sfxSetting == 0 ? 1 : 0;
                    canvas.busyLock = sfxSetting;
                }
            } else
            if(canvas.fireHeld || canvas.shotHeld)
            {
                if(selectedIndex == 0)
                {
                    // The help text fills the overlay box, inset 5 pixels from its top and left.
                    bodyFont.setTextArea(pitchPanel.getX() + 5, pitchPanel.getY() + 5, pitchPanel.getWidth() - 5, pitchPanel.getHeight() - 10, 0, 0, 0, 0, 5);
                    bodyFont.resetScroll();
                    bodyFont.clearText();
                    bodyFont.setText("RUN - PAD OR KEY 1, 2, 3, 4, 6, 7, 8, 9 # #FAST RUN - RUN KEY TWICE # #PASS OR SHOOT- FIRE PAD OR KEY-5 # #SCORING ATTEMPT OR LONG PASS - FIRE LONG PRESS # #HIGH PASS/SHOOT - KEY-0 # #SHOOT SPIN LEFT/RIGHT - 4/6 AFTER SHOOT",
                            0, 1, 1);
                    showingHelp = true;
                    showingControls = false;
                }
                if(selectedIndex == 1)
                {
                    sfxSetting = sfxSetting == 0 ? 1 : 0;
                    canvas.busyLock = sfxSetting;
                }
                if(selectedIndex == 2)
                {
                    // BACK closes the controls sub-page and highlights OPTIONS again in the pause
                    // list.
                    selectedIndex = 1;
                    showingControls = false;
                }
            }
            canvas.clearKeys();
            return;
        }
        if(showingHelp)
        {
            // Back from help returns to the controls sub-page with its first row highlighted.
            if(canvas.rightSoftHeld)
            {
                canvas.clearKeys();
                showingHelp = false;
                showingControls = true;
                selectedIndex = 0;
            } else
            if(canvas.upHeld || canvas.upRightHeld)
            {
                bodyFont.scrollUp();
            } else
            if(canvas.downHeld || canvas.cornerHeld)
            {
                bodyFont.scrollDown();
            }
            canvas.clearKeys();
            return;
        }
        if(showingSquad)
        {
            if(canvas.upHeld || canvas.upRightHeld)
            {
                pickerColumn--;
                if(pickerColumn < 0)
                    pickerColumn = 0;
                pickerActive = pickerColumn == 2;
                if(pickerColumn == 0)
                    textFont.setOptionsY(barY);
                if(pickerColumn == 1)
                    textFont.setOptionsY(barY + 8 + 2);
            } else
            if(canvas.downHeld || canvas.cornerHeld)
            {
                pickerColumn++;
                if(pickerColumn > 2)
                    pickerColumn = 2;
                pickerActive = pickerColumn == 2;
                if(pickerColumn == 0)
                    textFont.setOptionsY(barY);
                if(pickerColumn == 1)
                    textFont.setOptionsY(barY + 8 + 2);
            } else
            if(canvas.leftHeld || canvas.leftFireHeld)
            {
                switch(pickerColumn)
                {
                    case 0:
                        textFont.selectPrevious();
                        statIndex = textFont.getSelected();
                        break;
                    case 1:
                        textFont.selectNext();
                        statIndex = textFont.getSelected();
                        break;
                    case 2:
                        bodyFont.selectPrevious();
                        chosenTeam = bodyFont.getSelected();
                        break;
                    default:
                        break;
                }
            } else
            if(canvas.rightHeld || canvas.crossHeld)
            {
                switch(pickerColumn)
                {
                    case 0:
                        textFont.selectNext();
                        statIndex = textFont.getSelected();
                        break;
                    case 1:
                        textFont.selectPrevious();
                        statIndex = textFont.getSelected();
                        break;
                    case 2:
                        bodyFont.selectNext();
                        chosenTeam = bodyFont.getSelected();
                        break;
                    default:
                        break;
                }
            } else
            if(canvas.fireHeld || canvas.shotHeld || canvas.rightSoftHeld)
            {
                // Applies the formation and attack level to the side the player controls, then
                // returns the canvas to phase 7.
                if(canvas.userSide == 0)
                    canvas.match.setHomeStrategy(chosenTeam, statIndex);
                else
                    canvas.match.setAwayStrategy(chosenTeam, statIndex);
                canvas.phase = 7;
                showingSquad = false;
            }
            canvas.clearKeys();
            return;
        }
        if(showingStats)
        {
            if(canvas.fireHeld || canvas.shotHeld || canvas.rightSoftHeld)
            {
                // Rebuilds the pause list, since setupMenu(10) overwrote its row names, and
                // highlights STATISTICS again.
                setupMenu(9);
                selectedIndex = 3;
                canvas.phase = 7;
                showingStats = false;
            }
            canvas.clearKeys();
            return;
        }
        if(canvas.upHeld || canvas.upRightHeld)
        {
            selectedIndex--;
            selectedIndex = selectedIndex < 0 ? 0 : selectedIndex;
        } else
        if(canvas.downHeld || canvas.cornerHeld)
        {
            selectedIndex++;
            selectedIndex = selectedIndex > menuItems.length - 1 ? menuItems.length - 1 : selectedIndex;
        }
        if(canvas.fireHeld || canvas.shotHeld)
        {
            switch(selectedIndex)
            {
                case 0:
                    // RESUME only changes the canvas phase. The overlay's flags and list stay as
                    // they are for the next pause.
                    canvas.phase = 1;
                    break;
                case 1:
                    showingControls = true;
                    break;
                case 2:
                    bodyFont.setOptions(TeamData.formationNames, listX, listY, 0, 5, matchBgImage, chosenTeam, 2);
                    bodyFont.setOptionsX(132 - bodyFont.getOptionsWidth() >> 1);
                    showingSquad = true;
                    break;
                case 3:
                    // Copies the current score into slot 4, the GOALS row, just before the
                    // statistics page is shown.
                    canvas.homeStats[4] = canvas.homeScore;
                    canvas.awayStats[4] = canvas.awayScore;
                    setupMenu(10);
                    showingStats = true;
                    break;
                case 4:
                    // Quitting a match stops it and saves the session with savedScreen set to the
                    // current screenState. It then resets the load progress, switches the canvas
                    // to state 2 and restarts music.
                    canvas.stopMatch();
                    saveGameSession();
                    canvas.loadProgress = 0;
                    canvas.setState(2);
                    scroller.play(0, scroller.volume);
                    break;
                case 5:
                    canvas.showQuitPrompt();
                    canvas.phase = 6;
                    break;
                default:
                    break;
            }
        }
        canvas.clearKeys();
    }

    /**
     * Menu 9 allocates the six-row pause list and centres it in pitchPanel. Menu 10 reuses that
     * array and itemX, so it must follow menu 9.
     */
    public void setupMenu(int menu)
    {
        switch(menu)
        {
            case 9:
                menuItems = new String[6];
                menuItems[0] = "RESUME";
                menuItems[1] = "OPTIONS";
                menuItems[2] = "STRATEGY";
                menuItems[3] = "STATISTICS";
                menuItems[4] = "QUIT MATCH";
                menuItems[5] = "QUIT GAME";
                // With a 123-pixel panel and 6 rows, (123 - 90) >> 1 = 16, so the first row is at
                // y 45.
                itemsTop = 29 + (pitchPanel.getHeight() - 15 * menuItems.length >> 1);
                itemX = new int[menuItems.length];
                selectedIndex = 0;
                for(int i = 0; i < menuItems.length; i++)
                    itemX[i] = 132 - textFont.stringWidth(menuItems[i], 0) >> 1;
                break;
            case 10:
                // Only entries 0 to 4 are renamed. The array keeps its length of 6, so itemsTop
                // below still centres six rows: 41 + 16 = 57.
                menuItems[0] = "SHOTS";
                menuItems[1] = "CORNERS";
                menuItems[2] = "FREE KICKS";
                menuItems[3] = "OFF SIDES";
                menuItems[4] = "GOALS";
                itemsTop = 41 + (pitchPanel.getHeight() - 15 * menuItems.length >> 1);
                for(int k = 0; k < menuItems.length - 1; k++)
                    itemX[k] = 132 - bodyFont.stringWidth(menuItems[k], 0) >> 1;
                break;
            default:
                break;
        }
    }

    // World cup uses the fixed draw; the other cup draws all teams randomly into groups.
    public void fillGroups(boolean addGroup)
    {
        if(cupType == 0)
        {
            // The fixed draw copies TeamData.groups into both groupTeams and groupOrder.
            for(int i = 0; i < TeamData.groups.length; i++)
            {
                for(int j = 0; j < TeamData.groups[0].length; j++)
                {
                    groupTeams[i][j] = TeamData.groups[i][j];
                    groupOrder[i][j] = groupTeams[i][j];
                }
            }
        } else
        if(cupType == 1)
        {
            // Builds a random order of all team indexes by drawing and rejecting repeats, so order
            // ends as a permutation. Groups then take consecutive blocks: with blocks of four,
            // group 2 gets order[8] to order[11].
            int count = 0;
            byte[] order = new byte[GameData.teamNames.length];
            while(count < GameData.teamNames.length)
            {
                boolean taken = false;
                int team = canvas.nextRandom(GameData.teamNames.length);
                for(int l = 0; l < count; l++)
                {
                    if(order[l] == team)
                    {
                        taken = true;
                        break;
                    }
                }
                if(!taken)
                {
                    order[count] = (byte)team;
                    count++;
                }
            }
            for(int i = 0; i < TeamData.groups.length; i++)
            {
                for(int j = 0; j < TeamData.groups[0].length; j++)
                {
                    groupTeams[i][j] = order[i * TeamData.groups[0].length + j];
                    groupOrder[i][j] = groupTeams[i][j];
                }
            }
        }
    }

    // Draws one or two fixtures; a negative second pair draws a single centered fixture.
    public void paintMatchRow(Graphics g, int homeA, int awayA, String scoreA, int homeB, int awayB, String scoreB)
    {
        // The home sprite is inset slotOffset from the left edge. The away sprite ends slotOffset
        // from the right edge, based on a 14-pixel sprite width.
        int leftX = pitchPanel.getX() + slotOffset;
        int rightX = pitchPanel.getX() + pitchPanel.getWidth() - 14 - slotOffset;
        // Two fixtures use rows 0 and 2. A single fixture moves down one rowHeight into the middle
        // row; with rowHeight 15 it lands at rowY + 1 + 15.
        int y = rowY + (rowHeight - 12 >> 1) + (homeB >= 0 && awayB >= 0 ? 0 : rowHeight);
        canvas.drawSprite(g, leftX, y, homeA);
        canvas.drawSprite(g, rightX, y, awayA);
        y += 2;
        // Team codes sit 2 pixels beside each sprite, and the score is centred across the panel.
        bodyFont.drawString(g, leftX + 14 + 2, y, GameData.teamCodes[homeA], 0);
        bodyFont.drawString(g, rightX - bodyFont.stringWidth(GameData.teamCodes[awayA], 0) - 2, y, GameData.teamCodes[awayA], 0);
        scoreFont.drawString(g, pitchPanel.getX() + (pitchPanel.getWidth() - bodyFont.stringWidth(scoreA, 0) >> 1), y, scoreA, 0);
        if(homeB >= 0 && awayB >= 0)
        {
            // The second fixture sits in row 2, leaving row 1 empty between the two.
            int y2 = rowY + rowHeight * 2 + (rowHeight - 12 >> 1);
            canvas.drawSprite(g, leftX, y2, homeB);
            canvas.drawSprite(g, rightX, y2, awayB);
            y2 += 2;
            bodyFont.drawString(g, leftX + 14 + 2, y2, GameData.teamCodes[homeB], 0);
            bodyFont.drawString(g, rightX - bodyFont.stringWidth(GameData.teamCodes[awayB], 0) - 2, y2, GameData.teamCodes[awayB], 0);
            scoreFont.drawString(g, pitchPanel.getX() + (pitchPanel.getWidth() - bodyFont.stringWidth(scoreB, 0) >> 1), y2, scoreB, 0);
        }
    }

    /**
     * Sets roundType, resets both score strings to VS., and points textFont's picker at this
     * round's page labels, opened on the player's page. It finishes by deriving opponentTeam, or
     * the eliminated flag, through findOpponent. A friendly always uses round 8.
     */
    public void setRound(int round)
    {
        roundType = round;
        if(gameMode == 1)
            roundType = 8;
        rightScoreText = "VS.";
        leftScoreText = "VS.";
        switch(roundType)
        {
            case 1:
            case 2:
            case 3:
                currentGroup = findGroupOf(1);
                textFont.setOptions(GameData.groupLabels, 66, subPanel.getY() + (subPanel.getHeight() - 7 >> 1), 0, 4, matchBgImage, currentGroup, 2);
                textFont.setOptionsX(132 - textFont.getOptionsWidth() >> 1);
                break;
            case 4:
            {
                // Four identical labels give the picker one page per pair of groups.
                String[] labels = new String[4];
                labels[3] = "1 / 16 FINAL";
                labels[2] = "1 / 16 FINAL";
                labels[1] = "1 / 16 FINAL";
                labels[0] = "1 / 16 FINAL";
                currentGroup = findGroupOf(4);
                textFont.setOptions(labels, 66, subPanel.getY() + (subPanel.getHeight() - 7 >> 1), 0, 4, matchBgImage, currentGroup, 2);
                // As the L/R keys do, the page index becomes the first group of its pair.
                currentGroup <<= 1;
                textFont.setOptionsX(132 - textFont.getOptionsWidth() >> 1);
                break;
            }
            case 5:
            {
                String[] labels = new String[2];
                labels[1] = "QUARTER FINAL";
                labels[0] = "QUARTER FINAL";
                currentGroup = findGroupOf(5);
                textFont.setOptions(labels, 66, subPanel.getY() + (subPanel.getHeight() - 7 >> 1), 0, 4, matchBgImage, currentGroup, 2);
                textFont.setOptionsX(132 - textFont.getOptionsWidth() >> 1);
                break;
            }
            case 6:
            {
                String[] labels = new String[1];
                labels[0] = "SEMI FINAL";
                currentGroup = findGroupOf(6);
                textFont.setOptions(labels, 66, subPanel.getY() + (subPanel.getHeight() - 7 >> 1), 0, 4, matchBgImage, currentGroup, 2);
                textFont.setOptionsX(132 - textFont.getOptionsWidth() >> 1);
                break;
            }
            case 7:
            {
                String[] labels = new String[1];
                labels[0] = "FINAL";
                currentGroup = findGroupOf(7);
                textFont.setOptions(labels, 66, subPanel.getY() + (subPanel.getHeight() - 7 >> 1), 0, 4, matchBgImage, currentGroup, 2);
                textFont.setOptionsX(132 - textFont.getOptionsWidth() >> 1);
                break;
            }
            case 8:
            {
                String[] labels = new String[1];
                labels[0] = "FRIENDLY";
                currentGroup = findGroupOf(8);
                textFont.setOptions(labels, 66, subPanel.getY() + (subPanel.getHeight() - 7 >> 1), 0, 4, matchBgImage, currentGroup, 2);
                textFont.setOptionsX(132 - textFont.getOptionsWidth() >> 1);
                break;
            }
            default:
                break;
        }
        findOpponent();
    }

    // Index of the group or bracket page holding the selected team; 0 when not found.
    public int findGroupOf(int round)
    {
        switch(round)
        {
            case 1:
            case 2:
            case 3:
                for(int i = 0; i < groupTeams.length; i++)
                {
                    for(int j = 0; j < groupTeams[i].length; j++)
                    {
                        if(selectedTeam == groupTeams[i][j])
                            return i;
                    }
                }
                break;
            case 4:
                for(int i = 0; i < groupTeams.length; i++)
                {
                    for(int j = 0; j < groupTeams[i].length; j++)
                    {
                        // Groups 2k and 2k + 1 share page k; a team in group 5 is on page 2.
                        if(selectedTeam == groupTeams[i][j])
                            return i >> 1;
                    }
                }
                break;
            case 5:
                for(int i = 0; i < cupTeams.length; i++)
                {
                    // Slots 0 to 3 are page 0 and slots 4 to 7 are page 1; slot 6 gives 6 >> 2 =
                    // 1.
                    if(selectedTeam == cupTeams[i])
                        return i >> 2;
                }
                break;
            case 6:
            case 7:
            case 8:
                return 0;
            default:
                break;
        }
        return 0;
    }

    // Sets the opponent for this round, or marks the team as out of the cup.
    public void findOpponent()
    {
        // In group rounds, a team found in no group leaves both fields unchanged. Only the
        // knockout rounds, and round 9, set eliminated.
        switch(roundType)
        {
            case 1:
                // Round 1 pairs positions 0-1 and 2-3 of each groupOrder row, matching the pairs
                // the results screen builds.
                for(int i = 0; i < TeamData.groups.length; i++)
                {
                    if(groupOrder[i][0] == selectedTeam)
                    {
                        opponentTeam = groupOrder[i][1];
                        return;
                    }
                    if(groupOrder[i][1] == selectedTeam)
                    {
                        opponentTeam = groupOrder[i][0];
                        return;
                    }
                    if(groupOrder[i][2] == selectedTeam)
                    {
                        opponentTeam = groupOrder[i][3];
                        return;
                    }
                    if(groupOrder[i][3] == selectedTeam)
                    {
                        opponentTeam = groupOrder[i][2];
                        return;
                    }
                }
                break;
            case 2:
                for(int i = 0; i < TeamData.groups.length; i++)
                {
                    if(groupOrder[i][1] == selectedTeam)
                    {
                        opponentTeam = groupOrder[i][2];
                        return;
                    }
                    if(groupOrder[i][2] == selectedTeam)
                    {
                        opponentTeam = groupOrder[i][1];
                        return;
                    }
                    if(groupOrder[i][3] == selectedTeam)
                    {
                        opponentTeam = groupOrder[i][0];
                        return;
                    }
                    if(groupOrder[i][0] == selectedTeam)
                    {
                        opponentTeam = groupOrder[i][3];
                        return;
                    }
                }
                break;
            case 3:
                for(int i = 0; i < TeamData.groups.length; i++)
                {
                    if(groupOrder[i][0] == selectedTeam)
                    {
                        opponentTeam = groupOrder[i][2];
                        return;
                    }
                    if(groupOrder[i][2] == selectedTeam)
                    {
                        opponentTeam = groupOrder[i][0];
                        return;
                    }
                    if(groupOrder[i][1] == selectedTeam)
                    {
                        opponentTeam = groupOrder[i][3];
                        return;
                    }
                    if(groupOrder[i][3] == selectedTeam)
                    {
                        opponentTeam = groupOrder[i][1];
                        return;
                    }
                }
                break;
            case 4:
                // Walks the groups in pairs. For i = 2, entry 0 of group 2 meets entry 1 of group
                // 3, and entry 1 of group 2 meets entry 0 of group 3.
                for(int i = 0; i < TeamData.groups.length; i += 2)
                {
                    if(groupTeams[i][0] == selectedTeam)
                    {
                        opponentTeam = groupTeams[i + 1][1];
                        return;
                    }
                    if(groupTeams[i + 1][1] == selectedTeam)
                    {
                        opponentTeam = groupTeams[i][0];
                        return;
                    }
                    if(groupTeams[i][1] == selectedTeam)
                    {
                        opponentTeam = groupTeams[i + 1][0];
                        return;
                    }
                    if(groupTeams[i + 1][0] == selectedTeam)
                    {
                        opponentTeam = groupTeams[i][1];
                        return;
                    }
                }
                // Reaching here means the team holds none of the four qualifying positions in any
                // pair of groups.
                eliminated = true;
                break;
            case 5:
                // Quarter-final slots pair first with third and second with fourth within each
                // half of cupTeams.
                if(cupTeams[0] == selectedTeam)
                {
                    opponentTeam = cupTeams[2];
                    return;
                }
                if(cupTeams[2] == selectedTeam)
                {
                    opponentTeam = cupTeams[0];
                    return;
                }
                if(cupTeams[1] == selectedTeam)
                {
                    opponentTeam = cupTeams[3];
                    return;
                }
                if(cupTeams[3] == selectedTeam)
                {
                    opponentTeam = cupTeams[1];
                    return;
                }
                if(cupTeams[4] == selectedTeam)
                {
                    opponentTeam = cupTeams[6];
                    return;
                }
                if(cupTeams[6] == selectedTeam)
                {
                    opponentTeam = cupTeams[4];
                    return;
                }
                if(cupTeams[5] == selectedTeam)
                {
                    opponentTeam = cupTeams[7];
                    return;
                }
                if(cupTeams[7] == selectedTeam)
                {
                    opponentTeam = cupTeams[5];
                    return;
                }
                eliminated = true;
                break;
            case 6:
                if(cupTeams[0] == selectedTeam)
                {
                    opponentTeam = cupTeams[2];
                    return;
                }
                if(cupTeams[2] == selectedTeam)
                {
                    opponentTeam = cupTeams[0];
                    return;
                }
                if(cupTeams[1] == selectedTeam)
                {
                    opponentTeam = cupTeams[3];
                    return;
                }
                if(cupTeams[3] == selectedTeam)
                {
                    opponentTeam = cupTeams[1];
                    return;
                }
                eliminated = true;
                break;
            case 7:
                if(cupTeams[0] == selectedTeam)
                {
                    opponentTeam = cupTeams[1];
                    return;
                }
                if(cupTeams[1] == selectedTeam)
                {
                    opponentTeam = cupTeams[0];
                    return;
                }
                eliminated = true;
                break;
            // Past the final there is no opponent to find. The fixture screen then decides the end
            // screen from scores.
            case 9:
                eliminated = true;
                break;
            default:
                break;
        }
    }

    /**
     * Reads settings from records 1 to 4, the saved-game flag from record 5 and the saved screen
     * from record 6, the same records saveSettings writes.
     */
    public void loadSettings()
    {
        System.out.println("openSettings data: start");
        timeSetting = saveStore.readShort(1);
        difficultySetting = saveStore.readShort(2);
        musicSetting = saveStore.readShort(3);
        sfxSetting = saveStore.readShort(4);
        hasSavedGame = saveStore.readBoolean(5);
        savedScreen = saveStore.readShort(6);
        System.out.println("openSettings data: stop");
    }

    public void saveSettings()
    {
        System.out.println("saveSettings data: start");
        saveStore.writeShort(1, (short)timeSetting);
        saveStore.writeShort(2, (short)difficultySetting);
        saveStore.writeShort(3, (short)musicSetting);
        saveStore.writeShort(4, (short)sfxSetting);
        saveStore.writeBoolean(5, hasSavedGame);
        saveStore.writeShort(6, (short)savedScreen);
        System.out.println("saveSettings data: stop");
    }

    /**
     * Reads the records in exactly the order saveGameSession wrote them: 13 main values, the half
     * flag, 10 statistics, 192 table values, then 32 group entries and 32 order entries. Any
     * change to one side must be mirrored in the other.
     */
    public void loadGameSession()
    {
        System.out.println(new StringBuffer().append("optSAVED_GAME: ").append(hasSavedGame).toString());
        if(!hasSavedGame)
            return;
        System.out.println("openGameSession data: start");
        saveData = saveStore.readString(7);
        System.out.println(saveData);
        gameMode = readNextInt();
        cupType = readNextInt();
        roundType = readNextInt();
        roundNumber = readNextInt();
        selectedTeam = readNextInt();
        // The player's team and the opponent are also copied to the canvas as the home and away
        // sides.
        canvas.homeTeamId = selectedTeam;
        chosenTeam = readNextInt();
        statIndex = readNextInt();
        canvas.homeScore = readNextInt();
        opponentTeam = readNextInt();
        canvas.awayTeamId = opponentTeam;
        canvas.awayScore = readNextInt();
        canvas.minutes = readNextInt();
        canvas.seconds = readNextInt();
        canvas.matchIndex = readNextInt();
        System.out.println("->1");
        // The half flag has its own boolean record and also sets which side kicks off.
        canvas.firstHalf = saveStore.readBoolean(8);
        canvas.homeKickoff = canvas.firstHalf;
        saveData = saveStore.readString(9);
        canvas.homeStats[0] = readNextInt();
        canvas.homeStats[1] = readNextInt();
        canvas.homeStats[2] = readNextInt();
        canvas.homeStats[3] = readNextInt();
        canvas.homeStats[4] = readNextInt();
        canvas.awayStats[0] = readNextInt();
        canvas.awayStats[1] = readNextInt();
        canvas.awayStats[2] = readNextInt();
        canvas.awayStats[3] = readNextInt();
        canvas.awayStats[4] = readNextInt();
        System.out.println("->2");
        saveData = saveStore.readString(10);
        // The table record holds 32 teams by 6 columns; values are narrowed back to byte as they
        // were stored.
        for(int i = 0; i < 32; i++)
        {
            for(int j = 0; j < 6; j++)
                playerStats[i][j] = (byte)readNextInt();
        }
        System.out.println("->3");
        saveData = saveStore.readString(11);
        for(int k = 0; k < 8; k++)
        {
            for(int l = 0; l < 4; l++)
                groupTeams[k][l] = (byte)readNextInt();
        }
        System.out.println("->4");
        saveData = saveStore.readString(12);
        for(int i1 = 0; i1 < 8; i1++)
        {
            for(int j1 = 0; j1 < 4; j1++)
                groupOrder[i1][j1] = (byte)readNextInt();
        }
        System.out.println("openGameSession data: stop");
    }

    // Reads the next comma-terminated number from saveData.
    private int readNextInt()
    {
        if(saveData.length() < 1)
            return 0;
        int index = 0;
        String digits = "";
        char ch;
        for(; (ch = saveData.charAt(index)) != ','; index++)
            digits = new StringBuffer().append(digits).append(ch).toString();
        saveData = saveData.substring(index + 1);
        return Integer.parseInt(digits);
    }

    /**
     * Writes each list as comma-terminated integers, in the order loadGameSession reads them. It
     * also records the current screen and writes records 5 and 6 directly, so RESUME is offered
     * after a restart without saveSettings being called.
     */
    public void saveGameSession()
    {
        String session = "";
        System.out.println("saveGameSession data: start");
        // Thirteen main values, beginning with gameMode, which clearSavedSession reads back as the
        // first field.
        session = new StringBuffer().append(session).append(Integer.toString(gameMode)).append(",").toString();
        session = new StringBuffer().append(session).append(Integer.toString(cupType)).append(",").toString();
        session = new StringBuffer().append(session).append(Integer.toString(roundType)).append(",").toString();
        session = new StringBuffer().append(session).append(Integer.toString(roundNumber)).append(",").toString();
        session = new StringBuffer().append(session).append(Integer.toString(selectedTeam)).append(",").toString();
        session = new StringBuffer().append(session).append(Integer.toString(chosenTeam)).append(",").toString();
        session = new StringBuffer().append(session).append(Integer.toString(statIndex)).append(",").toString();
        session = new StringBuffer().append(session).append(Integer.toString(canvas.homeScore)).append(",").toString();
        session = new StringBuffer().append(session).append(Integer.toString(opponentTeam)).append(",").toString();
        session = new StringBuffer().append(session).append(Integer.toString(canvas.awayScore)).append(",").toString();
        session = new StringBuffer().append(session).append(Integer.toString(canvas.minutes)).append(",").toString();
        session = new StringBuffer().append(session).append(Integer.toString(canvas.seconds)).append(",").toString();
        session = new StringBuffer().append(session).append(Integer.toString(canvas.matchIndex)).append(",").toString();
        saveStore.writeString(7, session);
        saveStore.writeBoolean(8, canvas.firstHalf);
        System.out.println("->1");
        String stats = "";
        stats = new StringBuffer().append(stats).append(Integer.toString(canvas.homeStats[0])).append(",").toString();
        stats = new StringBuffer().append(stats).append(Integer.toString(canvas.homeStats[1])).append(",").toString();
        stats = new StringBuffer().append(stats).append(Integer.toString(canvas.homeStats[2])).append(",").toString();
        stats = new StringBuffer().append(stats).append(Integer.toString(canvas.homeStats[3])).append(",").toString();
        stats = new StringBuffer().append(stats).append(Integer.toString(canvas.homeStats[4])).append(",").toString();
        stats = new StringBuffer().append(stats).append(Integer.toString(canvas.awayStats[0])).append(",").toString();
        stats = new StringBuffer().append(stats).append(Integer.toString(canvas.awayStats[1])).append(",").toString();
        stats = new StringBuffer().append(stats).append(Integer.toString(canvas.awayStats[2])).append(",").toString();
        stats = new StringBuffer().append(stats).append(Integer.toString(canvas.awayStats[3])).append(",").toString();
        stats = new StringBuffer().append(stats).append(Integer.toString(canvas.awayStats[4])).append(",").toString();
        saveStore.writeString(9, stats);
        System.out.println("->2");
        String table = "";
        // 32 teams by 6 columns, row by row, each value followed by a comma.
        for(int k = 0; k < 32; k++)
        {
            for(int i1 = 0; i1 < 6; i1++)
                table = new StringBuffer().append(table).append(Integer.toString(playerStats[k][i1])).append(",").toString();
        }
        saveStore.writeString(10, table);
        System.out.println("->3");
        String groups = "";
        for(int l = 0; l < 8; l++)
        {
            for(int j1 = 0; j1 < 4; j1++)
                groups = new StringBuffer().append(groups).append(Integer.toString(groupTeams[l][j1])).append(",").toString();
        }
        saveStore.writeString(11, groups);
        System.out.println("->4");
        String order = "";
        for(int i2 = 0; i2 < 8; i2++)
        {
            for(int j2 = 0; j2 < 4; j2++)
                order = new StringBuffer().append(order).append(Integer.toString(groupOrder[i2][j2])).append(",").toString();
        }
        saveStore.writeString(12, order);
        hasSavedGame = true;
        savedScreen = screenState;
        saveStore.writeBoolean(5, hasSavedGame);
        saveStore.writeShort(6, (short)savedScreen);
        System.out.println("saveGameSession data: stop");
    }

    // Drops the saved session when it was stored for the given game mode.
    private void clearSavedSession(int mode)
    {
        // Reads only the first value of record 7, the saved gameMode. It clears the flag only when
        // that matches the mode passed in, 1 for a friendly or 2 for a cup.
        if(!hasSavedGame)
            return;
        System.out.println("clean saved session!");
        saveData = saveStore.readString(7);
        if(readNextInt() == mode)
        {
            hasSavedGame = false;
            saveStore.writeBoolean(5, hasSavedGame);
        }
    }
}

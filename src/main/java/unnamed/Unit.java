/*
 * Simulates one player of a squad: it works out where the player should stand, runs its per-tick
 * state machine, moves it and keeps the shared ball next to it while it carries it. Positions are
 * fixed-point with 256 units per pixel. The position is split into two parts: posX/posY is a
 * computed positioning target, and drawX/drawY is where the unit actually is and is drawn. Each
 * frame the caller runs update(targetX, targetY), which rebuilds the positioning target from the
 * home anchor for units whose kind is not 0. It then dispatches on state, with setState resetting
 * the per-state counters, and finally places the ball by pose when hasBall is set. Ball ownership,
 * key input, ball velocity and random numbers all live on the GameWorld, so a unit's decisions
 * depend on what other units and the world did earlier in the same tick.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One player of a team: positioning AI, ball handling, movement and animation.
 */
public final class Unit implements GameData {

    /**
     * Set up a unit with its home position, retreat/advance anchors, speed, tactical stats,
     * side and sprite sheet, then put it into its standing state.
     */
    public Unit(GameWorld world, Unit[] squad, int attackLevel, int homeX, int homeY, int retreatX,
                int retreatY, int advanceX, int advanceY, int speed, int accuracy,
                int intelligence, int attackChance, int bonus, int attackLimit, int foulChance,
                int kind, boolean leftSide, Image image) {
        this.world=world;
        this.squad=squad;
        this.accuracy=accuracy;
        this.intelligence =intelligence;
        this.attackChance =attackChance;
        this.bonus =bonus;
        this.attackLimit =attackLimit;
        this.foulChance =foulChance;
        this.attackLevel=attackLevel;

        this.image=image;
        this.kind=kind;
        this.leftSide=leftSide;

        this.homeX=homeX;
        this.homeY=homeY;
        posX=homeX;
        posY=homeY;

        // The anchor offsets are kept in whole pixels so that steer and update can multiply them
        // by a weight of 0..255 and get a shift back in 1/256-pixel units. For example,
        // retreatX-homeX = 10240 (40 px) gives retreatDx 40, and at the full weight 255 this moves
        // posX by 10200, almost the whole anchor offset.
        retreatDx =(retreatX-homeX)>>8;
        retreatDy =(retreatY-homeY)>>8;
        advanceDx =(advanceX-homeX)>>8;
        advanceDy =(advanceY-homeY)>>8;
        // active must be true before resetState runs at the end of the constructor, because
        // setState returns at once for an inactive unit and the initial state 0 would not be
        // applied.
        active=true;
        sprintCount=0;

        // Faster units make decisions and advance their walk frame more often. With speed 300, for
        // instance, the unit acts every 4 ticks in state 0. The interval always lies between 2 and
        // 5.
        if (speed<=256)
            thinkInterval=5;
        else if (speed<=512)
            thinkInterval=4;
        else if (speed<=768)
            thinkInterval=3;
        else
            thinkInterval=2;

        wanderTimer=0;
        wanderDx=0;
        wanderDy=0;

        this.speed=speed;
        // moveTimer counts the calls to move() before moveSpeed is rolled again. Until that first
        // roll, moveSpeed is just the base speed.
        moveTimer=50+this.world.nextRandom(50);
        moveSpeed= this.speed;
        bookings=0;

        // The unit starts standing exactly on its home anchor, so the drawn position and the
        // target agree.
        drawX=posX;
        drawY=posY;
        // For kind 0 the bounds are offsets from the starting drawX/drawY. Other kinds keep
        // absolute X bounds and the full field height.
        minY=0;
        maxY= this.world.trackHeight<<8;

        if (this.kind==0){
            // Example for trackHeight 200: 3*200/10 = 60, shifted to 15360, minus drawY gives the
            // offset to 30% of the height; maxY is the offset to 70%.
            minY=(3* this.world.trackHeight/10<<8)-drawY;
            maxY=(7* this.world.trackHeight/10<<8)-drawY;
            // A kind-0 unit that starts in the left half gets an X range from the left edge to 10%
            // of the width. Otherwise its range runs from 90% of the width to the right edge, both
            // measured relative to its start.
            if (drawX<(this.world.trackWidth/2<<8)){
                minX=-drawX;
                maxX=(1* this.world.trackWidth/10<<8)-drawX;
            } else{
                minX=(9* this.world.trackWidth/10<<8)-drawX;
                maxX=(this.world.trackWidth<<8)-drawX;
            }
        } else{
            // Other kinds get a strip chosen by where they start: the left half if they start in
            // the left third, otherwise a strip chosen by their starting height, from the centre
            // line to three quarters of the width or to the full width.
            if (drawX<(this.world.trackWidth/3<<8)){
                minX=0;
                maxX=(this.world.trackWidth>>1<<8);
            } else if (drawY<(2* this.world.trackHeight/3<<8)){
                minX=(this.world.trackWidth>>1<<8);
                maxX=(3* this.world.trackWidth>>2<<8);
            } else{
                minX=(this.world.trackWidth>>1<<8);
                maxX=(this.world.trackWidth<<8);
            }
        }
        // resetState also clears the ball flags and enters state 0, so a new unit never starts out
        // holding the ball.
        resetState();
    }

    /**
     * Reassign this unit's home anchor and offsets and move its position to that anchor.
     */
    public final void setFormation(int attackLevel, int homeX, int homeY, int retreatX, int retreatY, int advanceX, int advanceY) {
        // Only the formation data changes here. state, pose and the ball flags are left as they
        // are, and the caller still has to call resetState or setState to change behaviour.
        this.homeX=homeX;
        this.homeY=homeY;
        posX=homeX;
        posY=homeY;

        retreatDx =(retreatX-homeX)>>8;
        retreatDy =(retreatY-homeY)>>8;
        advanceDx =(advanceX-homeX)>>8;
        advanceDy =(advanceY-homeY)>>8;
        // Unlike the constructor, the stored attackLevel is offset by -50 here.
        this.attackLevel=attackLevel-50;
        // Setting wanderTimer to 0 makes the next positioning pass count it down to -1 and roll a
        // fresh wander offset at once.
        wanderTimer=0;
        wanderDx=0;
        wanderDy=0;

        drawX=posX;
        drawY=posY;
        // The bounds are rebuilt in the same way as in the constructor, but from the new home
        // anchor.
        minY=0;
        maxY= world.trackHeight<<8;
        if (kind==0){
            minY=(3* world.trackHeight/10<<8)-drawY;
            maxY=(7* world.trackHeight/10<<8)-drawY;
            if (drawX<(world.trackWidth/2<<8)){
                minX=-drawX;
                maxX=(1* world.trackWidth/10<<8)-drawX;
            } else{
                minX=(9* world.trackWidth/10<<8)-drawX;
                maxX=(world.trackWidth<<8)-drawX;
            }
        } else{
            if (drawX<(world.trackWidth/3<<8)){
                minX=0;
                maxX=(world.trackWidth>>1<<8);
            } else if (drawY<(2* world.trackHeight/3<<8)){
                minX=(world.trackWidth>>1<<8);
                maxX=(3* world.trackWidth>>2<<8);
            } else{
                minX=(world.trackWidth>>1<<8);
                maxX=(world.trackWidth<<8);
            }
        }
    }

    /**
     * Clears only this unit's own ball flag and stands it still. The world's focusIndex is not
     * touched here, unlike the knockdown in setState.
     */
    public final void stop() {
        hasBall=false;
        setState(0);
    }

    /**
     * Reset this unit to its standing state, facing according to its side, at its home anchor.
     */
    public final void resetState() {
        hasBall=false;
        engaged=false;
        // A cooldown of -256 is already below the -48 threshold that state 0 checks before it
        // starts a chase, so a reset unit can chase the ball straight away.
        cooldown=-256;
        // Pose 3 is the rightward walking direction and pose 0 the leftward one (see directionOf),
        // so each side starts facing across the field away from its own edge.
        if (leftSide){
            pose=3;
        } else{
            pose=0;
        }
        frame=0;
        posX=homeX;
        posY=homeY;
        drawX=posX;
        drawY=posY;
        setState(0);
    }

    /**
     * Recompute the positioning target from the ball position: shift toward the retreat or
     * advance anchor, add a wandering offset, pull toward the ball and jitter the draw position.
     */
    public final void steer() {
        // Kind-0 units keep whatever target they already have. Only the other kinds are
        // repositioned from the ball.
        if (kind==0)
            return;
        // ballFactor maps the ball X across the field to 0..512 (ballX is in 1/256 pixels,
        // trackWidth in pixels), so bias runs about -256..256 with the field centre at 0.
        int ballFactor=(world.ballX<<1)/world.trackWidth;
        int bias=ballFactor-256;
        bias+=attackLevel;
        // xFactor is the bias scaled by 1.5. It is used both for the anchor blend and, without the
        // side mirror, for the horizontal pull further down.
        int xFactor=bias*3>>1;
        int shift=xFactor;
        // Mirroring the sign for the right side makes a positive shift mean advance and a negative
        // one mean retreat for both sides.
        if (!leftSide)
            shift=-shift;
        // A shift between -64 and -1 is a dead zone with no retreat. For example, shift -100
        // becomes -36, which gives a retreat weight of 72 out of 255.
        if (shift<0){
            shift+=64;
            if (shift<0){
                int weight=-shift<<1;
                if (weight>255)
                    weight=255;
                posX+= retreatDx *weight;
                posY+= retreatDy *weight;
            }
        } else{
            // A forward shift is scaled by four and capped at 255. For example, shift 40 gives
            // weight 160, about 63% of the way to the advance anchor.
            int weight=shift<<2;
            if (weight>0){
                if (weight>255)
                    weight=255;
                posX+= advanceDx *weight;
                posY+= advanceDy *weight;
            }
        }
        // The anchor-blended position is saved before the wander and pull are added, because the
        // pulls below scale with the distance from this base to the field edge.
        int baseX=posX;
        int baseY=posY;
        wanderTimer--;
        if (wanderTimer<0){
            wanderTimer=10+ world.nextRandom(50);
            // (25-r)<<10 is an offset in 1/256 pixels equal to four times (25-r) pixels. For
            // example, r = 5 gives 20480, which is 80 pixels.
            wanderDx=(25- world.nextRandom(50))<<10;
            wanderDy=(25- world.nextRandom(50))<<10;
        }
        posX+= wanderDx;
        posY+= wanderDy;
        // yFactor maps the ball's height on the field to about -256..256, in the same way
        // ballFactor maps its X position.
        int yFactor=(world.ballY<<1)/ world.trackHeight;
        yFactor-=256;
        int distance;
        if ((distance= world.ballY-posY)<0)
            distance=-distance;
        if (distance<=131071){
            // The pull grows as the ball gets closer. For example, with yFactor -128 and the ball
            // level with the target, 131071>>8 = 511 and -128*511>>8 = -256. posY then moves up by
            // baseY/2, halfway toward the top edge.
            int pull=yFactor*((131071-distance)>>8);
            if ((pull>>=8)<0){
                posY+=(pull*baseY)>>9;
                // 4096 is 16 pixels: the unit is kept at least 16 pixels from the top edge, and at
                // most trackHeight-16 pixels below.
                if (posY<4096)
                    posY=4096;
            } else{
                // A downward pull moves posY toward the bottom edge by the fraction pull/512 of
                // the remaining gap. With pull 256, half the gap below baseY is closed.
                int fullHeight=world.trackHeight<<8;
                int gap=fullHeight-baseY;
                int remaining=gap-((pull*gap)>>9);
                posY=fullHeight-remaining;
                if (posY>(world.trackHeight-16<<8))
                    posY=world.trackHeight-16<<8;
            }
        }
        // Horizontal pull uses the smaller 65535 window (about 256 pixels) and the unmirrored
        // xFactor, so the unit is pulled toward whichever edge the bias points at, whatever its
        // side.
        if ((distance= world.ballX-posX)<0)
            distance=-distance;
        if (distance<=65535){
            int pull=xFactor*((65535-distance)>>8);
            if ((pull>>=8)<0){
                posX+=(pull*baseX)>>9;
                if (posX<4096)
                    posX=4096;
            } else{
                int fullWidth=world.trackWidth<<8;
                int gap=fullWidth-baseX;
                int remaining=gap-((pull*gap)>>9);
                posX=fullWidth-remaining;
                if (posX>(world.trackWidth-16<<8))
                    posX=world.trackWidth-16<<8;
            }
        }
        // The drawn position jumps straight to the target plus up to about 25 pixels of random
        // spread on each axis, so steer places the unit instantly instead of walking it.
        drawX=posX+(25- world.nextRandom(50)<<8);
        drawY=posY+(25- world.nextRandom(50)<<8);
    }

    /**
     * Enter a new state and apply that state's setup.
     */
    public final void setState(int newState) {
        // An inactive unit keeps its state and counters. None of the per-state setup below runs
        // for it.
        if (!active)
            return;
        // Every state starts with fresh counters: tickCount gives each state its own timeout,
        // pressure restarts the tackle and claim build-up, and carryMoves restarts the sprint
        // delay.
        state=newState;
        frame=0;
        tickCount=0;
        pressure=0;
        sprinting=false;
        carryMoves=0;
        switch (state) {
            case 0:
                break;
            case 3:
                pose=8;
                frame=4;
                // Being knocked down (state 3) drops the ball: focusIndex -1 marks it as loose.
                if (hasBall){
                    hasBall=false;
                    world.focusIndex=-1;
                }
                // Chance of foulChance/255 to record which side caused the knockdown.
                if (world.nextRandom(255)<foulChance){
                    if (leftSide)
                        world.foulSide =1;
                    else
                        world.foulSide =2;
                    world.lastFoulSide = world.foulSide;
                }
                break;
            case 9:
                stepCount=0;
                chargeMaxed=false;
                break;
            case 1:
                // The chase lasts until this cooldown counts below 0. After that, state 0 only
                // starts a new chase once it has fallen below -48, about 48 more ticks later,
                // unless the ball is loose or the unit is kind 0.
                cooldown=16+ world.nextRandom(32);
                break;
            case 6:
                // Poses 9 and 10 are the throw animations for the two sides. draw and the state-6
                // update both branch on pose, so the pose set here decides how the throw plays
                // out.
                if (leftSide)
                    pose=9;
                else
                    pose=10;
                if (ballInHands){
                    // distanceSquared works in pixels, hence the >>8 on the target. A target
                    // closer than about 141 pixels (141² ≈ 20000) switches a hand-held throw to
                    // the short pose 15/16, starting at frame 3.
                    if (distanceSquared(world.targetX>>8, world.targetY>>8)<20000){
                        if (leftSide)
                            pose=15;
                        else
                            pose=16;
                        frame=3;
                    }
                }
                break;
            case 7:
                frame=6;
                return;
            case 5:
                frame=10;
                // About 48/255 of the time a rough tackle also knocks down nearby opponents in
                // the loop of case 5.
                if (world.nextRandom(255)<48)
                    roughTackle=true;
                else
                    roughTackle=false;
                break;
            case 4:
                // The dive pose is picked from the ball's vertical direction and a roll against
                // intelligence; a ball slower than 200 vertically cancels the dive and the unit
                // stands instead.
                if (world.velY<0){
                    if (intelligence>world.nextRandom(255)){
                        if (world.velY>-200){
                            setState(0);
                            return;
                        }
                        if (leftSide)
                            pose=13;
                        else
                            pose=14;
                    } else{
                        if (world.velY>-200){
                            setState(0);
                            return;
                        }
                        if (leftSide)
                            pose=11;
                        else
                            pose=12;
                    }
                } else{
                    if (intelligence>world.nextRandom(255)){
                        if (world.velY<200){
                            setState(0);
                            return;
                        }
                        if (leftSide)
                            pose=11;
                        else
                            pose=12;
                    } else{
                        if (world.velY<200){
                            setState(0);
                            return;
                        }
                        if (leftSide)
                            pose=13;
                        else
                            pose=14;
                    }
                }
                break;
            case 12:
                frame=8;
                break;
            case 8:
                // ballInHands is cleared first so that only the kind-0 catch branch below can set
                // it again.
                ballInHands=false;
                if (kind!=0){
                    // takenHigh sends the unit to state 7, which hands over to the carrying state
                    // a couple of ticks later.
                    if (world.takenHigh){
                        setState(7);
                        return;
                    }
                    // The player-controlled squad gets the keyboard-driven state 10. Other squads
                    // get the automatic state 9.
                    if (squad== world.playerCars)
                        setState(10);
                    else {
                        setState(9);
                    }
                } else{
                    // For kind 0, a previousHolder from its own squad means a normal pickup; otherwise
                    // it plays a catch animation chosen by the height at which the ball arrived.
                    if (previousHolder!=null&&previousHolder.squad==squad){
                        if (squad== world.playerCars)
                            setState(10);
                        else
                            setState(9);
                    } else{
                        ballInHands=true;
                        // claimHeight holds the ball height at the moment of the claim: up to 1536
                        // gives pose 15/16, up to 3072 pose 17, higher pose 18.
                        if (claimHeight<=1536){
                            if (leftSide)
                                pose=15;
                            else
                                pose=16;
                        } else if (claimHeight<=3072){
                            pose=17;
                            if (leftSide)
                                frame=0;
                            else
                                frame=2;
                        } else{
                            pose=18;
                            if (leftSide)
                                frame=0;
                            else
                                frame=3;
                        }
                    }
                }
                break;
            case 10:
                // Here kind is used as this unit's index in squad. Only one unit per squad is kept
                // in state 10: the previous one is sent back to state 0 before this unit takes
                // over.
                if (world.activeIndex != -1 && kind != world.activeIndex){
                    squad[world.activeIndex].setState(0);
                }
                world.activeIndex=kind;
                stepCount=0;
                chargeMaxed=false;
                break;
            case 11:
                // Frame 10 in the walking rows is the wide, lowered cell that draw handles
                // separately.
                frame=10;
                break;
        }
    }

    /**
     * Pick an intermediate heading when turning from previousPose to currentPose, so the
     * turn does not snap.
     */
    private static int smoothDirection(int currentPose, int previousPose) {
        // Poses follow directionOf: 0 left, 1 up-left, 2 down-left, 3 right, 4 up-right, 5
        // down-right, 6 up, 7 down. The result is one 45-degree step from previousPose toward
        // currentPose, or currentPose itself if it is already adjacent. For example, turning from
        // 6 (up) to 0 (left) gives 1. A half turn between left and right passes over the top,
        // through pose 4 or 1.
        switch (currentPose){
            case 0:
                if (previousPose==6)
                    currentPose=1;
                else if (previousPose==4)
                    currentPose=6;
                else if (previousPose==3)
                    currentPose=4;
                else if (previousPose==5)
                    currentPose=7;
                else if (previousPose==7)
                    currentPose=2;
                break;
            case 1:
                if (previousPose==4)
                    currentPose=6;
                else if (previousPose==3)
                    currentPose=4;
                else if (previousPose==5)
                    currentPose=3;
                else if (previousPose==7)
                    currentPose=2;
                else if (previousPose==2)
                    currentPose=0;
                break;
            case 2:
                if (previousPose==1)
                    currentPose=0;
                else if (previousPose==6)
                    currentPose=1;
                else if (previousPose==4)
                    currentPose=6;
                else if (previousPose==5)
                    currentPose=7;
                else if (previousPose==3)
                    currentPose=5;
                break;
            case 3:
                if (previousPose==6)
                    currentPose=4;
                else if (previousPose==1)
                    currentPose=6;
                else if (previousPose==0)
                    currentPose=1;
                else if (previousPose==2)
                    currentPose=7;
                else if (previousPose==7)
                    currentPose=5;
                break;
            case 4:
                if (previousPose==5)
                    currentPose=3;
                else if (previousPose==7)
                    currentPose=5;
                else if (previousPose==2)
                    currentPose=7;
                else if (previousPose==0)
                    currentPose=1;
                else if (previousPose==1)
                    currentPose=6;
                break;
            case 5:
                if (previousPose==2)
                    currentPose=7;
                else if (previousPose==0)
                    currentPose=2;
                else if (previousPose==1)
                    currentPose=0;
                else if (previousPose==6)
                    currentPose=4;
                else if (previousPose==4)
                    currentPose=3;
                break;
            case 6:
                if (previousPose==3)
                    currentPose=4;
                else if (previousPose==5)
                    currentPose=3;
                else if (previousPose==7)
                    currentPose=5;
                else if (previousPose==2)
                    currentPose=0;
                else if (previousPose==0)
                    currentPose=1;
                break;
            case 7:
                if (previousPose==0)
                    currentPose=2;
                else if (previousPose==1)
                    currentPose=0;
                else if (previousPose==6)
                    currentPose=1;
                else if (previousPose==4)
                    currentPose=3;
                else if (previousPose==3)
                    currentPose=5;
                break;
        }
        // Any pose above 7 falls through the switch and comes back unchanged.
        return currentPose;
    }

    /**
     * Per-frame update: compute the positioning target, run the current state and, while this
     * unit carries the ball, place the ball next to it and trigger shots.
     */
    public final void update(int targetX, int targetY) {
        // kick and hardKick are set by states 9 and 10 and used only at the end, when the unit is
        // carrying the ball.
        int kick=0;
        // hardKick is passed to chooseKick along with the kick flag once the ball has been placed.
        boolean hardKick=false;
        // An inactive unit does nothing at all: no timers, no movement, no ball placement.
        if (!active)
            return;
        // The offset to the target is taken once, from the drawn position before any movement this
        // tick. Every state below tests these same dx/dy values, even after it has moved.
        int dx=targetX-drawX;
        int dy=targetY-drawY;
        // The target is rebuilt from the home anchor each tick, so the anchor shifts and pulls
        // never pile up across ticks.
        posX=homeX;
        posY=homeY;
        // World states 29 and 33 skip positioning, and posX/posY then stay at the home anchor.
        if (kind !=0 &&world.state!=29&& world.state !=33){
            int bias=(targetX<<1)/world.trackWidth;
            bias-=256;
            // The possession adjustment is applied before the side mirror. Own-squad possession
            // ends up as 192 more forward shift after the 1.5 scale, and opposing possession as 96
            // more retreat, for either side.
            if (world.focusCar !=null){
                if (leftSide){
                    if (world.focusCar.squad==squad)
                        bias+=128;
                    else
                        bias-=64;
                } else if (world.focusCar.squad==squad)
                    bias-=128;
                else
                    bias+=64;
            }
            bias+=attackLevel;
            int xFactor=bias*3>>1;
            int shift=xFactor;
            if (!leftSide)
                shift=-shift;
            // The same dead zone and weight rules as in steer apply.
            if (shift<0){
                shift+=64;
                if (shift<0){
                    int weight=-shift<<1;
                    if (weight>255)
                        weight=255;
                    posX+= retreatDx *weight;
                    posY+= retreatDy *weight;
                }
            } else{
                int weight=shift<<2;
                if (weight>0){
                    if (weight>255)
                        weight=255;
                    posX+= advanceDx *weight;
                    posY+= advanceDy *weight;
                }
            }
            // As in steer, the pulls below scale with the distance between this blended base and
            // the field edge.
            int baseX=posX;
            int baseY=posY;
            wanderTimer--;
            if (wanderTimer<0){
                wanderTimer=10+ world.nextRandom(50);
                wanderDx=(25- world.nextRandom(50))<<10;
                wanderDy=(25- world.nextRandom(50))<<10;
            }
            posX+= wanderDx;
            posY+= wanderDy;
            int yFactor=(targetY<<1)/ world.trackHeight;
            yFactor-=256;
            int distance;
            if ((distance=targetY-posY)<0)
                distance=-distance;
            // Within about 512 pixels vertically, the target is pulled toward the edge on the
            // target's side, limited to between 16 pixels and trackHeight-16 pixels.
            if (distance<=131071){
                int pull=yFactor*((131071-distance)>>8);
                if ((pull>>=8)<0){
                    posY+=(pull*baseY)>>9;
                    if (posY<4096)
                        posY=4096;
                } else{
                    int fullHeight=world.trackHeight<<8;
                    int gap=fullHeight-baseY;
                    int remaining=gap-((pull*gap)>>9);
                    posY=fullHeight-remaining;
                    if (posY>(world.trackHeight-16<<8))
                        posY=world.trackHeight-16<<8;
                }
            }
            // Horizontal pull uses the 256-pixel window and the unmirrored xFactor. It is limited
            // to 16 pixels from the left and right edges.
            if ((distance=targetX-posX)<0)
                distance=-distance;
            if (distance<=65535){
                int pull=xFactor*((65535-distance)>>8);
                if ((pull>>=8)<0){
                    posX+=(pull*baseX)>>9;
                    if (posX<4096)
                        posX=4096;
                } else{
                    int fullWidth=world.trackWidth<<8;
                    int gap=fullWidth-baseX;
                    int remaining=gap-((pull*gap)>>9);
                    posX=fullWidth-remaining;
                    if (posX>(world.trackWidth-16<<8))
                        posX=world.trackWidth-16<<8;
                }
            }
            // When the ball is out of play, all of the above is replaced by home plus wander.
            if (!world.inPlay){
                posX=homeX+wanderDx;
                posY=homeY+wanderDy;
                // Units that are not on the player's squad are also pulled back halfway toward
                // their own edge. For example, with posX at 200 px on a 400 px field, a left-side
                // unit moves to 100 px and a right-side unit to 300 px.
                if (squad!= world.playerCars){
                    if (leftSide)
                        posX>>=1;
                    else{
                        int fullWidth=world.trackWidth<<8;
                        posX=fullWidth-(fullWidth-posX>>1);
                    }
                }
            }
            if (world.focusIndex != -1&&world.focusCar !=null&&world.focusCar.squad==squad)
                if (leftSide){
                    targetY+=8192;
                } else
                    targetY-=8192;
        }
        // Both counters advance before the state runs. Because setState zeros tickCount, a state's
        // timeouts count from the tick it was entered.
        tickCount++;
        cooldown--;
        switch (state) {
            case 0: {
                // World state 33 turns off claiming, tackling and diving, but the unit still walks
                // to its target.
                if(world.state!=33){
                    // When an opponent holds the ball within 20 pixels (5120) on both axes,
                    // pressure builds by one per tick. Once it passes attackLimit the unit
                    // tackles. With attackLimit 10, that happens on the 11th tick in range.
                    if (dx>=-5120&&dy>=-5120&&dx<=5120&&dy<=5120&&world.focusIndex !=-1&&world.focusCar !=null&&world.focusCar.squad!=squad){
                        pressure++;
                        if (pressure>attackLimit){
                            setState(5);
                            break;
                        }
                    }
                    // The claim box is 10 pixels, or 15 pixels for kind 0.
                    int reach=2560;
                    if (kind ==0)
                        reach=3840;
                    if (dx>=-reach&&dy>=-reach&&dx<=reach&&dy<=reach){
                        // A ball held by an opponent, or owned with no focusCar, is claimed only
                        // after pressure passes twice attackLimit, while kind 0 claims at once. A
                        // loose ball (focusIndex -1) is claimed immediately.
                        if (world.focusIndex != -1){
                            if (world.focusCar !=null){
                                if (world.focusCar.squad!=squad){
                                    pressure++;
                                    if (pressure>attackLimit*2||kind ==0){
                                        // previousHolder and claimHeight have to be recorded
                                        // before claimBall, because setState(8) reads them to
                                        // choose between a normal pickup and a catch animation.
                                        previousHolder=world.focusCar;
                                        claimHeight= world.ballHeight;
                                        if (world.claimBall(this)){
                                            setState(8);
                                            break;
                                        }
                                    }
                                }
                            } else{
                                pressure++;
                                if (pressure>attackLimit*2||kind ==0){
                                    previousHolder=world.focusCar;
                                    claimHeight= world.ballHeight;
                                    if (world.claimBall(this)){
                                        setState(8);
                                        break;
                                    }
                                }
                            }
                        } else{
                            previousHolder=world.focusCar;
                            claimHeight=world.ballHeight;
                            if (world.claimBall(this)){
                                setState(8);
                                break;
                            }
                        }
                    }
                    // Kind 0 checks for a dive every tick it has not claimed the ball, before the
                    // slower decision step below.
                    if (kind ==0&&tryDive())
                        break;
                }
                // Decisions and walking happen only every thinkInterval ticks. Between them a
                // state-0 unit stands still.
                if (tickCount >=thinkInterval){
                    tickCount =0;
                    // engaged comes in from outside Unit and is the starting point for the chase
                    // decision. Kind 0 overrides it with its own box tests below.
                    boolean chase=engaged;
                    if (kind ==0){
                        // Kind 0 chases only while the target is within its box: Y from 88 pixels
                        // to trackHeight-88 pixels and X within 76 pixels of its own edge.
                        if (targetY<22528)
                            chase=false;
                        else if (targetY>(world.trackHeight<<8)-22528)
                            chase=false;
                        else if (leftSide){
                            if (targetX>19456)
                                chase=false;
                        } else if (targetX<(world.trackWidth<<8)-19456)
                            chase=false;
                        // steal is set when an opponent holds the ball in the vertical band and
                        // within 38 pixels (9728) of this unit's own edge.
                        int steal=0;
                        if (world.focusCar != null&&world.focusCar.squad!=squad&&targetY>=22528&&targetY<=(world.trackHeight<<8)-22528){
                            if (leftSide){
                                if (targetX<=9728)
                                    steal=1;
                            } else if (targetX>=(world.trackWidth<<8)-9728)
                                steal=1;
                        }
                        // Kind 0 chases a loose ball, or an opponent that has come that close,
                        // anywhere within 76 pixels of its edge inside the band.
                        if ((world.focusIndex==-1||steal==1)&&targetY>=22528&&targetY<=(world.trackHeight<<8)-22528){
                            if (leftSide){
                                if (targetX<=19456)
                                    chase=true;
                            } else if (targetX>=(world.trackWidth<<8)-19456)
                                chase=true;
                        }
                    }
                    // A chase starts only while the ball is in play. Units other than kind 0
                    // chasing an owned ball also need cooldown below -48, so they rest after a
                    // chase ends.
                    if (world.inPlay&&chase&&world.state!=33&&(cooldown<-48||world.focusIndex==-1||kind==0)){
                        setState(1);
                        pose=directionOf(dx,dy);
                        break;
                    }
                    // If the drawn position is within two steps of the target on both axes, the
                    // unit stands with frame 0. This stops it from jittering around the target
                    // point.
                    int distX=drawX-posX;
                    int distY=drawY-posY;
                    if (distX<0)
                        distX=-distX;
                    if (distY<0)
                        distY=-distY;
                    if (distX<=(moveSpeed<<1)&&distY<=(moveSpeed<<1)){
                        frame=0;
                        if (kind==0){
                            if (leftSide)
                                pose=3;
                            else
                                pose=0;
                        }
                        break;
                    }
                    // The unit walks toward its positioning target here, not toward the ball.
                    pose=directionOf(posX-drawX,posY-drawY);

                    move();
                    frame++;
                    // The diagonal poses 1, 2, 4 and 5 have five walking frames and the straight
                    // ones have four. Frame 0 is reserved for standing, so the cycle wraps back to
                    // frame 1.
                    int lastFrame=4;
                    if (pose ==1||pose ==2||pose ==4||pose ==5)
                        lastFrame=5;
                    if (frame>lastFrame)
                        frame=1;
                }
                break;
            }
            case 1: {
                // The same pressure-to-tackle rule applies as in state 0.
                if (dx>=-5120&&dy>=-5120&&dx<=5120&&dy<=5120&&world.focusIndex != -1&&world.focusCar !=null&&world.focusCar.squad!=squad){
                    pressure++;
                    if (pressure>attackLimit){
                        setState(5);
                        break;
                    }
                }
                if (dx>=-2560&&dy>=-2560&&dx<=2560&&dy<=2560){
                    if (world.focusIndex != -1){
                        if (world.focusCar !=null){
                            if (world.focusCar.squad!=squad){
                                // A player-controlled holder with no direction key held adds 9
                                // pressure per tick instead of 1. With attackLimit 10, the ball is
                                // claimed on the third tick in range.
                                if (world.focusCar.state==10&&world.upHoldTime ==0&&world.downHoldTime ==0&&world.leftHoldTime ==0&&world.rightHoldTime ==0)
                                    pressure+=8;
                                pressure++;
                                if (pressure>attackLimit*2||kind ==0) {
                                    previousHolder=world.focusCar;
                                    claimHeight= world.ballHeight;
                                    if (world.claimBall(this)){
                                        setState(8);
                                        break;
                                    }
                                }
                            }
                        } else{
                            pressure++;
                            if (pressure>attackLimit*2||kind ==0){
                                previousHolder=world.focusCar;
                                claimHeight= world.ballHeight;
                                if (world.claimBall(this)){
                                    setState(8);
                                    break;
                                }
                            }
                        }
                    } else{
                        previousHolder=world.focusCar;
                        claimHeight= world.ballHeight;
                        if (world.claimBall(this)){
                            setState(8);
                            break;
                        }
                    }
                }
                if (kind ==0&&tryDive())
                    break;
                if (tickCount >=thinkInterval){
                    tickCount =0;
                    // nearGoal keeps a kind-0 unit chasing while the target is within 38 pixels of
                    // its edge, whatever the cooldown or the engaged flag.
                    boolean nearGoal=false;
                    if (kind ==0&&targetY>=22528&&targetY<=(world.trackHeight<<8)-22528) {
                        if (leftSide) {
                            if (targetX <= 9728)
                                nearGoal = true;
                        } else if (targetX >= (world.trackWidth<<8) - 9728)
                            nearGoal = true;
                    }
                    // A chase ends when play stops or engaged drops. Units other than kind 0 also
                    // stop chasing an owned ball once cooldown goes negative.
                    if (!nearGoal&&(!world.inPlay||!engaged||cooldown<0&&world.focusIndex !=-1&&kind !=0)){
                        setState(0);
                        // tickCount is set after setState has zeroed it, so the next state-0
                        // decision comes a couple of ticks sooner.
                        tickCount =2;
                        break;
                    }
                    // In state 1 the pose follows the ball offset every decision tick, and move()
                    // below runs every tick, so a chase moves faster than the walk in state 0.
                    pose=directionOf(dx,dy);

                    frame++;
                    int lastFrame=4;
                    if (pose ==1||pose ==2||pose ==4||pose ==5)
                        lastFrame=5;
                    if (frame>lastFrame)
                        frame=1;
                }
                move();
                break;
            }
            case 3:
                // A knocked-down unit lies still for 21 ticks before standing up.
                if (tickCount >20)
                    setState(0);
                break;
            case 4: {
                // The dive is active only in frames 0 to 2. The frame advances every fourth tick,
                // so that window lasts about 12 ticks.
                if (frame<3){
                    int distY=dy;
                    if (distY<0)
                        distY=-distY;
                    // While the dive is in its first frames, a ball within 22 pixels vertically
                    // and moving toward this side at speed up to 5888 is turned back at a
                    // quarter of its speed.
                    if (distY<5632){
                        if (leftSide){
                            if (world.velX<0&&dx<3840&&world.ballHeight<=5888){
                                world.velX =-world.velX >>2;
                                world.velY >>=2;
                                world.offsidePossible=false;
                            }
                        } else if (world.velX>0&&dx>-3840&&world.ballHeight<=5888){
                            world.velX =-world.velX >>2;
                            world.velY >>=2;
                            world.offsidePossible=false;
                        }
                    }
                    if (tickCount >3){
                        tickCount =0;
                        frame++;
                    }
                    // Poses 11 and 12 slide the unit down the field and poses 13 and 14 slide it
                    // up, by moveSpeed each tick.
                    if (pose<=12)
                        drawY+= moveSpeed;
                    else
                        drawY-= moveSpeed;
                } else if (tickCount >10)
                    setState(0);
                break;
            }
            case 5: {
                // The tackle slides the unit along its current pose every tick.
                move();
                // Only the first carCount entries of the opposing squad array are checked.
                int count=world.carCount;
                Unit[] opponents;
                if (leftSide)
                    opponents= world.blueCars;
                else
                    opponents= world.redCars;
                // In a rough tackle, every opponent within 10 pixels is pushed away six times
                // the offset while the ball is owned and knocked down.
                if (roughTackle){
                    for (int n=0;n<count;n++) {
                        int otherDx = opponents[n].drawX - drawX;
                        int otherDy = opponents[n].drawY - drawY;
                        if (otherDx >= -2560 && otherDy >= -2560 && otherDx <= 2560 && otherDy <= 2560){
                            if (world.focusIndex != -1)
                                world.kickBall(opponents[n], opponents[n].drawX - (otherDx * 6), opponents[n].drawY - (otherDy * 6), false);
                            // selectedIndex records this unit's kind as the one that made the
                            // knockdown.
                            world.selectedIndex = kind;
                            opponents[n].setState(3);
                        }
                    }
                }
                // dx/dy still hold the ball's offset taken at the start of the tick.
                if (dx>=-2560&&dy>=-2560&&dx<=2560&&dy<=2560){
                    // A tackle that ends within reach of the ball tries to claim it. Whether or
                    // not the claim succeeds, the tick ends here.
                    previousHolder=world.focusCar;
                    claimHeight= world.ballHeight;
                    if (world.claimBall(this))
                        setState(8);
                    break;
                }
                // A tackle lasts at most about 10 ticks before the unit stands.
                if (tickCount >10)
                    setState(0);
                break;
            }
            case 6:
                // With the ball in hands, the throw plays as an animation and the ball leaves at
                // its last frame. Without it, the kick below is immediate.
                if (ballInHands){
                    if (tickCount >1){
                        tickCount =0;
                        // Poses 9 and 10 step forward 8 pixels per frame every other tick and kick
                        // flat toward the world target after frame 3.
                        if (pose<15){
                            frame++;
                            if (frame>3){
                                frame=3;
                                world.kickBall(this, world.targetX, world.targetY, false);
                                setState(0);
                                break;
                            }
                            if (pose ==9)
                                drawX+=2048;
                            else
                                drawX-=2048;
                            break;
                        }
                        frame++;
                        if (frame>4){
                            frame=4;
                            // The short poses 15 and 16 end in a lofted kick after frame 4. The
                            // ball position for each of these frames is set at the end of update.
                            world.kickBallLofted(this, world.targetX, world.targetY, 7680);
                            setState(0);
                        }
                    }
                    break;
                }
                world.kickBall(this, world.targetX, world.targetY, false);
                setState(0);
                break;
            case 7:
                // State 7 holds for two ticks, then the carrying state takes over as in setState
                // case 8.
                if (tickCount >1){
                    if (squad==world.playerCars)
                        setState(10);
                    else
                        setState(9);
                }
                break;
            case 8:
                // Each catch pose holds on its own last frame, which differs by side for poses 17
                // and 18.
                if (pose ==15||pose ==16){
                    frame++;
                    if (frame>2)
                        frame=2;
                } else if (pose ==17){
                    frame++;
                    if (leftSide){
                        if (frame>1)
                            frame=1;
                    } else if (frame>3)
                        frame=3;
                } else if (pose ==18){
                    frame++;
                    if (leftSide){
                        if (frame>2)
                            frame=2;
                    } else if (frame>5)
                        frame=5;
                }
                // After 15 ticks the catch ends: the unit faces the field, speed is cleared
                // and it goes to 10 or 9.
                if (tickCount >15){
                    frame=0;
                    if (leftSide)
                        pose=3;
                    else
                        pose=0;
                    // The ball is put back on the ground before the carrying state starts.
                    world.ballHeight=0;
                    if (squad==world.playerCars)
                        setState(10);
                    else
                        setState(9);
                }
                break;
            case 9: {
                // A kind-0 carrier can still dive, but tryDive only fires for a loose ball.
                if (kind ==0&&tryDive())
                    break;
                // The pose from before this tick's decisions is kept so that any turn below can be
                // smoothed.
                int previousPose=pose;
                // findTarget checks five directions around the current pose; the unit found is
                // flagged so draw shows its marker.
                int slot=-1;
                // Each list is the facing pose with its two neighbours on each side, a half circle
                // centred on the direction the carrier faces. For example, pose 0 (left) searches
                // up, up-left, left, down-left and down.
                if (pose ==0)
                    slot= world.findTarget(squad, this, 6, 1, 0, 2, 7);
                else if (pose ==1)
                    slot= world.findTarget(squad, this, 4, 6, 1, 0, 2);
                else if (pose ==2)
                    slot= world.findTarget(squad, this, 1, 0, 2, 7, 5);
                else if (pose ==3)
                    slot= world.findTarget(squad, this, 7, 5, 3, 4, 6);
                else if (pose ==4)
                    slot= world.findTarget(squad, this, 5, 3, 4, 6, 1);
                else if (pose ==5)
                    slot= world.findTarget(squad, this, 2, 7, 5, 3, 4);
                else if (pose ==6)
                    slot= world.findTarget(squad, this, 3, 4, 6, 1, 0);
                else if (pose ==7)
                    slot= world.findTarget(squad, this, 0, 2, 7, 5, 3);
                // The chosen teammate's flag makes draw show its marker.
                if (slot!=-1)
                    squad[slot].targeted=true;
                // A kind-0 carrier faces the field and holds the ball for 40 ticks before
                // throwing.
                if (kind ==0) {
                    if (leftSide)
                        pose=3;
                    else
                        pose=0;
                    if (tickCount <40)
                        break;
                    // The receiver index is random and clamped to the range 7..carCount-1. For
                    // example, with carCount 11 it is nextRandom(7)+7, capped at 10.
                    int receiver=world.nextRandom(world.carCount -4)+7;
                    if (receiver<7)
                        receiver=7;
                    if (receiver>= world.carCount -1)
                        receiver= world.carCount -1;
                    world.targetX=squad[receiver].drawX;
                    world.targetY=squad[receiver].drawY;
                    setState(6);
                } else if (tickCount>=thinkInterval){
                    // roll is drawn from 92 plus bonus. Values from 30 to 59 turn one way and 60
                    // to 89 the other, while 90 and above kick. Zone bonuses push it up. For
                    // example, with bonus 20 a roll of 75 turns to pose 1 or 4.
                    int range=92+bonus;
                    int roll= world.nextRandom(range);
                    // The main decision happens with a chance of attackChance out of 255.
                    if ( world.nextRandom(255)< attackChance){
                        if (!leftSide){
                            // For this side, the last 150 pixels of height add twice the bonus,
                            // and the last 50 pixels add 1000, which always gives a kick.
                            if (drawY>(world.trackHeight-150<<8))
                                roll+=bonus<<1;
                            if (drawY>(world.trackHeight-50<<8))
                                roll+=1000;
                            // A roll under 30, or a unit already facing pose 3, resets the facing
                            // to pose 0.
                            if (roll>=30&&pose!=3){
                                if (roll<60)
                                    pose=2;
                                else if (roll<90)
                                    pose=1;
                                else {
                                    // Within intelligence pixels of the bottom or top edge, a
                                    // diagonal or vertical heading toward that edge is
                                    // straightened to pose 0 before kicking.
                                    if ((pose ==2||pose ==7||pose ==5)&&drawY>(world.trackHeight- intelligence<<8))
                                        pose=0;
                                    else if ((pose ==1||pose ==6||pose ==4)&&drawY<(intelligence<<8))
                                        pose=0;
                                    kick=1;
                                    // About 16 times in 255, the kick is hard.
                                    if ( world.nextRandom(255)<16)
                                        hardKick=true;
                                }
                            } else
                                pose=0;
                        } else {
                            // For the left side the zones are measured from the top: within 150
                            // pixels (38400) the roll gains twice the bonus, and within 50 pixels
                            // (12800) it gains 1000.
                            if (drawY<38400)
                                roll+=bonus<<1;
                            if (drawY<12800)
                                roll+=1000;
                            // A roll under 30, or a unit already facing pose 0, resets the facing
                            // to pose 3.
                            if (roll>=30&&pose!=0){
                                if (roll<60)
                                    pose=5;
                                else if (roll<90)
                                    pose=4;
                                else {
                                    if ((pose ==2||pose ==7||pose ==5)&&drawY>(world.trackHeight- intelligence<<8))
                                        pose=3;
                                    else if ((pose ==1||pose ==6||pose ==4)&&drawY<(intelligence<<8))
                                        pose=3;
                                    kick=1;
                                    if (world.nextRandom(255) < 16)
                                        hardKick = true;
                                }
                            } else
                                pose=3;
                        }
                    } else if ( world.nextRandom(143)< attackChance){
                        // The fallback chance, attackChance out of 143, can only kick. With no
                        // zone bonus, that needs a roll above 90, near the top of its range.
                        if (!leftSide){
                            if (drawY>(world.trackHeight-150<<8))
                                roll+=bonus<<1;
                            if (drawY>(world.trackHeight-50<<8))
                                roll+=1000;
                            if (roll>90)
                                kick=1;
                        } else {
                            if (drawY<38400)
                                roll+=bonus<<1;
                            if (drawY<12800)
                                roll+=1000;
                            if (roll>90)
                                kick=1;
                        }
                    }
                    // The walk frame advances once per decision, with the same 4- or 5-frame cycle
                    // as the other states.
                    tickCount=0;
                    frame++;
                    int lastFrame=4;
                    if (pose ==1||pose ==2||pose ==4||pose ==5)
                        lastFrame=5;
                    if (frame>lastFrame)
                        frame=1;
                }
                // Within 20 pixels of the top, upward headings flip downward, and within 52 pixels
                // of the bottom, downward headings flip upward. The smoothing step then makes this
                // a single 45-degree turn. For example, pose 6 flipping to 7 becomes pose 1.
                if (drawY<5120) {
                    if (pose ==6)
                        pose=7;
                    if (pose ==4)
                        pose=5;
                    if (pose ==1)
                        pose=0;
                } else if (drawY>(world.trackHeight-52<<8)){
                    if (pose ==2)
                        pose=0;
                    if (pose ==7)
                        pose=6;
                    if (pose ==5)
                        pose=4;
                }
                // On any turn, stepCount is zeroed so the dribble restarts with the ball at the
                // carrier's feet.
                if (previousPose!=pose){
                    pose=smoothDirection(pose,previousPose);

                    stepCount=0;
                    int lastFrame=4;
                    if (pose ==1||pose ==2||pose ==4||pose ==5)
                        lastFrame=5;
                    if (frame>lastFrame)
                        frame=1;
                }
                if (hasBall){
                    if (!chargeMaxed) {
                        // The dribble pushes the ball out for 6 ticks (stepCount rising by 2 to
                        // 12) and then draws it back one per tick. speed peaks at 512 when
                        // stepCount is 4 and is zero from 8 upward.
                        stepCount += 2;
                        if (stepCount > 12) {
                            stepCount = 12;
                            chargeMaxed = true;
                        }
                        if (stepCount <= 4) {
                            world.ballHeight = stepCount << 7;
                        } else {
                            world.ballHeight = (8 - stepCount) << 7;
                            if (world.ballHeight < 0)
                                world.ballHeight = 0;
                        }
                    } else {
                        // On the way back, stepCount drops by one each tick and the ball stays on
                        // the ground until the push starts again from zero.
                        stepCount--;
                        if (stepCount <= 0) {
                            stepCount = 0;
                            chargeMaxed = false;
                        }
                        world.ballHeight=0;
                    }
                }else
                    sprinting=false;
                // An automatic carrier moves every tick, at the reduced carrying speed that move()
                // applies.
                move();
                break;
            }
            case 10: {
                // walking decides whether the unit moves and animates this tick. Without any key
                // it just stands.
                int walking=0;
                int previousPose=pose;
                // The left and right keys take priority and combine with up or down for diagonals.
                // Up or down alone gives pose 6 or 7. With no key held, the previous pose is kept.
                if (world.leftHoldTime >0){
                    if (world.upHoldTime >0)
                        pose=1;
                    else
                        if (world.downHoldTime >0)
                            pose=2;
                        else
                            pose=0;
                    walking=1;
                } else if (world.rightHoldTime >0){
                    if (world.upHoldTime >0)
                        pose=4;
                    else
                        if (world.downHoldTime >0)
                            pose=5;
                        else
                            pose=3;
                    walking=1;
                } else if (world.upHoldTime >0){
                    pose=6;
                    walking=1;
                } else if (world.downHoldTime >0){
                    pose=7;
                    walking=1;
                }
                // Key turns are smoothed in the same way as the AI turns, so reversing direction
                // takes several ticks.
                if (previousPose!=pose){
                    pose=smoothDirection(pose,previousPose);

                    stepCount=0;
                    int lastFrame=4;
                    if (pose ==1||pose ==2||pose ==4||pose ==5)
                        lastFrame=5;
                    if (frame>lastFrame)
                        frame=1;
                }
                // The standing frame is set whenever no key is held.
                if (world.upHoldTime ==0&&world.downHoldTime ==0&&world.leftHoldTime ==0&&world.rightHoldTime ==0)
                    frame=0;
                // When the ball is out of play and the opponents own it, the controlled unit walks
                // up or down on its own, depending on its side.
                if (!world.inPlay&&world.focusIndex != -1&&world.focusCar !=null&&world.focusCar.squad != squad){
                    if (leftSide)
                        pose=6;
                    else
                        pose=7;
                    walking=1;
                }
                // A kind-0 unit under control can still dive, and the dive replaces the rest of
                // this tick.
                if (kind==0&&tryDive())
                    break;
                if (!hasBall){
                    // Without the ball, the controlled unit claims it within 10 pixels while play
                    // is running.
                    if(world.inPlay&&dx>=-2560&&dy>=-2560&&dx<=2560&&dy<=2560){
                        previousHolder=world.focusCar;
                        claimHeight= world.ballHeight;
                        if (world.claimBall(this))
                            setState(8);
                    } else if (world.keyAction&&kind !=0&&dx>=-10240&&dy>=-10240&&dx<=10240&&dy<=10240
                            &&world.focusIndex != -1&&world.focusCar !=null&&world.focusCar.squad!=squad){
                        // Pressing action within 40 pixels of an opponent holding the ball starts
                        // the slide tackle in state 11.
                        setState(11);
                        break;
                    }
                } else {
                    // With the ball, the pass target in the half circle ahead is marked every
                    // tick, as in state 9.
                    int slot=-1;
                    if (pose == 0)
                        slot = world.findTarget(squad, this, 6, 1, 0, 2, 7);
                    else if (pose == 1)
                        slot = world.findTarget(squad, this, 4, 6, 1, 0, 2);
                    else if (pose == 2)
                        slot = world.findTarget(squad, this, 1, 0, 2, 7, 5);
                    else if (pose == 3)
                        slot = world.findTarget(squad, this, 7, 5, 3, 4, 6);
                    else if (pose == 4)
                        slot = world.findTarget(squad, this, 5, 3, 4, 6, 1);
                    else if (pose == 5)
                        slot = world.findTarget(squad, this, 2, 7, 5, 3, 4);
                    else if (pose == 6)
                        slot = world.findTarget(squad, this, 3, 4, 6, 1, 0);
                    else if (pose == 7)
                        slot = world.findTarget(squad, this, 0, 2, 7, 5, 3);
                    if (slot != -1)
                        squad[slot].targeted = true;
                }
                if (walking == 1) {
                    // Sprinting shortens the animation interval by one tick, so the legs move
                    // faster. The test uses >, so the frame advances every interval+1 ticks.
                    int interval=thinkInterval;
                    if (sprinting)
                        interval--;
                    if (tickCount>interval) {
                        tickCount=0;
                        int lastFrame=4;
                        frame++;
                        if (pose == 1 || pose == 2 || pose == 4 || pose == 5)
                            lastFrame=5;
                        if (frame>lastFrame)
                            frame=1;
                    }
                    // The controlled dribble follows the same push-and-return cycle on stepCount
                    // as state 9, but only while walking.
                    if (hasBall){
                        if (!chargeMaxed) {
                            stepCount += 2;
                            if (stepCount > 12) {
                                stepCount = 12;
                                chargeMaxed = true;
                            }
                            if (stepCount <= 4) {
                                world.ballHeight = stepCount << 7;
                            } else {
                                world.ballHeight = (8 - stepCount) << 7;
                                if (world.ballHeight < 0)
                                    world.ballHeight = 0;
                            }
                        } else {
                            stepCount--;
                            if (stepCount <= 0) {
                                stepCount = 0;
                                chargeMaxed = false;
                            }
                            world.ballHeight = 0;
                        }
                    }
                    // move() runs only while a direction is held or forced.
                    move();
                } else {
                    // Standing still resets the dribble so the ball sits at the carrier's feet.
                    stepCount = 0;
                    chargeMaxed = false;
                }
                // The boost key always sends a hard kick this tick.
                if (world.keyBoost)
                {
                    kick=1;
                    hardKick=true;
                }
                // Pass plays a sound here and again at the kick below; a tackle held longer than 8
                // also sets hardKick.
                if (!world.keyAction&&world.prevKeyAction)
                {
                    // A kick is made on the tick the action key is released, not while it is held.
                    kick = 1;
                    world.game.playSfx(0,1);
                    if (world.actionHoldTime >8)
                        hardKick=true;
                }
                break;
            }
            case 11: {
                // The slide moves every tick along the current pose.
                move();
                int count = world.carCount;
                Unit[] opponents;
                if (leftSide)
                    opponents= world.blueCars;
                else
                    opponents= world.redCars;
                // Unlike state 5, every opponent within 10 pixels is knocked down, with no random
                // roll.
                for (int n = 0; n < count; n++) {
                    int otherDx = opponents[n].drawX - drawX;
                    int otherDy = opponents[n].drawY - drawY;
                    if (otherDx >= -2560 && otherDy >= -2560 && otherDx <= 2560 && otherDy <= 2560){
                        if (world.focusIndex != -1)
                            world.kickBall(opponents[n], opponents[n].drawX - (otherDx * 6), opponents[n].drawY - (otherDy * 6), false);
                        world.selectedIndex = kind;
                        opponents[n].setState(3);
                    }
                }
                // As in state 5, dx/dy hold the ball's offset taken at the start of the tick.
                if (dx>=-2560&&dy>=-2560&&dx<=2560&&dy<=2560){
                    previousHolder=world.focusCar;
                    claimHeight= world.ballHeight;
                    if (world.claimBall(this))
                        setState(8);
                    break;
                }
                // A slide that claims nothing goes back to player control after about 10 ticks.
                if (tickCount >10)
                    setState(10);
                break;
            }
            case 12:
                // The frame advances every third tick until it reaches 10, and then the unit
                // stands.
                if (tickCount >2){
                    tickCount=0;
                    frame++;
                    if (frame>=10){
                        frame=10;
                        setState(0);
                    }
                }
                break;
        }
        // Placement runs after the state logic, so a pose or frame changed this tick is already
        // reflected. A state that dropped the ball this tick skips it.
        if (hasBall){
            // There are three placements: held in the hands at a height that depends on pose,
            // raised in state 7, or on the ground at the feet.
            if (ballInHands){
                // Kind 0 carrying (ballInHands) sets a fixed speed; the pose 15/16 catches
                // change it per frame.
                world.ballHeight=3840;
                if (pose ==0){
                    world.ballX =drawX-512;
                    world.ballY =drawY;
                } else if (pose ==1){
                    world.ballX =drawX-128;
                    world.ballY =drawY-640;
                } else if (pose ==2){
                    world.ballX =drawX-512;
                    world.ballY =drawY+256;
                } else if (pose ==3){
                    world.ballX =drawX+768;
                    world.ballY =drawY;
                } else if (pose ==4){
                    world.ballX =drawX+896;
                    world.ballY =drawY-384;
                } else if (pose ==5){
                    world.ballX =drawX+384;
                    world.ballY =drawY+128;
                } else if (pose ==6){
                    world.ballX =drawX+384;
                    world.ballY =drawY-1024;
                } else if (pose ==7){
                    world.ballX =drawX;
                    world.ballY =drawY+256;
                } else if (pose ==9){
                    world.ballX =drawX+1536;
                    world.ballY =drawY-512;
                } else if (pose ==10){
                    world.ballX =drawX-256;
                    world.ballY =drawY-512;
                } else if (pose ==15){
                    // The short throw keeps the ball low beside the unit for frames 0 to 2, lifts
                    // it overhead at frame 3 and holds it high after that.
                    if (frame<3){
                        world.ballX =drawX+1536;
                        world.ballY =drawY-512;
                        world.ballHeight=0;
                    } else if (frame==3){
                        world.ballX =drawX;
                        world.ballY =drawY;
                        world.ballHeight =7168;
                    } else {
                        world.ballX =drawX+1536;
                        world.ballY =drawY;
                        world.ballHeight =6656;
                    }
                } else if (pose ==16){
                    if (frame<3){
                        world.ballX =drawX-512;
                        world.ballY =drawY-512;
                        world.ballHeight=0;
                    } else if (frame==3){
                        world.ballX =drawX+1152;
                        world.ballY =drawY;
                        world.ballHeight =7168;
                    } else {
                        world.ballX =drawX-512;
                        world.ballY =drawY;
                        world.ballHeight =6656;
                    }
                } else if (pose ==17){
                    // For the middle-height catch, the ball sits on one side for frames 0 and 1
                    // and on the other side from frame 2.
                    if (frame<=1)
                        world.ballX =drawX+1664;
                    else
                        world.ballX =drawX-768;
                    world.ballY =drawY-1024;
                    world.ballHeight =1536;
                } else if (pose ==18){
                    if (frame<=2)
                        world.ballX =drawX+384;
                    else
                        world.ballX =drawX+256;
                    world.ballY =drawY-512;
                    world.ballHeight =3584;
                }
            } else if (state==7){
                // In state 7 the ball is held at a fixed height of 4352, slightly offset for each
                // walking pose.
                world.ballHeight=4352;
                if (pose ==0){
                    world.ballX =drawX;
                    world.ballY =drawY-256;
                } else if (pose ==1){
                    world.ballX =drawX-128;
                    world.ballY =drawY-640;
                } else if (pose ==2){
                    world.ballX =drawX;
                    world.ballY =drawY+128;
                } else if (pose ==3){
                    world.ballX =drawX+640;
                    world.ballY =drawY-256;
                } else if (pose ==4){
                    world.ballX =drawX+640;
                    world.ballY =drawY-640;
                } else if (pose ==5){
                    world.ballX =drawX+512;
                    world.ballY =drawY+256;
                } else if (pose ==6){
                    world.ballX =drawX+256;
                    world.ballY =drawY-768;
                } else if (pose ==7){
                    world.ballX =drawX+256;
                    world.ballY =drawY+256;
                }
            } else
            {
                // Ground dribble: the ball sits a few pixels ahead of the feet in the facing
                // direction, plus the dribble reach.
                world.ballHeight=0;
                // reach is stepCount×128. At the full push, stepCount 12 gives 1536, 6 pixels
                // further out. Diagonals use 80% of it on each axis, which here is 1228.
                int reach=stepCount<<7;
                int diagReach=8*reach/10;
                if (pose ==0){
                    world.ballX =drawX-384-reach;
                    world.ballY =drawY-128;
                } else if (pose ==1){
                    world.ballX =drawX-384-diagReach;
                    world.ballY =drawY-384-diagReach;
                } else if (pose ==2){
                    world.ballX =drawX-256-diagReach;
                    world.ballY =drawY+128+diagReach;
                } else if (pose ==3){
                    world.ballX =drawX+384+reach;
                    world.ballY =drawY-128;
                } else if (pose ==4) {
                    world.ballX =drawX+384+diagReach;
                    world.ballY =drawY-384-diagReach;
                } else if (pose ==5){
                    world.ballX =drawX+256+diagReach;
                    world.ballY =drawY+128+diagReach;
                } else if (pose ==6){
                    world.ballX =drawX;
                    world.ballY =drawY-512-reach;
                } else
                    if (pose ==7){
                        world.ballX =drawX;
                        world.ballY =drawY+128+reach;
                    }
            }
            // Every placement is raised by one pixel.
            world.ballY-=256;
            // The kick is passed to chooseKick only after the ball has been placed this tick, so
            // it starts from the carrier's current position.
            if (kick==1){
                world.chooseKick(this, true, hardKick);
                world.game.playSfx(0,1);
            }
        }

    }

    /**
     * Checks whether the ball is loose or held by the other squad and moving toward this
     * unit's goal area; if so, enters the dive state.
     * @return true if the dive state was entered
     */
    private boolean tryDive() {
        boolean dive=false;
        // The dive test runs only on every fourth world tick.
        if ((world.stateTimer&3)!=0)
            return false;
        // Dives are only possible in world state 2.
        if (world.state!=2)
            return false;
        // The ball must be within 96 pixels (24576) of this unit's own edge.
        if (leftSide){
            if (world.ballX>24576)
                return false;
        } else if (world.ballX<(world.trackWidth-96<<8))
            return false;
        // The ball must also lie between topLimit and bottomLimit, with 32 pixels (8192) of slack
        // at each end.
        if (world.ballY<world.topLimit-8192)
            return false;
        if (world.ballY>world.bottomLimit+8192)
            return false;
        // An owned ball never triggers a dive.
        if (world.focusIndex != -1)
            return false;
        // With the ball loose, a focusCar from this unit's own squad rules the dive out. Otherwise
        // the only test is whether the ball is moving toward this unit's edge.
        if (world.focusCar !=null){
            if (world.focusCar.squad!=squad){
                if (leftSide){
                    if (world.velX<0)
                        dive=true;
                } else if (world.velX>0)
                    dive=true;
            }
        } else if (leftSide){
            if (world.velX<0)
                dive=true;
        } else if (world.velX>0)
            dive=true;
        // setState(4) may itself fall back to state 0 for a ball that is slow vertically. The
        // method still returns true, so the caller skips the rest of its tick.
        if (dive)
            setState(4);
        return dive;
    }

    /**
     * Step the unit along its pose direction at its current speed, with a speed boost while
     * sprinting, and keep kind-0 units inside their zone.
     */
    private void move() {
        // The base step is taken before the reroll, so a new moveSpeed first applies on the next
        // call.
        int step=moveSpeed;
        // Every 20 or more moves, moveSpeed is rolled again at speed plus up to a quarter of it.
        moveTimer--;
        if (moveTimer<=0){
            moveTimer=20+ world.nextRandom(20);
            moveSpeed= speed + world.nextRandom(speed >>2);
        }
        // sprinting is worked out again on every call and is read by state 10 for its animation
        // timing.
        sprinting=false;
        // The sprint rules apply only in the carrying states 9 and 10.
        if (state==10||state==9) {
            if (hasBall) {
                // carryMoves is reset by setState, so sprinting begins only after more than 20 moves
                // in the same state.
                if (carryMoves++ > 20)
                    sprinting = true;
                else
                    sprinting = false;
            }
            // bumpFlag forces a sprint for the player-controlled squad, with or without the ball.
            if (squad== world.playerCars&& world.bumpFlag)
                sprinting = true;
            if (sprinting) {
                sprintCount++;
                // A sprint gives extra speed for 47 moves, then sprintCount drops to -64 so the boost
                // stops until it counts back up past zero.
                if (sprintCount > 0 && sprintCount < 48) {
                    step += (speed >> 1) + world.nextRandom(speed >> 3);
                } else if (sprintCount > 0) {
                    sprintCount = -64;
                }
            }
        } else if (state==0&& world.focusCar !=null) {
            // In state 0 units run faster while the ball carrier still has the ball.
            if (world.focusCar.hasBall) {
                // The extra speed is half the base speed plus a small random part, the same boost
                // as a sprint.
                step+=(speed>>1)+ world.nextRandom(speed >>3);
                sprinting=true;
            }
        }
        // The carrier moves at 200/256, about 78% of the step. For example, a step of 512 drops to
        // 400.
        if (hasBall)
            step=(step*200)>>8;
        // Diagonal moves use 70% of the step on each axis, close to 1/√2. For example, a step of
        // 400 gives 280 on each axis.
        int diagX=7*step/10;
        int diagY=7*step/10;
        // Only poses 0 to 7 move the unit. The special poses leave drawX/drawY unchanged.
        if (pose==0)
            drawX-=step;
        else if (pose==1){
            drawX-=diagX;
            drawY-=diagY;
        } else if (pose==2){
            drawX-=diagX;
            drawY+=diagY;
        } else if (pose==3)
            drawX+=step;
        else if (pose==4){
            drawX+=diagX;
            drawY-=diagY;
        } else if (pose==5){
            drawX+=diagX;
            drawY+=diagY;
        } else if (pose==6)
            drawY-=step;
        else if (pose==7)
            drawY+=step;
        // Kind 0 is held in a box in world states other than 29 and 33: 9 to 76 pixels (2304 to
        // 19456) from its own edge, and within 88 pixels (22528) of the vertical centre.
        if (kind ==0&& world.state !=29&& world.state !=33){
            if (leftSide){
                // Hitting the box edge while carrying resets stepCount, which pulls the dribbled
                // ball back to the feet.
                if (drawX<2304){
                    drawX=2304;
                    if (hasBall)
                        stepCount=0;
                } else if (drawX>19456){
                    drawX=19456;
                    if (hasBall)
                        stepCount=0;
                }
                // trackHeight<<7 is half the height in 1/256 pixels, which is the field's vertical
                // centre.
                int centerY=(world.trackHeight<<7);
                if (drawY>centerY+22528){
                    drawY=centerY+22528;
                    if (hasBall)
                        stepCount=0;
                } else if (drawY<centerY-22528){
                    drawY=centerY-22528;
                    if (hasBall)
                        stepCount=0;
                }
            } else {
                // The right-side box mirrors the left one from the right edge.
                int fullWidth=world.trackWidth<<8;
                if (drawX>fullWidth-2304){
                    drawX=fullWidth-2304;
                    if (hasBall)
                        stepCount=0;
                } else if (drawX<fullWidth-19456){
                    drawX=fullWidth-19456;
                    if (hasBall)
                        stepCount=0;
                }
                int centerY=(world.trackHeight<<7);
                if (drawY>centerY+22528){
                    drawY=centerY+22528;
                    if (hasBall)
                        stepCount=0;
                } else if (drawY<centerY-22528){
                    drawY=centerY-22528;
                    if (hasBall)
                        stepCount=0;
                }
            }
        }

    }

    /**
     * Map a movement vector to one of the eight walking poses.
     */
    public static int directionOf(int dx, int dy)
    {
        // One axis is treated as dominant when it is at least twice the other, and anything
        // between is a diagonal. For example, (10,3) gives 3, (10,6) gives 5 and (2,10) gives 7.
        int dx2 = dx * 2;
        int dy2 = dy * 2;
        // A zero offset falls into this branch and returns pose 3.
        if (dx >= 0) {
            if (dy >= 0) {
                if (dx >= dy2)
                    return  3;
                if (dy >= dx2)
                    return  7;
                else
                    return  5;
            } else {
                if (dx >= -dy2)
                    return  3;
                if (-dy >= dx2)
                    return  6;
                else
                    return  4;
            }
        } else {
            if (dy >= 0) {
                if (-dx >= dy2)
                    return  0;
                if (dy >= -dx2)
                    return  7;
                else
                    return  2;
            }

            // In the up-left quadrant the tests are strict, so a tie such as (-10,-5) gives
            // diagonal pose 1, while (10,-5) in the up-right quadrant gives pose 3.
            if (dx < dy2)
                return  0;
            if (dy < dx2)
                return  6;
            else
                return  1;
        }
    }

    /**
     * Squared pixel distance from this unit to (x,y).
     * @return the distance (squared) in pixels
     */
    public final int distanceSquared(int x, int y) {
        // x and y must be in whole pixels, while drawX/drawY are converted from 1/256 units.
        int dx=x-(drawX>>8);
        int dy=y-(drawY>>8);
        return dx*dx+dy*dy;
    }

    /**
     * Draw this unit's current pose / animation frame, plus the marker images for a targeted
     * or engaged unit.
     */
    public final void draw(Graphics g, int offsetX, int offsetY,boolean showMarkers) {
        // Screen coordinates are the pixel position plus the caller's scroll offset.
        int x=drawX>>8;
        int y=drawY>>8;
        // The 15×13 marker is centred on the unit's position, 7 pixels left and up.
        int x1=x+offsetX-7;
        int y1=y+offsetY-7;
        // A marked pass target on the left side shows the second 15-pixel cell of circleImage. An
        // engaged unit in state 10 or above shows the first cell.
        if (leftSide&&targeted){
            if (showMarkers) {
                g.setClip(x1, y1, 15,13);
                g.drawImage(world.game.circleImage, x1 - 15, y1, 20);
            }
        }
        if (engaged&&showMarkers&&state>=10) {
            g.setClip(x1, y1, 15, 13);
            g.drawImage(world.game.circleImage, x1, y1, 20);
        }
        // The sprite's top-left corner is 4 pixels left of and 15 pixels above the unit's
        // position, so the feet are at the position.
        x=x+offsetX-4;
        y=y+offsetY-15;
        // The walking poses 0 to 7 are 15-pixel rows with 9-pixel frame columns. The clip window
        // picks one cell out of the sheet, and anchor 20 is top-left.
        if (pose<=7){
            // Frame 7 shows a narrower 7-pixel cell.
            if (frame==7){
                g.setClip(x,y,7,15);
                g.drawImage(image, x - 9 * frame, y - 15 * pose, 20);
            } else
                if (frame==10){
                    // Frame 10 is 13 pixels wide and drawn 13 pixels lower.
                    y+=13;
                    g.setClip(x,y,13,15);
                    g.drawImage(image, x - 9 * frame, y - 15 * pose, 20);
                } else {
                    g.setClip(x, y, 9, 15);
                    g.drawImage(image, x - 9 * frame, y - 15 * pose, 20);
                }
        } else {
            // Pose 18 uses a 17-pixel-tall cell raised by 2 pixels.
            if (pose ==18){
                y-=2;
                g.setClip(x,y,9,17);
                g.drawImage(image, x - 9 * frame, y - 15 * pose, 20);
            } else if (pose ==15||pose ==16){
                // The short throw poses use 11-pixel columns for frames 0 to 2. From frame 3 they
                // switch to 9-pixel columns shifted left by 6.
                if (frame<3){
                    g.setClip(x,y,11,15);
                    g.drawImage(image, x - 11 * frame, y - 15 * pose, 20);
                } else {
                    g.setClip(x,y,9,15);
                    g.drawImage(image, x - 9 * frame-6, y - 15 * pose, 20);
                }
            } else if (pose ==8){
                // The knockdown pose 8 uses 9-pixel columns up to frame 3 and 11-pixel columns,
                // shifted by 8, after that.
                if (frame<4){
                    g.setClip(x,y,9,15);
                    g.drawImage(image, x - 9 * frame, y - 15 * pose, 20);
                }
                else
                {
                    g.setClip(x,y,11,15);
                    g.drawImage(image, x - 11 * frame+8, y - 15 * pose, 20);
                }
            } else {
                // The other special poses use 11-pixel frame columns.
                g.setClip(x,y,11,15);
                g.drawImage(image, x - 11 * frame, y - 15 * pose, 20);
            }
        }
    }

    private GameWorld world;
    public int homeX;

    public int homeY;
    /**
     * Pixel offsets toward the advance and retreat anchors. The positioning code multiplies them
     * by a weight of 0..255 to get 1/256-pixel shifts.
     */
    public int advanceDx;
    public int advanceDy;
    public int retreatDx;
    public int retreatDy;

    /**
     * Added to the positioning bias. A higher value makes the unit stand further forward.
     */
    private int attackLevel;
    private int speed;
    /**
     * The current per-move step in 1/256 pixels, rolled again in move() from speed.
     */
    private int moveSpeed;
    private int moveTimer;
    /**
     * The number of ticks between decisions, 2 to 5, derived from speed.
     */
    private int thinkInterval;
    private int bonus;
    private int attackChance;
    private int intelligence;
    private int attackLimit;
    private int foulChance;
    /**
     * The ball's holder recorded just before a claim. setState(8) uses it to pick a pickup or a
     * catch.
     */
    private Unit previousHolder;
    /**
     * The ball height at the moment of the claim, which chooses the catch pose.
     */
    private int claimHeight;
    private boolean sprinting;
    private int maxX;
    private int minX;
    private int maxY;
    private int minY;
    /**
     * Counts moves while sprinting. It is not reset by setState, so the sprint limit carries
     * across states.
     */
    private int sprintCount;
    /**
     * Dribble distance, from 0 to 12. It scales how far ahead of the feet the ball is placed.
     */
    private int stepCount;
    /**
     * True while the dribble is drawing the ball back toward the feet.
     */
    private boolean chargeMaxed;

    public boolean active;
    /**
     * The current behaviour. It should be changed through setState so that the counters and setup
     * are applied.
     */
    public int state;
    public int frame;
    /**
     * 0 to 7 are the walking directions returned by directionOf. Higher values select special
     * animation rows.
     */
    public int pose;
    /**
     * Kind 0 has its own zone, dive and throw rules. kind is also used as this unit's index in
     * squad.
     */
    public int kind;
    public boolean hasBall;
    public boolean ballInHands;
    public boolean engaged;
    /**
     * The positioning target in 1/256 pixels, rebuilt by steer or update.
     */
    public int posX;
    public int posY;
    /**
     * Counts down every tick. It sets how long a chase lasts and how long a unit waits before
     * chasing again.
     */
    private int cooldown;

    /**
     * The actual position in 1/256 pixels, used for movement, ball placement and drawing.
     */
    public int drawX;
    public int drawY;
    public int accuracy;
    private int tickCount;
    /**
     * Tackle and claim pressure built up while near an opponent holding the ball. It is reset by
     * setState.
     */
    private int pressure;
    public int bookings;
    public Unit[] squad;
    /**
     * Rolled when a tackle starts. It decides whether nearby opponents are knocked down.
     */
    private boolean roughTackle;
    /**
     * Counts the moves made while carrying the ball in the current state. More than 20 starts a
     * sprint.
     */
    private int carryMoves;
    private int wanderDx;
    /**
     * Ticks left before a new wander offset is rolled.
     */
    private int wanderTimer;
    private Image image;
    private int wanderDy;
    public boolean leftSide;
    /**
     * Set when this unit is picked as a pass target. draw uses it to show the marker.
     */
    public boolean targeted;
}

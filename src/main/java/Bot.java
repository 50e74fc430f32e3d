/*
 * Simulates one footballer on the pitch: each tick updateAi builds a formation target in posX/posY
 * from the spawn point and the ball, then runs the behaviour chosen by the numeric state, moving
 * the real position xFixed/yFixed through move and asking Pitch to take, kick or release the ball.
 * States change only through setState, which resets the per-state counters and may chain straight
 * into another state. Ball position, ownership, key flags and game phase are all read from and
 * written to the shared Pitch, so bots affect each other only through it and through direct
 * setState calls on peers or opponents. At the end of each updateAi the ball is pinned to the bot
 * holding it, and paint draws the sprite frame chosen by facing and animStep.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A constructor or resetAt call must come before updateAi, because both fill in the corner offsets
 * and spawn point that the formation code reads every tick.
 */
class Bot
  implements Actor
{

	/**
	 * Index of this bot within peers; pitch.controlledIndex stores it, and index 0 gets the
	 * goal-guarding rules in tryTackle, move and states 0, 1, 8 and 9.
	 */
	public int teamIndex;

	/**
	 * Values 0 to 7 are the walking directions of move (0 left, 1 up-left, 2 down-left, 3 right, 4
	 * up-right, 5 down-right, 6 up, 7 down, y growing downward); larger values are special poses,
	 * and paint uses the value as the sprite row.
	 */
	public int facing;

	/**
	 * Sprite column within the row chosen by facing; walking cycles it through 1..4, or 1..5 on
	 * diagonals, and 0 is the standing frame.
	 */
	public int animStep;

	/**
	 * When false, setState and updateAi return at once, so the bot freezes where it is.
	 */
	public boolean active;

	public int reserved;

	/**
	 * Ticks since the last setState; states compare it with their thresholds, and some reset it to
	 * pace their animation.
	 */
	private int stateTimer;

	/**
	 * Current behaviour number; change it only through setState so the timers, hitCount and pose
	 * are set up.
	 */
	public int state;
	public boolean facingRight;
	public boolean engaged;
	public boolean chasing;
	/**
	 * Set when findPassTarget picks this bot; paint then draws a marker or an off-screen arrow for
	 * it.
	 */
	public boolean marked;

	/**
	 * Formation target, 256 units per pixel like xFixed; updateAi rebuilds it from spawnX/spawnY
	 * every tick.
	 */
	public int posX;
	public int posY;

	public int spawnX;
	public int spawnY;

	private Pitch pitch;

	private Game game;

	/**
	 * Distance moved per move call, re-rolled around baseSpeed by move.
	 */
	private int stepSize;
	private int thinkTimer;
	/**
	 * Distance in pixels that the dribbled ball sits ahead of the feet; it rises and falls while
	 * the holder walks, and kickDone marks the falling half of that cycle.
	 */
	private int kickPower;
	private boolean kickDone;
	/**
	 * lastEnemy and enemyDist capture pitch.ballHolder and pitch.ballHeight just before
	 * tryTakeBall, and setState(8) uses them to choose the catch pose.
	 */
	private Bot lastEnemy;
	private int enemyDist;

	/**
	 * Actual position with 256 units per pixel; paint and distanceSqTo shift it down by 8 to get
	 * pixels.
	 */
	public int xFixed;

	public int yFixed;

	private int zoneLo;

	private int zoneHi;
	private int zoneBottom;
	private int zoneTop;
	private int zoneLoCopy;
	private int zoneHiCopy;
	private int prevZoneTop;
	private int prevZoneBottom;
	/**
	 * Counts ticks until a new random offset jitterX/jitterY is drawn for the formation target.
	 */
	private int jitterTimer;
	private int jitterX;
	private int jitterY;
	/**
	 * Offsets from the spawn point to the far corners, pre-shifted right by 8 so that multiplying
	 * by a weight of 0..255 moves the target that fraction of the way to the corner.
	 */
	public int dxRight;
	public int dyDown;
	public int dxLeft;
	public int dyUp;
	/**
	 * Constant added to the ball term before the formation weight is computed; a larger value
	 * moves the target toward the dxRight/dyDown corner for a bot facing right. resetAt stores it
	 * 50 lower than the constructor does.
	 */
	private int heading;
	private int baseSpeed;
	/**
	 * Ticks between decisions in states 0, 1 and 9; smaller is quicker, chosen from skill in the
	 * constructor.
	 */
	private int thinkRate;
	/**
	 * Counts down every tick; entering state 1 sets it to 16 or more, and state 0 needs it below
	 * -48 before chasing an owned ball again.
	 */
	private int coolDown;
	/**
	 * Sprint cycle counter for move: positive values below 48 give the boost, and at 48 it jumps
	 * to -64 for a rest period.
	 */
	private int stuckCount;
	public Bot[] peers;
	/**
	 * Ticks an opponent holding the ball must stay close before this bot lunges (state 5), or,
	 * doubled, before a non-zero index tries to take the ball.
	 */
	private int patience;
	private int hitCount;
	/**
	 * Set by state 8 entry for index 0 after a catch; kicks and ball placement then use the throw
	 * and catch poses 9, 10 and 15 to 18.
	 */
	public boolean charging;
	/**
	 * True while this bot holds the ball; the end of updateAi keeps the ball at its feet, and
	 * setState(3) clears it.
	 */
	public boolean aimed;
	public int rank;
	public int accuracy;

	/**
	 * Out of 255, the chance per decision in state 9 that a dribbler re-picks its direction; when
	 * that roll fails, a second roll under 143 allows a plain release check.
	 */
	private int activity;

	/**
	 * Widens the random roll in state 9 and adds extra weight near the touchlines, making a
	 * release more likely.
	 */
	private int activityKick;

	/**
	 * Recomputed by move on every call; state 10 shortens the walk frame delay while it is set.
	 */
	private boolean sprinting;

	/**
	 * Counts move calls while holding the ball in states 9 and 10; after 20 the holder sprints.
	 */
	private int pauseCount;

	/**
	 * Out of 255, the chance that being knocked down (state 3) raises a foul on the pitch.
	 */
	private int wslizgFaul;

	/**
	 * Out of 255, the chance a dive goes the way the ball is moving; in state 9 also the pixel
	 * width of the touchline bands in which a dribbler turns back straight.
	 */
	private int autIntelligent;

	/**
	 * Rolled on entering state 5 with a 48 in 255 chance; when set, the lunge knocks down
	 * opponents it touches.
	 */
	private boolean rallying;

	/**
	 * Stores the tuning values, precomputes corner offsets, decision rate and zone bounds, then
	 * calls reset so the bot starts at its spawn point in state 0.
	 */
	public Bot(Pitch pitch, Bot[] peers, int speed, int posX, int posY, int farLeft, int farTop, int farRight, int farBottom, int skill, int accuracy, int autIntelligent, int activity, int activityKick, int patience, int wslizgFaul, int teamIndex, boolean facingRight, Game game)
  {
		this.pitch = pitch;
		this.peers = peers;
		this.accuracy = accuracy;
		this.autIntelligent = autIntelligent;
		this.activity = activity;
		this.activityKick = activityKick;
    	this.patience = patience;
    	this.wslizgFaul = wslizgFaul;
    	this.heading = speed;
		this.game = game;
		this.teamIndex = teamIndex;
		this.facingRight = facingRight;
	
		spawnX = posX;
		spawnY = posY;
		this.posX = spawnX;
    	this.posY = spawnY;
		// The shift binds after the subtraction, so the whole offset is divided: an offset of
		// 25600 (100 pixels) gives 100, and a later weight of 128 moves the target by 12800, half
		// way to the corner.
		dxLeft = farLeft - posX >> 8;
		dyUp = farTop - posY >> 8;
		dxRight = farRight - posX >> 8;
		dyDown = farBottom - posY >> 8;
    	active = true;
    	stuckCount = 0;
    	// Higher skill decides more often: skill 600 falls in the third band and gives thinkRate
    	// 3; skill also becomes both the base and the current step size.
    	if(skill <= 256)
    		thinkRate = 5;
    	else
    	if(skill <= 512)
    		thinkRate = 4;
    	else
    	if(skill <= 768)
    		thinkRate = 3;
    	else
    		thinkRate = 2;
    	jitterTimer = 0;
    	jitterX = 0;
    	jitterY = 0;
    	baseSpeed = skill;
    	// The first re-roll of stepSize comes after at least 50 move calls; until then stepSize
    	// equals skill.
    	thinkTimer = 50 + pitch.random(50);
    	stepSize = skill;
    	rank = 0;
    	xFixed = this.posX;
    	yFixed = this.posY;
    	zoneTop = 0;
    	zoneBottom = pitch.height << 8;
    	prevZoneTop = zoneTop << 1;
    	prevZoneBottom = zoneBottom << 1;
    	// For index 0 the zone bounds are offsets from the spawn point, covering 30% to 70% of the
    	// height and the tenth of the width at the nearer end; other bots get absolute column
    	// bounds picked from where they spawn.
    	if(this.teamIndex == 0)
    	{
    		zoneTop = (3 * pitch.height / 10 << 8) - yFixed;
    		zoneBottom = (7 * pitch.height / 10 << 8) - yFixed;
    		if(xFixed < pitch.width / 2 << 8)
    		{
    			zoneLo = -xFixed;
    			zoneHi = (1 * pitch.width / 10 << 8) - xFixed;
    		} else
    		{
    			zoneLo = (9 * pitch.width / 10 << 8) - xFixed;
    			zoneHi = (pitch.width << 8) - xFixed;
    		}
    		zoneLoCopy = zoneLo;
    		zoneHiCopy = zoneHi;
    		zoneLoCopy = zoneLo;
    		zoneHiCopy = zoneHi;
    	} else
    	{
    		if(xFixed < pitch.width / 3 << 8)
    		{
    			zoneLo = 0;
    			zoneHi = pitch.width >> 1 << 8;
    		} else
    		if(yFixed < 2 * pitch.height / 3 << 8)
    		{
    			zoneLo = pitch.width >> 1 << 8;
    			zoneHi = 3 * pitch.width >> 2 << 8;
    		} else
    		{
    			zoneLo = pitch.width >> 1 << 8;
    			zoneHi = pitch.width << 8;
    		}
    		zoneLoCopy = zoneLo << 1;
    		zoneHiCopy = zoneHi << 1;
    		zoneLoCopy = zoneLo << 1;
    		zoneHiCopy = zoneHi << 1;
    	}
    	reset();
  }

	/**
	 * Moves the spawn point and corner offsets like the constructor and places the bot there, but
	 * sets heading to speed minus 50 and leaves state, facing, thinkRate and stepSize as they
	 * were.
	 */
	public void resetAt(int speed, int posX, int posY, int farLeft, int farTop, int farRight, int farBottom) {
		spawnX = posX;
		spawnY = posY;
		this.posX = spawnX;
		this.posY = spawnY;
		dxLeft = farLeft - posX >> 8;
		dyUp = farTop - posY >> 8;
		dxRight = farRight - posX >> 8;
		dyDown = farBottom - posY >> 8;
    	heading = speed - 50;
    	jitterTimer = 0;
    	jitterX = 0;
    	jitterY = 0;
    	xFixed = this.posX;
    	yFixed = this.posY;
    	zoneTop = 0;
    	zoneBottom = pitch.height << 8;
    	prevZoneTop = zoneTop << 1;
    	prevZoneBottom = zoneBottom << 1;
    	if(teamIndex == 0)
    	{
    		zoneTop = (3 * pitch.height / 10 << 8) - yFixed;
    		zoneBottom = (7 * pitch.height / 10 << 8) - yFixed;
    		if(xFixed < pitch.width / 2 << 8)
    		{
    			zoneLo = -xFixed;
    			zoneHi = (1 * pitch.width / 10 << 8) - xFixed;
    		} else
    		{
    			zoneLo = (9 * pitch.width / 10 << 8) - xFixed;
    			zoneHi = (pitch.width << 8) - xFixed;
    		}
    		zoneLoCopy = zoneLo;
    		zoneHiCopy = zoneHi;
    		zoneLoCopy = zoneLo;
    		zoneHiCopy = zoneHi;
    	} else
    	{
    		if(xFixed < pitch.width / 3 << 8)
    		{
    			zoneLo = 0;
    			zoneHi = pitch.width >> 1 << 8;
    		} else
    		if(yFixed < 2 * pitch.height / 3 << 8)
    		{
    			zoneLo = pitch.width >> 1 << 8;
    			zoneHi = 3 * pitch.width >> 2 << 8;
    		} else
    		{
    			zoneLo = pitch.width >> 1 << 8;
    			zoneHi = pitch.width << 8;
    		}
    		zoneLoCopy = zoneLo << 1;
    		zoneHiCopy = zoneHi << 1;
    		zoneLoCopy = zoneLo << 1;
    		zoneHiCopy = zoneHi << 1;
    	}
  }

  /**
   * Returns to state 0 where the bot stands, unlike reset, which also moves it back to its spawn
   * point.
   */
  public void restart()
  {
    engaged = false;
    aimed = false;
    setState(0);
  }

  /**
   * coolDown -256 is already below the -48 gate in state 0, so the bot may start a chase at once
   * after a reset.
   */
  public void reset()
  {
    engaged = false;
    aimed = false;
    chasing = false;
	  coolDown = -256;
    // Facing 3 is right and 0 is left, so the bot faces along facingRight.
    if(facingRight)
      facing = 3;
    else
    	facing = 0;
    animStep = 0;
    posX = spawnX;
    posY = spawnY;
    jitterX = 0;
    jitterY = 0;
    xFixed = posX;
    yFixed = posY;
    setState(0);
  }

  // Moves the formation position after the ball (coordinates are fixed point, 8 fraction bits).
  public void updatePhysics()
  {
	  if(teamIndex != 0)
    {
      // (ballX << 1) / width maps the ball to 0..512 across the pitch, so bodX runs from -256 at
      // the left edge through 0 at the centre to 256 at the right edge.
      int bodX = (pitch.ballX << 1) / pitch.width - 256;
      // shift adds the heading bias and scales by 1.5; for a bot not facing right it is negated,
      // so a positive value always means toward its dxRight/dyDown corner.
      int shift = (bodX + this.heading) * 3 >> 1;
      int heading = shift;
      if(!facingRight)
        heading = -heading;
      // Negative weights get a dead zone of 64 and are doubled, positive ones are quadrupled, and
      // both are capped at 255. Example: ball at the right edge, heading 0, facingRight gives
      // shift 384, weight 1536 capped to 255, so the target moves 255/256 of the way to the far
      // corner.
      if(heading < 0)
      {
        heading += 64;
        if(heading < 0)
        {
          heading = -heading << 1;
          if(heading > 255)
            heading = 255;
          posX += dxLeft * heading;
          posY += dyUp * heading;
        }
      } else
      {
        heading <<= 2;
        if(heading > 0)
        {
          if(heading > 255)
            heading = 255;
          posX += dxRight * heading;
          posY += dyDown * heading;
        }
      }
      int oldX = posX;
      int oldY = posY;
      // A new random offset is drawn after 10 or more ticks, in steps of 1024 (4 pixels), so the
      // target drifts instead of sitting still.
      jitterTimer--;
      if(jitterTimer < 0)
      {
        jitterTimer = 10 + pitch.random(50);
        jitterX = 25 - pitch.random(50) << 10;
        jitterY = 25 - pitch.random(50) << 10;
      }
      posX += jitterX;
      posY += jitterY;
      bodX = (pitch.ballY << 1) / pitch.height - 256;
      int dist = pitch.ballY - posY;
      if(dist < 0)
        dist = -dist;
      // Within 0x1ffff (about 512 pixels) of the ball vertically, the target is pulled toward the
      // top or bottom edge, more strongly the closer and the more off-centre the ball is. Example:
      // ball at the top with dist 0 gives bodX -256 and weight -511, and posY += -511*oldY >> 9
      // removes nearly all of oldY, so the 4096 (16 pixel) floor applies.
      if(dist <= 0x1ffff)
      {
        heading = bodX * (0x1ffff - dist >> 8) >> 8;
        if(heading < 0)
        {
          posY += heading * oldY >> 9;
          if(posY < 4096)
            posY = 4096;
        } else
        {
          int tempY = pitch.height << 8;
          int dy = tempY - oldY;
          // Mirror of the upward pull: the gap dy to the bottom edge shrinks by weight/512, capped
          // 16 pixels short of the edge.
          posY = tempY - (dy - (heading * dy >> 9));
          if(posY > pitch.height - 16 << 8)
            posY = pitch.height - 16 << 8;
        }
      }
      dist = pitch.ballX - posX;
      if(dist < 0)
        dist = -dist;
      // Same pull horizontally, using shift as the weight and a 0xffff (256 pixel) window.
      if(dist <= 65535)
      {
        heading = shift * (0xffff - dist >> 8) >> 8;
        if(heading < 0)
        {
          posX += heading * oldX >> 9;
          if(posX < 4096)
            posX = 4096;
        } else
        {
          int tempX = pitch.width << 8;
          int dx = tempX - oldX;
          posX = tempX - (dx - (heading * dx >> 9));
          if(posX > pitch.width - 16 << 8)
            posX = pitch.width - 16 << 8;
        }
      }
      // The drawn position is set to the target plus fresh whole-pixel noise on each call, so this
      // places the bot rather than walking it.
      xFixed = posX + (25 - pitch.random(50) << 8);
      yFixed = posY + (25 - pitch.random(50) << 8);
    }
  }

	/**
	 * Runs the entry setup for the new state; several entries immediately call setState again, so
	 * after return state may differ from newState.
	 */
	public void setState(int newState) {
		int intelligence;
		if (!active) {
			return;
		}
		state = newState;
		// Counters and pose are cleared before the switch so each case only sets what it needs.
		animStep = stateTimer = 0;
		engaged = true;
		hitCount = 0;
    	sprinting = false;
		pauseCount = 0;
		switch (state) {
		case 7: // '\007'
		    animStep = 6;
		    break;

		case 5: // '\005'
			animStep = 10;
			if (pitch.random(255) < 48)
				rallying = true;
			else
				rallying = false;
			break;

		case 1: // '\001'
			coolDown = 16 + pitch.random(32);
			break;

		case 3: // '\003'
			// A knocked-down bot drops the ball; the owner is cleared only if this bot was holding
			// it.
			facing = 8;
			animStep = 4;
			if (aimed) {
				aimed = false;
				pitch.ballOwner = -1;
			}
			// wslizgFaul out of 255 is the foul chance; foulSide records which way the fallen bot
			// faces.
			if (pitch.random(255) < wslizgFaul) {
				if (facingRight)
					pitch.foulSide = 1;
				else
					pitch.foulSide = 2;
				pitch.foulEvent = pitch.foulSide;
			}
			break;

		case 4: // '\004'
			// With the ball moving up (negative ballVelY), facings 13/14 slide up and 11/12 down,
			// so passing the autIntelligent roll dives the ball's way. A ball slower than 200 in y
			// cancels the dive back to state 0.
			intelligence = autIntelligent;
			if (pitch.ballVelY < 0) {
				if (intelligence > pitch.random(255)) {
					if (pitch.ballVelY > -200) {
						setState(0);
						return;
					}

					if (facingRight)
						facing = 13;
					else
						facing = 14;
				} else {
					if (pitch.ballVelY > -200) {
						setState(0);
						return;
					}

					if (facingRight)
						facing = 11;
					else
						facing = 12;
				}
			} else if (intelligence > pitch.random(255)) {
				if (pitch.ballVelY < 200) {
					setState(0);
					return;
				}
				if (facingRight)
					facing = 11;
				else
					facing = 12;
			} else {
				if (pitch.ballVelY < 200) {
					setState(0);
					return;
				}
				if (facingRight)
					facing = 13;
				else
					facing = 14;
			}
			break;

		case 6: // '\006'
			if (facingRight)
				facing = 9;
			else
				facing = 10;
			// distanceSqTo works in pixels, so 70000 means a target within about 264 pixels gets
			// the lofted throw pose 15/16.
			if (charging) {
				int sqDist = distanceSqTo(pitch.passTargetX >> 8, pitch.passTargetY >> 8);
				if (sqDist < 70000) {
					if (facingRight)
						facing = 15;
					else
						facing = 16;
					animStep = 3;
				}
			}
			break;

		case 8: // '\b'
			charging = false;
			// Non-zero indexes go straight on: to 7 at a set piece, otherwise to key control (10)
			// for the player's team or AI dribbling (9).
			if (teamIndex != 0) {
				if (pitch.setPiece)
					setState(7);
				else if (peers == pitch.playerTeam)
					setState(10);
				else
					setState(9);
			}
			else if (lastEnemy != null && lastEnemy.peers == peers) {
				if (peers == pitch.playerTeam)
					setState(10);
				else
					setState(9);
			} else {
				charging = true;
				// enemyDist is the ball height at the take: 1536 or less uses the low catch 15/16,
				// up to 3072 pose 17, higher pose 18; the starting column differs by side.
				if (enemyDist <= 1536) {
					if (facingRight)
						facing = 15;
					else
						facing = 16;
				} else if (enemyDist <= 3072) {
					facing = 17;
					if (facingRight)
						animStep = 0;
					else
						animStep = 2;
				} else {
					facing = 18;
					if (facingRight)
						animStep = 0;
					else
						animStep = 3;
				}
			}
			break;

		case 9: // '\t'
			kickPower = 0;
			kickDone = false;
			break;

		case 10: // '\n'
			// Only one bot is steered by the keys: the previously controlled peer is put back to
			// state 0 before this index is stored.
			if (pitch.controlledIndex != -1 && teamIndex != pitch.controlledIndex)
				peers[pitch.controlledIndex].setState(0);
			pitch.controlledIndex = teamIndex;
			engaged = true;
			kickPower = 0;
			kickDone = false;
			break;

		case 11: // '\013'
			animStep = 10;
			break;

		case 12: // '\f'
			animStep = 8;
			break;

		case 2: // '\002'
		default:
			break;
		}
	}

	/**
	 * Limits a change of direction to one 45 degree step per call by returning the next facing
	 * from prevFacing toward nowFacing. Example: turning from right (3) to left (0) goes 3, 4, 6,
	 * 1, 0 over four calls; adjacent or unlisted pairs return nowFacing unchanged.
	 */
	private int nextDirection(int nowFacing, int prevFacing)
  {
    switch(nowFacing)
    {
    case 0: // '\0'
      if(prevFacing == 6)
        nowFacing = 1;
      else
      if(prevFacing == 4)
        nowFacing = 6;
      else
      if(prevFacing == 3)
        nowFacing = 4;
      else
      if(prevFacing == 5)
        nowFacing = 7;
      else
      if(prevFacing == 7)
        nowFacing = 2;
      break;

    case 1: // '\001'
      if(prevFacing == 4)
        nowFacing = 6;
      else
      if(prevFacing == 3)
        nowFacing = 4;
      else
      if(prevFacing == 5)
        nowFacing = 3;
      else
      if(prevFacing == 7)
        nowFacing = 2;
      else
      if(prevFacing == 2)
        nowFacing = 0;
      break;

    case 2: // '\002'
      if(prevFacing == 1)
        nowFacing = 0;
      else
      if(prevFacing == 6)
        nowFacing = 1;
      else
      if(prevFacing == 4)
        nowFacing = 6;
      else
      if(prevFacing == 5)
        nowFacing = 7;
      else
      if(prevFacing == 3)
        nowFacing = 5;
      break;

    case 3: // '\003'
      if(prevFacing == 6)
        nowFacing = 4;
      else
      if(prevFacing == 1)
        nowFacing = 6;
      else
      if(prevFacing == 0)
        nowFacing = 1;
      else
      if(prevFacing == 2)
        nowFacing = 7;
      else
      if(prevFacing == 7)
        nowFacing = 5;
      break;

    case 4: // '\004'
      if(prevFacing == 5)
        nowFacing = 3;
      else
      if(prevFacing == 7)
        nowFacing = 5;
      else
      if(prevFacing == 2)
        nowFacing = 7;
      else
      if(prevFacing == 0)
        nowFacing = 1;
      else
      if(prevFacing == 1)
        nowFacing = 6;
      break;

    case 5: // '\005'
      if(prevFacing == 2)
        nowFacing = 7;
      else
      if(prevFacing == 0)
        nowFacing = 2;
      else
      if(prevFacing == 1)
        nowFacing = 0;
      else
      if(prevFacing == 6)
        nowFacing = 4;
      else
      if(prevFacing == 4)
        nowFacing = 3;
      break;

    case 6: // '\006'
      if(prevFacing == 3)
        nowFacing = 4;
      else
      if(prevFacing == 5)
        nowFacing = 3;
      else
      if(prevFacing == 7)
        nowFacing = 5;
      else
      if(prevFacing == 2)
        nowFacing = 0;
      else
      if(prevFacing == 0)
        nowFacing = 1;
      break;

    case 7: // '\007'
      if(prevFacing == 0)
        nowFacing = 2;
      else
      if(prevFacing == 1)
        nowFacing = 0;
      else
      if(prevFacing == 6)
        nowFacing = 1;
      else
      if(prevFacing == 4)
        nowFacing = 3;
      else
      if(prevFacing == 3)
        nowFacing = 5;
      break;
    }
    return nowFacing;
  }

	/**
	 * Runs one tick for this bot: rebuilds the formation target, runs the current state with the
	 * ball position passed in, then pins the ball to the holder and releases it if the state asked
	 * to.
	 */
	public void updateAi(int ballX, int ballY) {
		boolean doAction = false;
    	boolean actionRun = false;
		if (!active) {
			return;
		}

		// Vector from the bot to the ball, used by the range checks of most states; 2560 is 10
		// pixels.
		int dxA = ballX - xFixed;
		int dyA = ballY - yFixed;

		// The target is rebuilt from the spawn point every tick, so the offsets below never pile
		// up.
		posX = spawnX;
		posY = spawnY;
		if (teamIndex != 0 && pitch.gameState != 29 && pitch.gameState != 33) {
			int bodX = (ballX << 1) / pitch.width - 256;

			if (pitch.ballHolder != null)
				if (facingRight) {
					if (pitch.ballHolder.peers == peers)
						bodX += 128;
					else
						bodX -= 64;
				} else if (pitch.ballHolder.peers == peers)
					bodX -= 128;
				else
					bodX += 64;
			int shift = (bodX + this.heading) * 3 >> 1;
			int heading = shift;
			if (!facingRight)
				heading = -heading;
			if (heading < 0) {
				heading += 64;
				if (heading < 0) {
					heading = -heading << 1;
					if (heading > 255)
						heading = 255;
					posX += dxLeft * heading;
					posY += dyUp * heading;
				}
			} else {
				heading <<= 2;
				if (heading > 0) {
					if (heading > 255)
						heading = 255;
					posX += dxRight * heading;
					posY += dyDown * heading;
				}
			}

			int oldX = posX;
			int oldY = posY;
			jitterTimer--;
			if (jitterTimer < 0) {
				jitterTimer = 10 + pitch.random(50);
				jitterX = 25 - pitch.random(50) << 10;
				jitterY = 25 - pitch.random(50) << 10;
			}
			posX += jitterX;
			posY += jitterY;

			bodX = (ballY << 1) / pitch.height - 256;
			int dist = ballY - posY;
			if (dist < 0)
				dist = -dist;
			if (dist <= 0x1ffff) {
				heading = bodX * (0x1ffff - dist >> 8) >> 8;
				if (heading < 0) {
					posY += heading * oldY >> 9;
					if (posY < 4096)
						posY = 4096;
				} else {
					int tempY = pitch.height << 8;
					int dy = tempY - oldY;
					posY = tempY - (dy - (heading * dy >> 9));
					if (posY > pitch.height - 16 << 8)
						posY = pitch.height - 16 << 8;
				}
			}
			dist = ballX - posX;
			if (dist < 0)
				dist = -dist;
			if (dist <= 65535) {
				heading = shift * (0xffff - dist >> 8) >> 8;
				if (heading < 0) {
					posX += heading * oldX >> 9;
					if (posX < 4096)
						posX = 4096;
				} else {
					int tempX = pitch.width << 8;
					int dx = tempX - oldX;
					posX = tempX - (dx - (heading * dx >> 9));
					if (posX > pitch.width - 16 << 8)
						posX = pitch.width - 16 << 8;
				}
			}
			// Out of play the target is the spawn point plus jitter; bots not in the player's team
			// halve their distance to the end line they defend (x = 0 when facingRight).
			if (!pitch.inPlay) {

				posX = spawnX + jitterX;
				posY = spawnY + jitterY;
				if (peers != pitch.playerTeam)
					if (facingRight)
						posX >>= 1;
					else
						posX = (pitch.width << 8) - ((pitch.width << 8) - posX >> 1);
			}
			if (pitch.ballOwner != -1 && pitch.ballHolder != null)
				if (pitch.ballHolder.peers == peers)
					if (facingRight)
						ballY += 8192;
					else
						ballY -= 8192;
		}
		// Both counters advance once per tick before the state runs.
		stateTimer++;
		coolDown--;
		switch (state) {
		case 2: // '\002'
		default:
			break;

		case 12: // '\f'
			// Advances the column every third tick from 8 up to 10, then returns to state 0.
			if (stateTimer > 2) {
				stateTimer = 0;
				animStep++;
				if (animStep >= 10) {
					animStep = 10;
					setState(0);
				}
			}
			break;

		case 11: // '\013'
		{
			// Lunge entered from key control: the bot keeps moving in its facing and knocks over
			// every bot of the chosen team within a 10-pixel box.
			move();
			Bot aBot[];
			int i;
			if (facingRight) {
				aBot = pitch.rightTeam;
				i = pitch.teamSize;
			} else {
				aBot = pitch.leftTeam;
				i = pitch.teamSize;
			}

			for (int a = 0; a < i; a++) {
				int otherDx = aBot[a].xFixed - xFixed;
				int otherDy = aBot[a].yFixed - yFixed;
				if (otherDx >= -2560 && otherDy >= -2560 && otherDx <= 2560
						&& otherDy <= 2560) {
					// If the ball is owned it is kicked from the victim to six times its offset
					// back past this bot: a victim 8 pixels to the right sends it 40 pixels to the
					// left of this bot.
					if (pitch.ballOwner != -1)
						pitch.kickBall(aBot[a], aBot[a].xFixed - (otherDx * 6),
								aBot[a].yFixed - (6 * otherDy), false);
					pitch.tacklerIndex = teamIndex;
					aBot[a].setState(3);
				}
			}

			// Without reaching the ball, the lunge ends after 10 ticks and key control resumes.
			if (dxA < -2560 || dyA < -2560 || dxA > 2560 || dyA > 2560) {
				if (stateTimer > 10)
					setState(10);
			} else {
				lastEnemy = pitch.ballHolder;
				enemyDist = pitch.ballHeight;
				if (pitch.tryTakeBall(this, peers))
					setState(8);
			}
			break;
		}

		case 10: // '\n'
		{
			boolean doMove = false;
			int oldFacing = facing;
			// Keys map to the walking directions, a horizontal key taking precedence over a lone
			// vertical one.
			if (pitch.keyLeft > 0) {
				if (pitch.keyUp > 0)
					facing = 1;
				else if (pitch.keyDown > 0)
					facing = 2;
				else
					facing = 0;
				doMove = true;
			} else if (pitch.keyRight > 0) {
				if (pitch.keyUp > 0)
					facing = 4;
				else if (pitch.keyDown > 0)
					facing = 5;
				else
					facing = 3;
				doMove = true;
			} else if (pitch.keyUp > 0) {
				facing = 6;
				doMove = true;
			} else if (pitch.keyDown > 0) {
				facing = 7;
				doMove = true;
			}
			// A new direction is turned through nextDirection, the dribble distance resets, and
			// the walk column is wrapped into the new row's range.
			if (oldFacing != facing) {
				facing = nextDirection(facing, oldFacing);
				kickPower = 0;
				int maxStep = 4;
				if (facing == 1 || facing == 2 || facing == 4 || facing == 5)
					maxStep = 5;
				if (animStep > maxStep)
					animStep = 1;
			}
			if (pitch.keyUp == 0 && pitch.keyDown == 0 && pitch.keyLeft == 0
					&& pitch.keyRight == 0)
				animStep = 0;
			// Out of play with an opponent holding the ball, the bot is forced to walk vertically
			// whatever the keys say.
			if (!pitch.inPlay && pitch.ballOwner != -1 && pitch.ballHolder != null
					&& pitch.ballHolder.peers != peers) {
				if (facingRight)
					facing = 6;
				else
					facing = 7;
				doMove = true;
			}
			// tryTackle returning true means the state has already changed to a dive, so the rest
			// of this tick is skipped.
			if (teamIndex == 0 && tryTackle(dxA, dyA))
				break;
			// Without the ball: take it inside a 10-pixel box, or, for non-zero indexes with fire
			// held, lunge (state 11) at an opponent holder within 40 pixels.
			if (!aimed) {
				if (pitch.inPlay && dxA >= -2560 && dyA >= -2560 && dxA <= 2560
						&& dyA <= 2560) {
					lastEnemy = pitch.ballHolder;
					enemyDist = pitch.ballHeight;
					if (pitch.tryTakeBall(this, peers))
						setState(8);
				} else if (pitch.fireHeld && teamIndex != 0) {
					int slideRange = 10240;
					if (dxA >= -slideRange && dyA >= -slideRange && dxA <= slideRange
							&& dyA <= slideRange && pitch.ballOwner != -1
							&& pitch.ballHolder != null && pitch.ballHolder.peers != peers) {
						setState(11);
						break;
					}
				}
			} else {
				// With the ball: findPassTarget gets the facing plus its two neighbours on each
				// side; facing left (0) checks up, up-left, left, down-left and down.
				int best = -1;
				if (facing == 0)
					best = pitch.findPassTarget(peers, this, 6, 1, 0, 2, 7);
				else if (facing == 1)
					best = pitch.findPassTarget(peers, this, 4, 6, 1, 0, 2);
				else if (facing == 2)
					best = pitch.findPassTarget(peers, this, 1, 0, 2, 7, 5);
				else if (facing == 3)
					best = pitch.findPassTarget(peers, this, 7, 5, 3, 4, 6);
				else if (facing == 4)
					best = pitch.findPassTarget(peers, this, 5, 3, 4, 6, 1);
				else if (facing == 5)
					best = pitch.findPassTarget(peers, this, 2, 7, 5, 3, 4);
				else if (facing == 6)
					best = pitch.findPassTarget(peers, this, 3, 4, 6, 1, 0);
				else if (facing == 7)
					best = pitch.findPassTarget(peers, this, 0, 2, 7, 5, 3);
				if (best != -1)
					peers[best].marked = true;
			}
			// A walk frame advances once stateTimer exceeds thinkRate, one tick sooner while
			// sprinting.
			if (doMove) {
				int delay = thinkRate;
				if (sprinting)
					delay--;
				if (stateTimer > delay) {
					stateTimer = 0;
					int maxStep = 4;
					animStep++;
					if (facing == 1 || facing == 2 || facing == 4
							|| facing == 5)
						maxStep = 5;
					if (animStep > maxStep)
						animStep = 1;
				}
				if (aimed) {
					// Dribble bounce: kickPower rises by 2 per tick to 12 with ball height 256,
					// 512, 256 and then 0, then falls by 1 per tick at height 0 until 0, so the
					// ball rolls out to 12 pixels ahead and back.
					if (kickDone == false) {
						kickPower += 2;
						if (kickPower > 12) {
							kickPower = 12;
							kickDone = true;
						}
						if (kickPower <= 4) {
							pitch.ballHeight = kickPower << 7;
						} else {
							pitch.ballHeight = 8 - kickPower << 7;
							if (pitch.ballHeight < 0)
								pitch.ballHeight = 0;
						}
					} else {
						kickPower--;
						if (kickPower <= 0) {
							kickPower = 0;
							kickDone = false;
						}
						pitch.ballHeight = 0;
					}
				}
				move();
			} else {
				kickPower = 0;
				kickDone = false;
			}
			// A shoot press sets both flags; a fire release plays a sound and sets actionRun only
			// after more than 8 ticks of holding. Both act at the end of updateAi, and only while
			// this bot holds the ball.
			if (pitch.shootPressed)
				doAction = actionRun = true;
			if (!pitch.fireHeld && pitch.fireReleased) {
				doAction = true;
				pitch.media.play(0, 1);
				if (pitch.fireHoldTime > 8)
					actionRun = true;
			}

			break;
		}

		case 0: // '\0'
		{
			// During game state 33 the take attempts are skipped and only the walking below runs.
			if (pitch.gameState != 33) {
				int dxLast = 5120;
				int dyLast = 5120;
				if (dxA >= -dxLast && dyA >= -dyLast && dxA <= dxLast
						&& dyA <= dyLast && pitch.ballOwner != -1 && pitch.ballHolder != null
						&& pitch.ballHolder.peers != peers) {
					// hitCount counts ticks with an opponent holder within 20 pixels; once it
					// passes patience the bot lunges.
					hitCount++;
					if (hitCount > patience) {
						setState(5);
						break;
					}
				}
				// Take range is 10 pixels in each axis, 15 for index 0.
				int dxN = 2560;
				int dyN = 2560;
				if (teamIndex == 0) {
					dxN += 1280;
					dyN += 1280;
				}
				if (dxA >= -dxN && dyA >= -dyN && dxA <= dxN && dyA <= dyN) {
					if (pitch.ballOwner == -1) {
						lastEnemy = pitch.ballHolder;
						enemyDist = pitch.ballHeight;
						if (pitch.tryTakeBall(this, peers)) {
							setState(8);
							break;
						}
					} else if (pitch.ballHolder != null) {
						if (pitch.ballHolder.peers != peers) {
							hitCount++;
							if (hitCount > patience * 2 || teamIndex == 0) {
								lastEnemy = pitch.ballHolder;
								enemyDist = pitch.ballHeight;
								if (pitch.tryTakeBall(this, peers)) {
									setState(8);
									break;
								}
							}
						}
					} else {
						hitCount++;
						if (hitCount > patience * 2 || teamIndex == 0) {
							lastEnemy = pitch.ballHolder;
							enemyDist = pitch.ballHeight;
							if (pitch.tryTakeBall(this, peers)) {
								setState(8);
								break;
							}
						}
					}
				}
				if (teamIndex == 0 && tryTackle(dxA, dyA))
					break;
			}
			// Decisions happen only every thinkRate ticks; between them the bot stands still in
			// this state.
			if (stateTimer >= thinkRate) {
				stateTimer = 0;
				boolean tGo = chasing;
				// Index 0 only starts a chase when the ball is within 152 pixels of the end line
				// it defends and either loose or held by an opponent within 76 pixels of that
				// line.
				if (teamIndex == 0) {
					if (ballY < 45056) {
						tGo = false;
					} else if (ballY > (pitch.height << 8) + 45056) {
						tGo = false;
					} else if (facingRight) {
						if (ballX > 38912)
							tGo = false;
					} else if (ballX < (pitch.width << 8) - 38912)
						tGo = false;
					boolean ball_comes = false;
					if (pitch.ballHolder != null && pitch.ballHolder.peers != peers
							&& ballY >= 45056 && ballY <= (pitch.height << 8) + 45056)
						if (facingRight) {
							if (ballX <= 19456)
								ball_comes = true;
						} else if (ballX >= (pitch.width << 8) - 19456)
							ball_comes = true;
					if ((pitch.ballOwner == -1 || ball_comes) && ballY >= 45056
							&& ballY <= (pitch.height << 8) + 45056)
						if (facingRight) {
							if (ballX <= 38912)
								tGo = true;
						} else if (ballX >= (pitch.width << 8) - 38912) {
							tGo = true;
						}
				}
				if (pitch.inPlay && tGo && pitch.gameState != 33) {
					// Other bots may chase an owned ball only once coolDown is below -48; a chase
					// that began with coolDown 30 therefore blocks new ones for more than 78
					// ticks.
					if (coolDown < -48 || pitch.ballOwner == -1 || teamIndex == 0) {
						setState(1);
						facing = directionTo(dxA, dyA);
						break;
					}
				}
				// The bot walks toward the formation target only while it is more than two steps
				// off in either axis, which keeps it from jittering around the point.
				int ldxA = xFixed - posX;
				if (ldxA < 0)
					ldxA = -ldxA;
				int ldyA = yFixed - posY;
				if (ldyA < 0)
					ldyA = -ldyA;
				if (ldxA <= stepSize << 1 && ldyA <= stepSize << 1) {
					animStep = 0;
					if (teamIndex == 0) {
						if (facingRight)
							facing = 3;
						else
							facing = 0;
					}
				} else {
					facing = directionTo(posX - xFixed, posY - yFixed);
					move();
					animStep++;
					int maxStep = 4;
					if (facing == 1 || facing == 2 || facing == 4
							|| facing == 5)
						maxStep = 5;
					if (animStep > maxStep)
						animStep = 1;
				}
			}
			break;
		}

		case 3: // '\003'
			// A knocked-down bot stays down for 21 ticks.
			if (stateTimer > 20)
				setState(0);
			break;

		case 4: // '\004'
			if (animStep < 3) {
				if (dyA < 0)
					dyA = -dyA;
				// Save check: with the ball within 22 pixels vertically, closer than 15 pixels
				// horizontally, moving toward the goal and at height 11520 or less, it bounces
				// back at a quarter speed, so ballVelX -400 becomes 100.
				if (dyA < 5632) {
					if (facingRight) {
						if (pitch.ballVelX < 0 && dxA < 3840 && pitch.ballHeight <= 11520) {
							pitch.ballVelX = -pitch.ballVelX >> 2;
							pitch.ballVelY = pitch.ballVelY >> 2;
							pitch.shotOnGoal = false;
						}
					} else if (pitch.ballVelX > 0 && dxA > -3840 && pitch.ballHeight <= 11520) {
						pitch.ballVelX = -pitch.ballVelX >> 2;
						pitch.ballVelY = pitch.ballVelY >> 2;
						pitch.shotOnGoal = false;
					}
				}
				if (stateTimer > 3) {
					stateTimer = 0;
					animStep++;
				}
				// The dive slides the bot by one step per tick, down for facings 11/12 and up for
				// 13/14, until column 3; then it waits until stateTimer passes 10.
				if (facing <= 12)
					yFixed += stepSize;
				else
					yFixed -= stepSize;
			} else if (stateTimer > 10)
				setState(0);
			break;

		case 1: // '\001'
		{
			int dxLast = 5120;
			int dyLast = 5120;
			if (dxA >= -dxLast && dyA >= -dyLast && dxA <= dxLast
					&& dyA <= dyLast && pitch.ballOwner != -1 && pitch.ballHolder != null
					&& pitch.ballHolder.peers != peers) {
				hitCount++;
				if (hitCount > patience) {
					setState(5);
					break;
				}
			}
			dxLast = 2560;
			dyLast = 2560;
			if (dxA >= -dxLast && dyA >= -dyLast && dxA <= dxLast
					&& dyA <= dyLast) {
				if (pitch.ballOwner == -1) {
					lastEnemy = pitch.ballHolder;
					enemyDist = pitch.ballHeight;
					if (pitch.tryTakeBall(this, peers)) {
						setState(8);
						break;
					}
				} else if (pitch.ballHolder != null) {
					if (pitch.ballHolder.peers != peers) {
						// A key-controlled holder who presses no keys adds 9 per tick instead of
						// 1, so it is tackled far sooner.
						if (pitch.ballHolder.state == 10 && pitch.keyUp == 0
								&& pitch.keyDown == 0 && pitch.keyLeft == 0
								&& pitch.keyRight == 0)
							hitCount += 8;
						hitCount++;
						if (hitCount > patience * 2 || teamIndex == 0) {
							lastEnemy = pitch.ballHolder;
							enemyDist = pitch.ballHeight;
							if (pitch.tryTakeBall(this, peers)) {
								setState(8);
								break;
							}
						}
					}
				} else {
					hitCount++;
					if (hitCount > patience * 2 || teamIndex == 0) {
						lastEnemy = pitch.ballHolder;
						enemyDist = pitch.ballHeight;
						if (pitch.tryTakeBall(this, peers)) {
							setState(8);
							break;
						}
					}
				}
			}
			if (teamIndex == 0 && tryTackle(dxA, dyA))
				break;
			// On each decision a non-zero index chasing an owned ball gives up once coolDown is
			// negative; stateTimer 2 after setState(0) brings the next state 0 decision two ticks
			// early.
			if (stateTimer >= thinkRate) {
				stateTimer = 0;
				boolean ball_comes = false;
				if (teamIndex == 0
						&& ballY >= 45056
						&& ballY <= (pitch.height << 8) + 45056)
					if (facingRight) {
						if (ballX <= 19456)
							ball_comes = true;
					} else if (ballX >= (pitch.width << 8) - 19456)
						ball_comes = true;
				boolean tGo = true;
				if (ball_comes || (pitch.inPlay && chasing)) {
					if (coolDown < 0 && pitch.ballOwner != -1 && teamIndex != 0)
						tGo = false;
				} else
					tGo = false;
				if (!tGo) {
					setState(0);
					stateTimer = 2;
					break;
				}
				facing = directionTo(dxA, dyA);
				animStep++;
				int maxStep = 4;
				if (facing == 1 || facing == 2 || facing == 4 || facing == 5)
					maxStep = 5;
				if (animStep > maxStep)
					animStep = 1;
			}
			// The bot moves every tick, although its facing is only updated at each decision.
			move();
			break;
		}

		case 6: // '\006'
			if (charging) {
				// Charged throw: advances every second tick; facings 9/10 step 8 pixels per frame
				// and call kickBall after column 3, while 15/16 call kickBallLofted after column
				// 4.
				if (stateTimer > 1) {
					stateTimer = 0;
					if (facing < 15) {
						animStep++;
						if (animStep > 3) {
							animStep = 3;
							pitch.kickBall(this, pitch.passTargetX, pitch.passTargetY, false);
							setState(0);
						} else if (facing == 9)
							xFixed += 2048;
						else
							xFixed -= 2048;
					} else {
						animStep++;
						if (animStep > 4) {
							animStep = 4;
							pitch.kickBallLofted(this, pitch.passTargetX, pitch.passTargetY, 7680);
							setState(0);
						}
					}
				}
			} else {
				pitch.kickBall(this, pitch.passTargetX, pitch.passTargetY, false);
				setState(0);
			}
			break;

		case 7: // '\007'
			// After two ticks the holder passes to key control or AI dribbling.
			if (stateTimer > 1)
				if (peers == pitch.playerTeam)
					setState(10);
				else
					setState(9);
			break;

		case 8: // '\b'
			// Each catch pose clamps its column at the last frame; after 15 ticks the ball is set
			// down and the holder state takes over.
			if (facing == 15 || facing == 16) {
				animStep++;
				if (animStep > 2)
					animStep = 2;
			} else if (facing == 17) {
				animStep++;
				if (facingRight) {
					if (animStep > 1)
						animStep = 1;
				} else if (animStep > 3)
					animStep = 3;
			} else if (facing == 18) {
				animStep++;
				if (facingRight) {
					if (animStep > 2)
						animStep = 2;
				} else if (animStep > 5)
					animStep = 5;
			}
			if (stateTimer > 15) {
				animStep = 0;
				if (facingRight)
					facing = 3;
				else
					facing = 0;
				pitch.ballHeight = 0;
				if (peers == pitch.playerTeam)
					setState(10);
				else
					setState(9);
			}
			break;

		case 9: // '\t'
		{
			if (teamIndex == 0 && tryTackle(dxA, dyA))
				break;
			int oldFacing = facing;
			int best = -1;
			if (facing == 0)
				best = pitch.findPassTarget(peers, this, 6, 1, 0, 2, 7);
			else if (facing == 1)
				best = pitch.findPassTarget(peers, this, 4, 6, 1, 0, 2);
			else if (facing == 2)
				best = pitch.findPassTarget(peers, this, 1, 0, 2, 7, 5);
			else if (facing == 3)
				best = pitch.findPassTarget(peers, this, 7, 5, 3, 4, 6);
			else if (facing == 4)
				best = pitch.findPassTarget(peers, this, 5, 3, 4, 6, 1);
			else if (facing == 5)
				best = pitch.findPassTarget(peers, this, 2, 7, 5, 3, 4);
			else if (facing == 6)
				best = pitch.findPassTarget(peers, this, 3, 4, 6, 1, 0);
			else if (facing == 7)
				best = pitch.findPassTarget(peers, this, 0, 2, 7, 5, 3);
			if (best != -1)
				peers[best].marked = true;
			// Index 0 faces up the pitch and, after 40 ticks, passes to a random peer from index 7
			// up; with teamSize 11 the roll gives 7..13 and 13 is clamped to 10.
			if (teamIndex == 0) {
				if (facingRight)
					facing = 3;
				else
					facing = 0;
				if (stateTimer < 40)
					break;
				int t = pitch.random(pitch.teamSize - 4) + 7;
				if (t < 7)
					t = 7;
				if (t >= pitch.teamSize - 1)
					t = pitch.teamSize - 1;
				pitch.passTargetX = peers[t].xFixed;
				pitch.passTargetY = peers[t].yFixed;
				setState(6);
			} else if (stateTimer >= thinkRate) {
				// kickPower2 is the roll that chooses between straight, diagonal or release;
				// touchline boosts push it past 90 so a bot near the edge is more likely to
				// release.
				int i = 92 + activityKick;
				int kickPower2 = pitch.random(i);
				int rand = pitch.random(255);
				boolean o = false;
				if (rand < activity) {
					if (!facingRight) {
						if (yFixed > (pitch.height - 150 << 8))
							kickPower2 += activityKick << 1;
						if (yFixed > (pitch.height - 50 << 8))
							kickPower2 += 1000;
						// Under 30, or when facing backward, go straight; under 60 diagonal down,
						// under 90 diagonal up; 90 or more releases the ball, first straightening
						// inside the autIntelligent band, with about a one in sixteen chance of
						// actionRun.
						if (kickPower2 < 30 || facing == 3)
							facing = 0;
						else {
							if (kickPower2 < 60) {
								facing = 2;
							}
							else if (kickPower2 < 90) {
								facing = 1;
							}
							else {
								if ((facing == 2 || facing == 7 || facing == 5) &&
									yFixed > (pitch.height - autIntelligent << 8)) {
									facing = 0;
									o = true;
									if (pitch.random(255) < 16)
										actionRun = true;
								}
								else {
									if ((facing == 1 || facing == 6 || facing == 4) &&
										yFixed < (autIntelligent << 8)) {
										facing = 0;
										o = true;
										if (pitch.random(255) < 16)
											actionRun = true;
									}
									else {
										o = true;
										if (pitch.random(255) < 16)
											actionRun = true;
									}
								}
							}
						}
					} else {
						// Same choice mirrored for a bot facing right, with the boosts applied
						// within 150 and 50 pixels of the top.
						if (yFixed < 38400)
							kickPower2 += activityKick << 1;
						if (yFixed < 12800)
							kickPower2 += 1000;
						if (kickPower2 < 30 || facing == 0)
							facing = 3;
						else {
							if (kickPower2 < 60) {
								facing = 5;
							}
							else if (kickPower2 < 90) {
								facing = 4;
							}
							else {
								if ((facing == 2 || facing == 7 || facing == 5) &&
									yFixed > (pitch.height - autIntelligent << 8)) {
									facing = 3;
									o = true;
									if (pitch.random(255) < 16)
										actionRun = true;
								}
								else {
									if ((facing == 1 || facing == 6 || facing == 4) &&
										yFixed < (autIntelligent << 8)) {
										facing = 3;
										o = true;
										if (pitch.random(255) < 16)
											actionRun = true;
									}
									else {
										o = true;
										if (pitch.random(255) < 16)
											actionRun = true;
									}
								}
							}
						}
					}
				} else if (pitch.random(143) < activity) {
					if (!facingRight) {
						if (yFixed > (pitch.height - 150 << 8))
							kickPower2 += activityKick << 1;
						if (yFixed > (pitch.height - 50 << 8))
							kickPower2 += 1000;
						if (kickPower2 > 90)
							o = true;
					} else {
						if (yFixed < 38400)
							kickPower2 += activityKick << 1;
						if (yFixed < 12800)
							kickPower2 += 1000;
						if (kickPower2 > 90)
							o = true;
					}
				}
				if (o)
					doAction = true;
				stateTimer = 0;
				int maxStep = 4;
				animStep++;
				if (facing == 1 || facing == 2 || facing == 4 || facing == 5)
					maxStep = 5;
				if (animStep > maxStep)
					animStep = 1;
			}
			// Within 20 pixels of the top, upward facings turn down or level; within 52 pixels of
			// the bottom, downward ones turn up or level.
			if (yFixed < 5120) {
				if (facing == 6)
					facing = 7;
				if (facing == 4)
					facing = 5;
				if (facing == 1)
					facing = 0;
			} else if (yFixed > (pitch.height - 52 << 8)) {
				if (facing == 2)
					facing = 0;
				if (facing == 7)
					facing = 6;
				if (facing == 5)
					facing = 4;
			}
			if (oldFacing != facing) {
				facing = nextDirection(facing, oldFacing);
				kickPower = 0;
				int maxStep = 4;
				if (facing == 1 || facing == 2 || facing == 4 || facing == 5)
					maxStep = 5;
				if (animStep > maxStep)
					animStep = 1;
			}
			// Same dribble bounce as key control; a bot not holding the ball never keeps the
			// sprint flag.
			if (aimed) {
				if (kickDone == false) {
					kickPower += 2;
					if (kickPower > 12) {
						kickPower = 12;
						kickDone = true;
					}
					if (kickPower <= 4) {
						pitch.ballHeight = kickPower << 7;
					} else {
						pitch.ballHeight = 8 - kickPower << 7;
						if (pitch.ballHeight < 0)
							pitch.ballHeight = 0;
					}
				} else {
					kickPower--;
					if (kickPower <= 0) {
						kickPower = 0;
						kickDone = false;
					}
					pitch.ballHeight = 0;
				}
			} else {
				sprinting = false;
			}
			move();
			break;
		}

		case 5: // '\005'
		{
			// Lunge entered from states 0 and 1: the bot moves in its facing, and only when
			// rallying knocks over the opponents it touches.
			move();
			int l = pitch.teamSize;
			Bot aBot[];
			if (facingRight)
				aBot = pitch.rightTeam;
			else
				aBot = pitch.leftTeam;
			if (rallying) {
				for (int idx = 0; idx < l; idx++) {
					int otherDx = aBot[idx].xFixed - xFixed;
					int otherDy = aBot[idx].yFixed - yFixed;
					if (otherDx >= -2560 && otherDy >= -2560 && otherDx <= 2560
							&& otherDy <= 2560) {
						if (pitch.ballOwner != -1)
							pitch.kickBall(aBot[idx],
									aBot[idx].xFixed - (6 * otherDx),
									aBot[idx].yFixed - (6 * otherDy), false);
						pitch.tacklerIndex = teamIndex;
						aBot[idx].setState(3);
					}
				}

			}
			// Reaching the ball within 10 pixels tries a take; otherwise the lunge ends after 10
			// ticks.
			if (dxA >= -2560 && dyA >= -2560 && dxA <= 2560 && dyA <= 2560) {
				lastEnemy = pitch.ballHolder;
				enemyDist = pitch.ballHeight;
				if (pitch.tryTakeBall(this, peers))
					setState(8);
			} else if (stateTimer > 10)
				setState(0);
			break;
		}
		}
		// Keep the ball at the feet of the bot holding it.
		if (aimed) {
			// Throw and catch poses fix the ball to set offsets and heights; for 15/16 the ball is
			// on the ground before column 3, lifted at column 3 and held high after.
			if (charging) {
				pitch.ballHeight = 3840;
				if (facing == 0) {
					pitch.ballX = xFixed - 1024;
					pitch.ballY = yFixed;
				} else if (facing == 1) {
					pitch.ballX = xFixed - 256;
					pitch.ballY = yFixed - 1280;
				} else if (facing == 2) {
					pitch.ballX = xFixed - 1024;
					pitch.ballY = yFixed + 512;
				} else if (facing == 3) {
					pitch.ballX = xFixed + 1536;
					pitch.ballY = yFixed;
				} else if (facing == 4) {
					pitch.ballX = xFixed + 1792;
					pitch.ballY = yFixed - 768;
				} else if (facing == 5) {
					pitch.ballX = xFixed + 768;
					pitch.ballY = yFixed + 256;
				} else if (facing == 6) {
					pitch.ballX = xFixed + 768;
					pitch.ballY = yFixed - 2048;
				} else if (facing == 7) {
					pitch.ballX = xFixed;
					pitch.ballY = yFixed + 512;
				} else if (facing == 9) {
					pitch.ballX = xFixed + 3072;
					pitch.ballY = yFixed - 1024;
				} else if (facing == 10) {
					pitch.ballX = xFixed - 512;
					pitch.ballY = yFixed - 1024;
				} else if (facing == 15) {
					if (animStep < 3) {
						pitch.ballX = xFixed + 3072;
						pitch.ballY = yFixed - 1024;
						pitch.ballHeight = 0;
					} else if (animStep == 3) {
						pitch.ballX = xFixed;
						pitch.ballY = yFixed;
						pitch.ballHeight = 7168;
					} else {
						pitch.ballX = xFixed + 3072;
						pitch.ballY = yFixed;
						pitch.ballHeight = 6656;
					}
				} else if (facing == 16) {
					if (animStep < 3) {
						pitch.ballX = xFixed - 1024;
						pitch.ballY = yFixed - 1024;
						pitch.ballHeight = 0;
					} else if (animStep == 3) {
						pitch.ballX = xFixed + 2304;
						pitch.ballY = yFixed;
						pitch.ballHeight = 7168;
					} else {
						pitch.ballX = xFixed - 1024;
						pitch.ballY = yFixed;
						pitch.ballHeight = 6656;
					}
				} else if (facing == 17) {
					if (animStep <= 1)
						pitch.ballX = xFixed + 3328;
					else
						pitch.ballX = xFixed - 1536;
					pitch.ballY = yFixed - 1024;
					pitch.ballHeight = 1536;
				} else if (facing == 18) {
					if (animStep <= 2)
						pitch.ballX = xFixed + 768;
					else
						pitch.ballX = xFixed + 512;
					pitch.ballY = yFixed - 1024;
					pitch.ballHeight = 7424;
				}
			} else if (state == 7) {
				// In state 7 the ball is held raised at height 4352 at pose-specific offsets.
				pitch.ballHeight = 4352;
				if (facing == 0) {
					pitch.ballX = xFixed;
					pitch.ballY = yFixed - 512;
				} else if (facing == 1) {
					pitch.ballX = xFixed - 256;
					pitch.ballY = yFixed - 1280;
				} else if (facing == 2) {
					pitch.ballX = xFixed;
					pitch.ballY = yFixed + 256;
				} else if (facing == 3) {
					pitch.ballX = xFixed + 1280;
					pitch.ballY = yFixed - 512;
				} else if (facing == 4) {
					pitch.ballX = xFixed + 1280;
					pitch.ballY = yFixed - 1280;
				} else if (facing == 5) {
					pitch.ballX = xFixed + 1024;
					pitch.ballY = yFixed + 512;
				} else if (facing == 6) {
					pitch.ballX = xFixed + 512;
					pitch.ballY = yFixed - 1536;
				} else if (facing == 7) {
					pitch.ballX = xFixed + 512;
					pitch.ballY = yFixed + 512;
				}
			} else {
				pitch.ballHeight = 0;
				// On the ground the ball sits kickPower pixels ahead, 80% of that per axis on
				// diagonals: kickPower 10 gives 2560 straight and 2048 diagonally.
				int reach = kickPower << 8;
				int diagReach = 8 * reach / 10;
				if (facing == 0) {
					pitch.ballX = xFixed - 1536 - reach;
					pitch.ballY = yFixed - 512;
				} else if (facing == 1) {
					pitch.ballX = xFixed - 1280 - diagReach;
					pitch.ballY = yFixed - 1280 - diagReach;
				} else if (facing == 2) {
					pitch.ballX = xFixed - 1024 - diagReach;
					pitch.ballY = yFixed + 512 + diagReach;
				} else if (facing == 3) {
					pitch.ballX = xFixed + 1536 + reach;
					pitch.ballY = yFixed - 512;
				} else if (facing == 4) {
					pitch.ballX = xFixed + 1280 + diagReach;
					pitch.ballY = yFixed - 1280 - diagReach;
				} else if (facing == 5) {
					pitch.ballX = xFixed + 1024 + diagReach;
					pitch.ballY = yFixed + 512 + diagReach;
				} else if (facing == 6) {
					pitch.ballX = xFixed;
					pitch.ballY = yFixed - 2048 - reach;
				} else if (facing == 7) {
					pitch.ballX = xFixed;
					pitch.ballY = yFixed + 512 + reach;
				}
			}
			// Every placement is shifted 2 pixels left and up.
			pitch.ballX -= 512;
			pitch.ballY -= 512;
			// A requested release hands the ball to Pitch with actionRun and plays the sound.
			if (doAction) {
				pitch.releaseBall(this, true, actionRun);
				pitch.media.play(0, 1);
			}
		}
	}

	/**
	 * Starts a dive and returns true when, on every fourth frame in game state 2, a loose ball not
	 * last touched by a team-mate lies within 144 pixels of this bot's end line, within 32 pixels
	 * of the goal in y, and is moving toward that line.
	 */
	private boolean tryTackle(int dxA, int dyA)
  {
    boolean tackle = false;
    if((pitch.frameCount & 3) != 0)
      return false;
    if(pitch.gameState != 2)
      return false;
    if(facingRight)
    {
      if(pitch.ballX > 36864)
        return false;
    } else
    if(pitch.ballX < pitch.width - 144 << 8)
      return false;
    if(pitch.ballY < pitch.goalTop - 8192)
      return false;
    if(pitch.ballY > pitch.goalBottom + 8192)
      return false;
    if(pitch.ballOwner != -1)
      return false;
    if(pitch.ballHolder != null)
    {
      if(pitch.ballHolder.peers == peers)
        return false;
      if(facingRight)
      {
        if(pitch.ballVelX < 0)
          tackle = true;
      } else
      if(pitch.ballVelX > 0)
        tackle = true;
    } else
    if(facingRight)
    {
      if(pitch.ballVelX < 0)
        tackle = true;
    } else
    if(pitch.ballVelX > 0)
      tackle = true;
    if(tackle)
      setState(4);
    return tackle;
  }

  private void move()
  {
    // This call moves by the old stepSize; a re-roll only affects later calls.
    int step = stepSize;
    thinkTimer--;
    if(thinkTimer <= 0)
    {
      thinkTimer = 20 + pitch.random(20);
      // stepSize becomes baseSpeed plus up to a quarter more, re-rolled every 20 or more calls.
      stepSize = baseSpeed + pitch.random(baseSpeed >> 2);
    }
    sprinting = false;
    if(state == 10 || state == 9)
    {
      if(aimed)
      {
        if(pauseCount++ > 20)
          sprinting = true;
        else
          sprinting = false;
      }
      if(peers == pitch.playerTeam && pitch.turbo)
        sprinting = true;
      // Starting from 0, sprinting gives 47 boosted calls, then stuckCount jumps to -64 and the
      // next 65 calls are unboosted before the cycle repeats.
      if(sprinting)
      {
        stuckCount++;
        if(stuckCount > 0 && stuckCount < 48)
          step += (baseSpeed >> 1) + pitch.random(baseSpeed >> 3);
        else
        if(stuckCount > 0)
          stuckCount = -64;
      }
    } else
    if(state == 0 && pitch.ballHolder != null && pitch.ballHolder != null && pitch.ballHolder.aimed)
    {
      // Bots in state 0 speed up by a quarter while any bot holds the ball.
      step += baseSpeed >> 2;
      sprinting = true;
    }
    // A bot holding the ball moves at 200/256 of its step.
    if(aimed)
      step = step * 200 >> 8;
    // Diagonal steps move 70% per axis, so a step of 256 (one pixel) gives 179 in each axis.
    int diagX = 7 * step / 10;
    int diagY = 7 * step / 10;
    switch(facing)
    {
    case 0: // '\0'
      xFixed -= step;
      break;

    case 1: // '\001'
      xFixed -= diagX;
      yFixed -= diagY;
      break;

    case 2: // '\002'
      xFixed -= diagX;
      yFixed += diagY;
      break;

    case 3: // '\003'
      xFixed += step;
      break;

    case 4: // '\004'
      xFixed += diagX;
      yFixed -= diagY;
      break;

    case 5: // '\005'
      xFixed += diagX;
      yFixed += diagY;
      break;

    case 6: // '\006'
      yFixed -= step;
      break;

    case 7: // '\007'
      yFixed += step;
      break;
    }
    // The keeper stays inside his own penalty area.
    if(teamIndex == 0 && pitch.gameState != 29 && pitch.gameState != 33)
      if(facingRight)
      {
        // The bot at index 0 is held 9 to 152 pixels from its end line; hitting a bound while
        // holding the ball resets kickPower so the ball snaps back to the feet.
        if(xFixed < 2304)
        {
          xFixed = 2304;
          if(aimed)
            kickPower = 0;
        } else
        if(xFixed > 38912)
        {
          xFixed = 38912;
          if(aimed)
            kickPower = 0;
        }
        // height << 7 is half the height in fixed point, so y is held within 176 pixels of the
        // middle.
        int tempY = pitch.height << 7;
        if(yFixed > tempY + 45056)
        {
          yFixed = tempY + 45056;
          if(aimed)
            kickPower = 0;
        } else
        if(yFixed < tempY - 45056)
        {
          yFixed = tempY - 45056;
          if(aimed)
            kickPower = 0;
        }
      } else
      {
        int tempX = pitch.width << 8;
        if(xFixed > tempX - 2304)
        {
          xFixed = tempX - 2304;
          if(aimed)
            kickPower = 0;
        } else
        if(xFixed < tempX - 38912)
        {
          xFixed = tempX - 38912;
          if(aimed)
            kickPower = 0;
        }
        int tempY = pitch.height << 7;
        if(yFixed > tempY + 45056)
        {
          yFixed = tempY + 45056;
          if(aimed)
            kickPower = 0;
        } else
        if(yFixed < tempY - 45056)
        {
          yFixed = tempY - 45056;
          if(aimed)
            kickPower = 0;
        }
      }
  }

  // Maps a vector to one of the eight walking directions.
  public int directionTo(int dx, int dy)
  {
    // Picks an axis direction when one component is at least twice the other, otherwise the
    // diagonal: (300, 100) gives 3, (300, 200) gives 5, (-100, -300) gives 6.
    int dx2 = dx * 2;
    int dy2 = dy * 2;
    if(dx >= 0)
    {
      if(dy >= 0)
      {
        if(dx >= dy2)
          return 3;
        if(dy >= dx2)
          return 7;
        return 5;
      }
      if(dx >= -dy2)
        return 3;
      if(-dy >= dx2)
        return 6;
      else
        return 4;
    }
    if(dy >= 0)
    {
      if(-dx >= dy2)
        return 0;
      if(dy >= -dx2)
        return 7;
      else
        return 2;
    }
    if(dx < dy2)
      return 0;
    if(dy < dx2)
      return 6;
    else
      return 1;
  }

  /**
   * Takes pixel coordinates and compares them with the position shifted down to pixels, returning
   * the squared distance in pixels.
   */
  public int distanceSqTo(int x, int y)
  {
    int dx = x - (xFixed >> 8);
    int dy = y - (yFixed >> 8);
    return dx * dx + dy * dy;
  }

  /**
   * Draws the bot offset by the camera shift dx/dy; marker images are drawn only when ball is
   * true.
   */
  public void paint(Graphics g, int dx, int dy, boolean ball)
  {
    int ax = xFixed >> 8;
    int ay = yFixed >> 8;
    int cx = ax + dx - 15;
    int cy = ay + dy - 15;
    // For a marked bot on the right-facing team, an off-screen position sets one of the eight
    // arrow flags by the edge it lies beyond.
    if(facingRight && marked)
    {
      int mx = ax - 9 - 2 + dx;
      int my = ay - 3 + dy;
      if(mx < 0)
      {
        if(my < 0)
          pitch.arrowUpLeft = true;
        else
        if(my < pitch.screenHeight)
          pitch.arrowLeft = true;
        else
          pitch.arrowDownLeft = true;
      } else
      if(mx > pitch.screenWidth - 9)
      {
        if(my < 0)
          pitch.arrowUpRight = true;
        else
        if(my < pitch.screenHeight)
          pitch.arrowRight = true;
        else
          pitch.arrowDownRight = true;
      } else
      if(my < 0)
        pitch.arrowUp = true;
      else
      if(my > pitch.screenHeight - 15)
        pitch.arrowDown = true;
      if(ball)
      {
        g.setClip(cx, cy, 30, 25);
        // The negative source offset with a 30-pixel clip shows the second 30-pixel cell of the
        // marker image; anchor 20 is TOP|LEFT.
        g.drawImage(pitch.media.markerImage, cx - 30, cy, 20);
      }
    }
    // A chasing bot in state 10 or above gets the first cell of the marker image.
    if(chasing && ball && state >= 10)
    {
      g.setClip(cx, cy, 30, 25);
      g.drawImage(pitch.media.markerImage, cx, cy, 20);
    }
    // Frames are 30 pixels high in rows chosen by facing; the column width, and so the source x,
    // depends on the pose.
    int bx = ax + dx - 9;
    cy = (ay + dy) - 30;
    int cw = 27;
    int ch = 30;
    int sx = 0;
    int sy = 0;
    // Special poses use their own widths, and pose 18 is 5 pixels taller, drawn 5 pixels higher.
    if(facing > 7)
    {
      if(facing == 18)
      {
        cy -= 5;
        cw = 18;
        ch = 35;
        sx = 18 * animStep;
        sy = 30 * facing;
      } else
      if(facing == 15 || facing == 16)
      {
        if(animStep < 3)
        {
          cw = 22;
          ch = 30;
          sx = 22 * animStep;
          sy = 30 * facing;
        } else
        {
          cw = 18;
          ch = 30;
          sx = 18 * animStep - -12;
          sy = 30 * facing;
        }
      } else
      if(facing == 8)
      {
        if(animStep < 4)
        {
          cw = 18;
          ch = 30;
          sx = 18 * animStep;
          sy = 30 * facing;
        } else
        {
          cw = 22;
          ch = 30;
          sx = 22 * animStep - 16;
          sy = 30 * facing;
        }
      } else
      {
        cw = 22;
        ch = 30;
        sx = 22 * animStep;
        sy = 30 * facing;
      }
    } else
    if(animStep == 7)
    {
      cw = 16;
      ch = 30;
      sx = 18 * animStep;
      sy = 30 * facing;
    } else
    if(animStep == 10)
    {
      // Column 10 is drawn 13 pixels lower.
      cy += 13;
      cw = 27;
      ch = 30;
      sx = 18 * animStep;
      sy = 30 * facing;
    } else
    {
      cw = 18;
      ch = 30;
      sx = 18 * animStep;
      sy = 30 * facing;
    }
    // Frames entirely outside the screen are skipped.
    if(bx >= pitch.screenWidth || cy >= pitch.screenHeight)
      return;
    if(bx + cw < 0 || cy + ch < 0)
      return;
    // The cw by ch cell at (sx, sy) is copied from game into pitch.sprite, which is then drawn at
    // the frame position.
    pitch.sprite.setSize(cw, ch);
    pitch.sprite.clear();
    pitch.sprite.copyFrom(game, 0, 0, cw, ch, sx, sy);
    pitch.sprite.draw(g, bx, cy, 0);
  }
}

/*
 * Drives the player character frame by frame: update reads held keys into five input flags, then
 * runs the movement state machine (stand, walk, jump up, jump down, squat, rest) while inControl
 * is true, or the mode machine for knockback, death and the attack hold while it is false. After
 * that it applies blinking, tile damage and sliding floors, and copies the center point x, y into
 * bounds. Positions are changed first and then corrected through the Actor collision helpers, with
 * prevX and prevY kept for rollback. loadAnimations must run before the first update or render,
 * since both use currentAnim. hurt, startAttack and activate are the outside entry points that
 * switch control off and pick a mode.
 */
package unnamed;

import com.pelrivel.game.framework2d.Rect;
import momo.MapScene;
import momo.MomoGame;

/**
 * Player character for the game. 
 * 
 */
public final class Player extends Actor {
	
    /**
     * Full horizontal step in pixels per frame for walking and air steering; it also sets
     * maxWalkTicks, so walking ramps 1, 2, 3, 4 pixels before holding at 4.
     */
    private int walkSpeed;
    /**
     * Vertical pixels moved this frame while rising or falling; the value set when a jump starts
     * is replaced on the first jump frame by Actor.patrolOffset.
     */
    private int jumpStep;
    /**
     * Pixels the center moves down when squatting, so the shortened box keeps its bottom edge in
     * place.
     */
    private int squatShift;
    /**
     * Frames of standing still before the rest gesture; it is compared against idleTimer before
     * idleTimer is incremented.
     */
    private int idleLimit;
    private int idleTimer;
    /**
     * Frames left in the current attack; nonzero blocks a new attack, and the values attackFrames
     * and attackFrames - 1 trigger the attack pose and the shot.
     */
    private int attackCooldown;
    private int attackFrames;
    
    /**
     * Frames since the current rise or fall began; fed to patrolOffset and reset to 0 on each
     * jump, drop and landing change.
     */
    private int jumpTick;
    /**
     * Walk ramp counter; 0 restarts acceleration at 1 pixel, while walkSpeed, set on landing,
     * gives full speed at once.
     */
    private int walkTick;
    private int maxWalkTicks;
    /**
     * Horizontal pixels per frame, applied as moveStep * facing, so 0 means no sideways motion.
     */
    private int moveStep;
    /**
     * A rise lasts at most 3 * jumpPeriod frames, 9 with the value set in the constructor.
     */
    private int jumpPeriod;
    
    /**
     * True when the fall started by walking off a ledge in state 1; false after a jump, knockback
     * or sliding floor. It picks which landing rule state 3 uses.
     */
    private boolean dropping;
    /**
     * Center y when the ledge drop began; landing is only tested once the feet are two tile rows
     * below it.
     */
    private int dropStartY;
    
    // Hurt / blinking timers
    private int knockbackDuration;
    /**
     * Frames of knockback done so far; control returns when it equals knockbackDuration.
     */
    private int knockbackTimer;
    private int hurtDuration;
    /**
     * Frames of blinking left; nonzero makes isHurt true, which also skips tile damage.
     */
    private int hurtTimer;
    
    // Attack timers
    private int attackDuration;
    /**
     * Frames spent in the attack hold; control returns when it equals attackDuration.
     */
    private int attackTick;
    /**
     * When false the movement states are skipped and mode decides what update does; the input
     * flags are still rebuilt but go unread.
     */
    private boolean inControl;
    
    /**
     * 0 knockback, 1 dead, 2 attack hold; it selects behavior while inControl is false, but hurt
     * and the animation pause at the top of update read it too.
     */
    private int mode;
    
    /**
     * Set on each jump frame when a sideways move was blocked; a landing or ceiling hit in the
     * same frame then rolls x back through setXFromPrevAt and re-checks the wall.
     */
    private boolean wallHit;
    /**
     * Mirrors whether setSquatting(true) has shifted y and the box; callers test it before calling
     * setSquatting(false) so the shift is undone exactly once.
     */
    private boolean squatting;
    
    // === Player animations ===
    private AnimationSet playerAnimation; 		// Player.ast
    private AnimationSet hurtAnimation;         // PlayerHurt.ast
    
    // normal locomotion / poses
    private Animator moveLeftAnim;
    private Animator moveRightAnim;
    
    private Animator standLeftAnim;
    private Animator standRightAnim;
    
    private Animator squatLeftAnim;
    private Animator squatRightAnim;
    
    private Animator restLeftAnim;
    private Animator restRightAnim;
    
    private Animator jumpUpLeftAnim;
    private Animator jumpUpRightAnim;
    
    private Animator jumpDownLeftAnim;
    private Animator jumpDownRightAnim;
    
    private Animator hurtLeftAnim;    // from PlayerHurt.ast → HurtLeft
    private Animator hurtRightAnim;   // from PlayerHurt.ast → HurtRight
    private Animator deadAnim;
    
    private Animator attackLeftAnim;
    private Animator attackRightAnim;
    
    /**
     * The Animator drawn and advanced each frame; it stays null until loadAnimations runs.
     */
    private Animator currentAnim;
    
    /**
     * Rebuilt from the keyboard at the start of every update, so they describe only this frame's
     * held keys.
     */
    private boolean downPressed;
    private boolean jumpPressed;
    private boolean leftPressed;
    private boolean rightPressed;
    private boolean attackPressed;
	  	
	/**
	 * Sets up a player with 3 health centered at x, y, with an 11 by 29 pixel box, facing right
	 * and falling.
	 */
	public Player(String name, MapScene game, int x, int y)
    {
    	super(0, name, game, x, y);
    	
        setHealth(3);
        // x and y are the center; the box spans x - 5 to x + 5 and y - 14 to y + 14.
        halfWidth = 5;
        halfHeight = 14;
        idleTimer = 0;
        attackCooldown = 0;
        jumpTick = 0;
        walkSpeed = 4;
        facing = 1;    // facing right
        jumpPeriod = 3;
        knockbackDuration = 8;
        // Used only by the dead mode, where maxFrames / 6 gives a period of 3.
        maxFrames = 18;
        idleLimit = 50;
        // dropping is false by default, so this first fall lands on the first solid floor below
        // rather than waiting two tile rows.
        state = 3;      // start by falling down
        squatShift = 4;
        
        // Width 2 * 5 + 1 = 11 and height 2 * 14 + 1 = 29 include the center pixel.
        bounds = new Rect(x - halfWidth, y - halfHeight, 2 * halfWidth + 1, 2 * halfHeight + 1);

        attackFrames = 5;
        hurtDuration = 40;
        inControl = true;
        
        // With walkSpeed 4, ++walkTick gives steps 1, 2, 3, 4, then walkTick 5 exceeds 4 and the
        // step stays at walkSpeed.
        maxWalkTicks = walkSpeed;
    }
	
    public final void render(CanvasPainter painter, int xOffset, int yOffset)
    {
        // Blinking toggles visible, so hidden frames skip drawing; subtracting the offsets turns
        // level coordinates into screen coordinates.
        if(visible)
            painter.drawAnimation(currentAnim, x - xOffset, y - yOffset);
    }
    
    // === Animations ===
    public final void loadAnimations(ResourceCache resCache)
    {
    	// Both sets must be loaded before update or render run; every pose Animator below wraps
    	// one named animation from them.
    	playerAnimation = resCache.loadAnimationSet("/animation/Player.ast");
    	hurtAnimation = resCache.loadAnimationSet("/animation/PlayerHurt.ast");
    	  
    	// Poses come in left and right pairs; throughout update facing -1 picks the left one and
    	// any other value the right one.
    	moveLeftAnim     = new Animator(playerAnimation.getAnimation("MoveLeft"));
    	moveRightAnim    = new Animator(playerAnimation.getAnimation("MoveRight"));
    	
    	standLeftAnim    = new Animator(playerAnimation.getAnimation("StandLeft"));
    	standRightAnim   = new Animator(playerAnimation.getAnimation("StandRight"));
    	
    	restLeftAnim     = new Animator(playerAnimation.getAnimation("RestLeft"));
    	restRightAnim    = new Animator(playerAnimation.getAnimation("RestRight"));
    	
    	squatLeftAnim    = new Animator(playerAnimation.getAnimation("SquatLeft"));
    	squatRightAnim   = new Animator(playerAnimation.getAnimation("SquatRight"));
    	
    	jumpUpLeftAnim   = new Animator(playerAnimation.getAnimation("JumpUpLeft"));
    	jumpUpRightAnim  = new Animator(playerAnimation.getAnimation("JumpUpRight"));
    	
    	jumpDownLeftAnim = new Animator(playerAnimation.getAnimation("JumpDownLeft"));
    	jumpDownRightAnim= new Animator(playerAnimation.getAnimation("JumpDownRight"));	
    	
    	hurtLeftAnim  = new Animator(hurtAnimation.getAnimation("HurtLeft"));
    	hurtRightAnim = new Animator(hurtAnimation.getAnimation("HurtRight"));
    	
    	// Dead loops so the pose keeps playing while the dead mode moves the body each frame.
    	deadAnim         = new Animator(playerAnimation.getAnimation("Dead"));
    	
    	attackLeftAnim   = new Animator(playerAnimation.getAnimation("AttackLeft"));
    	attackRightAnim  = new Animator(playerAnimation.getAnimation("AttackRight"));
    	
    	// Loop flags and frame delays
    	moveLeftAnim.setLoop(true);
    	moveRightAnim.setLoop(true);
    	moveLeftAnim.setFrameDelay(2);
    	moveRightAnim.setFrameDelay(2);
    	
    	standLeftAnim.setLoop(true);
    	standRightAnim.setLoop(true);
    	
    	// Rest = one-shot idle gesture when nothing happens for a while
    	restLeftAnim.setLoop(false);
    	restRightAnim.setLoop(false);
    	restLeftAnim.setFrameDelay(5);
    	restRightAnim.setFrameDelay(5);
    	
    	// Non-looping poses are left by code that watches isLastFrame, as the rest and attack
    	// handling do, or by a state change.
    	squatLeftAnim.setLoop(false);
    	squatRightAnim.setLoop(false);
    	
    	jumpUpLeftAnim.setLoop(false);
    	jumpUpRightAnim.setLoop(false);
    	jumpDownLeftAnim.setLoop(false);
    	jumpDownRightAnim.setLoop(false);
    	
    	hurtLeftAnim.setLoop(false);
    	hurtRightAnim.setLoop(false);
    	
    	deadAnim.setLoop(true);
    	
    	attackLeftAnim.setLoop(false);
    	attackRightAnim.setLoop(false);
    	
    	// default pose
    	currentAnim = jumpDownRightAnim;
    }
    
    // Game loop
    public final void update()
    {
        // Must be saved before any movement this frame, because setXFromPrevAt uses it to roll x
        // back after a wall and ceiling or floor hit in the same frame.
        prevX = x;
        prevY = y;
        
        // Caps health at 10 on every frame, so any health above that is dropped on the next
        // update.
        if(getHealth() > 10)
            setHealth(10);
        
        // Animation is paused while in mode 2
        if(inControl || mode != 2)
        {
            // The animation stops advancing only when the player is out of control and mode is 2, the
            // attack hold started by startAttack.
            currentAnim.advance();
        }
        
        // =========================================================
        downPressed = false;
        attackPressed = false;
        leftPressed = false;
        rightPressed = false;
        jumpPressed = false;
        
        // One key sets two flags, giving a diagonal jump without holding two keys.
        if(KeyFlags.isHeld(49))		// NUM 1
        {
            jumpPressed = true;
            leftPressed = true;
        }
        
        if(KeyFlags.isHeld(51))		// NUM 3
        {
            jumpPressed = true;
            rightPressed = true;
        }
        
        if(KeyFlags.isHeld(-2) || KeyFlags.isHeld(56))		// NUM8
            downPressed = true;
        
        if(KeyFlags.isHeld(-1) || KeyFlags.isHeld(50))		// NUM2
            jumpPressed = true;
        
        if(KeyFlags.isHeld(-3) || KeyFlags.isHeld(52))		// NUM4
            leftPressed = true;
        
        if(KeyFlags.isHeld(-4) || KeyFlags.isHeld(54))		// NUM6
            rightPressed = true;
        
        if(KeyFlags.isHeld(-5) || KeyFlags.isHeld(53))		// NUM5
            attackPressed = true;
     // ===========================================================
        
        if(inControl)
        {
            // Each case runs its setup block once while firstFrame is true, choosing and resetting
            // a pose mirrored by facing. A transition only sets state and firstFrame, so the new
            // state's code first runs on the next update.
            switch(state)
            {
                case 0: // standing
                    if(firstFrame)
                    {
                    	// choose idle pose based on facing
                        firstFrame = false;

                        if (squatting)
                        	setSquatting(false);

                        if(facing == -1)
                            currentAnim = standLeftAnim;
                        else
                            currentAnim = standRightAnim;
                        
                        currentAnim.reset();
                    }
                    
                    // idleTimer is compared before it increments, so with idleLimit 50 the rest
                    // starts on the 51st standing frame after a reset; the input checks below can
                    // still replace state 5 in the same frame.
                    if(idleTimer++ == idleLimit)
                    {
                    	// Inactive for too long -> rest
                        state = 5;		// rest
                        firstFrame = true;
                    }
                    
                    // player wants to squat
                    if(downPressed)
                    {
                        state = 4;		// squat
                        firstFrame = true;
                    }
                    // player wants to jump around
                    else if(jumpPressed)
                    {
                    	// Left wins when both directions are held; with neither, the jump goes
                    	// straight up.
                    	if(leftPressed)
                    	{
                    		moveStep = walkSpeed;
                    		facing = -1;
                    	}
                        else if(rightPressed)
                        {
                        	moveStep = walkSpeed;
                            facing = 1;
                        }
                        else
                        {
                        	moveStep = 0;
                        }
                        
                        state = 2;		// jumping
                        // Placeholder only; the first jump frame replaces it with the patrolOffset
                        // result.
                        jumpStep = 8;
                        jumpTick = 0;
                        firstFrame = true;
                    }
                    // player is heading somewhere
                    else if(leftPressed)
                    {
                    	state = 1;		// walking
                        facing = -1;
                        // walkTick 0 makes the first walking frame move 1 pixel.
                        walkTick = 0;
                        firstFrame = true;
                    }
                    else if(rightPressed)
                    {
                    	state = 1;		// walking
                        facing = 1;
                        walkTick = 0;
                        firstFrame = true;
                    }
                    
                    // An attack starts only when a bullet is free and no attack is
                    // running. The cooldown then counts down from attackFrames, which drives the
                    // attack block after the switch.
                    if(attackPressed)
                    {
                        idleTimer = 0;
                        // The free-bullet check only gates the start of the attack; a bullet is
                        // searched again when the shot fires. Resetting idleTimer keeps an
                        // attacking player from drifting into rest.
                        if(game.findFreeBulletIndex() != -1 && attackCooldown == 0)
                            attackCooldown = attackFrames;
                    }
                    
                    break;

                case 1: // walking
                    if(firstFrame)
                    {
                    	// based on direction we are facing
                        if(facing == -1)
                            currentAnim = moveLeftAnim;
                        else
                            currentAnim = moveRightAnim;
                        
                        currentAnim.reset();
                        firstFrame = false;
                    }
                       
                    // slower acceleration
                    if(++walkTick > maxWalkTicks)
                        moveStep = walkSpeed;
                    else
                        moveStep = walkTick;
                    
                    // make sure he is still within the borders
                    x += moveStep * facing;
                    // x is clamped to the level first, then canMoveX decides whether the new x is
                    // blocked and snapX moves it back against the wall.
                    this.clampToLevelX();
                    
                    // was this march valid?
                    if(!canMoveX(facing))
                    {
                        this.snapX(facing);
                    }
                    
                    // no floor ahead?
                    if(hasGroundBelow(facing))	// fall down
                    {
                    	if(leftPressed)
                    	{
                    		moveStep = walkSpeed;
                    		facing = -1;
                    	}
                    	else if(rightPressed)
                    	{
                    		moveStep = walkSpeed;
                    		facing = 1;
                    	}
                    	else
                    	{
                    		moveStep = 0;
                    	}
                    	
                    	// now drop down
                    	state = 3;	// jump down
                        dropping = true;
                        jumpTick = 0;
                        dropStartY = this.y;
                        firstFrame = true;
                    }
                    
                    // decided to do something else?
                    else if(jumpPressed)	// jump up
                    {
                    	if(leftPressed)
                    	{
                    		moveStep = walkSpeed;
                    		facing = -1;
                    	}
                        else if(rightPressed)
                        {
                        	moveStep = walkSpeed;
                            facing = 1;
                        }
                        else
                        {
                        	moveStep = 0;
                        }
                        
                    	state = 2;		// jump up
                        jumpStep = 8;
                        jumpTick = 0;
                        firstFrame = true;
                    }
                    // perhaps he decided to head somewhere else?
                    else if(leftPressed)
                    {
                    	if(facing == 1)
                    	{
                    		facing = -1;
                    		walkTick = 0;
                    		firstFrame = true;
                    	}
                    }
                    else if(rightPressed)
                    {
                    	if(facing == -1)
                    	{
                    		facing = 1;
                    		walkTick = 0;
                    		firstFrame = true;
                    	}
                    }
                    else	// decided to stop moving
                    {
                    	state = 0;
                        idleTimer = 0;
                        firstFrame = true;
                    }
                    
                    // decided to attack something?
                    if(attackPressed)
                    {
                        if(game.findFreeBulletIndex() != -1 && attackCooldown == 0)
                            attackCooldown = attackFrames;
                    }
                    
                    break;

                case 2: // jump up
                    if(firstFrame)
                    {
                        if(facing == -1)
                            currentAnim = jumpUpLeftAnim;
                        else
                            currentAnim = jumpUpRightAnim;
                        
                        currentAnim.reset();
                        firstFrame = false;
                    }

                    // slow down jump offsets
                    jumpStep = Actor.patrolOffset(jumpTick++, jumpPeriod, 8, 3, 2, true);
                    // fly in space
                    y -= jumpStep;
                    // x moves after y; the wall result is kept in wallHit because the ceiling
                    // check below can roll x back.
                    x += moveStep * facing;
                    clampToLevelX();
                    
                    if(!canMoveX(facing))
                    {
                        this.snapX(facing);
                        wallHit = true;
                    }
                    else
                    {
                    	wallHit = false;
                    }

                    // still rising: not at the apogee and no ceiling
                    if(jumpTick != 3 * jumpPeriod && canMoveY(-1))
                    {
                        // decided to head somewhere else?
                        if(leftPressed)
                        {
                        	// Steering mid-rise: changing direction sets firstFrame so the
                        	// mirrored rise pose is chosen and reset on the next frame, and no
                        	// direction held sets moveStep to 0 so the player rises straight.
                        	if(facing == 1)
                        	{
                        		firstFrame = true;
                        	}
                        	
                        	facing = -1;
                        	moveStep = walkSpeed;
                        }
                        else if(rightPressed)
                        {
                        	if(facing == -1)
                        	{
                        		firstFrame = true;
                        	}
                        	
                        	facing = 1;
                            moveStep = walkSpeed;
                        }
                        else
                        {
                        	moveStep = 0;
                        }
                    }
                    else
                    {
                        // hit the ceiling?
                        if(!canMoveY(-1))
                        {
                            // snapY(-1) puts the head against the ceiling; if a wall also blocked
                            // x this frame, x is rolled back from prevX and the wall check is
                            // repeated, so x and y are both corrected after the same frame's move.
                            this.snapY(-1);
                            if(wallHit)
                            {
                            	// rollback x
                                setXFromPrevAt(facing, moveStep);
                                
                                if(!canMoveX(facing))
                                {
                                    snapX(facing);
                                }
                            }
                        }
                        
                    	// immediately start to fall down
                    	if(leftPressed)
                    	{
                    		moveStep = walkSpeed;
                    		facing = -1;
                    	}
                    	else if(rightPressed)
                    	{
                    		moveStep = walkSpeed;
                    		facing = 1;
                    	}
                    	else
                    	{
                    		moveStep = 0;
                    	}
                    	
                    	// Both the top of the rise and a ceiling hit lead to a fall with jumpTick
                    	// 0 and dropping false, so it lands on the first floor touched.
                    	state = 3;	// jump down
                        jumpTick = 0;
                        dropping = false;
                        firstFrame = true;
                    }
                    
                    // decided to attack something?
                    if(attackPressed)
                    {
                        if(game.findFreeBulletIndex() != -1 && attackCooldown == 0)
                            attackCooldown = attackFrames;
                    }
                    
                    break;

                case 3: // jump down
                    if(firstFrame)
                    {
                        if(facing == -1)
                            currentAnim = jumpDownLeftAnim;
                        else
                            currentAnim = jumpDownRightAnim;
                        
                        if (squatting)
                        	setSquatting(false);

                        currentAnim.reset();
                        firstFrame = false;
                    }

                	// slow down jump offsets
                    jumpStep = Actor.patrolOffset(jumpTick++, jumpPeriod, 8, 3, 2, false);
                    // fly in space
                    y += jumpStep;
                    x += moveStep * facing;
                    clampToLevelX();
                    
                    if(!canMoveX(facing))
                    {
                        this.snapX(facing);
                        wallHit = true;
                    }
                    else
                    {
                    	wallHit = false;
                    }
                    
                    // walked off an edge
                    if(dropping)
                    {
                    	// fallen at least two tiles?
                        if((y + halfHeight) / 16 >= (dropStartY + halfHeight) / 16 + 2)
                        {
                            // Feet rows are compared, not y: with halfHeight 14 and dropStartY 50,
                            // (50 + 14) / 16 = 4, so this test is reached only once (y + 14) / 16
                            // is at least 6, that is y of 82 or more. Until then the fall
                            // continues and input does not change moveStep. canMoveY(1) false
                            // means a floor is below, and snapY(1) sets the feet on it.
                            if(!canMoveY(1))	// he needs a hard floor
                            {
                            	snapY(1);
                                if(wallHit)
                                {
                                    setXFromPrevAt(facing, moveStep);
                                    
                                    if(!canMoveX(facing))
                                    {
                                        snapX(facing);
                                    }
                                }
                                
                                // Landing with a direction held sets walkTick to walkSpeed, so the
                                // next walking frame already moves at full speed.
                                if(leftPressed)	// start to walk further
                            	{
                    				state = 1;		// walking
                    				walkTick = walkSpeed;
                    		        facing = -1;
                            	}
                                else if(rightPressed)
                                {
                                	state = 1;		// walking
                                	walkTick = walkSpeed;
                                    facing = 1;
                                }
                                else
                                {
                                	state = 0;		// standing
                                    idleTimer = 0;
                                }
                                
                                firstFrame = true;
                            }
                            
                            else if(leftPressed)
                        	{
                            	if(facing == 1)
                            	{
                            		firstFrame = true;
                            	}
                            	
                        		facing = -1;
                        		moveStep = walkSpeed;
                        	}
                            else if(rightPressed)
                            {
                            	if(facing == -1)
                            	{
                            		firstFrame = true;
                            	}
                            	
                            	facing = 1;
                                moveStep = walkSpeed;
                            }
                            else
                            {
                            	moveStep = 0;
                            }
                        }
                    }	
                    
                    // falling after a jump
                    else
                    {
                        // After a jump, knockback or sliding floor, landing is tested from the
                        // first falling frame.
                        if(!canMoveY(1))
                        {
                            snapY(1);
                            if(wallHit)
                            {
                                setXFromPrevAt(facing, moveStep);
                                
                                if(!canMoveX(facing))
                                {
                                    snapX(facing);
                                }
                            }
                            
                            if(leftPressed)
                            {
                            	state = 1;		// walking
                            	walkTick = walkSpeed;
                                facing = -1;
                            }
                            else if(rightPressed)
                            {
                            	state = 1;		// walking
                            	walkTick = walkSpeed;
                                facing = 1;
                            }
                            else
                            {
                            	state = 0;		// standing
                                idleTimer = 0;
                            }
                            
                            firstFrame = true;
                        }
                        
                        else if(leftPressed)
                    	{
                        	if(facing == 1)
                        	{
                        		firstFrame = true;
                        	}
                        	
                    		facing = -1;
                    		moveStep = walkSpeed;
                    	}
                        else if(rightPressed)
                        {
                        	if(facing == -1)
                        	{
                        		firstFrame = true;
                        	}
                        	
                        	facing = 1;
                            moveStep = walkSpeed;
                        }
                        else
                        {
                        	moveStep = 0;
                        }
                    }
                    
                    // decided to attack something?
                    if(attackPressed)
                    {
                        if(game.findFreeBulletIndex() != -1 && attackCooldown == 0)
                            attackCooldown = attackFrames;
                    }
                    
                    break;

                case 4: // squat
                    if(firstFrame)
                    {
                    	// based on direction we are facing
                        if(facing == -1)
                            currentAnim = squatLeftAnim;
                        else
                            currentAnim = squatRightAnim;
                        
                        // Runs only on entry to the squat, so y and the box shift once; the
                        // standing setup undoes the shift when the squat ends.
                        setSquatting(true);
                        currentAnim.reset();
                        
                        firstFrame = false;
                    }
                    
                    // The squat lasts only while down is held; this state has no walk, jump or
                    // attack checks.
                    if(!downPressed)	// released the button
                    {
                    	// back to standing
                    	state = 0;	// standing
                    	idleTimer = 0;
                    	firstFrame = true;
                    }
                    
                    break;

                case 5: // rest
                    if(firstFrame)
                    {
                        if(facing == -1)
                            currentAnim = restLeftAnim;
                        else
                            currentAnim = restRightAnim;
                        
                        currentAnim.reset();
                        firstFrame = false;
                    }
                    
                    // rest gesture finished -> back to standing
                    if(currentAnim.isLastFrame())
                    {
                        idleTimer = 0;
                        state = 0;
                        firstFrame = true;
                    }
                    
                    if(downPressed)
                    {
                        state = 4;		// squat
                        firstFrame = true;
                    }
                    else if(jumpPressed)
                    {
                    	if(leftPressed)
                    	{
                    		moveStep = walkSpeed;
                    		facing = -1;
                    	}
                        else if(rightPressed)
                        {
                        	moveStep = walkSpeed;
                            facing = 1;
                        }
                        else
                        {
                        	moveStep = 0;
                        }
                        
                        state = 2;		// jumping
                        jumpStep = 8;
                        jumpTick = 0;
                        firstFrame = true;
                    }
                    else if(leftPressed)
                    {
                    	state = 1;		// walking
                        facing = -1;
                        walkTick = 0;
                        firstFrame = true;
                    }
                    else if(rightPressed)
                    {
                    	state = 1;		// walking
                        facing = 1;
                        walkTick = 0;
                        firstFrame = true;
                    }
                    
                    if(attackPressed)
                    {
                        if(game.findFreeBulletIndex() != -1 && attackCooldown == 0)
                            attackCooldown = attackFrames;
                    }
                    
                    break;
                    
                default:
                    break;
            } // switch state
            
            // Attack animation
            // ==========================
            if(attackCooldown != 0)
            {
                if(attackCooldown == attackFrames)
                {
                    if(facing == -1)
                        currentAnim = attackLeftAnim;
                    else
                        currentAnim = attackRightAnim;
                    
                    currentAnim.reset();
                    firstFrame = false;
                }
                else if(attackCooldown == attackFrames - 1)	// second attack frame: fire
                {
                    int i;
                	if((i = game.findFreeBulletIndex()) != -1)
                        game.getBullet(i).spawn(x, y, facing);
                    
                    // The local name shadows the field, which is why the field is reached as
                    // this.game; the score drops by 10 on each shot frame whether or not a bullet
                    // was free.
                    MomoGame game = (MomoGame)this.game.getGame();
                    game.subtractScore(10);
                }
                
                attackCooldown--;
                
                // Setting firstFrame makes the movement state re-pick and reset its own pose on
                // the next frame.
                if((currentAnim == attackLeftAnim || currentAnim == attackRightAnim) && currentAnim.isLastFrame())
                {
                    firstFrame = true;		// restore the regular animation
                }
            }
            // ==========================
        }
        
        else	// handle when out of control
        {
        	switch(mode)
            {
                // While knocked back, the player is pushed 1 pixel per frame against the facing.
                // Control returns after knockbackDuration frames, 8 here.
                case 0: // hurt: knocked back
                    // Knockback ignores input and moves the player 1 pixel per frame away from the
                    // facing direction until knockbackDuration, 8, frames have passed.
                    knockbackTimer++;
                    
                    x -= 1 * facing;

                    // Wall and ledge checks run only inside the level; outside it x is clamped
                    // instead. A ledge only switches state to falling without setting firstFrame,
                    // so the hurt pose keeps playing and the fall itself starts when control
                    // returns.
                    if(isInsideLevel())
                    {
                        if(!canMoveX(-facing))
                            snapX(-facing);
                        
                        if(hasGroundBelow(-facing))
                        {
                            state = 3;	// jump down
                            jumpTick = 0;
                            dropping = false;
                        }
                    }
                    else
                        clampToLevelX();
                    
                    if(knockbackTimer == knockbackDuration)
                    {
                        // Counters restart; a rise in progress becomes a fall from the start of
                        // the offsets, and a squat becomes standing because hurt already undid the
                        // squat shift.
                        resetJump();
                        
                        if(state == 2)
                        {
                        	state = 3;
                            jumpStep = 0;
                            dropping = false;
                        }
                        
                        if(state == 4)
                            state = 0;
                        
                        inControl = true;
                        // firstFrame makes the resumed state pick its normal pose in place of the
                        // hurt pose.
                        firstFrame = true;
                    }
                    

                    break;

                case 1: // dead
                    int offset = 0;
                    // Period maxFrames / 6 = 3; y moves by the returned offset every frame, and
                    // nothing in this mode gives control back.
                    offset = patrolPosition(frameCounter++, maxFrames / 6, 12, 3, 3);
                    y += offset;
                    break;

                case 2:
                    // Counts up to attackDuration, 25 from startAttack, while the animation stays
                    // frozen by the check at the top of update.
                    attackTick++;
                    if(attackTick == attackDuration)
                    {
                        resetJump();
                        inControl = true;

                        // A jump interrupted by the hold resumes as a fall; firstFrame is not
                        // changed here.
                        if(state == 2)
                            state = 3;	// jump down
                        
                    }
                    break;

                default:
                    break;
            }
        }
        
        
        // vulnerability animation
        if(hurtTimer != 0)
        {
            // The decrement comes before the parity test: from 40 the first frame reads 39 and
            // hides, the next 38 and shows, and the count ends at 0 with the player shown.
            hurtTimer--;
            if(hurtTimer % 2 == 0)
                show();
            else
            	hide();
        }
        
        // All movement above, from states, knockback or death, is copied into the box here, before
        // the tile tests read it.
        bounds.x = x - halfWidth;
        bounds.y = y - halfHeight;	
        
        {
            boolean damage = false;
            // No tile damage while blinking or while dead, so the blinking time started by hurt
            // acts as a grace period.
            if(!isHurt() && (inControl || mode != 1))
            {
                // Tile columns and rows covered by the box: for x 40 and y 100, columns 35 / 16 =
                // 2 to 45 / 16 = 2 and rows 86 / 16 = 5 to 114 / 16 = 7, three tiles in all.
                int left = (x - halfWidth) / 16;
                int right = (x + halfWidth) / 16;
                int top = (y - halfHeight) / 16;
                int bottom = (y + halfHeight) / 16;
            	
                outerloop:
                for(int tileX = left; tileX <= right; tileX++)
                {
                    for(int tileY = top; tileY <= bottom; tileY++)
                    {
                        byte tile;
                        // Bit 8 marks a harmful tile; byte -1 has every bit set, so it is excluded
                        // explicitly or it would count as harmful.
                        if(((tile = game.getMap().getTile(tileX, tileY)) & 8) != 0 && tile != -1)
                        {
                        	damage = true;
                            break outerloop;
                        }
                    }
                }

                if(damage)
                {
                	// Goes through hurt, so a harmful tile also starts knockback and blinking and
                	// can end in death.
                	hurt(1);
                }
            }
        }

        // Sliding floor tiles push the player west or east
        if(inControl && (state == 0 || state == 5 || state == 4 || state == 1))
        {	
            // The row just under the feet: with y 100 and halfHeight 14, 114 / 16 + 1 = 8.
            int tileY = (y + halfHeight) / 16 + 1;
            int left = (x - halfWidth) / 16;
            int right = (x + halfWidth) / 16;
            for(int tileX = left; tileX <= right; tileX++)
            {
                byte tile;
            	
                // Bit 0x10 pushes 2 pixels west and bit 0x20 pushes 2 pixels east; the first
                // matching tile decides and the method returns, so the push happens at most once
                // per frame.
                if(((tile = game.getMap().getTile(tileX, tileY)) & 0x10) != 0)	// slide west
                {
                    this.x -= 2;
                    
                    if(!canMoveX(-1))
                    {
                        snapX(-1);
                        // Blocked by a wall: snap against it and skip the edge test.
                        return;
                    }
                    
                    // If the push leaves the player off the edge, the squat is undone and the fall
                    // starts with dropping false, so landing is tested at once.
                    if(hasGroundBelow(-1))
                    {
                    	if(squatting)
                    		setSquatting(false);
                    	
                        state = 3;	// jump down
                        jumpTick = 0;
                        dropping = false;
                        firstFrame = true;
                    }
                    return;
                }
                if((tile & 0x20) != 0) // slide east
                {
                    this.x += 2;
                    
                    if(!canMoveX(1))
                    {
                        snapX(1);
                        return;
                    }
                    
                    if(hasGroundBelow(1))
                    {
                    	if(squatting)
                    		setSquatting(false);
                    	
                        state = 3;	// jump down
                        jumpTick = 0;
                        dropping = false;
                        firstFrame = true;
                    }
                    return;
                }
            } // for
        }
    }
    
    /**
     * Called from hurt when health drops to 0 or less; from then on update runs the dead mode
     * every frame.
     */
    public final void activate()
    {
        // Death uses mode 1 with inControl false. It stops the camera following, and active false
        // takes the player out of play.
        inControl = false;
        mode = 1;
        currentAnim = deadAnim;
        currentAnim.reset();
        
        game.cameraFixed = false;
        active = false;
    }
    
    /**
     * Knocks the player back, takes n health and starts blinking; if health reaches 0 or less it
     * calls activate instead of blinking.
     */
    public final void hurt(int n)
    {
    	// A knockback starts unless the player is in the attack hold; during the hold, damage and
    	// blinking still apply but the hold keeps running.
    	if (inControl || mode != 2)
    	{
    		inControl = false;
    		mode = 0;		// for the hurt state
    		knockbackTimer = 0;
    		if (facing == -1)
    			currentAnim = hurtLeftAnim;
    		else
    			currentAnim = hurtRightAnim;
    		
    		currentAnim.reset();
    		
    		if (squatting)
    			setSquatting(false);
    	}
    	
        // Damage applies even while blinking; isHurt only skips tile damage inside update.
        damage(n);
        
        // Returning here leaves hurtTimer unset, so a dead player does not blink.
        if(getHealth() <= 0)
        {
            activate();
            return;
        }
        
        hurtTimer = hurtDuration;
    }
    
    public final void startAttack(int i)
    {
        // Starts a 25 frame hold with the animation frozen; it has no effect while knocked back,
        // dead or already holding.
        if(inControl)
        {
            inControl = false;
            mode = 2;
            attackTick = 0;
            attackDuration = 25;
        }
    }
    
    /**
     * True while hurtTimer is nonzero; update counts it down, and hurt and becomeInvincible set
     * it.
     */
    public final boolean isHurt()
    {
    	return hurtTimer != 0;
    }
    
    /**
     * Each call moves y, halfHeight and bounds.y by fixed amounts, so true and false must
     * alternate; callers ensure this by testing squatting first or by calling it only on squat
     * entry.
     */
    private void setSquatting(boolean squat)
    {
    	squatting = squat;
    	
    	// Squatting keeps the feet in place: y moves down by squatShift, 4 here, the top edge by
    	// twice that, and the box becomes 21 pixels tall instead of 29.
    	if(squat)	// down
    	{
    		y += squatShift;
    		halfHeight -= squatShift;
    		bounds.y += 2 * squatShift;
    	}
    	else
    	{
    		y -= squatShift;
    		halfHeight += squatShift;
    		bounds.y -= 2 * squatShift;
    	}
    	
    	bounds.height = 2 * halfHeight + 1;
    }
    
    /**
     * Clears the jump, walk and idle counters when control returns, so the next state starts its
     * ramp and idle count fresh.
     */
    private void resetJump()
    {
        jumpTick = 0;
        walkTick = 0;
        idleTimer = 0;
    }
    
	/**
	 * Starts a long blinking period during which the player takes no tile damage.
	 **/
	public final void becomeInvincible(int duration) 
	{
		// Sets 500 frames of blinking, during which isHurt is true and tile damage is skipped; by
		// the parity rule in update the player ends shown.
		hurtTimer = 500;
	}
}

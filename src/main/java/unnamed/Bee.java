/*
 * Drives a larger flying enemy. It hovers, strafes sideways firing stings, swoops down to the
 * player's height and climbs back to a random altitude. update() advances the animation, runs one
 * step of the state machine, then handles hurt flicker and tests the three player bullets;
 * render() only draws the animation chosen there. firstFrame marks the first frame after a state
 * change, where each state picks its animation and per-visit values. loadAnimations() must run
 * before update() or render(), which both use currentAnim.
 */
package unnamed;

import com.pelrivel.game.framework2d.Rect;
import momo.MapScene;

public final class Bee extends Actor {
    private static final int STATE_NORMAL = 0;
    private static final int STATE_STING = 2;
    private static final int STATE_UP = 3;
    private static final int STATE_DOWN = 4;
    private static final int STATE_BEING_HIT = 5;
    
    /**
     * speed is the horizontal step in use: flySpeed while strafing, and a computed value while
     * swooping down and climbing back.
     */
    private int speed,climbSpeed,flySpeed;
    private int hoverFrames,flapInterval,ceilingY,landingY,minY,startY;
    /**
     * attackMode 0 looks for the player before every sting, while 1 fires again after attackFrame
     * steps. hitCount counts stings in the current attack, up to maxHits.
     */
    private int attackMode,hitCount,maxHits,stingTimer;
    private double detectRatio;
    private int stepCounter,attackFrame,rightEdge;
    private int hurtTimer,hurtDuration;
    private AnimationSet beeAnim,maggicAnim;
    private Animator flyLeftAnim,flyRightAnim,hitLeftAnim,hitRightAnim,bigMaggicAnim;
    private Animator currentAnim;

    public void render(CanvasPainter painter,int offsetX,int offsetY){
        if (!visible){
            return;
        }
        painter.drawAnimation(currentAnim, x - game.getCameraX(), y - game.getCameraY());
    }
    public void loadAnimations(ResourceCache cache){
        beeAnim = cache.loadAnimationSet("/animation/Bee.ast");
        maggicAnim = cache.loadAnimationSet("/animation/Maggic32.ast");
        flyLeftAnim = new Animator(beeAnim.getAnimation("FlyLeft"));
        flyRightAnim = new Animator(beeAnim.getAnimation("FlyRight"));
        hitLeftAnim = new Animator(beeAnim.getAnimation("HitLeft"));
        hitRightAnim = new Animator(beeAnim.getAnimation("HitRight"));
        bigMaggicAnim = new Animator(maggicAnim.getAnimation("BigMaggic32"));
        flyLeftAnim.setLoop(true);
        flyRightAnim.setLoop(true);
        bigMaggicAnim.setLoop(true);
        currentAnim = flyLeftAnim;
    }
    public Bee(String name, MapScene map, int x, int y){
        super(18, name, map, x, y);
        setHealth(6);           
        halfWidth = 5;
        halfHeight = 15;
        state = STATE_NORMAL;              
        climbSpeed = 5;
        flySpeed = 7;
        minY = 100;   
        startY = 220;        
        maxHits = 6;
        attackFrame = 4;
        detectRatio = 0.5D;
        // Rightmost allowed x: map width times 16 (<< 4) minus halfWidth and 1. For example, width
        // 20 gives 320 - 5 - 1 = 314; strafing reverses past it or left of halfWidth.
        rightEdge = (game.getMap().getWidth() << 4) - halfWidth - 1;         
        bounds = new Rect(x - halfWidth, y - halfHeight, 2 * halfWidth + 1, 2 * halfHeight + 1);
        facing = -1;
        flapInterval = RandomUtil.randomRange(20, 40);   
        hurtDuration = 40;
        maxFrames = 60;
        power = 1;
    }

    // 玩家是否处于沿当前朝向射针能命中的斜线附近
    private boolean detectPlayer(){
        int playerX = game.getPlayer().x;
        // dist is half the vertical gap to the player below. A player above gives a negative dist
        // and no shot.
        int dist = (int)((double)(game.getPlayer().y - y) * detectRatio);
        if (dist < 0) {
            return false;
        }
        // True when (playerX - x) * facing lies in dist..dist+9, or (x - playerX) * facing lies in
        // dist-9..dist. Example: dist 30, facing 1: a player x offset of 35 passes the first test,
        // and an offset of -25 passes the second.
        if ((playerX - x) * facing >= dist && (playerX - x) * facing < dist + 10) {
            return true;
        }
        return (x - playerX) * facing <= dist && (x - playerX) * facing > dist - 10;
    }

    public void update(){
        prevX = x;
        prevY = y;
        currentAnim.advance();
        switch(state){
            case 0: 
                if (firstFrame) {
    				if (facing == -1) {
    					currentAnim = flyLeftAnim;
    				}else{
                        currentAnim = flyRightAnim;
                    }
    				currentAnim.reset();
    				// Each hover visit waits 30 to 40 frames.
    				flapInterval = RandomUtil.randomRange(30, 41);
    				firstFrame = false;
    			}
                hoverFrames++;
                // After flapInterval hover frames the bee acts. If it is below the player it
                // always swoops; otherwise randomRange(0, 2) yields 0 (strafe) or 1 (swoop) with
                // equal odds.
                if (hoverFrames == flapInterval) {
                    if (y > game.getPlayer().y) {
                        state = STATE_UP;
                        faceTowardPlayer();
                        firstFrame = true;
                       
                    } else {
                        switch (RandomUtil.randomRange(0, 2)) {
                            default:
                                break;

                            case 0: 
                                // attackMode is 0 or 1.
                                attackMode = RandomUtil.randomRange(0, 2);
                                state = 1;
                                stepCounter = 0;
                                faceTowardPlayer();
                                firstFrame = true;
                                break;

                            case 1: 
                                state = STATE_UP;
                                faceTowardPlayer();
                                firstFrame = true;
                                break;
                        }
                    }
                }
                break;
            case 1: 
            	if (firstFrame) {
    				if (facing == -1) {
    					currentAnim = flyLeftAnim;
    				}else{
                        currentAnim = flyRightAnim;
                    }
    				currentAnim.reset();
    				speed = flySpeed;
    				firstFrame = false;
    			}
                x += speed * facing;
                // Hitting either side clamps the bee, reverses it and sets firstFrame so the
                // opposite fly animation is chosen.
                if (x < halfWidth || x > rightEdge) { //碰撞测试：左右边界
                    clampToLevelX();
                    facing = -facing;
                    firstFrame = true;
                }
                stepCounter++;
                // On the first sting, or in mode 0, the bee stings only when detectPlayer()
                // matches; otherwise it hovers again after 30 strafe steps with no match.
                if (hitCount == 0 || attackMode == 0){
                	if(detectPlayer()){ //搜索到了玩家，开始射针
                		state = STATE_STING;
                		faceTowardPlayer();
                		stingTimer = 0;
                		firstFrame = true;
                		break;
                	}else if (stepCounter == 30) { //横飞30步后回到悬停状态
                		state = STATE_NORMAL;
                		hitCount = 0;
                		hoverFrames = 0;
                		firstFrame = true;
                	}
                	break;
                }
                //连射模式下已射过针，横飞attackFrame步后再次射针
                if ((attackMode == 1 && hitCount != 0) && stepCounter == attackFrame) {
                    state = STATE_STING;
                    stingTimer = 0;
                    firstFrame = true;
                }
                break;
            case 2: 
            	if (firstFrame) {
    				if (facing == -1) {
    					currentAnim = hitLeftAnim;
    				}else{
                        currentAnim = hitRightAnim;
                    }
    				currentAnim.reset();
    				firstFrame = false;
    			}
                // stingTimer is 0 on entry, so the sting spawns on the state's second frame, once
                // per visit.
                if (stingTimer++ == 1) {
                    // The unit created with type 27 is cast to Sting, so any other class would
                    // throw ClassCastException.
                    Sting sting = (Sting)game.createUnit(x, y, 27, "sting");
                    sting.launch(detectRatio, facing);
                }
                // Each finished sting animation counts one sting. The sixth ends the attack;
                // earlier ones resume strafing with stepCounter cleared.
                if(currentAnim.isLastFrame()){
                	hitCount++;
                	if (hitCount == maxHits) { //射满maxHits次后回到悬停状态
                		state = STATE_NORMAL;
                		hitCount = 0;
                		hoverFrames = 0;
                		faceTowardPlayer();
                		firstFrame = true;                		
                	}else{                            //继续横飞
                		state = 1;
                		faceTowardPlayer();
                		stepCounter = 0;
                		firstFrame = true;
                	}
                }
                break;
            case 3: 
                if (firstFrame) {
                    if (facing == -1) {
        				currentAnim = flyLeftAnim;
        			}else{
                        currentAnim = flyRightAnim;
                    }
        			currentAnim.reset();
                	// Swoop speed is the horizontal gap along facing divided by the frames needed
                	// to descend at 5 px per frame, plus jitter -1..1, capped at 8. Example: gap
                	// 60, vertical 75 → 15 frames → 4 + jitter → 3..5.
                	int distanceX = (game.getPlayer().x - x) * facing; //x轴主角和蜜蜂距离
                	int climbFrames = Math.abs(game.getPlayer().y - y) / climbSpeed; //到达主角高度所需的帧数
                	int jitter = RandomUtil.randomRange(-1, 2);
                	//飞向玩家方向的水平速度运算
                	speed = distanceX / (climbFrames <= 0 ? 1 : climbFrames) + jitter;
                	speed = speed > 8 ? 8 : speed; //速度最大值为8
                	// The target depth is the player's y when the swoop began; later player moves
                	// do not change it.
                	ceilingY = game.getPlayer().y;
                	firstFrame = false;
                	
                }
                x += speed * facing;
                clampToLevelX();   //校正：不超出地图左右边界
                y += climbSpeed;   //向下飞
                if (y > ceilingY) { //到达主角高度后转为上升
                    state = STATE_DOWN;
                    firstFrame = true;                                                      
                }
                break;

            case 4:
            	if(firstFrame){
            		startY = y;
            		// landingY is drawn from 100 up to, but excluding, the y where climbing began.
            		// randomRange needs startY above minY.
            		landingY = RandomUtil.randomRange(minY, startY);
            		firstFrame = false;
            	}
                // Keeps the swoop's horizontal speed while climbing 5 px per frame.
                x += speed * facing;
                clampToLevelX();
                y -= climbSpeed;
                if (y <= landingY) {
                    state = STATE_NORMAL;
                    hoverFrames = 0;
                    firstFrame = true;               	
                }
                break;
            case 5:
                if (active) {
    				currentAnim = bigMaggicAnim;
    				currentAnim.reset();
    				active = false;
    			}
    			// The bee is removed when frameCounter reaches maxFrames (60).
    			if (++frameCounter == maxFrames) {
    				game.removeUnit(this);
    			}
                break;
            default:
                break;
        }
        if (hurtTimer != 0) {//受伤闪烁
			hurtTimer--;
			// Odd counts hide and even counts show, so the bee blinks every frame and ends visible
			// at 0.
			if (hurtTimer % 2 == 0)
				show();
			else
				hide();
		}
		
        bounds.x = x - halfWidth;
        bounds.y = y - halfHeight;
        for (int i = 0; i < 3; i++) {
            Bullet bullet = game.getBullet(i);
            // While hurtTimer runs, bullets pass through without damage. A non-fatal hit starts 40
            // frames of flicker.
            if (bullet.state == 0 && !bullet.isDead() && active && hurtTimer == 0 && bullet.landOn(bounds, prevX, halfWidth)) {
            	damage(bullet.getPower());
            	bullet.hit(true);
            	if(getHealth()>0){
            		hurtTimer = hurtDuration;
            	}                
            }
        }
    }
    /**
     * Entered as the death state. markEnemiesDead is called after the effects are queued.
     */
    public void activate(){
		// Enters the death state, awards score and scatters coins, silver and gold.
		state = STATE_BEING_HIT;
        addLevelScore(40000, 80000);
        spawnLevelCoins(10, 25, 10, 30, true);
        spawnLevelSilvers(10, 8, 10, 16, true);
        spawnLevelGold(10, 4, 10, 8, true);
        game.markEnemiesDead();
	} 

    
}

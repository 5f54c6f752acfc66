/*
 * Drives a small ceiling-hanging enemy as a per-frame state machine. It hangs and blinks at
 * intervals, dives diagonally once the player passes below, climbs back until blocked overhead,
 * and plays a death effect before removing itself. update() moves the bat, realigns its bounds,
 * then tests the three player bullets against those bounds; render() draws whichever Animator
 * update() last selected. loadAnimations() must run before the first update() or render(), since
 * both use currentAnim.
 */
package unnamed;

import com.pelrivel.game.framework2d.Rect;
import momo.MapScene;

public final class Bat extends Actor {
	private AnimationSet idleLoader, maggicLoader;

	private Animator stayAnim, flyLeftAnim, flyRightAnim, blinkAnim, bigMaggicAnim, currentAnim;

	/**
	 * Vertical step per frame; sideways moves use speed - 3, so with 6 the bat travels 6 down or
	 * up and 3 sideways each frame.
	 */
	private int speed = 6;
	private int waitTimer, waitDuration;

	public void render(CanvasPainter painter, int offsetX, int offsetY) {
		if (visible) {
			painter.drawAnimation(currentAnim, x - game.getCameraX(),
					y - game.getCameraY());
		}
	}
	public Bat(String name, MapScene map, int x, int y) {
		super(3, name, map, x, y);
		state = 2;
		setHealth(1);
		maxFrames = 15;
		halfWidth = 8;
		halfHeight = 5;
		waitDuration = 40;
		// Bounds are centred on (x, y) with odd sizes: halfWidth 8 gives 17 px wide, halfHeight 5
		// gives 11 px tall.
		bounds = new Rect(x - halfWidth, y - halfHeight, 2 * halfWidth + 1, 2 * halfHeight + 1);
		power = 1;
	}

	public void loadAnimations(ResourceCache cache) {
		idleLoader = cache.loadAnimationSet("/animation/Bat.ast");
		maggicLoader = cache.loadAnimationSet("/animation/Maggic16.ast");
		stayAnim = new Animator(idleLoader.getAnimation("Stay"));
		flyLeftAnim = new Animator(idleLoader.getAnimation("FlyLeft"));
		flyRightAnim = new Animator(idleLoader.getAnimation("FlyRight"));
		blinkAnim = new Animator(idleLoader.getAnimation("Blink"));
		bigMaggicAnim = new Animator(maggicLoader.getAnimation("Maggic16"));
		flyLeftAnim.setLoop(true);
		flyRightAnim.setLoop(true);
		flyLeftAnim.setFrameDelay(2);
		flyRightAnim.setFrameDelay(2);
		currentAnim = stayAnim;
	} 

	public void update() {
		prevX = x;
		prevY = y;
		currentAnim.advance();
		switch (state) {
		case 0: //DFLY 部分状态
			if (firstFrame) {
				if (facing == -1) {
					currentAnim = flyLeftAnim;
				} else {
					currentAnim = flyRightAnim;
				}
				currentAnim.reset();
				firstFrame = false;
			}
			//向下斜飞状态
			y += speed;
			x += (speed - 3) * facing;
			// The dive ends as soon as the bat is lower than the player's y; it then climbs at the
			// same sideways speed.
			if (y > game.getPlayer().y) {//飞到和勇者水平的Y位置跳转 DFLYUP
				state = 1;
				firstFrame = true;
			}
			break;
		case 1:
			if (firstFrame) {
				firstFrame = false;
			}
			//DFLYUP
			y -= speed;
			x += (speed - 3) * facing;
			// While isInsideLevel() is false, the ceiling test is skipped for that frame and the
			// bat keeps climbing.
			if (!isInsideLevel()){
				break;
			}
			// When canMoveY(-1) fails, the bat is snapped upward and hangs again with waitTimer
			// cleared.
			if (!canMoveY(-1)) {
				snapY(-1);
				//HANGING
				waitTimer = 0;
				state = 2;
				currentAnim = stayAnim;
				currentAnim.reset();
			}
			break;
		case 2: // DHANGING 部分状态
			if (firstFrame) {
				currentAnim = stayAnim;
				currentAnim.reset();
				firstFrame = false;
			}
			waitTimer++;
			// After 40 hanging frames it blinks. The proximity test below runs afterwards, so a
			// nearby player overrides the blink.
			if (waitTimer == waitDuration) {
				state = 3;
				firstFrame = true;
			}
			// Dive trigger: the player is under 50 px away horizontally, below the bat, and less
			// than a third of the canvas height lower. Example: canvas 240 high, bat y 50, player
			// y 120, x gap 30 gives 70 < 80, so the bat dives.
			if (Math.abs(x - game.getPlayer().x) < 50
					&& game.getPlayer().y - y < game.getGame().getCanvas().getHeight() / 3
					&& y < game.getPlayer().y) {
				state = 0;
				faceTowardPlayer();
				firstFrame = true;
			}
			break;
		case 3: //BLINKING
			if (firstFrame) {
				currentAnim = blinkAnim;
				currentAnim.reset();
				firstFrame = false;
			}
			if (Math.abs(x - game.getPlayer().x) < 50
					&& game.getPlayer().y - y < game.getGame().getCanvas().getHeight() / 3
					&& y < game.getPlayer().y) {
				state = 0;
				faceTowardPlayer();
				firstFrame = true;
				break;
			}
			// The blink plays once; its last frame returns the bat to hanging with the timer
			// reset.
			if (currentAnim.isLastFrame()) {
				state = 2; 
				waitTimer = 0;
				firstFrame = true;
			}
			break;
		case 4: //DIE 状态
			// active doubles as a one-shot flag: clearing it swaps in the effect once and stops
			// the bullet test below from hitting again.
			if (active) {
				currentAnim = bigMaggicAnim;
				currentAnim.reset();
				active = false;
			}
			frameCounter++;
			// The bat is removed when frameCounter reaches maxFrames (15).
			if (frameCounter == maxFrames) {
				game.removeUnit(this);
			}
			break;
		default:
			break;
		}
		bounds.x = x - halfWidth;
		bounds.y = y - halfHeight;
		//子弹命中判定
		for (int i = 0; i < 3; i++) {
			Bullet bullet = game.getBullet(i);
			if (bullet.state == 0 && !bullet.isDead() && active
					&& bullet.landOn(bounds, prevX, halfWidth)) {
				damage(bullet.getPower());
				bullet.hit(true);
			}
		}
	}

	/**
	 * Switches to the death state and grants score and coins; the effect and removal happen in
	 * later update() calls.
	 */
	public void activate() {
		state = 4;// DIE
		addLevelScore(100, 200);
		spawnLevelCoins(10, 1, 8, 5, false);
	}

}

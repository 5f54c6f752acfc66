/*
 * Runs a ground enemy that stands still until the player comes near, then walks back and forth. It
 * turns at level edges and obstacles, and plays a short death effect before removing itself.
 * update() runs the state machine, refreshes bounds and tests the three player bullets; a standing
 * mushroom (state 0) cannot be hit. loadAnimations() must run before update() or render().
 */
package unnamed;

import com.pelrivel.game.framework2d.Rect;
import momo.MapScene;

public final class Mushroom extends Actor {
	private int speed;
	private AnimationSet animations,effectAnims;

	private Animator walkAnim, standAnim,maggicAnim,currentAnim;

	public void render(CanvasPainter painter, int offsetX, int offsetY) {
		if (!visible) {
			return;
		}else {
			painter.drawAnimation(currentAnim, x - game.getCameraX(), y - game.getCameraY());	
		}
	}
	public void loadAnimations(ResourceCache cache) {
		animations = cache.loadAnimationSet("/animation/Mushroom.ast");
		effectAnims = cache.loadAnimationSet("/animation/Maggic16.ast");
		walkAnim = new Animator(animations.getAnimation("Walk"));
		standAnim = new Animator(animations.getAnimation("Stand"));
		maggicAnim = new Animator(effectAnims.getAnimation("Maggic16"));
		walkAnim.setLoop(true);
		walkAnim.setFrameDelay(2);
		currentAnim = standAnim;
	}
	public Mushroom(String name, MapScene map, int x, int y) {
		super(6, name, map, x, y);
		setHealth(1);
		power = 1;
		halfHeight = 5;
		halfWidth = 4;
		speed = 4;
		maxFrames = 10;
		state = 0;
		bounds = new Rect(x - halfWidth, y - halfHeight, 2 * halfWidth + 1, 2 * halfHeight + 1);
		power = 1;
	}

	public void update() {
		prevX = x;
		prevY = y;
		currentAnim.advance();
		switch (state) {
		case 0:
			// Once woken it never returns to standing; state 0 is left only through this test.
			if (Math.abs(x - game.getPlayer().x) < 60 && Math.abs(y - game.getPlayer().y) < 16) { //如果和主角相距16个游戏画素和60个游戏画素
				state = 1; //状态跳转DWALK
				faceTowardPlayer(); //面向主角
				firstFrame = true; //跳转第一帧初始化
			}
			break;
		case 1:
			if (firstFrame) {
				currentAnim = walkAnim; //DWALK的第一帧设行走动画
				currentAnim.reset();
				firstFrame = false;
			}
			x += speed * facing;
			// Outside the level it clamps back, reverses and skips the other tests for this frame.
			if (!isInsideLevel()){ //游戏画面水平方向碰撞边缘测试
				clampToLevelX();
				facing = -facing;
				break;
			}
			if (!canMoveX(facing)){ //游戏画面水平方向碰撞测试
				snapX(facing);
				facing = -facing;
			}
			// A true hasGroundAhead(facing) also snaps and reverses. It is checked with the facing
			// left by the wall test just above.
			if (hasGroundAhead(facing)){ //移动到地形相邻时的有效状态平移测试
				snapX(facing);
				facing = -facing;
			}
			
			break;

		//DIE 状态
		case 2:
			if (active) { //一次性设置状态及帧计数器
				currentAnim = maggicAnim;
				currentAnim.reset();
				active = false;
			}
			frameCounter++; //帧计数达到maxFrames时移除
			if (frameCounter == maxFrames) {
				game.removeUnit(this);
			}
			break;

		default:
			break;
		}
		//子弹命中事件测试
		bounds.x = x - halfWidth;
		bounds.y = y - halfHeight;
		for (int i = 0; i < 3; i++) {
			Bullet bullet = game.getBullet(i);
			// state != 0 keeps a standing mushroom immune; landOn is evaluated only once the other
			// conditions hold.
			if (bullet.state == 0 && !bullet.isDead() && active && state != 0) {
				if (bullet.landOn(bounds, prevX, halfWidth)) {
					damage(bullet.getPower());
					bullet.hit(true);
				}
			}
		}
	}

	/**
	 * Enters the death state and awards score and coins; the effect and removal happen in later
	 * update() calls.
	 */
	public void activate() {
		state = 2;
		addLevelScore(80, 160);
		spawnLevelCoins(5, 8, 5, 12,true );
	}
}

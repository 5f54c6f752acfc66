/*
 * An enemy that only walks, run by update once per tick. State 0 moves it speed pixels toward its
 * facing and turns it; state 1 shows the vanish and removes it after maxFrames ticks of
 * frameCounter. activate enters state 1 and pays 100/200 score and coins. loadAnimations must run
 * first, since update and render both use currentAnim.
 */
package unnamed;

import com.pelrivel.game.framework2d.Rect;

import momo.MapScene;

/**
 * Walks back and forth, turning at walls and ledges. State 1 is the vanish after being killed.
 */
public final class MummyEnemy extends Actor {
    private int speed = 2;

    private AnimationSet animations;
    private AnimationSet maggicSet;

    private Animator walkLeftAnim;
    private Animator walkRightAnim;
    private Animator maggicAnim;
    private Animator currentAnim;

    public MummyEnemy(String name, MapScene map, int x, int y) {
        super(2, name, map, x, y);
        setHealth(3);
        halfWidth = 6;
        halfHeight = 12;
        // Centred on x,y: 13 wide and 25 tall.
        bounds = new Rect(this.x - halfWidth, this.y - halfHeight, 2 * halfWidth + 1, 2 * halfHeight + 1);
        facing = LEFT;
        maxFrames = 10;
        power = 1;
    }

    public void render(CanvasPainter painter, int w, int h) {
        if (visible)
            painter.drawAnimation(currentAnim, x - game.getCameraX(), y - game.getCameraY());
    }

    public void loadAnimations(ResourceCache loader) {
        animations = loader.loadAnimationSet("/animation/Mummy.ast");
        maggicSet = loader.loadAnimationSet("/animation/Maggic32.ast");
        walkLeftAnim = new Animator(animations.getAnimation("WalkLeft"));
        walkRightAnim = new Animator(animations.getAnimation("WalkRight"));
        maggicAnim = new Animator(maggicSet.getAnimation("Maggic32"));
        walkLeftAnim.setLoop(true);
        walkRightAnim.setLoop(true);
        walkLeftAnim.setFrameDelay(2);
        walkRightAnim.setFrameDelay(2);
        currentAnim = walkLeftAnim;
    }

    public void activate() {
        state = 1;
        addLevelScore(100, 200);
        spawnLevelCoins(5, 3, 5, 6, true);
    }

    public void update() {
        prevX = x;
        prevY = y;

        currentAnim.advance();

        switch (state) {
            case 0:
                moveFacing(speed);
                // A true hasGroundAhead snaps x and reverses facing. The animation is picked
                // afterwards, so it always matches the new side.
                if (hasGroundAhead(facing)) {
                    snapX(facing);
                    facing = -facing;
                }
                currentAnim = facing == LEFT ? walkLeftAnim : walkRightAnim;
                break;
            case 1:
                // Runs once, on the first tick after activate. With active false, the bullet loop
                // below no longer damages the unit.
                if (active) {
                    currentAnim = maggicAnim;
                    currentAnim.reset();
                    active = false;
                }
                if (++frameCounter == maxFrames)
                    game.removeUnit(this);
                break;
        }

        bounds.x = x - halfWidth;
        bounds.y = y - halfHeight;

        for (int i = 0; i < 3; i++) {
            Bullet bullet = game.getBullet(i);
            // prevX was stored before this tick's move; hit(true) is what this unit tells a bullet
            // that lands.
            if ((bullet.state == 0) && !bullet.isDead() && active && bullet.landOn(bounds, prevX, halfWidth)) {
                damage(bullet.getPower());
                bullet.hit(true);
            }
        }
    }
}

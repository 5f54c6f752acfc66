/*
 * An enemy that paces, pounds its ledge and drops a coconut, run by update once per tick through
 * state. State 0 walks and counts walkTimer, state 1 waits for the pound animation's last frame,
 * and state 2 plays the explosion and then removes the unit. activate moves it to state 2 with
 * 800/1600 score and coins. loadAnimations must come before the first update or render, as both
 * use currentAnim.
 */
package unnamed;

import com.pelrivel.game.framework2d.Rect;

import momo.MapScene;

/**
 * Paces its ledge for walkTicks ticks, then pounds it: when the pound animation ends a coconut
 * falls from the top of the screen onto the player's column. State 2 is the explosion after being
 * killed.
 */
public final class KingKongEnemy extends Actor {
    private int speed = 1;
    private int walkTicks = 40;
    private int walkTimer;

    private AnimationSet animations;
    private AnimationSet explodeSet;

    private Animator walkLeftAnim;
    private Animator walkRightAnim;
    private Animator throwLeftAnim;
    private Animator throwRightAnim;
    private Animator explodeAnim;
    private Animator currentAnim;

    public KingKongEnemy(String name, MapScene map, int x, int y) {
        super(11, name, map, x, y);
        setHealth(6);
        halfWidth = 14;
        halfHeight = 20;
        // Centred on x,y: 29 wide and 41 tall.
        bounds = new Rect(this.x - halfWidth, this.y - halfHeight, 2 * halfWidth + 1, 2 * halfHeight + 1);
        facing = LEFT;
        maxFrames = 20;
        power = 2;
    }

    public void render(CanvasPainter painter, int w, int h) {
        if (visible)
            painter.drawAnimation(currentAnim, x - game.getCameraX(), y - game.getCameraY());
    }

    public void loadAnimations(ResourceCache loader) {
        animations = loader.loadAnimationSet("/animation/KingKong.ast");
        explodeSet = loader.loadAnimationSet("/animation/Explode48.ast");
        walkLeftAnim = new Animator(animations.getAnimation("WalkLeft"));
        walkRightAnim = new Animator(animations.getAnimation("WalkRight"));
        throwLeftAnim = new Animator(animations.getAnimation("ThrowLeft"));
        throwRightAnim = new Animator(animations.getAnimation("ThrowRight"));
        explodeAnim = new Animator(explodeSet.getAnimation("Explode48"));
        walkLeftAnim.setLoop(true);
        walkRightAnim.setLoop(true);
        walkLeftAnim.setFrameDelay(2);
        walkRightAnim.setFrameDelay(2);
        currentAnim = walkLeftAnim;
    }

    public void activate() {
        state = 2;
        addLevelScore(800, 1600);
        spawnLevelCoins(8, 6, 8, 10, true);
    }

    public void update() {
        // prevX from before this tick's move is what the bullet test passes to landOn.
        prevX = x;
        prevY = y;

        currentAnim.advance();

        switch (state) {
            case 0:
                moveFacing(speed);
                if (hasGroundAhead(facing)) {
                    snapX(facing);
                    facing = -facing;
                }
                currentAnim = facing == LEFT ? walkLeftAnim : walkRightAnim;
                // Checked with ==, so with 40 walkTicks the pound starts on the 40th walking tick;
                // state 1 sets walkTimer back to 0.
                if (++walkTimer == walkTicks) {
                    faceTowardPlayer();
                    currentAnim = facing == LEFT ? throwLeftAnim : throwRightAnim;
                    currentAnim.reset();
                    state = 1;
                }
                break;
            case 1:
                if (currentAnim.isLastFrame()) {
                    if (game.getPlayer() != null)
                        game.createUnit(game.getPlayer().x, game.getCameraY(), TYPE_COCONUT, "coconut");
                    walkTimer = 0;
                    state = 0;
                }
                break;
            case 2:
                // True only on the first tick after activate, so the explosion is swapped in and
                // reset once. Clearing active also makes the bullet loop skip the unit.
                if (active) {
                    currentAnim = explodeAnim;
                    currentAnim.reset();
                    active = false;
                }
                if (++frameCounter == maxFrames)
                    game.removeUnit(this);
                break;
        }

        bounds.x = x - halfWidth;
        bounds.y = y - halfHeight;

        // Each of the three bullet slots is checked. A live bullet that touches the box takes
        // health equal to its power and is told hit(false).
        for (int i = 0; i < 3; i++) {
            Bullet bullet = game.getBullet(i);
            if ((bullet.state == 0) && !bullet.isDead() && active && bullet.landOn(bounds, prevX, halfWidth)) {
                damage(bullet.getPower());
                bullet.hit(false);
            }
        }
    }
}

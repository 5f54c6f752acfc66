/*
 * An enemy that alternates between walking and throwing, driven by update once per tick through
 * the state field. State 0 walks and counts walkTimer, state 1 waits for the throw animation's
 * last frame to release the cards, and state 2 plays the vanish and then removes the unit.
 * activate moves it into state 2 and pays its score and coins. loadAnimations must run before the
 * first update or render, because both use currentAnim.
 */
package unnamed;

import com.pelrivel.game.framework2d.Rect;

import momo.MapScene;

/**
 * Walks for walkTicks ticks, then turns to the player and throws three poker cards: one aimed at
 * the player and two turned 30 degrees to either side of it. State 2 is the vanish after being
 * killed.
 */
public final class ClownEnemy extends Actor {
    private int speed = 2;
    /**
     * Compared to walkTimer with ==, so with 30 the throw starts on the 30th walking tick after
     * each reset.
     */
    private int walkTicks = 30;
    private int walkTimer;

    private AnimationSet animations;
    private AnimationSet maggicSet;

    private Animator walkLeftAnim;
    private Animator walkRightAnim;
    private Animator throwLeftAnim;
    private Animator throwRightAnim;
    private Animator maggicAnim;
    private Animator currentAnim;

    public ClownEnemy(String name, MapScene map, int x, int y) {
        super(16, name, map, x, y);
        setHealth(4);
        halfWidth = 8;
        halfHeight = 16;
        // The box is centred on x,y with odd sides, 17 by 33 here, and update moves it with the
        // unit every tick.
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
        animations = loader.loadAnimationSet("/animation/Clown.ast");
        maggicSet = loader.loadAnimationSet("/animation/Maggic32.ast");
        walkLeftAnim = new Animator(animations.getAnimation("WalkLeft"));
        walkRightAnim = new Animator(animations.getAnimation("WalkRight"));
        throwLeftAnim = new Animator(animations.getAnimation("ThrowLeft"));
        throwRightAnim = new Animator(animations.getAnimation("ThrowRight"));
        maggicAnim = new Animator(maggicSet.getAnimation("Maggic32"));
        walkLeftAnim.setLoop(true);
        walkRightAnim.setLoop(true);
        walkLeftAnim.setFrameDelay(2);
        walkRightAnim.setFrameDelay(2);
        currentAnim = walkLeftAnim;
    }

    public void activate() {
        state = 2;
        addLevelScore(300, 600);
        spawnLevelCoins(6, 4, 6, 8, true);
    }

    public void update() {
        // Kept from before this tick's move for the bullet test at the end, which passes prevX to
        // landOn.
        prevX = x;
        prevY = y;

        currentAnim.advance();

        switch (state) {
            case 0:
                moveFacing(speed);
                // When hasGroundAhead reports true for the facing side, x is snapped and the
                // direction flips before the walk animation is picked.
                if (hasGroundAhead(facing)) {
                    snapX(facing);
                    facing = -facing;
                }
                currentAnim = facing == LEFT ? walkLeftAnim : walkRightAnim;
                if (++walkTimer == walkTicks) {
                    // Turning first makes the throw animation chosen next match the player's side.
                    // reset starts it from its first frame, so isLastFrame in state 1 waits for
                    // the whole throw.
                    faceTowardPlayer();
                    currentAnim = facing == LEFT ? throwLeftAnim : throwRightAnim;
                    currentAnim.reset();
                    state = 1;
                }
                break;
            case 1:
                if (currentAnim.isLastFrame()) {
                    if (game.getPlayer() != null) {
                        // The first card is launched alone, and the other two are launched with it
                        // as reference and offsets 1 and -1. With no player no cards are made, but
                        // the clown still returns to walking.
                        Dart dart = (Dart) game.createUnit(x, y, TYPE_BULLET, "poker");
                        dart.launch(null, 0);
                        ((Dart) game.createUnit(x, y, TYPE_BULLET, "poker")).launch(dart, 1);
                        ((Dart) game.createUnit(x, y, TYPE_BULLET, "poker")).launch(dart, -1);
                    }
                    walkTimer = 0;
                    state = 0;
                }
                break;
            case 2:
                // active is still true on the first tick after activate, so the vanish is swapped
                // in only once. Clearing it also stops the bullet test below from hurting the
                // dying unit.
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
            if ((bullet.state == 0) && !bullet.isDead() && active && bullet.landOn(bounds, prevX, halfWidth)) {
                damage(bullet.getPower());
                bullet.hit(true);
            }
        }
    }
}

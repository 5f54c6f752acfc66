/*
 * A wall that breaks open into a walker when the player comes near. Each update() advances the
 * current animation, runs one of three states (waiting, moving, dead), re-centres the bounds on
 * (x, y) and, only while moving, tests the three bullets from game.getBullet against them.
 * firstFrame marks a just-entered or just-turned moving state, so the next update picks the left
 * or right animation once. activate() moves the unit to the dead state, where the explosion plays
 * for maxFrames updates before game.removeUnit.
 */
package unnamed;

import com.pelrivel.game.framework2d.Rect;
import momo.MapScene;

public final class BitmanWall extends Actor {
    private static final int STATE_WAITING = 0;
    private static final int STATE_MOVING = 1;
    private static final int STATE_DEAD = 2;

    private AnimationSet wallAnim;
    private AnimationSet explodeAnimFile;
    private AnimationSet bitmanAnim;

    private Animator normalWall;
    private Animator breakWall;
    private Animator moveLeft;
    private Animator moveRight;
    private Animator explodeAnim;
    private Animator currentAnim;

    private int speed;

    public BitmanWall(final String name, final MapScene map,
                      final int startX, final int startY) {
        super(9, name, map, startX, startY);
        setHealth(3);
        power = 1;
        halfHeight = 24;
        halfWidth = 18;
        speed = 3;
        maxFrames = 10;
        state = STATE_WAITING;
        // Bounds are centred on (x, y) and are one pixel wider than twice the half sizes, giving
        // 37 by 49 here; update() moves only their corner, so the size stays fixed.
        bounds = new Rect(x - halfWidth, y - halfHeight,
                2 * halfWidth + 1, 2 * halfHeight + 1);
        // Stays set while the wall waits and is cleared on the first moving frame.
        dead = true;

    }

    public final void render(final CanvasPainter painter,
                             final int mapX, final int mapY) {
        if (!visible) {
            return;
        }

        painter.drawAnimation(
            currentAnim, x - game.getCameraX(), y - game.getCameraY());
    }

    public final void loadAnimations(final ResourceCache assets) {
        explodeAnimFile = assets.loadAnimationSet("/animation/Explode48.ast");
        wallAnim = assets.loadAnimationSet("/animation/Wall.ast");
        bitmanAnim = assets.loadAnimationSet("/animation/Bitman.ast");
        normalWall = new Animator(wallAnim.getAnimation("Normal"));
        breakWall = new Animator(wallAnim.getAnimation("Break"));
        moveLeft = new Animator(bitmanAnim.getAnimation("MoveLeft"));
        moveRight = new Animator(bitmanAnim.getAnimation("MoveRight"));
        explodeAnim = new Animator(explodeAnimFile.getAnimation("Explode48"));
        moveLeft.setLoop(true);
        moveRight.setLoop(true);
        // currentAnim must be set here before the first update() or render(), since both
        // dereference it.
        currentAnim = normalWall;
    }

    /**
     * The state change takes effect on the next update(), which swaps in the explosion; score and
     * coins are awarded at once.
     */
    public final void activate() {
        state = STATE_DEAD;
        addLevelScore(300, 500);
        spawnLevelCoins(10, 3, 10, 6, true);
    }

    public final void update() {
        prevX = x;
        prevY = y;
        // Advanced before the state logic, so the isLastFrame test below sees the frame just
        // advanced to.
        currentAnim.advance();

        switch (state) {
            case STATE_WAITING: {
                // Triggers only from the intact wall, when the player is less than 80 pixels away
                // horizontally and less than 16 vertically; a gap of 79 starts the break, 80 does
                // not.
                if (currentAnim == normalWall
                    && Math.abs(x - game.getPlayer().x) < 80
                    && Math.abs(y - game.getPlayer().y) < 16) {
                    currentAnim = breakWall;
                    currentAnim.reset();
                }

                // This can run in the same update as the trigger above, but breakWall was just
                // reset, so walking starts only once its last frame is reached.
                if (currentAnim == breakWall && currentAnim.isLastFrame()) {
                    state = STATE_MOVING;
                    faceTowardPlayer();
                    firstFrame = true;
                }

                break;
            }

            case STATE_MOVING: {
                // Runs again after every turn, because both turn-around branches below set
                // firstFrame, so the animation always matches facing.
                if (firstFrame) {
                    if (facing == 1) {
                        currentAnim = moveRight;
                    } else {
                        currentAnim = moveLeft;
                    }

                    currentAnim.reset();
                    dead = false;
                    firstFrame = false;
                }

                x += speed * facing;

                // Outside the level the frame ends right after the step, skipping both turn-around
                // checks.
                if (!isInsideLevel()) {
                    break;
                }

                // A blocked step is settled by snapX before facing flips; the break keeps the
                // ground check from flipping it back in the same frame.
                if (!canMoveX(facing)) {
                    snapX(facing);
                    facing = -facing;
                    firstFrame = true;
                    break;
                }

                if (hasGroundAhead(facing)) {
                    snapX(facing);
                    facing = -facing;
                    firstFrame = true;
                }

                break;
            }

            case STATE_DEAD: {
                if (active) {
                    // Guarded by active so the explosion is swapped in only once.
                    currentAnim = explodeAnim;
                    active = false;
                }

                ++frameCounter;

                if (frameCounter == maxFrames) {
                    game.removeUnit(this);
                }

                break;
            }
        }

        bounds.x = x - halfWidth;
        bounds.y = y - halfHeight;

        // Bullets are tested only while moving, so the wall cannot be hit while waiting or
        // exploding.
        if (state != STATE_MOVING) {
            return;
        }

        for (int i = 0; i < 3; ++i) {
            final Bullet bullet = game.getBullet(i);

            if (bullet.state != 0 || bullet.isDead()) {
                continue;
            }

            if (!active) {
                continue;
            }

            // On overlap the wall takes the bullet's power as damage, and the bullet's activate()
            // is called rather than hit().
            if (bullet.landOn(bounds, prevX, halfWidth)) {
                damage(bullet.getPower());
                bullet.activate();
            }
        }
    }
}

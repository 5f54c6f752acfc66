/*
 * A crawling bomb that patrols, speeds up when the player is ahead at a set height, and blows up
 * beside them. Each update() advances the animation, runs the move, attack, burst or dead state,
 * re-centres the bounds and checks up to three bullets, which are reflected rather than doing
 * damage. The burst state plays the explosion for a random number of frames and then hands over to
 * the dead state, which removes the unit; activate() jumps straight to that state with no score.
 */
package unnamed;

import com.pelrivel.game.framework2d.Rect;
import momo.MapScene;

public final class SpiderEnemy extends Actor {
    private static final int STATE_MOVE = 0;
    private static final int STATE_ATTACK = 1;
    private static final int STATE_BURST = 2;
    private static final int STATE_DEAD = 3;

    private AnimationSet spiderAnimFile;
    private AnimationSet explodeAnimFile;

    private Animator moveLeft;
    private Animator moveRight;
    private Animator explodeAnim;
    private Animator currentAnim;

    private int phaseTimer;
    private int fastSpeed;
    private int deadTimer;
    private int speed;

    public SpiderEnemy(final String name, final MapScene map,
                       final int startX, final int startY) {
        super(14, name, map, startX, startY);
        setHealth(1);
        speed = 2;
        fastSpeed = 8;
        halfWidth = 6;
        halfHeight = 8;
        state = STATE_MOVE;
        bounds = new Rect(x - halfWidth, y - halfHeight,
                2 * halfWidth + 1, 2 * halfHeight + 1);
        // Facing must be set here, because loadAnimations picks the first animation from it.
        faceTowardPlayer();
        power = 1;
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
        spiderAnimFile = assets.loadAnimationSet("/animation/SpiderBomb.ast");
        explodeAnimFile = assets.loadAnimationSet("/animation/Explode48.ast");
        moveLeft = new Animator(spiderAnimFile.getAnimation("MoveLeft"));
        moveRight = new Animator(spiderAnimFile.getAnimation("MoveRight"));
        explodeAnim = new Animator(explodeAnimFile.getAnimation("Explode48"));
        moveLeft.setLoop(true);
        moveRight.setLoop(true);
        explodeAnim.setLoop(false);

        if (facing == -1) {
            currentAnim = moveLeft;
        } else {
            currentAnim = moveRight;
        }
    }

    public final void activate() {
        state = STATE_DEAD;
    }

    public final void update() {
        prevX = x;
        prevY = y;
        currentAnim.advance();

        switch (state) {
            case STATE_MOVE: {
                if (firstFrame) {
                    if (facing == -1) {
                        currentAnim = moveLeft;
                    } else {
                        currentAnim = moveRight;
                    }

                    currentAnim.reset();
                    firstFrame = false;
                }

                x += speed * facing;

                // Inside the level, being blocked or hasGroundAhead returning true snaps and turns
                // the spider around; outside it, the spider is clamped back and turns without
                // snapping.
                if (isInsideLevel()) {
                    if (!canMoveX(facing) || hasGroundAhead(facing)) {
                        snapX(facing);
                        facing = -facing;
                        firstFrame = true;
                    }
                } else {
                    clampToLevelX();
                    facing = -facing;
                    firstFrame = true;
                }

                // Attack starts when the player is ahead in the facing direction and the spider's
                // y is exactly 6 more than the player's; facing left (-1) at x 100 with the player
                // at 60 gives 40 * -1 = -40 < 0.
                if ((x - game.getPlayer().x) * facing < 0
                    && y - game.getPlayer().y == 6) {
                    state = STATE_ATTACK;
                    faceTowardPlayer();
                    firstFrame = true;
                }

                break;
            }

            case STATE_ATTACK: {
                if (firstFrame) {
                    if (facing == -1) {
                        currentAnim = moveLeft;
                    } else {
                        currentAnim = moveRight;
                    }

                    currentAnim.reset();
                    firstFrame = false;
                }

                x += fastSpeed * facing;

                // The attack run uses the same turn-around tests as patrol but has no
                // outside-level branch.
                if (!canMoveX(facing) || hasGroundAhead(facing)) {
                    snapX(facing);
                    facing = -facing;
                    firstFrame = true;
                }

                // Within 8 pixels horizontally at the same 6-pixel offset it bursts; losing the
                // offset sends it back to patrol, and otherwise it keeps charging.
                if (y - game.getPlayer().y == 6
                    && Math.abs(x - game.getPlayer().x) < 8) {
                    state = STATE_BURST;
                    phaseTimer = 0;
                    firstFrame = true;
                } else if (y - game.getPlayer().y != 6) {
                    state = STATE_MOVE;
                    firstFrame = true;
                }

                break;
            }

            case STATE_BURST: {
                if (firstFrame) {
                    currentAnim = explodeAnim;
                    currentAnim.reset();
                    // The burst lasts randomRange(15, 21) frames, counted by phaseTimer, which was
                    // zeroed on entry.
                    deadTimer = RandomUtil.randomRange(15, 20 + 1);
                    firstFrame = false;
                }

                ++phaseTimer;

                if (phaseTimer == deadTimer) {
                    state = STATE_DEAD;
                }

                break;
            }

            case STATE_DEAD: {
                // Removes the unit on its first update in this state, with no delay.
                game.removeUnit(this);
                break;
            }
        }

        bounds.x = x - halfWidth;
        bounds.y = y - halfHeight;

        for (int i = 0; i < 3; ++i) {
            final Bullet bullet = game.getBullet(i);

            if (bullet.state != 0 || bullet.isDead()) {
                continue;
            }

            if (!active) {
                continue;
            }

            // A bursting spider lets bullets pass through.
            if (state == STATE_BURST) {
                continue;
            }

            if (bullet.landOn(bounds, prevX, halfWidth)) {
                // Overlapping bullets are reflected, and no damage is taken here.
                bullet.reflect();
            }
        }
    }
}

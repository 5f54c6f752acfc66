/*
 * An enemy that waits, hops toward the player and lands, cycling idle, jump up, jump down and back
 * to idle. Each update() advances the current animation, runs the state, counts down the blink
 * after a hit, re-centres the bounds and tests up to three bullets from game.getBullet. Entering a
 * state sets firstFrame, so the next update chooses the animation for the current facing and sets
 * up timers or speed; walkFrame counts frames within a jump half and is zeroed at each phase
 * change. activate() switches to the dead state, where the corpse drops to the floor and is
 * removed after maxFrames updates.
 */
package unnamed;

import com.pelrivel.game.framework2d.Rect;
import momo.MapScene;

public final class CorpseEnemy extends Actor {
    private static final int STATE_JUMP_UP = 0;
    private static final int STATE_JUMP_DOWN = 1;
    private static final int STATE_IDLE = 2;
    private static final int STATE_DEAD = 3;

    private AnimationSet corpseAnimFile;

    private Animator standLeft;
    private Animator standRight;
    private Animator jumpUpLeft;
    private Animator jumpUpRight;
    private Animator jumpDownLeft;
    private Animator jumpDownRight;
    private Animator deadLeft;
    private Animator deadRight;
    private Animator currentAnim;

    private int invincibleTimer;
    private int invincibleDuration;
    private int velocityX;
    private int velocityY;
    private int jumpTimer;
    private int jumpSpeed;
    private int walkFrame;
    private int idleTimer;

    public CorpseEnemy(final String name, final MapScene map,
                       final int startX, final int startY) {
        super(10, name, map, startX, startY);
        halfWidth = 12;
        halfHeight = 22;
        setHealth(7);
        state = STATE_IDLE;
        // The idle firstFrame block draws a fresh value as well, on every landing.
        jumpTimer = RandomUtil.randomRange(10, 20);
        jumpSpeed = 2;
        bounds = new Rect(x - halfWidth, y - halfHeight,
            2 * halfWidth + 1, 2 * halfHeight + 1);
        // Frames of immunity after a hit that leaves health above zero; the blink code in update()
        // counts it down.
        invincibleDuration = 40;
        maxFrames = 120;
        power = 1;
    }

    public final void render(final CanvasPainter painter, final int mapX,
                             final int mapY) {
        if (!visible) {
            return;
        }

        painter.drawAnimation(
            currentAnim,
            x - game.getCameraX(),
            y - game.getCameraY()
        );
    }

    public final void loadAnimations(final ResourceCache assets) {
        corpseAnimFile = assets.loadAnimationSet("/animation/Corpse.ast");
        standLeft = new Animator(corpseAnimFile.getAnimation("StandLeft"));
        standRight = new Animator(corpseAnimFile.getAnimation("StandRight"));
        jumpUpLeft = new Animator(corpseAnimFile.getAnimation("JumpUpLeft"));
        jumpUpRight = new Animator(corpseAnimFile.getAnimation("JumpUpRight"));
        jumpDownLeft = new Animator(corpseAnimFile.getAnimation("JumpDownLeft"));
        jumpDownRight = new Animator(
            corpseAnimFile.getAnimation("JumpDownRight"));
        deadLeft = new Animator(corpseAnimFile.getAnimation("DeadLeft"));
        deadRight = new Animator(corpseAnimFile.getAnimation("DeadRight"));
        deadLeft.setLoop(true);
        deadRight.setLoop(true);
        deadLeft.setFrameDelay(2);
        deadRight.setFrameDelay(2);
        currentAnim = standLeft;
    }

    public final void activate() {
        state = STATE_DEAD;
        addLevelScore(10000, 20000);
        spawnLevelCoins(10, 10, 10, 15, true);
        spawnLevelSilvers(10, 2, 10, 4, true);
        spawnLevelGold(10, 1, 10, 2, true);
    }

    public final void update() {
        prevX = x;
        prevY = y;
        currentAnim.advance();

        switch (state) {
            case STATE_JUMP_UP: {
                if (firstFrame) {
                    if (facing == -1) {
                        currentAnim = jumpUpLeft;
                    } else {
                        currentAnim = jumpUpRight;
                    }

                    currentAnim.reset();
                    // Horizontal speed scales with the gap to the player: when facing points at
                    // the player, (player.x - x) * facing is that distance, and the divisor is
                    // jumpSpeed * 100 = 200. A distance of 200 with a random factor of 12 gives
                    // 200 * 12 / 200 = 12 pixels per frame.
                    velocityX = (game.getPlayer().x - x) * facing
                        * RandomUtil.randomRange(9, 15) / (jumpSpeed * 100);
                    // Capped at 16, and zero or negative results become 1, so each jump moves at
                    // least one pixel per frame in the facing direction; a gap of 20 with factor 9
                    // gives 180 / 200 = 0, raised to 1.
                    velocityX = velocityX >= 16 ? 16 : velocityX;
                    velocityX = velocityX <= 0 ? 1 : velocityX;
                    firstFrame = false;
                }

                // walkFrame is post-incremented, so the first rising frame passes 0 to
                // patrolOffset.
                velocityY = patrolOffset(
                    walkFrame++, jumpSpeed, 10, 5, 2, true);
                x += velocityX * facing;
                y -= velocityY;

                // Horizontal blocking is settled every frame but does not end the jump; only the
                // vertical checks below do.
                if (!canMoveX(facing)) {
                    snapX(facing);
                }

                clampToLevelX();

                // The rise lasts until walkFrame reaches 5 * jumpSpeed = 10 or upward movement is
                // blocked, whichever comes first.
                if (walkFrame != 5 * jumpSpeed && canMoveY(-1)) {
                    break;
                }

                // If the rise ended against something above, snapY(-1) settles the position before
                // falling starts.
                if (!canMoveY(-1)) {
                    snapY(-1);
                }

                // walkFrame restarts at 0 for the fall, and velocityX carries over, so the same
                // horizontal drift continues on the way down.
                state = STATE_JUMP_DOWN;
                walkFrame = 0;
                firstFrame = true;

                break;
            }

            case STATE_JUMP_DOWN: {
                if (firstFrame) {
                    if (facing == -1) {
                        currentAnim = jumpDownLeft;
                    } else {
                        currentAnim = jumpDownRight;
                    }

                    currentAnim.reset();
                    firstFrame = false;
                }

                velocityY = patrolOffset(
                    walkFrame++, jumpSpeed, 10, 5, 2, false);
                x += velocityX * facing;
                y += velocityY;
                clampToLevelX();

                if (!canMoveX(facing)) {
                    snapX(facing);
                }

                // The fall has no frame limit; it lasts until downward movement is blocked, then
                // lands, zeroes idleTimer and turns toward the player.
                if (!canMoveY(1)) {
                    snapY(1);
                    state = STATE_IDLE;
                    idleTimer = 0;
                    faceTowardPlayer();
                    firstFrame = true;
                }

                break;
            }

            case STATE_IDLE: {
                if (firstFrame) {
                    if (facing == -1) {
                        currentAnim = standLeft;
                    } else {
                        currentAnim = standRight;
                    }

                    currentAnim.reset();
                    // A new wait of randomRange(10, 20) frames is drawn on each entry to idle.
                    jumpTimer = RandomUtil.randomRange(10, 20);
                    firstFrame = false;
                }

                ++idleTimer;

                // idleTimer restarts at 0 on landing and rises by one per frame, so it reaches
                // jumpTimer by counting up one step at a time.
                if (idleTimer == jumpTimer) {
                    walkFrame = 0;
                    faceTowardPlayer();
                    state = STATE_JUMP_UP;
                    firstFrame = true;
                }

                break;
            }

            case STATE_DEAD: {
                if (active) {
                    if (facing == -1) {
                        currentAnim = deadLeft;
                    } else {
                        currentAnim = deadRight;
                    }

                    currentAnim.reset();
                    active = false;
                }

                // While dead the corpse falls 8 pixels per frame and snaps onto the floor once
                // blocked, staying there until removal at frame 120.
                y += 8;

                if (!canMoveY(1)) {
                    snapY(1);
                }

                ++frameCounter;

                if (frameCounter == maxFrames) {
                    game.removeUnit(this);
                }

                break;
            }
        }

        if (invincibleTimer != 0) {
            --invincibleTimer;

            // Even counts show and odd counts hide, so the corpse blinks every frame and ends
            // visible: the last decrement reaches 0, which is even.
            if ((invincibleTimer % 2) == 0) {
                show();
            } else {
                hide();
            }
        }

        bounds.x = x - halfWidth;
        bounds.y = y - halfHeight;

        for (int i = 0; i < 3; ++i) {
            final Bullet bullet = game.getBullet(i);

            if (bullet.state != 0 || bullet.isDead()) {
                continue;
            }

            // Bullets pass through while dying, since active is cleared then, and during the
            // immunity window.
            if (!active || invincibleTimer != 0) {
                continue;
            }

            if (bullet.landOn(bounds, prevX, halfWidth)) {
                damage(bullet.getPower());
                // The corpse passes true to hit(), while UfoEnemy and HunkBoss pass false.
                bullet.hit(true);

                // Immunity starts only if the corpse survives the hit, so a killing hit leaves the
                // timer at 0.
                if (getHealth() > 0) {
                    invincibleTimer = invincibleDuration;
                }
            }
        }
    }
}

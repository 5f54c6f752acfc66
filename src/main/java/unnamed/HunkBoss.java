/*
 * The boss fight: a unit that stands, spawns energy balls, then either charges at the player or
 * makes a bouncing jump toward them before landing and standing again. On each entry into
 * standing, the firstFrame block creates three energy balls at distinct x slots and draws a new
 * wait; when ballTimer reaches that wait, a random action is chosen. update() also runs a
 * hit-flash countdown, moves two rectangles with the boss and checks up to three bullets, which do
 * damage only inside the upper hitBox and are reflected elsewhere. activate() awards score and
 * coins, calls game.markEnemiesDead() and starts the explosion on the next update.
 */
package unnamed;

import com.pelrivel.game.framework2d.Rect;
import momo.MapScene;

public final class HunkBoss extends Actor {
    private static final int STATE_IDLE = 0;
    private static final int STATE_CHASE = 1;
    private static final int STATE_WAVE = 2;
    private static final int STATE_FALL = 3;
    private static final int STATE_DEAD = 4;

    private AnimationSet hunkAnim;
    private AnimationSet explodeAnim;

    private Animator standLeft;
    private Animator standRight;
    private Animator hitLeft;
    private Animator hitRight;
    private Animator startJumpLeft;
    private Animator endJumpLeft;
    private Animator startJumpRight;
    private Animator endJumpRight;
    private Animator bigExplodeAnim;
    private Animator currentAnim;

    /**
     * Indices into ballSlots for the current volley, three per volley and all different.
     */
    private int[] ballChoices;
    /**
     * Five candidate x positions for energy balls, filled in the constructor.
     */
    private int[] ballSlots;
    private int ballTimer;
    private int attackRest;
    private int dashSpeed;
    private int waveSpeed;
    private int waveIndex;
    private int waveCount;
    private int jumpCount;
    private int jumpOffset;
    /**
     * Shared horizontal speed: set to attackRest when charging and recomputed from the distance to
     * the player at the start of each jump.
     */
    private int jumpSpeed;
    private int flashTimer;
    private int flashDuration;
    private int ballInterval;

    private Rect hitBox;

    public HunkBoss(final String name, final MapScene map,
                    final int startX, final int startY) {
        super(17, name, map, startX, startY);
        setHealth(8);
        jumpSpeed = 6;
        halfWidth = 10;
        halfHeight = 30;
        state = STATE_IDLE;
        bounds = new Rect(x - halfWidth, y - halfHeight,
                2 * halfWidth + 1, 2 * halfHeight + 1);
        // The damageable area has the same left edge and width as bounds but is only halfHeight -
        // 10 = 20 pixels tall from the top, against 61 for bounds.
        hitBox = new Rect(x - halfWidth, y - halfHeight,
                2 * halfWidth + 1, halfHeight - 10);
        facing = -1;
        ballInterval = RandomUtil.randomRange(20, 40);
        attackRest = 6;
        waveCount = 4;
        dashSpeed = 8;
        jumpCount = 3;
        waveSpeed = 2;
        ballSlots = new int[5];
        ballChoices = new int[3];

        for (int i = 0; i < 5; ++i) {
            // The slots fall at 24, 72, 120, 168 and 216, 48 pixels apart.
            ballSlots[i] = 24 + 48 * i;
        }

        flashDuration = 40;
        maxFrames = 60;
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
        hunkAnim = assets.loadAnimationSet("/animation/Hunk.ast");
        explodeAnim = assets.loadAnimationSet("/animation/Explode32.ast");
        standLeft = new Animator(hunkAnim.getAnimation("StandLeft"));
        standRight = new Animator(hunkAnim.getAnimation("StandRight"));
        hitLeft = new Animator(hunkAnim.getAnimation("HitLeft"));
        hitRight = new Animator(hunkAnim.getAnimation("HitRight"));
        startJumpLeft = new Animator(hunkAnim.getAnimation("StartJumpLeft"));
        startJumpRight = new Animator(hunkAnim.getAnimation("StartJumpRight"));
        endJumpLeft = new Animator(hunkAnim.getAnimation("EndJumpLeft"));
        endJumpRight = new Animator(hunkAnim.getAnimation("EndJumpRight"));
        bigExplodeAnim = new Animator(explodeAnim.getAnimation("BigExplode32"));
        bigExplodeAnim.setLoop(true);
        hitLeft.setLoop(true);
        hitRight.setLoop(true);
        standLeft.setLoop(true);
        standRight.setLoop(true);
        hitLeft.setFrameDelay(2);
        hitRight.setFrameDelay(2);
        standLeft.setFrameDelay(2);
        standRight.setFrameDelay(2);
        currentAnim = standLeft;
    }

    public final void activate() {
        state = STATE_DEAD;
        addLevelScore(50000, 100000);
        spawnLevelCoins(10, 30, 10, 35, true);
        spawnLevelSilvers(10, 10, 10, 20, true);
        spawnLevelGold(10, 5, 10, 10, true);
        game.markEnemiesDead();
    }

    public final void update() {
        prevX = x;
        prevY = y;
        currentAnim.advance();

        switch (state) {
            case STATE_IDLE: {
                if (firstFrame) {
                    if (facing == -1) {
                        currentAnim = standLeft;
                    } else {
                        currentAnim = standRight;
                    }

                    // Pick three distinct slots for the energy balls.
                    for (int i = 0; i < 3; ++i) {
                        // A repeat of an earlier choice decrements i, so the outer loop's
                        // increment comes back to the same index and draws again; the loop
                        // finishes only once three different values have come up.
                        ballChoices[i] = RandomUtil.randomRange(0, 5);

                        for (int j = 0; j < i; ++j) {
                            if (ballChoices[i] == ballChoices[j]) {
                                --i;
                            }
                        }
                    }

                    for (int i = 0; i < 3; ++i) {
                        // Each ball is named with its index appended (energyBall0 to energyBall2)
                        // and placed at the chosen slot's x and y 130.
                        game.createUnit(
                            ballSlots[ballChoices[i]], 130, 29,
                            new StringBuffer("energyBall").append(i).toString());
                    }

                    currentAnim.reset();
                    // A new wait is drawn on every return to standing, and each state that leads
                    // here zeroes ballTimer first.
                    ballInterval = RandomUtil.randomRange(20, 40);
                    firstFrame = false;
                }

                // ballTimer climbs by one per frame from 0, and the action is chosen on the frame
                // it equals ballInterval: 0 charges, 1 jumps, and any other value leaves the boss
                // standing.
                if (++ballTimer == ballInterval) {
                    final int action = RandomUtil.randomRange(0, 2);

                    switch (action) {
                        case 0:
                            state = STATE_CHASE;
                            faceTowardPlayer();
                            firstFrame = true;
                            break;
                        case 1:
                            state = STATE_WAVE;
                            faceTowardPlayer();
                            waveIndex = 0;
                            firstFrame = true;
                            break;
                        default:
                            break;
                    }
                }

                break;
            }

            case STATE_CHASE: {
                if (firstFrame) {
                    if (facing == -1) {
                        currentAnim = hitLeft;
                    } else {
                        currentAnim = hitRight;
                    }

                    currentAnim.reset();
                    // The charge runs at attackRest = 6 pixels per frame.
                    jumpSpeed = attackRest;
                    firstFrame = false;
                }

                x += jumpSpeed * facing;

                // The charge stops once the boss is more than 20 pixels past the player in its
                // facing direction, or has left the level; facing right (+1) at x 150 with the
                // player at 125 gives 25 > 20. Returning to standing with firstFrame set spawns a
                // new volley.
                if ((x - game.getPlayer().x) * facing > 20
                    || !isInsideLevel()) {
                    state = STATE_IDLE;
                    ballTimer = 0;
                    faceTowardPlayer();
                    firstFrame = true;
                }

                break;
            }

            case STATE_WAVE: {
                if (firstFrame) {
                    if (facing == -1) {
                        currentAnim = startJumpLeft;
                    } else {
                        currentAnim = startJumpRight;
                    }

                    currentAnim.reset();
                    // Speed is the distance split over waveCount * jumpCount = 12, minus
                    // randomRange(-1, 2), and the jump lasts twice that many frames. A distance of
                    // 120 and a random 0 give 10 pixels per frame over 24 frames, 240 pixels in
                    // all, twice the starting gap.
                    jumpSpeed = Math.abs(x - game.getPlayer().x)
                        / (waveCount * jumpCount)
                        - RandomUtil.randomRange(-1, 2);
                    firstFrame = false;
                }

                x += jumpSpeed * facing;
                clampToLevelX();
                // waveIndex is post-incremented, so the first call passes 0, and patrolPosition
                // gives that frame's vertical change.
                jumpOffset = patrolPosition(
                    waveIndex++, waveCount, dashSpeed, jumpCount, waveSpeed);
                y += jumpOffset;

                // The jump ends after (4 * 3) << 1 = 24 frames, whatever the vertical position.
                if (waveIndex == ((waveCount * jumpCount) << 1)) {
                    state = STATE_FALL;
                    firstFrame = true;
                }

                break;
            }

            case STATE_FALL: {
                if (firstFrame) {
                    if (facing == -1) {
                        currentAnim = endJumpLeft;
                    } else {
                        currentAnim = endJumpRight;
                    }

                    currentAnim.reset();
                    firstFrame = false;
                }

                // The landing pose plays through once; standing resumes on its last frame, with
                // ballTimer zeroed for the next wait.
                if (currentAnim.isLastFrame()) {
                    state = STATE_IDLE;
                    ballTimer = 0;
                    faceTowardPlayer();
                    firstFrame = true;
                }

                break;
            }

            case STATE_DEAD: {
                if (active) {
                    // Reset so the big explosion starts from its first frame; it loops until
                    // removal after maxFrames = 60 updates.
                    currentAnim = bigExplodeAnim;
                    currentAnim.reset();
                    active = false;
                }

                ++frameCounter;

                if (frameCounter == maxFrames) {
                    game.removeUnit(this);
                }

                break;
            }
        }

        if (flashTimer != 0) {
            --flashTimer;

            // Even counts show and odd counts hide, so the boss blinks and is left visible when
            // the timer reaches 0.
            if ((flashTimer % 2) == 0) {
                show();
            } else {
                hide();
            }
        }

        bounds.x = x - halfWidth;
        bounds.y = y - halfHeight;
        hitBox.x = x - halfWidth;
        hitBox.y = y - halfHeight;

        for (int i = 0; i < 3; ++i) {
            final Bullet bullet = game.getBullet(i);

            if (bullet.state != 0 || bullet.isDead()) {
                continue;
            }

            // Bullets are ignored while dying and during the 40-frame flash after a hit.
            if (!active || flashTimer != 0) {
                continue;
            }

            // A bullet touching the body is tested again against hitBox: inside it, the bullet
            // damages; anywhere lower on the body, it is reflected.
            if (bullet.landOn(bounds, prevX, halfWidth)) {
                if (bullet.landOn(hitBox, prevX, halfWidth)) {
                    damage(bullet.getPower());
                    bullet.hit(false);

                    // The flash starts only if health remains, so a killing hit starts no flash.
                    if (getHealth() > 0) {
                        flashTimer = flashDuration;
                    }
                } else {
                    bullet.reflect();
                }
            }
        }
    }
}

/*
 * A flying enemy that cruises horizontally until it is within 20 pixels of the player's x, then
 * dives toward the player's height, overshoots it and heads back to a remembered cruise height,
 * baseY, before cruising again. The up and down states serve both directions: movingDown records
 * whether the swoop began downward, and that decides whether passing the player or reaching baseY
 * ends each leg. Bullets that overlap it while alive damage it, and activate() starts a 15-frame
 * explosion with score and coins.
 */
package unnamed;

import com.pelrivel.game.framework2d.Rect;
import momo.MapScene;

public final class UfoEnemy extends Actor {
    private static final int STATE_MOVE = 0;
    private static final int STATE_UP = 1;
    private static final int STATE_DOWN = 2;
    private static final int STATE_DEAD = 3;

    private AnimationSet ufoAnim;
    private AnimationSet explodeAnimFile;

    private Animator moveLeft;
    private Animator moveRight;
    private Animator explodeAnim;
    private Animator currentAnim;

    private boolean movingDown;
    /**
     * Pixels per frame for the vertical legs, fixed when a swoop starts to a tenth of the height
     * gap and kept between 1 and 12.
     */
    private int verticalStep;
    private int horizontalSpeed;
    private int maxDrop;
    /**
     * The cruise height to return to; it starts at the spawn y and is pulled within maxDrop of the
     * player's y when a swoop turns.
     */
    private int baseY;
    private int speed;

    public UfoEnemy(final String name, final MapScene map,
                    final int startX, final int startY) {
        super(7, name, map, startX, startY);
        setHealth(1);
        maxFrames = 15;
        speed = 6;
        horizontalSpeed = 2;
        baseY = y;
        maxDrop = 64;
        halfWidth = 8;
        halfHeight = 8;
        state = STATE_MOVE;
        bounds = new Rect(x - halfWidth, y - halfHeight,
                2 * halfWidth + 1, 2 * halfHeight + 1);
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
        ufoAnim = assets.loadAnimationSet("/animation/UFO.ast");
        explodeAnimFile = assets.loadAnimationSet("/animation/Explode48.ast");
        moveLeft = new Animator(ufoAnim.getAnimation("MoveLeft"));
        moveRight = new Animator(ufoAnim.getAnimation("MoveRight"));
        explodeAnim = new Animator(explodeAnimFile.getAnimation("Explode48"));
        moveLeft.setLoop(true);
        moveRight.setLoop(true);
        currentAnim = moveLeft;
    }

    public final void activate() {
        state = STATE_DEAD;
        addLevelScore(200, 400);
        spawnLevelCoins(4, 5, 4, 10, true);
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

                // Cruising continues at 6 pixels per frame until the horizontal gap is under 20.
                if (Math.abs(x - game.getPlayer().x) >= 20) {
                    break;
                }

                if (game.getPlayer().y > y) {
                    state = STATE_DOWN;
                    // A player 100 pixels lower gives step 10; 160 lower gives 16, capped at 12; 5
                    // lower gives 0, raised to 1.
                    verticalStep = (game.getPlayer().y - y) / 10;
                    // A zero step is replaced by 1 so the UFO never stalls.
                    verticalStep = verticalStep == 0
                        ? (game.getPlayer().y > y ? 1 : -1)
                        : (verticalStep > 12 ? 12 : verticalStep);
                    movingDown = true;
                } else {
                    state = STATE_UP;
                    verticalStep = (y - game.getPlayer().y) / 10;
                    verticalStep = verticalStep == 0
                        ? 1
                        : (verticalStep > 12 ? 12 : verticalStep);
                    movingDown = false;
                }

                // The up and down entry blocks only clear this flag, so the cruising animation
                // stays during swoops.
                firstFrame = true;

                break;
            }

            case STATE_UP: {
                if (firstFrame) {
                    firstFrame = false;
                }

                y -= verticalStep;
                // A drift of 2 pixels per frame in the facing direction continues through each
                // vertical leg.
                x += horizontalSpeed * facing;

                // A swoop that began upward turns once y drops below the player's y, pulling baseY
                // to at most maxDrop = 64 more than the player's y; a swoop on its way back ends
                // at baseY.
                if (!movingDown && y < game.getPlayer().y) {
                    state = STATE_DOWN;
                    firstFrame = true;
                    baseY = baseY - game.getPlayer().y > maxDrop
                        ? game.getPlayer().y + maxDrop : baseY;
                } else if (movingDown && y <= baseY) {
                    state = STATE_MOVE;
                    faceTowardPlayer();
                    firstFrame = true;
                }

                break;
            }

            case STATE_DOWN: {
                if (firstFrame) {
                    firstFrame = false;
                }

                y += verticalStep;
                x += horizontalSpeed * facing;

                // Worked case: baseY 40, player y 200 and start y 40 give step 12; the UFO moves
                // until y exceeds 200, then 200 - 40 = 160 > 64 sets baseY to 136, and it moves
                // back until y <= 136.
                if (movingDown && y > game.getPlayer().y) {
                    state = STATE_UP;
                    firstFrame = true;
                    baseY = game.getPlayer().y - baseY > maxDrop
                        ? game.getPlayer().y - maxDrop : baseY;
                } else if (!movingDown && y >= baseY) {
                    state = STATE_MOVE;
                    faceTowardPlayer();
                    firstFrame = true;
                }

                break;
            }

            case STATE_DEAD: {
                if (active) {
                    currentAnim = explodeAnim;
                    active = false;
                }

                ++frameCounter;

                // Removed after maxFrames = 15 updates in the dead state.
                if (frameCounter == maxFrames) {
                    game.removeUnit(this);
                }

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

            // Once the dead state clears active, bullets pass through.
            if (!active) {
                continue;
            }

            if (bullet.landOn(bounds, prevX, halfWidth)) {
                damage(bullet.getPower());
                bullet.hit(false);
            }
        }
    }
}

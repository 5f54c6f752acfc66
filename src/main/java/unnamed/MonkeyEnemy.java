/*
 * Enemy that climbs up and down in place, stops to throw a banana toward the player, and plays a
 * defeat effect before removing itself. State 0 climbs up and state 1 climbs down. State 2 throws
 * and then returns to the saved climb state, and state 3 is entered through activate. After the
 * state step, each update moves bounds and checks the scene's three bullets against them.
 */
package unnamed;

import com.pelrivel.game.framework2d.Rect;
import momo.MapScene;

public final class MonkeyEnemy extends Actor {

    private int baseSpeed;

    private int climbTimer;

    private int shotCounter;

    private int shotLimit;

    private int idleTimer;

    private int idleLimit;

    private int climbSpeed;

    private int previousState;

    private AnimationSet monkeyAnims;
    
    private AnimationSet maggicAnims;

    private Animator climbLeftAnim;

    private Animator climbRightAnim;

    private Animator throwLeftAnim;

    private Animator throwRightAnim;
    
    private Animator maggicAnim;
    
    private Animator currentAnim;

    public MonkeyEnemy(String name, MapScene game, int x, int y) {
        super(TYPE_MONKEY, name, game, x, y);
        climbSpeed = 2;
        state = 0;
        idleLimit = 40;
        shotLimit = 10;
        // A leg lasts until climbTimer reaches twice baseSpeed, and starting climbTimer at
        // baseSpeed makes the first leg half as long. Example, baseSpeed 30: the first leg rises
        // 30 units over 15 updates, and later legs move 60 units over 30 updates.
        baseSpeed = RandomUtil.randomRange(20, 40);
        climbTimer = baseSpeed;
        setHealth(2);
        halfWidth = 5;
        halfHeight = 10;
        maxFrames = 10;
        bounds = new Rect(this.x - halfWidth, this.y - halfHeight, halfWidth * 2 + 1, halfHeight * 2 + 1);
        power = 1;
    }
    
    public void render(CanvasPainter painter, int unusedX, int unusedY) {
        if (!visible) {
            return;
        }
        painter.drawAnimation(currentAnim, x - game.getCameraX(), y - game.getCameraY());
    }

    public void loadAnimations(ResourceCache cache) {
        monkeyAnims = cache.loadAnimationSet("/animation/Monkey.ast");
        maggicAnims = cache.loadAnimationSet("/animation/Maggic32.ast");
        climbLeftAnim = new Animator(monkeyAnims.getAnimation("ClimbLeft"));
        climbRightAnim = new Animator(monkeyAnims.getAnimation("ClimbRight"));
        throwLeftAnim = new Animator(monkeyAnims.getAnimation("ThrowLeft"));
        throwRightAnim = new Animator(monkeyAnims.getAnimation("ThrowRight"));
        maggicAnim = new Animator(maggicAnims.getAnimation("Maggic32"));
        climbLeftAnim.setLoop(true);
        climbRightAnim.setLoop(true);
        currentAnim = climbLeftAnim;
    }

    /**
     * Enters the defeat state, adds 60 score on level 0 or 120 otherwise, and spawns coins at the
     * monkey with that level's values.
     */
    public void activate() {
        state = 3;
        addLevelScore(60, 120);
        spawnLevelCoins(8, 2, 8, 5, true);
    }
    
    public void update() {
        prevX = x;
        prevY = y;
        currentAnim.advance();
        switch (state) {
            default:
                break;
            case 0:
                // Turns the climb animation toward the player, using the left one when the player
                // is to the left.
                if (firstFrame) {
                    if (x > game.getPlayer().x) {
                        currentAnim = climbLeftAnim;
                    } else {
                        currentAnim = climbRightAnim;
                    }
                    currentAnim.reset();
                    firstFrame = false;
                }
                y -= climbSpeed;
                climbTimer += climbSpeed;
                if (climbTimer >= baseSpeed * 2) {
                    state = 1;
                    climbTimer = 0;
                    firstFrame = true;
                }
                idleTimer++;
                // This check runs after a possible leg change above, so previousState records the
                // leg that has just begun and climbing resumes with it. A throw needs more than 40
                // updates since the last throw, the monkey above the player (smaller y) and the
                // monkey on screen.
                if (idleTimer > idleLimit && y < game.getPlayer().y  && isOnScreen()) {
                    previousState = state;
                    state = 2;
                    shotCounter = 0;
                    firstFrame = true;
                }
                break;
            case 1:
                if (firstFrame) {
                    if (x > game.getPlayer().x) {
                        currentAnim = climbLeftAnim;
                    } else {
                        currentAnim = climbRightAnim;
                    }
                    currentAnim.reset();
                    firstFrame = false;
                }
                y += climbSpeed;
                climbTimer += climbSpeed;
                if (climbTimer >= baseSpeed * 2) {
                    state = 0;
                    climbTimer = 0;
                    firstFrame = true;
                }
                idleTimer++;
                if (idleTimer > idleLimit && y < game.getPlayer().y && isOnScreen()) {
                    previousState = state;
                    state = 2;
                    shotCounter = 0;
                    firstFrame = true;
                }
                break;
            case 2:
                if (firstFrame) {
                    if (x > game.getPlayer().x) {
                        currentAnim = throwLeftAnim;
                    } else {
                        currentAnim = throwRightAnim;
                    }
                    currentAnim.reset();
                    firstFrame = false;
                }
                // shotCounter is tested before it is incremented, so the banana appears on the
                // second update of the throw. The throw ends on the tenth update, when the counter
                // reaches shotLimit.
                if (shotCounter == 1) {
                    Banana banana = (Banana) game.createUnit(x, y, TYPE_BANANA, "banana");
                    if (currentAnim == throwLeftAnim) {
                        banana.throwAt(LEFT);
                    } else {
                        banana.throwAt(RIGHT);
                    }
                }
                shotCounter++;
                if (shotCounter == shotLimit) {
                    state = previousState;
                    idleTimer = 0;
                    firstFrame = true;
                }
                break;
            case 3:
                // active works as a one-shot flag here: the first update swaps in the magic
                // effect, and clearing active also stops further bullet hits.
                if (active)  {
                    currentAnim = maggicAnim;
                    currentAnim.reset();
                    active = false;
                }
                frameCounter++;
                // frameCounter starts at 0, so removal comes on the tenth update in this state.
                if (frameCounter == maxFrames) {
                    game.removeUnit(this);
                }
                break;
        }
        bounds.x = x - halfWidth;
        bounds.y = y - halfHeight;
        // Checks three pooled bullets, skipping any that are in flight, already dead, or when this
        // actor is inactive. The damage equals the bullet's power.
        for (int index = 0; index < 3; index++) {
            Bullet bullet = game.getBullet(index);
            // Only bullets in state 0 without dead set can hit, so reflected bullets and impact
            // effects are passed over. landOn gets prevX and halfWidth, so the crossing is judged
            // against where the monkey stood when the update began.
            if (bullet.state != 0 || bullet.isDead() || !active || !bullet.landOn(bounds, prevX, halfWidth)) {
                continue;
            }
            damage(bullet.getPower());
            // hit moves the bullet to state 1, so the same bullet cannot hit again.
            bullet.hit(true);
        }
    }

    /**
     * True when the monkey's centre is inside the screen widened by its half size.
     */
    private boolean isOnScreen() {
        int cameraX = game.getCameraX();
        int cameraY = game.getCameraY();
        int width = game.getGame().getCanvas().getWidth();
        int height = game.getGame().getCanvas().getHeight();
        // Example with the camera at 0, a 240-wide canvas and halfWidth 5: x from -6 to 244 counts
        // as on screen.
        if (x < cameraX - halfWidth - 1 || x >= cameraX + width + halfWidth || y < cameraY - halfHeight - 1 || y >= cameraY + height + halfHeight) {
            return false;
        }
        return true;
    }

}

/*
 * A coin that moves under patrolStep after spawning, blinks out after a timeout once attracted,
 * and when launched flies up the screen toward the score area, adding one coin on arrival. update
 * runs a three-state machine: 0 moves via patrolStep, 1 flies to the HUD, and STATUS_DEAD removes
 * the unit. loadAnimations must run before update, since it sets currentAnim.
 */
package unnamed;

import com.pelrivel.game.framework2d.Rect;
import momo.MapScene;
import momo.MomoGame;

public final class Coin extends Actor {

    private int jumpSpeed;

    private int jumpHeight;

    private int jumpCounter;

    private int bounceTimer;

    private int bounceLimit;

    private boolean attracted;

    private int flySpeed;

    private int flyGap;

    private AnimationSet animations;

    private Animator coinAnim;

    private Animator currentAnim;

    public Coin(String name, MapScene game, int posX, int posY) {
        super(TYPE_COIN, name, game, posX, posY);
        flyGap = 20;
        halfHeight = 3;
        halfWidth = 3;
        jumpSpeed = 3;
        bounceLimit = 100;
        // The 7x7 hit box is centred on the coin and re-centred at the end of each update.
        bounds = new Rect(x - halfWidth, y - halfHeight, 2 * halfWidth + 1, 2 * halfHeight + 1);
        firstFrame = true;
    }

    public void render(CanvasPainter painter, int unusedX, int unusedY) {
        if (visible) {
            painter.drawAnimation(currentAnim, x - game.getCameraX(), y - game.getCameraY());
        }
    }

    public void loadAnimations(ResourceCache cache) {
        animations = cache.loadAnimationSet("/animation/Coin.ast");
        coinAnim = new Animator(animations.getAnimation("Normal"));
        coinAnim.setLoop(true);
        currentAnim = coinAnim;
        // Advancing a random number of steps (from RandomUtil.randomThree(3)) starts this coin's
        // looping animation on an offset frame.
        int startFrame = RandomUtil.randomThree(3);
        for (int i = 0; i < startFrame; i++) {
            coinAnim.advance();
        }
    }

    public void activate() {
        state = STATUS_DEAD;
    }

    public void update() {
        currentAnim.advance();
        switch (state) {
            case 0:
                // When patrolStep returns true, the next height is reset to 0 if savedDelta is 0,
                // and otherwise cut to 8/10, so 50 becomes 400 / 10 = 40. Integer division lets
                // small heights reach 0; for example, 1 becomes 8 / 10 = 0.
                if (patrolStep(jumpSpeed, 3, 12, jumpCounter++, 3, 5, firstFrame)) {
                    if (savedDelta == 0) {
                        jumpHeight = 0;
                    } else {
                        jumpHeight = jumpHeight << 3;
                        jumpHeight /= 10;
                    }
                    jumpCounter = 0;
                }
                // firstFrame is only passed as true to the first patrolStep call after
                // construction.
                firstFrame = false;
                if (facing != 0) {
                    moveFacing(jumpHeight);
                }
                if (attracted) {
                    bounceTimer++;
                    // With bounceLimit 100, an attracted coin stays visible through tick 60, then
                    // blinks in 3-tick runs and is marked dead at tick 100. Tick 61 is hidden
                    // because 61 / 3 = 20 is even; tick 63 is shown because 21 is odd.
                    if (bounceTimer == bounceLimit) {
                        state = STATUS_DEAD;
                    }
                    if (bounceTimer > 60 && bounceTimer / 3 % 2 == 0) {
                        visible = false;
                    } else {
                        visible = true;
                    }
                }
                break;
            case 1:
                if (firstFrame) {
                    firstFrame = false;
                }
                // The flight ends once the coin's screen y minus flyGap is above getScoreY. Until
                // then it rises flyGap px per update.
                if (y - game.getCameraY() - flyGap < game.getScoreY()) {
                    System.out.println("Coin Fly");
                    state = STATUS_DEAD;
                    ((MomoGame) game.getGame()).addCoin(1);
                } else {
                    // Horizontal step spreads the remaining distance to the HUD over the rows left
                    // at flyGap per tick. The divisor can be zero when the coin is within flyGap
                    // of the coin row. The step is at least 1 so the coin keeps drifting.
                    flySpeed = (game.getScoreX() + 10 - (x - game.getCameraX())) / ((y - game.getCameraY() - game.getCoinY()) / flyGap);
                    if (flySpeed == 0) {
                        flySpeed = 1;
                    }
                    x += flySpeed;
                    y -= flyGap;
                }
                break;
            // Removal is requested on every update spent in this state, and active is cleared
            // first.
            case STATUS_DEAD:
                System.out.println("STATUS_DEAD");
                if (active) {
                    active = false;
                }
                game.removeUnit(this);
                break;
        }
        bounds.x = x - halfWidth;
        bounds.y = y - halfHeight;
    }

    public void setJumpParams(int newFacing, int newHeight, int newSpeed) {
        facing = newFacing;
        jumpHeight = newHeight;
        jumpSpeed = newSpeed;
    }

    /**
     * This switches the coin to the fly-to-HUD state and makes it visible for the flight.
     */
    public void launch() {
        visible = true;
        state = 1;
        dead = true;
        firstFrame = true;
    }

    /**
     * Sets attracted, which starts the bounceTimer count in state 0.
     */
    public void attract(boolean value) {
        attracted = true;
    }

}

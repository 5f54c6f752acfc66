/*
 * Bouncing silver pickup that turns into coins when activated. In state 0 it moves vertically
 * through patrolStep, with range as its starting upward speed, and sideways through moveFacing.
 * Any ceiling or floor contact sets the sideways step to 0, and bounce factor 0 zeroes the speed
 * on landing. State 1 is entered through activate and hides the coin, since render skips inactive
 * actors.
 */
package unnamed;

import com.pelrivel.game.framework2d.Rect;
import momo.MapScene;

public final class SilverCoin extends Actor {

    private int range;

    private int patrolTimer;
    
    private int moveStep;
    
    private int hitCounter;
    
    private boolean triggered;
    
    private AnimationSet animations;
    
    private Animator idleAnim;
    
    private Animator currentAnim;
    
    public SilverCoin(String name, MapScene game, int posX, int posY) {
        super(TYPE_SILVER, name, game, posX, posY);
        halfHeight = 3;
        halfWidth = 3;
        bounds = new Rect(x - halfWidth, y - halfHeight, 2 * halfWidth + 1, 2 * halfHeight + 1);
        firstFrame = true;
        maxFrames = 10;
    }
    
    public void render(CanvasPainter painter, int unusedX, int unusedY) {
        if (!visible || !isActive()) {
            return;
        }
        painter.drawAnimation(currentAnim, x - game.getCameraX(), y - game.getCameraY());
    }
    
    public void loadAnimations(ResourceCache cache) {
        animations = cache.loadAnimationSet("/animation/Silver.ast");
        idleAnim = new Animator(animations.getAnimation("Normal"));
        idleAnim.setLoop(true);
        idleAnim.setFrameDelay(2);
        currentAnim = idleAnim;
    }
    
    public void activate() {
        state = 1;
    }

    public void update() {
        currentAnim.advance();
        switch (state) {
            default:
                break;
            case 0:
                if (patrolStep(range, 3, 12, patrolTimer++, 3, 0, firstFrame)) {
                    moveStep = 0;
                    patrolTimer = 0;
                }
                firstFrame = false;
                if (facing != 0) {
                    moveFacing(moveStep);
                }
                // Once triggered, it blinks by hiding on even counts above 60 and is removed at
                // count 100.
                if (triggered) {
                    hitCounter++;
                    if (hitCounter == 100) {
                        game.removeUnit(this);
                    }
                    if (hitCounter > 60 && hitCounter % 2 == 0) {
                        visible = false;
                    } else {
                        visible = true;
                    }
                }
                break;
            case 1:
                if (active)  {
                    active = false;
                }
                // Compares the value before incrementing, so coins are created as the counter
                // becomes 2, 4, 6, 8 and 10, five in all, and removal happens on the update after
                // that.
                if (frameCounter++ == maxFrames) {
                    game.removeUnit(this);
                } else if (frameCounter % 2 == 0) {
                    Coin coin = (Coin) game.createUnit(x, y, TYPE_COIN, "coin");
                    coin.launch();
                }
                break;
        }
        bounds.x = x - halfWidth;
        bounds.y = y - halfHeight;
    }

    /**
     * Call before the first update in state 0, which loads range as the starting speed; facing 0
     * turns sideways motion off.
     */
    public void setPatrol(int newFacing, int step, int newRange) {
        facing = newFacing;
        moveStep = step;
        range = newRange;
    }

    public void trigger(boolean value) {
        triggered = true;
    }

}

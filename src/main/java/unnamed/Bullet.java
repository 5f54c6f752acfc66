/*
 * Reusable projectile that starts in STATUS_DEAD. spawn puts it in flight (state 0), hit switches
 * it to an impact effect (state 1), and both end in STATUS_DEAD, after which the same object can
 * be spawned again. update saves the previous position, advances the animation, runs the state and
 * then moves bounds to the new centre. render draws nothing while the bullet is dead.
 */
package unnamed;

import com.pelrivel.game.framework2d.Rect;
import momo.MapScene;

public final class Bullet extends Actor {
    
    private int speed;
    
    private int verticalSpeed;
    
    private AnimationSet animations;
    
    private AnimationSet effectAnims;
    
    private AnimationSet explodeAnims;
    
    private Animator flyLeftAnim;
    
    private Animator flyRightAnim;
    
    private Animator maggicAnim;
    
    private Animator explodeAnim;
    
    private Animator currentAnim;

    public Bullet(String name, MapScene game, int posX, int posY) {
        // Starts at (-1, -1) in STATUS_DEAD, so nothing draws or tests it until spawn sets a
        // position.
        super(TYPE_BULLET, name, game, -1, -1);
        speed = 0;

        halfWidth = 2;
        halfHeight = 2;
        bounds = new Rect(x - halfWidth, y - halfHeight, 2 * halfWidth + 1, 2 * halfHeight + 1);
        state = STATUS_DEAD;
        power = 1;
    }

    public void render(CanvasPainter painter, int unusedX, int unusedY) {
        if (visible && state != STATUS_DEAD) {
            painter.drawAnimation(currentAnim, x - game.getCameraX(), y - game.getCameraY());
        }
    }

    public void loadAnimations(ResourceCache cache) {
        animations = cache.loadAnimationSet("/animation/Bullet.ast");
        effectAnims = cache.loadAnimationSet("/animation/Maggic16.ast");
        explodeAnims = cache.loadAnimationSet("/animation/Explode16.ast");
        flyLeftAnim = new Animator(animations.getAnimation("FlyLeft"));
        flyRightAnim = new Animator(animations.getAnimation("FlyRight"));
        maggicAnim = new Animator(effectAnims.getAnimation("Maggic16"));
        explodeAnim = new Animator(explodeAnims.getAnimation("Explode16"));
        flyLeftAnim.setLoop(true);
        flyRightAnim.setLoop(true);
        currentAnim = flyLeftAnim;
    }
    
    public void activate() {
        state = STATUS_DEAD;
    }

    public void hit(boolean useMaggic) {
        state = 1;
        firstFrame = true;
        if (useMaggic) {
            currentAnim = maggicAnim;
        } else {
            currentAnim = explodeAnim;
        }
        currentAnim.reset();
    }

    /**
     * Moves bounds along with the position at once, and sets firstFrame so the next update picks
     * the fly animation for the given facing.
     */
    public void spawn(int spawnX, int spawnY, int spawnFacing) {
        x = spawnX;
        y = spawnY;
        bounds.x = x - halfWidth;
        bounds.y = y - halfHeight;
        facing = spawnFacing;
        speed = 10;
        verticalSpeed = 0;
        dead = false;
        state = 0;
        firstFrame = true;
    }

    /**
     * Reverses facing at speed 8, with y growing by 6 per update. dead is set, which makes
     * MonkeyEnemy skip this bullet, but state is left unchanged, so it keeps flying.
     */
    public void reflect() {
        dead = true;
        verticalSpeed = 6;
        speed = 8;
        facing = -facing;
        firstFrame = true;
    }

    /**
     * Returns false unless the vertical extents overlap. Facing right, it hits when the previous
     * right edge was left of centerX - halfW and the current right edge has reached platform.x;
     * facing left mirrors this. Example, halfWidth 2, centerX 105, halfW 5, platform.x 100: prevX
     * 90 and x 100 give edges 92 and 102, so it hits.
     */
    public boolean landOn(Rect platform, int centerX, int halfW) {
        if (y + halfHeight <= platform.y || y - halfHeight >= platform.getBottom()) {
            return false;
        }
        if (facing == 1) {
            if (prevX + halfWidth >= centerX - halfW || x + halfWidth < platform.x) {
                return false;
            }
            if (x - halfWidth > platform.getRight()) {
                x = platform.getRight() + halfWidth;
            }
            return true;
        } else if (prevX - halfWidth > centerX + halfW && x - halfWidth <= platform.getRight()) {
            if (x + halfWidth < platform.x) {
                x = platform.x - halfWidth;
            }
        } else {
            return false;
        }
        return true;
    }
    
    public void update() {
        prevX = x;
        prevY = y;
        currentAnim.advance();
        switch (state) {
            default:
                break;
            case 0:
                if (firstFrame) {
                    if (facing == -1) {
                        currentAnim = flyLeftAnim;
                    } else {
                        currentAnim = flyRightAnim;
                    }
                    currentAnim.reset();
                    firstFrame = false;
                }
                x += speed * facing;
                y += verticalSpeed;
                // Goes dead once it is more than one step past the view: with the camera at 0,
                // halfWidth 2 and speed 10, at x below -8 or at canvas width + 8 or more.
                if (x < game.getCameraX() + halfWidth - speed || x >= game.getCameraX() + game.getGame().getCanvas().getWidth() + speed - halfWidth) {
                    state = STATUS_DEAD;
                }
                break;
            case 1:
                if (firstFrame) {
                    firstFrame = false;
                }
                // Ends the impact once the effect animation reports its last frame.
                if (currentAnim.isLastFrame()) {
                    state = STATUS_DEAD;
                }
                break;
        }
        bounds.x = x - halfWidth;
        bounds.y = y - halfHeight;
    }

}

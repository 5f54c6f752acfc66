/*
 * Looping pickup with a 5-by-5 box and power -1. activate sets state 1, and each update in state 1
 * clears active and asks the scene to remove the heart. render draws it relative to the camera
 * whenever it is visible.
 */
package unnamed;

import com.pelrivel.game.framework2d.Rect;
import momo.MapScene;

public final class Heart extends Actor {

    private AnimationSet animations;

    private Animator normalAnim;

    private Animator currentAnim;

    public Heart(String name, MapScene game, int posX, int posY) {
        super(TYPE_HEART, name, game, posX, posY);
        halfHeight = 2;
        halfWidth = 2;
        bounds = new Rect(x - halfWidth, y - halfHeight, 2 * halfWidth + 1, 2 * halfHeight + 1);
        // damage subtracts its argument, so damage(getPower()) with this value would raise health
        // by 1.
        power = -1;
        maxFrames = 1;
    }

    public void render(CanvasPainter painter, int unusedX, int unusedY) {
        if (!visible) {
            return;
        }
        painter.drawAnimation(currentAnim, x - game.getCameraX(), y - game.getCameraY());
    }

    public void loadAnimations(ResourceCache cache) {
        animations = cache.loadAnimationSet("/animation/Heart.ast");
        normalAnim = new Animator(animations.getAnimation("Normal"));
        normalAnim.setLoop(true);
        currentAnim = normalAnim;
    }

    public void activate() {
        state = 1;
    }

    public void update() {
        currentAnim.advance();
        switch (state) {
            default:
                break;
            case 1:
                if (active) {
                    active = false;
                }
                game.removeUnit(this);
                break;
        }
    }

}

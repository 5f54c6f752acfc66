/*
 * Falling hazard with a 13-by-13 box and power 1. In state 0, the value it is built with, each
 * update adds 12 to y, and bounds follow the centre in every state. activate sets state 1, where
 * it stops moving. render ignores its offset arguments and draws relative to the scene camera.
 */
package unnamed;

import com.pelrivel.game.framework2d.Rect;
import momo.MapScene;

public final class Coconut extends Actor {

    private int fallSpeed;

    private AnimationSet animations;

    private Animator fallAnim;

    private Animator currentAnim;

    public Coconut(String name, MapScene game, int posX, int posY) {
        super(TYPE_COCONUT, name, game, posX, posY);
        fallSpeed = 12;
        halfWidth = 6;
        halfHeight = 6;
        power = 1;
        bounds = new Rect(x - halfWidth, y - halfHeight, 2 * halfWidth + 1, 2 * halfHeight + 1);
    }

    public void render(CanvasPainter painter, int unusedX, int unusedY) {
        if (!visible) {
            return;
        }
        painter.drawAnimation(currentAnim, x - game.getCameraX(), y - game.getCameraY());
    }

    public void loadAnimations(ResourceCache cache) {
        animations = cache.loadAnimationSet("/animation/Coconut.ast");
        fallAnim = new Animator(animations.getAnimation("Normal"));
        currentAnim = fallAnim;
    }

    public void update() {
        prevX = x;
        prevY = y;
        switch (state) {
            default:
                break;
            case 0:
                y += fallSpeed;
                break;
        }
        bounds.x = x - halfWidth;
        bounds.y = y - halfHeight;
    }

    public void activate() {
        state = 1;
    }

}

/*
 * Boss actor with a 7-by-7 box that only plays its Jump animation: update advances it, and render
 * draws it relative to the scene camera, ignoring the offset arguments.
 */
package unnamed;

import com.pelrivel.game.framework2d.Rect;
import momo.MapScene;

public final class Boss extends Actor {

    private AnimationSet animations;

    private Animator jumpAnim;
    
    public Boss(String name, MapScene game, int posX, int posY) {
        super(TYPE_BOSS, name, game, posX, posY);
        halfWidth = 3;
        halfHeight = 3;
        bounds = new Rect(x - halfWidth, y - halfHeight, 2 * halfWidth + 1, 2 * halfHeight + 1);
    }

    public void render(CanvasPainter painter, int unusedX, int unusedY) {
        if (!visible) {
            return;
        }
        painter.drawAnimation(jumpAnim, x - game.getCameraX(), y - game.getCameraY());
    }

    public void loadAnimations(ResourceCache cache) {
        // Must run before update or render, since both use jumpAnim.
        animations = cache.loadAnimationSet("/animation/Boss.ast");
        jumpAnim = new Animator(animations.getAnimation("Jump"));
    }

    public void activate() {
    }

    public void update() {
        jumpAnim.advance();
    }
    
}

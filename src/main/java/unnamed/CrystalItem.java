/*
 * A small pickup that only plays a looping blink animation: update() advances it, render() draws
 * it at its map position offset by the camera, and activate() does nothing. Its bounds are 7 by 7
 * pixels around (x, y), update() never moves them, and unlike the enemies it runs no bullet
 * checks.
 */
package unnamed;

import com.pelrivel.game.framework2d.Rect;
import momo.MapScene;

public final class CrystalItem extends Actor {
    private AnimationSet crystalAnimFile;
    private Animator blinkAnim;

    public CrystalItem(final String name, final MapScene map,
                       final int startX, final int startY) {
        super(12, name, map, startX, startY);
        halfWidth = 3;
        halfHeight = 3;
        bounds = new Rect(x - halfWidth, y - halfHeight,
                2 * halfWidth + 1, 2 * halfHeight + 1);
    }

    public final void render(final CanvasPainter painter,
                             final int mapX, final int mapY) {
        if (!visible) {
            return;
        }

        painter.drawAnimation(
            blinkAnim, x - game.getCameraX(), y - game.getCameraY());
    }

    public final void loadAnimations(final ResourceCache assets) {
        crystalAnimFile = assets.loadAnimationSet("/animation/Crystal.ast");
        blinkAnim = new Animator(crystalAnimFile.getAnimation("Blink"));
        blinkAnim.setLoop(true);
    }

    public final void activate() {
    }

    public final void update() {
        blinkAnim.advance();
    }
}

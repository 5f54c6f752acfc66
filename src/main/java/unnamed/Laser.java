/*
 * A horizontal beam that travels 8 px per update in its facing direction, with a 47x19 hit box
 * kept centred on it. Laserman sets its direction through setFacing right after creating it.
 * update moves it only in state 0, and activate does nothing.
 */
package unnamed;

import com.pelrivel.game.framework2d.Rect;

import momo.MapScene;

public final class Laser extends Actor {
    private int speed = 8;

    private AnimationSet animations;
    private Animator normalAnim;
    private Animator currentAnim;

    public Laser(String name, MapScene map, int x, int y) {
        super(26, name, map, x, y);

        halfWidth = 23;
        halfHeight = 9;
        state = 0;
        bounds = new Rect(this.x - halfWidth, this.y - halfHeight, 2 * halfWidth + 1, 2 * halfHeight + 1);
        power = 1;
    }

    public void render(CanvasPainter painter, int w, int h) {
        if (visible)
            painter.drawAnimation(currentAnim, x - game.getCameraX(), y - game.getCameraY());
    }

    public void loadAnimations(ResourceCache loader) {
        animations = loader.loadAnimationSet("/animation/Laser.ast");
        normalAnim = new Animator(animations.getAnimation("Normal"));
        currentAnim = normalAnim;
    }

    public void activate() {
    }

    public void update() {
        prevX = x;
        prevY = y;

        currentAnim.advance();

        switch (state) {
            case 0:
                // Laserman passes a facing of 1 or -1, so x changes by 8 px in that direction.
                x += speed * facing;
                break;
        }

        bounds.x = x - halfWidth;
        bounds.y = y - halfHeight;

    }

    public void setFacing(int facing) {
        this.facing = facing;
    }
}

/*
 * A small projectile actor with a 3×3 bounding box. launch() sets a velocity and picks a down-left
 * or down-right animation. update() advances the animation, moves the actor while state is 0 and
 * keeps the box centred on it. loadAnimations must run before launch, and launch before update or
 * render, because currentAnim is null until launch sets it.
 */
package unnamed;

import com.pelrivel.game.framework2d.Rect;
import momo.MapScene;

public final class Sting extends Actor {

    private AnimationSet animSet;
    private Animator downLeftAnim;
    private Animator downRightAnim;
    private int speed = 30;
    private int dx;
    private int dy;
    private Animator currentAnim;

    public Sting(String name, MapScene scene, int x, int y) {
        super(27, name, scene, x, y);
        this.halfWidth = 1;
        this.halfHeight = 1;
        // A half-size of 1 gives a 3-pixel box centred on the position: x=10 yields bounds.x 9 and
        // width 3.
        this.bounds = new Rect(this.x - this.halfWidth, this.y - this.halfHeight, 2 * this.halfWidth + 1, 2 * this.halfHeight + 1);
        this.state = 0;
        this.power = 1;
    }

    public final void render(CanvasPainter painter, int offsetX, int offsetY) {
        if (this.visible) {
            // The screen position is the world position minus the camera.
            int screenX = this.x - this.game.getCameraX();
            int screenY = this.y - this.game.getCameraY();
            painter.drawAnimation(this.currentAnim, screenX, screenY);
        }
    }

    public final void loadAnimations(ResourceCache resources) {
        this.animSet = resources.loadAnimationSet("/animation/Sting.ast");
        this.downLeftAnim = new Animator(this.animSet.getAnimation("DownLeft"));
        this.downRightAnim = new Animator(this.animSet.getAnimation("DownRight"));
    }

    public final void activate() {
    }

    public final void update() {
        this.prevX = this.x;
        this.prevY = this.y;
        this.currentAnim.advance();
        switch (this.state) {
            case 0:
                this.x += this.dx * this.facing;
                this.y += this.dy;
            // Case 0 falls through, so the box is refreshed in every state, while any other state
            // leaves the position unchanged.
            default:
                this.bounds.x = this.x - this.halfWidth;
                this.bounds.y = this.y - this.halfHeight;
                return;
        }
    }

    /** 按斜率和朝向设定飞行速度（速度平方和固定）并选择动画 */
    public final void launch(double slope, int direction) {
        this.facing = direction;
        // Both components are truncated to int, and facing later sets dx's sign in update.
        // Example: speed 30 and slope 1 gives sqrt(15) ≈ 3.87, so dy is 3 and dx is 3.
        this.dy = (int)Math.sqrt(this.speed / (1.0 + slope * slope));
        this.dx = (int)(this.dy * slope);
        if (this.facing == -1) {
            this.currentAnim = this.downLeftAnim;
        } else {
            this.currentAnim = this.downRightAnim;
        }
        this.currentAnim.reset();
    }
}

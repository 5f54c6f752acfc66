/*
 * A projectile that moves in a straight line at about 10 px per update, either aimed at the player
 * or turned 30 degrees from another dart, until it is activated. launch must be called before
 * update, because it picks currentAnim from the sign of velocityX.
 */
package unnamed;

import com.pelrivel.game.framework2d.Rect;

import momo.MapScene;

public final class Dart extends Actor {

    private int velocityX;
    private int velocityY;
    /**
     * speed is the length of the velocity vector before each component is truncated to int.
     */
    private int speed = 10;
    private double dirY;
    private double dirX;

    private AnimationSet animations;
    private Animator              flyLeftAnim;
    private Animator              flyRightAnim;
    private Animator              currentAnim;

    public Dart(String name, MapScene map, int x, int y) {
        super(25, name, map, x, y);

        halfWidth = 3;
        halfHeight = 3;
        bounds = new Rect(this.x - halfWidth, this.y - halfHeight, 2 * halfWidth + 1, 2 * halfHeight + 1);
        power = 1;
    }

    public void render(CanvasPainter painter, int w, int h) {
        if (visible)
            painter.drawAnimation(currentAnim, x - game.getCameraX(), y - game.getCameraY());
    }

    public void loadAnimations(ResourceCache loader) {
        animations = loader.loadAnimationSet("/animation/Poker.ast");
        flyLeftAnim = new Animator(animations.getAnimation("FlyLeft"));
        flyRightAnim = new Animator(animations.getAnimation("FlyRight"));
        flyLeftAnim.setLoop(true);
        flyRightAnim.setLoop(true);
    }

    public void update() {
        prevX = x;
        prevY = y;

        currentAnim.advance();

        switch (state)
        {
            case 0:
                x += velocityX;
                y += velocityY;
                break;
        }

        bounds.x = x - halfWidth;
        bounds.y = y - halfHeight;
    }

    public void activate() {
        // update has no case for state 1, so an activated dart stops moving but stays in the game.
        state = 1;
    }

    public void launch(Dart dart, int side) {
        if (dart == null)
        {
            // In the aimed case the offset to the player is scaled to length speed. A player 30 px
            // away in x and 40 px in y gives distance 50, velocity (6, 8) and direction (0.6,
            // 0.8). That direction is kept for darts turned from this one.
            double distance = Math.sqrt((x - game.getPlayer().x) * (x - game.getPlayer().x) + (y - game.getPlayer().y) * (y - game.getPlayer().y));
            double stepX = (game.getPlayer().x - x) * speed / distance;
            velocityX = (int)stepX;
            double stepY = (game.getPlayer().y - y) * speed / distance;
            velocityY = (int)stepY;
            dirY = stepY / speed;
            dirX = stepX / speed;
        } else {
            // rotate the source dart's direction by 30 degrees to the given side
            dirY = dart.dirY*Math.cos(Math.PI/6) + side*dart.dirX*0.5;
            dirX = dart.dirX*Math.cos(Math.PI/6) - side*dart.dirY*0.5;
            velocityX = (int)(dirX * speed);
            velocityY = (int)(dirY * speed);
        }

        // A shot with velocityX of 0 uses the right-facing animation.
        if (velocityX < 0)
            currentAnim = flyLeftAnim;
        else
            currentAnim = flyRightAnim;
    }
}

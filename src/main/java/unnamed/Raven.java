/*
 * A flying enemy that zigzags toward its facing side: y falls for 10 updates, then rises for 10.
 * It plays a magic effect before being removed once activated. The constructor sets facing toward
 * the player when there is one, and loadAnimations uses that facing to pick the first animation,
 * so the constructor must run before loadAnimations.
 */
package unnamed;

import com.pelrivel.game.framework2d.Rect;

import momo.MapScene;

public final class Raven extends Actor {

    private AnimationSet              ravenAnims;
    private AnimationSet   maggicAnims;

    private Animator flyLeftAnim;
    private Animator flyRightAnim;
    private Animator maggicAnim;

    private Animator currentAnim;

    private int flySpeed;
    private int flyCycle;
    private int flyTimer;

    public Raven(String name, MapScene map, int x, int y) {
        super(4, name, map, x, y);
        flySpeed = 3;
        state = 0;
        flyCycle = 10;

        if (game.getPlayer() != null)
            faceTowardPlayer();
        else
            facing = -1;

        setHealth(2);
        halfWidth = 14;
        halfHeight = 10;
        // The 29x21 hit box is centred on the raven.
        bounds = new Rect(this.x - halfWidth, this.y - halfHeight, 2 * halfWidth + 1, 2 * halfHeight + 1);
        maxFrames = 20;
        power = 1;
    }

    public void render(CanvasPainter painter, int w, int h) {
        if (visible)
            painter.drawAnimation(currentAnim, x - game.getCameraX(), y - game.getCameraY());
    }

    public void loadAnimations(ResourceCache loader) {
        ravenAnims = loader.loadAnimationSet("/animation/Raven.ast");
        maggicAnims = loader.loadAnimationSet("/animation/Maggic48.ast");

        flyLeftAnim = new Animator(ravenAnims.getAnimation("FlyLeft"));
        flyRightAnim = new Animator(ravenAnims.getAnimation("FlyRight"));
        maggicAnim = new Animator(maggicAnims.getAnimation("Maggic48"));
        flyLeftAnim.setLoop(true);
        flyRightAnim.setLoop(true);
        flyLeftAnim.setFrameDelay(2);
        flyRightAnim.setFrameDelay(2);

        if (facing == -1)
            currentAnim = flyLeftAnim;
        else
            currentAnim = flyRightAnim;
    }

    public void update() {
        prevX = x;
        prevY = y;

        currentAnim.advance();

        switch (state)
        {
            case 0:
                // With flySpeed 3, a full 20-update cycle returns to the starting height 60 px
                // further along in x.
                x += flySpeed * facing;
                y -= flySpeed;
                flyTimer++;

                // flyTimer is reset at each switch, so both halves last flyCycle updates.
                if (flyTimer == flyCycle) {
                    state = 1;
                    flyTimer = 0;
                }
                break;
            case 1:
                x += flySpeed * facing;
                y += flySpeed;
                flyTimer++;

		        if (flyTimer == flyCycle) {
			        state = 0;
        			flyTimer = 0;
	    	        }
                break;
            case 2:
                // Clearing active restarts the effect only once and stops further bullet hits.
                if (active) {
                    currentAnim = maggicAnim;
                    currentAnim.reset();
                    active = false;
                }

                // The unit is removed when frameCounter reaches maxFrames, which is 20.
                if (++frameCounter == maxFrames)
                    game.removeUnit(this);
                break;
        }

        bounds.x = x - halfWidth;
        bounds.y = y - halfHeight;

        for (int i = 0; i < 3; i++) {
            Bullet bullet = game.getBullet(i);
            if ((bullet.state == 0) && !bullet.isDead() && active && bullet.landOn(bounds, prevX, halfWidth))
            {
                damage(bullet.getPower());
                bullet.hit(true);
            }
        }
    }

    public void activate() {
        state = 2;
        addLevelScore(100, 200);
        spawnLevelCoins(3, 3, 3, 6, true);
    }

}

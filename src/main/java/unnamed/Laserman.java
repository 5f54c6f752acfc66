/*
 * An enemy that walks back and forth, stops every 20 updates to play a firing animation and spawn
 * a Laser ahead of itself, and explodes when activated. update runs three states: 0 walks and
 * turns at blocks or level edges, 1 plays the hit animation and fires on its last frame, and 2
 * plays the explosion and removes the unit after maxFrames updates. firstFrame marks entry into a
 * state or a turn, so the matching animation is chosen and restarted only then.
 */
package unnamed;

import com.pelrivel.game.framework2d.Rect;

import momo.MapScene;

public final class Laserman extends Actor {
    private int speed = 3;
    private AnimationSet animations;
    private AnimationSet explodeSet;

    private Animator moveLeftAnim;
    private Animator moveRightAnim;

    private Animator hitLeftAnim;
    private Animator hitRightAnim;

    private Animator explodeAnim;
    private Animator currentAnim;

    private int moveTicks;
    private int shotOffsetY;
    private int shotOffsetX;

    private int moveTimer;

    public Laserman(String name, MapScene map, int x, int y) {
        super(8, name, map, x, y);
        setHealth(8);
        halfWidth = 11;
        halfHeight = 23;
        state = 0;
        bounds = new Rect(this.x - halfWidth, this.y - halfHeight, 2 * halfWidth + 1, 2 * halfHeight + 1);
        facing = -1;
        moveTicks = 20;
        shotOffsetY = 12;
        shotOffsetX = 40;
        // The explosion lasts 20 updates, counted by frameCounter in state 2.
        maxFrames = 20;
        power = 1;
    }

    public void render(CanvasPainter painter, int w, int h) {
        if (visible)
            painter.drawAnimation(currentAnim, x - game.getCameraX(), y - game.getCameraY());
    }

    public void loadAnimations(ResourceCache loader) {
        animations = loader.loadAnimationSet("/animation/Laserman.ast");
        explodeSet = loader.loadAnimationSet("/animation/Explode48.ast");
        
        moveLeftAnim = new Animator(animations.getAnimation("MoveLeft"));
        moveRightAnim = new Animator(animations.getAnimation("MoveRight"));

        hitLeftAnim = new Animator(animations.getAnimation("HitLeft"));
        hitRightAnim = new Animator(animations.getAnimation("HitRight"));

        explodeAnim = new Animator(explodeSet.getAnimation("Explode48"));
      
        moveLeftAnim.setLoop(true);
        moveRightAnim.setLoop(true);

        // Walking frames change on every second update.
        moveLeftAnim.setFrameDelay(2);
        moveRightAnim.setFrameDelay(2);

        currentAnim = moveLeftAnim;
    }

    public void activate() {
        state = 2;
        addLevelScore(500, 1000);
        spawnLevelCoins(7, 7, 7, 10, true);
    }

    public void update() {
        prevX = x;
        prevY = y;

        currentAnim.advance();

        switch (state) {
            case 0:
                if (firstFrame) {
                    if (facing == -1)
                        currentAnim = moveLeftAnim;
                    else
                        currentAnim = moveRightAnim;
                    currentAnim.reset();
                    firstFrame = false;
                }

                x += speed * facing;
                moveTimer++;

                // Inside the level, it snaps and reverses when canMoveX fails or when
                // hasGroundAhead returns true. Outside the level, it is clamped back and reverses.
                // Each turn sets firstFrame, so the next update switches to the other walking
                // animation.
                if (isInsideLevel()) {    
                	if (!canMoveX(facing)) {    
                        snapX(facing); 	 
                        facing = -facing; 
                        firstFrame = true;
                    } else if (hasGroundAhead(facing)) {
                        snapX(facing);
                        facing = -facing;
                        firstFrame = true;
                    }
                } else {
                    clampToLevelX();
                    facing = -facing; 
                    firstFrame = true;
                }

                // Turning does not reset moveTimer, so the next shot comes 20 walking updates
                // after the previous one, however many turns happen.
                if (moveTimer == moveTicks)
                {
                    state = 1;
                    firstFrame = true;
                }
                break;
            case 1:
                if (firstFrame) {
                    if (facing == -1)
                        currentAnim = hitLeftAnim;
                    else
                        currentAnim = hitRightAnim;
                    currentAnim.reset();
                    firstFrame = false;
                }

                if (currentAnim.isLastFrame())
                {
                    // The laser spawns 40 px ahead and 12 px above centre, so x 100 facing -1
                    // gives a laser at x 60. Unit type 26 is the type Laser's constructor passes,
                    // which the cast relies on.
                    Laser laser = (Laser)game.createUnit(x + shotOffsetX * facing, y - shotOffsetY, 26, "laser");
                    laser.setFacing(facing);	

                    state = 0;
                    moveTimer = 0;
                    firstFrame = true;
                }
                break;
            case 2:
                // active is cleared on the first explosion update. This restarts the explosion
                // only once and makes the bullet check below skip the dying enemy.
                if (active) {
                    currentAnim = explodeAnim;
                    currentAnim.reset();
                    active = false;
                }

                if (++frameCounter == maxFrames)
                    game.removeUnit(this);
                break;
        }

        bounds.x = x - halfWidth;
        bounds.y = y - halfHeight;

        // This is the same bullet test as the other enemies, except that bullets here are told
        // hit(false).
        for (int i = 0; i < 3; i++) {
            Bullet bullet = game.getBullet(i);
            if ((bullet.state == 0) && !bullet.isDead() && active && bullet.landOn(bounds, prevX, halfWidth))
            {
                damage(bullet.getPower());
                bullet.hit(false);
            }
        }
    }

}

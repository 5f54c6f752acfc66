package unnamed;

import com.pelrivel.game.framework2d.Rect;

import momo.MapScene;

/**
 * Made by the Hunk boss each time it goes idle. It sinks until it rests on a floor and leaves play
 * by itself after lifeTicks ticks; touching it stuns the player instead of hurting. State 1 is the
 * explosion after being shot.
 */
public final class EnergyBallEnemy extends Actor {
    private int fallSpeed = 2;
    private int lifeTicks = 100;
    private int lifeTimer;

    private AnimationSet animations;
    private AnimationSet explodeSet;

    private Animator floatAnim;
    private Animator explodeAnim;
    private Animator currentAnim;

    public EnergyBallEnemy(String name, MapScene map, int x, int y) {
        super(29, name, map, x, y);
        setHealth(1);
        halfWidth = 6;
        halfHeight = 6;
        // halfWidth and halfHeight 6 give a 13 by 13 box centred on (x, y).
        bounds = new Rect(this.x - halfWidth, this.y - halfHeight, 2 * halfWidth + 1, 2 * halfHeight + 1);
        maxFrames = 10;
        power = 1;
    }

    public void render(CanvasPainter painter, int w, int h) {
        if (visible)
            painter.drawAnimation(currentAnim, x - game.getCameraX(), y - game.getCameraY());
    }

    public void loadAnimations(ResourceCache loader) {
        animations = loader.loadAnimationSet("/animation/EnergyBall.ast");
        explodeSet = loader.loadAnimationSet("/animation/Explode16.ast");
        floatAnim = new Animator(animations.getAnimation("Float"));
        explodeAnim = new Animator(explodeSet.getAnimation("Explode16"));
        floatAnim.setLoop(true);
        currentAnim = floatAnim;
    }

    public void activate() {
        state = 1;
        addLevelScore(50, 100);
        spawnLevelCoins(3, 1, 3, 2, true);
    }

    public void update() {
        // prevX is saved before any move because bullet.landOn below takes it.
        prevX = x;
        prevY = y;

        currentAnim.advance();

        switch (state) {
            case 0:
                y += fallSpeed;
                // The floor snap applies only inside the level; outside it the ball keeps sinking
                // 2 px per tick.
                if (!canMoveY(RIGHT) && isInsideLevel())
                    snapY(RIGHT);
                // Leaving removes it once; state 2 keeps it idle until the removal takes effect.
                if (++lifeTimer == lifeTicks) {
                    state = 2;
                    game.removeUnit(this);
                }
                break;
            case 1:
                // Clearing active makes the swap run only once and stops further bullet hits
                // during the explosion.
                if (active) {
                    currentAnim = explodeAnim;
                    currentAnim.reset();
                    active = false;
                }
                // The explosion lasts maxFrames, 10 ticks, then the unit is removed.
                if (++frameCounter == maxFrames)
                    game.removeUnit(this);
                break;
        }

        bounds.x = x - halfWidth;
        bounds.y = y - halfHeight;

        for (int i = 0; i < 3; i++) {
            Bullet bullet = game.getBullet(i);
            if ((bullet.state == 0) && !bullet.isDead() && active && bullet.landOn(bounds, prevX, halfWidth)) {
                damage(bullet.getPower());
                bullet.hit(false);
            }
        }
    }
}

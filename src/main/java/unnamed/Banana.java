/*
 * A thrown projectile that moves sideways while bobbing vertically, with a horizontal speed chosen
 * from the player's offset by throwAt, and removed after a short effect animation once activated.
 * loadAnimations must run before throwAt, and throwAt before update, since only throwAt sets
 * currentAnim. Each update moves the banana, syncs its bounds, then checks the game's three
 * bullets for hits while it is still active.
 */
package unnamed;

import com.pelrivel.game.framework2d.Rect;

import momo.MapScene;

public final class Banana extends Actor {

    private int speed;
    private int bobOffset;
    private int phase;

    private int bobRange;
    private int ropeStart;
    private int ropeCount;
    private int ropeSpacing;
    private int ropeStep;

    private AnimationSet              bananaAnims;
    private AnimationSet              maggicAnims;

    private Animator          flyLeftAnim;
    private Animator          flyRightAnim;
    private Animator          maggicAnim;
    private Animator          currentAnim;

    public Banana(String name, MapScene map, int x, int y) {
        super(23, name, map, x, y);
        setHealth(1);
        phase = 0;
        state = 0;
        halfWidth = 4;
        halfHeight = 4;
        // The 9x9 box is centred on x, y, and update shifts it every tick.
        bounds = new Rect(this.x - halfWidth, this.y - halfHeight, 2 * halfWidth + 1, 2 * halfHeight + 1);
        // These five values feed both patrolOffset in update and the speed estimate in throwAt, so
        // changing one affects both.
        bobRange = 10;
        ropeStart = 4;
        ropeCount = 4;
        ropeSpacing = 2;
        ropeStep = 4;
        power = 1;
    }

    public void render(CanvasPainter painter, int w, int h) {
        if (visible)
            painter.drawAnimation(currentAnim, x - game.getCameraX(), y - game.getCameraY());
    }

    public void loadAnimations(ResourceCache loader) {
        bananaAnims = loader.loadAnimationSet("/animation/Banana.ast");
        maggicAnims = loader.loadAnimationSet("/animation/Maggic16.ast");

        flyLeftAnim = new Animator(bananaAnims.getAnimation("FlyLeft"));
        flyRightAnim = new Animator(bananaAnims.getAnimation("FlyRight"));
        
        maggicAnim = new Animator(maggicAnims.getAnimation("Maggic16"));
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
                // phase counts the updates since the throw and selects this tick's vertical step
                // from patrolOffset.
                bobOffset = patrolOffset(phase++, ropeStep, bobRange, ropeCount, ropeSpacing, false);
                x += speed * facing;
                y += bobOffset;
                break;
            case 1:
                // active is cleared on the first update in state 1. This restarts the effect
                // animation only once and stops the bullet check below from scoring further hits.
                if (active)
                {
                    currentAnim = maggicAnim;
                    currentAnim.reset();
                    active = false;
                }
                // The effect animation is not set to loop, so reaching its last frame means it has
                // played through, and the unit is removed.
                if (currentAnim.isLastFrame())
                    game.removeUnit(this);
                break;
        }

        bounds.x = x - halfWidth;
        bounds.y = y - halfHeight;

        // A bullet counts only if it is in state 0, not dead, and its landOn test passes against
        // these bounds and prevX. It then deals its power as damage and is told hit(true).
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
        state = 1;
        addLevelScore(20, 40);
        spawnLevelCoins(10, 1, 10, 1, true);
    }

    public void throwAt(int facing) {
        this.facing = facing;
        int yDist = game.getPlayer().y - y;
        int xDist = Math.abs(game.getPlayer().x - x);
        int amplitude = 0;
        // Rope i spans movesInRope = 4 + 2i moves of 4 px each, and amplitude sums the earlier
        // ropes, giving yDist thresholds of 16, 40, 72 and 112. Example: yDist 30 with xDist 90
        // falls in rope 1 (16 ≤ 30 < 40), so moveCount = (30 - 16) / 6 + 4 = 6 and speed = 15.
        // Past the last rope, bobRange replaces movesInRope as the divisor.
        for (int i = 0; i < ropeCount; i++)
        {
            amplitude = 0;
            int movesInRope = ropeStart + i * ropeSpacing;
            for (int j = 0; j < i; j++)
                amplitude += (ropeStart + j * ropeSpacing) * ropeStep;

            if (yDist < amplitude + movesInRope * ropeStep)
            {
                int moveCount = (yDist - amplitude) / movesInRope + (i * ropeStep);
                // This guards the division below when integer division gives 0 in rope 0. For
                // example, yDist 3 gives 3 / 4 + 0 = 0, which becomes 1.
                if (moveCount == 0) moveCount = 1;
                speed = xDist / moveCount;
                break;
            }
            else
            {
                if (i == ropeCount-1)
                {
                    int moveCount = (yDist - amplitude) / bobRange + (i * ropeStep);
                    speed = xDist / moveCount;
                }
            }
        }

        // Speed is capped at 15 px per update. yDist 10 with xDist 60 gives moveCount 2 and a raw
        // speed of 30, which is cut to 15.
        if (speed > 15) speed = 15;

        if (facing == -1)
            currentAnim = flyLeftAnim;
        else
            currentAnim = flyRightAnim;
        currentAnim.reset();
    }

}

/*
 * Base class for actors placed in a MapScene: it keeps health, a centre position, the position at
 * the start of the current update, half extents, a bounds rectangle, facing and a state number. It
 * leaves activate, update, render and loadAnimations to subclasses. The movement helpers read the
 * scene's tile map in 16-unit cells. They inspect tiles only when an edge has entered a new cell
 * since prevX or prevY, so subclasses copy x and y into those fields before moving. The reward
 * helpers pick the normal values on level 0 and the expert values otherwise.
 */
package unnamed;

import com.pelrivel.game.framework2d.Rect;
import momo.MapScene;
import momo.MomoGame;

public abstract class Actor {
    private int type;

    private int health;

    private String name;

    public final static int LEFT = -1;

    public final static int RIGHT = 1;

    public static final int STATUS_DEAD = 2;

    public final static int TYPE_BOSS = 1;

    public final static int TYPE_MONKEY = 5;

    public final static int TYPE_SILVER = 21;

    public final static int TYPE_HEART = 19;

    public final static int TYPE_COIN = 20;

    public final static int TYPE_BULLET = 25;

    public final static int TYPE_BANANA = 23;
    
    public final static int TYPE_COCONUT = 24;

    public int x;

    public int y;

    /**
     * Position at the start of the current update; the tile checks read the map only when an edge
     * now lies in a different cell than it did here.
     */
    public int prevX;

    public int prevY;

    protected int power;

    protected int halfWidth;

    protected int halfHeight;

    /**
     * Multiplied into steps and half widths, so LEFT (-1) and RIGHT (1) choose both the edge
     * probed and the direction moved.
     */
    protected int facing;

    protected Rect bounds;
    
    public int state;

    protected MapScene game;

    protected int maxFrames;

    protected int frameCounter;

    protected boolean visible;

    protected boolean active;

    protected boolean firstFrame;

    protected boolean dead;

    /**
     * Vertical speed kept between patrolStep calls; a positive value moves up, because patrolStep
     * subtracts it from y.
     */
    protected int savedDelta;

    public Actor(int type, String name, MapScene game, int startX, int startY) {
        this.type = type;
        this.name = name;
        this.game = game;
        x = startX;
        y = startY;
        health = 1;
        visible = true;
        active = true;
    }

    public final int getType() {
        return type;
    }

    public final int getHealth() {
        return health;
    }

    public final void setHealth(int health) {
        this.health = health;
    }

    public final String getName() {
        return name;
    }

    public final void damage(int amount) {
        health -= amount;
    }

    public final int getPower() {
        return power;
    }

    public final void show() {
        visible = true;
    }

    public final void hide() {
        visible = false;
    }

    public final Rect getBounds() {
        return bounds;
    }

    public final boolean isActive() {
        return active;
    }

    public final boolean isDead() {
        return dead;
    }

    public final void markDead(boolean value) {
        dead = true;
    }

    /**
     * Integer-divides timer by period to get a step index. In reverse mode it returns origin -
     * step*index, or -1 once the index reaches count. Otherwise it returns origin + step*(index -
     * (count-1)), and origin from index count-1 on. Example, period 2, count 3, step 4, origin 10:
     * reverse at timer 5 gives index 2 and 10-8=2; forward at timer 1 gives 10+4*(0-2)=2.
     */
    protected static int patrolOffset(int timer, int period, int origin, int count, int step, boolean reverse) {
        int result;
        int index = timer / period;
        int last = count - 1;
        if (reverse) {
            if (index >= count) {
                result = -1;
            } else {
                result = origin - step * index;
            }
            return result;
        } else if (index >= last) {
            result = origin;
        } else {
            result = origin + step * (index - last);
        }
        return result;
    }

    /**
     * The first count*period ticks use the negated reverse offset, and later ticks restart at zero
     * with the forward offset; with count 3 and period 2, ticks 0 to 5 are reverse and tick 6 is
     * forward index 0.
     */
    protected final int patrolPosition(int timer, int period, int origin, int count, int step) {
        int result;
        if (timer >= count * period) {
            result = patrolOffset(timer - count * period, period, origin, count, step, false);
        } else {
            result = -patrolOffset(timer, period, origin, count, step, true);
        }
        return result;
    }

    /**
     * Returns true without reading the map while the leading edge stays in the column it had at
     * prevX; otherwise it scans every row the actor spans in the new column.
     */
    protected final boolean canMoveX(int dir) {
        if ((x + halfWidth * dir) / 16 == (prevX + halfWidth * dir) / 16) {
            return true;
        }
        int tileX = (x + halfWidth * dir) / 16;
        int top = (y - halfHeight) / 16;
        int bottom = (y + halfHeight) / 16;
        byte tile;
        for (int tileY = top; tileY <= bottom; ++tileY) {
            tile = game.getMap().getTile(tileX, tileY);
            // A tile stops sideways motion when bit value 4 is set; -1 has all bits set and is
            // excluded explicitly.
            if ((tile & 4) != 0 && tile != -1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Puts the leading edge just inside the cell next to the blocking column. Example, halfWidth
     * 5: moving left at x 35, x becomes 16+5+16=37 with the left edge at 32; moving right at x 45,
     * x becomes 48-5-1=42 with the right edge at 47.
     */
    protected final void snapX(int dir) {
        if (dir == LEFT) {
            x = ((x - halfWidth) / 16 << 4) + halfWidth + 16;
        } else {
            x = ((x + halfWidth) / 16 << 4) - halfWidth - 1;
        }
    }

    protected final boolean canMoveY(int dir) {
        if ((y + halfHeight * dir) / 16 == (prevY + halfHeight * dir) / 16) {
            return true;
        }
        int tileY = (y + halfHeight * dir) / 16;
        int left = (x - halfWidth) / 16;
        int right = (x + halfWidth) / 16;
        byte tile;
        // Here LEFT means the top edge moving up, which is blocked by bit value 2; the loop below
        // handles downward motion, which is blocked by bit value 1.
        if (dir == LEFT) {
            for (int tileX = left; tileX <= right; ++tileX) {
                tile = game.getMap().getTile(tileX, tileY);
                if ((tile & 2) != 0 && tile != -1) {
                    return false;
                }
            }
            return true;
        }
        for (int tileX = left; tileX <= right; ++tileX) {
            tile = game.getMap().getTile(tileX, tileY);
            if ((tile & 1) != 0 && tile != -1) {
                return false;
            }
        }
        return true;
    }

    protected final void snapY(int dir) {
        if (dir == LEFT) {
            y = ((y - halfHeight) / 16 << 4) + halfHeight + 16;
        } else {
            y = ((y + halfHeight) / 16 << 4) - halfHeight - 1;
        }
    }

    protected final void setXFromPrevAt(int direction, int distance) {
        x = prevX + distance * direction;
    }

    /**
     * Uses the trailing edge for the column-change test and returns false when that column is
     * unchanged. It then scans the row under the feet and returns true only if no tile there has
     * bit value 1 set; -1 is not excluded here, so it counts as set.
     */
    protected final boolean hasGroundBelow(int dir) {
        if ((x - halfWidth * dir) / 16 == (prevX - halfWidth * dir) / 16) {
            return false;
        }
        int tileLeft = (x - halfWidth) / 16;
        int tileRight = (x + halfWidth) / 16;
        int tileY = (y + halfHeight) / 16 + 1;
        boolean ground = true;
        for (int tileX = tileLeft; tileX <= tileRight; ++tileX) {
            byte tile = game.getMap().getTile(tileX, tileY);
            if ((tile & 1) != 0) {
                ground = false;
            }
        }
        return ground;
    }

    /**
     * Reads the single cell below and beyond the leading edge, and only after that edge enters a
     * new column; true means that cell lacks bit value 1.
     */
    protected final boolean hasGroundAhead(int dir) {
        if ((x + halfWidth * dir) / 16 == (prevX + halfWidth * dir) / 16) {
            return false;
        }
        int tileX = (x + halfWidth * dir) / 16;
        int tileY = (y + halfHeight) / 16 + 1;
        byte tile;
        tile = game.getMap().getTile(tileX, tileY);
        if ((tile & 1) == 0) {
            return true;
        }
        return false;
    }

    /**
     * Example: on a map 20 cells wide with halfWidth 5, x is held between 5 and 20*16-1-5=314.
     */
    public final void clampToLevelX() {
        int min = halfWidth;
        int max = (game.getMap().getWidth() << 4) - 1 - halfWidth;
        x = x < min ? min : x;
        x = x > max ? max : x;
    }

    /**
     * Gates snapping, so an actor outside the level keeps moving instead of being snapped or
     * turned.
     */
    protected final boolean isInsideLevel() {
        int minX = halfWidth;
        int maxX = (game.getMap().getWidth() << 4) - 1 - halfWidth;
        int minY = halfHeight;
        int maxY = (game.getMap().getHeight() << 4) - 1 - halfHeight;
        if (x < minX || x > maxX || y < minY || y > maxY) {
            return false;
        }
        return true;
    }

    /**
     * With no player it faces LEFT; at equal x it faces RIGHT.
     */
    protected final void faceTowardPlayer() {
        if (game.getPlayer() != null && x <= game.getPlayer().x) {
            facing = RIGHT;
        } else {
            facing = LEFT;
        }
    }

    /**
     * Rounds travel down to a multiple of 3, subtracts that from the saved speed, and limits
     * downward speed to 12 per call. Example, savedDelta 6: travel 0..2 moves up 6, 3..5 up 3,
     * 6..8 not at all, 9..11 down 3. A ceiling contact snaps and reverses the speed. A landing
     * snaps and keeps bounceFactor tenths of it. Returns true on either contact.
     */
    protected final boolean patrolStep(int newDelta, int unusedA, int unusedB, int travel, int unusedC, int bounceFactor, boolean resetDelta) {
        int delta;
        if (resetDelta) {
            savedDelta = newDelta;
        }
        delta = savedDelta - travel / 3 * 3;
        if (-delta > 12) {
            delta = -12;
        }
        y -= delta;
        if (delta >= 0) {
            if (!canMoveY(LEFT) && isInsideLevel()) {
                snapY(LEFT);
                savedDelta = -delta;
                return true;
            }
        } else if (!canMoveY(RIGHT) && isInsideLevel()) {
            snapY(RIGHT);
            savedDelta = -delta * bounceFactor / 10;
            return true;
        }
        return false;
    }

    /**
     * On a wall inside the level it snaps to the wall and flips facing, so the next call moves the
     * other way.
     */
    protected final void moveFacing(int step) {
        x += step * facing;
        if (!canMoveX(facing) && isInsideLevel()) {
            snapX(facing);
            facing = -facing;
        }
    }

    public abstract void activate();
    
    public abstract void update();

    public abstract void render(CanvasPainter painter, int offsetX, int offsetY);

    public abstract void loadAnimations(ResourceCache cache);

    /**
     * Adds score: normal on level 0, expert otherwise.
     */
    protected final void addLevelScore(int normal, int expert) {
        MomoGame momoGame = (MomoGame) game.getGame();
        if (momoGame.getLevel() == 0) {
            momoGame.addScore(normal);
        } else {
            momoGame.addScore(expert);
        }
    }

    /**
     * Coins appear at the actor's position; the caller's flag is passed through only on level 0,
     * and true is passed on other levels.
     */
    protected final void spawnLevelCoins(int normalChance, int normalParam, int expertChance, int expertParam, boolean flag) {
        MomoGame momoGame = (MomoGame) game.getGame();
        if (momoGame.getLevel() == 0) {
            game.spawnCoins(normalChance, x, y, normalParam, flag);
        } else {
            game.spawnCoins(expertChance, x, y, expertParam, true);
        }
    }

    /**
     * The first parameter and flag are ignored; chance 10 is always used.
     */
    protected final void spawnLevelSilvers(int unused, int normalParam, int expertChance, int expertParam, boolean flag) {
        MomoGame momoGame = (MomoGame) game.getGame();
        if (momoGame.getLevel() == 0) {
            game.spawnSilvers(10, x, y, normalParam, true);
        } else {
            game.spawnSilvers(10, x, y, expertParam, true);
        }
    }

    protected final void spawnLevelGold(int unused, int normalParam, int expertChance, int expertParam, boolean flag) {
        MomoGame momoGame = (MomoGame) game.getGame();
        if (momoGame.getLevel() == 0) {
            game.spawnGold(10, x, y, normalParam, true);
        } else {
            game.spawnGold(10, x, y, expertParam, true);
        }
    }

}

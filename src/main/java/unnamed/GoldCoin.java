/*
 * A coin that patrols in state 0 and, once activate puts it in state 1, bursts into small coins
 * before leaving play; update drives both states. setPatrol supplies the facing, span and centre
 * that the patrol uses.
 */
package unnamed;

import com.pelrivel.game.framework2d.Rect;

import momo.MapScene;

/**
 * A gold coin patrols; once attracted it expires after 100 ticks and blinks from tick 60 on.
 */
public final class GoldCoin extends Actor {

    private int patrolCenter;
    private int patrolSpan;

    private int patrolPhase;
    private boolean attracted;

    private AnimationSet animations;
    private Animator normalAnim;
    private Animator currentAnim;
    private int lifeTimer;

    public GoldCoin(String name, MapScene map, int x, int y) {
        super(22, name, map, x, y);
        halfHeight = 3;
        halfWidth = 3;
        bounds = new Rect(this.x - halfWidth, this.y - halfHeight, 2 * halfWidth + 1, 2 * halfHeight + 1);
        // Passed to patrolStep on the first update only, then cleared.
        firstFrame = true;
        maxFrames = 20;
    }

    public void render(CanvasPainter painter, int w, int h) {
        if (visible && isActive())
            painter.drawAnimation(currentAnim, x - game.getCameraX(), y - game.getCameraY());
    }

    public void loadAnimations(ResourceCache loader) {
        animations = loader.loadAnimationSet("/animation/Gold.ast");
        normalAnim = new Animator(animations.getAnimation("Normal"));
        normalAnim.setLoop(true);
        normalAnim.setFrameDelay(2);
        currentAnim = normalAnim;
    }

    public void activate() {
        state = 1;
    }

    public void update() {

        currentAnim.advance();

        switch (state)
        {
            case 0:
                // When patrolStep returns true, the span and phase drop to 0, so later moveFacing
                // calls get a span of 0.
                if (patrolStep(patrolCenter, 3, 12, patrolPhase++, 3, 0, firstFrame)) {
                    patrolSpan = 0;
                    patrolPhase = 0;
                }
                firstFrame = false;

                if (facing != 0) {
                    moveFacing(patrolSpan);
                }

                if (attracted) {
                    // Counts only after attract. At 61 the coin shows, at 62 it hides, and it
                    // keeps alternating until it is removed at 100.
                    lifeTimer++;
                    if (lifeTimer == 100) game.removeUnit(this);

                    if (lifeTimer > 60) {
                        if (lifeTimer%2 == 0)
                            visible = false;
                        else
                            visible = true;
                    } else visible = true;
                }
                break;
            case 1:
                if (active) active = false;

                // After the coin is activated it spawns a Coin every other tick until maxFrames
                // is passed.
                if (frameCounter++ == maxFrames)
                {
                    game.removeUnit(this);
                    break;
                }

                if (frameCounter%2 == 0) {
                    Coin coin = (Coin)game.createUnit(x, y, TYPE_COIN, "coin");
                	coin.launch();
                }
                break;
        }

        // No bullet test follows, so the box is only kept in step with x and y.
        bounds.x = x - halfWidth;
        bounds.y = y - halfHeight;
    }

    public void setPatrol(int facing, int span, int center) {
        this.facing       = facing;
        this.patrolSpan   = span;
        this.patrolCenter = center;
    }

    public void attract( boolean attract ) {
        attracted = true;
    }
}

package unnamed;

import com.pelrivel.game.framework2d.Point;
import com.pelrivel.game.framework2d.Rect;

/**
 * One part of a frame: the region cut from the image, where it goes relative to the actor, and
 * the Sprite.TRANS_* transform it is drawn with.
 */
public final class PlacementInfo {

    private Rect bounds;
    private Point position;
    private int transform;

    /**
     * bounds and position are kept by reference, so later changes to those objects show through
     * here.
     */
    public PlacementInfo(Rect bounds, Point position, int transform) {
        this.bounds = bounds;
        this.position = position;
        this.transform = transform;
    }

    public Rect getBounds() {
        return bounds;
    }

    public Point getPosition() {
        return position;
    }

    public int getTransform() {
        return transform;
    }
}

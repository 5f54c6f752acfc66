/*
 * Holds the placed sprite parts that make up one animation frame, read by index through partCount
 * and getPart.
 */
package unnamed;

public final class Frame {

    private PlacementInfo[] parts;

    public Frame(PlacementInfo[] parts) {
        this.parts = parts;
    }

    public int partCount() {
        return parts.length;
    }

    public PlacementInfo getPart(int index) {
        return parts[index];
    }
}

/*
 * Packed ARGB value; the four-argument constructor masks red, green and blue into the low three
 * bytes and sets the top byte to 0xFF.
 */
package unnamed;

public final class Color {
    public int argb;
    public Color () {
    }
    public Color (int rgb) {
        this.argb = 0xFF000000;
    }
    public Color (int alpha, int red, int green, int blue) {
        this.argb = 0xFF000000
               | red << 16 & 0x00FF0000
               | green << 8 & 0x0000FF00
               | blue & 0x000000FF;
    }
}

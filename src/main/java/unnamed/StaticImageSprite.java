package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A decoded image kept by the resource cache under its path.
 */
public final class StaticImageSprite extends Resource implements ImageSource {

    private Image image;

    public StaticImageSprite(String name, Image image) {
        super(name, 2);
        this.image = image;
    }

    public Image getImage() {
        return image;
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }

    /**
     * After this, getImage returns null, and getWidth and getHeight throw NullPointerException.
     */
    public void release() {
        image = null;
    }
}

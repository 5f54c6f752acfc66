package unnamed;

import javax.microedition.lcdui.Image;

/**
 * An image that can be drawn whole or cut into regions by the painter.
 */
public interface ImageSource {

    Image getImage();

    /**
     * RankScene reads getHeight to anchor an image to the canvas bottom.
     */
    int getWidth();

    int getHeight();
}

package MILE;

import javax.microedition.lcdui.Image;

/**
 * A loaded image with its width and height.
 */
public final class TileCell {
    int width;
    int height;
    Image image;
}

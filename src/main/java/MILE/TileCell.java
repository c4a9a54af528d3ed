package MILE;

import javax.microedition.lcdui.Image;

/**
 * One tile's column, row and image.
 */
public final class TileCell {
    int column;
    int row;
    Image image;
}

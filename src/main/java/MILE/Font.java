package MILE;

/**
 * Glyph metrics for one bitmap font, filled by Game.loadFont; monospaced 0 means per-glyph
 * widths are used.
 */
final class Font
{
	static int alignment = 0;

	int monospaced = 0;
	int height;
	int fixedWidth;
	byte[] srcX, srcY;
	byte[] widths;
	TileCell image;
	String chars;
	int tracking = 1;
	int totalWidth;
	int spaceCount;
	int spaceWidth = 5;
	int widthPerSpace;
	int extraWidth;
}

package MILE;

/**
 * Glyph metrics for one bitmap font, filled by Game.loadFont; variableWidth 0 means per-glyph
 * widths are used.
 */
final class Font
{
	static int instanceCount = 0;

	int variableWidth = 0;
	int height;
	int fixedWidth;
	byte[] srcX, srcY;
	byte[] widths;
	TileCell image;
	String chars;
	int tracking = 1;
	int totalWidth;
	int lineWidth;
	int spaceWidth = 5;
	int spacesPerWidth;
	int extraWidth;
}

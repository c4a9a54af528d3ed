/*
 * Holds the MIDlet title and a table of four-byte frame rows.
 */
package MILE;

final class Assets
{
	static String title;
	static byte[][] frameTable =
	{
		{0, 0, 11, 11},
		{11, 0, 11, 11},
		{22, 0, 11, 11},
		{33, 0, 11, 11},
	};
}

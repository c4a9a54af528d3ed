package MILE;

/**
 * 3 by 3 matrices, row by row, in fixed point with 16384 standing for 1.0; angles take 512 steps
 * to a turn.
 */
final class Matrix
{
	static final int[] base = {16384, 0, 0, 0, 16384, 0, 0, 0, 16384};

	/**
	 * Returns m turned by a steps about the y axis; the result maps world x and z into the turned
	 * frame, so its transpose maps the frame back to the world.
	 */
	static final int[] rotate(int[] m, int a)
	{
		// The mask wraps any angle, negatives too, into one turn: 128 steps is a quarter turn.
		double r = (a & 511) * Math.PI / 256;
		// Rounds to nearest, so sin and cos of a quarter turn are exactly 16384 and 0.
		int s = (int) Math.floor(Math.sin(r) * 16384 + 0.5);
		int c = (int) Math.floor(Math.cos(r) * 16384 + 0.5);
		int[] t = {c, 0, -s, 0, 16384, 0, s, 0, c};
		int[] o = new int[9];

		for (int i = 0; i < 9; i++)
			o[i] = (int) (((long) t[i / 3 * 3] * m[i % 3] + (long) t[i / 3 * 3 + 1] * m[i % 3 + 3]
				+ (long) t[i / 3 * 3 + 2] * m[i % 3 + 6]) >> 14);

		return o;
	}

	/**
	 * Returns m times the column vector v.
	 */
	static final int[] transform(int[] m, int[] v)
	{
		int[] o = new int[3];

		for (int i = 0; i < 3; i++)
			o[i] = (int) (((long) m[i * 3] * v[0] + (long) m[i * 3 + 1] * v[1] + (long) m[i * 3 + 2] * v[2]) >> 14);

		return o;
	}
}

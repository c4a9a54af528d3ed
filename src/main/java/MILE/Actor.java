/*
 * Keeps the state of one moving object in 14-bit fixed point and advances it step by step. spawn
 * resets its timers, offsets and flip flag, and setPosition places it. move pushes it along
 * heading and undoes a step that leaves the allowed range. updateState counts ticks and clears
 * state at limit. moveLeft and moveRight turn it and drive animState from turnTimer, which only
 * move increases.
 */
package MILE;

public final class Actor
{
	int x, y, z;
	int prevX, prevY, prevZ;
	int limit;
	int lastFrame = -1;
	int ticks = 0;
	int variant;
	int state = 0;
	int frame = 0;
	int phase = 0;
	int animState = 0;
	int mode = 0;
	int count = 0;
	int speed = 0;
	int pitch = 0;
	int heading = 0;
	int kind;
	/**
	 * Identity matrix at scale 16384, which is 1 << 14, the same scale move shifts speed by.
	 */
	int[] rotation = {16384, 0, 0, 0, 16384, 0, 0, 0, 16384};
	int cooldown = 0;
	int timer;
	int offsetX = 0;
	int offsetY = 0;
	int jumpOffset = 0;
	int turnTimer;
	int timerStart;
	int timerReset;
	boolean flipped = false;
	int hitCount = 0;
	int missCount = 0;
	int deathTimer = 0;
	int turnState = 0;
	int shotCount = 0;
	int health = 5000;
	int hitPoints = 0;
	int scoreTicks = 0;
	int coinCount = 0;
	int ammo = 0;
	int energy = 0;
	byte group = 0;
	int score = 0;

	final void spawn(int state, int variant, int limit, int timer, int type)
	{
		this.state = state;
		this.variant = variant;
		this.limit = limit;

		this.timerStart = this.timer = timer;
		this.timerReset = timer;

		this.kind = type;

		if (kind == 3)
		{
			offsetX = Logic.randomRange(20, 40) * Game.fps;
			offsetY = Logic.randomRange(30, 50) * Game.fps;
		}

		if (kind == 4 || kind == 5)
		{
			offsetX = Logic.randomRange(10, 20) * Game.fps;
			offsetY = Logic.randomRange(20, 30) * Game.fps;
		}

		jumpOffset = 0;

		// Every third variant is mirrored: variant 0, 3 or 6 gives flipped, 4 does not.
		if (this.variant % 3 == 0)
		{
			flipped = true;
		}
		else
			flipped = false;
	}

	final void setPosition(int x, int y, int z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
		prevX = x;
		prevY = y;
		prevZ = z;
	}

	final void setVelocity(int heading, int speed, int pitch)
	{
		this.heading = heading;
		this.speed = speed;
		this.pitch = pitch;
	}

	final void move()
	{
		// Speed sits on the Z axis at scale 1 << 14 before being turned by heading.
		int[] vel = {0, 0, speed << 14};
		prevX = x;
		prevY = y;
		prevZ = z;

		// Masking keeps angles in 0..511, so a heading of -3 wraps to 509.
		heading &= 511;
		pitch &= 511;
		rotation = Matrix.rotate(Matrix.base, heading);
		vel = Matrix.transform(Logic.prepareMatrix(rotation), vel);
		x += vel[0];
		y += vel[1];
		z += vel[2];

		// Only X and Z are bounds-checked; a step outside 0..maxX or 0..maxZ is undone as a whole,
		// Y included.
		if (z >> 14 < 0 || z >> 14 > Logic.maxZ || x >> 14 < 0 || x >> 14 > Logic.maxX)
		{
			z = prevZ;
			x = prevX;
			y = prevY;
		}

		turnTimer ++;
	}

	final void updateState(int tick)
	{
		if (tick == 1)
			ticks ++;

		if (kind == 0)
		{
			cooldown = 5;
		}

		if (kind == 2)
		{
			cooldown = Game.fps << 1;
		}

		if (kind > 2)
		{
			Logic.updateCount ++;
			cooldown = Game.fps << 1;
		}

		if (kind == 1)
		{
			if (Logic.playMode == 3 || Logic.playMode == 7)
				Logic.updateCount ++;
			else
				cooldown = Game.fps << 1;
		}

		// Kind 0 is retired only by its tick limit; clearActors sets state 0 for every other kind.
		if (ticks >= limit || (Logic.clearActors && kind != 0))
		{
			state = 0;

			if (kind > 2)
				Logic.removedCount ++;

			if (kind == 3)
				Logic.removedType3Count ++;
		}
	}

	final void moveLeft(int step)
	{
		heading -= step;

		if (turnState == 1)
		{
			animState = 0;
			turnState = 0;
			turnTimer = 0;
		}

		// Reversing from state 1 zeroes turnTimer above, so state 2 is reached only after more
		// than five later move calls.
		if (turnTimer > 5)
		{
			animState = 2;
			turnState = 2;
			turnTimer = 0;
		}
	}

	final void moveRight(int step)
	{
		heading += step;

		if (turnState == 2)
		{
			animState = 0;
			turnState = 0;
			turnTimer = 0;
		}

		if (turnTimer > 5)
		{
			animState = 1;
			turnState = 1;
			turnTimer = 0;
		}
	}

}

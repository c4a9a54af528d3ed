package MILE;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

/**
 * Game states driven by Game.run: playMode 0 is the title screen, 1 a round.
 */
final class Logic
{
	/**
	 * World bounds in whole units, so an 11 pixel sprite drawn at x >> 14, z >> 14 stays on screen.
	 */
	static final int maxX = 121;
	static final int maxZ = 165;

	static int playMode = 0;
	static boolean clearActors = false;
	static int updateCount;
	static int removedCount;
	static int removedType3Count;

	static Random random = new Random();
	static Font font;
	static TileCell tiles;
	static TileCell sprites;
	static SoundPlayer music;
	static StatsReporter stats;
	static Actor[] actors = new Actor[11];

	static final int randomRange(int lo, int hi)
	{
		// Both ends are inclusive, so randomRange(1, 5) gives 1 to 5; hi below lo makes nextInt
		// throw.
		return lo + random.nextInt(hi - lo + 1);
	}

	/**
	 * Transposes a rotation, which turns it from world into actor space to actor into world space.
	 */
	static final int[] prepareMatrix(int[] m)
	{
		// Row by row, so m[1] swaps with m[3], m[2] with m[6] and m[5] with m[7].
		return new int[] {m[0], m[3], m[6], m[1], m[4], m[7], m[2], m[5], m[8]};
	}

	static final void init()
	{
		font = Game.loadFont("/font");
		tiles = Game.loadImage("/tiles");
		sprites = Game.loadImage("/sprites");
		music = Game.loadSound("/music.mid");
		Game.loadRecordStore("MILE");
	}

	static final void beginState()
	{
		// The title screen has nothing to build.
		if (playMode == 0)
			return;

		// Counts start over each round; removedType3Count becomes the saved polly count at the
		// round's end.
		updateCount = removedCount = removedType3Count = 0;
		clearActors = false;

		for (int i = 0; i < actors.length; i++)
		{
			// Each round builds fresh actors, so nothing carries over from the last one.
			Actor a = actors[i] = new Actor();

			if (i == 0)
			{
				// Times count frames: 30 * Game.fps is 30 seconds.
				a.spawn(1, 1, 30 * Game.fps, 0, 0);
				// Division binds before the shift, so the player starts at 60 << 14, 82 << 14.
				a.setPosition(maxX / 2 << 14, 0, maxZ / 2 << 14);
				a.setVelocity(0, 2, 0);
			}
			else
			{
				a.spawn(1, i, randomRange(10, 40) * Game.fps, 0, randomRange(1, 5));
				a.setPosition(randomRange(0, maxX) << 14, 0, randomRange(0, maxZ) << 14);
				// Headings cover 0 to 511, one whole turn of Matrix's 512 steps.
				a.setVelocity(randomRange(0, 511), 1, 0);
			}
		}

		Game.playSound(music, -1);
	}

	/**
	 * One frame: reads keys, updates, draws; setting Game.stateEnded ends the state.
	 */
	static final void paint()
	{
		if (playMode == 0)
		{
			// Fire starts a round, left soft flips the sound, right soft quits.
			if ((Game.keysPressed & (16 | 65536)) != 0)
				Game.stateEnded = true;

			if ((Game.keysPressed & (32 | 4194304)) != 0)
			{
				Game.soundEnabled = !Game.soundEnabled;
				// Saved at once, so a restart reads the new setting back.
				Game.saveRecordStore("MILE");
			}

			if ((Game.keysPressed & (64 | 8388608)) != 0)
			{
				Game.exiting = true;
				Game.stateEnded = true;
			}

			Game.fillRectClipped(0, 0, 132, 176, 0x000000);
			Font.alignment = 1;
			drawString(Assets.title, 66, 40);
			drawString("POLLY " + StatsReporter.pollyCount, 66, 80);
			drawString(Game.soundEnabled ? "SOUND ON" : "SOUND OFF", 66, 100);

			// Only state 3 shows the reply; otherwise the sound line stays the last text drawn.
			if (StatsReporter.state == 3)
				drawString(StatsReporter.response, 66, 130);

			return;
		}

		Actor p = actors[0];

		// keysCur, not keysPressed, so the turn lasts as long as the key is held.
		if ((Game.keysCur & (4 | 32768)) != 0)
			p.moveLeft(8);

		if ((Game.keysCur & (8 | 131072)) != 0)
			p.moveRight(8);

		for (int i = 0; i < actors.length; i++)
		{
			if (actors[i].state != 0)
			{
				actors[i].updateState(1);

				// updateState can retire the actor, and a retired one must not move.
				if (actors[i].state != 0)
					actors[i].move();
			}
		}

		// The player's time is up: every other actor retires and the round ends.
		if (p.state == 0)
		{
			clearActors = true;

			for (int i = 1; i < actors.length; i++)
			{
				if (actors[i].state != 0)
					actors[i].updateState(0);
			}

			Game.stateEnded = true;
		}

		// Tiles are 11 pixels square, so a 110 pixel wide sheet gives 10 per row.
		int perRow = tiles.width / 11;

		// 12 columns cover the 132 pixels, so the 10 column table repeats.
		for (int r = 0; r < TileTable.tileIndices.length; r++)
		{
			for (int c = 0; c < 12; c++)
			{
				int t = TileTable.tileIndices[r][c % 10];
				// Low 10 bits pick the tile and the rest is the transform: t = 1029 is tile 5,
				// transform 1.
				int n = t & 1023;
				Game.drawRegionClipped(tiles, c * 11, r * 11, 11, 11, n % perRow * 11, n / perRow * 11, t >> 10);
			}
		}

		for (int i = 0; i < actors.length; i++)
		{
			Actor a = actors[i];

			if (a.state != 0)
			{
				// f holds source x, source y, width and height; only the player shows its
				// animation state.
				byte[] f = Assets.frameTable[i == 0 ? a.animState : 3];
				Game.drawRegionClipped(sprites, a.x >> 14, a.z >> 14, f[2], f[3], f[0], f[1], a.flipped ? 1 : 0);
			}
		}

		Font.alignment = 2;
		// Rounds up: 31 frames left at 30 fps shows 2, none left shows 0.
		drawString(Integer.toString((p.limit - p.ticks + Game.fps - 1) / Game.fps), 130, 2);
	}

	static final void drawString(String s, int x, int y)
	{
		// drawText reads this shared buffer, so it always holds the last string drawn.
		Game.textBuffer.setLength(0);
		Game.textBuffer.append(s);
		Game.drawText(font, x, y);
	}

	static final void endState()
	{
		if (playMode == 1)
		{
			Game.stopSound(music);
			// Replaces the stored count with this round's; it does not add to it.
			StatsReporter.pollyCount = removedType3Count;

			// Made on the first round's end: the JAD's attributes can't be read before startApp.
			if (stats == null)
				stats = new StatsReporter(MILEENTRY.instance.getAppProperty("Stats-URL"));

			// Read each round; without the attribute this is null.
			StatsReporter.gnomeName = MILEENTRY.instance.getAppProperty("Gnome-Name");
			StatsReporter.state = 1;
		}

		// Saved on every switch, so both the sound flag and the count persist.
		Game.saveRecordStore("MILE");
		// Title and round always alternate.
		playMode ^= 1;
	}

	/**
	 * 1 is hidden, 2 shown; only a round's music comes back.
	 */
	static final void onVisibilityChange(int v)
	{
		if (v == 1)
			Game.stopSound(music);
		else if (v == 2 && playMode == 1)
			Game.playSound(music, -1);
	}

	static final void writeSave(DataOutputStream out) throws IOException
	{
		// readSave must read the same fields in the same order.
		out.writeBoolean(Game.soundEnabled);
		out.writeInt(StatsReporter.pollyCount);
	}

	static final void readSave(DataInputStream in) throws IOException
	{
		Game.soundEnabled = in.readBoolean();
		StatsReporter.pollyCount = in.readInt();
	}
}

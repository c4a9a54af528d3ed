/*
 * Wraps one MIDP Player that Game.loadSound fills. No method throws; failures show as false
 * results, except that close reports true even when player.close throws.
 */
package MILE;

import javax.microedition.media.Player;

public final class SoundPlayer
{
	Player player;

	/** Stops and restarts the player, looping `loop` times; `volume` is not applied. */
	final boolean playLoop(int loop, int volume)
	{
		if (player == null || player.getState() == Player.CLOSED)
			return false;

		stop();

		if (player != null) try
		{
			player.setLoopCount(loop);
			player.start();
			return true;
		}
		catch (Exception ex) {}

		return false;
	}

	final boolean stop()
	{
		if (player == null)
			return false;

		try
		{
			player.stop();
			return true;
		}
		catch (Exception ex)
		{
			return false;
		}
	}

	final boolean close()
	{
		// A player that cannot be stopped is left open.
		if (!stop())
			return false;

		try
		{
			player.close();
			player = null;
			return true;
		}
		catch (Exception ex)
		{
			return true;
		}
	}
}

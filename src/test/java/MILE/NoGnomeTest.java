/*
 * Plays one round against the local stats server with Gnome-Name left out of the JAD; the report
 * ends in state 4, the title screen draws no response after the sound line, and fire still starts
 * a round.
 */
package MILE;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Without a Gnome-Name attribute the stats report fails and the game goes on.
 */
public class NoGnomeTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		HeadlessMidlet.startWithStatsServer("target/nognome.jad", false);
	}

	@Test
	public void reportFailsAndTitleShowsNoAnswer() throws Exception
	{
		HeadlessMidlet.hold(Canvas.KEY_NUM5, 2);
		HeadlessMidlet.endRound();
		HeadlessMidlet.awaitReport();
		assertEquals(4, StatsReporter.state);
		assertEquals("SOUND ON", Game.textBuffer.toString());

		HeadlessMidlet.hold(Canvas.KEY_NUM5, 2);
		assertEquals(1, Logic.playMode);
	}
}

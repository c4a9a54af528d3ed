/*
 * Plays two rounds against the local stats server and checks that each report reaches state 3 and
 * that the title screen shows the server's answer last.
 */
package MILE;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The stats report after each round, posted to stubs/StatsServer.java.
 */
public class StatsTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		HeadlessMidlet.startWithStatsServer("target/stats.jad", true);
	}

	@Test
	public void twoRoundsPostTheirPollies() throws Exception
	{
		HeadlessMidlet.hold(Canvas.KEY_NUM5, 2);
		HeadlessMidlet.endRound();
		int first = StatsReporter.pollyCount;
		HeadlessMidlet.awaitReport();
		assertEquals(3, StatsReporter.state);
		assertEquals("GNOME " + first, StatsReporter.response);
		assertEquals(StatsReporter.response, Game.textBuffer.toString());

		HeadlessMidlet.hold(Canvas.KEY_NUM5, 2);
		HeadlessMidlet.endRound();
		HeadlessMidlet.awaitReport();
		// The server keeps a running total per gnome, so the second answer is both rounds' sum.
		assertEquals("GNOME " + (first + StatsReporter.pollyCount), StatsReporter.response);
		assertEquals(StatsReporter.response, Game.textBuffer.toString());
	}
}

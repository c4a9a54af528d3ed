/*
 * Drives one headless MIDlet through a whole session, so static state in Logic, Game and
 * StatsReporter carries from each job into the next, and no job can run alone. Keys go in through
 * HeadlessMidlet.hold, which waits whole frames so the game loop's paint sees them.
 * Game.textBuffer holds the last string drawn, which each job reads as what the screen shows.
 */
package MILE;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStoreFullException;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;

/**
 * The jobs of the title screen and the round, on the MIDlet started with MILE.jad; they run in
 * name order, as a player would go, and quitting comes last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		HeadlessMidlet.start("MILE.jad");
	}

	@Test
	public void job1Start()
	{
		assertEquals(0, Logic.playMode);
		assertEquals("MILE", Assets.title);
		assertEquals(0, StatsReporter.pollyCount);
		assertTrue(Game.soundEnabled);
		// On the title screen the sound line is drawn last unless a stats response follows it.
		assertEquals("SOUND ON", Game.textBuffer.toString());
	}

	@Test
	public void job2SoundSetting() throws Exception
	{
		// Star flips the setting, and paint saves it to the record store at once.
		HeadlessMidlet.hold(Canvas.KEY_STAR, 2);
		assertFalse(Game.soundEnabled);
		assertEquals("SOUND OFF", Game.textBuffer.toString());

		// What a restart reads back.
		Game.soundEnabled = true;
		// Setting true first means only the stored value can make this false.
		Game.loadRecordStore("MILE");
		assertFalse(Game.soundEnabled);

		// Flips the setting back for the jobs that follow.
		HeadlessMidlet.hold(Canvas.KEY_STAR, 2);
		assertTrue(Game.soundEnabled);
	}

	@Test
	public void job3Round() throws Exception
	{
		// Fire ends the title state; endState flips playMode and beginState spawns every actor
		// slot.
		HeadlessMidlet.hold(Canvas.KEY_NUM5, 2);
		assertEquals(1, Logic.playMode);
		assertEquals(Player.STARTED, Logic.music.player.getState());

		for (int i = 0; i < 11; i++)
			assertEquals(1, Logic.actors[i].state);

		Actor p = Logic.actors[0];
		int heading = p.heading;
		int z = p.z;
		int ticks = p.ticks;
		// Five frames of left turning both advance the round clock and change heading and z.
		HeadlessMidlet.hold(Canvas.KEY_NUM4, 5);
		assertTrue(p.ticks > ticks);
		assertTrue(p.heading != heading);
		assertTrue(p.z != z);
		// Remaining ticks round up to whole seconds: with fps 20 and 41 ticks left, (41 + 19) / 20
		// = 3.
		assertEquals(Integer.toString((p.limit - p.ticks + Game.fps - 1) / Game.fps), Game.textBuffer.toString());

		// The sprite follows each switch of the turn.
		HeadlessMidlet.hold(Canvas.KEY_NUM6, 10);
		assertEquals(1, p.animState);
		HeadlessMidlet.hold(Canvas.KEY_NUM4, 10);
		assertEquals(2, p.animState);
	}

	@Test
	public void job4HideAndShow() throws Exception
	{
		Game.instance.hideNotify();
		assertEquals(Player.PREFETCHED, Logic.music.player.getState());
		Game.instance.showNotify();
		assertEquals(Player.STARTED, Logic.music.player.getState());
		// Playing a sound that is already started reports success and leaves it started.
		assertTrue(Game.playSound(Logic.music, -1));
		assertEquals(Player.STARTED, Logic.music.player.getState());
	}

	@Test
	public void job5RoundEnd() throws Exception
	{
		// Counted before the round ends, since endState copies removedType3Count into pollyCount.
		int pollies = 0;

		for (int i = 1; i < 11; i++)
		{
			if (Logic.actors[i].kind == 3)
				pollies ++;
		}

		// Every actor must be retired, not just the player whose time ran out.
		HeadlessMidlet.endRound();

		for (int i = 0; i < 11; i++)
			assertEquals(0, Logic.actors[i].state);

		assertEquals(pollies, StatsReporter.pollyCount);
		assertEquals(pollies, Logic.removedType3Count);
		assertEquals(Player.PREFETCHED, Logic.music.player.getState());

		// -1 cannot come from a round, so a match proves the store was read.
		StatsReporter.pollyCount = -1;
		Game.loadRecordStore("MILE");
		assertEquals(pollies, StatsReporter.pollyCount);

		// A store that can't be opened loses the save, not the game.
		HeadlessMidlet.hold(Canvas.KEY_NUM5, 2);
		// Every call on the proxied manager throws, yet endRound must still see the title screen
		// return.
		Common emulator = (Common) MIDletBridge.getMicroEmulator();
		RecordStoreManager rms = emulator.getRecordStoreManager();
		emulator.setRecordStoreManager((RecordStoreManager) Proxy.newProxyInstance(rms.getClass().getClassLoader(),
			new Class[] {RecordStoreManager.class}, new InvocationHandler()
		{
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
			{
				throw new RecordStoreFullException();
			}
		}));
		HeadlessMidlet.endRound();
		emulator.setRecordStoreManager(rms);
	}

	@Test
	public void job6Movement()
	{
		// Positions carry 14 fraction bits, so 50 << 14 is 50 units.
		Actor a = new Actor();
		a.setPosition(50 << 14, 0, 50 << 14);
		a.setVelocity(0, 2, 0);
		a.move();
		assertEquals(50 << 14, a.x);
		assertEquals(52 << 14, a.z);

		// Heading 128 is a quarter of the 512-step turn, so speed 3 moves x from 50 to 53 and
		// leaves z at 52.
		a.setVelocity(128, 3, 0);
		a.move();
		assertEquals(53 << 14, a.x);
		assertEquals(52 << 14, a.z);

		// Past maxX the whole move is undone.
		a.setPosition(Logic.maxX << 14, 0, 20 << 14);
		a.move();
		assertEquals(Logic.maxX << 14, a.x);
		assertEquals(20 << 14, a.z);
	}

	@Test
	public void job7Quit() throws Exception
	{
		// The frame loop ends, so no frame is waited for after the key.
		Game.instance.keyPressed(Canvas.KEY_POUND);
		Thread.sleep(1000);
		assertTrue(Game.exiting);
		assertNull(MILEENTRY.instance);
	}
}

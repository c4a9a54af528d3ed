package MILE;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet headless in this JVM, as the emulator does, and presses its keys.
 */
final class HeadlessMidlet
{
	static final void start(final String jad) throws Exception
	{
		// With the system class loader the game thread is a plain thread, started in the MIDlet's
		// constructor; it must inherit the MIDlet's context, as the emulator's MIDlet threads do,
		// or Image.createImage finds no resource until the emulator makes the MIDlet current.
		Field contexts = MIDletBridge.class.getDeclaredField("threadMIDletContexts");
		contexts.setAccessible(true);
		contexts.set(null, new InheritableThreadLocal());

		new Thread()
		{
			public void run()
			{
				// The memory store gives each JVM an empty save.
				Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", jad, "--rms", "memory",
					"MILE.MILEENTRY"});
			}
		}.start();

		long end = System.currentTimeMillis() + 20000;

		// Logic.init sets the font, so the wait lasts until loading has begun.
		while (MILEENTRY.instance == null || Logic.font == null)
		{
			assertTrue("the MIDlet starts", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}

		// Two frames, so the loop runs before any test.
		frames(2);
	}

	/**
	 * Starts stubs/StatsServer.java on a free port for as long as this JVM runs, then the MIDlet
	 * with a copy of MILE.jad whose Stats-URL points at it, without Gnome-Name unless named.
	 */
	static final void startWithStatsServer(String jad, boolean named) throws Exception
	{
		// Port 0 picks a free port, closed again so the server process can bind it.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();

		// The java launcher runs the single source file; error output merges into its output.
		final Process stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
			"stubs/StatsServer.java", Integer.toString(port)).redirectErrorStream(true).start();
		// Ends the server process when the JVM exits.
		Runtime.getRuntime().addShutdownHook(new Thread()
		{
			public void run()
			{
				stub.destroy();
			}
		});
		// The stub's first line says it is listening.
		new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();

		BufferedReader in = new BufferedReader(new FileReader("MILE.jad"));
		FileWriter out = new FileWriter(new File(jad));

		for (String line; (line = in.readLine()) != null; )
		{
			if (line.startsWith("Stats-URL:"))
				line = "Stats-URL: http://127.0.0.1:" + port + "/stats";

			// Gnome-Name is dropped unless named.
			if (named || !line.startsWith("Gnome-Name:"))
				out.write(line + "\n");
		}

		in.close();
		out.close();
		start(jad);
	}

	/**
	 * Waits for the stats report to end, in state 3 or 4.
	 */
	static final void awaitReport() throws InterruptedException
	{
		long end = System.currentTimeMillis() + 10000;

		while (StatsReporter.state < 3)
		{
			assertTrue("the report ends", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}

		frames(2);
	}

	/**
	 * Waits for n more frames of the game loop.
	 */
	static final void frames(int n) throws InterruptedException
	{
		// Counts from now, so frames already drawn don't count.
		int target = Game.frameCount + n;

		while (Game.frameCount < target)
			Thread.sleep(10);
	}

	/**
	 * Holds a key for n frames, so that the loop sees it go down.
	 */
	static final void hold(int key, int n) throws InterruptedException
	{
		// Held for n frames, so the loop sees the key go down.
		Game.instance.keyPressed(key);
		frames(n);
		Game.instance.keyReleased(key);
		// One frame after release, so the next hold is seen as a new press.
		frames(1);
	}

	/**
	 * Shortens the round to a few frames and waits for the title screen to come back.
	 */
	static final void endRound() throws InterruptedException
	{
		// Three frames left, so the round ends almost at once.
		Logic.actors[0].limit = Logic.actors[0].ticks + 3;

		long end = System.currentTimeMillis() + 10000;

		// endState sets playMode back to 0.
		while (Logic.playMode != 0)
		{
			assertTrue("the round ends", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}

		frames(2);
	}
}

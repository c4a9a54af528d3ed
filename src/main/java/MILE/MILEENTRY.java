/*
 * MIDlet entry point: the constructor starts the game thread, startApp stores this instance and
 * the MIDlet-Name property and shows the canvas, and quit ends the MIDlet.
 */
package MILE;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MILEENTRY extends MIDlet
{
	static MILEENTRY instance;

	public MILEENTRY()
	{
		Game.instance.startThread();
	}

	protected final void startApp() throws MIDletStateChangeException
	{
		instance = this;
		Assets.title = getAppProperty("MIDlet-Name");

		Display.getDisplay(this).setCurrent(Game.instance);
	}

	protected final void destroyApp(boolean unconditional) throws MIDletStateChangeException
	{
	}

	protected final void pauseApp()
	{
	}

	public final static void quit()
	{
		// Needs startApp to have run, since instance is set only there.
		instance.notifyDestroyed();
		instance = null;
	}
}

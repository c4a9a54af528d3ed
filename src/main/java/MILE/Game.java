/*
 * Runs the program as a full-screen canvas: run loops over game states, and within each state
 * repaints about fps times a second, with paint handing its Graphics to Logic.paint. The static
 * draw helpers clip to the clipLeft..clipBottom rectangle and draw on the Graphics that paint
 * stored. Key events set bits in keyState, which updateKeys turns into per-frame held and newly
 * pressed masks. The rest loads and frees images, fonts and sounds, and saves or loads one record
 * through Logic.readSave and Logic.writeSave. textBuffer is the text drawText and measureText work
 * on.
 */
package MILE;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

final class Game extends GameCanvas implements Runnable
{
	/**
	 * Created when the class loads; its constructor also constructs Logic, before MILEENTRY starts
	 * the thread.
	 */
	static Game instance = new Game();
	private volatile Thread thread = null;

	/**
	 * exiting ends the outer state loop in run; stateEnded ends the inner frame loop for the
	 * current state.
	 */
	static boolean exiting = false;
	static boolean stateEnded = false;
	/**
	 * Frames are paced at 1000/fps ms, 66 at 15; Actor also multiplies timings by fps.
	 */
	static int fps = 15;
	static StringBuffer textBuffer = new StringBuffer(32);

	static int frameCount = 0;
	/**
	 * False while frames run, true while Logic.endState and beginState run, so repaintIfNeeded
	 * forces a paint only between states.
	 */
	static boolean repaintPending = false;
	static int painting = 0;
	static Graphics graphics;
	/**
	 * Estimated image memory at two bytes per pixel, kept by loadImage and freeImage.
	 */
	static int memoryUsed = 0;
	/**
	 * Clip rectangle shared by all draw helpers; the defaults match the 132 by 176 size passed to
	 * sizeChanged.
	 */
	static int clipLeft = 0;
	static int clipTop = 0;
	static int clipRight = 132;
	static int clipBottom = 176;
	/**
	 * Added to positions by every draw helper except drawRegionClipped.
	 */
	static int cameraX = 0;
	static int cameraY = 0;
	/**
	 * keyState changes in key callbacks at any time; keysCur is its per-frame copy and keysPressed
	 * holds bits set this frame but not the last.
	 */
	static int keyState;
	static int keysPrev;
	static int keysCur;
	static int keysPressed;
	/**
	 * Record to read and write; -1 makes saveRecordStore delete the store and write record 1.
	 */
	static int recordId = 1;
	static boolean soundEnabled = true;

	public Game()
	{
		// false leaves key events on, so keyPressed and keyReleased are called.
		super(false);
		new Logic();
	}

	public final void startThread()
	{
		if (thread != null)
			return;

		thread = new Thread(this);
		thread.start();
	}

	protected final synchronized void showNotify()
	{
		Logic.onVisibilityChange(2);
	}

	protected final synchronized void hideNotify()
	{
		Logic.onVisibilityChange(1);
		// Clearing keys on hide keeps a key held at that moment from staying set afterwards.
		resetKeys();
	}

	/** Main game loop */
	public final void run()
	{
		// then starts at 0, so the first frame runs at once.
		long then = 0L;

		setFullScreenMode(true);
		sizeChanged(132, 176);

		repaintPending = true;
		Logic.init();

		// Each outer pass is one game state; the inner loop runs its frames until stateEnded is set.
		while (!exiting)
		{
			Logic.beginState();
			stateEnded = false;

			while (!stateEnded)
			{
				repaintPending = false;
				long now;

				// With fps 15 a frame runs once more than 66 ms have passed; otherwise the loop
				// spins without sleeping.
				if ((now = System.currentTimeMillis()) - then > 1000/fps)
				{
					updateKeys();
					then = now;
					repaint();
					// serviceRepaints waits until paint has run, which makes Logic.paint the
					// per-frame step of this loop.
					serviceRepaints();

					try { Thread.sleep(20); }
					catch (Exception ex) {}

					Thread.yield();
					frameCount ++;
				}
					
			}

			// Set before endState so paints forced by repaintIfNeeded go through between states.
			repaintPending = true;
			Logic.endState();
		}

		MILEENTRY.quit();
	}

	public final void paint(Graphics g)
	{
		painting = 1;
		// Stored so the static draw helpers, which take no Graphics, draw on this one.
		graphics = g;
		Logic.paint();
		painting = 0;
	}

	static final int abs(int a)
	{
		if (a < 0)
			return -a;
		else
			return a;
	}

	/**
	 * Loads fn plus .png, returns null if that fails, and counts width times height times two
	 * bytes, 242 for an 11 by 11 image.
	 */
	static final TileCell loadImage(String fn)
	{
		TileCell img = new TileCell();

		try
		{
			img.image = Image.createImage(fn + ".png");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return null;
		}

		img.width = img.image.getWidth();
		img.height = img.image.getHeight();
		memoryUsed += img.width * img.height * 2;

		return img;
	}

	/**
	 * Returns null in every case so callers can write img = freeImage(img); the estimate drops
	 * only once because image is then cleared.
	 */
	static final TileCell freeImage(TileCell buffer)
	{
		if (buffer == null)
			return buffer;

		if (buffer.image != null)
		{
			memoryUsed -= buffer.width * buffer.height * 2;
			buffer.image = null;
		}

		return null;
	}

	static final void drawRegionClipped(TileCell img, int x0, int y0, int w, int h,
		int sx, int sy, int t)
	{
		int tmode = 0;

		if (img == null)
			return;

		if (img.image == null)
			return;

		// Bit 0 selects TRANS_MIRROR and bit 1 ORs in TRANS_MIRROR_ROT180; with both set the MIDP
		// values 2 and 1 combine to 3, TRANS_ROT180.
		if ((t & 0x1) == 1)
			tmode = Sprite.TRANS_MIRROR;

		if ((t & 0x2) == 0x2)
			tmode = tmode | Sprite.TRANS_MIRROR_ROT180;

		// The region is drawn only if at least one of its four corners, taken at x0+w and y0+h on
		// the far side, lies inside the clip rectangle.
		boolean clip = true;

		if (x0 >= clipLeft && x0 < clipRight &&
			y0 >= clipTop && y0 < clipBottom)
			clip = false;

		if (x0 + w >= clipLeft && x0 + w < clipRight &&
			y0 + h >= clipTop && y0 + h < clipBottom)
			clip = false;

		if (x0 >= clipLeft && x0 < clipRight &&
			y0 + h >= clipTop && y0 + h < clipBottom)
			clip = false;

		if (x0 + w >= clipLeft && x0 + w < clipRight &&
			y0 >= clipTop && y0 < clipBottom)
			clip = false;

		if (clip)
			return;

		// The clip is cut to the visible part while drawRegion still gets the full w by h at the
		// original corner; with x0 -5, w 11 and clipLeft 0 the clip becomes 6 wide at x 0.
		int oldX = x0;
		int oldY = y0;
		int oldW = w;
		int oldH = h;

		if (x0 < clipLeft)
		{
			oldW -= abs(x0 - clipLeft);
			x0 = clipLeft;
		}

		if (y0 < clipTop)
		{
			oldH -= abs(y0 - clipTop);
			y0 = clipTop;
		}

		if (x0 + oldW >= clipRight)
		{
			oldW = clipRight - x0;
		}

		if (oldW < 0)
			oldW = 0;

		if (y0 + oldH >= clipBottom)
		{
			oldH = clipBottom - y0;
		}

		if (oldH < 0)
			oldH = 0;

		// drawRegion throws IllegalArgumentException when the source rectangle falls outside the
		// image; that is swallowed and nothing is drawn.
		try
		{
			graphics.setClip(x0, y0, oldW, oldH);
			graphics.clipRect(x0, y0, oldW, oldH);
			graphics.drawRegion(img.image, sx, sy, w, h, tmode, oldX, oldY, Graphics.LEFT|Graphics.TOP);
		}
		catch (IllegalArgumentException ex)
		{
		}
	}

	static final void drawImageClipped(TileCell img, int x0, int y0)
	{
		if (img == null)
			return;

		if (img.image == null)
			return;

		// Unlike drawRegionClipped, this adds the camera offset and has no corner test: an image
		// wholly right of clipRight clamps oldW to 0, an empty clip.
		x0 += cameraX;
		y0 += cameraY;

		int oldW = img.width;
		int oldH = img.height;
		int oldX2 = x0;
		int oldY2 = y0;

		if (oldX2 < clipLeft)
		{
			oldW -= abs(oldX2 - clipLeft);
			oldX2 = clipLeft;
		}

		if (oldY2 < clipTop)
		{
			oldH -= abs(oldY2 - clipTop);
			oldY2 = clipTop;
		}

		if (oldX2 + oldW >= clipRight)
		{
			oldW = clipRight - oldX2;
		}

		if (oldW < 0)
			oldW = 0;

		if (oldY2 + oldH >= clipBottom)
		{
			oldH = clipBottom - oldY2;
		}

		if (oldH < 0)
			oldH = 0;

		graphics.setClip(oldX2, oldY2, oldW, oldH);
		graphics.clipRect(oldX2, oldY2, oldW, oldH);
		graphics.drawImage(img.image, x0, y0, Graphics.LEFT|Graphics.TOP);
	}

	static final void drawLine(int x0, int y0, int x1, int y1, int c)
	{
		x0 += cameraX;
		y0 += cameraY;
		x1 += cameraX;
		y1 += cameraY;
		// Resets the clip to the whole clip rectangle, since earlier helpers leave a smaller clip
		// behind.
		graphics.setClip(clipLeft, clipTop, clipRight - clipLeft, clipBottom - clipTop);
		graphics.clipRect(clipLeft, clipTop, clipRight - clipLeft, clipBottom - clipTop);
		graphics.setColor(c);
		graphics.drawLine(x0, y0, x1, y1);
	}

	static final void drawRectOutline(int x0, int y0, int w, int h, int c)
	{
		x0 += cameraX;
		y0 += cameraY;
		int oldX = x0;
		int oldY = y0;
		int oldW = w;
		int oldH = h;

		if (oldX < clipLeft)
		{
			oldW -= abs(oldX - clipLeft);
			oldX = clipLeft;
		}

		if (oldY < clipTop)
		{
			oldH -= abs(oldY - clipTop);
			oldY = clipTop;
		}

		if (oldX + oldW >= clipRight)
		{
			oldW = clipRight - oldX;
		}

		if (oldW < 0)
			oldW = 0;

		if (oldY + oldH >= clipBottom)
		{
			oldH = clipBottom - oldY;
		}

		if (oldH < 0)
			oldH = 0;

		graphics.setClip(oldX, oldY, oldW, oldH);
		graphics.setColor(c);
		// drawRect covers width+1 by height+1 pixels, so w-1 and h-1 make the outline exactly w by
		// h.
		graphics.drawRect(x0, y0, w - 1, h - 1);
	}

	static final void fillRectClipped(int x0, int y0, int w, int h, int c)
	{
		x0 += cameraX;
		y0 += cameraY;
		int oldX = x0;
		int oldY = y0;
		int oldW = w;
		int oldH = h;

		if (oldX < clipLeft)
		{
			oldW -= abs(oldX - clipLeft);
			oldX = clipLeft;
		}

		if (oldY < clipTop)
		{
			oldH -= abs(oldY - clipTop);
			oldY = clipTop;
		}

		if (oldX + oldW >= clipRight)
		{
			oldW = clipRight - oldX;
		}

		if (oldW < 0)
			oldW = 0;

		if (oldY + oldH >= clipBottom)
		{
			oldH = clipBottom - oldY;
		}

		if (oldH < 0)
			oldH = 0;

		graphics.setClip(oldX, oldY, oldW, oldH);
		graphics.clipRect(oldX, oldY, oldW, oldH);
		graphics.setColor(c);
		graphics.fillRect(x0, y0, w, h);
	}

	static final void repaintIfNeeded()
	{
		if (repaintPending)
		{
			instance.repaint();
			instance.serviceRepaints();
			Thread.yield();
		}
	}

	static final void updateKeys()
	{
		keysPrev = keysCur;
		keysCur = keyState;
		// Bits newly down this frame: keysPrev 0101 and keysCur 0110 give keysPressed 0010.
		keysPressed = keysCur & ~keysPrev;
	}

	static final void resetKeys()
	{
		keysCur = 0;
		keysPrev = 0;
		keysPressed = 0;
		keyState = 0;
	}

	protected final void keyPressed(int key)
	{
		// Each handled key code sets one bit: the negative codes use bits 0 to 6, NUM1 to NUM9
		// bits 12 to 20, NUM0 bit 21, STAR bit 22 and POUND bit 23; other codes are ignored.
		switch (key)
		{
			case -62: { keyState |= 8; return; }
			case -61: { keyState |= 4; return; }
			case -60: { keyState |= 2; return; }
			case -59: { keyState |= 1; return; }
			case -26: { keyState |= 16; return; }
			case -1: { keyState |= 32; return; }
			case -4: { keyState |= 64; return; }
			case Canvas.KEY_POUND: { keyState |= 8388608; return; }
			case Canvas.KEY_STAR: { keyState |= 4194304; return; }
			case Canvas.KEY_NUM0: { keyState |= 2097152; return; }
			case Canvas.KEY_NUM1: { keyState |= 4096; return; }
			case Canvas.KEY_NUM2: { keyState |= 8192; return; }
			case Canvas.KEY_NUM3: { keyState |= 16384; return; }
			case Canvas.KEY_NUM4: { keyState |= 32768; return; }
			case Canvas.KEY_NUM5: { keyState |= 65536; return; }
			case Canvas.KEY_NUM6: { keyState |= 131072; return; }
			case Canvas.KEY_NUM7: { keyState |= 262144; return; }
			case Canvas.KEY_NUM8: { keyState |= 524288; return; }
			case Canvas.KEY_NUM9: { keyState |= 1048576; return; }
		}
	}

	protected final void keyReleased(int key)
	{
		// Each mask is the complement of the matching press bit, for example -9 is ~8, so a
		// release clears only that key.
		switch (key)
		{
			case -62: { keyState &= -9; return; }
			case -61: { keyState &= -5; return; }
			case -60: { keyState &= -3; return; }
			case -59: { keyState &= -2; return; }
			case -26: { keyState &= -17; return; }
			case -1: { keyState &= -33; return; }
			case -4: { keyState &= -65; return; }
			case Canvas.KEY_POUND: { keyState &= -8388609; return; }
			case Canvas.KEY_STAR: { keyState &= -4194305; return; }
			case Canvas.KEY_NUM0: { keyState &= -2097153; return; }
			case Canvas.KEY_NUM1: { keyState &= -4097; return; }
			case Canvas.KEY_NUM2: { keyState &= -8193; return; }
			case Canvas.KEY_NUM3: { keyState &= -16385; return; }
			case Canvas.KEY_NUM4: { keyState &= -32769; return; }
			case Canvas.KEY_NUM5: { keyState &= -65537; return; }
			case Canvas.KEY_NUM6: { keyState &= -131073; return; }
			case Canvas.KEY_NUM7: { keyState &= -262145; return; }
			case Canvas.KEY_NUM8: { keyState &= -524289; return; }
			case Canvas.KEY_NUM9: { keyState &= -1048577; return; }
		}
	}

	static final int readResource(String fn, byte[] buffer)
	{
		DataInputStream ds;
		int count, totalCount = 0;

		try
		{
			ds = new DataInputStream(openResource(fn));

			// Reads until the buffer is full or the stream ends; a missing resource or read error
			// ends in the catch, returning what was read so far, 0 for a missing one.
			do
			{
				count = ds.read(buffer, totalCount, buffer.length - totalCount);

				if (count != -1)
					totalCount += count;
			}
			while (count != -1 && totalCount < buffer.length);

			ds.close();
			return totalCount;
		}
		catch (Exception ex)
		{
			return totalCount;
		}
	}

	static final InputStream openResource(String fn)
	{
		return instance.getClass().getResourceAsStream(fn);
	}

	static final boolean loadRecordStore(String n)
	{
		RecordStore rs = null;

		try
		{
			// false means an absent store is not created; it throws, nothing is loaded, and the
			// method still returns true, as it does in every case.
			rs = RecordStore.openRecordStore(n, false);
			rs.getNumRecords();
			rs.getSizeAvailable();

			byte[] buffer;

			if ((buffer = rs.getRecord(recordId)) != null)
			{
				try
				{
					ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
					DataInputStream dis;
					// The record's bytes go to Logic.readSave; an IOException from it is ignored.
					Logic.readSave(dis = new DataInputStream(bais));
					dis.close();
				}
				catch (IOException ex)
				{
				}
			}
		}
		catch (Exception ex)
		{
		}

		if (rs != null)
		{
			try
			{
				rs.closeRecordStore();
			}
			catch (RecordStoreException ex)
			{
			}
		}

		return true;
	}

	static final boolean saveRecordStore(String n)
	{
		RecordStore rs = null;
		ByteArrayOutputStream out = null;
		DataOutputStream ds = null;
		byte[] buffer = null;

		// recordId -1 wipes the whole store so the save below starts with an empty one.
		if (recordId == -1)
		{
			try
			{
				RecordStore.deleteRecordStore(n);
			}
			catch (RecordStoreException ex)
			{
			}
		}

		try
		{
			try
			{
				out = new ByteArrayOutputStream();
				Logic.writeSave(ds = new DataOutputStream(out));
				buffer = out.toByteArray();

				ds.close();
			}
			catch (IOException ex)
			{
				// A serialising failure becomes RecordStoreException so control jumps to the outer
				// catch and nothing is written.
				throw new RecordStoreException();
			}

			try
			{
				rs = RecordStore.openRecordStore(n, true);
			}
			catch (RecordStoreException ex)
			{
				// The only false result; rs is still null, so there is nothing to close.
				return false;
			}

			int id;
			if ((id = recordId) == -1)
				id = 1;

			// setRecord fails in a new or emptied store because the record does not exist yet;
			// addRecord then creates it, and in an empty store its ID is 1.
			try
			{
				rs.setRecord(id, buffer, 0, buffer.length);
			}
			catch (RecordStoreException ex)
			{
				rs.addRecord(buffer, 0, buffer.length);
			}
		}
		catch (RecordStoreException ex)
		{
		}

		if (rs != null)
		{
			try
			{
				rs.closeRecordStore();
			}
			catch (RecordStoreException ex)
			{
			}
		}

		return true;
	}

	static final SoundPlayer loadSound(String fn)
	{
		InputStream is = null;
		SoundPlayer snd = new SoundPlayer();

		try
		{
			is = openResource(fn);

			if (fn.endsWith(".mid"))
				snd.player = Manager.createPlayer(is, "audio/midi");
			else
				snd.player = Manager.createPlayer(is, "audio/x-wav");

			// Realizing and prefetching now shortens later starts; on any exception the
			// SoundPlayer is still returned with player possibly null, which playLoop and stop
			// answer with false.
			snd.player.realize();
			snd.player.prefetch();
			is.close();
		}
		catch (Exception ex)
		{
		}

		return snd;
	}

	static final boolean playSound(SoundPlayer snd, int loop)
	{
		// Returns false without touching the sound when sound is off or snd is null; otherwise the
		// result of playLoop.
		if (!soundEnabled)
			return false;

		if (snd == null)
			return false;

		return snd.playLoop(loop, 255);
	}

	static final boolean stopSound(SoundPlayer snd)
	{
		if (snd == null)
			return false;

		snd.stop();
		return true;
	}

	static final SoundPlayer closeSound(SoundPlayer snd)
	{
		if (snd == null)
			return null;

		snd.close();
		return null;
	}

	/**
	 * Draws textBuffer at x0,y0, placed as Font.alignment says, and returns its measured width.
	 */
	static final int drawText(Font font, int x0, int y0)
	{
		if (font == null)
			return 0;

		// Width is measured first so alignment can move the start point: tw 40 with alignment 1
		// starts 20 pixels left of x0.
		int tw = measureText(font);
		int gx;
		int gy;
		int gw = font.fixedWidth;
		int unknownCount = 0; // characters so far that are not in the font

		// alignment: 1 centred, 2 right-aligned, 3 justified by widening spaces
		if (Font.alignment != 0)
		{
			if (Font.alignment == 1)
			{
				x0 -= tw >> 1;
			}
			else if (Font.alignment == 2)
			{
				x0 -= tw;
			}
		}

		font.widthPerSpace = 0;
		font.extraWidth = 0;

		if (Font.alignment == 3)
		{
			// Example: totalWidth 100, tw 90 and three spaces give widthPerSpace 3 and extraWidth
			// 1.
			int adj = font.totalWidth - tw;
			if (adj > 0)
			{
				if (countSpaces(textBuffer) > 0)
				{
					font.widthPerSpace = adj / countSpaces(textBuffer);
					font.extraWidth = adj % countSpaces(textBuffer);
					font.spaceCount = countSpaces(textBuffer);
				}
			}
		}

		for (int i = 0; i < textBuffer.length(); i++)
		{
			char c = textBuffer.charAt(i);
			int idx = 0;

			// Any character missing from the font, not only a space, advances like a space and
			// counts toward spaceCount.
			if ((idx = font.chars.indexOf(c)) == -1)
			{
				x0 += font.spaceWidth + font.tracking;
				unknownCount ++;
				x0 += font.widthPerSpace;

				// The leftover pixels go at the last space, where the count of unknown characters
				// equals spaceCount.
				if (unknownCount == font.spaceCount)
				{
					x0 += font.extraWidth;
				}
			}
			else
			{
				if (font.monospaced == 0)
				{
					// Proportional glyphs read their source position from srcX and srcY, masked to
					// 0..255.
					gw = font.widths[idx];
					gx = font.srcX[idx] & 0xFF;
					gy = font.srcY[idx] & 0xFF;
				}
				else
				{
					// Monospaced glyphs lie in rows across the image: width 66, gw 11 and idx 7
					// give gx 77, so gy is one font height and gx becomes 11.
					if ((gx = idx * gw) >= font.image.width)
					{
						gy = gx / font.image.width * font.height;
						gx %= font.image.width;
					}
					else
						gy = 0;
				}

				// drawRegionClipped adds no camera offset, so text is placed in screen
				// coordinates.
				drawRegionClipped(font.image, x0, y0, gw, font.height, gx, gy, 0);

				if (font.monospaced == 0)
					x0 += font.widths[idx] + font.tracking;
				else
					x0 += font.fixedWidth + font.tracking;
			}
		}

		return tw;
	}

	static final int countSpaces(StringBuffer buffer)
	{
		int c = 0;

		for (int i = buffer.length() - 1; i >= 0; i--)
		{
			if (buffer.charAt(i) == ' ')
				c ++;
		}

		return c;
	}

	static final Font loadFont(String fn)
	{
		DataInputStream dis;
		Font ft;
		int total = 0;
		int tx = 0;
		int count = 0;
		ft = new Font();
		ft.image = loadImage(fn);

		try
		{
			dis = new DataInputStream(openResource(fn + ".fnt"));

			// Font file layout: glyph count, a flag where 1 means proportional, height, one byte
			// per glyph character, then either count srcX, srcY and width bytes or one fixed-width
			// byte.
			count = dis.readUnsignedByte();
			ft.monospaced = dis.readUnsignedByte() == 1 ? 0 : 1;
			ft.height = dis.readUnsignedByte();
			// textBuffer is used as scratch for the character list, so it must be refilled after
			// loading a font.
			textBuffer.setLength(0);

			for (int i = 0; i < count; i++)
				textBuffer.append((char) dis.readUnsignedByte());

			ft.chars = textBuffer.toString();

			if (ft.monospaced == 0)
			{
				ft.widths = new byte[count];
				ft.srcX = new byte[count];
				ft.srcY = new byte[count];

				do
				{
					tx = dis.read(ft.srcX, total, ft.srcX.length - total);
					total += tx;
				}
				while (tx != -1 && total < ft.srcX.length);

				total = tx = 0;

				do
				{
					tx = dis.read(ft.srcY, total, ft.srcY.length - total);
					total += tx;
				}
				while (tx != -1 && total < ft.srcY.length);

				total = tx = 0;

				do
				{
					tx = dis.read(ft.widths, total, ft.widths.length - total);
					total += tx;
				}
				while (tx != -1 && total < ft.widths.length);
			}
			else
			{
				ft.fixedWidth = dis.readUnsignedByte();
			}

			dis.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return ft;
	}

	static final Font freeFont(Font ft)
	{
		if (ft == null)
			return null;

		ft.srcX = ft.srcY = null;
		ft.widths = null;
		ft.chars = null;
		ft.image = freeImage(ft.image);
		System.gc();
		return null;
	}

	static final int measureText(Font font)
	{
		int len = 0;
		int ngc = 0;

		// Each glyph adds its width plus tracking and the last tracking is taken back: widths 5
		// and 6 with tracking 1 give 12; an empty buffer gives -tracking.
		for (int i = textBuffer.length() - 1; i >= 0; i--)
		{
			char c = textBuffer.charAt(i);

			if ((ngc = font.chars.indexOf(c)) == -1)
			{
				len += font.spaceWidth;
			}
			else
			{
				if (font.monospaced == 0)
				{
					len += font.widths[ngc];
				}
				else
					len += font.fixedWidth;
			}

			len += font.tracking;
		}

		return len - font.tracking;
	}
}

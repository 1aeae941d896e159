package unnamed;

import javax.microedition.lcdui.Canvas;

/*
    The key queue: the canvas puts its key events in, the game loops take
    them out as chars. '0'..'9' are the digit keys, '\0' and '\1' the left
    and right soft keys, '\2'..'\6' fire, left, right, up and down.
*/

public final class CharMap2
{
	public volatile boolean hasKey;
	public int eventType;
	private final char[] keys = new char[32];
	private final int[] types = new int[32];
	private int head, tail;

	public CharMap2(final String keypadLetters)
	{
	}

	public final void keyPressed(final int keyCode)
	{
		add(keyCode, 0);
	}

	public final void keyReleased(final int keyCode)
	{
		add(keyCode, 1);
	}

	private synchronized void add(final int keyCode, final int type)
	{
		char c;
		if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9)
			c = (char) keyCode;
		else if (keyCode == -6)
			c = '\0';
		else if (keyCode == -7)
			c = '\1';
		else
		{
			switch (Scene.display.getGameAction(keyCode))
			{
				case Canvas.FIRE: c = '\2'; break;
				case Canvas.LEFT: c = '\3'; break;
				case Canvas.RIGHT: c = '\4'; break;
				case Canvas.UP: c = '\5'; break;
				case Canvas.DOWN: c = '\6'; break;
				default: return;
			}
		}
		final int next = (tail + 1) % keys.length;
		if (next == head)
			return;
		keys[tail] = c;
		types[tail] = type;
		tail = next;
		hasKey = true;
	}

	public final synchronized char nextKey()
	{
		final char c = keys[head];
		eventType = types[head];
		head = (head + 1) % keys.length;
		hasKey = head != tail;
		return c;
	}
}

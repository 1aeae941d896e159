package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
    Frames cut from atlas images and played in sequences.

    A frame is a packed rectangle: x = byte 0, y = byte 1, width = byte 2,
    height = byte 3. A sequence entry is packed too: duration = byte 0 (in
    ticks of frameDelay ms), dx = byte 1, dy = byte 2 (signed), frame = byte 3.
    frames[0] is drawn below zoom (with the rectangles quartered when the
    view is scaled), frames[1] zoomed; a frame is drawn clipped to its
    rectangle, and the caller clips back.
*/

public final class Animation
{
	public Image[] frames;
	public int[] rects;
	public int[][] sequences;
	public boolean loop;
	public int x, y;
	public int frameIndex;
	public int frameDelay = 100;
	public int duration;
	public long startTime;
	// 2 alive, 1 dead, 0 fading: blinks every fadeTime ms
	public int lifeState = 2;
	public int fadeTime;

	public Animation(Image[] frames, int type, boolean loop, int[] rects, int[][] sequences)
	{
		setup(frames, type, loop, rects, sequences);
	}

	public final void setup(Image[] frames, int type, boolean loop, int[] rects, int[][] sequences)
	{
		this.frames = frames;
		this.loop = loop;
		this.rects = rects;
		this.sequences = sequences;
		fadeTime = 0;
		setAnimation(frameIndex);
	}

	/**
	 * Returns byte i of value as unsigned 0..255, byte 0 being the lowest; unpack(0xfe0c0b0a, 1)
	 * is 0x0b.
	 */
	public static final int unpack(int value, int i)
	{
		return (value >> (i << 3)) & 0xff;
	}

	/**
	 * The same byte, but signed, -128..127, for the dx and dy offsets; byte 3 of 0xfe0c0b0a gives
	 * -2.
	 */
	public static final byte extractField(int value, int i)
	{
		return (byte) (value >> (i << 3));
	}

	/**
	 * Sums sequence n's ticks into milliseconds and restarts its clock; entries of 2 and 3 ticks
	 * at 100 ms give 500. A null table or an n out of range leaves duration 0, and draw then shows
	 * frame 0.
	 */
	public final void setAnimation(int n)
	{
		frameIndex = n;
		duration = 0;
		if (sequences != null && n < sequences.length)
		{
			for (int i = 0; i < sequences[n].length; ++i)
				duration += unpack(sequences[n][i], 0) * frameDelay;
		}
		play();
	}

	public final void play()
	{
		startTime = System.currentTimeMillis();
	}

	public final void play(int n)
	{
		setAnimation(n);
	}

	public final void draw(Graphics g, long time, int viewWidth, int alt)
	{
		// Hidden during every odd fadeTime window while fading; the fadeTime > 0 check keeps the
		// division off zero.
		if (lifeState == 0 && fadeTime > 0 && (time / fadeTime) % 2 == 1)
			return;
		int entry = 0;
		// duration > 0 also keeps the modulo below off zero.
		if (sequences != null && frameIndex < sequences.length && duration > 0)
		{
			final int[] sequence = sequences[frameIndex];
			long elapsed = time - startTime;
			// Without loop, elapsed keeps growing and the walk below stops at the last entry,
			// which then holds.
			if (loop)
				elapsed %= duration;
			int i = 0;
			// Takes off each entry's length until one ends after elapsed; i never passes the last
			// index. At 100 ms into 200+300 ms, entry 0 is chosen.
			while (i < sequence.length - 1 && (elapsed -= unpack(sequence[i], 0) * frameDelay) >= 0)
				++i;
			entry = sequence[i];
		}
		draw(g, unpack(entry, 3), extractField(entry, 1), extractField(entry, 2), viewWidth, alt);
	}

	public final void draw(Graphics g, int frame, int dx, int dy, int viewWidth, int alt)
	{
		// A non-negative alt replaces the sequence's frame but keeps its dx and dy.
		if (alt >= 0)
			frame = alt;
		if (frames == null || rects == null || frame < 0 || frame >= rects.length)
			return;
		final int rect = rects[frame];
		int shift = 0;
		Image image = frames[0];
		// From 4096 on the last image is drawn at full size; below it and above 0, frames[0] with
		// the rectangle quartered, so a 32-pixel side becomes 8. At 0 or below, frames[0]
		// unscaled.
		if (viewWidth >= 4096)
			image = frames[frames.length - 1];
		else if (viewWidth > 0)
			shift = 2;
		final int w = unpack(rect, 2) >> shift;
		final int h = unpack(rect, 3) >> shift;
		// A side under 4 pixels quarters to 0 and is skipped.
		if (image == null || w == 0 || h == 0)
			return;
		g.setClip(x + dx, y + dy, w, h);
		// Moves the atlas so the frame's corner lands on x + dx; the clip set above hides the rest
		// and stays set.
		g.drawImage(image, x + dx - (unpack(rect, 0) >> shift), y + dy - (unpack(rect, 1) >> shift), Graphics.TOP | Graphics.LEFT);
	}
}

package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/*
    A monospaced bitmap font read from an .nfont resource:
    byte cell width, byte height, byte glyph count, int color, then for each
    glyph one byte per row, the leftmost pixel in the high bit. Glyph i
    draws the char CharMap.lookupChar(i).
*/

public final class Font
{
	public int charWidth;
	public int height;
	public int color;
	// 1 draws every pixel, n > 1 only one pixel in n (the text fades out)
	public int alpha = 1;
	public byte[][] glyphs = new byte[256][];

	public static final Font load(final byte[] data)
	{
		final Font font = new Font();
		font.charWidth = data[0];
		font.height = data[1];
		final int count = data[2] & 0xff;
		font.color = ((data[3] & 0xff) << 24) | ((data[4] & 0xff) << 16) | ((data[5] & 0xff) << 8) | (data[6] & 0xff);
		int offset = 7;
		for (int i = 0; i < count; ++i)
		{
			final byte[] rows = new byte[font.height];
			System.arraycopy(data, offset, rows, 0, font.height);
			offset += font.height;
			font.glyphs[CharMap.lookupChar(i) & 0xff] = rows;
		}
		return font;
	}

	private int advance()
	{
		return (charWidth * CharMap.spaceAdd) >> 7;
	}

	private int lineHeight()
	{
		return (height * CharMap.lineAdd) >> 7;
	}

	public final int charsWidth(final char[] chars)
	{
		return chars.length * advance();
	}

	private void drawChar(final Graphics g, final char c, final int x, final int y)
	{
		final byte[] rows = glyphs[c & 0xff];
		if (rows == null)
			return;
		for (int row = 0; row < height; ++row)
		{
			for (int col = 0; col < 8; ++col)
			{
				if ((rows[row] & (0x80 >> col)) != 0 && (alpha <= 1 || (x + col + y + row) % alpha == 0))
					g.fillRect(x + col, y + row, 1, 1);
			}
		}
	}

	private void drawLine(final Graphics g, final String s, int x, final int y)
	{
		g.setColor(color);
		for (int i = 0; i < s.length(); ++i, x += advance())
			drawChar(g, s.charAt(i), x, y);
	}

	// how far the anchor moves text in the given room: half of it centred, all of it at the end
	private static int offset(final int anchor, final int centre, final int end, final int room)
	{
		if ((anchor & centre) != 0)
			return room >> 1;
		return (anchor & end) != 0 ? room : 0;
	}

	// one line anchored at x, y
	public final void drawText(final Graphics g, final String s, int x, int y, final int anchor)
	{
		x -= offset(anchor, Graphics.HCENTER, Graphics.RIGHT, charsWidth(s.toCharArray()));
		y -= offset(anchor, Graphics.VCENTER, Graphics.BOTTOM, height);
		drawLine(g, s, x, y);
	}

	// the text wrapped to the box w x h and aligned in it
	public final void drawText(final Graphics g, final String s, final int x, final int y, final int w, final int h, final int anchor)
	{
		final Vector lines = new Vector();
		final int perLine = Math.max(1, w / advance());
		final Tokenizer paragraphs = new Tokenizer(s, '\n');
		for (int p = 0; p < paragraphs.count; ++p)
		{
			StringBuffer line = new StringBuffer();
			int start = 0;
			final String text = paragraphs.nextToken();
			while (start <= text.length())
			{
				int end = text.indexOf(' ', start);
				if (end < 0)
					end = text.length();
				final String word = text.substring(start, end);
				if (line.length() > 0 && line.length() + 1 + word.length() > perLine)
				{
					lines.addElement(line.toString());
					line = new StringBuffer();
				}
				if (line.length() > 0)
					line.append(' ');
				line.append(word);
				start = end + 1;
			}
			lines.addElement(line.toString());
		}
		int lineY = y + offset(anchor, Graphics.VCENTER, Graphics.BOTTOM, h - lines.size() * lineHeight());
		for (int i = 0; i < lines.size(); ++i, lineY += lineHeight())
		{
			final String line = (String) lines.elementAt(i);
			drawLine(g, line, x + offset(anchor, Graphics.HCENTER, Graphics.RIGHT, w - charsWidth(line.toCharArray())), lineY);
		}
	}
}

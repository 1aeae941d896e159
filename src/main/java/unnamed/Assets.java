package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/*
    Loads the game's resources by name from the jar's root.
*/

public final class Assets
{
	private static Assets instance;

	public static final Assets getInstance()
	{
		if (instance == null)
		{
			instance = new Assets();
		}
		return instance;
	}

	// resources are read straight from the jar: there is no pack to open
	public final void init()
	{
	}

	public final byte[] loadBytes(final String name)
	{
		try
		{
			final InputStream in = getClass().getResourceAsStream("/" + name);
			if (in == null)
			{
				System.out.println("missing resource: " + name);
				return null;
			}
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) > 0)
			{
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toByteArray();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public final OffscreenBuffer loadImage(final String name)
	{
		final byte[] data = loadBytes(name);
		if (data == null)
		{
			return null;
		}
		return new OffscreenBuffer(Image.createImage(data, 0, data.length));
	}
}

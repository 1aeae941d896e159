/*
 * Holds an Image; create makes a blank one, Assets.loadImage one from resource bytes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class OffscreenBuffer
{
	public Image image;

	public OffscreenBuffer(Image image)
	{
		this.image = image;
	}

	public static final OffscreenBuffer create(int w, int h)
	{
		return new OffscreenBuffer(Image.createImage(w, h));
	}

	/**
	 * Works only for mutable images, such as those from create.
	 */
	public final Graphics getGraphics()
	{
		return image.getGraphics();
	}
}

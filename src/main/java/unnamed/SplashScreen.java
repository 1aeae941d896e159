/*
 * Shows a splash screen. The constructor loads two images, scales a panel rectangle from a 176x208
 * layout to the real screen and centres the main logo in that panel. Paint fills the background,
 * draws the second logo, a rounded black panel and the centred logo. Run repaints about every 20
 * ms until a little over one second has passed, then returns.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends Scene implements Runnable
{
	public Image   logoImage, logoZedImage;
	public boolean running;
	public int		panelX, panelY, panelWidth, panelHeight, logoX, logoY;



	public SplashScreen()
	{
		logoImage    = Assets.getInstance().loadImage("logo.png").image;
		logoZedImage = Assets.getInstance().loadImage("Logo_zed.png").image;
		
		// Each value is scaled by the real width or height over 176 or 208. For example, on a
		// 240-wide screen panelX = -19*240/176 = -25 after integer truncation, so the panel starts
		// just off the left edge.
		panelX      = (-19 * KeyInput.width) / 176;
		panelY      = (48  * KeyInput.height) / 208;
		panelWidth  = (181 * KeyInput.width) / 176;
		panelHeight = (129 * KeyInput.height) / 208;
		
		logoX = panelX + (panelWidth - logoImage.getWidth()) / 2;
		logoY = panelY + (panelHeight - logoImage.getHeight()) / 2;
	}
	
	public final void paint(Graphics g)
	{
		// clear background
		g.setColor(0xff99cc00);
		g.fillRect(0, 0, KeyInput.width, KeyInput.height);
		
		// draw zed logo
		g.drawImage(logoZedImage, (17 * KeyInput.width) / 176, 0, Graphics.TOP | Graphics.LEFT);
		
		// draw main panel
		g.setColor(0xff000000);
		g.fillRoundRect(panelX, panelY + 0, panelWidth, panelHeight, 19, 19);
		
		// draw main logo
		g.drawImage(logoImage, logoX, logoY , 0);
		
	}
	
	public final void run()
	{
		running = true;
		
		long oldtime = System.currentTimeMillis();
		
		while (running)
		{
			repaint2();
			display.serviceRepaints();
			
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e) {}
			
			// show the splash for about one second
			if(System.currentTimeMillis() - oldtime > 1000) 
			{
				running = false;  
			}
			
		}
	}

}

/*
 * Shows a black loading screen with an animated dots line and, when asked, a framed panel holding
 * a randomly chosen message. startLoading sets the flags and starts a thread whose run loop keeps
 * requesting repaints until stopLoading clears running, and paint draws from the visible,
 * showProgressBar and message fields those calls set.
 */
package unnamed;

import com.veldator.asniper.GameMIDlet;

import javax.microedition.lcdui.Graphics;

public final class LoadingScreen extends Scene implements Runnable
{
	public boolean 	visible   		= false;
	public boolean 	running;
	public boolean	showProgressBar	= false;
	
	public String	message;	
	public Thread  thread;	
	

	public final void startLoading(boolean pbar)
	{
		// nextInt() % 3 lies in -2..2, so the absolute value picks one of lines[34] to lines[36].
		int aux = Math.abs(GameMIDlet.random.nextInt() % 3);
		this.message = GameMIDlet.lines[34+aux];
		visible   = true;
		running   = true;	
		this.showProgressBar = pbar;
		thread    = new Thread(this);
		thread.start();
	}	
	
	
	public final void stopLoading()
	{
		running = false;
		visible   = false;
		thread    = null;
	}
	
	
	public final void paint(Graphics g)
	{
		// clear background
		g.setColor(0x000000);
		g.fillRect(0, 0, KeyInput.width, KeyInput.height);
		// draw loading panel and text
		int w;
		if (visible)
		{		
		if (showProgressBar)
		{
			GameMIDlet.smallFont.drawText(g, GameMIDlet.lines[33], 0, 10, GameScreen.screenWidth, 20, Graphics.HCENTER | Graphics.VCENTER);

			// The inner frame keeps a 15-pixel margin on each side, and the outer one is drawn 2
			// pixels further out.
			w = GameScreen.screenWidth - 30;
			int h = GameScene.viewBottom - 30 - 5;
			g.setColor(0xc4c4c3);
			g.drawRect(15, 5, w, h);
		
			g.drawRect(13, 3, w + 4, h + 4);
		
			GameMIDlet.smallFont.drawText(g, message, 20, 10, w - 10, h - 10, Graphics.HCENTER | Graphics.VCENTER);			
		}			
			
		StringBuffer aux = new StringBuffer("").append(GameMIDlet.lines[0]);
		// Shows 0 to 3 dots, changing once per second over a four-second cycle; for example, 2500
		// ms into the cycle gives 2 dots.
		int numDots = (int)((System.currentTimeMillis() % 4000) / 1000);
		for ( int i = 0; i < numDots ; i++)
				aux.append(".");
		g.setColor(0);
		g.fillRect(0, GameScene.viewBottom-15, GameScene.viewWidth, 15);
		GameMIDlet.smallFont.drawText(g, aux.toString(), 0, GameScene.viewBottom-15, GameScene.viewWidth, 20, Graphics.HCENTER | Graphics.VCENTER);
		}
	}
	
	
	public final void run()
	{
		while (running)
		{
			repaint2();
			display.serviceRepaints();

		}
		
		try
		{
			Thread.sleep(10);
		}
		catch (InterruptedException e) { e.printStackTrace();}		
	}

}

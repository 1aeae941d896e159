/*
 * Draws each frame of the current scene into an offscreen buffer the size of the screen, then
 * copies that buffer to the display. Key presses and releases also go to that scene, so the screen
 * field must be set before the first paint or key event.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas
{
	public OffscreenBuffer screenBuffer = OffscreenBuffer.create(KeyInput.width, KeyInput.height);
	public Graphics gBuffer = screenBuffer.getGraphics();
	
	public Scene  screen;	
	
    public GameCanvas()
    {
        setFullScreenMode(true);
    }
    
    /**
     * Cancels any translation left on the buffer by an earlier frame, so the scene always draws
     * from the origin before the buffer is copied at 0,0.
     */
    public final void paint(Graphics g)
    {
    	// reset buffer translate
    	gBuffer.translate(-gBuffer.getTranslateX(), -gBuffer.getTranslateY());
    	
		//clipScreen
		Scene.clipScreen(gBuffer);
    	
        //paint
        screen.paint(gBuffer);
        
        // draw buffer
        g.drawImage(screenBuffer.image, 0, 0, Graphics.TOP | Graphics.LEFT);
    }
    
    public final void hideNotify(){}
    
    public final void keyPressed(int k)
    {
    	screen.keyPressed(k);
    }

    public final void keyReleased(int k)
    {
    	screen.keyReleased(k);
    }

	public final void keyRepeated(int k){}

	public final void pointerDragged(int x, int y){}
	
	public final void pointerPressed(int x, int y){}

	 public final void pointerReleased(int x, int y){}
    
    public final void showNotify(){}
}

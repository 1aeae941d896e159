package unnamed;

import javax.microedition.lcdui.Graphics;

/*
    Fills the whole screen with a plain color.
*/

public final class SolidBackground extends Renderer {
    public int backColor = 0xff000000;
    public final void draw(Graphics g) {
        g.setColor(backColor);
        g.fillRect(0, 0, KeyInput.width, KeyInput.height);
    }
}

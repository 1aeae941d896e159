package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/*
    Helper class to wrap GameCanvas along with static drawing/input helper
    methods.
*/

public abstract class Scene {
    public void keyPressed(int keyCode) {}
    public void keyReleased(int keyCode) {}
    public abstract void paint(Graphics g);

    // create a game display to manage the current screen
    public static GameCanvas display = new GameCanvas();
    public static LoadingScreen emptyScreen = new LoadingScreen();
    static {
        display.screen = emptyScreen;
    }

    public static void setScreen(Scene screen) {
        display.screen = screen;
    }

    public static void repaint2() {
        ((Canvas)display).repaint();
    }

    // clip the screen
    public static void clipScreen(Graphics g) {
        g.setClip(0, 0, KeyInput.width, KeyInput.height);
    }

    // fill the screen with color
    public static void fillScreen(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, KeyInput.width, KeyInput.height);
    }

}

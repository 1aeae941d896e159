/*
 * Base for drawable objects, sharing one static viewport that the static initializer wires to a
 * shared layer.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Renderer
{
  public static Viewport viewport = new Viewport();

  public static Layer sharedLayer = new Layer();

  public abstract void draw(Graphics paramGraphics);

  public static void setClipToScreen(Graphics g) {
    // Negating the current translation puts the clip at the screen's top-left corner.
    g.setClip(-g.getTranslateX(), -g.getTranslateY(), KeyInput.screenWidth, KeyInput.screenHeight);
  }

  static {
    viewport.layer = sharedLayer;
  }
}

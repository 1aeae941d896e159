/*
 * Models a level object as a grid of columns by rows cells in world coordinates. findFreeSlots
 * walks the cells inside the view and keeps those not overlapped by other level objects;
 * randomSlot then picks one, and pixelPosition turns a cell into turret and border positions, so
 * findFreeSlots must have found at least one slot before randomSlot is called. move slides the
 * tower along the shared move interpolation and refreshes its children and attached targets. draw
 * chooses low-res or hi-res assets by whether viewWidth reaches 4096, then tiles images, draws one
 * animated image, fills a colour, or stamps pre-rendered children per cell; hi-res adds decals and
 * overlays. The decals array exists only when hId is 1, and addDecal and the decal drawing rely on
 * that.
 */
package unnamed;

import com.veldator.asniper.GameMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
    A level object laid out as a grid of columns x rows cells.

    It is drawn either from tiled images, from a solid color, or by repeating
    its child towers over every cell.
*/

public final class Tower extends Node {
	public int facing = 1;
	public Image image;
	public Image lowerImage; // tiled below the first row of image
	public Image hiResImage;
	public int rows, columns;
	public int cellWidth, cellHeight;
	public int originX, originY; // get subtracted from turret position
	public int pivotX, pivotY; // get subtracted from border position
	public Animation[] animations;
	public Animation[] hiResAnimations;
	public int[][] animOffsets;
	public int[][] hiResAnimOffsets;
	public int[][] freeSlots;
	public Image overlayImage; // tiled once per cell in hi-res
	public int[][] decals;
	public int decalIndex = 0;
	public int freeCount = 0;
	public int color;

	public Tower(int wX, int wY, int lX, int lY, int w, int h, int hId, int _columns, int _rows, int _color) {
		super(wX, wY, lX, lY, w, h, hId);
		columns = _columns;
		rows = _rows;
		if (columns > 0 && rows > 0) {
			// Integer division drops the remainder: width 125 over 4 columns gives cells 31 wide;
			// with a zero count the cell sizes stay 0.
			cellWidth = width / columns;
			cellHeight = height / rows;
		}
		color = _color;
		if (hId == 1) {
			decals = new int[4][3];
			// A third entry of -1 marks a decal as unused, so draw skips it until addDecal sets it
			// to 0.
			for (int i = 0; i < decals.length; ++i)
				decals[i][2] = -1;
		}
	}

	// fills freeSlots with the visible cells that no other level object overlaps
	public final boolean findFreeSlots() {
		if (children == null) return false;
		
		Vector slots = new Vector();
		freeCount = 0;
		// Steps by the first child's size rather than cellWidth and cellHeight.
		int width = children[0].width;
		int height = children[0].height;
		int wx = worldX;
		int wy = worldY;
		int column = 0;
		int row = 0;
		// Skips columns left of the window: worldX 0, windowX 70, step 30 moves wx through 30, 60,
		// 90 and leaves column 3, wx 90.
		for (; wx < GameMIDlet.windowX; wx += width) ++column;
		for (; wy < GameMIDlet.windowY + 10; wy += height) ++row;
		// A column is taken only while its right edge stays strictly left of windowX plus
		// viewWidth.
		for (
			int maxWX = GameMIDlet.windowX + GameScene.viewWidth;
			column < columns && wx + width < maxWX;
			++column, wx += width
		) {
			for (int row2 = row, wy2 = wy; row2 < rows; ++row2, wy2 += height) {
				Node cell = new Node(wx, wy2, 0, 0, width, height, 0);
				if (cell.isInView(GameMIDlet.windowX, GameMIDlet.windowY)) {
					// A tower facing 1 takes every visible cell; others must also clear the other
					// level objects.
					if (facing != 1) {
						int otherIdx;
						// The scan stops one entry short of the end, and reaching that bound is
						// how the code knows no checked object overlapped.
						for (otherIdx = 0; otherIdx < GameMIDlet.levelObjects.length - 1; ++otherIdx) {
							Node other = GameMIDlet.levelObjects[otherIdx];
							if (other != this) {
								// Widens the other object leftward by 5 when it faces 1, else by
								// 3.
								int rightPad = GameMIDlet.levelObjects[otherIdx].facing == 1 ? 5 : 3;
								if (cell.overlaps(other.worldX - rightPad, other.worldY, other.width + rightPad, other.height)) {
									break;
								}
							}
						}
						if (otherIdx == GameMIDlet.levelObjects.length - 1) {
							slots.addElement(new int[] { column, row2 });
							freeCount++;
						}
					} else {
						slots.addElement(new int[] { column, row2 });
						freeCount++;
					}
				}
			}
		}
		// With no slot found freeSlots keeps its previous array while freeCount is already 0.
		if (slots.size() > 0) {
			freeSlots = new int[slots.size()][2];
			slots.copyInto(freeSlots);
			return true;
		}
		return false;
	}

	// interpolates the world position, then refreshes the children and the targets attached to this tower
	public final void move() {
		worldX = GameScene.interpolate(GameMIDlet.moveFromX, GameMIDlet.moveToX, GameMIDlet.moveStart, GameMIDlet.moveEnd);
		// Objects with hitId 11 move only horizontally.
		if (hitId != 11)
			worldY = GameScene.interpolate(GameMIDlet.moveFromY, GameMIDlet.moveToY, GameMIDlet.moveStart, GameMIDlet.moveEnd);
		setChildren(children);
		for (int i = 0; i < GameMIDlet.targets.length; ++i) {
			Actor enemy = GameMIDlet.targets[i];
			// Only live targets (type not -1) of type 50 or more whose path is this tower get
			// their stats recomputed for their current phase.
			if (enemy.type != -1 && enemy.path == this && enemy.type >= 50) {
				enemy.setTypeStats(enemy.phase);
			}
		}
	}

	// puts the next of the four decals, a bullet hole, at the crosshair
	public final void addDecal() {
		// The index advances before writing, so the first call fills slot 1 and the fifth
		// overwrites it again.
		decalIndex = (decalIndex + 1) % 4;
		decals[decalIndex][2] = 0;
		// Stored unscaled, with the crosshair position moved back by 2 on each axis; draw scales
		// it by viewWidth over 1024.
		decals[decalIndex][0] = GameMIDlet.cursorX - 2;
		decals[decalIndex][1] = GameMIDlet.cursorY - 2;
	}
	
	// chooses a random free slot
	public final int[] randomSlot() {
		// The remainder lies strictly between minus and plus the length, so its absolute value is
		// a valid index; an empty array makes the modulo throw ArithmeticException.
		int randomIdx = Math.abs(GameMIDlet.random.nextInt() % freeSlots.length);
		int slotX = freeSlots[randomIdx][0];
		int slotY = freeSlots[randomIdx][1];
		return new int[] { slotX, slotY };
	}

	// calculates the turret and border positions for a given column and row (the tower origin when column < 0)
	public final int[] pixelPosition(int column, int row, int width, int height, int scopeX, int scopeY) {
		int turretX;
		int turretY;
		int borderX;
		int borderY;
		int wx = worldX;
		int wy = worldY;
		if (column >= 0) {
			int wx2 = wx + (column * cellWidth);
			int wy2 = wy + (row * cellHeight);
			// The turret sits at the cell's horizontal centre and top edge.
			turretX = wx2 + (cellWidth >> 1) - scopeX - originX;
			turretY = wy2 - scopeY - originY;
			// cellWidth shifted left 2 then right 1 is twice cellWidth, so with cellWidth 40,
			// width 40 and pivotX 0 the border lands (80 - 40) / 4 = 10 right of the cell.
			borderX = wx2 + ((cellWidth << 2 >> 1) - width - pivotX) / 4;
			// Needs overlayImage set: cellHeight 20 and overlay height 40 give 80 - (40 >> 1) =
			// 60.
			int pivotYDiff = (cellHeight << 2) - (((cellHeight << 2) - overlayImage.getHeight()) >> 1);
			borderY = wy2 + (pivotYDiff - height - pivotY) / 4;
		} else {
			turretX = wx - scopeX - originX;
			turretY = wy - scopeY - originY;
			borderX = wx - (width + pivotX) / 4;
			borderY = wy - (height + pivotY) / 4;
		}
		return new int[] { turretX, turretY, borderX, borderY };
	}

	// fills an area with clipped repeating images starting from x,y
	private static void drawTiled(Graphics g, Image image, int x, int y, int xend, int yend, int xskip, int yskip) {
		// Tiles are cut off at the HUD's right and bottom edges.
		if (xend > GameMIDlet.hudRight) xend = GameMIDlet.hudRight;
		if (yend > GameMIDlet.hudBottom) yend = GameMIDlet.hudBottom;
		while (x + xskip < GameMIDlet.hudLeft) x += xskip;
		while (y + yskip < 15) y += yskip;
		g.setClip(x, y, xend - x, yend - y);
		for (int xo = x; xo < xend; xo += xskip) {
			for (int yo = y; yo < yend; yo += yskip) {
				g.drawImage(image, xo, yo, 0);
			}
		}
	}

	// steps through each grid cell drawing each child
	private void drawGrid(Graphics g, int camXView, int camYView, int animTime) {
		if (children == null) return;
		
		// Reattaches the children when the first one's parent link no longer points here.
		if (children[0].parent != this) setChildren(children);
		for (int i = 0; i < children.length; ++i) {
			Tower layout = (Tower)children[i];
			if (layout == null) continue;
			
			for (int x = 0, wx = 0; x < columns; ++x, wx += layout.width) {
				for (int y = 0, wy = 0; y < rows; ++y, wy += layout.height) {
					layout.draw(g, camXView + wx, camYView + wy, animTime);
				}
			}
		}
	}

	// draws the tower images or its children, plus decals and overlays in hi-res
	public final void draw(Graphics g, int camXView, int camYView, int animTime) {
		// Objects with hitId 8 are drawn only in low-res, and nothing is drawn unless the
		// projection succeeds.
		if ((parent == null || parent.visible) && (hitId != 8 || GameMIDlet.viewWidth < 4096) && projectToScreen(Battle.camX, Battle.camY, camXView, camYView)) {
			int screenX2 = screenX + screenW;
			int screenY2 = screenY + screenH;
			if (GameMIDlet.viewWidth >= 4096 ? hiResImage != null : image != null) {
				Image image = this.image;
				Animation[] animations = this.animations;
				int[][] animOffsets = this.animOffsets;
				if (GameMIDlet.viewWidth >= 4096) {
					image = hiResImage;
					animations = hiResAnimations;
					animOffsets = hiResAnimOffsets;
				}
				// hitId below 9 tiles the image over the whole screen rectangle; larger ids draw
				// it once with its animations.
				if (hitId < 9) {
					if (lowerImage == null) {
						drawTiled(g, image, screenX, screenY, screenX2, screenY2, image.getWidth(), image.getHeight());
					} else {
						drawTiled(g, image, screenX, screenY, screenX2, screenY + image.getHeight(), image.getWidth(), image.getHeight());
						drawTiled(g, lowerImage, screenX, screenY + image.getHeight(), screenX2, screenY2, lowerImage.getWidth(), lowerImage.getHeight());
					}
				} else {
					Scene.clipScreen(g);
					g.drawImage(image, screenX, screenY, 0);
					if (animations != null) {
						for (int i = 0; i < animations.length; ++i) {
							animations[i].x = screenX - animOffsets[i][0];
							animations[i].y = screenY - animOffsets[i][1];
							// Animations run on the system clock, not on animTime.
							animations[i].draw(g, System.currentTimeMillis(), 0, -1);
						}
					}
				}
			} else {
				if (hitId == 7 || GameMIDlet.viewWidth >= 4096) {
					// A colour of -1 means no fill.
					if (color != -1) {
						g.setClip(0, 15, GameScene.viewWidth, GameScene.viewHeight);
						g.setColor(color);
						g.fillRect(screenX, screenY, screenW, screenH);
					}
				}
				if (GameMIDlet.viewWidth < 4096 && (hitId == 1 || hitId == 7) && children != null) {
					for (int i = 0; i < children.length; ++i) {
						Tower child = (Tower)children[i];
						if (child != null) {
							child.updateScreenSize();
							// Each child is rendered once into the shared blankImage after
							// clearing it to black, then that buffer is stamped into every cell
							// until viewRight or viewBottom.
							Image turret = GameMIDlet.blankImage;
							Graphics tg = turret.getGraphics();
							tg.setColor(0);
							tg.fillRect(0, 0, child.screenW, child.screenH);
							child.drawAnimated(tg, animTime);
							for (int x = 0, sx = screenX; x < columns && sx < GameScene.viewRight; ++x, sx += child.screenW) {
								for (int y = 0, sy = screenY; y < rows && sy < GameScene.viewBottom; ++y, sy += child.screenH) {
									g.setClip(sx, sy, child.screenW, child.screenH);
									g.drawImage(turret, sx, sy, 0);
								}
							}
						}
					}
				}
			}
			// Decals, overlays and grid drawing below happen only in hi-res.
			if (GameMIDlet.viewWidth < 4096)
				return;
			int decalW = GameMIDlet.decalImage.getWidth();
			int decalH = GameMIDlet.decalImage.getHeight();
			if (hitId == 1) { // draw decals below turret overlays
				for (int i = 0; i < 4; ++i) {
					if (decals[i][2] == -1) continue;
					// Scales by viewWidth over 1024, then subtracts the camera: viewWidth 4096 and
					// decal x 100 give 400 minus camX.
					int decalX = (decals[i][0] * GameMIDlet.viewWidth >> 10) - Battle.camX;
					int decalY = (decals[i][1] * GameMIDlet.viewWidth >> 10) - Battle.camY;
					if (decalX < GameMIDlet.hudRight && decalY < GameMIDlet.hudBottom && decalX + decalW > GameMIDlet.hudLeft && decalY + decalH > 15) {
						g.drawImage(GameMIDlet.decalImage, decalX, decalY, 0);
					}
				}
			}
			if (overlayImage != null) {
				int cellWidth = screenW / columns;
				int cellHeight = screenH / rows;
				// Centres the overlay inside each on-screen cell and tiles it with the cell pitch.
				int overlayX = screenX + ((cellWidth - overlayImage.getWidth()) >> 1);
				int overlayY = screenY + ((cellHeight - overlayImage.getHeight()) >> 1);
				drawTiled(g, overlayImage, overlayX, overlayY, screenX2, screenY2, cellWidth, cellHeight);
				// Returning here means a tower with an overlay never draws its grid children.
				return;
			}
			drawGrid(g, camXView, camYView, animTime);
		}
	}

	// fills this tower's color, then steps down through each child drawing it
	private void drawAnimated(Graphics g, int animTime) {
		if (color != -1) {
			g.setColor(color);
			// Uses the local offset scaled by viewWidth over 1024, so the fill lands relative to
			// the buffer rather than the screen.
			int screenX = localX * GameMIDlet.viewWidth >> 10;
			int screenY = localY * GameMIDlet.viewWidth >> 10;
			g.fillRect(screenX, screenY, screenW, screenH);
		}
		if (children == null) return;
		
		for (int i = 0; i < children.length; ++i) {
			Tower weapon = (Tower)children[i];
			if (weapon != null) {
				// Each child's screen size is refreshed before it draws itself and then its own
				// children in turn.
				weapon.updateScreenSize();
				weapon.drawAnimated(g, animTime);
			}
		}
	}
}

/*
 * Tests game rules against small hand-built fixtures, each asserting exact values. Host.start runs
 * once for the class before any test. The free-cells test writes static GameMIDlet fields that
 * later code reads. The loading test checks that a screen's thread started only after stopLoading
 * still ends.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veldator.asniper.GameMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/*
    The rules the jobs rest on: hit boxes, free cells, tweening, the
    packed animation frames and the loading screen's thread.
*/

public class RulesTest
{
	@BeforeClass
	public static void start()
	{
		// Runs once for the whole class, before the first test.
		Host.start();
	}

	@Test
	public void findHitTestsTheSecondHalfOfEightChildrenFirstAndGoesDeep()
	{
		final Node root = new Node(0, 0, 0, 0, 20, 20, 1);
		final Node[] children = new Node[8];
		for (int i = 0; i < 8; ++i)
			children[i] = new Node(0, 0, 0, 0, 4, 4, 10 + i);
		children[6] = new Node(0, 0, 10, 10, 6, 6, 16);
		children[6].setChildren(new Node[] { new Node(0, 0, 2, 2, 1, 1, 30) });
		root.setChildren(children);
		// Children 4, 5 and 7 all cover (1,1), yet 14 wins, so index 4 is tried first.
		assertEquals(14, root.findHit(1, 1, 1, 1));
		// (12,12) lies in child 16 at 10..16, and its child at offset 2,2 hits there, so child
		// boxes sit relative to their parent.
		assertEquals(30, root.findHit(12, 12, 0, 0));
		assertEquals(16, root.findHit(15, 15, 0, 0));
		// (19,2) misses every child but lies inside the root's 20x20 box.
		assertEquals(1, root.findHit(19, 2, 0, 0));
		assertEquals(-1, root.findHit(30, 30, 1, 1));
	}

	@Test
	public void freeCellsLeaveOutThoseOtherObjectsCoverUnlessTheBuildingFaces()
	{
		GameMIDlet.windowX = 0;
		GameMIDlet.windowY = 0;
		GameMIDlet.viewWidth = 1024;
		// Runs after the window fields are set, so the bounds come from origin 0,0 and width 1024.
		GameMIDlet.updateViewBounds();
		final Tower building = new Tower(0, 61, 0, 0, 32, 66, 1, 2, 6, 0);
		building.children = new Node[] { new Tower(0, 0, 0, 0, 16, 11, 0, 1, 1, 0) };
		final Tower wall = new Tower(24, 100, 0, 0, 30, 27, 7, 1, 1, 0);
		GameMIDlet.levelObjects = new Tower[] { building, wall, new Tower(0, 127, 0, 0, 200, 128, 6, 1, 1, 0) };
		building.facing = 2;
		building.findFreeSlots();
		assertEquals(9, building.freeCount);
		building.facing = 1;
		building.findFreeSlots();
		assertEquals(12, building.freeCount);
	}

	@Test
	public void interpolationAndSquareRoots()
	{
		assertEquals(10, GameScene.interpolateAt(10, 30, 100, 200, 100));
		// 150 is halfway through 100..200, so halfway from 10 to 30.
		assertEquals(20, GameScene.interpolateAt(10, 30, 100, 200, 150));
		// A time past 200 holds at the end value.
		assertEquals(30, GameScene.interpolateAt(10, 30, 100, 200, 250));
		assertEquals(12, GameScene.isqrt(144));
		// 13 squared is 169, above 168, so the root rounds down.
		assertEquals(12, GameScene.isqrt(168));
		assertEquals(1000, GameScene.isqrt(1000000));
	}

	static int pixel(Image image, int x, int y)
	{
		final int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		// The mask drops the alpha byte, so only the colour is compared.
		return rgb[0] & 0xffffff;
	}

	@Test
	public void animationsDecodeTheirPackedFramesAndSequences()
	{
		assertEquals(0x0b, Animation.unpack(0xfe0c0b0a, 1));
		assertEquals(0xfe, Animation.unpack(0xfe0c0b0a, 3));
		// The same top byte 0xfe, read as signed, gives -2.
		assertEquals(-2, Animation.extractField(0xfe0c0b0a, 3));
		final Image atlas = Image.createImage(8, 4);
		final Graphics a = atlas.getGraphics();
		a.setColor(0xff0000);
		a.fillRect(0, 0, 4, 4);
		a.setColor(0x0000ff);
		a.fillRect(4, 0, 4, 4);
		// frame 0 the red half, frame 1 the blue half; 2 ticks of frame 0, then 3 ticks of frame 1 one pixel up
		final Animation anim = new Animation(new Image[] { atlas }, 32, false, new int[] { 0x04040000, 0x04040004 },
				new int[][] { { 0x00000002, 0x01ff0003 } });
		// The sequence's tick counts, 2 and 3, add up to five.
		assertEquals(500, anim.duration);
		anim.x = 2;
		anim.y = 2;
		final Image screen = Image.createImage(10, 10);
		final Graphics g = screen.getGraphics();
		anim.draw(g, anim.startTime + 100, 0, -1);
		assertEquals(0xff0000, pixel(screen, 2, 2));
		// A time far past the 500 duration still shows frame 1, drawn one pixel up.
		anim.draw(g, anim.startTime + 10000, 0, -1);
		assertEquals(0x0000ff, pixel(screen, 2, 1));
		anim.draw(g, 0, 0, 0, 4096, 1);
		assertEquals(0x0000ff, pixel(screen, 2, 2));
	}

	@Test
	public void aLoadingScreenStoppedBeforeItsThreadRunsLetsItEnd() throws InterruptedException
	{
		final LoadingScreen loading = new LoadingScreen();
		loading.startLoading(false);
		// the same screen's thread, scheduled only after the load has stopped
		final Thread late = new Thread(loading);
		loading.stopLoading();
		late.start();
		late.join(2000);
		final boolean ended = !late.isAlive();
		// Stops the screen only after the result is taken, so a failed check still lets the thread
		// end.
		loading.running = false;
		assertTrue(ended);
	}
}

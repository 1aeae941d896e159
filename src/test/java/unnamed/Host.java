package unnamed;

import static org.junit.Assert.assertTrue;

import com.veldator.asniper.GameMIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/*
    Starts the game in MicroEmulator with no window, as the host starts it,
    and feeds keys through the canvas.
*/

public final class Host
{
	/**
	 * Key codes as the canvas receives them; digit keys are sent as their characters, such as '5'.
	 */
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	public static GameMIDlet start()
	{
		// The system class loader makes the game's statics the same ones the tests read and set.
		Headless.main(new String[] { "--usesystemclassloader", "com.veldator.asniper.GameMIDlet" });
		waitFor("the MIDlet", new Condition() { public boolean holds() { return MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet; } });
		final GameMIDlet midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
		// The first screen the running canvas shows is the sound question.
		waitFor("the sound question", new Condition() { public boolean holds() { return midlet.gameCanvas != null && midlet.gameCanvas.running; } });
		return midlet;
	}

	// ends the MIDlet's own loop at the main menu, then sets up a game on this thread as runGame does
	public static Battle game(final GameMIDlet midlet, int screen) throws InterruptedException
	{
		// FIRE answers the sound question, UP wraps to the last main menu entry, and FIRE on it
		// ends the loop.
		press(FIRE);
		press(UP);
		press(FIRE);
		// The timeout does not fail; the game is set up even if the thread still runs.
		midlet.gameThread.join(5000);
		return newGame(midlet, screen);
	}

	// the next game, as runGame starts it
	public static Battle newGame(final GameMIDlet midlet, int screen)
	{
		GameMIDlet.currentScreen = screen;
		GameMIDlet.lives = 5;
		GameMIDlet.viewWidth = 1024;
		GameMIDlet.updateViewBounds();
		GameMIDlet.enemiesLeft = 0;
		// The first mission asserts level 0 after this.
		GameMIDlet.currentLevel = -1;
		GameMIDlet.targetsOnScreen = 0;
		midlet.loadGameImages();
		GameMIDlet.initObjects();
		midlet.gameState = new Battle();
		midlet.gameScreen = new GameScene(midlet);
		midlet.loadLevel();
		Scene.setScreen(midlet.gameScreen);
		midlet.gameState.restart();
		return midlet.gameState;
	}

	// steps the game as GameScene's loop does, 20 ms a step
	public static void step(Battle battle, int ms)
	{
		// Rounds up to whole 20 ms steps: 2020 ms is 101 steps, 50 ms is three.
		for (int t = 0; t < ms; t += 20)
		{
			// Game time is advanced by hand, not read from the wall clock, so runs repeat.
			Battle.clock += 20;
			battle.update();
		}
	}

	public static void key(Battle battle, int keyCode)
	{
		// The release comes one step after the press, and one more step lets it be seen.
		Scene.display.keyPressed(keyCode);
		step(battle, 20);
		Scene.display.keyReleased(keyCode);
		step(battle, 20);
	}

	public interface Condition
	{
		boolean holds();
	}

	public static void waitFor(String what, Condition c)
	{
		// Gives up after 15 seconds with a failed assertion.
		final long end = System.currentTimeMillis() + 15000;
		while (!c.holds())
		{
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			sleep(10);
		}
	}

	public static void sleep(long ms)
	{
		try { Thread.sleep(ms); } catch (InterruptedException e) { throw new RuntimeException(e); }
	}

	// presses and releases a key on the canvas, as the host does
	public static void press(int keyCode)
	{
		Scene.display.keyPressed(keyCode);
		// The MIDlet's loop runs on its own thread; the pauses give it time to see the press and
		// the release.
		sleep(80);
		Scene.display.keyReleased(keyCode);
		sleep(80);
	}
}

/*
 * Checks the progress record "ASNIPERDAT" through GameMIDlet's static helpers, and the high-score
 * entry through keys. The tests share one MIDlet and its record store, in name order. f_ ends the
 * MIDlet; only g_, which uses static string helpers alone, comes after it.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veldator.asniper.GameMIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/*
    Saved progress, the high-score entry and the exit, on one MIDlet.
*/

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProgressTest
{
	static GameMIDlet midlet;

	@BeforeClass
	public static void start()
	{
		midlet = Host.start();
		// '5' answers the sound question with its first item, which opens the main menu.
		Host.press('5');
	}

	@Test
	public void a_theFirstStartHasNoProgress()
	{
		assertEquals(1, GameMIDlet.currentScreen);
		assertArrayEquals(new String[] { "AAA", "AAA", "AAA", "AAA", "AAA" }, GameMIDlet.playerNames);
		assertArrayEquals(new int[5], GameMIDlet.playerScores);
	}

	@Test
	public void b_savedProgressIsReadBack()
	{
		GameMIDlet.currentScreen = 5;
		GameMIDlet.playerNames = new String[] { "BOB", "ANN", "AAA", "AAA", "AAA" };
		GameMIDlet.playerScores = new int[] { 900, 800, 0, 0, 0 };
		GameMIDlet.soundEnabled = false;
		GameMIDlet.saveProgress();
		// The record holds the screen, then five name and score pairs, then a sound flag, each
		// field ended by ';'.
		assertEquals("5;BOB;900;ANN;800;AAA;0;AAA;0;AAA;0;0;", GameMIDlet.readRecord("ASNIPERDAT"));
		// Saving screen 4 over a stored 5 does not lower it: loading after the reset gives back 5.
		GameMIDlet.currentScreen = 4;
		GameMIDlet.saveProgress();
		GameMIDlet.resetProgress();
		GameMIDlet.soundEnabled = true;
		midlet.loadProgress();
		assertEquals(5, GameMIDlet.currentScreen);
		assertEquals("ANN", GameMIDlet.playerNames[1]);
		assertEquals(800, GameMIDlet.playerScores[1]);
		assertFalse(GameMIDlet.soundEnabled);
	}

	@Test
	public void c_aCorruptRecordResetsTheProgress()
	{
		// A record that cannot be read through falls back to the defaults.
		GameMIDlet.writeRecord("ASNIPERDAT", "7;BOB;x");
		midlet.loadProgress();
		assertEquals(1, GameMIDlet.currentScreen);
		assertEquals("AAA", GameMIDlet.playerNames[0]);
		assertEquals(0, GameMIDlet.playerScores[0]);
	}

	// the menus come back after a game with menuState 11, as GameScene leaves them
	static void endGameWithScore(int score)
	{
		GameMIDlet.score = score;
		// Stopping the canvas with menuState 11 makes the MIDlet build a new menu canvas, which
		// this waits for.
		GameMIDlet.menuState = 11;
		final GameScreen old = midlet.gameCanvas;
		old.running = false;
		Host.waitFor("the menus again", new Host.Condition() { public boolean holds() { return midlet.gameCanvas != null && midlet.gameCanvas != old && midlet.gameCanvas.running; } });
	}

	@Test
	public void d_aHighScoreIsEnteredInItsPlace()
	{
		GameMIDlet.playerNames = new String[] { "A1", "A2", "A3", "A4", "A5" };
		GameMIDlet.playerScores = new int[] { 5000, 4000, 3000, 2000, 1000 };
		endGameWithScore(3500);
		assertEquals(11, GameMIDlet.menuState);
		// 3500 sits between 4000 and 3000, so it takes slot 2; the entries below move down and
		// 1000 drops off.
		assertEquals(2, GameMIDlet.selectedSlot);
		// From A, '2' turns the first letter back to Z, '6' moves to the second letter, two
		// presses of '8' make it C, and '5' confirms.
		Host.press('2');
		Host.press('6');
		Host.press('8');
		Host.press('8');
		Host.press('5');
		assertEquals(0, GameMIDlet.menuState);
		assertArrayEquals(new String[] { "A1", "A2", "ZCA", "A3", "A4" }, GameMIDlet.playerNames);
		assertArrayEquals(new int[] { 5000, 4000, 3500, 3000, 2000 }, GameMIDlet.playerScores);
		assertTrue(GameMIDlet.readRecord("ASNIPERDAT").startsWith(GameMIDlet.currentScreen + ";A1;5000;A2;4000;ZCA;3500;A3;3000;A4;2000;"));
	}

	@Test
	public void e_aScoreThatBeatsNoneGoesToTheMainMenu()
	{
		endGameWithScore(1000);
		assertEquals(0, GameMIDlet.menuState);
		assertEquals(2000, GameMIDlet.playerScores[4]);
	}

	@Test
	public void f_exitEndsTheMIDlet() throws Exception
	{
		// Up from item 0 wraps to the last item, which is exit.
		Host.press(Host.UP);
		Host.press('5');
		midlet.gameThread.join(5000);
		assertEquals(-1, GameMIDlet.state);
		assertFalse(midlet.gameThread.isAlive());
	}

	@Test
	public void g_textIsSplitAtItsBreaks()
	{
		assertEquals("a\nb\tc", GameMIDlet.replaceAll(GameMIDlet.replaceAll("a\\nb\\tc", "\\n", "\n"), "\\t", "\t"));
		assertEquals("xy", GameMIDlet.replaceAll("x\\ny", "\\n", ""));
		// Empty pieces between breaks are dropped, and an empty string splits to null.
		assertArrayEquals(new String[] { "REC:0", "page two" }, GameMIDlet.split("REC:0\t\tpage two", '\t'));
		assertEquals(null, GameMIDlet.split("", '\n'));
	}
}

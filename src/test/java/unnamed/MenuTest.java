/*
 * Drives the menus with real key presses on the canvas. Each Host.press waits 80 ms after the
 * press and again after the release, so the MIDlet's own thread can act on it. The tests run in
 * name order on shared static state, so each starts from the selection and menuState the one
 * before it left. The last two pass through the game and come back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veldator.asniper.GameMIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/*
    The start and the menus, run in order on one MIDlet from its start.
*/

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest
{
	static GameMIDlet midlet;

	@BeforeClass
	public static void start()
	{
		midlet = Host.start();
	}

	/**
	 * Read anew on each call, since a new canvas is made when the menus come back after a game.
	 */
	static GameScreen menu()
	{
		return midlet.gameCanvas;
	}

	@Test
	public void a_startAsksForSoundAndYesTurnsItOn()
	{
		assertEquals(-1, GameMIDlet.menuState);
		assertEquals(GameMIDlet.lines[50], menu().lines[0]);
		assertEquals(GameMIDlet.lines[13], menu().menuItems.elementAt(0));
		// Down then fire picks the question's second item, which turns sound on and then shows the
		// four-item main menu.
		Host.press(Host.DOWN);
		Host.press(Host.FIRE);
		assertTrue(GameMIDlet.soundEnabled);
		assertEquals(0, GameMIDlet.menuState);
		assertEquals(4, menu().menuItems.size());
	}

	@Test
	public void b_upAndDownMoveTheSelectionWithWrapping()
	{
		// '8' moves down as the arrow does; two presses of up from 1 wrap through 0 to the last
		// item, 3, and '8' from there wraps back to 0.
		Host.press('8');
		assertEquals(1, menu().selectedIndex);
		assertEquals(0, menu().previousIndex);
		Host.press(Host.UP);
		Host.press(Host.UP);
		assertEquals(3, menu().selectedIndex);
		Host.press('8');
		assertEquals(0, menu().selectedIndex);
	}

	@Test
	public void c_optionsToggleSoundAndShowTheHighScores()
	{
		// Item 1 opens the options (menuState 2), where '5' on the first item turns sound off and
		// relabels that item.
		Host.press('8');
		Host.press('5');
		assertEquals(2, GameMIDlet.menuState);
		Host.press('5');
		assertFalse(GameMIDlet.soundEnabled);
		assertEquals(GameMIDlet.lines[5] + " " + GameMIDlet.lines[7], menu().menuItems.elementAt(0));
		Host.press('8');
		Host.press('8');
		Host.press('5');
		assertEquals(6, GameMIDlet.menuState);
		assertEquals(GameMIDlet.lines[21], menu().lines[0]);
		Host.press(Host.RIGHT_SOFT);
		assertEquals(0, GameMIDlet.menuState);
	}

	@Test
	public void d_aboutShowsTheVersionAndReturnsByItself()
	{
		Host.press('8');
		Host.press('5');
		Host.press('8');
		Host.press('5');
		assertEquals(5, GameMIDlet.menuState);
		assertTrue(menu().lines[0].endsWith(midlet.versionText));
		// The about screen goes back to the main menu by itself, so this waits up to 15 s for it.
		Host.waitFor("the main menu", new Host.Condition() { public boolean holds() { return GameMIDlet.menuState == 0; } });
	}

	@Test
	public void e_helpTurnsItsPagesAndGoesBack()
	{
		Host.press('8');
		Host.press('8');
		Host.press('5');
		assertEquals(3, GameMIDlet.menuState);
		assertEquals("REC:0", menu().lines[0]);
		// '8' turns the help page forward and '2' turns it back, as lineIndex shows.
		Host.press('8');
		Host.press('8');
		assertEquals(2, menu().lineIndex);
		Host.press('2');
		assertEquals(1, menu().lineIndex);
		Host.press(Host.RIGHT_SOFT);
		assertEquals(0, GameMIDlet.menuState);
	}

	@Test
	public void f_theCheatNeedsItsDigitsInOrder()
	{
		// A wrong digit drops cheatProgress to 0, so 6, 4, 1 leaves it there.
		Host.press('6');
		Host.press('4');
		Host.press('1');
		assertEquals(0, menu().cheatProgress);
		final int[] keys = { '6', '4', '6', '2', '8', '4' };
		// The cheat turns on only with the sixth digit, as the check before each press shows.
		for (int i = 0; i < keys.length; ++i)
		{
			assertFalse(GameMIDlet.cheatEnabled);
			Host.press(keys[i]);
		}
		assertTrue(GameMIDlet.cheatEnabled);
	}

	@Test
	public void g_playWithProgressOffersContinueOrANewGame()
	{
		// With a saved screen of 3, play asks a question first (menuState 1) instead of starting.
		GameMIDlet.currentScreen = 3;
		menu().selectedIndex = 0;
		Host.press('5');
		assertEquals(1, GameMIDlet.menuState);
		Host.press(Host.RIGHT_SOFT);
		assertEquals(0, GameMIDlet.menuState);
		Host.press('5');
		Host.press('8');
		Host.press('5');
		// Its second item asks again (menuState 7). The first answer keeps screen 3 and returns;
		// the second resets the screen to 1 and goes on to state 8.
		assertEquals(7, GameMIDlet.menuState);
		Host.press('5');
		assertEquals(0, GameMIDlet.menuState);
		assertEquals(3, GameMIDlet.currentScreen);
		Host.press('5');
		Host.press('8');
		Host.press('5');
		Host.press('8');
		Host.press('5');
		assertEquals(1, GameMIDlet.currentScreen);
		assertEquals(8, GameMIDlet.menuState);
	}

	@Test
	public void h_theNewsAndTheBriefingLeadToTheGame()
	{
		Host.waitFor("the news", new Host.Condition() { public boolean holds() { return GameMIDlet.menuState == 9; } });
		assertEquals("Good evening. Gangs", menu().lines[0]);
		// The paging loops are bounded, so a text that never ends fails the assertion rather than
		// hanging the test.
		for (int i = 0; i < 20 && GameMIDlet.menuState == 9; ++i)
			Host.press('5');
		assertEquals(10, GameMIDlet.menuState);
		assertEquals("Sniper, the gangs", menu().lines[0]);
		for (int i = 0; i < 20 && GameMIDlet.state != 2; ++i)
			Host.press('5');
		assertEquals(2, GameMIDlet.state);
	}

	@Test
	public void i_theMissionCanBePausedResumedAndLeft()
	{
		Host.waitFor("the mission", new Host.Condition() { public boolean holds() { return midlet.gameScreen != null && midlet.gameScreen.running && midlet.gameState.state == 18; } });
		Host.press('5');
		assertEquals(0, midlet.gameState.state);
		// While paused, Battle.clock stands still, and resuming counts the time spent paused in
		// pausedTime.
		Host.press(Host.LEFT_SOFT);
		assertTrue(midlet.gameState.paused);
		final long clock = Battle.clock;
		Host.sleep(500);
		assertEquals(clock, Battle.clock);
		Host.press('5');
		assertFalse(midlet.gameState.paused);
		assertTrue(midlet.gameState.pausedTime >= 500);
		Host.press(Host.RIGHT_SOFT);
		Host.press('8');
		Host.press('8');
		Host.press('5');
		Host.waitFor("the main menu", new Host.Condition() { public boolean holds() { return midlet.gameCanvas != null && midlet.gameCanvas.running; } });
		assertEquals(0, GameMIDlet.menuState);
	}
}

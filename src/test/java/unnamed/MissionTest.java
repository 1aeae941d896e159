/*
 * Plays one game on screen 1 from the test thread. Host.game ends the MIDlet's own loop, so the
 * Battle moves only through Host.step, 20 ms of Battle.clock per update, and game times are exact.
 * The tests run in name order and share the battle, the targets and the score; z_, which spends
 * the lives and ends the game, sorts last. The helpers find a standing enemy, zoom in, keep the
 * others from firing and aim at a hitbox before shooting.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.veldator.asniper.GameMIDlet;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MissionTest
{
	static GameMIDlet midlet;
	static Battle battle;

	@BeforeClass
	public static void start() throws Exception
	{
		midlet = Host.start();
		battle = Host.game(midlet, 1);
	}

	@Test
	public void a_theMissionStartsAfterItsIntro()
	{
		assertEquals(18, battle.state);
		assertEquals(0, GameMIDlet.currentLevel);
		Host.step(battle, 2020);
		assertEquals(0, battle.state);
		assertEquals(6, GameMIDlet.bullets);
		assertEquals(GameMIDlet.stages[0][2], GameMIDlet.enemiesLeft);
		// the backdrop with the level's first building, under the HUD strip
		final Image screen = paint();
		assertEquals(0x8a8a8a, RulesTest.pixel(screen, 9, 73));
		assertEquals(0x202830, RulesTest.pixel(screen, 100, 2));
	}

	@Test
	public void b_theArrowsMoveTheCrosshairInsideTheView()
	{
		final int x = GameMIDlet.cursorX;
		Scene.display.keyPressed(Host.RIGHT);
		Host.step(battle, 200);
		Scene.display.keyReleased(Host.RIGHT);
		Host.step(battle, 20);
		final int moved = GameMIDlet.cursorX;
		assertTrue(moved > x);
		Host.step(battle, 200);
		assertTrue(GameMIDlet.cursorX > moved);
		Scene.display.keyPressed('4');
		Host.step(battle, 2000);
		Scene.display.keyReleased('4');
		Host.step(battle, 400);
		assertEquals(GameMIDlet.windowX, GameMIDlet.cursorX);
	}

	/**
	 * Paints the game screen into a 128 x 128 image so that single pixels can be read.
	 */
	static Image paint()
	{
		final Image screen = Image.createImage(128, 128);
		midlet.gameScreen.paint(screen.getGraphics());
		return screen;
	}

	// steps until an enemy stands in a cell, and returns it
	static Actor enemy()
	{
		return enemy(-1);
	}

	/**
	 * Scans every target slot at each step, for up to 20 s of game time; type -1 marks an empty
	 * slot and phase 0 a standing one. A type of -1 here takes any kind but 3, which g_ spawns
	 * alone.
	 */
	static Actor enemy(int type)
	{
		for (int t = 0; t < 20000; t += 20)
		{
			for (int i = 0; i < GameMIDlet.targets.length; ++i)
			{
				final Actor a = GameMIDlet.targets[i];
				if (a.type != -1 && a.phase == 0 && (type == -1 ? a.type != 3 : a.type == type))
					return a;
			}
			Host.step(battle, 20);
		}
		String d = "state " + battle.state + " on screen " + GameMIDlet.targetsOnScreen + " enemiesLeft " + GameMIDlet.enemiesLeft + " max " + GameMIDlet.maxTargets + " lvl " + GameMIDlet.currentLevel;
		for (int i = 0; i < GameMIDlet.targets.length; ++i) d += " T" + GameMIDlet.targets[i].type + "/" + GameMIDlet.targets[i].phase;
		throw new AssertionError("no enemy appeared " + d);
	}

	/**
	 * Finds the child of the enemy's node with the given hitId; the tests aim at 2 for heads and 3
	 * for bodies.
	 */
	static Node hitbox(Actor a, int hitId)
	{
		for (int i = 0; i < a.node.children.length; ++i)
			if (a.node.children[i].hitId == hitId)
				return a.node.children[i];
		throw new AssertionError("no hitbox " + hitId);
	}

	static void zoom()
	{
		Host.key(battle, '7');
		Host.step(battle, 400);
		assertEquals(4096, GameMIDlet.viewWidth);
	}

	// no one standing fires during the next twenty seconds
	static void calm()
	{
		// The timeout counts down to firing, as z_ shows with 20, so 20 000 ms keeps each standing
		// target quiet.
		for (int i = 0; i < GameMIDlet.targets.length; ++i)
			if (GameMIDlet.targets[i].type != -1 && GameMIDlet.targets[i].phase == 0)
				GameMIDlet.targets[i].timeout = 20000;
	}

	// puts the crosshair on a hitbox and fires
	static void fireAt(Actor a, int hitId)
	{
		calm();
		// A hit test at the node's own corner runs before the hitbox is read. The crosshair then
		// takes the box's centre: worldX 40 and width 10, for example, give cursorX 45.
		a.node.findHit(a.node.worldX, a.node.worldY, 1, 1);
		final Node box = hitbox(a, hitId);
		GameMIDlet.cursorX = box.worldX + (box.width >> 1);
		GameMIDlet.cursorY = box.worldY + (box.height >> 1);
		Host.key(battle, '5');
		Host.step(battle, 500);
	}

	@Test
	public void c_enemiesAppearAndTheirRingTurnsYellowThenRed()
	{
		// the cheat keeps the others from hurting while this one counts down
		GameMIDlet.cheatEnabled = true;
		final Actor a = enemy();
		// A new enemy's ring is green; it turns yellow once timeout falls to 2900 ms and red once
		// it falls to 900.
		assertTrue(a.path.hitId == 1);
		assertEquals(0xFF00, a.barColor);
		while (a.timeout > 2900)
			Host.step(battle, 20);
		assertEquals(0xFFFF00, a.barColor);
		while (a.timeout > 900)
			Host.step(battle, 20);
		assertEquals(0xFF0000, a.barColor);
		a.timeout = 20000;
		GameMIDlet.cheatEnabled = false;
	}

	@Test
	public void d_sevenZoomsInAndOut()
	{
		// '7' starts the zoom (state 11), which is done after 400 ms; a second '7' restores
		// viewWidth 1024 at once.
		Host.key(battle, '7');
		assertEquals(11, battle.state);
		Host.step(battle, 400);
		assertEquals(4096, GameMIDlet.viewWidth);
		assertEquals(0, battle.state);
		Host.key(battle, '7');
		assertEquals(1024, GameMIDlet.viewWidth);
		Host.step(battle, 400);
		assertEquals(0, battle.state);
	}

	@Test
	public void e_aHeadShotScoresFiveHundred()
	{
		final Actor a = enemy();
		a.timeout = 20000;
		final int enemiesLeft = GameMIDlet.enemiesLeft;
		zoom();
		fireAt(a, 2);
		// A head shot scores 500 and spends one of six bullets; enemiesLeft drops only a second
		// later, after the fall.
		assertEquals(500, GameMIDlet.score);
		assertEquals(5, GameMIDlet.bullets);
		// five bullet icons left in the scope view
		final Image screen = paint();
		assertEquals(0xd0b040, RulesTest.pixel(screen, 103, 121));
		assertTrue(RulesTest.pixel(screen, 101, 126) != 0xd0b040);
		assertEquals(GameMIDlet.lines[16], GameMIDlet.message);
		assertEquals(1, a.phase);
		Host.step(battle, 1000);
		assertEquals(enemiesLeft - 1, GameMIDlet.enemiesLeft);
	}

	@Test
	public void f_nineReloadsSixBullets()
	{
		// An empty magazine sets blinkOn. '9' then refills six bullets, drops the zoom and passes
		// through states 1 and 2 before play goes on.
		GameMIDlet.bullets = 0;
		Host.step(battle, 20);
		assertTrue(battle.blinkOn);
		Host.key(battle, '9');
		assertEquals(6, GameMIDlet.bullets);
		assertEquals(1024, GameMIDlet.viewWidth);
		assertEquals(1, battle.state);
		Host.step(battle, 1500);
		assertEquals(2, battle.state);
		Host.step(battle, 400);
		assertEquals(0, battle.state);
	}

	@Test
	public void z_anEnemyThatFiresCostsALife()
	{
		final Actor a = enemy();
		// A timeout of 20 makes the enemy fire within three steps, entering state 3 with
		// battle.focus set.
		a.timeout = 20;
		Host.step(battle, 60);
		assertEquals(3, battle.state);
		assertNotNull(battle.focus);
		Host.step(battle, 2000);
		assertEquals(4, GameMIDlet.lives);
		assertEquals(18, battle.state);
		Host.step(battle, 2020);
		// The lost life replays the intro (state 18). With one life left, the next shot leads to
		// state 19 and GameMIDlet.state 1, then to state 7.
		GameMIDlet.lives = 1;
		enemy().timeout = 20;
		Host.step(battle, 2100);
		assertEquals(19, battle.state);
		assertEquals(1, GameMIDlet.state);
		Host.step(battle, 2000);
		assertEquals(7, battle.state);
	}

	@Test
	public void g_bodyShotsShieldsCiviliansAndWalls()
	{
		Actor a = enemy();
		a.timeout = 20000;
		zoom();
		final int score = GameMIDlet.score;
		// At animFrame 2 a body shot scores nothing and only lowers animFrame to 1; the next body
		// shot scores 100.
		a.animFrame = 2;
		fireAt(a, 3);
		assertEquals(score, GameMIDlet.score);
		assertEquals(1, a.animFrame);
		assertEquals(0, a.phase);
		fireAt(a, 3);
		assertEquals(score + 100, GameMIDlet.score);
		Host.step(battle, 1000);

		calm();
		GameMIDlet.cursorX = 9;
		GameMIDlet.cursorY = 100;
		final Tower building = GameMIDlet.levelObjects[0];
		// the scope's view as the loop paints it: what is in sight can be hit; a building
		// with a picture for the overview alone is filled with its colour there
		building.image = GameMIDlet.levelObjects[GameMIDlet.levelObjects.length - 1].image;
		Host.step(battle, 20);
		assertEquals(building.color, RulesTest.pixel(paint(), Math.max(building.screenX, 0) + 1, 16));
		building.image = null;
		// A shot at the wall leaves a decal on the building and sets the first effect timer to 3.
		Host.key(battle, '5');
		assertEquals(0, building.decals[building.decalIndex][2]);
		assertEquals(3, battle.effectTimers[0]);
		Host.step(battle, 500);

		final int[] types = GameMIDlet.spawnPoints[0];
		// Only type 3 spawns while the other targets are cleared with phase 5; the spawn list is
		// restored at the end.
		GameMIDlet.spawnPoints[0] = new int[] { 3 };
		for (int i = 0; i < GameMIDlet.targets.length; ++i)
			if (GameMIDlet.targets[i].type != -1)
				GameMIDlet.targets[i].setPhase(5);
		GameMIDlet.targetsOnScreen = 0;
		a = enemy(3);
		fireAt(a, 2);
		assertEquals(GameMIDlet.lines[37], GameMIDlet.message);
		Host.step(battle, 1000);
		// Counting the body hit's 100, the civilian costs 1000, floored at 0: from 500, 600 minus
		// 1000 gives 0.
		assertEquals(Math.max(0, score - 900), GameMIDlet.score);
		GameMIDlet.spawnPoints[0] = types;
	}
}

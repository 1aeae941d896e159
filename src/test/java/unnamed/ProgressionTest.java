/*
 * Plays screens to their end. a_ goes on with the game Host.game starts on screen 1; later tests
 * start screens 2, 4, 1 and 10 with Host.newGame on the same MIDlet. Time passes only through
 * Host.step, and stepUntil waits up to 60 s for a Battle state. MissionTest.fireAt reads
 * MissionTest.battle, so each caller points that field at this battle first.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.veldator.asniper.GameMIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProgressionTest
{
	static GameMIDlet midlet;
	static Battle battle;

	@BeforeClass
	public static void start() throws Exception
	{
		midlet = Host.start();
		battle = Host.game(midlet, 1);
		Host.step(battle, 2020);
	}

	static void stepUntil(String what, int state)
	{
		for (int t = 0; t < 60000 && battle.state != state; t += 20)
			Host.step(battle, 20);
		assertEquals(what, state, battle.state);
	}

	static Actor boss()
	{
		// Searches for up to 30 s of game time; the boss's words (state 15) are closed with '5' so
		// that play goes on.
		for (int t = 0; t < 30000; t += 20)
		{
			for (int i = 0; i < GameMIDlet.targets.length; ++i)
				if (GameMIDlet.targets[i].type == 4 && GameMIDlet.targets[i].phase == 0)
					return GameMIDlet.targets[i];
			Host.step(battle, 20);
			if (battle.state == 15)
				Host.key(battle, '5');
		}
		throw new AssertionError("no boss");
	}

	// zoomed head shots until the boss falls, with the cheat on so that no one hurts; returns how often he was found hiding behind his escorts
	static int shootDown(Actor boss)
	{
		int moves = 0;
		GameMIDlet.cheatEnabled = true;
		// Runs until the boss's type leaves 4. While he stands, he takes zoomed head shots. In
		// phase 8, once moveEnd has passed, his escorts are shot, and each such round counts as a
		// move.
		for (int t = 0; t < 60000 && boss.type == 4; t += 20)
		{
			if (boss.phase == 0)
			{
				if (GameMIDlet.viewWidth != 4096)
				{
					Host.key(battle, '7');
					Host.step(battle, 400);
				}
				boss.timeout = 20000;
				MissionTest.battle = battle;
				MissionTest.fireAt(boss, 2);
			}
			else if (boss.phase == 8 && GameMIDlet.moveEnd < Battle.clock)
			{
				shootEscorts();
				moves++;
			}
			else
				Host.step(battle, 20);
		}
		GameMIDlet.cheatEnabled = false;
		return moves;
	}

	// the boss stays in hiding while his escorts stand
	static void shootEscorts()
	{
		for (int i = 0; i < GameMIDlet.targets.length; ++i)
		{
			final Actor escort = GameMIDlet.targets[i];
			if (escort.type >= 50 && escort.phase == 0)
			{
				// Aims at the centre of the escort's node; the hit sets phase 1 and sets one of
				// the two effect timers to 2.
				GameMIDlet.cursorX = escort.node.worldX + (escort.node.width >> 1);
				GameMIDlet.cursorY = escort.node.worldY + (escort.node.height >> 1);
				Host.key(battle, '5');
				assertEquals(1, escort.phase);
				assertTrue(battle.effectTimers[0] == 2 || battle.effectTimers[1] == 2);
				Host.step(battle, 500);
			}
		}
	}

	@Test
	public void a_clearedStagesPanToTheNextAndTheLastEndsTheScreen()
	{
		GameMIDlet.cheatEnabled = true;
		// Holding '3' with the cheat on clears stages. The pan (state 8) reaches level 1, the next
		// mission reaches level 2 at windowX 128, and state 7 ends the screen.
		Scene.display.keyPressed('3');
		stepUntil("the pan", 8);
		assertEquals(1, GameMIDlet.currentLevel);
		stepUntil("the next mission", 18);
		assertEquals(2, GameMIDlet.currentLevel);
		assertEquals(128, GameMIDlet.windowX);
		stepUntil("the end of the screen", 7);
		Scene.display.keyReleased('3');
		GameMIDlet.cheatEnabled = false;
		assertEquals(2, GameMIDlet.currentScreen);
		// The progress record still reads as empty at this point.
		assertEquals("", GameMIDlet.readRecord("ASNIPERDAT"));
	}

	@Test
	public void b_theBossSpeaksTakesHitsByScreenAndEndsTheScreen()
	{
		battle = Host.newGame(midlet, 2);
		stepUntil("the boss's words", 15);
		assertEquals(GameMIDlet.lines[45].substring(0, 12), GameMIDlet.dialogLines[0]);
		Host.key(battle, '5');
		Host.key(battle, '5');
		assertEquals(0, battle.state);
		final Actor boss = boss();
		assertEquals(4, boss.health);
		MissionTest.battle = battle;
		Host.key(battle, '7');
		Host.step(battle, 400);
		// A body shot takes one of his four health points; a second later he hides in phase 8.
		MissionTest.fireAt(boss, 3);
		assertEquals(3, boss.health);
		Host.step(battle, 1000);
		assertEquals(8, boss.phase);
		shootDown(boss);
		assertEquals(16, battle.state);
		stepUntil("stage complete", 12);
		Host.step(battle, 2020);
		// The cleared screen saves screen 3 and opens the briefing, menuState 10.
		assertEquals(3, GameMIDlet.currentScreen);
		assertEquals(10, GameMIDlet.menuState);
		assertTrue(GameMIDlet.readRecord("ASNIPERDAT").startsWith("3;"));
	}

	@Test
	public void c_aHelicopterBringsTheBossAndItsEscortsAndLeaves()
	{
		battle = Host.newGame(midlet, 4);
		assertNotNull(Battle.boss);
		// The helicopter node (hitId 9) starts at lastX with two escorts; after the fly-in it
		// stands at the view's centre, windowX + halfViewWidth.
		assertEquals(9, Battle.boss.hitId);
		assertEquals(18, battle.state);
		assertEquals(GameMIDlet.lastX, Battle.boss.worldX);
		int escorts = 0;
		for (int i = 0; i < GameMIDlet.targets.length; ++i)
			if (GameMIDlet.targets[i].type >= 50)
				escorts++;
		assertEquals(2, escorts);
		stepUntil("the fly-in", 14);
		Host.step(battle, 3000);
		assertEquals(GameMIDlet.windowX + GameScene.halfViewWidth, Battle.boss.worldX);
		final Actor boss = boss();
		assertEquals(Battle.boss, boss.path);
		assertEquals(6, boss.health);
		// the travel time grows with the distance from the scope to the new place, at the helicopter's speed
		GameMIDlet.cursorX = GameMIDlet.windowX;
		GameMIDlet.cursorY = GameMIDlet.windowY;
		boss.scheduleArrival();
		// Worked example: dx 30 and dy 40 give isqrt 50; 50 << 10 is 51200, and divided by 15 that
		// gives 3413 ms.
		final int dx = GameMIDlet.moveToX - GameMIDlet.cursorX;
		final int dy = GameMIDlet.moveToY - GameMIDlet.cursorY;
		assertEquals((GameScene.isqrt(dx * dx + dy * dy) << 10) / 15, GameMIDlet.moveEnd - GameMIDlet.moveStart);
		assertTrue(shootDown(boss) > 0);
		assertEquals(16, battle.state);
		stepUntil("the helicopter leaving", 17);
		stepUntil("stage complete", 12);
	}

	// a bonus of the given kind in a building's cell
	static Actor bonus(int type)
	{
		// Uses the support strike slot. Each step clears it with phase 5 and sets nextBonus 20 s
		// in the past, until the wanted kind appears.
		final Actor bonus = GameMIDlet.supportStrike;
		GameMIDlet.cheatEnabled = true;
		for (int i = 0; i < 5000 && bonus.type != type; ++i)
		{
			if (bonus.type != -1)
				bonus.setPhase(5);
			battle.nextBonus = Battle.clock - 20000;
			Host.step(battle, 20);
		}
		assertEquals(type, bonus.type);
		assertEquals(0xFF, bonus.barColor);
		if (GameMIDlet.viewWidth != 4096)
		{
			Host.key(battle, '7');
			Host.step(battle, 400);
		}
		Host.step(battle, 500);
		GameMIDlet.cheatEnabled = false;
		MissionTest.calm();
		GameMIDlet.bullets = 6;
		// The shot aims one pixel inside the corner of the bonus's node.
		GameMIDlet.cursorX = bonus.node.worldX + 1;
		GameMIDlet.cursorY = bonus.node.worldY + 1;
		Host.key(battle, '5');
		assertEquals(-1, bonus.type);
		return bonus;
	}

	@Test
	public void d_shotBonusesGiveTheirEffects()
	{
		battle = Host.newGame(midlet, 1);
		MissionTest.battle = battle;
		Host.step(battle, 2020);
		// Kind 13 adds a life and shows the extra-life image in the slot.
		bonus(13);
		assertEquals(6, GameMIDlet.lives);
		assertEquals(GameMIDlet.extraLifeImage, GameMIDlet.supportStrikeImage);
		assertEquals(GameMIDlet.lines[26], GameMIDlet.message);

		bonus(10);
		assertTrue(GameMIDlet.vestActive);
		// With the vest on, an enemy's shot costs no life.
		MissionTest.enemy().timeout = 20;
		Host.step(battle, 60);
		assertEquals(0, battle.state);
		assertEquals(6, GameMIDlet.lives);
		assertEquals(GameMIDlet.lines[22], GameMIDlet.message);

		// Kind 11 is taken once an enemy stands, and it lowers enemiesLeft.
		MissionTest.enemy();
		final int enemiesLeft = GameMIDlet.enemiesLeft;
		bonus(11);
		assertTrue(GameMIDlet.enemiesLeft < enemiesLeft);

		bonus(12);
		assertTrue(GameMIDlet.specialBulletActive);
		Host.step(battle, 15000);
		assertTrue(!GameMIDlet.specialBulletActive);
	}

	@Test
	public void e_clearingTheLastScreenShowsTheEnding()
	{
		battle = Host.newGame(midlet, 10);
		final Actor boss = boss();
		// Screen 10's boss has 12 health. Clearing that screen opens the ending (menuState 12) and
		// saves screen 1.
		assertEquals(12, boss.health);
		shootDown(boss);
		stepUntil("stage complete", 12);
		Host.step(battle, 2020);
		assertEquals(12, GameMIDlet.menuState);
		assertEquals(1, GameMIDlet.state);
		assertTrue(GameMIDlet.readRecord("ASNIPERDAT").startsWith("1;"));
		midlet.loadMenuImages();
		assertEquals("The gang leaders", new GameScreen(midlet).lines[0]);
	}
}

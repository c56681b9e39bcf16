/*
 * Plays the battle stage through the Emulator harness, pressing keys and stepping ticks by hand
 * while checking GameWorld's static fields. Each test starts from the game that Emulator.game
 * leaves paused, with the story script stopped and the stage loaded again. Units, gold, waves and
 * timers are shared statics, so this reload in setUp is what keeps one test's field from leaking
 * into the next.
 */
package com;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import combat.traps.ContactTrap;
import combat.turrets.Pursuer;
import game.enemy.DroppingEnemy;
import game.enemy.WalkerEnemy;

public class BattleTest {

	@Before
	public void setUp() {
		// Must come first: it may start the MIDlet, and it pauses the game's own thread so only
		// these tests step it.
		Emulator.game();
		ScriptPlayer.stopAll();
		GameWorld.loadStage((byte) 0, (byte) 0, "bgm2");
	}

	@Test
	public void placedUnitDefeatsTheWavesAndTheStageIsWon() {
		// The key sequence ends with one Pursuer in cell 19, which is row 2 and column 3 as the
		// expected 2 * 8 + 3 reads.
		Emulator.press('#');
		Emulator.press(Emulator.DOWN);
		Emulator.press('8');
		for (int i = 0; i < 3; i++)
			Emulator.press(Emulator.RIGHT);
		Emulator.press('5');
		assertEquals(1, GameWorld.units.size());
		assertTrue(GameWorld.units.elementAt(0) instanceof Pursuer);
		assertEquals(2 * 8 + 3, ((Enemy) GameWorld.units.elementAt(0)).cell);
		assertEquals(5, GameWorld.gold);
		// Each limit is only an upper bound, since tickUntil stops once its condition holds: an
		// enemy shows within 700 ticks, the first score comes within 1000 more, and the win within
		// 3000 more.
		assertTrue(Emulator.tickUntil(() -> GameWorld.sprites.size() > 0, 700));
		assertTrue(Emulator.tickUntil(() -> GameWorld.score > 0, 1000));
		assertTrue(Emulator.tickUntil(() -> GameWorld.battleState == 1, 3000));
		assertEquals(0, GameWorld.sprites.size());
		assertTrue(GameWorld.score >= 15);
		// Gold state 5 is the value the loss test expects after the stage starts again, so this
		// checks that the win did not restart the stage.
		assertNotEquals(5, GameWorld.gameState);
	}

	@Test
	public void theCursorBoxIsOnTheCellWhereTheUnitIsPlaced() {
		// Moving the field's origin to 20 checks that the cursor box follows the offset and not
		// only cell arithmetic from x 0.
		GameWorld.tileOriginX = 20;
		Emulator.press(Emulator.RIGHT);
		Emulator.press(Emulator.FIRE);
		Enemy unit = (Enemy) GameWorld.units.elementAt(0);
		assertTrue(GameWorld.cursorX <= unit.x && unit.x < GameWorld.cursorX + GameWorld.tileWidth);
	}

	@Test
	public void placingNeedsTheGold() {
		// With 4 gold nothing is placed and nothing is spent; with 5 the unit is placed and 0 is
		// left.
		GameWorld.gold = 4;
		Emulator.press(Emulator.FIRE);
		assertEquals(0, GameWorld.units.size());
		assertEquals(4, GameWorld.gold);
		GameWorld.gold = 5;
		Emulator.press(Emulator.FIRE);
		assertEquals(1, GameWorld.units.size());
		assertEquals(0, GameWorld.gold);
	}

	@Test
	public void anEnemyPastTheFieldLosesAndTheStageStartsAgain() {
		Emulator.press(Emulator.FIRE);
		Emulator.ticks(100);
		// Two ticks after this spawn, the placed unit is gone, gold is back to 10, the battle
		// timer is below 5 and gameState is 5.
		GameWorld.spawnEnemy((byte) 0, (byte) 8, (byte) 0, (byte) 1);
		Emulator.ticks(2);
		assertEquals(0, GameWorld.units.size());
		assertEquals(10, GameWorld.gold);
		assertTrue(GameWorld.battleTimer < 5);
		assertEquals(5, GameWorld.gameState);
	}

	@Test
	public void aDropperThatLeavesAtTheRightNoLongerKeepsTheStageFromBeingWon() {
		GameWorld.loadStage((byte) 0, (byte) 5, "bgm2");
		// Only the stage's second wave is kept, so the first sprite is the DroppingEnemy; an
		// unchanged score shows it walked off rather than being defeated.
		GameWorld.waves = new int[][] { GameWorld.waves[1] };
		int score = GameWorld.score;
		assertTrue(Emulator.tickUntil(() -> GameWorld.sprites.size() > 0, 1000));
		assertTrue(GameWorld.sprites.elementAt(0) instanceof DroppingEnemy);
		assertTrue(Emulator.tickUntil(() -> GameWorld.battleState == 1, 6000));
		assertEquals("it walked off, not defeated", score, GameWorld.score);
	}

	@Test
	public void finishedEntitiesLeaveTheField() {
		Sprite enemy = new WalkerEnemy(GameWorld.spriteSheet, 200, 70, (byte) 0, (byte) 1);
		Enemy unit = new Pursuer(GameWorld.spriteSheet, 15, 70, (byte) 0, (byte) 0);
		Spawner trap = new ContactTrap(GameWorld.spriteSheet, 45, 70, (byte) 0, (byte) 1, (byte) 0);
		Missile missile = new Missile((byte) 0, 100, 50, 20, (byte) 0, (byte) 0);
		Trap strike = new Trap(GameWorld.spriteSheet, 15, 70, (byte) 2, (byte) 0);
		GameWorld.sprites.addElement(enemy);
		GameWorld.units.addElement(unit);
		GameWorld.traps.addElement(trap);
		GameWorld.projectiles.addElement(missile);
		GameWorld.enemyTraps.addElement(strike);
		// The first call removes nothing; then each list is emptied by its own flag: active, alive
		// or finished.
		GameWorld.removeFinished();
		assertEquals(5, entities());
		enemy.active = false;
		unit.alive = false;
		trap.active = false;
		missile.finished = true;
		strike.alive = false;
		GameWorld.removeFinished();
		assertEquals(0, entities());
	}

	static int entities() {
		return GameWorld.sprites.size() + GameWorld.units.size() + GameWorld.traps.size()
				+ GameWorld.projectiles.size() + GameWorld.enemyTraps.size();
	}
}

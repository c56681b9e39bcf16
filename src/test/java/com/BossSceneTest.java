package com;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import game.enemy.WalkerEnemy;

public class BossSceneTest {

	@Before
	public void setUp() {
		// No stage is loaded here: each test loads its own.
		Emulator.game();
		ScriptPlayer.stopAll();
	}

	@Test
	public void bossFallsToTheUnitsAndTheStageIsWon() {
		GameWorld.loadStage((byte) 1, (byte) 4, "bgm4");
		WaveController boss = GameWorld.boss;
		assertNotNull(boss);
		// Painting once with the boss loaded makes any paint error fail the test.
		Emulator.paint();
		int spawned = 0;
		// Every 100 ticks gold is refilled to 999 and two units are placed, with the middle
		// argument cycling 0 to 4; at i = 700 it is 2.
		for (int i = 0; i < 40000 && GameWorld.battleState != 1; i++) {
			if (i % 100 == 0) {
				GameWorld.gold = 999;
				GameWorld.place(4, i / 100 % 5, 0);
				GameWorld.place(0, i / 100 % 5, 1);
			}
			// The peak sprite count shows the boss sent waves even if all are gone by the end.
			spawned = Math.max(spawned, GameWorld.sprites.size());
			Emulator.ticks(1);
		}
		assertSame(boss, GameWorld.boss);
		assertTrue(boss.defeated);
		assertEquals(1, GameWorld.battleState);
		assertTrue("the boss sends its waves", spawned > 0);
	}

	@Test
	public void aThrowWithNoUnitOnTheFieldEndsTheRound() {
		GameWorld.loadStage((byte) 1, (byte) 4, "bgm4");
		WaveController boss = GameWorld.boss;
		// The boss's fields are set straight; with no unit placed, state 5 must follow within 1000
		// ticks.
		boss.kind = 2;
		boss.limit = 24;
		boss.state = 1;
		boss.mainSprite.setAnimation(0);
		assertTrue(Emulator.tickUntil(() -> boss.state == 5, 1000));
	}

	@Test
	public void eachStageEventHasItsEffectAndEndsWithMissileReset() {
		for (int n = 0; n < 4; n++) {
			GameWorld.loadStage((byte) 0, (byte) 3, "bgm3");
			Sprite enemy = new WalkerEnemy(GameWorld.spriteSheet, 200, 70, (byte) 0, (byte) 1);
			GameWorld.sprites.addElement(enemy);
			// Cleared first so case 2 proves that applyEffect sets it.
			ScriptPlayer.modeThreeDone = false;
			GameWorld.applyEffect(n);
			assertTrue(GameCanvas.inputLocked);
			assertEquals(n, GameWorld.sceneState);
			switch (n) {
			case 0:
				assertEquals(150, enemy.cooldown);
				break;
			case 1:
				// A missile built with 20 gets damage 40 while this effect runs.
				assertEquals(40, new Missile((byte) 0, 0, 0, 20, (byte) 0, (byte) 0).damage);
				break;
			case 2:
				assertEquals(150, enemy.stunTimer);
				assertTrue(ScriptPlayer.modeThreeDone);
				break;
			case 3:
				assertTrue(Missile.piercing);
				break;
			}
			// After the scene ends, every effect must have undone itself: no scene state, input
			// free, damage scale 1, no piercing.
			assertTrue(Emulator.tickUntil(() -> GameWorld.scene == null, 400));
			assertEquals(-1, GameWorld.sceneState);
			assertFalse(GameCanvas.inputLocked);
			assertEquals(1, Missile.damageScale);
			assertFalse(Missile.piercing);
		}
	}
}

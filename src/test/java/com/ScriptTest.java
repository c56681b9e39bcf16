package com;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import script.ScriptEngine;

public class ScriptTest {

	GameWorld world;

	@Before
	public void setUp() {
		this.world = Emulator.game();
		ScriptPlayer.stopAll();
	}

	@Test
	public void openingScriptShowsTheVillageWaitsForKeysAndReachesTheFirstStage() {
		ScriptEngine.load(new byte[] { 0 }, true);
		assertTrue(Emulator.tickUntil(() -> GameWorld.overlayActive, 100));
		assertEquals(0, GameWorld.mapId);
		assertEquals(2, GameWorld.introSprites.length);
		Emulator.ticks(50);
		assertTrue("the dialog waits for a key", GameWorld.overlayActive);
		assertTrue(Emulator.tickUntil(() -> {
			if (GameWorld.overlayActive)
				MainMidlet.gameCanvas.keyPressed(Emulator.FIRE);
			return GameWorld.gameState == 5;
		}, 2000));
		assertEquals(0, GameWorld.levelIndex);
		assertEquals(0, GameWorld.stageIndex);
		Emulator.ticks(60);
		assertNotNull("the tutorial points at a cell", GameWorld.cursorSprite);
		Emulator.press(Emulator.RIGHT);
		Emulator.press(Emulator.FIRE);
		assertEquals("a unit placed where the tutorial points", 1, GameWorld.units.size());
		Emulator.ticks(1);
		assertEquals("then the script waits for gold", 6, ScriptPlayer.threshold);
		assertFalse(ScriptPlayer.ready);
	}

	@Test
	public void engineWaitsWhileACommandIsNotReady() {
		GameWorld.gold = 0;
		ScriptEngine.setScript("26|5\n40|0|7".getBytes());
		ScriptEngine.resume();
		Emulator.ticks(4);
		assertEquals(0, GameWorld.gold);
		Emulator.ticks(4);
		assertEquals(7, GameWorld.gold);
	}

	@Test
	public void conditionsAndVariablesChooseTheNextLine() {
		GameWorld.gold = 0;
		ScriptEngine.setScript("=|3|1\n?|3|1\n40|0|1\n?|3|2\n40|0|100\n40|0|10".getBytes());
		ScriptEngine.resume();
		Emulator.ticks(1);
		assertEquals(11, GameWorld.gold);
	}

	@Test
	public void oneCommandRunsNow() {
		GameWorld.gold = 0;
		assertTrue(ScriptPlayer.executeWithArgs(40, new int[] { 0, 5 }));
		assertEquals(5, GameWorld.gold);
		assertFalse("a waiting command is not done at once", ScriptPlayer.execute(26, 10));
	}
}

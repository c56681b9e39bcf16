/*
 * Checks the story script and ScriptEngine against the running game. The tutorial tests load
 * script 0 and answer its dialogs with FIRE until the battle, then place units and spawn enemies
 * to check where the script waits. Other tests feed small scripts through setScript and resume, or
 * run single commands through ScriptPlayer.
 */
package com;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import combat.turrets.Pursuer;
import script.ScriptEngine;
import util.GraphicsUtils;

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
		// The overlay shows within 100 ticks, and 50 ticks later it is still up because the dialog
		// waits for a key.
		assertTrue(Emulator.tickUntil(() -> GameWorld.overlayActive, 100));
		assertEquals(0, GameWorld.mapId);
		assertEquals(2, GameWorld.introSprites.length);
		Emulator.ticks(50);
		assertTrue("the dialog waits for a key", GameWorld.overlayActive);
		answerTheDialogsUntilTheBattle();
		assertEquals(0, GameWorld.levelIndex);
		assertEquals(0, GameWorld.stageIndex);
		Emulator.ticks(60);
		assertNotNull("the tutorial points at a cell", GameWorld.cursorSprite);
		Emulator.press(Emulator.RIGHT);
		Emulator.press(Emulator.FIRE);
		assertEquals("a unit placed where the tutorial points", 1, GameWorld.units.size());
		Emulator.ticks(1);
		// After the placement the script stops at a gold threshold of 6, and ScriptPlayer is not
		// ready.
		assertEquals("then the script waits for gold", 6, ScriptPlayer.threshold);
		assertFalse(ScriptPlayer.ready);
	}

	/**
	 * Presses FIRE on any tick that shows the overlay; keyPressed alone adds no tick, since
	 * tickUntil does the stepping.
	 */
	static void answerTheDialogsUntilTheBattle() {
		assertTrue(Emulator.tickUntil(() -> {
			if (GameWorld.overlayActive)
				MainMidlet.gameCanvas.keyPressed(Emulator.FIRE);
			return GameWorld.gameState == 5;
		}, 2000));
	}

	@Test
	public void aLostTryDuringTheArcherStepStillPlacesTheArcher() {
		placeTheBowl();
		assertEquals("the script chose the archer", 1, GameWorld.selectedSlot());
		// The same spawn that makes BattleTest lose removes the unit placed so far.
		GameWorld.spawnEnemy((byte) 0, (byte) 8, (byte) 0, (byte) 1);
		Emulator.ticks(2);
		assertEquals("a lost try", 0, GameWorld.units.size());
		moveAndPlace(2, 3);
		assertEquals(1, GameWorld.units.size());
		assertTrue(GameWorld.units.elementAt(0) instanceof Pursuer);
		Emulator.ticks(1);
		assertEquals("the script waits for a defeat", 1, ScriptPlayer.mode);
		assertFalse(ScriptPlayer.ready);
	}

	/** The tutorial until it points at the archer's cell: the bowl placed where it points. */
	static void placeTheBowl() {
		ScriptEngine.load(new byte[] { 0 }, true);
		assertTrue(Emulator.tickUntil(() -> GameWorld.overlayActive, 100));
		answerTheDialogsUntilTheBattle();
		Emulator.ticks(60);
		moveAndPlace(0, 1);
		// Enough gold for the next placement, whatever the first one cost.
		GameWorld.gold = 10;
		assertTrue(Emulator.tickUntil(() -> GameWorld.cursorSprite != null, 100));
	}

	/**
	 * Cursor moves are relative to where the cursor is, and each press also steps one tick.
	 */
	static void moveAndPlace(int down, int right) {
		for (int i = 0; i < down; i++)
			Emulator.press(Emulator.DOWN);
		for (int i = 0; i < right; i++)
			Emulator.press(Emulator.RIGHT);
		Emulator.press(Emulator.FIRE);
	}

	@Test
	public void afterALostTryWhileTheTutorialWaitsTheArcherCanBePlacedAgain() {
		placeTheBowl();
		moveAndPlace(2, 2);
		Emulator.ticks(1);
		assertEquals("the script waits for a defeat", 1, ScriptPlayer.mode);
		GameWorld.spawnEnemy((byte) 0, (byte) 8, (byte) 0, (byte) 1);
		Emulator.ticks(2);
		assertEquals("a lost try", 0, GameWorld.units.size());
		moveAndPlace(2, 3);
		assertEquals(1, GameWorld.units.size());
		assertTrue(Emulator.tickUntil(() -> GameWorld.messageShown, 1500));
	}

	@Test
	public void theFirstStageWaitsForTheTrapAndItsStunThenTheStoryGoesOn() {
		placeTheBowl();
		moveAndPlace(2, 2);
		assertTrue(Emulator.tickUntil(() -> GameWorld.cursorSprite != null, 1500));
		Emulator.ticks(1500);
		assertEquals("no end under the trap hint", 5, GameWorld.gameState);
		moveAndPlace(0, 3);
		assertEquals(1, GameWorld.traps.size());
		assertTrue(Emulator.tickUntil(() -> GameWorld.stageIndex == 3, 4000));
	}

	@Test
	public void afterTheTutorialTheStoryGoesThroughTheOtherStagesInOrder() throws Exception {
		String script = new String(GraphicsUtils.readBytes("/scripts/0.txt"), "UTF-8");
		// Skips the four characters of the marker and one more, so the script resumes just after
		// the tutorial.
		ScriptEngine.setScript(script.substring(script.indexOf("31|3") + 5).getBytes("UTF-8"));
		ScriptEngine.resume();
		int[][] stages = { { 0, 3 }, { 0, 5 }, { 1, 1 }, { 1, 2 }, { 1, 4 } };
		for (int[] stage : stages) {
			// A win is faked; the script must then load the next stage, which brings battleState
			// back to 0.
			GameWorld.battleState = 1;
			assertTrue(Emulator.tickUntil(() -> GameWorld.battleState == 0, 200));
			assertEquals(stage[0], GameWorld.levelIndex);
			assertEquals(stage[1], GameWorld.stageIndex);
		}
	}

	@Test
	public void engineWaitsWhileACommandIsNotReady() {
		GameWorld.gold = 0;
		// The first command holds the engine: after 4 ticks gold is still 0, and only within 8
		// ticks does the second command give 7.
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
		// Traced in one tick: variable 3 is set to 1, the first test holds so 1 gold is added, the
		// second fails so the 100 line is skipped, then 10 is added for 11.
		ScriptEngine.setScript("=|3|1\n?|3|1\n40|0|1\n?|3|2\n40|0|100\n40|0|10".getBytes());
		ScriptEngine.resume();
		Emulator.ticks(1);
		assertEquals(11, GameWorld.gold);
	}

	@Test
	public void aPanOfFewerThan24PixelsStillArrives() {
		GameWorld.viewX = 0;
		GameWorld.viewY = 0;
		// The move is not done at once; it must still reach -10, 5 although each offset is under
		// 24.
		assertFalse(ScriptPlayer.executeWithArgs(14, new int[] { 1, -10, 5 }));
		assertTrue(Emulator.tickUntil(() -> ScriptPlayer.ready, 50));
		assertEquals(-10, GameWorld.viewX);
		assertEquals(5, GameWorld.viewY);
		// Put back so later tests start from the usual view.
		GameWorld.viewY = 0;
	}

	@Test
	public void oneCommandRunsNow() {
		GameWorld.gold = 0;
		assertTrue(ScriptPlayer.executeWithArgs(40, new int[] { 0, 5 }));
		assertEquals(5, GameWorld.gold);
		// A waiting command returns false at once.
		assertFalse("a waiting command is not done at once", ScriptPlayer.execute(26, 10));
	}
}

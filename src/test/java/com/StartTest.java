/*
 * Checks that the MIDlet gets past the splash, that its timer ticks once shown, and that it paints
 * without error.
 */
package com;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {

	@Test
	public void midletGetsPastTheSplashToATickingGameWorld() {
		GameWorld world = Emulator.game();
		assertSame(world, Emulator.current());
		int before = GameWorld.gameTimer;
		world.showNotify();
		assertTrue(Emulator.until(() -> GameWorld.gameTimer > before + 5, 3000));
		world.hideNotify();
		Emulator.paint();
	}
}

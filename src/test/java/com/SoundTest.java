package com;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import Audio.SoundManager;
import Audio.SoundThread;

public class SoundTest {

	/**
	 * As in the emulator's window, the game's classes come through MicroEmulator's own
	 * class loader here: it finds resources from any class, as a handset does
	 * (SoundManager opens the sounds through Thread's class).
	 */
	@Test
	public void stageMusicPlaysLoopingAndStopsWithTheStage() throws Exception {
		// Without the system class loader flag, MicroEmulator loads the game through its own
		// loader, so the game's fields are reached by reflection.
		Headless.main(new String[] { "--quiet", "--resizableDevice", "320", "240", "com.MainMidlet" });
		ClassLoader game = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
		assertNotSame(getClass().getClassLoader(), game);
		Field canvas = game.loadClass("com.MainMidlet").getField("gameCanvas");
		assertTrue(Emulator.until(() -> get(canvas) != null && Emulator.current() == get(canvas), 15000));
		// as Emulator.game() does: the game's thread and script held, so only the stage plays
		Emulator.idle();
		Method hide = game.loadClass("com.GameCanvas").getDeclaredMethod("hideNotify");
		hide.setAccessible(true);
		hide.invoke(get(canvas));
		Emulator.sleep(100);
		game.loadClass("com.ScriptPlayer").getMethod("stopAll").invoke(null);
		Class<?> world = game.loadClass("com.GameWorld");
		// Slot 18 is the one this test expects the stage music to use.
		boolean[] playing = (boolean[]) game.loadClass("Audio.SoundManager").getField("state").get(null);
		world.getMethod("loadStage", byte.class, byte.class, String.class).invoke(null, (byte) 0, (byte) 3, "bgm3");
		assertTrue(Emulator.until(() -> playing[18], 3000));
		Object player = ((Object[]) game.loadClass("Audio.SoundManager").getField("sound_players").get(null))[18];
		assertEquals(Player.STARTED, ((Player) player).getState());
		// Resetting the scene must stop the music it started.
		world.getMethod("resetScene").invoke(null);
		assertFalse(playing[18]);
		// Quitting makes the next Emulator.game start a MIDlet of its own.
		game.loadClass("com.MainMidlet").getMethod("quit").invoke(null);
	}

	@Test
	public void aSoundAskedForWhileAnotherStartsIsStillPlayed() throws Exception {
		SoundThread sound = new SoundThread(false);
		// a thread class of the tests' loader: SoundManager finds the sounds through it
		Thread thread = new Thread(sound) {
		};
		thread.setDaemon(true);
		Field manager = SoundThread.class.getDeclaredField("sm");
		manager.setAccessible(true);
		// Holding the manager's monitor keeps the started thread blocked while the second request
		// is made.
		synchronized (manager.get(sound)) {
			sound.requestPlay(16, -1);
			thread.start();
			// Waiting for BLOCKED makes sure request 17 arrives while the thread is busy with 16.
			assertTrue(Emulator.until(() -> thread.getState() == Thread.State.BLOCKED, 3000));
			sound.requestPlay(17, -1);
		}
		assertTrue(Emulator.until(() -> SoundManager.state[17], 3000));
		sound.releaseSound(16);
		sound.releaseSound(17);
	}

	/**
	 * Reads a static field and turns an access error into a test failure.
	 */
	static Object get(Field f) {
		try {
			return f.get(null);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void hideNotifyStopsTheTick() {
		GameWorld world = Emulator.game();
		world.showNotify();
		int before = GameWorld.gameTimer;
		assertTrue(Emulator.until(() -> GameWorld.gameTimer > before, 3000));
		world.hideNotify();
		// The 100 ms let a tick that is already running finish; after that the timer must not move
		// for 300 ms.
		Emulator.sleep(100);
		int paused = GameWorld.gameTimer;
		Emulator.sleep(300);
		assertEquals(paused, GameWorld.gameTimer);
	}

	@Test
	public void leavingFromTheMenuEndsTheMidlet() {
		Emulator.game();
		ScriptPlayer.stopAll();
		GameWorld.loadStage((byte) 0, (byte) 3, "bgm3");
		// With the menu open, 10 ticks leave the battle timer as it was; DOWN then FIRE picks the
		// entry that ends the MIDlet.
		Emulator.press(Emulator.SOFT1);
		assertTrue(GameWorld.menuOpen);
		int timer = GameWorld.battleTimer;
		Emulator.ticks(10);
		assertEquals("the menu holds the battle", timer, GameWorld.battleTimer);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		assertNull(MainMidlet.instance);
	}
}

package com;

import java.awt.image.BufferedImage;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Test harness: runs a MIDlet in MicroEmulator, headless, in this JVM.
 * MIDlet classes come from the system class loader, so tests see the
 * same static fields as the game.
 */
public final class Emulator {

	// MIDP key codes of the emulated device (digits are '0'..'9', '*', '#')
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4,
			FIRE = -5, SOFT1 = -6;

	/**
	 * Written by whichever thread dies, read by the test thread.
	 */
	static volatile Throwable failure;

	private Emulator() {
	}

	/** Starts the MIDlet (320x240 display); returns once startApp is done and the events queued so far are handled. */
	public static MIDlet start(String midletClass) {
		// Set before the MIDlet starts, so a failure in any of its threads is kept and reported by
		// check().
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
			failure = e;
			e.printStackTrace();
		});
		// Reset on each start, so an old failure does not fail a later test.
		failure = null;
		Headless.main(new String[] { "--usesystemclassloader", "--quiet",
				"--resizableDevice", "320", "240", midletClass });
		MIDlet m = MIDletBridge.getCurrentMIDlet();
		if (m == null || !m.getClass().getName().equals(midletClass))
			throw new AssertionError("MIDlet did not start: " + midletClass);
		idle();
		return m;
	}

	public static Display display() {
		return Display.getDisplay(MIDletBridge.getCurrentMIDlet());
	}

	public static Displayable current() {
		return display().getCurrent();
	}

	/** Waits until the event thread has handled the events queued so far, and those they queued (paint after setCurrent). */
	public static void idle() {
		onEventThread(() -> {
		});
		onEventThread(() -> {
		});
	}

	/** Runs r on the event thread, in turn with key and paint events; waits for it. */
	public static void onEventThread(Runnable r) {
		CountDownLatch done = new CountDownLatch(1);
		display().callSerially(() -> {
			try {
				r.run();
			} finally {
				done.countDown();
			}
		});
		// The wait is cut into 20 ms polls, so a dead game thread fails the test at once rather
		// than after the 10 s limit.
		long end = System.currentTimeMillis() + 10000;
		try {
			while (!done.await(20, TimeUnit.MILLISECONDS)) {
				check();
				if (System.currentTimeMillis() > end)
					throw new AssertionError("event thread stuck");
			}
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		check();
	}

	/** Paints the current Canvas into a new image on the event thread; unlike a repaint (whose errors MicroEmulator only prints), paint errors fail the caller. */
	public static BufferedImage paint() {
		Displayable d = current();
		Image img = Image.createImage(d.getWidth(), d.getHeight());
		Throwable[] err = new Throwable[1];
		onEventThread(() -> {
			try {
				Class<?> c = d.getClass();
				Method m = null;
				// getDeclaredMethod sees only a class's own methods, so the search climbs the
				// superclasses to where paint is declared. paint is protected, hence
				// setAccessible.
				while (m == null) {
					try {
						m = c.getDeclaredMethod("paint", Graphics.class);
					} catch (NoSuchMethodException e) {
						c = c.getSuperclass();
					}
				}
				m.setAccessible(true);
				m.invoke(d, img.getGraphics());
			} catch (InvocationTargetException e) {
				// Keeps the exception paint itself threw, not the reflection wrapper.
				err[0] = e.getCause();
			} catch (Exception e) {
				err[0] = e;
			}
		});
		if (err[0] != null)
			throw new AssertionError("paint failed", err[0]);
		// The cast holds on the J2SE device the emulator runs here.
		return (BufferedImage) ((J2SEMutableImage) img).getImage();
	}

	/** Polls cond until it holds or ms pass; returns whether it held. */
	public static boolean until(BooleanSupplier cond, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!cond.getAsBoolean()) {
			// Calling check() first makes a dead game thread fail fast instead of waiting out ms.
			check();
			if (System.currentTimeMillis() > end)
				return false;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		return true;
	}

	/** Fails with the first exception a game or emulator thread died of. */
	public static void check() {
		if (failure != null)
			throw new AssertionError("uncaught in a MIDlet thread", failure);
	}

	/** The running game, started once (again after a quit), its thread paused: tests step it. */
	public static GameWorld game() {
		// Starts again when there is no game, another MIDlet is current, or the canvas is not yet
		// a GameWorld. The old script players are stopped first.
		if (MainMidlet.instance == null || MainMidlet.instance != MIDletBridge.getCurrentMIDlet()
				|| !(MainMidlet.gameCanvas instanceof GameWorld)) {
			if (MainMidlet.gameCanvas != null)
				ScriptPlayer.stopAll();
			MainMidlet.startScreen = null;
			MainMidlet.gameCanvas = null;
			start("com.MainMidlet");
			if (!until(() -> MainMidlet.gameCanvas != null && current() == MainMidlet.gameCanvas, 15000))
				throw new AssertionError("no GameWorld after the splash");
		}
		GameWorld w = (GameWorld) MainMidlet.gameCanvas;
		idle();
		// Pauses the game's own loop so only the tests step it; the sleep gives that loop time to
		// stop.
		w.hideNotify();
		sleep(100);
		return w;
	}

	/** Steps the paused game n ticks. */
	public static void ticks(int n) {
		for (int i = 0; i < n; i++)
			MainMidlet.gameCanvas.step();
	}

	/** Steps until cond holds, max ticks at most; returns whether it held. */
	public static boolean tickUntil(BooleanSupplier cond, int max) {
		// cond is checked before each step, so no step is taken when it already holds.
		for (int i = 0; i < max && !cond.getAsBoolean(); i++)
			MainMidlet.gameCanvas.step();
		return cond.getAsBoolean();
	}

	/** Presses a key (as the handset's event thread does) and steps one tick. */
	public static void press(int code) {
		// Called on the test thread; the tick after it sees the key.
		MainMidlet.gameCanvas.keyPressed(code);
		ticks(1);
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}

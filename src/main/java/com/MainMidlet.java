package com;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * MainMidlet: MIDlet entry point.
 * Holds global static references to game canvases and handles app lifecycle.
 */
public class MainMidlet extends MIDlet {

    /** The running game canvas (null before the game starts). */
    public static GameCanvas gameCanvas = null;

    /** The splash / start screen canvas. */
    public static SplashCanvas startScreen = null;

    /** Singleton reference to this MIDlet instance. */
    public static MainMidlet instance;

    public MainMidlet() {
        instance = this;
        // Show the splash screen on startup
        if (startScreen == null) {
            startScreen = new SplashCanvas();
            Display.getDisplay(this).setCurrent(startScreen);
        }
    }

    public final void startApp() {
    }

    public final void pauseApp() {
        if (gameCanvas != null) {
            gameCanvas.hideNotify();
        }
    }

    public final void destroyApp(boolean flag) {
    }

    /** Exits the application. */
    public static final void quit() {
        instance.notifyDestroyed();
        instance = null;
    }
}

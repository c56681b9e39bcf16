package com;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import Audio.SoundThread;
import com.nokia.mid.ui.FullCanvas;
import d2.AnimSprite;
import d2.SpriteData;
import util.GraphicsUtils;

/**
 * GameCanvas: the game's full screen canvas.
 * Holds the state the entities share, runs the game thread at a fixed tick
 * and keeps the keys pressed since the last tick.
 */
public abstract class GameCanvas extends FullCanvas implements Runnable {

    /** The one sprite bank. */
    public static SpriteData spriteSheet;

    /** The view offset that everything is drawn at. */
    public static short viewX;
    public static short viewY;

    /** Field layout: lanes of 8 tiles; fieldTop is the y of lane 0. */
    public static int laneCount;
    public static int tileWidth;
    public static int tileHeight;
    public static int fieldTop;
    public static int tileOriginX;

    /** Track tiles, 16 a lane, one per half tile; null for a flat field. */
    public static byte[] tileInfo;

    /** Y offsets of the flat tile types 0, -1, -2, ... */
    public static byte[] laneOffsets;

    /** 0: enemies come from the right, 1: from the left. */
    public static byte scrollDirection;

    public static byte levelIndex;
    public static byte stageIndex;

    /** 5 while a battle runs. */
    public static int gameState;
    public static int gameMode;
    public static boolean reducedBonus;
    public static int[] upgradeLevels = new int[3];

    /** Jump arc of hopping enemies. */
    public static final int gravity = 30;

    public static short gold;
    public static int score;
    public static int bonusScore;
    public static AnimSprite coinIcon;

    /** The enemies (Sprite) and the missiles. */
    public static Vector sprites = new Vector();
    public static Vector projectiles = new Vector();

    /** Held by a Scene while it shows. */
    public static boolean inputLocked;
    public static boolean sceneActive;
    public static boolean sceneSettled;

    public static int dialogIndex = -1;
    public static byte[] dialogData;
    public static Object dialogExtra;

    /** One sound thread a sound, index = sound index. */
    public static SoundThread[] soundThreads = new SoundThread[28];

    /** The running canvas, which shows the notices. */
    public static GameCanvas messages;

    /** The lines of /text.txt, read on the first notice. */
    static String[] texts;
    static String notice;
    static int noticeTimer;

    /** Milliseconds a tick. */
    static int tickDelay = 40;

    private static int pressed;
    private static int keys;
    boolean paused;

    public GameCanvas() {
        messages = this;
        for (int i = 0; i < soundThreads.length; i++) {
            soundThreads[i] = new SoundThread(false);
            new Thread(soundThreads[i]).start();
        }
    }

    /** One step of the game. */
    protected abstract void tick();

    public final void run() {
        while (MainMidlet.instance != null) {
            long start = System.currentTimeMillis();
            if (!this.paused) {
                step();
                repaint();
                serviceRepaints();
            }
            long left = tickDelay - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(left > 0 ? left : 1);
            } catch (InterruptedException e) {
            }
        }
    }

    /** One tick with the keys pressed since the last one. */
    final void step() {
        keys = takeKeys();
        try {
            tick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static synchronized int takeKeys() {
        int k = pressed;
        pressed = 0;
        return k;
    }

    /** True if a key of mask was pressed since the last tick. */
    public static final boolean checkKey(int mask) {
        return (keys & mask) != 0;
    }

    /** Bits: 0 up, 1 down, 2 left, 3 right, 4 fire, 5 soft keys, 8 '*', 9 '#', 10-19 keys 0-9. */
    protected void keyPressed(int code) {
        int bit = 0;
        if (code >= '0' && code <= '9') {
            bit = 1 << (code - '0' + 10);
        } else if (code == '*') {
            bit = 256;
        } else if (code == '#') {
            bit = 512;
        } else if (code >= -7 && code <= -1) {
            bit = 1 << (code == -7 ? 5 : -code - 1);
        }
        synchronized (GameCanvas.class) {
            pressed |= bit;
        }
    }

    protected void hideNotify() {
        this.paused = true;
    }

    protected void showNotify() {
        this.paused = false;
    }

    public static final boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    public static final boolean containsPoint(int px, int py, int x, int y, int w, int h) {
        return px >= x && px < x + w && py >= y && py < y + h;
    }

    /** Y offset of a flat tile type (0, -1, -2, ...). */
    public static final int laneOffset(byte type) {
        return laneOffsets[-type];
    }

    /** Shows notice id of /text.txt ("id|text" lines) for a while. */
    public final void show(int id) {
        if (texts == null) {
            texts = GraphicsUtils.lines(GraphicsUtils.readBytes("/text.txt"));
        }
        for (int i = 0; i < texts.length; i++) {
            if (texts[i].startsWith(id + "|")) {
                notice = texts[i].substring(texts[i].indexOf('|') + 1);
                noticeTimer = 40;
            }
        }
    }

    /** Draws text lines in a box. */
    static void drawBox(Graphics g, String[] lines, int x, int y, int w) {
        int h = lines.length * SplashCanvas.font.getHeight() + 8;
        g.setColor(0x202040);
        g.fillRect(x, y, w, h);
        g.setColor(0xFFFFFF);
        g.drawRect(x, y, w - 1, h - 1);
        g.setFont(SplashCanvas.font);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], x + 4, y + 4 + i * SplashCanvas.font.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
    }
}

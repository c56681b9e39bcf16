/*
 * Runs the game on the canvas tick: each tick either advances the script player or steps the
 * script engine, then handles the pause menu and, while gameState is 5, the battle. loadStage
 * starts a battle by reading a stage file into the shared field layout, slots, prices and wave
 * table. updateBattle then issues waves into spawnQueue, lets queued enemies enter, updates every
 * entity list, drops finished entities and decides loss, win or retry. Input moves a cursor over
 * an 8-column grid, and place spends gold to add units or traps. paint draws the map, entities,
 * HUD, boxes and curtain in a fixed back-to-front order.
 */
package com;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import Audio.SoundManager;
import combat.traps.ContactTrap;
import combat.traps.FuseTimer;
import combat.traps.Roller;
import combat.traps.Shooter;
import combat.traps.SpikeTrap;
import combat.traps.Turret;
import combat.turrets.Chaser;
import combat.turrets.Gunner;
import combat.turrets.IdleBomb;
import combat.turrets.Pursuer;
import combat.turrets.ScatterTurret;
import combat.turrets.Seeker;
import d2.AnimSprite;
import d2.SpriteData;
import game.enemy.CrawlerEnemy;
import game.enemy.DroppingEnemy;
import game.enemy.HoppingEnemy;
import game.enemy.RunnerEnemy;
import game.enemy.WalkerEnemy;
import script.ScriptEngine;
import util.GraphicsUtils;

/**
 * GameWorld: the game. Runs the script, the story maps and the battles,
 * and draws them.
 */
public final class GameWorld extends GameCanvas {

    // ---- story ----
    public static Image mapImage;
    public static byte mapId;
    public static AnimSprite[] introSprites;
    public static boolean pendingFlag;
    /**
     * Curtain step: 0 shows no curtain; changeScene sets 1, and tick raises it by one each tick
     * until it rests at 12.
     */
    public static int stepIndex;
    public static int flashColor;
    /**
     * Index into SoundManager.sounds and soundThreads of the music now playing, or -1; stopMusic
     * uses it to stop just that channel.
     */
    public static int activeChannel = -1;
    public static String[] dialogLines;
    public static AnimSprite[] faceSprites;
    public static AnimSprite[] nameSprites;
    public static AnimSprite[] iconSprites;
    public static byte[] slotIds;
    public static boolean overlayActive;
    public static String[] messageLines;
    public static boolean messageShown;
    public static boolean menuOpen;
    /**
     * 0 or 1, the highlighted entry of the pause menu; updateMenu flips it with 1 - menuIndex.
     */
    public static int menuIndex;
    public static int gameTimer;
    public static AnimSprite cursorSprite;
    /**
     * Pixel top-left of the cursor cell, recomputed by placeCursor from cursorCol and cursorLane.
     */
    public static int cursorX;
    public static int cursorY;
    public static int[] stats = new int[2];
    public static int[] taskFlags = new int[1];
    public static int[] counters = new int[4];
    public static int eventIndex;
    public static int charIndex;
    public static boolean displayToggle;
    /**
     * selectedSlot sums selectedCol, selectedRow and altMode; loadStage and each slot change zero
     * the column and the flag, leaving the row to name the slot.
     */
    public static byte selectedCol;
    public static byte selectedRow;
    public static boolean altMode;
    /**
     * Ticks the pause still runs; tick counts it down only while pauseActive, and with pauseMode 1
     * the battle is skipped on each of those ticks.
     */
    public static int pauseFrames;
    public static int pauseMode;
    public static boolean pauseActive;
    public static boolean cutsceneActive;

    // ---- battle ----
    /** The player's units (Enemy), traps (Spawner) and the waves' Traps. */
    public static Vector units = new Vector();
    public static Vector traps = new Vector();
    public static Vector enemyTraps = new Vector();
    /** Enemies waiting to enter: {kind, column from the entrance, ticks to wait, lane}. */
    public static Vector spawnQueue = new Vector();
    public static WaveController boss;
    public static Scene scene;
    /** 0 running, 1 won. */
    public static int battleState;
    public static int sceneState = -1;
    public static int stageType;
    /**
     * Raised by place for each unit (slot kinds below 6) and zeroed by resetScene.
     */
    public static short enemyCount;
    public static int battleTimer;
    /**
     * Ticks since the last stage event was shown, compared against Scene.durations.
     */
    static int sceneTimer;
    /**
     * Ticks the stage title stays on screen; loadStage sets it to 40.
     */
    static int textTimer;
    /**
     * Price per slot, parallel to slotIds and iconSprites.
     */
    static short[] prices;
    /**
     * Wave rows as read from the stage file, {tick, kind, lane, column}, issued in array order.
     */
    static int[][] waves;
    /**
     * Index of the first wave row not yet issued.
     */
    static int nextWave;
    /**
     * Music name of the running stage, kept so a lost try can reload the stage with the same
     * music.
     */
    static String music;
    /**
     * Cursor column 0-7 and lane 0 to laneCount - 1, clamped by updateInput.
     */
    static int cursorCol;
    static int cursorLane;

    /**
     * Gates the script: until isReady is true, tick drives ScriptPlayer.update instead of
     * ScriptEngine.step.
     */
    ScriptPlayer player;

    public GameWorld() {
        // The sprite bank has to exist before any AnimSprite below is built, since each one is
        // built on it.
        spriteSheet = new SpriteData("/sprites.txt");
        coinIcon = new AnimSprite(spriteSheet, 36, false);
        coinIcon.setPosition(250, 6);
        faceSprites = newSprites(3, 20);
        nameSprites = newSprites(6, 19);
        // Only the last name sprite gets a frame of its own; the others keep frame 19 from
        // newSprites.
        nameSprites[5].setFrame(28);
        displayToggle = true;
        this.player = new ScriptPlayer();
        ScriptEngine.resume();
        // Started last, so the game thread's first tick sees the sprites, the script player and
        // the resumed engine.
        new Thread(this).start();
    }

    /**
     * Builds n sprites of bank id 2, all on the same frame at screen point (4, 150).
     */
    private static AnimSprite[] newSprites(int n, int frame) {
        AnimSprite[] s = new AnimSprite[n];
        for (int i = 0; i < n; i++) {
            s[i] = new AnimSprite(spriteSheet, 2, false);
            s[i].setFrame(frame);
            s[i].setPosition(4, 150);
        }
        return s;
    }

    protected final void tick() {
        // The script player runs until it is ready; only then does the script engine step.
        if (!this.player.isReady()) {
            ScriptPlayer.update();
        } else {
            ScriptEngine.step();
        }
        gameTimer++;
        // Moves a running curtain on: 0 stays 0 and 12 stays 12.
        if (stepIndex > 0 && stepIndex < 12) {
            stepIndex++;
        }
        if (textTimer > 0) {
            textTimer--;
        }
        if (noticeTimer > 0) {
            noticeTimer--;
        }
        // Animation 4 of the coin plays once; when advance reports its end, the coin goes back to
        // animation 0.
        if (coinIcon.getAnimation() == 4 && coinIcon.advance(false)) {
            coinIcon.setAnimation(0);
        }
        // Input is free only when neither the canvas nor the script player holds it.
        boolean free = !inputLocked && !ScriptPlayer.inputLocked;
        // An open menu takes the whole tick, so the battle freezes until it closes.
        if (menuOpen) {
            updateMenu();
            return;
        }
        // Bit 32 is the soft keys in keyPressed's mask.
        if (free && !ScriptPlayer.optionOff && checkKey(32)) {
            menuOpen = true;
            menuIndex = 0;
            return;
        }
        if (gameState != 5) {
            return;
        }
        if (free) {
            updateInput();
        }
        // The flag is tested before the count-down, so pauseFrames 3 with pauseMode 1 skips the
        // battle on 3 ticks: the counter goes 2, 1, 0 and the third tick still returns.
        // pauseFrames has to be set before startPause; from 0 it goes to -1 and the pause lasts
        // one tick.
        if (pauseActive) {
            pauseActive = --pauseFrames > 0;
            if (pauseMode == 1) {
                return;
            }
        }
        updateBattle();
    }

    private static void updateMenu() {
        // Each mask joins a direction bit and a digit bit: 4097 is up (bit 0) with '2' (bit 12),
        // 262146 is down (bit 1) with '8' (bit 18), and 32784 is fire (bit 4) with '5' (bit 15).
        if (checkKey(4097 | 262146)) {
            menuIndex = 1 - menuIndex;
        } else if (checkKey(32 | 32784)) {
            menuOpen = false;
            // A soft key only closes the menu; quitting needs entry 1 chosen with fire or '5'.
            if (menuIndex == 1 && checkKey(32784)) {
                MainMidlet.quit();
            }
        }
    }

    /** Moves the cursor (arrows, 2/4/6/8), changes the slot ('*', '#'), places (fire, 5). */
    private static void updateInput() {
        // Only the first matching key acts in a tick; 16388 is left with '4' and 65544 is right
        // with '6'.
        if (checkKey(4097)) {
            cursorLane = Math.max(0, cursorLane - 1);
        } else if (checkKey(262146)) {
            cursorLane = Math.min(laneCount - 1, cursorLane + 1);
        } else if (checkKey(16388)) {
            cursorCol = Math.max(0, cursorCol - 1);
        } else if (checkKey(65544)) {
            cursorCol = Math.min(7, cursorCol + 1);
        } else if (checkKey(768) && slotIds.length > 0) {
            int slot = (selectedSlot() + (checkKey(256) ? slotIds.length - 1 : 1)) % slotIds.length;
            selectedCol = 0;
            altMode = false;
            selectedRow = (byte) slot;
        } else if (checkKey(32784)) {
            place(selectedSlot(), cursorLane, cursorCol);
        }
        // Runs on every free tick, whether or not a key moved the cursor.
        placeCursor();
    }

    /** The cursor's cell top-left, as script command 37 reckons it. */
    private static void placeCursor() {
        cursorX = tileOriginX + cursorCol * tileWidth;
        // The cell box starts two thirds of a tile above the lane's baseline: fieldTop 100,
        // tileHeight 30 and lane 2 give 100 - 20 + 60 = 140.
        cursorY = fieldTop - tileHeight * 2 / 3 + cursorLane * tileHeight;
    }

    static int selectedSlot() {
        return selectedCol + selectedRow + (altMode ? 1 : 0);
    }

    /** Places the unit or trap of a slot on a cell when gold pays for it. */
    static boolean place(int slot, int lane, int col) {
        // Gold is checked before anything changes, so a refused placement costs nothing.
        if (slot >= slotIds.length || gold < prices[slot]) {
            return false;
        }
        gold -= prices[slot];
        // x is the column's centre and y the lane's baseline; cell packs lane and column as lane *
        // 8 + col, so lane 2, column 3 gives 19.
        int x = tileOriginX + col * tileWidth + tileWidth / 2;
        int y = fieldTop + lane * tileHeight;
        byte cell = (byte) (lane * 8 + col);
        SpriteData s = spriteSheet;
        // Kinds 0 to 5 become units in units, and 6 and up become traps in traps; any kind above
        // 10 falls to Turret.
        switch (slotIds[slot]) {
            case 0: units.addElement(new IdleBomb(s, x, y, cell, scrollDirection)); break;
            case 1: units.addElement(new Pursuer(s, x, y, cell, scrollDirection)); break;
            case 2: units.addElement(new Chaser(s, x, y, cell, scrollDirection)); break;
            case 3: units.addElement(new ScatterTurret(s, x, y, cell, scrollDirection)); break;
            case 4: units.addElement(new Gunner(s, x, y, cell, scrollDirection)); break;
            case 5: units.addElement(new Seeker(s, x, y, cell, scrollDirection)); break;
            case 6: traps.addElement(new Shooter(s, x, y, (byte) lane, (byte) col, scrollDirection)); break;
            case 7: traps.addElement(new ContactTrap(s, x, y, (byte) lane, (byte) col, scrollDirection)); break;
            case 8: traps.addElement(new FuseTimer(s, x, y, (byte) lane, (byte) col, scrollDirection)); break;
            case 9: traps.addElement(new Roller(s, x, y, (byte) lane, scrollDirection)); break;
            case 10: traps.addElement(new SpikeTrap(s, x, y, (byte) lane, (byte) col, scrollDirection)); break;
            default: traps.addElement(new Turret(s, x, y, (byte) lane, (byte) col, scrollDirection)); break;
        }
        if (slotIds[slot] < 6) {
            enemyCount++;
        }
        return true;
    }

    /** Queues an enemy (kind 0-4) or a Trap (kind 5) for a lane. */
    public static final void spawnEnemy(byte kind, byte column, byte wait, byte lane) {
        // A fresh array is stored for each call, and updateBattle counts its wait entry down in
        // place.
        spawnQueue.addElement(new byte[] { kind, column, wait, lane });
    }

    private static void enter(byte[] e) {
        // column counts tiles from the entrance: with scroll 0 the enemy starts at origin +
        // tileWidth * (8 - column), so tileWidth 32, origin 16 and column 0 give 272, the right
        // edge of the 8 tiles; with scroll 1, column 0 is the left edge.
        int x = tileOriginX + (scrollDirection == 0 ? tileWidth * (8 - e[1]) : tileWidth * e[1]);
        int y = fieldTop + e[3] * tileHeight;
        // Enemies face away from the side they come from.
        byte facing = (byte) (1 - scrollDirection);
        switch (e[0]) {
            case 0: sprites.addElement(new WalkerEnemy(spriteSheet, x, y, e[3], facing)); break;
            case 1: sprites.addElement(new HoppingEnemy(spriteSheet, x, y, e[3], facing)); break;
            case 2: sprites.addElement(new CrawlerEnemy(spriteSheet, x, y, e[3], facing)); break;
            case 3: sprites.addElement(new DroppingEnemy(spriteSheet, x, y, e[3], facing)); break;
            case 4: sprites.addElement(new RunnerEnemy(spriteSheet, x, y, e[3], facing)); break;
            default:
                // A trap sits half a tile further into the field than an enemy of the same column.
                x += scrollDirection == 0 ? -tileWidth / 2 : tileWidth / 2;
                enemyTraps.addElement(new Trap(spriteSheet, x, y, e[1], e[3]));
                break;
        }
    }

    private static void updateBattle() {
        battleTimer++;
        // The while loop issues every row whose tick has come but stops at the first row not yet
        // due, so rows have to be sorted by tick or later ones wait behind it.
        while (nextWave < waves.length && waves[nextWave][0] <= battleTimer) {
            int[] w = waves[nextWave++];
            // Rows are {tick, kind, lane, column}, so lane and column swap places here; each wave
            // joins the queue with wait 0.
            spawnEnemy((byte) w[1], (byte) w[3], (byte) 0, (byte) w[2]);
        }
        // Only the head of the queue counts down, so at most one enemy enters a tick and an
        // entry's wait starts only once it reaches the head; wait 0 becomes -1 and enters at once.
        if (spawnQueue.size() > 0) {
            byte[] e = (byte[]) spawnQueue.elementAt(0);
            if (--e[2] <= 0) {
                spawnQueue.removeElementAt(0);
                enter(e);
            }
        }
        // Sizes are read on every pass, so entities added during an update are updated in this
        // same tick.
        for (int i = 0; i < sprites.size(); i++) {
            ((Sprite) sprites.elementAt(i)).update(units, traps, sprites);
        }
        for (int i = 0; i < units.size(); i++) {
            ((Enemy) units.elementAt(i)).update(sprites, boss);
        }
        for (int i = 0; i < traps.size(); i++) {
            ((Spawner) traps.elementAt(i)).update(sprites, boss);
        }
        for (int i = 0; i < projectiles.size(); i++) {
            ((Missile) projectiles.elementAt(i)).update(sprites, boss);
        }
        for (int i = 0; i < enemyTraps.size(); i++) {
            ((Trap) enemyTraps.elementAt(i)).updateState(units);
        }
        // Cleanup runs before the loss check, so an enemy that finished this tick no longer counts
        // as having left the view.
        removeFinished();
        for (int i = 0; i < sprites.size(); i++) {
            // Any enemy out of view loses the try; loadStage resets the selection, so the chosen
            // slot is saved first and written back as the row.
            if (((Sprite) sprites.elementAt(i)).isOutOfView()) {
                // a lost try: the stage again, with the slot still chosen
                int slot = selectedSlot();
                loadStage(levelIndex, stageIndex, music);
                selectedRow = (byte) slot;
                return;
            }
        }
        // With a boss, its defeat wins; without one, every wave row must be issued, the queue
        // empty and no enemies left.
        if (boss != null ? boss.defeated : nextWave >= waves.length && spawnQueue.size() == 0 && sprites.size() == 0) {
            if (cursorSprite != null || ScriptPlayer.mode == 3 && !ScriptPlayer.modeThreeDone) {
                // a tutorial step still waits for a placement or a stun: the waves again
                nextWave = 0;
                battleTimer = 0;
                return;
            }
            // Leaving gameState 5 stops battle updates from the next tick on.
            battleState = 1;
            gameState = 0;
            stopMusic();
            return;
        }
        // A scene is released in the tick its update clears sceneActive; the event timer runs only
        // while no scene shows.
        if (scene != null) {
            scene.update();
            if (!sceneActive) {
                scene.release();
                scene = null;
                sceneState = -1;
            }
        } else if (++sceneTimer >= Scene.durations[eventIndex % 4]) {
            // Events cycle through 0 to 3: with eventIndex 5 the wait is Scene.durations[1], then
            // event 1 shows and eventIndex becomes 6.
            applyEffect(eventIndex++ % 4);
        }
        if (boss != null) {
            // The boss updates last, after cleanup and any event.
            boss.update(units, sprites, traps);
        }
    }

    /** Drops the entities that have finished. */
    static void removeFinished() {
        // Each loop runs from the end, so removeElementAt never shifts an entry not yet checked.
        for (int i = sprites.size() - 1; i >= 0; i--) {
            Sprite s = (Sprite) sprites.elementAt(i);
            // collected while alive: a Dropper that walked off the field
            if (!s.active || s.collected && !s.isInactive()) {
                sprites.removeElementAt(i);
            }
        }
        for (int i = units.size() - 1; i >= 0; i--) {
            if (!((Enemy) units.elementAt(i)).alive) {
                units.removeElementAt(i);
            }
        }
        for (int i = traps.size() - 1; i >= 0; i--) {
            if (!((Spawner) traps.elementAt(i)).active) {
                traps.removeElementAt(i);
            }
        }
        for (int i = projectiles.size() - 1; i >= 0; i--) {
            Missile m = (Missile) projectiles.elementAt(i);
            // A missile goes once it is off screen or finished.
            if (m.offscreen || m.finished) {
                projectiles.removeElementAt(i);
            }
        }
        for (int i = enemyTraps.size() - 1; i >= 0; i--) {
            if (!((Trap) enemyTraps.elementAt(i)).alive) {
                enemyTraps.removeElementAt(i);
            }
        }
    }

    /**
     * Loads stage data "/L-S.txt" and its map "/L-S.png", starts the music and the battle.
     * Lines: "key values": lanes, tile (width height), top, origin, type, scroll, gold,
     * offsets, track (16 a lane), slot (kind price), wave (tick kind lane column), boss (type).
     */
    public static final void loadStage(byte level, byte stage, String musicName) {
        levelIndex = level;
        stageIndex = stage;
        String name = "/" + level + "-" + stage;
        // loadMap sets gameState to 0; it only goes back to 5 at the end, once all stage data is
        // in place.
        loadMap(name, null, (byte) -1);
        // resetScene clears the field and the boss and stops the music before the new stage fills
        // them.
        resetScene();
        String[] lines = GraphicsUtils.lines(GraphicsUtils.readBytes(name + ".txt"));
        Vector slots = new Vector();
        Vector waveList = new Vector();
        // tileInfo stays null, a flat field, unless the file has a track line.
        tileInfo = null;
        int bossType = -1;
        for (int i = 0; i < lines.length; i++) {
            // Each line splits on spaces: the first word is the key, and the rest parse as ints
            // into v and, cut to a byte, into b; unknown keys are skipped.
            String[] f = GraphicsUtils.split(lines[i], ' ');
            int[] v = new int[f.length - 1];
            byte[] b = new byte[v.length];
            for (int j = 0; j < v.length; j++) {
                v[j] = Integer.parseInt(f[j + 1]);
                b[j] = (byte) v[j];
            }
            String key = f[0];
            if (key.equals("lanes")) {
                laneCount = v[0];
            } else if (key.equals("tile")) {
                tileWidth = v[0];
                tileHeight = v[1];
            } else if (key.equals("top")) {
                fieldTop = v[0];
            } else if (key.equals("origin")) {
                tileOriginX = v[0];
            } else if (key.equals("type")) {
                stageType = v[0];
            } else if (key.equals("scroll")) {
                scrollDirection = b[0];
            } else if (key.equals("gold")) {
                gold = (short) v[0];
            } else if (key.equals("offsets")) {
                laneOffsets = b;
            } else if (key.equals("track")) {
                tileInfo = b;
            } else if (key.equals("slot")) {
                slots.addElement(v);
            } else if (key.equals("wave")) {
                waveList.addElement(v);
            } else if (key.equals("boss")) {
                bossType = v[0];
            }
        }
        // Slots keep file order; each icon takes frame 15 + kind and sits in two columns, so slot
        // 3 lands at (282, 74).
        slotIds = new byte[slots.size()];
        prices = new short[slots.size()];
        iconSprites = new AnimSprite[slots.size()];
        for (int i = 0; i < slotIds.length; i++) {
            int[] v = (int[]) slots.elementAt(i);
            slotIds[i] = (byte) v[0];
            prices[i] = (short) v[1];
            iconSprites[i] = new AnimSprite(spriteSheet, 2, false);
            iconSprites[i].setFrame(15 + v[0]);
            iconSprites[i].setPosition(246 + i % 2 * 36, 40 + i / 2 * 34);
        }
        waves = new int[waveList.size()][];
        waveList.copyInto(waves);
        // Selection, cursor, wave index and timers restart on every load, a retry included.
        selectedCol = 0;
        selectedRow = 0;
        altMode = false;
        cursorCol = 0;
        cursorLane = 0;
        placeCursor();
        nextWave = 0;
        battleTimer = 0;
        sceneTimer = 0;
        battleState = 0;
        textTimer = 40;
        // boss was cleared by resetScene, so it stays null without a boss line.
        if (bossType >= 0) {
            boss = new WaveController(spriteSheet, stageIndex, levelIndex, (byte) bossType);
        }
        music = musicName;
        // Every sound whose name equals musicName starts with loop -1, and activeChannel keeps the
        // last match; with no match no music plays and activeChannel stays -1.
        for (int i = 0; i < SoundManager.sounds.length; i++) {
            if (SoundManager.sounds[i].equals(musicName)) {
                activeChannel = i;
                soundThreads[i].requestPlay(i, -1);
            }
        }
        gameState = 5;
    }

    private static void stopMusic() {
        if (activeChannel >= 0) {
            soundThreads[activeChannel].stopSound(activeChannel);
            activeChannel = -1;
        }
    }

    /** Shows map "name.png" (or the image given), leaving any battle. */
    public static final void loadMap(String name, Image image, byte id) {
        // Any map call leaves the battle: gameState 0 makes tick return before updateBattle.
        mapImage = image != null ? image : GraphicsUtils.loadImage(name);
        mapId = id;
        introSprites = null;
        gameState = 0;
    }

    /** Clears the field. */
    public static final void resetScene() {
        stopMusic();
        // Clears every entity list and the spawn queue, so no enemy of the old stage can enter the
        // next one.
        sprites.removeAllElements();
        units.removeAllElements();
        traps.removeAllElements();
        projectiles.removeAllElements();
        enemyTraps.removeAllElements();
        spawnQueue.removeAllElements();
        boss = null;
        if (scene != null) {
            scene.release();
            scene = null;
        }
        sceneActive = false;
        sceneState = -1;
        inputLocked = false;
        viewX = 0;
        Missile.reset();
        enemyCount = 0;
    }

    public static final boolean isDialogDone(int slot) {
        // The result depends only on the dialog overlay and the message box both being closed.
        return !overlayActive && !messageShown;
    }

    /** The curtain: pendingFlag closes it, else it opens, over 12 steps. */
    public static final boolean isStepDone(int step, boolean closing) {
        // True once the curtain counter has reached 12.
        return step >= 12;
    }

    /** True once the stage title has been shown. */
    public static final boolean isTextDone() {
        return textTimer <= 0;
    }

    /** Opens the curtain on scene n. */
    public static final void changeScene(byte n) {
        // pendingFlag false makes the curtain open: paint covers (12 - stepIndex) * 20 pixels, 220
        // at step 1 and 0 at step 12.
        mapId = n;
        pendingFlag = false;
        stepIndex = 1;
    }

    public static final boolean isFadeDone() {
        return stepIndex >= 12;
    }

    public static final void setCharIndex(int index) {
        charIndex = index;
    }

    public static final boolean isChapterDone(int chapter) {
        // A chapter counts as done once the level index has passed it, so level 2 has done
        // chapters 0 and 1.
        return levelIndex > chapter;
    }

    /** Milliseconds a tick. */
    public static final void setSpeed(int ms) {
        // run reads the delay on every loop, so the new rate applies from the next tick.
        tickDelay = ms;
    }

    /** The track tile under the cursor becomes type. */
    public static final void setTile(int type) {
        // The track holds 16 bytes a lane, two per column, and both halves change: lane 1, column
        // 3 writes entries 22 and 23. A track line must have been loaded.
        tileInfo[cursorLane * 16 + cursorCol * 2] = (byte) type;
        tileInfo[cursorLane * 16 + cursorCol * 2 + 1] = (byte) type;
    }

    /** Shows stage event n (a Scene). */
    public static final void applyEffect(int n) {
        // sceneState keeps the event number until updateBattle drops the scene and sets it back to
        // -1; sceneTimer restarts for the next wait.
        scene = new Scene((byte) n);
        sceneState = n;
        sceneTimer = 0;
    }

    public static final void playEffect(int sound, int loop) {
        // Each sound has its own thread, so one index picks both the thread and the sound.
        soundThreads[sound].requestPlay(sound, loop);
    }

    public static final void playCue(int sound) {
        // A cue is an effect with loop count 1.
        playEffect(sound, 1);
    }

    public static final void startPause() {
        // Only the flag is set here; the length comes from pauseFrames and the kind from
        // pauseMode.
        pauseActive = true;
    }

    protected final void paint(Graphics g) {
        g.setColor(0);
        // Clears the whole 320 by 240 screen, then draws back to front: map, intro sprites, scene,
        // traps, units, enemies, boss, missiles, HUD, boxes, flash and curtain last.
        g.fillRect(0, 0, 320, 240);
        if (mapImage != null) {
            // The map moves by the view offset.
            g.drawImage(mapImage, -viewX, -viewY, Graphics.TOP | Graphics.LEFT);
        }
        if (introSprites != null) {
            for (int i = 0; i < introSprites.length; i++) {
                introSprites[i].draw(g, viewX, viewY);
            }
        }
        if (scene != null) {
            scene.draw(g);
        }
        for (int i = 0; i < traps.size(); i++) {
            ((Spawner) traps.elementAt(i)).render(g);
        }
        for (int i = 0; i < enemyTraps.size(); i++) {
            ((Trap) enemyTraps.elementAt(i)).render(g);
        }
        for (int i = 0; i < units.size(); i++) {
            ((Enemy) units.elementAt(i)).render(g);
        }
        for (int i = 0; i < sprites.size(); i++) {
            ((Sprite) sprites.elementAt(i)).draw(g);
        }
        if (boss != null) {
            boss.draw(g);
        }
        for (int i = 0; i < projectiles.size(); i++) {
            ((Missile) projectiles.elementAt(i)).render(g);
        }
        g.setFont(SplashCanvas.font);
        if (gameState == 5) {
            g.setColor(0xFFFF00);
            // The cursor box is in field coordinates, so the view offset is taken off.
            g.drawRect(cursorX - viewX, cursorY - viewY, tileWidth, tileHeight);
            if (textTimer > 0) {
                // The stage title shows 1-based numbers: level 0, stage 2 reads 1-3.
                g.drawString((levelIndex + 1) + "-" + (stageIndex + 1), 120, 100, Graphics.TOP | Graphics.HCENTER);
            }
        }
        if (cursorSprite != null) {
            cursorSprite.draw(g, viewX, viewY);
        }
        // The HUD waits until a stage has loaded its slot icons.
        if (displayToggle && iconSprites != null) {
            if (boss != null) {
                boss.drawHealthBar(g);
            }
            coinIcon.draw(g);
            g.setColor(0xFFFFFF);
            g.drawString(String.valueOf(gold), 266, 4, Graphics.TOP | Graphics.LEFT);
            g.drawString(String.valueOf(score), 4, 4, Graphics.TOP | Graphics.LEFT);
            for (int i = 0; i < iconSprites.length; i++) {
                iconSprites[i].draw(g);
                // The price of the chosen slot is drawn in yellow.
                g.setColor(i == selectedSlot() ? 0xFFFF00 : 0xFFFFFF);
                g.drawString(String.valueOf(prices[i]), iconSprites[i].x, iconSprites[i].y + 16, Graphics.TOP | Graphics.LEFT);
            }
        }
        if (scene != null) {
            scene.drawBanner(g);
        }
        if (overlayActive && dialogLines != null) {
            // drawBox's height is lines * font height + 8, so this y puts the box's bottom on the
            // screen's bottom edge.
            drawBox(g, dialogLines, 0, 240 - dialogLines.length * SplashCanvas.font.getHeight() - 8, 320);
            int who = ScriptPlayer.pendingTarget;
            // pendingTarget 0-9 picks a face sprite and 10-19 a name sprite.
            if (who >= 0 && who < 10) {
                faceSprites[who].draw(g);
            } else if (who >= 10 && who < 20) {
                nameSprites[who - 10].draw(g);
            }
        }
        if (messageShown) {
            drawBox(g, messageLines, 8, 80, 304);
        }
        if (noticeTimer > 0) {
            drawBox(g, new String[] { notice }, 100, 40, 120);
        }
        if (menuOpen) {
            drawBox(g, new String[] { (menuIndex == 0 ? "> " : "  ") + "继续", (menuIndex == 1 ? "> " : "  ") + "退出" }, 110, 90, 100);
        }
        // The flash covers everything below it; only the curtain is drawn over it.
        if (ScriptPlayer.flashing) {
            g.setColor(flashColor);
            g.fillRect(0, 0, 320, 240);
        }
        if (stepIndex > 0) {
            g.setColor(0);
            // The curtain grows from the top by 20 pixels a step: closing goes from 20 to 240,
            // opening from 220 down to 0.
            g.fillRect(0, 0, 320, (pendingFlag ? stepIndex : 12 - stepIndex) * 20);
        }
    }
}

/*
 * Runs script commands for cutscenes and scripted events. ScriptEngine hands each command to
 * handleEvent, which stores its id in executionId, applies any immediate change to GameWorld, and
 * sets ready to false when the command has to wait. update then checks the stored id on every call
 * and sets ready back to true once that wait ends, for example when a timer runs out, a key is
 * pressed, the camera arrives or a world state matches. execute and executeWithArgs start scripts,
 * and stop and stopAll end them. All state is static, so only the most recent command is tracked.
 */
package com;

import java.util.Vector;
import Audio.SoundManager;
import d2.AnimSprite;
import script.ScriptEngine;
import util.GraphicsUtils;
import util.LayoutConstants;

/**
 * 流程影片撥放的控制
 */
public final class ScriptPlayer implements ScriptHandler, LayoutConstants {

    // 執行中的事件 ID
    private static int executionId;
    /**
     * Reused by every executeWithArgs call and emptied first, so each run sees only its own
     * arguments.
     */
    private static Vector intArgs = new Vector();

    // ---- 狀態 flags ----
    public static boolean ready = true;
    /**
     * Set to true at the start of every command. Cleared by resetFlags and by several update cases
     * once the player may act again.
     */
    public static boolean inputLocked = true;
    /**
     * Counts up from 0 to 30 for command 1, and counts down for commands 8, 15 and 26.
     */
    public static int timer;
    /**
     * Key mask that checkKeyMask picks for dialog command 7.
     */
    public static int waitMask;
    /**
     * Compared with GameWorld.gameTimer for command 22 and with GameWorld.gold for command 32 mode
     * 0.
     */
    public static int threshold;
    /**
     * Zero-based copy of a one-based script argument, read by update for commands 36 and 42.
     */
    public static byte slot;
    /**
     * Sub-mode for commands 31 and 32. update only acts on modes 1 and 3 for command 31, and on
     * mode 0 for command 32.
     */
    public static byte mode;
    /**
     * Scene state that command 29 waits for. Unknown indexes give -1.
     */
    public static byte stateValue;
    /**
     * Records which sprite the dialog highlighted so finishPending can undo it: 0 to 9 is a face,
     * 10 to 19 a name, 20 to 29 an icon (slot id plus 20), 30 and above has no sprite, and -1
     * means none.
     */
    public static byte pendingTarget = -1;
    /**
     * Cleared by command 31 and only read in this class, so mode 1 waits until something else sets
     * it to true.
     */
    public static boolean modeOneDone;
    public static boolean modeThreeDone;
    /**
     * True when command 10 gets 0. resetFlags clears it.
     */
    public static boolean optionOff;

    /**
     * Sound channel index for command 4. It indexes both GameWorld.soundThreads and the
     * SoundManager volume.
     */
    private static byte fadeIndex;
    /**
     * update lowers this by fadeStep on each pass, with a floor of 0. For example, level 10 with
     * step 3 gives 7, 4, 1, 0, and then the sound stops and the volume is set to fadeTarget.
     */
    private static byte fadeLevel;
    private static byte fadeTarget;
    private static byte fadeStep;

    /**
     * Second key mask from checkKeyMask, or -1 when the code has none. Dialog command 7 also
     * checks it to confirm the cursor step.
     */
    static int extraFlag = 0;

    /**
     * Registers this instance as the engine's handler before initialising it, then loads a single
     * zero byte as script data.
     */
    public ScriptPlayer() {
        ScriptEngine.setOwner(this);
        ScriptEngine.init();
        ScriptEngine.load(new byte[]{ 0 }, false);
    }

    /**
     * Wraps one int argument for executeWithArgs.
     */
    public static final boolean execute(int id, int arg) {
        return executeWithArgs(id, new int[]{ arg });
    }

    /**
     * Boxes each int into the shared intArgs vector and returns runScript's result for that script
     * id.
     */
    public static final boolean executeWithArgs(int id, int[] ints) {
        intArgs.removeAllElements();
        for (int i = 0; i < ints.length; i++) {
            intArgs.addElement(new Integer(ints[i]));
        }
        return ScriptEngine.runScript(id, intArgs);
    }

    /**
     * Resumes the engine and clears the effect flags but keeps the loaded script. stopAll also
     * drops the script and clears the engine.
     */
    public static final void stop() {
        ready = true;
        ScriptEngine.resume();
        resetFlags();
    }

    public static final void stopAll() {
        ready = true;
        ScriptEngine.resume();
        ScriptEngine.setScript(null);
        ScriptEngine.clear();
        resetFlags();
    }

    /**
     * Turns off shake and flash, resets the cursor phase and unlocks input. viewX, timer and
     * pendingTarget are left as they are.
     */
    private static void resetFlags() {
        flashing = false;
        shaking = false;
        phase = 0;
        inputLocked = false;
        optionOff = false;
    }

    public final boolean isReady() {
        return ready;
    }

    // ================================================================
    //  執行腳本指令
    // ================================================================

    public final void handleEvent(short id, Vector args) {
        // Recording the id lets update pick the matching wait. ready starts as true, so any
        // command that never clears it finishes at once.
        executionId = id;
        ready = true;
        inputLocked = true;

        switch (id) {
            case 0:
                // Ids below 10 use a named path from getScriptPath and pass the id as a byte. Ids
                // of 10 and above build "/tens-units", so 23 gives "/2-3", and pass -1.
                int mapId = ((Integer) args.elementAt(0)).intValue();
                if (mapId < 10) {
                    GameWorld.loadMap(getScriptPath(mapId), null, (byte) mapId);
                    if (mapId == 0) {
                        // Map 0 also places two intro sprites from animation 33, using frames 0
                        // and 1 at fixed positions.
                        GameWorld.introSprites = new AnimSprite[2];
                        GameWorld.introSprites[0] = new AnimSprite(GameWorld.spriteSheet, 33, false);
                        GameWorld.introSprites[0].setFrame(0);
                        GameWorld.introSprites[0].setPosition(140, 137);
                        GameWorld.introSprites[1] = new AnimSprite(GameWorld.spriteSheet, 33, false);
                        GameWorld.introSprites[1].setFrame(1);
                        GameWorld.introSprites[1].setPosition(204, 172);
                    }
                } else {
                    String mapName = "/" + mapId / 10 + "-" + mapId % 10;
                    GameWorld.loadMap(mapName, null, (byte) -1);
                }
                break;

            case 1:
                // The arguments are, in order: shake on, amplitude, period, flash on, colour A and
                // colour B. The timer is reset so update runs 30 effect passes.
                shaking = ((Integer) args.elementAt(0)).intValue() != 0;
                shakeAmplitude = (byte) ((Integer) args.elementAt(1)).intValue();
                shakePeriod = (byte) ((Integer) args.elementAt(2)).intValue();
                flashing = ((Integer) args.elementAt(3)).intValue() != 0;
                flashColorA = ((Integer) args.elementAt(4)).intValue();
                flashColorB = ((Integer) args.elementAt(5)).intValue();
                timer = 0;
                ready = false;
                break;

            case 2:
                // The step index starts at 1, and update waits until GameWorld.isStepDone reports
                // it finished.
                GameWorld.pendingFlag = ((Integer) args.elementAt(0)).intValue() != 0;
                GameWorld.stepIndex = 1;
                ready = false;
                break;

            case 3:
                // Argument 0 is the audio name and argument 2 the stage id; argument 1 is not
                // read. Only stage ids 0, 1, 4, 6, 7 and 8 have code pairs.
                int stageId = ((Integer) args.elementAt(2)).intValue();
                String audioName = (String) args.elementAt(0);
                byte[] code = getCodeBytes(stageId);
                GameWorld.loadStage(code[0], code[1], audioName);
                ready = false;
                break;

            case 4:
                // Channel 0 stops the sound and sets activeChannel to -1, and channel 1 plays it.
                // Any other value only sets fadeIndex.
                int channel = ((Integer) args.elementAt(1)).intValue();
                fadeIndex = (byte) ((Integer) args.elementAt(0)).intValue();
                if (channel == 0) {
                    GameWorld.activeChannel = -1;
                    GameWorld.soundThreads[fadeIndex].stopSound(fadeIndex);
                } else if (channel == 1) {
                    GameWorld.activeChannel = fadeIndex;
                    GameWorld.soundThreads[fadeIndex].requestPlay(fadeIndex, -1);
                }
                break;

            // Empty cases leave ready set to true, so the script moves on right away.
            case 5:
                break;

            case 6:
                break;

            case 7:
                // checkKeyMask also sets extraFlag, which update case 7 reads to decide how the
                // dialog closes.
                waitMask = checkKeyMask(((Integer) args.elementAt(0)).intValue());
                byte senderType = (byte) ((Integer) args.elementAt(3)).intValue();
                String text = (String) args.elementAt(1);
                GameWorld.dialogLines = GraphicsUtils.wrapText(
                    text,
                    320 - LayoutConstants.charWidth * 4,
                    false
                );

                // Argument 3 is the sender type, and a negative value skips highlighting. Each
                // type highlights a sprite and encodes pendingTarget. For example, type 1 with
                // sender 3 gives 13 and frame 22, while sender 5 uses frame 29.
                if (senderType >= 0) {
                    byte sender = (byte) ((Integer) args.elementAt(4)).intValue();
                    switch (senderType) {
                        case 0:
                            pendingTarget = sender;
                            GameWorld.faceSprites[sender].setFrame(23);
                            break;
                        case 1:
                            pendingTarget = (byte)(sender + 10);
                            if (sender == 5) {
                                GameWorld.nameSprites[sender].setFrame(29);
                            } else {
                                GameWorld.nameSprites[sender].setFrame(22);
                            }
                            break;
                        case 2:
                            // Stores the slot id plus 20 rather than the sender index, so
                            // finishPending has to search slotIds to find the sprite again.
                            pendingTarget = (byte)(GameWorld.slotIds[sender] + 20);
                            GameWorld.iconSprites[sender].setFrame(24 + GameWorld.slotIds[sender]);
                            break;
                        case 3:
                            pendingTarget = (byte)(sender + 30);
                            break;
                        case 4:
                            pendingTarget = 40;
                            break;
                    }
                }

                // Turns on the key-wait branch of update case 7.
                waitingAction = true;
                GameWorld.overlayActive = true;
                ready = false;
                break;

            case 8:
                break;

            case 10:
                // An argument of 0 sets the option to off, and any other value sets it to on.
                optionOff = ((Integer) args.elementAt(0)).intValue() == 0;
                break;

            case 11:
                break;

            case 12:
                break;

            case 14:
                // Mode 1 saves the current view as the base and pans to the given point. Mode 0
                // pans back to the saved base. Any other mode keeps the previous destination and
                // step.
                int moveMode = ((Integer) args.elementAt(0)).intValue();
                if (moveMode == 1) {
                    destX = (short) ((Integer) args.elementAt(1)).intValue();
                    destY = (short) ((Integer) args.elementAt(2)).intValue();
                    baseX = GameWorld.viewX;
                    baseY = GameWorld.viewY;
                    // The step is a twenty-fourth of the distance, truncated. Starting from 0 with
                    // destination 100, the step is 4: after 24 passes viewX is 96, the 25th pass
                    // reaches 100, and the next pass sets ready.
                    stepX = (short) ((destX - GameWorld.viewX) / 24);
                    stepY = (short) ((destY - GameWorld.viewY) / 24);
                } else if (moveMode == 0) {
                    destX = baseX;
                    destY = baseY;
                    stepX = (short) ((destX - GameWorld.viewX) / 24);
                    stepY = (short) ((destY - GameWorld.viewY) / 24);
                }
                // under 24 pixels away: a pixel a tick
                if (stepX == 0 && destX != GameWorld.viewX) {
                    stepX = (short) (destX > GameWorld.viewX ? 1 : -1);
                }
                if (stepY == 0 && destY != GameWorld.viewY) {
                    stepY = (short) (destY > GameWorld.viewY ? 1 : -1);
                }
                ready = false;
                break;

            case 15:
                // Wrapped to 320 minus two character widths. Display time is 5 passes per
                // character, with at least 60, so 20 characters gives 100.
                String msg = (String) args.elementAt(0);
                GameWorld.messageLines = GraphicsUtils.wrapText(
                    msg,
                    320 - LayoutConstants.charWidth * 2,
                    false
                );
                GameWorld.messageShown = true;
                timer = Math.max(60, msg.length() * 5);
                ready = false;
                break;

            case 16:
                break;

            case 17:
                ready = false;
                break;

            case 19:
                break;

            case 20:
                break;

            case 22:
                // Closes the menu, then update waits until the menu is open again and gameTimer is
                // past the threshold.
                GameWorld.menuOpen = false;
                threshold = ((Integer) args.elementAt(0)).intValue();
                ready = false;
                break;

            case 23:
                break;

            case 26:
                // The countdown finishes on pass n+1 for a value of n, and a value of 0 finishes
                // on the first pass.
                timer = ((Integer) args.elementAt(0)).intValue();
                ready = false;
                break;

            case 28:
                break;

            case 29:
                // Only indexes 0 to 3 map to a state; anything else gives -1.
                stateValue = toStateValue(((Integer) args.elementAt(0)).intValue());
                ready = false;
                break;

            case 31:
                // Modes 1 and 3 wait for their done flag. Any other mode finishes at once.
                mode = (byte) ((Integer) args.elementAt(0)).intValue();
                switch (mode) {
                    case 1:
                        modeOneDone = false;
                        ready = false;
                        break;
                    case 3:
                        modeThreeDone = false;
                        ready = false;
                        break;
                }
                break;

            case 32:
                // In mode 0, argument 1 is the gold amount to wait for.
                mode = (byte) ((Integer) args.elementAt(0)).intValue();
                switch (mode) {
                    case 0:
                        threshold = ((Integer) args.elementAt(1)).intValue();
                        break;
                }
                ready = false;
                break;

            case 36:
                // Scripts count slots from 1, and the stored value counts from 0.
                slot = (byte)(((Integer) args.elementAt(0)).intValue() - 1);
                GameWorld.setCharIndex(slot);
                break;

            case 37:
                int colIdx = ((Integer) args.elementAt(0)).intValue();
                // Argument 1 moves x by whole tile widths from tileOriginX. Argument 0 moves y by
                // tile heights, starting two thirds of a tile above fieldTop; with tileHeight 30
                // that offset is -20. The sprite sits at the tile's centre.
                short x = (short) (GameWorld.tileOriginX + ((Integer) args.elementAt(1)).intValue() * GameWorld.tileWidth);
                short y = (short)(GameWorld.fieldTop - GameWorld.tileHeight * 2 / 3 + colIdx * GameWorld.tileHeight);
                targetX = x;
                targetY = y;
                GameWorld.cursorSprite = new AnimSprite(GameWorld.spriteSheet, 26, false);
                GameWorld.cursorSprite.setFrame(0);
                GameWorld.cursorSprite.setPosition(x + GameWorld.tileWidth / 2, y + GameWorld.tileHeight / 2);
                // phase keeps this value after the command ends, so the next dialog command (7)
                // first waits for the cursor to reach targetX and targetY.
                phase = 1;
                break;

            case 38:
                ready = false;
                break;

            case 39:
                GameWorld.playCue(((Integer) args.elementAt(0)).intValue());
                break;

            case 40:
                int statType = ((Integer) args.elementAt(0)).intValue();
                int amount = ((Integer) args.elementAt(1)).intValue();
                switch (statType) {
                    case 0:
                        // Gold is capped at 999. Stat types other than 0, 4, 8 and 9 are ignored.
                        GameWorld.gold = (short) Math.min(999, GameWorld.gold + amount);
                        break;
                    case 4:
                        GameWorld.stats[0] += amount;
                        break;
                    case 8:
                        GameWorld.stats[1] += amount;
                        break;
                    case 9:
                        GameWorld.bonusScore += amount;
                        break;
                }
                break;

            case 41:
                GameWorld.applyEffect(((Integer) args.elementAt(0)).intValue());
                break;

            case 42:
                GameWorld.resetScene();
                // The scene is reset before the slot is set, and update then waits for
                // isDialogDone on that slot.
                slot = (byte)(((Integer) args.elementAt(0)).intValue() - 1);
                ready = false;
                break;

            case 43:
                GameWorld.changeScene((byte) ((Integer) args.elementAt(0)).intValue());
                ready = false;
                break;

            case 44:
                // Sub-command 0 sets the speed and 1 sets the tile. Other values do nothing.
                switch (((Integer) args.elementAt(0)).intValue()) {
                    case 0:
                        GameWorld.setSpeed(((Integer) args.elementAt(1)).intValue());
                        break;
                    case 1:
                        GameWorld.setTile(((Integer) args.elementAt(1)).intValue());
                        break;
                }
                break;

            case 45:
                GameWorld.displayToggle = ((Integer) args.elementAt(0)).intValue() != 0;
                break;

            case 46:
                GameWorld.selectedCol = (byte) ((Integer) args.elementAt(0)).intValue();
                byte rowVal = (byte) ((Integer) args.elementAt(1)).intValue();
                // When column plus row is below 6, the row is kept. Otherwise altMode is turned on
                // and the row drops by one, so column 4 with row 3 sums to 7 and stores row 2.
                if (GameWorld.selectedCol + rowVal < 6) {
                    GameWorld.altMode = false;
                    GameWorld.selectedRow = rowVal;
                } else {
                    GameWorld.altMode = true;
                    GameWorld.selectedRow = (byte)(rowVal - 1);
                }
                break;

            case 47:
                // The pause only starts while Enemy.busy is false.
                if (!Enemy.busy) {
                    GameWorld.pauseFrames = 4;
                    GameWorld.pauseMode = 1;
                    GameWorld.startPause();
                }
                break;

            case 48:
                // Waits only when the enemy is not busy. update then waits for the pause to end.
                if (!Enemy.busy) {
                    ready = false;
                }
                break;

            case 49:
                GameWorld.playEffect(
                    ((Integer) args.elementAt(0)).intValue(),
                    ((Integer) args.elementAt(1)).intValue()
                );
                break;

            case 50:
                int profileIdx = ((Integer) args.elementAt(0)).intValue();
                // Argument 0 picks which counter is reset to zero.
                GameWorld.counters[profileIdx] = 0;
                break;

            case 51:
                GameWorld.eventIndex++;
                break;
        }
    }

    /**
     * The id is ignored. The check is true when script variable args[0] equals args[1], and null
     * args always give false.
     */
    public final boolean checkCondition(short id, Vector args) {
        if (args == null) return false;
        int varIndex = ((Integer) args.elementAt(0)).intValue();
        return ScriptEngine.variables[varIndex] == ((Integer) args.elementAt(1)).intValue();
    }

    // ================================================================
    //  更新
    // ================================================================

    public static final void update() {
        // ready is not checked here. After a wait ends, the same case keeps running on later calls
        // until another command changes executionId, so each case's finishing branch has to stay
        // harmless when repeated.
        switch (executionId) {
            case 1:
                if (timer < 30) {
                    // Shakes once every shakePeriod passes. The magnitude is the amplitude minus
                    // timer/period/2, floored at 0, and the sign flips against the current viewX.
                    // With amplitude 6 and period 2, passes 0 and 2 give 6 and pass 4 gives 5. A
                    // period of 0 makes the modulo throw ArithmeticException.
                    if (shaking && timer % shakePeriod == 0) {
                        int mag = Math.max(shakeAmplitude - timer / shakePeriod / 2, 0);
                        GameWorld.viewX = (short)(GameWorld.viewX > 0 ? -mag : mag);
                    }
                    if (flashing) {
                        // Shows colour A for passes 0 to 5 and colour B for passes 6 to 11 of
                        // every 12.
                        if (timer % 12 < 6) {
                            GameWorld.flashColor = flashColorA;
                        } else {
                            GameWorld.flashColor = flashColorB;
                        }
                    }
                    timer++;
                } else {
                    // After 30 passes, the flash stops and the view returns to x 0.
                    flashing = false;
                    GameWorld.viewX = 0;
                    ready = true;
                }
                break;

            case 2:
                if (GameWorld.isStepDone(GameWorld.stepIndex, GameWorld.pendingFlag)) {
                    ready = true;
                }
                break;

            case 3:
                if (GameWorld.isTextDone()) {
                    ready = true;
                }
                break;

            case 4:
                if (fadeLevel <= 0) {
                    GameWorld.soundThreads[fadeIndex].stopSound(fadeIndex);
                    SoundManager.setVolume(fadeIndex, fadeTarget);
                    ready = true;
                } else {
                    fadeLevel = (byte) Math.max(fadeLevel - fadeStep, 0);
                    SoundManager.setVolume(fadeIndex, fadeLevel);
                }
                break;

            case 7:
                inputLocked = true;
                // Cursor branch: once the cursor reaches the target, the sprite switches to frame
                // 1 one time (phase 2), and then the extraFlag key ends the wait.
                if (phase > 0 && GameWorld.cursorX == targetX && GameWorld.cursorY == targetY) {
                    if (phase == 1) {
                        GameWorld.cursorSprite.setFrame(1);
                        phase = 2;
                    }
                    if (GameWorld.checkKey(extraFlag)) {
                        GameWorld.overlayActive = false;
                        GameWorld.cursorSprite = null;
                        inputLocked = false;
                        phase = 0;
                        ready = true;
                    }
                }
                else if (waitingAction) {
                    // Key branch: with no second mask, the waitMask key closes the dialog. With
                    // codes 100 or 101, that key only unlocks input, and the extraFlag key closes
                    // the dialog later, but only while phase is 0.
                    if (GameWorld.checkKey(waitMask)) {
                        if (extraFlag == -1) {
                            GameWorld.overlayActive = false;
                            finishPending();
                            pendingTarget = -1;
                            inputLocked = false;
                            ready = true;
                        } else {
                            inputLocked = false;
                        }
                    } else if (phase == 0 && 
                               extraFlag != -1 && 
                               GameWorld.checkKey(extraFlag)) {
                        GameWorld.overlayActive = false;
                        finishPending();
                        pendingTarget = -1;
                        inputLocked = false;
                        ready = true;
                    }
                }
                break;

            case 8:
                // After the countdown, restores the highlighted sprite and clears the target.
                if (timer > 0) {
                    timer--;
                } else {
                    finishPending();
                    pendingTarget = -1;
                    ready = true;
                }
                break;

            case 14:
                if (GameWorld.viewX == destX && GameWorld.viewY == destY) {
                    ready = true;
                } else {
                    // Jumps straight to the destination when it is closer than one step, so the
                    // pan never overshoots.
                    if (Math.abs(GameWorld.viewX - destX) < Math.abs(stepX)) {
                        GameWorld.viewX = destX;
                    } else {
                        GameWorld.viewX += stepX;
                    }
                    if (Math.abs(GameWorld.viewY - destY) < Math.abs(stepY)) {
                        GameWorld.viewY = destY;
                    } else {
                        GameWorld.viewY += stepY;
                    }
                }
                break;

            case 15:
                // Post-decrement means a timer of 100 closes on the 102nd check unless a key in
                // mask 32784 is pressed first.
                if (GameWorld.checkKey(32784) || timer-- < 0) {
                    GameWorld.messageShown = false;
                    timer = 0;
                    ready = true;
                }
                break;

            case 17:
                inputLocked = false;
                // Waits until GameWorld.battleState is 1.
                if (GameWorld.battleState == 1) {
                    ready = true;
                }
                break;

            case 22:
                inputLocked = false;
                if (GameWorld.menuOpen && GameWorld.gameTimer > threshold) {
                    ready = true;
                }
                break;

            case 26:
                if (timer > 0) {
                    timer--;
                } else {
                    ready = true;
                }
                break;

            case 29:
                inputLocked = false;
                // Waits until sceneState equals the value set by command 29. A value of -1 only
                // matches a state of -1.
                if (GameWorld.sceneState == stateValue) {
                    ready = true;
                }
                break;

            case 31:
                inputLocked = false;
                switch (mode) {
                    case 1:
                        if (modeOneDone) ready = true;
                        break;
                    case 3:
                        if (modeThreeDone) ready = true;
                        break;
                }
                break;

            case 32:
                switch (mode) {
                    case 0:
                        // Once gold reaches the threshold, clears the first task flag and
                        // finishes.
                        if (GameWorld.gold >= threshold) {
                            GameWorld.taskFlags[0] = 0;
                            ready = true;
                        }
                        break;
                }
                break;

            case 36:
                // Waits for the chapter in the zero-based slot to finish.
                if (GameWorld.isChapterDone(slot)) {
                    ready = true;
                }
                break;

            case 38:
                // Waits until no cutscene is active.
                if (!GameWorld.cutsceneActive) {
                    ready = true;
                }
                break;

            case 42:
                // Waits for isDialogDone on the slot set by command 42.
                if (GameWorld.isDialogDone(slot)) {
                    ready = true;
                }
                break;

            case 43:
                // Waits for GameWorld.isFadeDone.
                if (GameWorld.isFadeDone()) {
                    ready = true;
                }
                break;

            case 48:
                // Finishes when GameWorld.pauseActive becomes false.
                if (!GameWorld.pauseActive) {
                    ready = true;
                }
                break;
        }
    }

    // ================================================================
    //  輔助查表
    // ================================================================

    // 腳本按鍵代碼轉為按鍵遮罩，部分代碼另設第二組按鍵
    private int checkKeyMask(int returnKey) {
        // extraFlag is reset first so a second mask from an earlier dialog is not carried over.
        // Codes 100 and 101 share one mask and differ only in their second key, and unlisted codes
        // use the default mask.
        extraFlag = -1;
        switch (returnKey) {
            case 0:   return 1024;
            case 1:   return 2048;
            case 2:   return 4096;
            case 3:   return 8192;
            case 4:   return 16384;
            case 5:   return 32768;
            case 6:   return 65536;
            case 7:   return 131072;
            case 8:   return 262144;
            case 9:   return 524288;
            case 10:  return 512;
            case 11:  return 256;
            case 12:  return 16;
            case 22:  return 4097;
            case 30:  return 32;
            case 44:  return 16388;
            case 55:  return 32784;
            case 66:  return 65544;
            case 88:  return 262146;
            case 100: extraFlag = 16;
                      return 348175;
            case 101: extraFlag = 32;
                      return 348175;
            default:  return 1048575;
        }
    }

    /**
     * Maps indexes 0 to 3 to themselves and anything else to -1.
     */
    private byte toStateValue(int idx) {
        switch (idx) {
            case 0: return 0;
            case 1: return 1;
            case 2: return 2;
            case 3: return 3;
            default: return -1;
        }
    }

    /**
     * Only map ids 0 and 1 have a path, so ids 2 to 9 pass null to loadMap.
     */
    private String getScriptPath(int mapId) {
        switch (mapId) {
            case 0: return "/village";
            case 1: return "/villagen";
            default: return null;
        }
    }

    /**
     * The two bytes returned become the first two arguments of GameWorld.loadStage. Unlisted ids
     * return null.
     */
    private byte[] getCodeBytes(int stageId) {
        switch (stageId) {
            case 0: return new byte[]{ 0, 5 };
            case 1: return new byte[]{ 0, 3 };
            case 4: return new byte[]{ 0, 0 };
            case 6: return new byte[]{ 1, 2 };
            case 7: return new byte[]{ 1, 4 };
            case 8: return new byte[]{ 1, 1 };
            default: return null;
        }
    }

    /**
     * Undoes the dialog highlight: faces go from frame 23 to 20, and names from 22 to 19, or from
     * 29 to 28 for index 5. For icons, the slot id is searched in slotIds. With slotIds {2,0,1}
     * and target 21, the id 1 is found at index 2, which gets frame 16. An id that is not found
     * keeps its own value, and 0 is used if it is out of range.
     */
    private static void finishPending() {
        if (pendingTarget < 0) return;
        if (pendingTarget < 10) {
            GameWorld.faceSprites[pendingTarget].setFrame(20);
        } else if (pendingTarget < 20) {
            int idx = pendingTarget % 10;
            if (idx == 5) {
                GameWorld.nameSprites[idx].setFrame(28);
            } else {
                GameWorld.nameSprites[idx].setFrame(19);
            }
        } else if (pendingTarget < 30) {
            int idx = pendingTarget % 20;
            for (byte i = 0; i < GameWorld.slotIds.length; i++) {
                if (GameWorld.slotIds[i] == idx) {
                    idx = i;
                    break;
                }
            }
            if (idx >= GameWorld.iconSprites.length) {
                idx = 0;
            }
            GameWorld.iconSprites[idx].setFrame(15 + GameWorld.slotIds[idx]);
        }
    }

    // 狀態欄位
    public static int flashColorA;
    /**
     * Alternates with flashColorA every 6 passes while flashing is on.
     */
    public static int flashColorB;
    /**
     * Starting size of the viewX offset for the shake.
     */
    public static byte shakeAmplitude;
    public static byte shakePeriod;
    /**
     * Cursor stage: 0 is none, 1 means the cursor is placed by command 37, and 2 means the target
     * has been reached.
     */
    public static byte phase;

    public static boolean flashing;
    public static boolean shaking;
    /**
     * Set by dialog command 7 to turn on its key-wait branch in update.
     */
    public static boolean waitingAction;

    /**
     * Screen position of the cursor that update case 7 compares with GameWorld.cursorX and
     * cursorY.
     */
    protected static short targetX;
    protected static short targetY;
    /**
     * View position saved by pan mode 1 so that pan mode 0 can return to it.
     */
    protected static short baseX;
    protected static short baseY;
    /**
     * Pan destination that update case 14 moves viewX and viewY toward.
     */
    protected static short destX;
    protected static short destY;
    /**
     * Change per pass for each pan axis. It is at least 1 in size while the axis still has
     * distance left.
     */
    protected static short stepX;
    protected static short stepY;
}

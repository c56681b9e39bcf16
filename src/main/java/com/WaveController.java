/*
 * Drives a single animated unit with a health pool that works through a per-level script of
 * rounds, each either releasing a paced wave of enemies through GameWorld.spawnEnemy or making a
 * melee, area or thrown attack that marks enemies in the zombies vector as not alive. update is
 * the per-frame entry and runs a state machine keyed on the state byte, with nextState holding
 * where the idle intro animation hands off to. startRound rolls the round's event from roundTable
 * and calls setupAttack or setupSpawnWave, which fill the fields that updateAttack and
 * updateSpawnWave read later. draw and drawHealthBar render, and draw also steps and drops the
 * one-shot hit effect. Once health reaches zero, update plays the death animation and then raises
 * defeated.
 */
package com;

import java.util.Vector;

import d2.AnimSprite;
import d2.SpriteData;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import util.GraphicsUtils;
import util.LayoutConstants;

/**
 * Positions are field pixels drawn offset by GameWorld.viewX and viewY; a cell index is lane * 8 +
 * column, so each lane holds eight columns.
 */
public final class WaveController implements ScriptHandler, LayoutConstants {
    /**
     * Compared against kind, not a spawn type: attack kind 1 moves twice the step per move frame.
     */
    private static final int TYPE_INFANTRY = 1;
    /**
     * State codes read by update's switch: IDLE plays the intro animation, ATTACK runs
     * updateAttack, WAIT runs updateSpawnWave and NEXT plays the exit animation before the next
     * round.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_WAIT = 2;
    private static final int STATE_ATTACK = 1;
    private static final int STATE_NEXT = 5;
    /**
     * Set when the spawn-wave exit animation ends; it hides the unit in draw and is cleared once
     * the unit is relocated for the next round.
     */
    protected boolean finished;
    /**
     * Raised only after the death animation finishes, so it turns true some frames after health
     * reaches zero.
     */
    protected boolean defeated;
    /**
     * True while the thrown tool sprite is in flight; updateAttack then advances the tool instead
     * of the main sprite.
     */
    protected boolean toolActive;
    /**
     * Round progress compared against limit: in attacks it counts frames of recovery animations 7
     * and 8, in spawn waves it counts completed loops of the main animation.
     */
    protected int timer;
    protected int limit;
    /**
     * Spawn pacing counter that is never reset between rounds, so a new wave's first spawn lands
     * whenever tick next reaches a multiple of interval.
     */
    protected int tick;
    /**
     * Ticks between spawns, the table range times 12, so a range of 2..5 gives 24..60.
     */
    protected int interval;
    /**
     * Current health, starting at levelTable[dataId][0]; damage subtracts from it without
     * clamping.
     */
    protected int remaining;
    protected short posX;
    protected short posY;
    protected byte roundIndex;
    protected byte spawned;
    protected byte spawnTotal;
    protected byte state;
    protected byte nextState;
    protected byte kind;
    protected byte spawnType;
    protected byte eventType;
    /**
     * Index into the zombies vector or -1; it is checked against the vector's current size before
     * each use.
     */
    protected byte targetIndex;
    /**
     * Negated walk distance from levelTable column 5, so at level 0 it is -5 and walking moves
     * toward smaller x.
     */
    protected byte step;
    protected byte dataId;
    /**
     * Terrain value seen by the previous adjustForTerrain call, used to detect stepping off a
     * terrain tile.
     */
    protected byte lastValue;
    protected byte column;
    protected AnimSprite mainSprite;
    protected AnimSprite topSprite;
    protected AnimSprite toolSprite;
    protected AnimSprite effectSprite;
    /**
     * Filled by topSprite.getAnchorPoint; entries 0 and 1 are the health bar's top-left corner.
     */
    protected int[] bounds;
    protected Image image;

    /**
     * Starts in the middle lane (laneCount 5 gives column 2) at x tileWidth * 8, right of the
     * columns 0..7 that pickSpawnCell uses; reset must follow the dataId assignment because it
     * reads levelTable[dataId].
     */
    public WaveController(SpriteData spriteData, int stageIndex, int index, byte type) {
        this.dataId = type;
        this.column = (byte) (GameWorld.laneCount / 2);
        this.posX = (short) (GameWorld.tileWidth * 8);
        this.posY = (short) (this.column * GameWorld.tileHeight + GameWorld.fieldTop);
        this.mainSprite = new AnimSprite(spriteData, 3, false);
        this.mainSprite.setAnimation(5);
        this.mainSprite.setPosition(this.posX, this.posY);
        this.toolSprite = new AnimSprite(spriteData, 3, false);
        this.reset();
        this.bounds = new int[4];
        this.topSprite = new AnimSprite(spriteData, 3, false);
        this.topSprite.setAnimation(22);
        // The health bar frame sits at x 60 on stage type 4 and at x 180 otherwise; the anchor
        // read next depends on that position.
        if (GameWorld.stageType == 4) {
            this.topSprite.setPosition(60, 36);
        } else {
            this.topSprite.setPosition(180, 36);
        }
        this.topSprite.getAnchorPoint(this.bounds, 4);
        this.image = GraphicsUtils.loadImage("/img/xuecao");
    }

    /**
     * The health check runs before the state switch, so once health is gone no round logic runs:
     * the first call switches to animation 6 and later calls advance it until it ends. The players
     * vector reaches checkPathClear as the blockers in the unit's lane.
     */
    public final void update(Vector zombies, Vector buildings, Vector players) {
        if (this.remaining <= 0) {
            if (this.mainSprite.getAnimation() != 6) {
                this.mainSprite.setAnimation(6);
            } else if (this.mainSprite.advance(false)) {
                this.defeated = true;
            }
            return;
        }
        switch (this.state) {
            case STATE_IDLE: {
                if (this.mainSprite.advance(false)) {
                    // nextState is still IDLE only for the very first intro; after that the NEXT
                    // branch has already run startRound, which set it to WAIT, ATTACK or NEXT.
                    if (this.nextState == STATE_IDLE) {
                        this.startRound(zombies);
                    }
                    this.state = this.nextState;
                    return;
                }
                return;
            }
            case STATE_ATTACK: {
                this.updateAttack(zombies, players);
                return;
            }
            case STATE_WAIT: {
                if (this.updateSpawnWave()) {
                    this.endRound();
                }
                return;
            }
            case STATE_NEXT: {
                // Waits for the exit animation 6 started by endRound, then moves to the next
                // round, relocates the unit and replays the intro animation 5 through IDLE.
                if (this.mainSprite.advance(false)) {
                    ++this.roundIndex;
                    // Level 0 has 8 rounds, so after round 7 it wraps back to round 0.
                    if (this.roundIndex >= roundTable[this.dataId].length) {
                        this.roundIndex = 0;
                    }
                    this.mainSprite.setAnimation(5);
                    int cell = this.pickSpawnCell();
                    this.column = (byte) (cell / 8);
                    // Decodes the cell: cell 29 gives lane 3 and column 5, so posX is 5 tile
                    // widths.
                    this.posX = (short) (GameWorld.tileWidth * (cell % 8));
                    this.posY = (short) (this.column * GameWorld.tileHeight + GameWorld.fieldTop);
                    // On stage type 4 the y also gets the lane offset for value -2 added.
                    if (GameWorld.stageType == 4) {
                        this.posY += GameWorld.laneOffset((byte) -2);
                    }
                    this.mainSprite.setPosition(this.posX, this.posY);
                    this.startRound(zombies);
                    this.finished = false;
                    this.state = STATE_IDLE;
                }
            }
        }
    }

    /**
     * Everything is skipped while finished is set, including the hit effect, which then also stops
     * advancing. The effect is advanced here rather than in update, so it plays once per drawn
     * frame and is dropped as soon as it ends.
     */
    public final void draw(Graphics graphics) {
        if (this.finished) {
            return;
        }
        this.mainSprite.draw(graphics, GameWorld.viewX, GameWorld.viewY);
        if (this.toolActive) {
            this.toolSprite.draw(graphics, GameWorld.viewX, GameWorld.viewY);
        }
        if (this.effectSprite != null) {
            this.effectSprite.draw(graphics, GameWorld.viewX, GameWorld.viewY);
            if (this.effectSprite.advance(false)) {
                this.effectSprite = null;
            }
        }
    }

    /**
     * The frame sprite is always drawn, the bar only while health is positive; 1600 of 3200 health
     * gives an 18 pixel bar after integer division.
     */
    public final void drawHealthBar(Graphics graphics) {
        this.topSprite.draw(graphics);
        if (this.remaining > 0) {
            // bar width scales with the remaining health, 36 pixels when full
            GraphicsUtils.drawRegion(graphics, this.image, 0, 19, this.remaining * 36 / levelTable[this.dataId][0], 4, 0, this.bounds[0], this.bounds[1], Graphics.TOP | Graphics.LEFT);
        }

    }

    /**
     * Restores full health and the negated step for dataId and rewinds to round 0 in the IDLE
     * state.
     */
    private void reset() {
        this.remaining = levelTable[this.dataId][0];
        this.step = (byte) -levelTable[this.dataId][5];
        this.roundIndex = 0;
        this.spawned = 0;
        this.state = STATE_IDLE;
    }

    /**
     * Rolls 1..100 against cumulative weights: with weights {0, 50, 50, ...} a roll of 37 stops at
     * slot 1 (eventType 2) and a roll of 80 at slot 2 (eventType 3). eventType 4 means an attack;
     * any other event is a spawn wave and is also passed on to spawnEnemy.
     */
    private void startRound(Vector zombies) {
        // weighted pick of the round's event from columns 0..8
        int roll = GraphicsUtils.randomInt(0, 1000000) % 100 + 1;
        int sum = 0;
        try {
            byte slot = 0;
            while (slot < 9) {
                sum += roundTable[this.dataId][this.roundIndex][slot];
                if (roll <= sum) {
                    this.eventType = (byte) (slot + 1);
                    break;
                }
                ++slot;
            }

            if (this.eventType == 4) {
                this.setupAttack(zombies);
            } else {
                this.setupSpawnWave();
            }

            // Round length comes from columns 18..19, e.g. 24..48; it is set after the setup call,
            // so a setup that throws leaves the previous limit in place.
            this.limit = (byte) GraphicsUtils.randomRange(roundTable[this.dataId][this.roundIndex][18], roundTable[this.dataId][this.roundIndex][19]);
            this.timer = 0;
            this.spawned = 0;
            return;
        } catch (Exception ex) {
            System.out.println("dataID = " + this.dataId);
            System.out.println("roundID = " + this.roundIndex);
            this.nextState = STATE_NEXT; // the round failed: on to the next one
        }
    }

    /**
     * Fills spawnTotal, interval and spawnType for updateSpawnWave. In every table row that leads
     * here, columns 14 and 15 hold 100 and 0 or 0 and 100, so spawnType comes out as 0 or 1.
     */
    private void setupSpawnWave() {
        this.spawnTotal = (byte) GraphicsUtils.randomRange(roundTable[this.dataId][this.roundIndex][16], roundTable[this.dataId][this.roundIndex][17]);
        this.interval = GraphicsUtils.randomRange(roundTable[this.dataId][this.roundIndex][12], roundTable[this.dataId][this.roundIndex][13]) * 12;
        // weighted pick of the spawned enemy type, weights start at column 14
        int roll = GraphicsUtils.randomInt(0, 1000000) % 100 + 1;
        int sum = 0;
        byte slot = 0;
        while (slot < 9) {
            sum += roundTable[this.dataId][this.roundIndex][14 + slot];
            if (roll <= sum) {
                this.spawnType = (byte) slot;
                break;
            }
            ++slot;
        }

        this.nextState = STATE_WAIT;
    }

    /**
     * Kind 0 moves the unit 10 pixels right of a random enemy's x, at its y, and takes that
     * enemy's dir as the column; kinds 1 and 2 keep the current position.
     */
    private void setupAttack(Vector zombies) {
        // weighted pick of the attack kind from columns 9..11
        int roll = GraphicsUtils.randomInt(0, 1000000) % 100 + 1;
        int sum = 0;
        byte slot = 0;
        while (slot < 3) {
            sum += roundTable[this.dataId][this.roundIndex][9 + slot];
            if (roll <= sum) {
                this.kind = (byte) slot;
                break;
            }
            ++slot;
        }

        if (this.kind == 0) {
            Enemy target = (Enemy) zombies.elementAt(GraphicsUtils.randomRange(0, zombies.size() - 1));
            this.column = target.dir;
            this.posX = (short) (target.x + 10);
            this.posY = target.y;
            this.mainSprite.setPosition(this.posX, this.posY);
        }

        this.nextState = STATE_ATTACK;
    }

    /**
     * Returns true only when nothing in the unit's lane overlaps the 10 pixel span left of posX,
     * i.e. no box with left < posX and left + width >= posX - 10; posX 100 is blocked by a box at
     * 95 of width 20. When blocked it starts animation 2 for kind 0 or 3 for kind 1; kind 2 never
     * walks and goes straight to throw animation 1 with a random target.
     */
    private boolean checkPathClear(Vector spawnings, Vector zombies) {
        boolean clear;
        if (this.kind == 2) {
            this.mainSprite.setAnimation(1);
            this.targetIndex = (byte) (zombies.size() > 0 ? GraphicsUtils.randomRange(0, zombies.size() - 1) : -1);
            return false;
        }

        clear = true;
        int spawnIndex;
        for (spawnIndex = 0; spawnIndex < spawnings.size(); ++spawnIndex) {
            Spawner spawn = (Spawner) spawnings.elementAt(spawnIndex);
            if (spawn.getGroup() != this.column) {
                continue;
            }
            short[] rect2 = spawn.getBounds();
            if (this.posX - 10 > rect2[0] + rect2[2] || this.posX <= rect2[0]) {
                continue;
            }
            clear = false;
        }

        byte enemyIndex;
        this.targetIndex = -1;
        for (enemyIndex = 0; enemyIndex < zombies.size(); ++enemyIndex) {
            Enemy enemy = (Enemy) zombies.elementAt(enemyIndex);
            if (enemy.getDir() != this.column) {
                continue;
            }
            short[] rect1 = enemy.getBox();
            if (this.posX - 10 > rect1[0] + rect1[2] || this.posX <= rect1[0]) {
                continue;
            }
            // When several enemies overlap, the last one in vector order becomes the target.
            this.targetIndex = (byte) enemyIndex;
            clear = false;
        }

        if (clear) {
            if (this.mainSprite.getAnimation() != 0) {
                this.mainSprite.setAnimation(0);
            }

            return clear;
        }

        if (this.kind == 0) {
            this.mainSprite.setAnimation(2);
            return clear;
        }

        if (this.kind != 1) {
            return clear;
        }

        this.mainSprite.setAnimation(3);
        return clear;
    }

    /**
     * Dispatches on the main animation: 2 is the melee strike, 3 the area blow, 1 the throw, 7 and
     * 8 recovery, anything else walking. Each strike ends in 7, and the round ends once timer,
     * counted only during 7 and 8, reaches limit.
     */
    private void updateAttack(Vector zombies, Vector players) {
        int toolY;
        int index;
        int[] hitArea;
        if (this.timer >= this.limit) {
            this.endRound();
            return;
        }

        if (this.mainSprite.getAnimation() == 2) {
            if (this.mainSprite.advance(false)) {
                if (this.targetIndex >= 0 && this.targetIndex < zombies.size()) {
                    Enemy target = (Enemy) zombies.elementAt(this.targetIndex);
                    target.alive = false;
                }
                this.mainSprite.setAnimation(7);
            }
        } else {
            if (this.mainSprite.getAnimation() == 3) {
                if (this.mainSprite.advance(false)) {
                    hitArea = new int[4];
                    // Covers three tiles left of the unit, one tile high starting 2/3 tile above
                    // posY; with 20 by 30 tiles that is x posX-60..posX and y posY-20..posY+10.
                    hitArea[0] = (this.posX - GameWorld.tileWidth * 3);
                    hitArea[1] = (this.posY - GameWorld.tileHeight * 2 / 3);
                    hitArea[2] = (GameWorld.tileWidth * 3);
                    hitArea[3] = GameWorld.tileHeight;

                    index = 0;
                    while (index < zombies.size()) {
                        Enemy enemy = (Enemy) zombies.elementAt(index);
                        short[] rect1 = enemy.getBox();
                        if (GameWorld.intersects(hitArea[0], hitArea[1], hitArea[2], hitArea[3], rect1[0], rect1[1], rect1[2], rect1[3])) {
                            enemy.alive = false;
                        }

                        ++index;
                    }

                    this.mainSprite.setAnimation(7);
                }
            } else if (this.mainSprite.getAnimation() == 1) {
                if (this.toolActive) {
                    if (this.toolSprite.advance(false)) {
                        // Blast area is two tiles square centred on the tool's position.
                        hitArea = new int[4];
                        hitArea[0] = (this.toolSprite.x - GameWorld.tileWidth);
                        hitArea[1] = (this.toolSprite.y - GameWorld.tileHeight);
                        hitArea[2] = (GameWorld.tileWidth * 2);
                        hitArea[3] = (GameWorld.tileHeight * 2);

                        index = 0;
                        while (index < zombies.size()) {
                            Enemy enemy = (Enemy) zombies.elementAt(index);
                            short[] rect0 = enemy.getBox();
                            if (GameWorld.intersects(hitArea[0], hitArea[1], hitArea[2], hitArea[3], rect0[0], rect0[1], rect0[2], rect0[3])) {
                                enemy.alive = false;
                            }

                            ++index;
                        }

                        this.toolActive = false;
                        this.mainSprite.setAnimation(7);
                    }
                } else if (this.mainSprite.advance(false)) {
                    if (this.targetIndex < 0 || this.targetIndex >= zombies.size()) {
                        this.mainSprite.setAnimation(7); // no unit left to throw at
                        return;
                    }
                    this.toolSprite.setAnimation(24);
                    Enemy target = (Enemy) zombies.elementAt(this.targetIndex);
                    // The landing spot comes from the target's cell: cell 19 is lane 2, column 3,
                    // so toolX is 3 tile widths; column 0 is pushed one tile right and the last
                    // lane lands 2/3 tile above its row top instead of 1/3 tile below it.
                    index = target.cell;
                    int toolX = index % 8 * GameWorld.tileWidth;
                    if (index % 8 == 0) {
                        toolX += GameWorld.tileWidth;
                    }

                    toolY = GameWorld.fieldTop;
                    if (index / 8 == GameWorld.laneCount - 1) {
                        toolY += index / 8 * GameWorld.tileHeight - GameWorld.tileHeight * 2 / 3;
                    } else {
                        toolY += index / 8 * GameWorld.tileHeight + GameWorld.tileHeight / 3;
                    }

                    this.toolSprite.setPosition(toolX, toolY);
                    this.toolActive = true;
                }
            } else if (this.mainSprite.getAnimation() == 7) {
                if (this.mainSprite.advance(false)) {
                    this.mainSprite.setAnimation(8);
                }

                // timer counts every frame of the recovery animations, so limit is the recovery
                // length in frames.
                ++this.timer;
            } else if (this.mainSprite.getAnimation() == 8) {
                this.mainSprite.advance(true);
                ++this.timer;
            } else if (this.checkPathClear(players, zombies)) {
                // Moves only on frames 1 and 4 of the walk cycle; step is negative, so each move
                // goes left, by 5 pixels at level 0 or 10 for kind 1.
                if (this.mainSprite.getFrameIndex() == 1 || this.mainSprite.getFrameIndex() == 4) {
                    // Terrain is adjusted before posX changes, so it reads the tile under the old
                    // position.
                    this.posY = this.adjustForTerrain(this.step, this.posY);
                    if (this.kind == TYPE_INFANTRY) {
                        this.posX += this.step * 2;
                        this.mainSprite.setPosition(this.posX, this.posY);
                    } else {
                        this.posX += this.step;
                        this.mainSprite.setPosition(this.posX, this.posY);
                    }
                }
                this.mainSprite.advance(true);
            }
        }
    }

    /**
     * Returns true once all spawnTotal enemies are out and GameWorld.spawnQueue is empty.
     * Meanwhile timer counts completed loops of the main animation; at timer == limit exit
     * animation 6 starts, and when it ends finished hides the unit while remaining spawns
     * continue.
     */
    private boolean updateSpawnWave() {
        if ((this.spawned == this.spawnTotal) && GameWorld.spawnQueue.size() == 0) {
            return true;
        }

        if (!this.finished) {
            if (this.timer > this.limit) {
                if (this.mainSprite.advance(false)) {
                    this.finished = true;
                }
            } else if (this.mainSprite.advance(false)) {
                if (this.timer == this.limit) {
                    this.mainSprite.setAnimation(6);
                }

                ++this.timer;
            }
        }

        // Spawns one enemy on a random lane whenever tick is a multiple of interval, so interval
        // 36 spawns at ticks 36, 72 and so on until spawnTotal is reached.
        if (this.tick % this.interval == 0 && this.spawned < this.spawnTotal) {
            GameWorld.spawnEnemy(this.spawnType, (byte) 0, this.eventType, (byte) GraphicsUtils.randomRange(0, GameWorld.laneCount - 1));
            ++this.spawned;
        }

        ++this.tick;
        return false;
    }

    /**
     * Starts the exit animation only if it is not already playing, so a spawn wave already in
     * animation 6 is not restarted, then hands over to NEXT.
     */
    private void endRound() {
        if (this.mainSprite.getAnimation() != 6) {
            this.mainSprite.setAnimation(6);
        }

        this.state = STATE_NEXT;
    }

    // returns a cell index encoded as lane * 8 + column
    private int pickSpawnCell() {
        int lane;
        int cell = 0;
        // Stage types 0, 1 and 4 use any lane and column 6 or 7; types 2 and 3 skip the first and
        // last lanes and use column 5 beside them and 6 elsewhere, so laneCount 5 and lane 3 give
        // 3 * 8 + 5 = 29; any other stage type gives cell 0.
        if (GameWorld.stageType == 0 || GameWorld.stageType == 1 || GameWorld.stageType == 4) {
            cell = GraphicsUtils.randomRange(0, GameWorld.laneCount - 1) * 8 + GraphicsUtils.randomRange(6, 7);
        } else if (GameWorld.stageType == 2 || GameWorld.stageType == 3) {
            lane = GraphicsUtils.randomRange(1, GameWorld.laneCount - 2);
            int offset;
            if (lane == 1 || lane == GameWorld.laneCount - 2) {
                offset = 5;
            } else {
                offset = 6;
            }
            cell = offset + lane * 8;
        }

        return cell;
    }

    /**
     * Reads tileInfo with two entries per tile and 16 per lane, so column 2 at half-tile 5 reads
     * entry 37; a missing table or an index past its end returns base unchanged.
     */
    protected final short adjustForTerrain(int offset, short base) {
        if (GameWorld.tileInfo == null) {
            return base;
        } else {
            int index = this.column * 8 * 2 + (this.posX - GameWorld.tileOriginX) / (GameWorld.tileWidth / 2);
            if (index >= GameWorld.tileInfo.length) {
                return base;
            } else {
                byte terrain = GameWorld.tileInfo[index];
                double delta = 0.0;
                int scaled;
                switch (terrain) {
                    case 12:
                        scaled = -offset * 2;
                        // Computed in integers before widening: offset -5 and tileWidth 20 give
                        // scaled 10 and delta 360 / 20 / 3 = 6 pixels added to y; a result of 0
                        // becomes -1.
                        delta = scaled * 36 / GameWorld.tileWidth / 3;
                        if (delta == 0.0) {
                            delta = -1.0;
                        }
                        break;
                }

                // Moving from a positive terrain value to one that is zero or less snaps y back to
                // the lane baseline from fieldTop, column and laneOffset, dropping any drift
                // gathered on the terrain.
                if (this.lastValue > 0 && terrain <= 0) {
                    delta = 0.0;
                    base = (short) (GameWorld.fieldTop + this.column * GameWorld.tileHeight + GameWorld.laneOffset(terrain));
                }

                this.lastValue = GameWorld.tileInfo[index];
                return (short) (delta + base);
            }
        }
    }

    /**
     * Replaces any effect still playing; draw advances it and clears it when it ends.
     */
    protected final void showHitEffect(int x, int y) {
        this.effectSprite = new AnimSprite(GameWorld.spriteSheet, 20, false);
        this.effectSprite.setAnimation(11);
        this.effectSprite.setPosition(x, y);
    }

    /**
     * Hit box 10 wide and 30 tall, centred on posX and reaching 20 pixels above and 10 below posY.
     */
    public final short[] getBounds() {
        return new short[]{(short) (this.posX - 5), (short) (this.posY - 20), 10, 30};
    }

    /**
     * Health may go negative; update's remaining <= 0 check starts the death animation on its next
     * call.
     */
    public final void damage(int amount) {
        this.remaining -= amount;
    }

    public final byte getColumn() {
        return this.column;
    }

    public final boolean isFinished() {
        return this.finished;
    }

    // per level: [0] full health, [5] walking step (applied negated)
    public static final short[][] levelTable = new short[][]{{3200, 1, 1, 1, 1, 5}, {3200, 1, 1, 1, 1, 6}, {4500, 1, 1, 1, 1, 7}, {5700, 1, 1, 1, 1, 8}};
    // per level and round: event weights (0..8), attack kind weights (9..11), spawn interval range (12..13),
    // enemy type weights (from 14), spawn count range (16..17), duration range (18..19)
    public static final byte[][][] roundTable = new byte[][][]{{{100, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 5, 0, 100, 1, 3, 24, 48}, {0, 0, 0, 100, 0, 0, 0, 0, 0, 100, 0, 0, 0, 0, 0, 0, 0, 0, 24, 48}, {100, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 5, 100, 0, 1, 2, 24, 48}, {0, 0, 0, 0, 0, 100, 0, 0, 0, 0, 0, 0, 2, 5, 100, 0, 2, 2, 24, 48}, {100, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 5, 0, 100, 1, 3, 24, 48}, {0, 0, 0, 100, 0, 0, 0, 0, 0, 0, 50, 50, 0, 0, 0, 0, 0, 0, 24, 48}, {0, 0, 0, 0, 0, 100, 0, 0, 0, 0, 0, 0, 2, 5, 100, 0, 1, 1, 24, 48}, {0, 50, 50, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 5, 0, 100, 1, 1, 24, 48}}, {{100, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 5, 0, 100, 1, 3, 24, 48}, {100, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 5, 100, 0, 1, 2, 24, 48}, {0, 0, 0, 0, 0, 100, 0, 0, 0, 0, 0, 0, 2, 5, 100, 0, 2, 2, 24, 48}, {0, 0, 0, 100, 0, 0, 0, 0, 0, 0, 50, 50, 0, 0, 0, 0, 0, 0, 24, 48}, {100, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 5, 0, 100, 3, 5, 24, 48}, {0, 0, 0, 100, 0, 0, 0, 0, 0, 100, 0, 0, 0, 0, 0, 0, 0, 0, 24, 48}, {100, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 5, 100, 0, 3, 5, 24, 48}, {100, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 5, 100, 0, 1, 2, 24, 48}, {0, 50, 0, 0, 0, 0, 50, 0, 0, 0, 0, 0, 3, 5, 100, 0, 3, 3, 24, 48}}, {{100, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 5, 0, 100, 3, 5, 24, 48}, {100, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 5, 100, 0, 2, 3, 24, 48}, {0, 0, 0, 0, 0, 100, 0, 0, 0, 0, 0, 0, 2, 5, 0, 100, 3, 5, 16, 34}, {0, 0, 0, 0, 0, 100, 0, 0, 0, 0, 0, 0, 2, 5, 100, 0, 2, 2, 16, 34}, {0, 0, 0, 100, 0, 0, 0, 0, 0, 100, 0, 0, 0, 0, 0, 0, 0, 0, 16, 16}, {0, 0, 0, 100, 0, 0, 0, 0, 0, 100, 0, 0, 0, 0, 0, 0, 0, 0, 16, 16}, {0, 0, 0, 100, 0, 0, 0, 0, 0, 100, 0, 0, 0, 0, 0, 0, 0, 0, 16, 16}, {0, 0, 0, 100, 0, 0, 0, 0, 0, 100, 0, 0, 0, 0, 0, 0, 0, 0, 16, 16}, {100, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 5, 0, 100, 3, 5, 24, 48}, {0, 100, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 5, 0, 100, 1, 1, 16, 34}, {0, 0, 0, 100, 0, 0, 0, 0, 0, 0, 50, 50, 0, 0, 0, 0, 0, 0, 24, 48}}, {{100, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 5, 0, 100, 3, 3, 16, 34}, {0, 0, 0, 0, 0, 100, 0, 0, 0, 0, 0, 0, 2, 5, 100, 0, 1, 2, 16, 34}, {0, 0, 0, 100, 0, 0, 0, 0, 0, 100, 0, 0, 0, 0, 0, 0, 0, 0, 16, 16}, {0, 0, 0, 100, 0, 0, 0, 0, 0, 100, 0, 0, 0, 0, 0, 0, 0, 0, 16, 16}, {0, 0, 0, 100, 0, 0, 0, 0, 0, 100, 0, 0, 0, 0, 0, 0, 0, 0, 16, 16}, {100, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 5, 0, 100, 5, 8, 24, 48}, {100, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 5, 100, 0, 1, 2, 24, 48}, {0, 0, 0, 0, 0, 0, 0, 0, 100, 0, 0, 0, 2, 5, 0, 100, 1, 1, 16, 34}, {0, 0, 0, 100, 0, 0, 0, 0, 0, 0, 50, 50, 0, 0, 0, 0, 0, 0, 16, 34}, {0, 0, 0, 0, 0, 100, 0, 0, 0, 0, 0, 0, 2, 5, 100, 0, 1, 2, 16, 34}, {100, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 5, 0, 100, 5, 8, 24, 48}, {0, 0, 0, 0, 0, 0, 100, 0, 0, 0, 0, 0, 2, 5, 0, 100, 3, 3, 24, 48}, {100, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 5, 0, 100, 5, 8, 24, 48}, {0, 50, 0, 0, 0, 0, 0, 50, 0, 0, 0, 0, 3, 5, 100, 0, 1, 1, 24, 48}}};
}

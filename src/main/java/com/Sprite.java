package com;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import d2.AnimSprite;
import util.GraphicsUtils;

/**
 * Sprite: base class for moving game objects.
 * Manages position, movement, animation, and state transitions per tick.
 */
public abstract class Sprite implements ScriptHandler {

    /** Current pixel X position. */
    protected short x;

    /** Current pixel Y position. */
    protected short y;

    /** Target X for movement lerp. */
    protected short targetX;

    /** Target Y for movement lerp. */
    protected short targetY;

    /**
     * Activity value: > 0 = active; <= 0 = inactive.
     */
    protected short delay;

    /** Track column where this sprite is standing. */
    protected byte column;

    /** 0 or 1; flipped by flipFacing(). */
    protected byte facing;

    /** Primary AnimSprite for this object. */
    protected AnimSprite sprite;

    /** Optional overlay AnimSprite. */
    protected AnimSprite overlay;

    /** Optional popup AnimSprite, dropped once its animation ends. */
    protected AnimSprite popup;

    /** Optional extra AnimSprite, dropped once its animation ends. */
    protected AnimSprite extra;

    /** Cleared once the sprite has finished its last animation. */
    protected boolean active;

    /** Whether the sprite is currently gliding towards its target. */
    protected boolean moving;

    /** Set once the points for this sprite have been awarded. */
    protected boolean collected;

    protected byte prevState;

    protected byte nextState;

    /** Stun timer; -1 when not stunned. */
    protected short stunTimer;

    /** Cooldown timer; -1 when not cooling down. */
    protected short cooldown;

    /** Animation index for stunned state. */
    protected byte stunAnim;

    /** Animation index for cooldown state. */
    protected byte cooldownAnim;

    /** Animation index played once the sprite is inactive. */
    protected byte hitFrame;

    protected byte groundAnim;

    protected byte fallAnim;

    /** Tile type seen on the previous track lookup. */
    protected byte lastTile;

    /** 1 if `overlay` sprite is active and should be drawn. */
    protected byte overlayFlag;

    /** Points awarded when the sprite becomes inactive. */
    protected short points;

    protected abstract boolean checkPathClear(Vector enemies, Vector spawners, Vector sprites);

    protected abstract boolean walk();

    protected abstract void updateAttack(Vector enemies, Vector spawners, Vector sprites);

    protected abstract void refreshFrame();

    /**
     * Takes dmg damage; type 1 goes past any armour.
     */
    public abstract void takeDamage(int dmg, int type);

    // ─────────────────────────────────────────────────────────────────────

    public Sprite() {
        prevState = -1;
        nextState = -1;
    }

    /**
     * Core per-tick update.
     * Handles: stun and cooldown countdown, hit detection, end-of-life animation,
     *          pixel-lerp movement, column tracking, and overlay update.
     */
    public final void update(Vector enemies, Vector spawners, Vector sprites) {

        // Normal action runs only while both timers are -1. A stun is served before a cooldown,
        // and each timer spends one extra tick at 0 before going back to -1.
        if (delay > 0) {
            if (stunTimer == -1 && cooldown == -1) {
                // The walk animation advances only while walking. The blocked case leaves
                // animation to updateAttack.
                if (checkPathClear(enemies, spawners, sprites)) {
                    walk();
                    sprite.advance(true);
                } else {
                    updateAttack(enemies, spawners, sprites);
                }
            } else if (stunTimer > 0) {
                // Stunned: count down stun timer
                stunTimer--;
                sprite.advance(true);
            } else if (stunTimer == 0) {
                stunTimer = -1;
            } else if (cooldown > 0) {
                cooldown--;
                sprite.advance(true);
            } else if (cooldown == 0) {
                cooldown = -1;
            }
        } else if (delay <= 0) {
            // Inactive state: wait for the current animation to finish
            if (sprite.getId() == 35) {
                if (sprite.advance(false)) {
                    active = false;
                }
            } else if (sprite.getAnimation() == hitFrame) {
                if (sprite.advance(false)) {
                    // Bonus chance: 20% with reducedBonus set, otherwise 70%
                    int bonusChance = GameCanvas.reducedBonus ? 20 : 70;
                    // The roll is reduced modulo 100 and compared with bonusChance; in gameMode 5
                    // no bonus is ever given.
                    if (GraphicsUtils.randomInt(0, 10000) % 100 < bonusChance && GameCanvas.gameMode != 5) {
                        // Award the bonus and switch to sprite 35
                        sprite = null;
                        GameCanvas.soundThreads[27].requestPlay(27, 1);
                        GameCanvas.bonusScore += 100;
                        GameCanvas.messages.show(47);
                        // The new sprite takes the old x and y. delay stays at or below 0, so the
                        // next tick enters the id 35 branch.
                        sprite = new AnimSprite(GameCanvas.spriteSheet, 35, false);
                        sprite.setAnimation(0);
                        sprite.setPosition(x, y);
                    } else {
                        active = false;
                    }
                }
            } else {
                // Just became inactive: award points once
                collected = true;
                // After this, the next ticks take the hitFrame branch, so points, sound and the
                // flag are given only once.
                sprite.setAnimation(hitFrame);
                GameCanvas.score += points;
                GameCanvas.soundThreads[22].requestPlay(22, 1);
                ScriptPlayer.modeOneDone = true;
            }
        }

        // Pixel movement lerp: glide X then Y toward target
        if (moving) {
            // X is settled before Y at one pixel per tick. From (0,0) to (3,2) that takes 3 + 2
            // ticks, plus one tick to finish.
            if (x != targetX) {
                if (Math.abs(x - targetX) < 1) {
                    x = targetX;
                } else if (x < targetX) {
                    x++;
                } else {
                    x--;
                }
            } else if (y != targetY) {
                if (Math.abs(y - targetY) < 1) {
                    y = targetY;
                } else if (y < targetY) {
                    y++;
                } else {
                    y--;
                }
            } else {
                // Movement complete — snap to middle column and reset facing
                moving = false;
                // (laneCount - 1) / 2 is the middle lane, for example lane 2 of 5 and lane 1 of 4.
                column = (byte) ((GameCanvas.laneCount - 1) / 2);
                // refreshFrame runs only when facing actually changes.
                if (facing != 1) {
                    facing = 1;
                    refreshFrame();
                }
            }
            sprite.setPosition(x, y);
        }

        // Keep the overlay sprite updated
        if (overlayFlag == 1 && overlay != null) {
            overlay.advance(true);
        }
    }

    /** Draws the sprite (and active overlay) to the Graphics. */
    public void draw(Graphics g) {
        sprite.draw(g, GameCanvas.viewX, GameCanvas.viewY);
        if (overlayFlag == 1 && overlay != null) {
            overlay.draw(g, GameCanvas.viewX, GameCanvas.viewY);
        }
        // The popup and extra effects play once and are dropped in draw, so they advance with the
        // draw rate, not update.
        if (popup != null) {
            popup.draw(g, GameCanvas.viewX, GameCanvas.viewY);
            if (popup.advance(false)) {
                popup = null;
            }
        }
        if (extra != null) {
            extra.draw(g, GameCanvas.viewX, GameCanvas.viewY);
            if (extra.advance(false)) {
                extra = null;
            }
        }
    }

    /** Returns the current column. */
    public final byte getColumn() {
        return column;
    }

    /** Returns the current activity value. */
    public final short getDelay() {
        return delay;
    }

    /** Sets the activity value. */
    public final void setDelay(short delay) {
        this.delay = delay;
    }

    /** Returns the current bounding box as {x, y, width, height}. */
    public final short[] getBounds() {
        // The box spans x-5 to x+5 and y-20 to y+10 around the sprite's anchor point.
        return (new short[]{
            (short) (x - 5),
            (short) (y - 20),
            10,
            30
        });
    }

    /**
     * Applies a stun to this sprite.
     * The sprite plays the stun animation for `time` ticks.
     */
    public void stun(short time) {
        // Inactivity is not checked here. A cooldown set earlier resumes after the stun, because
        // update serves the stun first.
        stunTimer = time;
        sprite.setAnimation(stunAnim);
        ScriptPlayer.modeThreeDone = true;
    }

    /**
     * Starts the cooldown animation.
     * Does nothing if the sprite is inactive or stunned with a longer remaining time.
     */
    public final void delayAction(short delay) {
        // A longer remaining stun keeps its animation. Otherwise the cooldown animation replaces
        // it, though the stun timer still runs first.
        if (isInactive() || (sprite.getAnimation() == stunAnim && stunTimer > delay)) {
            return;
        }
        cooldown = delay;
        sprite.setAnimation(cooldownAnim);
    }

    /** Sets the target position for pixel lerp movement. */
    public final void setTarget(short targetX, short targetY) {
        this.targetX = targetX;
        this.targetY = targetY;
        // update then glides one pixel per tick, and at the end sets column to the middle lane and
        // facing to 1.
        moving = true;
    }

    /** Directly offsets the sprite's position and passes it to the AnimSprite. */
    public final void move(short dx, short dy) {
        // The move takes effect at once and leaves the target and the moving flag alone, so a
        // glide in progress continues from the new spot.
        x += dx;
        y += dy;
        sprite.setPosition(x, y);
    }

    /** Returns true if the overlay is currently applied. */
    public final boolean hasOverlay() {
        return overlayFlag == 1;
    }

    /** Returns the id of the primary sprite. */
    public final short getSpriteId() {
        return (short) sprite.getId();
    }

    // ─────────────────────────────────────────────────────────────────────

    /**
     * Looks up the track tile under the sprite and returns the given speed
     * adjusted by that tile's type and the facing direction.
     */
    protected final short applyTrackOffset(int offset, short speed) {
        // No tile info means no track behaviour
        if (GameCanvas.tileInfo == null) {
            return speed;
        }

        // 16 entries per column, one per half tile width
        int tileIndex = column * 8 * 2 + (x - GameCanvas.tileOriginX) / (GameCanvas.tileWidth / 2);
        // Past the table, speed is returned unchanged and lastTile is not updated.
        if (tileIndex >= GameCanvas.tileInfo.length) {
            return speed;
        }

        double tileOffset1 = 0;
        byte tileType = GameCanvas.tileInfo[tileIndex];
        // Types 2-5 and 7-12 add a slope offset whose sign flips with facing. The int arithmetic
        // truncates before the double is assigned, and a 0 result becomes ±1 so a slope always
        // shifts at least one pixel. For example, type 2 with offset 4, tileHeight 16 and
        // tileWidth 24 gives 4*3*16/24/2 = 4.
        switch (tileType) {

            case 2:
                if (facing == 1) {
                    tileOffset1 = offset * 3 * GameCanvas.tileHeight / GameCanvas.tileWidth / 2;
                    if (tileOffset1 == 0) {
                        tileOffset1 = 1;
                    }
                } else if (facing == 0) {
                    tileOffset1 = -offset * 3 * GameCanvas.tileHeight / GameCanvas.tileWidth / 2;
                    if (tileOffset1 == 0) {
                        tileOffset1 = -1;
                    }
                }
                break;

            case 3:
                if (facing == 1) {
                    tileOffset1 = -offset * 3 * GameCanvas.tileHeight / GameCanvas.tileWidth / 2;
                    if (tileOffset1 == 0) {
                        tileOffset1 = -1;
                    }
                } else if (facing == 0) {
                    tileOffset1 = offset * 3 * GameCanvas.tileHeight / GameCanvas.tileWidth / 2;
                    if (tileOffset1 == 0) {
                        tileOffset1 = 1;
                    }
                }
                break;

            case 4:
                if (facing == 1) {
                    tileOffset1 = -offset * 22 / GameCanvas.tileWidth;
                    if (tileOffset1 == 0) {
                        tileOffset1 = -1;
                    }
                } else if (facing == 0) {
                    tileOffset1 = offset * 22 / GameCanvas.tileWidth;
                    if (tileOffset1 == 0) {
                        tileOffset1 = 1;
                    }
                }
                break;

            case 5:
                if (facing == 1) {
                    tileOffset1 = offset * 22 / GameCanvas.tileWidth;
                    if (tileOffset1 == 0) {
                        tileOffset1 = 1;
                    }
                } else if (facing == 0) {
                    tileOffset1 = -offset * 22 / GameCanvas.tileWidth;
                    if (tileOffset1 == 0) {
                        tileOffset1 = -1;
                    }
                }
                break;

            case 6: // turning tile — only acts when first entered
                // lastTile is updated on every call, so the flip and column change happen once per
                // entry onto a run of type 6 tiles.
                if (lastTile == 6) {
                    break;
                }
                // Reverse direction and shift column depending on the previous tile
                flipFacing();
                // The column change depends on the previous tile: 4 or 10 moves up one column, 5
                // or 9 moves down one.
                if (lastTile == 4 || lastTile == 10) {
                    column++;
                } else if (lastTile == 5 || lastTile == 9) {
                    column--;
                }
                break;

            case 7:
                if (facing == 1) {
                    tileOffset1 = offset * 17 / (GameCanvas.tileWidth / 2);
                    if (tileOffset1 == 0) {
                        tileOffset1 = 1;
                    }
                } else if (facing == 0) {
                    tileOffset1 = -offset * 17 / (GameCanvas.tileWidth / 2);
                    if (tileOffset1 == 0) {
                        tileOffset1 = -1;
                    }
                }
                break;

            case 8:
                if (facing == 1) {
                    tileOffset1 = offset * 12 / (GameCanvas.tileWidth / 2);
                    if (tileOffset1 == 0) {
                        tileOffset1 = 1;
                    }
                } else if (facing == 0) {
                    tileOffset1 = -offset * 12 / (GameCanvas.tileWidth / 2);
                    if (tileOffset1 == 0) {
                        tileOffset1 = -1;
                    }
                }
                break;

            case 9:
                if (facing == 1) {
                    tileOffset1 = offset * 15 / GameCanvas.tileWidth;
                    if (tileOffset1 == 0) {
                        tileOffset1 = 1;
                    }
                } else if (facing == 0) {
                    tileOffset1 = -offset * 15 / GameCanvas.tileWidth;
                    if (tileOffset1 == 0) {
                        tileOffset1 = -1;
                    }
                }
                break;

            case 10:
                if (facing == 1) {
                    tileOffset1 = -offset * 15 / GameCanvas.tileWidth;
                    if (tileOffset1 == 0) {
                        tileOffset1 = -1;
                    }
                } else if (facing == 0) {
                    tileOffset1 = offset * 15 / GameCanvas.tileWidth;
                    if (tileOffset1 == 0) {
                        tileOffset1 = 1;
                    }
                }
                break;

            case 11:
                if (facing == 1) {
                    tileOffset1 = -offset * 17 / GameCanvas.tileWidth;
                    if (tileOffset1 == 0) {
                        tileOffset1 = -1;
                    }
                } else if (facing == 0) {
                    tileOffset1 = offset * 17 / GameCanvas.tileWidth;
                    if (tileOffset1 == 0) {
                        tileOffset1 = 1;
                    }
                }
                break;

            case 12:
                if (facing == 1) {
                    tileOffset1 = offset * 2 * 36 / GameCanvas.tileWidth / 3;
                    if (tileOffset1 == 0) {
                        tileOffset1 = 1;
                    }
                } else if (facing == 0) {
                    tileOffset1 = -offset * 2 * 36 / GameCanvas.tileWidth / 3;
                    if (tileOffset1 == 0) {
                        tileOffset1 = -1;
                    }
                }
                break;

            case 13:
                // With the overlay applied, this tile deactivates the sprite
                if (hasOverlay()) {
                    // With delay at 0, update treats the sprite as inactive from its next tick.
                    delay = 0;
                }
                break;

            default:
                break;
        }

        // Leaving a track tile re-anchors the value to the column's base
        if (lastTile > 0 && tileType <= 0) {
            // This applies only on the first call off the track. The slope offset is dropped, and
            // the column's base value replaces speed.
            tileOffset1 = 0;
            speed = (short) (GameCanvas.fieldTop + column * GameCanvas.tileHeight + GameCanvas.laneOffset(tileType));
        }

        lastTile = GameCanvas.tileInfo[tileIndex];
        // The short cast truncates the double toward zero.
        return (short) (tileOffset1 + speed);
    }

    /**
     * Shows the popup sprite at the given position.
     */
    protected final void showPopup(int x, int y) {
        popup = new AnimSprite(GameCanvas.spriteSheet, 20, false);
        popup.setAnimation(11);
        popup.setPosition(x, y);
    }

    /** Returns true if the sprite is inactive (delay <= 0). */
    public final boolean isInactive() {
        return delay <= 0;
    }

    /** Toggles facing direction and refreshes the animation frame. */
    protected final void flipFacing() {
        // Any facing other than 1 becomes 1.
        facing = (facing == 1) ? (byte) 0 : (byte) 1;
        refreshFrame();
    }

    /** Returns the current Y position. */
    public final short getY() {
        return y;
    }

    /** Returns true if the sprite's x lies within reach of the given box in the given direction. */
    protected final boolean checkPassed(byte direction, short elements[]) {
        // elements is {x, y, width, height} as returned by getBounds. Direction 1 holds for x in
        // (left, right + 10], direction 0 for x in (left - 10, left).
        if (direction == 1 && x - 10 <= elements[0] + elements[2]) {
            if (x > elements[0]) {
                return true;
            }
        } else if (direction == 0 && x + 10 > elements[0]) {
            if (x < elements[0]) {
                return true;
            }
        }
        return false;
    }

    /** Returns true if the sprite has reached the left or right screen edge for the scroll direction. */
    protected boolean isOutOfView() {
        if (GameCanvas.scrollDirection == 0 && x <= GameCanvas.viewX) {
            return true;
        }
        // Direction 1 counts x from viewX + 240 onward as out of view. Directions other than 0 and
        // 1 are never out of view.
        return GameCanvas.scrollDirection == 1 && x >= 240 + GameCanvas.viewX;
    }
}

/*
 * Defines an enemy that ignores targets and produces gold. It counts updates while
 * GameCanvas.gameState is 5, and once the count reaches a threshold set by an upgrade level it
 * shows its pendingDir animation. onFinish then adds one gold, capped at 999, sets the coin icon
 * to animation 4 and restarts the count.
 */
package combat.turrets;

import com.Enemy;
import com.GameCanvas;
import com.WaveController;
import d2.AnimSprite;
import d2.SpriteData;

import java.util.Vector;

public final class IdleBomb extends Enemy {
    protected short idleTicks;
    /**
     * Incremented by each constructor call.
     */
    public static int instanceCount = 0;

    public IdleBomb(SpriteData data, int x, int y, byte row, byte direction) {
        super(x, y, row, direction);
        this.energy = (short) (200 + 10000 * GameCanvas.upgradeLevels[1] / 100);
        if (direction == 0) {
            this.moveStep = 0;
            this.stepBack = 3;
            this.pendingDir = 2;
        } else if (direction == 1) {
            this.moveStep = 4;
            this.stepBack = 7;
            this.pendingDir = 6;
        }

        this.waitTicks = 6;
        this.body = new AnimSprite(data, 8, true);
        this.body.setAnimation(this.moveStep);
        this.body.setPosition(this.x, this.y);
        this.idleTicks = 0;
        ++instanceCount;
    }

    protected final boolean think(Vector targets, WaveController controller) {
        if (GameCanvas.gameState == 5) {
            ++this.idleTicks;
        }

        // The threshold is 120 minus 24 per level of upgradeLevels[2]. Level 0 waits 120 counted
        // updates, level 1 waits 96, and level 5 or above triggers at once.
        if (this.idleTicks >= 120 - 2400 * GameCanvas.upgradeLevels[2] / 100) {
            this.body.setAnimation(this.pendingDir);
            return true;
        } else {
            return false;
        }
    }

    protected final void onFinish() {
        this.body.setAnimation(this.moveStep);
        this.idleTicks = 0;
        GameCanvas.coinIcon.setAnimation(4);
        GameCanvas.gold = (short) Math.min(999, GameCanvas.gold + 1);
        this.moving = false;
    }

    /**
     * Empty because think already set the animation.
     */
    protected final void onStart() {
    }

    protected final void setAnim(byte direction) {
        this.typeId = direction;
        if (this.typeId == 0) {
            this.moveStep = 0;
            this.stepBack = 3;
            this.pendingDir = 2;
        } else if (this.typeId == 1) {
            this.moveStep = 4;
            this.stepBack = 7;
            this.pendingDir = 6;
        }

        this.body.setAnimation(this.stepBack);
    }
}

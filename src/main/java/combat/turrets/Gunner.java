/*
 * Defines an enemy that aims at the centre of the first live target in its lane on the side it
 * faces, and falls back to the controller. It fires one of two aimed missile types. onStart picks
 * the turnStep or pendingDir animation at random, and onFinish reads which one is showing to
 * choose the missile, so the body animation must not change between the two calls.
 */
package combat.turrets;

import com.Enemy;
import com.GameCanvas;
import com.Missile;
import com.Sprite;
import com.WaveController;
import d2.AnimSprite;
import d2.SpriteData;
import util.GraphicsUtils;

import java.util.Vector;

public final class Gunner extends Enemy {
    short aimX;
    short aimY;
    /**
     * Index of the aimed target in the target list, or 127 when the controller is the target.
     */
    byte targetIndex;

    public Gunner(SpriteData data, int x, int y, byte row, byte direction) {
        super(x, y, row, direction);
        // Gives 500 when upgradeLevels[1] is 0 and 1000 when it is 2.
        this.energy = (short) (500 + 25000 * GameCanvas.upgradeLevels[1] / 100);
        if (direction == 0) {
            this.moveStep = 0;
            this.stepBack = 5;
            this.pendingDir = 1;
            // Facing 1 uses a second set of animations, each index 6 higher than for facing 0.
            this.turnStep = 3;
        } else if (direction == 1) {
            this.moveStep = 6;
            this.stepBack = 11;
            this.pendingDir = 7;
            this.turnStep = 9;
        }

        this.waitTicks = 6;
        this.body = new AnimSprite(data, 12, true);
        this.body.setAnimation(this.moveStep);
        this.body.setPosition(this.x, this.y);
    }

    protected final boolean think(Vector targets, WaveController controller) {
        byte index = 0;

        Sprite target;
        while (index < targets.size()) {
            // Unlike Chaser there is no height check. The first live same-lane target on the
            // facing side wins.
            if (!(target = (Sprite) targets.elementAt(index)).isInactive() && this.dir == target.getColumn()) {
                short[] bounds = target.getBounds();
                if (this.typeId == 0 && bounds[0] > this.x) {
                    // The aim point is the centre of the bounds: bounds {40, 60, 20, 30} give (50,
                    // 75).
                    this.aimX = (short) (bounds[0] + bounds[2] / 2);
                    this.aimY = (short) (bounds[1] + bounds[3] / 2);
                    this.targetIndex = index;
                    return true;
                }

                if (this.typeId == 1 && bounds[0] < this.x) {
                    this.aimX = (short) (bounds[0] + bounds[2] / 2);
                    this.aimY = (short) (bounds[1] + bounds[3] / 2);
                    this.targetIndex = index;
                    return true;
                }
            }

            ++index;
        }

        if (controller != null) {
            // Reached only when no target qualified. A finished controller yields no shot.
            if (controller.isFinished()) {
                return false;
            }

            if (this.dir == controller.getColumn()) {
                short[] bounds = controller.getBounds();
                if (this.typeId == 0 && bounds[0] > this.x) {
                    this.aimX = (short) (bounds[0] + bounds[2] / 2);
                    this.aimY = (short) (bounds[1] + bounds[3] / 2);
                    this.targetIndex = 127;
                    return true;
                }

                if (this.typeId == 1 && bounds[0] < this.x) {
                    this.aimX = (short) (bounds[0] + bounds[2] / 2);
                    this.aimY = (short) (bounds[1] + bounds[3] / 2);
                    this.targetIndex = 127;
                    return true;
                }
            }
        }

        return false;
    }

    protected final void onFinish() {
        Missile missile = null;
        // The turnStep animation fires missile type 10 with value 100, and any other animation
        // fires type 9 with value 50. Both use the saved aim point and index.
        if (this.body.getAnimation() == this.turnStep) {
            missile = new Missile((byte) 10, this.x, this.y - 15, 100, this.aimX, this.aimY, this.dir, this.targetIndex);
        } else {
            missile = new Missile((byte) 9, this.x, this.y - 15, 50, this.aimX, this.aimY, this.dir, this.targetIndex);
        }

        GameCanvas.projectiles.addElement(missile);
        this.pauseTimer = 50;
        this.moving = false;
    }

    protected final void onStart() {
        // Takes turnStep when the roll modulo 100 is below 50, otherwise pendingDir.
        if (GraphicsUtils.randomInt(0, 1000) % 100 < 50) {
            this.body.setAnimation(this.turnStep);
        } else {
            this.body.setAnimation(this.pendingDir);
        }
    }

    protected final void setAnim(byte direction) {
        this.typeId = direction;
        if (this.typeId == 0) {
            this.moveStep = 0;
            this.stepBack = 5;
            this.pendingDir = 1;
            this.turnStep = 3;
        } else if (this.typeId == 1) {
            this.moveStep = 6;
            this.stepBack = 11;
            this.pendingDir = 7;
            this.turnStep = 9;
        }

        this.body.setAnimation(this.stepBack);
    }
}

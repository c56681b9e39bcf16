/*
 * Defines a stationary enemy that fires a single missile along its own column. The constructor
 * scales energy with an upgrade level and picks one of two animation triples by direction; setAnim
 * re-picks them later and stores the direction in typeId. think scans the live targets and then
 * the controller, and returns true once something lies ahead on the facing side. onStart and
 * onFinish then drive the firing animation and the shot, and onFinish clears moving and sets a
 * 20-tick pause.
 */
package combat.turrets;

import com.Enemy;
import com.GameCanvas;
import com.Missile;
import com.Sprite;
import com.WaveController;
import d2.AnimSprite;
import d2.SpriteData;

import java.util.Vector;

public final class Pursuer extends Enemy {

    public Pursuer(SpriteData data, int x, int y, byte row, byte direction) {
        super(x, y, row, direction);
        // The integer math runs before the short cast, so with upgradeLevels[1] equal to 2 the
        // energy is 300 + 30000/100 = 600.
        this.energy = (short) (300 + 15000 * GameCanvas.upgradeLevels[1] / 100);
        // Direction 0 uses animations 0, 2 and 1, and direction 1 uses 3, 5 and 4; any other value
        // leaves these fields as the superclass set them.
        if (direction == 0) {
            this.moveStep = 0;
            this.stepBack = 2;
            this.pendingDir = 1;
        } else if (direction == 1) {
            this.moveStep = 3;
            this.stepBack = 5;
            this.pendingDir = 4;
        }

        this.waitTicks = 2;
        this.body = new AnimSprite(data, 9, true);
        this.body.setAnimation(this.moveStep);
        this.body.setPosition(this.x, this.y);
    }

    protected final boolean think(Vector targets, WaveController controller) {
        int index = 0;

        Sprite target;
        while (index < targets.size()) {
            if (!(target = (Sprite) targets.elementAt(index)).isInactive()) {
                short[] bounds = target.getBounds();
                // A target counts only when its column equals dir and its y is within 4 pixels of
                // this enemy's y, so nearby but unaligned targets are ignored.
                if (this.dir == target.getColumn() && Math.abs(target.getY() - this.y) < 5) {
                    // bounds[0] is compared with x so that only targets ahead count: to the right
                    // for typeId 0, to the left for typeId 1.
                    if (this.typeId == 0 && bounds[0] > this.x) {
                        return true;
                    }

                    if (this.typeId == 1 && bounds[0] < this.x) {
                        return true;
                    }
                }
            }

            ++index;
        }

        if (controller != null) {
            // A finished controller makes the result false; otherwise it needs only the same
            // column and the facing side, with no vertical check.
            if (controller.isFinished()) {
                return false;
            }

            if (this.dir == controller.getColumn()) {
                short[] bounds = controller.getBounds();
                if (this.typeId == 0 && bounds[0] > this.x) {
                    return true;
                }

                if (this.typeId == 1 && bounds[0] < this.x) {
                    return true;
                }
            }
        }

        return false;
    }

    protected final void onFinish() {
        Missile missile = null;

        if (this.typeId == 0) {
            // The shot starts 15 pixels above the body and 5 pixels toward the facing side.
            missile = new Missile((byte) 0, this.x + 5, this.y - 15, 20, this.typeId, this.dir);
        } else if (this.typeId == 1) {
            missile = new Missile((byte) 18, this.x - 5, this.y - 15, 20, this.typeId, this.dir);
        }

        GameCanvas.projectiles.addElement(missile);
        this.pauseTimer = 20;
        this.moving = false;
    }

    protected final void onStart() {
        this.body.setAnimation(this.pendingDir);
    }

    /**
     * Stores the direction in typeId, reselects the animation triple and shows the stepBack
     * animation at once.
     */
    protected final void setAnim(byte direction) {
        this.typeId = direction;
        if (this.typeId == 0) {
            this.moveStep = 0;
            this.stepBack = 2;
            this.pendingDir = 1;
        } else if (this.typeId == 1) {
            this.moveStep = 3;
            this.stepBack = 5;
            this.pendingDir = 4;
        }

        this.body.setAnimation(this.stepBack);
    }
}

/*
 * Defines a tougher stationary enemy that fires a six-missile spread whenever a live target or the
 * controller is within one column of it. Energy starts at 500 and scales with an upgrade level,
 * and the animation triple is chosen by direction in both the constructor and setAnim. think
 * checks no distance or facing, so a target anywhere in a neighbouring column triggers it.
 * onFinish then launches all six missiles from one point and pauses the turret for 20 ticks.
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

public final class ScatterTurret extends Enemy {

    public ScatterTurret(SpriteData data, int x, int y, byte row, byte direction) {
        super(x, y, row, direction);
        // With upgradeLevels[1] equal to 2 this gives 500 + 50000/100 = 1000, computed in int
        // before the cast to short.
        this.energy = (short) (500 + 25000 * GameCanvas.upgradeLevels[1] / 100);
        if (direction == 0) {
            this.moveStep = 0;
            this.stepBack = 2;
            this.pendingDir = 1;
        } else if (direction == 1) {
            this.moveStep = 3;
            this.stepBack = 5;
            this.pendingDir = 4;
        }

        this.waitTicks = 6;
        this.body = new AnimSprite(data, 11, true);
        this.body.setAnimation(this.moveStep);
        this.body.setPosition(this.x, this.y);
    }

    protected final boolean think(Vector targets, WaveController controller) {
        int index = 0;

        Sprite target;
        while (index < targets.size()) {
            // A column distance of at most 1 means a turret whose dir is 3 reacts to columns 2, 3
            // and 4, whatever the target's y or side.
            if (!(target = (Sprite) targets.elementAt(index)).isInactive() && Math.abs(this.dir - target.getColumn()) <= 1) {
                return true;
            }

            ++index;
        }

        if (controller != null) {
            // A finished controller yields false without its column being compared.
            if (controller.isFinished()) {
                return false;
            }

            if (Math.abs(this.dir - controller.getColumn()) <= 1) {
                return true;
            }
        }

        return false;
    }

    protected final void onFinish() {
        // Every missile starts 15 pixels above the turret's position; the first argument differs
        // for each missile, two take 0 as their last argument and four take tileHeight.
        GameCanvas.projectiles.addElement(new Missile((byte) 17, this.x, this.y - 15, 20, this.typeId, (short) 0));
        GameCanvas.projectiles.addElement(new Missile((byte) 14, this.x, this.y - 15, 20, this.typeId, (short) 0));
        GameCanvas.projectiles.addElement(new Missile((byte) 12, this.x, this.y - 15, 20, this.typeId, (short) GameCanvas.tileHeight));
        GameCanvas.projectiles.addElement(new Missile((byte) 13, this.x, this.y - 15, 20, this.typeId, (short) GameCanvas.tileHeight));
        GameCanvas.projectiles.addElement(new Missile((byte) 16, this.x, this.y - 15, 20, this.typeId, (short) GameCanvas.tileHeight));
        GameCanvas.projectiles.addElement(new Missile((byte) 15, this.x, this.y - 15, 20, this.typeId, (short) GameCanvas.tileHeight));

        this.pauseTimer = 20;
        this.moving = false;
    }

    protected final void onStart() {
        this.body.setAnimation(this.pendingDir);
    }

    /**
     * Stores the direction in typeId and shows the stepBack animation; a direction other than 0 or
     * 1 keeps the previous triple.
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

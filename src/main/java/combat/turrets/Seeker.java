/*
 * Defines a time-limited enemy that fires at whichever candidate is nearest, with no lane or
 * facing filter. The controller and every live target are scored by distance, and the winner's
 * centre, lane and index are stored for onFinish to fire at. It acts for 500 of its own updates
 * and blinks during the last 40.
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

import javax.microedition.lcdui.Graphics;

public final class Seeker extends Enemy {
    short aimX;
    short aimY;
    /**
     * Remaining updates. It counts down in update and drives the blink in render.
     */
    short lifeTicks;
    /**
     * Lane of the chosen target. It is passed to the missile in place of this enemy's own lane.
     */
    byte targetLane;
    byte targetIndex;

    public Seeker(SpriteData data, int x, int y, byte row, byte direction) {
        super(x, y, row, direction);
        this.energy = (short) (1000 + 50000 * GameCanvas.upgradeLevels[1] / 100);
        if (direction == 0) {
            this.moveStep = 0;
            this.stepBack = 4;
            this.pendingDir = 1;
        } else if (direction == 1) {
            this.moveStep = 5;
            this.stepBack = 8;
            this.pendingDir = 6;
        }

        this.waitTicks = 6;
        this.body = new AnimSprite(data, 13, true);
        this.body.setAnimation(this.moveStep);
        this.body.setPosition(this.x, this.y);
        this.lifeTicks = 500;
        this.typeId = direction;
    }

    protected final boolean think(Vector targets, WaveController controller) {
        // The start value acts as a range limit: candidates 500 px or more away are never chosen.
        double nearest = 500.0D;
        int centerX = 0;
        byte chosen = -1;
        double distance;
        if (controller != null && !controller.isFinished()) {
            short[] controllerBounds = controller.getBounds();
            centerX = controllerBounds[0] + controllerBounds[2] / 2;
            int bottomY = controllerBounds[1] + controllerBounds[3];
            // Distance is measured to the middle of the bottom edge, while the aim point below is
            // the centre of the bounds. At (100, 100) with bounds {130, 40, 20, 40} the distance
            // is sqrt(1600 + 400), about 44.7.
            distance = Math.sqrt((this.x - centerX) * (this.x - centerX) + (this.y - bottomY) * (this.y - bottomY));
            if (nearest > distance) {
                nearest = distance;
                // 127 marks the controller as the chosen target
                chosen = 127;
            }
        }

        byte index = 0;

        Sprite target;
        short[] bounds;
        while (index < targets.size()) {
            if (!(target = (Sprite) targets.elementAt(index)).isInactive()) {
                bounds = target.getBounds();
                centerX = bounds[0] + bounds[2] / 2;
                int bottomY = bounds[1] + bounds[3];
                distance = Math.sqrt((this.x - centerX) * (this.x - centerX) + (this.y - bottomY) * (this.y - bottomY));
                // The strict comparison keeps the earlier candidate on ties, so the controller
                // beats an equally near target.
                if (nearest > distance) {
                    nearest = distance;
                    chosen = index;
                }
            }

            ++index;
        }

        if (chosen == 127) {
            bounds = controller.getBounds();
            this.aimX = (short) (bounds[0] + bounds[2] / 2);
            this.aimY = (short) (bounds[1] + bounds[3] / 2);
            this.targetLane = controller.getColumn();
            this.targetIndex = 127;
            return true;
        } else if (chosen >= 0) {
            target = (Sprite) targets.elementAt(chosen);
            bounds = target.getBounds();
            this.aimX = (short) (bounds[0] + bounds[2] / 2);
            this.aimY = (short) (bounds[1] + bounds[3] / 2);
            this.targetLane = target.getColumn();
            this.targetIndex = chosen;
            return true;
        } else {
            return false;
        }
    }

    protected final void onFinish() {
        // Fires missile type 8 with value 500 at the stored point, lane and index, then sets a 60
        // pause.
        GameCanvas.projectiles.addElement(new Missile((byte) 8, this.x, this.y - 15, 500, this.aimX, this.aimY, this.targetLane, this.targetIndex));
        this.pauseTimer = 60;
        this.moving = false;
    }

    protected final void onStart() {
        this.body.setAnimation(this.pendingDir);
    }

    protected final void setAnim(byte direction) {
        this.typeId = direction;
        if (this.typeId == 0) {
            this.moveStep = 0;
            this.stepBack = 4;
            this.pendingDir = 1;
        } else if (this.typeId == 1) {
            this.moveStep = 5;
            this.stepBack = 8;
            this.pendingDir = 6;
        }

        this.body.setAnimation(this.stepBack);
    }

    public final void update(Vector targets, WaveController controller) {
        if (this.lifeTicks > 0) {
            super.update(targets, controller);
            --this.lifeTicks;
        } else {
            this.alive = false;
        }

    }

    public final void render(Graphics graphics) {
        // Draws on every update while lifeTicks is above 40. From 40 down it draws only when
        // lifeTicks mod 4 is 0 or 1, so it shows for two updates and hides for two.
        if (this.lifeTicks > 40 || this.lifeTicks <= 40 && this.lifeTicks % 4 < 2) {
            super.render(graphics);
        }

    }
}

/*
 * Defines a trap that starts its animation when a same-column target enters a 20x20 box above it.
 * When the animation finishes, it hits every target in that box regardless of column, then goes
 * back to animation 0.
 */
package combat.traps;

import com.GameCanvas;
import com.Spawner;
import com.Sprite;
import com.WaveController;
import d2.AnimSprite;
import d2.SpriteData;

import java.util.Vector;

public final class Turret extends Spawner {
    /**
     * Number of sprite id 7 targets with a positive delay it can still neutralize. It starts at 3,
     * and the turret deactivates at zero.
     */
    byte hitsLeft = 0;


    public Turret(SpriteData data, int x, int y, byte row, byte slot, byte variant) {
        super(x, y, row, slot, variant);
        this.sprite = new AnimSprite(data, 19, true);
        this.sprite.setAnimation(0);
        this.sprite.setPosition(this.x, this.y);
        this.hitsLeft = 3;
    }

    protected final void onUpdate(Vector targets, WaveController controller) {
        if (this.sprite.isFinished()) {
            for (byte index = 0; index < targets.size(); ++index) {
                Sprite target;
                short[] bounds = (target = (Sprite) targets.elementAt(index)).getBounds();
                if (GameCanvas.intersects(this.x - 10, this.y - 20, 20, 20, bounds[0], bounds[1], bounds[2], bounds[3])) {
                    // A sprite id 7 target with a positive delay has its delay zeroed and uses up
                    // one hit instead of taking damage. Any other target takes 30. Three such
                    // hits, even within a single sweep, deactivate the turret.
                    if (target.getSpriteId() == 7 && target.getDelay() > 0) {
                        target.setDelay((short) 0);
                        --this.hitsLeft;
                        if (this.hitsLeft <= 0) {
                            this.active = false;
                        }
                    } else {
                        target.takeDamage(30, 0);
                    }
                }
            }

            // Resets the sprite and state after each sweep, including a sweep that deactivated the
            // turret.
            this.sprite.setAnimation(0);
            this.state = 0;
        }

    }

    protected final boolean checkTrigger(Vector targets) {
        byte index = 0;

        while (true) {
            if (index < targets.size()) {
                Sprite target;
                if (this.group == (target = (Sprite) targets.elementAt(index)).getColumn()) {
                    short[] bounds = target.getBounds();
                    if (GameCanvas.intersects(this.x - 10, this.y - 20, 20, 20, bounds[0], bounds[1], bounds[2], bounds[3])) {
                        this.sprite.setAnimation(1);
                        return true;
                    }
                }

                ++index;
                continue;
            }

            return false;
        }
    }
}

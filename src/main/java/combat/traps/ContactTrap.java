/*
 * Defines a trap that arms when a target other than sprite id 1, in the trap's own column, touches
 * a small box above it. Once the trigger animation has finished, it calls setDelay(0) on every
 * target overlapping a taller box above it and switches itself off. checkTrigger only starts the
 * animation. onUpdate does the work and checks neither column nor sprite id.
 */
package combat.traps;

import com.GameCanvas;
import com.Spawner;
import com.Sprite;
import com.WaveController;
import d2.AnimSprite;
import d2.SpriteData;

import java.util.Vector;

public final class ContactTrap extends Spawner {
    public ContactTrap(SpriteData data, int x, int y, byte row, byte slot, byte variant) {
        super(x, y, row, slot, variant);
        this.kind = 0;
        this.triggerAnim = 1;
        this.sprite = new AnimSprite(data, 15, true);
        this.sprite.setAnimation(this.kind);
        this.sprite.setPosition(this.x, this.y);
    }

    protected final void onUpdate(Vector targets, WaveController controller) {
        if (this.sprite.isFinished()) {
            for (byte index = 0; index < targets.size(); ++index) {
                Sprite target;
                short[] bounds = (target = (Sprite) targets.elementAt(index)).getBounds();
                // The effect box spans x-10 to x+10 and y-20 to y, twice as tall as the arming
                // box. With the trap at (100, 200) it covers 90..110 by 180..200.
                if (GameCanvas.intersects(this.x - 10, this.y - 20, 20, 20, bounds[0], bounds[1], bounds[2], bounds[3])) {
                    target.setDelay((short) 0);
                }
            }

            this.active = false;
        }

    }

    protected final boolean checkTrigger(Vector targets) {
        byte index = 0;

        while (true) {
            if (index < targets.size()) {
                Sprite target;
                if ((target = (Sprite) targets.elementAt(index)).getSpriteId() == 1 || this.group != target.getColumn()) {
                    ++index;
                    continue;
                }

                short[] bounds = target.getBounds();
                // The arming box covers only the 10 px above the trap. At (100, 200) it is 90..110
                // by 190..200.
                if (GameCanvas.intersects(this.x - 10, this.y - 10, 20, 10, bounds[0], bounds[1], bounds[2], bounds[3])) {
                    this.sprite.setAnimation(this.triggerAnim);
                    return true;
                }

                ++index;
                continue;
            }

            return false;
        }
    }
}

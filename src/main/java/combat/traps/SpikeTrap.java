/*
 * Defines a one-shot trap that arms on the first target, other than sprite id 1 and in any column,
 * that touches a 20x10 box above it. Once the trigger animation finishes, it calls setDelay(0) on
 * that single target, plays sound 23 and deactivates.
 */
package combat.traps;

import com.GameCanvas;
import com.Spawner;
import com.Sprite;
import com.WaveController;
import d2.AnimSprite;
import d2.SpriteData;

import java.util.Vector;

public final class SpikeTrap extends Spawner {
    public SpikeTrap(SpriteData data, int x, int y, byte row, byte slot, byte variant) {
        super(x, y, row, slot, variant);
        // Variant 1 uses animations 5 and 7 instead of 0 and 4. Other variants leave kind and
        // triggerAnim unchanged.
        if (variant == 0) {
            this.kind = 0;
            this.triggerAnim = 4;
        } else if (variant == 1) {
            this.kind = 5;
            this.triggerAnim = 7;
        }

        this.sprite = new AnimSprite(data, 18, true);
        this.sprite.setAnimation(this.kind);
        this.sprite.setPosition(this.x, this.y);
    }

    protected final void onUpdate(Vector targets, WaveController controller) {
        // Uses the index stored by checkTrigger, so the target list must keep that target at the
        // same position until the animation finishes.
        if (this.sprite.isFinished()) {
            ((Sprite) targets.elementAt(this.targetIndex)).setDelay((short) 0);
            GameCanvas.soundThreads[23].requestPlay(23, 1);
            this.active = false;
        }

    }

    protected final boolean checkTrigger(Vector targets) {
        for (byte index = 0; index < targets.size(); ++index) {
            Sprite target;
            short[] bounds = (target = (Sprite) targets.elementAt(index)).getBounds();
            if (target.getSpriteId() != 1 && GameCanvas.intersects(this.x - 10, this.y - 10, 20, 10, bounds[0], bounds[1], bounds[2], bounds[3])) {
                this.targetIndex = index;
                this.sprite.setAnimation(this.triggerAnim);
                return true;
            }
        }

        return false;
    }
}

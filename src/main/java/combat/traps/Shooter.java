/*
 * Defines a one-shot trap that fires on the first target in its column whose getY() is within a
 * few pixels of its own height. It then plays a hit effect, and when that effect ends it stuns the
 * target and pushes it half a tile along the scroll direction.
 */
package combat.traps;

import com.GameCanvas;
import com.Spawner;
import com.Sprite;
import com.WaveController;
import d2.AnimSprite;
import d2.SpriteData;

import java.util.Vector;

public final class Shooter extends Spawner {
    public Shooter(SpriteData data, int x, int y, byte row, byte slot, byte variant) {
        super(x, y, row, slot, variant);
        if (variant == 0) {
            this.kind = 0;
            this.triggerAnim = 1;
        } else if (variant == 1) {
            this.kind = 3;
            this.triggerAnim = 4;
        }

        this.sprite = new AnimSprite(data, 14, true);
        this.sprite.setAnimation(this.kind);
        this.sprite.setPosition(this.x, this.y);
    }

    protected final void onUpdate(Vector targets, WaveController controller) {
        // effect is only set by checkTrigger, so this call needs checkTrigger to have returned
        // true first. targetIndex must still point at the same target when the effect ends.
        if (this.effect.advance(false)) {
            // Once the effect ends, the target is stunned for 100 and moved by +tileWidth/2 when
            // scrollDirection is 0, otherwise by -tileWidth/2. With tileWidth 24 that is 12 px.
            this.effect = null;
            ((Sprite) targets.elementAt(this.targetIndex)).stun((short) 100);
            ((Sprite) targets.elementAt(this.targetIndex)).move((short) (GameCanvas.scrollDirection == 0 ? GameCanvas.tileWidth / 2 : -GameCanvas.tileWidth / 2), (short) 0);
            GameCanvas.soundThreads[23].requestPlay(23, 1);
            this.active = false;
        }

    }

    protected final boolean checkTrigger(Vector targets) {
        for (byte index = 0; index < targets.size(); ++index) {
            Sprite target;
            if (this.group == (target = (Sprite) targets.elementAt(index)).getColumn()) {
                short[] bounds = target.getBounds();
                // Compares a 22x4 strip starting at (x-2, y-2) with a 4 px band around the
                // target's getY(). Only the target's horizontal extent is taken from its bounds.
                if (GameCanvas.intersects(this.x - 2, this.y - 2, 22, 4, bounds[0], target.getY() - 2, bounds[2], 4)) {
                    this.targetIndex = index;
                    this.sprite.setAnimation(this.triggerAnim);
                    this.effect = new AnimSprite(GameCanvas.spriteSheet, 20, false);
                    this.effect.setAnimation(11);
                    this.effect.setPosition(this.x, this.y - 10);
                    return true;
                }
            }
        }

        return false;
    }
}

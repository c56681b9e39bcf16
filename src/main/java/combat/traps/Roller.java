/*
 * Defines a rolling trap that starts when a target whose sprite id is not 5 covers the point 15 px
 * to its right. It then speeds up rightward on each update, calling setDelay(0) on every target
 * covering that point and showing a hit effect while it does so. It deactivates once it is 240 px
 * past GameCanvas.viewX.
 */
package combat.traps;

import com.GameCanvas;
import com.Spawner;
import com.Sprite;
import com.WaveController;
import d2.AnimSprite;
import d2.SpriteData;

import java.util.Vector;

public final class Roller extends Spawner {
    /**
     * Update counter. Its value divided by 5 is the distance moved on each update.
     */
    protected byte ticks = 0;

    public Roller(SpriteData data, int x, int y, byte row, byte variant) {
        // The slot is fixed at -1. Variants other than 0 and 1 leave kind and triggerAnim
        // unchanged.
        super(x, y, row, (byte) -1, variant);
        if (variant == 0) {
            this.kind = 0;
            this.triggerAnim = 1;
        } else if (variant == 1) {
            this.kind = 3;
            this.triggerAnim = 3;
        }

        this.sprite = new AnimSprite(data, 17, true);
        this.sprite.setAnimation(this.kind);
        this.sprite.setPosition(this.x, this.y);
    }

    protected final void onUpdate(Vector targets, WaveController controller) {

        byte index = 0;

        short[] bounds;
        while (index < targets.size()) {
            if (GameCanvas.containsPoint(this.x + 15, this.y, (bounds = ((Sprite) targets.elementAt(index)).getBounds())[0], bounds[1], bounds[2], bounds[3])) {
                // Only one effect exists at a time. It is created on the first contact and kept
                // until it finishes.
                if (this.effect == null) {
                    this.effect = new AnimSprite(GameCanvas.spriteSheet, 20, false);
                    this.effect.setAnimation(11);
                    this.effect.setPosition(this.x, this.y - 10);
                }

                ((Sprite) targets.elementAt(index)).setDelay((short) 0);
            }

            ++index;
        }

        // The controller only spawns the effect. Unlike the targets, its delay is not changed.
        if (controller != null && GameCanvas.containsPoint(this.x + 15, this.y, (bounds = controller.getBounds())[0], bounds[1], bounds[2], bounds[3]) && this.effect == null) {
            this.effect = new AnimSprite(GameCanvas.spriteSheet, 20, false);
            this.effect.setAnimation(11);
            this.effect.setPosition(this.x, this.y - 10);
        }

        ++this.ticks;
        // Integer division makes the speed ramp up: ticks 1-4 move 0, ticks 5-9 move 1 each, and
        // ticks 10-14 move 2 each, so after 10 updates the roller has moved 7 px.
        this.x += this.ticks / 5;
        this.sprite.setPosition(this.x, this.y);
        if (this.effect != null && this.effect.advance(false)) {
            this.effect = null;
        }

        if (this.x >= 240 + GameCanvas.viewX) {
            this.active = false;
        }

    }

    protected final boolean checkTrigger(Vector targets) {
        for (byte index = 0; index < targets.size(); ++index) {
            Sprite target;
            if ((target = (Sprite) targets.elementAt(index)).getSpriteId() != 5) {
                short[] bounds = target.getBounds();
                if (GameCanvas.containsPoint(this.x + 15, this.y, bounds[0], bounds[1], bounds[2], bounds[3])) {
                    this.sprite.setAnimation(this.triggerAnim);
                    GameCanvas.soundThreads[15].requestPlay(15, 1);
                    return true;
                }
            }
        }

        return false;
    }
}

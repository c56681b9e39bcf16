/*
 * Defines a passive object that never triggers and loses life only through takeDamage. It
 * deactivates at zero and switches to animation 1 when life first drops to 500 or below.
 */
package combat.traps;

import com.GameCanvas;
import com.Spawner;
import com.WaveController;
import d2.AnimSprite;
import d2.SpriteData;

import java.util.Vector;

public final class FuseTimer extends Spawner {
    short previousLife;

    public FuseTimer(SpriteData data, int x, int y, byte row, byte slot, byte variant) {
        super(x, y, row, slot, variant);
        this.sprite = new AnimSprite(data, 16, true);
        this.sprite.setAnimation(0);
        this.sprite.setPosition(this.x, this.y);
        // Life grows with upgradeLevels[1]. Level 0 gives 5000, and level 2 gives 5000 + 5000 =
        // 10000.
        this.life = (short) (5000 + 250000 * GameCanvas.upgradeLevels[1] / 100);
    }

    protected final void onUpdate(Vector targets, WaveController controller) {
    }

    protected final boolean checkTrigger(Vector targets) {
        return false;
    }

    public final void takeDamage(int damage) {
        this.previousLife = this.life;
        this.life -= damage;
        if (this.life <= 0) {
            this.active = false;
        } else if (this.previousLife > 500 && this.life <= 500) {
            this.sprite.setAnimation(1);
        }

    }
}

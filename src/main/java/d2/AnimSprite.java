package d2;

import javax.microedition.lcdui.Graphics;

/**
 * AnimSprite: one playing animation of a bank sprite.
 */
public final class AnimSprite {

    public int x;
    public int y;

    private SpriteData data;
    private int id;
    private boolean shadow;
    private int animation;
    private int frame;
    private int subState;
    private boolean finished;

    /** With shadow set, a shadow is drawn under the sprite's feet. */
    public AnimSprite(SpriteData data, int id, boolean shadow) {
        this.data = data;
        this.id = id;
        this.shadow = shadow;
    }

    public final void setAnimation(int animation) {
        this.animation = animation;
        setFrame(0);
    }

    public final int getAnimation() {
        return this.animation;
    }

    /**
     * Steps one tick; true once the animation has run to its end.
     * Looping, it starts again; else it stays on its last frame.
     */
    public final boolean advance(boolean loop) {
        int count = this.data.counts[this.id][this.animation];
        if (this.finished && !loop) {
            return true;
        }
        if (++this.subState < this.data.sizes[this.id][4]) {
            return false;
        }
        this.subState = 0;
        if (++this.frame < count) {
            return false;
        }
        this.frame = loop ? 0 : count - 1;
        this.finished = true;
        return true;
    }

    public final boolean isFinished() {
        return this.finished;
    }

    public final void setFrame(int frame) {
        this.frame = frame;
        this.subState = 0;
        this.finished = false;
    }

    public final int getFrameIndex() {
        return this.frame;
    }

    /** The tick within the current frame. */
    public final int getSubState() {
        return this.subState;
    }

    public final int getId() {
        return this.id;
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /** Fills out with the frame's left, top, width and height, n values at most. */
    public final void getAnchorPoint(int[] out, int n) {
        short[] size = this.data.sizes[this.id];
        int[] rect = { this.x + size[2], this.y + size[3], size[0], size[1] };
        System.arraycopy(rect, 0, out, 0, n);
    }

    /** Draws at the world position less the view. */
    public final void draw(Graphics g, int viewX, int viewY) {
        short[] size = this.data.sizes[this.id];
        int px = this.x - viewX;
        int py = this.y - viewY;
        if (this.shadow) {
            g.setColor(0x303030);
            g.fillArc(px - size[0] / 4, py - 2, size[0] / 2, 4, 0, 360);
        }
        int k = this.data.starts[this.id][this.animation] + this.frame;
        g.drawRegion(this.data.images[this.id], k % 8 * size[0], k / 8 * size[1], size[0], size[1],
                0, px + size[2], py + size[3], Graphics.TOP | Graphics.LEFT);
    }

    /** Draws at the screen position. */
    public final void draw(Graphics g) {
        draw(g, 0, 0);
    }
}

package d2;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import util.GraphicsUtils;

/**
 * SpriteData: the sprite bank.
 * One line a sprite: id, image, frame width and height, the offset of the
 * frame's top-left from the sprite's position, ticks a frame, then the number
 * of frames of each animation. The image holds the frames in rows of eight.
 */
public final class SpriteData {

    /**
     * Ids run 0-63; an id outside that range throws.
     */
    Image[] images = new Image[64];
    short[][] sizes = new short[64][];
    byte[][] counts = new byte[64][];
    short[][] starts = new short[64][];

    public SpriteData(String name) {
        Hashtable loaded = new Hashtable();
        String[] lines = GraphicsUtils.lines(GraphicsUtils.readBytes(name));
        for (int i = 0; i < lines.length; i++) {
            String[] f = GraphicsUtils.split(lines[i], ' ');
            int id = Integer.parseInt(f[0]);
            // Sprites naming the same file share one Image. A failed load is not stored, so the
            // next line naming that file tries again, and this entry stays null.
            if (loaded.get(f[1]) == null) {
                Image image = GraphicsUtils.loadImage("/img/" + f[1]);
                if (image != null) {
                    loaded.put(f[1], image);
                }
            }
            this.images[id] = (Image) loaded.get(f[1]);
            this.sizes[id] = new short[5];
            for (int j = 0; j < 5; j++) {
                // Fields 2-6 give five values: frame width, frame height, offset x, offset y and
                // ticks a frame.
                this.sizes[id][j] = Short.parseShort(f[2 + j]);
            }
            // Fields from 7 on are frame counts, one per animation, so a line needs at least 7
            // fields.
            this.counts[id] = new byte[f.length - 7];
            this.starts[id] = new short[f.length - 7];
            short start = 0;
            for (int j = 0; j < this.counts[id].length; j++) {
                this.counts[id][j] = Byte.parseByte(f[7 + j]);
                // An animation's first frame is the sum of the counts before it: counts 4, 3, 2
                // give starts 0, 4, 7.
                this.starts[id][j] = start;
                start += this.counts[id][j];
            }
        }
    }
}

package util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.SplashCanvas;

/**
 * GraphicsUtils: random numbers, images and text wrapping.
 */
public final class GraphicsUtils {

    private static Random random = new Random();

    /** Random int from a up to (not including) b. */
    public static final int randomInt(int a, int b) {
        return a + random.nextInt(b - a);
    }

    /** Random int from a to b, both included. */
    public static final int randomRange(int a, int b) {
        return a + random.nextInt(b - a + 1);
    }

    /** Loads "name.png"; null if it can't be read. */
    public static final Image loadImage(String name) {
        try {
            return Image.createImage(name + ".png");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static final void drawRegion(Graphics g, Image image, int sx, int sy, int w, int h,
            int transform, int x, int y, int anchor) {
        g.drawRegion(image, sx, sy, w, h, transform, x, y, anchor);
    }

    /**
     * Breaks text into lines no wider than width;
     * with words set, lines break only at spaces.
     */
    public static final String[] wrapText(String text, int width, boolean words) {
        Vector lines = new Vector();
        int start = 0;
        int end = 0;
        int lastSpace = -1;
        while (end < text.length()) {
            char c = text.charAt(end);
            if (c == ' ') {
                lastSpace = end;
            }
            if (c == '\n' || SplashCanvas.font.substringWidth(text, start, end - start + 1) > width && end > start) {
                if (c != '\n' && words && lastSpace > start) {
                    end = lastSpace;
                }
                lines.addElement(text.substring(start, end));
                start = (c == '\n' || text.charAt(end) == ' ') ? end + 1 : end;
                end = start;
                lastSpace = -1;
            } else {
                end++;
            }
        }
        lines.addElement(text.substring(start));
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /** Reads a resource whole; null if it is missing. */
    public static final byte[] readBytes(String name) {
        InputStream in = GraphicsUtils.class.getResourceAsStream(name);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The lines of UTF-8 text. */
    public static final String[] lines(byte[] data) {
        try {
            return split(new String(data, "UTF-8"), '\n');
        } catch (IOException e) {
            return split(new String(data), '\n');
        }
    }

    /** Splits s at each sep, dropping '\r' and empty parts. */
    public static final String[] split(String s, char sep) {
        Vector parts = new Vector();
        int start = 0;
        for (int i = 0; i <= s.length(); i++) {
            if (i == s.length() || s.charAt(i) == sep) {
                String part = s.substring(start, i).trim();
                if (part.length() > 0) {
                    parts.addElement(part);
                }
                start = i + 1;
            }
        }
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }
}

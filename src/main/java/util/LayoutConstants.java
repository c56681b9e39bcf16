package util;

import com.SplashCanvas;

/**
 * LayoutConstants: text layout sizes, from the font in use.
 */
public interface LayoutConstants {

    /** Width of one (wide) character. */
    int charWidth = SplashCanvas.font.charWidth('\u4e2d');

    /** Height of one line of text. */
    int lineHeight = SplashCanvas.font.getHeight();
}

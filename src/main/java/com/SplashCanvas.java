/*
 * Splash screen that ticks on its own thread about every 40 ms: tick moves a stage machine and
 * paint draws the current stage, each repaint following the tick that set it up. The shown path
 * runs from stage 0 to an image in stage 2, a piece-by-piece animation in stage 5, and a loading
 * message in stage 6. After that, any media player is closed and a fresh GameWorld is built and
 * shown.
 */
package com;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

import util.LayoutConstants;

public final class SplashCanvas extends FullCanvas implements Runnable {
	public static String title = "手机游戏";
	public static Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static String loadingText = "载入中，请稍候……";
	private long frameDelay;
	private long lastFrame;
	private long now;
	private boolean running;
	private int stage;
	private int frame;
	private int[] clipSizes;
	private int[] offsets;
	private int width;
	private int height;
	private Image[] images;
	public Player player;
    
	public SplashCanvas() {
		this.frameDelay = 40L;
		this.width = 320;
		this.height = 240;
		this.stage = 0;
		this.running = true;
		new Thread(this).start();
	}

	private final void tick() {
		switch (this.stage) {
		case 0:
			// Image 3 is drawn in pieces, with four entries per piece here (source x, source y,
			// width, height) and two offsets per piece below, measured from the point (width/2,
			// height/2 - 20). Piece 0 is the image's 177x61 top-left area.
			this.clipSizes = new int[] { 0, 0, 177, 61, 
					177, 14, 7, 10, 
					177, 26, 5, 8, 
					177, 26, 5, 8 };
			this.offsets = new int[] { -91, -65, 
					-33, -59, 
					-37, -58, 
					-41, -58 };
			this.images = new Image[4];
			loadSprite(0);
			this.frame = 0;
			this.stage = 2;
			break;
		case 2:
			// Stage 2 holds for 25 ticks, about one second, then frees image 0 and loads images 2
			// and 3.
			if (this.frame == 24) {
				this.images[0] = null;
				loadSprite(2);
				loadSprite(3);
				this.frame = 0;
				this.stage = 5;
			} else {
				this.frame += 1;
			}
			break;
		case 3:
			if (this.frame == 24) {
				this.frame = 0;
				this.stage = 4;
			} else {
				this.frame += 1;
			}
			break;
		case 4:
			if (this.frame == 24) {
				this.images[0] = null;
				this.images[1] = null;
				loadSprite(2);
				loadSprite(3);
				this.frame = 0;
				this.stage = 5;
			} else {
				this.frame += 1;
			}
			break;
		case 5:
			if (this.frame == 24) {
				this.images[2] = null;
				this.images[3] = null;
				this.frame = 0;
				this.stage = 6;
			} else {
				this.frame += 1;
			}
			break;
		case 6:
			// The first stage 6 tick only paints the loading text. The next one closes the player,
			// ends the loop and builds the game while that text is shown.
			if (this.frame > 0) {
				if (player != null) {
					try {
						player.stop();
						player.deallocate();
						player.close();
						player = null;
					} catch (MediaException e) {
						e.printStackTrace();
					}
				}
				this.running = false;
				resetGame();
				Display.getDisplay(MainMidlet.instance).setCurrent(MainMidlet.gameCanvas);
			}
			this.frame += 1;
		case 1:
		}
	}

	protected final void paint(Graphics g) {
		switch (this.stage) {
		case 0:
			break;
		case 2:
			g.setColor(16777215);
			g.fillRect(0, 0, this.width, this.height);
			g.drawImage(this.images[0], this.width / 2, this.height / 2, Graphics.HCENTER | Graphics.VCENTER);
			break;
		case 3:
			g.setColor(0);
			g.fillRect(0, 0, this.width, this.height);
			g.drawImage(
					this.images[0],
					this.width / 2, this.height / 3, Graphics.HCENTER | Graphics.VCENTER);
			g.setColor(16777215);
			g.setFont(font);
			g.drawString(title,
					(this.width - font.stringWidth(title)) / 2, this.height / 10 * 7,
					0);
			break;
		case 4:
			break;
		case 5:
			g.setColor(16777215);
			g.fillRect(0, 0, this.width, this.height);
			g.setClip(this.width / 2 + this.offsets[0],
					this.height / 2 - 20 + this.offsets[1],
					this.clipSizes[2], this.clipSizes[3]);
			g.drawImage(this.images[3],
					this.width / 2 + this.offsets[0],
					this.height / 2 - 20 + this.offsets[1], Graphics.TOP | Graphics.LEFT);
			int j = 1;
			// Pieces 1 to 3 appear one every two frames and restart every eight: frame 6 gives i =
			// 4 and draws all three, while frame 8 gives i = 1 and draws none.
			int i = (this.frame / 2 & 0x3) + 1;
			while (j < i) {
				g.setClip(this.width / 2 + this.offsets[(2 * j)],
						this.height / 2 - 20 + this.offsets[(2 * j + 1)],
						this.clipSizes[(4 * j + 2)], this.clipSizes[(4 * j + 3)]);
				// Offsetting the image by the piece's source corner brings that area into the
				// clip. Piece 1 clips at (127, 41) and draws from (-50, 27), putting source pixel
				// (177, 14) at the clip origin.
				g.drawImage(
						this.images[3],
						this.width / 2 + this.offsets[(2 * j)] - this.clipSizes[(4 * j)],
						this.height / 2 - 20 + this.offsets[(2 * j + 1)] - this.clipSizes[(4 * j + 1)],
						0);
				j += 1;
			}
			g.setClip(0, 0, this.width, this.height);
			g.drawImage(
					this.images[2],
					this.width / 2, this.height / 2 + this.height / 10,
					Graphics.TOP | Graphics.HCENTER);
			break;
		case 6:
			g.setColor(0);
			g.fillRect(0, 0, this.width, this.height);
			g.setColor(16777215);
			g.setFont(font);
			g.drawString(loadingText,
					(this.width - font.stringWidth(loadingText)) / 2,
					this.height / 2 - LayoutConstants.lineHeight / 2, 0);
		case 1:
		}
	}

	public final void run() {
		while (this.running) {
			this.now = System.currentTimeMillis();
			// A tick runs once the delay has passed, or at once if the clock reads earlier than
			// the last tick. Exceptions from a tick are dropped, so the loop keeps going.
			if ((this.now >= this.lastFrame + this.frameDelay) || (this.now < this.lastFrame)) {
				this.lastFrame = System.currentTimeMillis();
				try {
					tick();
					repaint();
					serviceRepaints();
				} catch (Exception e) {
				}
			}
			Thread.yield();
		}
	}

	private final void loadSprite(int idx) {
		// Loaded images are kept, and a failed load leaves null, so a later call retries it.
		if (this.images[idx] != null) {
			return;
		}
		this.images[idx] = loadImageFile("sp" + idx);
	}
    
	private final Image loadImageFile(String nameNoExt) {
		try {
			return Image.createImage("/sp/" + nameNoExt + ".png");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
    
	/**
	 * Replaces the game canvas with a new GameWorld and drops the start screen reference.
	 */
	private final void resetGame() {
		MainMidlet.gameCanvas = new GameWorld();
		MainMidlet.startScreen = null;
	}
}

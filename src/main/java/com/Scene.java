package com;

import javax.microedition.lcdui.Graphics;

import d2.AnimSprite;
import util.LayoutConstants;

/**
 * Scene: renders the stage backdrop and the stage banner.
 * Kept on screen for a fixed number of ticks.
 */
public final class Scene implements ScriptHandler, LayoutConstants {

    /** Backdrop sprite for the stage scene. */
    protected AnimSprite backdrop;

    /** Stage banner sprite. */
    protected AnimSprite banner;

    /** Whether the banner is shown. */
    public static boolean bannerVisible;

    /** One value per stage. */
    public static final short durations[] = {
        600, 600, 600, 600
    };

    /** Tick counter incremented each update. */
    short tick;

    /** The stage index this Scene is showing. */
    byte stage;

    public Scene(byte stage) {
        this.stage = stage;
        setupStage();

        // Mark the scene as running and lock input while it is displayed
        GameCanvas.sceneActive = true;
        GameCanvas.inputLocked = true;
    }

    final void setupStage() {
        int backdropIndex = 0;
        int bannerIndex = 0;

        switch (stage) {
            case 0:
                // Backdrop animations 0-3 serve scroll direction 0 and 4-7 serve direction 1. Any
                // other direction keeps animation 0.
                backdropIndex = (GameCanvas.scrollDirection == 0) ? 1 : (GameCanvas.scrollDirection == 1) ? 5 : backdropIndex;
                bannerIndex = 0;
                // Every sprite gets a 150-tick cooldown. delayAction skips inactive sprites and
                // those stunned for longer.
                for (int i = 0; i < GameCanvas.sprites.size(); i++) {
                    ((Sprite) GameCanvas.sprites.elementAt(i)).delayAction((short) 150);
                }
                break;
            case 1:
                backdropIndex = (GameCanvas.scrollDirection == 0) ? 2 : (GameCanvas.scrollDirection == 1) ? 6 : backdropIndex;
                bannerIndex = 1;
                // These settings stay on the static Missile while the scene runs. update calls
                // Missile.reset when the scene exits.
                Missile.damageScale = 2;
                break;
            case 2:
                backdropIndex = (GameCanvas.scrollDirection == 0) ? 0 : (GameCanvas.scrollDirection == 1) ? 4 : backdropIndex;
                bannerIndex = 2;
                for (int i = 0; i < GameCanvas.sprites.size(); i++) {
                    ((Sprite) GameCanvas.sprites.elementAt(i)).stun((short) 150);
                }
                // Only stage 2 sets the static bannerVisible; update clears it when the banner
                // animation ends.
                bannerVisible = true;
                break;
            case 3:
                backdropIndex = (GameCanvas.scrollDirection == 0) ? 3 : (GameCanvas.scrollDirection == 1) ? 7 : backdropIndex;
                bannerIndex = 3;
                Missile.piercing = true;
                break;
        }

        backdrop = new AnimSprite(GameCanvas.spriteSheet, 21, false);
        backdrop.setAnimation(backdropIndex);
        if (GameCanvas.scrollDirection == 0) {
            backdrop.setPosition(-25, 74);
        } else if (GameCanvas.scrollDirection == 1) {
            backdrop.setPosition(-25, 74);
        }

        banner = new AnimSprite(GameCanvas.spriteSheet, 28, false);
        banner.setAnimation(bannerIndex);
        banner.setPosition(160, 120);
    }

    /**
     * Per-tick update.
     * Phase 1 (tick 0-9): shift the view by 5 pixels per tick.
     * Phase 2 (tick 10-33): hold – no movement.
     * Phase 3 (tick 34+): shift the view back, then settle and finally exit.
     */
    public final void update() {
        // Starting from viewX 0, the slide-in moves the view 50 pixels. The slide-back at 2 per
        // tick takes 25 ticks from tick 34, so the view is back near tick 59.
        if (tick < 10) {
            // Phase 1: slide in
            if (GameCanvas.scrollDirection == 0) {
                GameCanvas.viewX -= 5;
            } else if (GameCanvas.scrollDirection == 1) {
                GameCanvas.viewX += 5;
            }
        } else if (tick >= 34) {
            // Phase 3: slide back
            if (GameCanvas.scrollDirection == 0 && GameCanvas.viewX < 0) {
                GameCanvas.viewX += 2;
            } else if (GameCanvas.scrollDirection == 1 && GameCanvas.viewX > 0) {
                GameCanvas.viewX -= 2;
            } else if (tick >= 130) {
                // From tick 130 on: full exit
                Missile.reset();
                // This exit branch is reached only after the view is back, because the two
                // slide-back branches take priority.
                if (GameCanvas.dialogIndex >= 0) {
                    GameCanvas.dialogIndex = -1;
                    GameCanvas.dialogData = null;
                    GameCanvas.dialogExtra = null;
                }
                GameCanvas.sceneActive = false;
            } else if (GameCanvas.scrollDirection == 0 && GameCanvas.viewX >= 0 || GameCanvas.scrollDirection == 1 && GameCanvas.viewX <= 0) {
                // View is back in place: unlock input
                GameCanvas.sceneSettled = true;
                // This runs every tick from settling until tick 130, so viewX is forced to 0 each
                // time.
                GameCanvas.viewX = 0;
                GameCanvas.inputLocked = false;
            }
        }

        // Drop the banner once its animation has finished
        if (bannerVisible && banner.advance(false)) {
            // Once the banner is nulled, drawBanner relies on bannerVisible being false.
            banner = null;
            bannerVisible = false;
        }
        tick++;
    }

    public final void draw(Graphics g) {
        // The backdrop advances on each draw call, so its animation follows the draw rate, not
        // update.
        backdrop.draw(g, GameCanvas.viewX, GameCanvas.viewY);
        backdrop.advance(true);
    }

    public final void drawBanner(Graphics g) {
        if (bannerVisible) {
            banner.draw(g);
        }
    }

    /**
     * draw must not be called after this.
     */
    public final void release() {
        backdrop = null;
        banner = null;
    }
}

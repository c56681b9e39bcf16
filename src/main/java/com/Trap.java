/*
 * Runs a one-shot trap as a state machine on its sprite's animation number, stepped by updateState
 * each frame. Animation 5 plays first; at its end, a matching enemy in range leads to 1, otherwise
 * 3. Ending 1 kills the first matching enemy; both 1 and 3 lead to 6, whose end clears alive.
 * trigger switches to animation 7, which loops without further transitions.
 */
package com;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import d2.AnimSprite;
import d2.SpriteData;

public final class Trap implements ScriptHandler {
	AnimSprite anim;
	boolean alive;
	short x;
	short y;
	byte kind;

	public Trap(SpriteData art, int sx, int sy, byte col, byte face) {
		this.x = (short) sx;
		this.y = (short) sy;
		this.kind = face;
		this.anim = new AnimSprite(art, 1, false);
		this.anim.setAnimation(5);
		this.anim.setPosition(this.x, this.y);
		this.alive = true;
	}

	public final void updateState(Vector enemies) {
		if (this.anim.getAnimation() == 5) {
			if (this.anim.advance(false)) {
				for (int i = 0; i < enemies.size(); i++) {
					Enemy e = (Enemy) enemies.elementAt(i);
					// Only enemies whose direction equals the trap's kind can be hit.
					if (this.kind != e.getDir()) {
						continue;
					}
					short[] box = e.getBox();
					// Hit when box left is below x but its right edge reaches x - 10; for x=50,
					// box {40, _, 5}: 40 < 50 and 45 >= 40.
					if ((this.x - 10 <= box[0] + box[2]) &&
							(this.x > box[0])) {
						this.anim.setAnimation(1);
						return;
					}
				}
				this.anim.setAnimation(3);
				return;
			}
		} else if (this.anim.getAnimation() == 1) {
			if (this.anim.advance(false)) {
				for (int j = 0; j < enemies.size(); j++) {
					Enemy e = (Enemy) enemies.elementAt(j);
					if (this.kind != e.getDir()) {
						continue;
					}
					short[] box = e.getBox();
					if ((this.x - 10 <= box[0] + box[2]) &&
							(this.x > box[0])) {
						e.alive = false;
						// The shared count is clamped so it never drops below zero.
						GameWorld.enemyCount = ((short) Math.max(0, GameWorld.enemyCount - 1));
						break;
					}
				}
				this.anim.setAnimation(6);
				return;
			}
		} else if (this.anim.getAnimation() == 6) {
			if (this.anim.advance(false)) {
				this.alive = false;
				return;
			}
		} else if (this.anim.getAnimation() == 3) {
			if (this.anim.advance(false)) {
				this.anim.setAnimation(6);
				return;
			}
		} else if (this.anim.getAnimation() == 7) {
			this.anim.advance(true);
		}
	}

	public final void render(Graphics g) {
		this.anim.draw(
				g, GameWorld.viewX,
				GameWorld.viewY);
	}

	public final void trigger() {
		this.anim.setAnimation(7);
	}
}

/*
 * Base for fixed units that wait in state 0 until the subclass's checkTrigger returns true, then
 * run onUpdate every tick in state 1. The sprite loops its animation in either state and must
 * exist before update or render is called.
 */
package com;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import d2.AnimSprite;

public abstract class Spawner implements ScriptHandler {
	protected short x;
	protected short y;
	protected byte state;
	protected AnimSprite sprite;
	protected AnimSprite effect;
	protected boolean active;
	protected byte group;
	protected byte lane;
	protected byte kind;
	protected short life;
	protected byte targetIndex;
	protected byte triggerAnim;

	public Spawner(int sx, int sy, byte col, byte face, byte extra) {
		this.active = true;
		this.x = (short) sx;
		this.y = (short) sy;
		this.group = col;
		this.lane = face;
		this.state = 0;
	}

	protected abstract void onUpdate(Vector targets, WaveController boss);

	protected abstract boolean checkTrigger(Vector targets);

	public final void update(Vector path, WaveController boss) {
		switch (this.state) {
		case 0:
			if (checkTrigger(path)) {
				this.state = 1;
			}
			break;
		case 1:
			onUpdate(path, boss);
		}

		this.sprite.advance(true);
	}

	public final void render(Graphics g) {
		this.sprite.draw(
				g, GameWorld.viewX,
				GameWorld.viewY);
		if (this.effect != null) {
			this.effect.draw(
					g, GameWorld.viewX,
					GameWorld.viewY);
		}
	}

	public final byte getGroup() {
		return this.group;
	}

	/**
	 * At (100, 50) the box is (95, 36, 10, 20).
	 */
	public final short[] getBounds() {
		return new short[] { (short) (this.x - 5), (short) (this.y - 14), 10, 20 };
	}

	/**
	 * The unit deactivates once life reaches zero or below: life 30 hit for 30 becomes inactive.
	 */
	public void takeDamage(int dmg) {
		this.life -= dmg;
		if (this.life <= 0) {
			this.active = false;
		}
	}

	public final int getSpriteId() {
		return this.sprite.getId();
	}
}

/*
 * Base for map units whose subclass supplies think, onStart, onFinish and setAnim, while this
 * class runs the per-tick cycle, hit reactions and a scripted jump attack. Each update either
 * advances an attack in progress or runs the move cycle, then counts attackTimer down and, at
 * zero, puts the unit back where startAttack found it. The static busy flag is shared by all
 * instances: it is set when an attack sequence ends and cleared by returnHome.
 */
package com;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import d2.AnimSprite;

public abstract class Enemy implements ScriptHandler {
	public byte typeId;
	protected short energy;
	protected short x;
	protected short y;
	protected short homeX;
	protected short homeY;
	protected short targetX;
	protected short targetY;
	protected AnimSprite body;
	protected AnimSprite effect;
	protected short pauseTimer;
	protected AnimSprite hitEffect;
	protected byte dir;
	protected byte cell;
	protected byte frameIndex;
	protected byte targetDir;
	protected byte moveStep;
	protected byte waitTicks;
	protected byte stepBack;
	protected byte pendingDir;
	protected byte turnStep;
	protected byte savedDir;
	public byte animState;
	public byte mode;
	public static boolean busy;
	public boolean alive = true;
	public boolean moving;
	public boolean attacking;
	/**
	 * -1 when idle; startAttack sets 120, and update counts that down only once the attack
	 * sequence has ended.
	 */
	protected short attackTimer;
	protected short attackFrame;

	public Enemy(int sx, int sy, byte cell, byte kind) {
		this.x = (short) sx;
		this.y = (short) sy;
		this.cell = cell;
		// cell packs direction and frame: cell 19 gives dir 2 and frameIndex 3.
		this.dir = ((byte) (cell / 8));
		this.frameIndex = ((byte) (cell % 8));
		this.attackTimer = -1;
		this.animState = -1;
		this.typeId = kind;
	}

	protected abstract void setAnim(byte direction);

	protected abstract void onStart();

	protected abstract void onFinish();

	protected abstract boolean think(Vector targets,
			WaveController boss);

	protected void update(Vector path, WaveController boss) {
		if (this.energy > 0) {
			// An attack in progress replaces the whole tick, so pauses, moves, body animation and
			// the return countdown all wait for it.
			if (this.attacking) {
				runAttack();
				return;
			}
			if (this.pauseTimer == 0) {
				if (this.moving) {
					// A move started by think ends with onFinish once the body reaches frame
					// waitTicks; think is not consulted again until moving clears.
					if (this.body.getFrameIndex() >= this.waitTicks) {
						onFinish();
					} 
				} else if (think(path, boss)) {
					onStart();
					this.moving = true;
				}
			} else {
				this.pauseTimer--;
			}
			if (this.body.advance(false)) {
				this.body.setAnimation(this.moveStep);
			}
			if (this.attackTimer > 0) {
				this.attackTimer--;
				return;
			}
			// Zero is reached only by counting down, so the return runs once, and -1 then disables
			// it until the next startAttack.
			if (this.attackTimer == 0) {
				returnHome();
				this.attackTimer = -1;
			} 
		} else {
			this.alive = false;
		}
	}

	public final byte getDir() {
		return this.dir;
	}

	public final void hurt(int dmg) {
		// When both indices are zero, no energy is lost, but the hit effect still plays.
		if ((GameWorld.levelIndex != 0) ||
				(GameWorld.stageIndex != 0)) {
			this.energy -= dmg;
		}
		if (this.hitEffect != null) {
			this.hitEffect = null;
		}
		this.hitEffect = new AnimSprite(
				GameWorld.spriteSheet, 31, false);
		this.hitEffect.setAnimation(0);
		this.hitEffect.setPosition(this.x, this.y - 15);
	}

	protected void render(Graphics g) {
		this.body.draw(g, GameWorld.viewX, GameWorld.viewY);
		if ((this.attacking) &&
				(this.effect != null)) {
			this.effect.draw(
					g, GameWorld.viewX,
					GameWorld.viewY);
		}
		if (this.hitEffect != null) {
			this.hitEffect.draw(
					g, GameWorld.viewX,
					GameWorld.viewY);
			if (this.hitEffect.advance(false)) {
				this.hitEffect = null;
			}
		}
	}

	public final short[] getBox() {
		return new short[] { (short) (this.x - 5),
				(short) (this.y - 14), 10, 20 };
	}

	protected final void returnHome() {
		this.dir = this.savedDir;
		this.x = this.homeX;
		this.y = this.homeY;
		setAnim(this.animState);
		this.body.setPosition(this.x, this.y);
		this.moving = false;
		busy = false;
	}

	protected final void startAttack(short tx, short ty, byte face,
			byte anim) {
		this.attacking = true;
		// A timer of 0 or more means an earlier attack has not returned home yet. The recorded
		// home, saved direction and animState are kept, and only the target is refreshed.
		if (this.attackTimer >= 0) {
			this.targetDir = face;
			this.targetX = tx;
			this.targetY = ty;
			this.mode = anim;
			this.attackFrame = 0;
			this.attackTimer = 120;
		} else {
			this.savedDir = this.dir;
			this.targetDir = face;
			this.homeX = this.x;
			this.homeY = this.y;
			this.targetX = tx;
			this.targetY = ty;
			this.animState = this.typeId;
			this.mode = anim;
			this.attackFrame = 0;
			this.attackTimer = 120;
		}
	}

	protected final void runAttack() {
		// For the first 24 ticks the body alternates poses: stepBack at ticks 5 and 17, and
		// moveStep at 9 and 21.
		if (this.attackFrame < 24) {
			if (this.attackFrame % 12 == 5) {
				this.body.setAnimation(this.stepBack);
			} else if (this.attackFrame % 12 == 9) {
				this.body.setAnimation(this.moveStep);
			}
		} else if (this.attackFrame == 24) {
			this.effect = new AnimSprite(
					GameWorld.spriteSheet, 29, false);
			this.effect.setAnimation(0);
			this.effect.setPosition(this.x, this.y);
		} else if ((this.effect.getAnimation() == 0) &&
				(this.effect.advance(false))) {
			// Reached when phase 0 of the effect ends: the unit jumps to its target and phase 1
			// plays there. The animation checks short-circuit, so only one branch advances the
			// effect per tick.
			this.x = this.targetX;
			this.y = this.targetY;
			this.dir = this.targetDir;
			setAnim(this.mode);
			this.body.setPosition(this.x, this.y);
			this.effect.setAnimation(1);
			this.effect.setPosition(this.x, this.y);
			this.moving = false;
		} else if ((this.effect.getAnimation() == 1) &&
				(this.effect.advance(false))) {
			// Clearing attacking lets update resume and start the 120-tick return countdown.
			this.body.setAnimation(this.moveStep);
			this.effect = null;
			Scene.bannerVisible = true;
			this.attacking = false;
			this.moving = false;
			busy = true;
		} 
		this.attackFrame++;
	}

	protected final void moveBy(int dx, int dy, byte newDir) {
		// Moves apply only between startAttack and the return home, while attackTimer is 0 or
		// more.
		if (this.attackTimer < 0) {
			return;
		}
		this.x += dx;
		this.y += dy;
		this.dir = newDir;
		this.body.setPosition(this.x, this.y);
	}
}

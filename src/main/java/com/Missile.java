/*
 * Projectiles that move one step per update, damage path sprites or the boss when their boxes
 * overlap, and then play an end animation. state picks the motion: level flights left or right,
 * flights that first spend a vertical drift budget held in targetY, or arcs along a parabola that
 * computeCurve refits toward a path sprite or the boss. done stops movement and hit checks,
 * finished marks the end animation as complete, and offscreen marks a missile that left the play
 * area. The static piercing and damageScale apply to every missile until reset.
 */
package com;

import java.util.Vector;

import d2.AnimSprite;

import javax.microedition.lcdui.Graphics;

public final class Missile implements ScriptHandler {
	protected short x, y;
	protected short startX, startY, targetX, targetY, minY;
	protected short damage;
	protected byte state;
	protected boolean done;
	/**
	 * Index in the path vector of the sprite an arc homes on; 127 homes on the boss, and -1 leaves
	 * the target fixed.
	 */
	protected byte pathIndex;
	protected byte kind;
	protected AnimSprite sprite;
	protected byte lane;
	protected boolean offscreen;
	protected double step;
	public static boolean piercing;
	public static byte damageScale = 1;
	protected boolean finished;

	double curveA;
	double curveB;
	double curveC;

	public Missile(byte art, int sx, int sy, int dmg, byte face, byte lane) {
		this.sprite = new AnimSprite(
				GameWorld.spriteSheet, 20, false
				);
		this.sprite.setAnimation(art);
		this.x = (short) sx;
		this.y = (short) sy;
		this.sprite.setPosition(this.x, this.y);
		// Scaled damage gains 5% per level of upgradeLevels[0], truncated: dmg 20, scale 1 and
		// level 2 give 20 + 200/100 = 22.
		this.damage = (short) ((dmg * damageScale) + (
				(dmg * damageScale) * 5 * GameWorld.upgradeLevels[0] / 100)
				);
		this.state = art;
		this.kind = face;
		this.lane = lane;
	}

	public Missile(byte art, int sx, int sy, int dmg, int tx, int ty,
			byte lane, byte seg) {
		this.sprite = new AnimSprite(
				GameWorld.spriteSheet, 20, false
				);
		this.sprite.setAnimation(art);
		this.x = (short) sx;
		this.y = (short) sy;
		this.sprite.setPosition(this.x, this.y);
		this.damage = (short) (dmg * damageScale + (
				dmg * damageScale) * 5 * GameWorld.upgradeLevels[0] / 100);
		this.state = art;
		this.lane = lane;
		this.startX = this.x;
		this.startY = this.y;
		this.targetX = (short) tx;
		this.targetY = (short) ty;
		this.minY = (short) (this.startY - 100);
		// The gap is divided as integers, so step is a whole number. A gap of 160 gives 8, and a
		// gap under 18 gives 0, which is replaced by 1 or -1 so the arc still moves.
		this.step = (this.targetX - this.startX) / 18;
		if (this.step == 0.0D) {
			this.step = this.targetX >= this.startX ? 1.0D : -1.0D;
		}
		this.pathIndex = seg;
		computeCurve();
	}

	public Missile(byte art, int sx, int sy, int dmg, byte face, short ty) {
		this.sprite = new AnimSprite(
				GameWorld.spriteSheet, 20, false
				);
		this.sprite.setAnimation(art);
		this.x = (short) sx;
		this.y = (short) sy;
		this.sprite.setPosition(this.x, this.y);
		this.damage = (short) (dmg * damageScale + (
				dmg * damageScale) * 5 * GameWorld.upgradeLevels[0] / 100);
		this.state = art;
		this.kind = face;
		// Here targetY is a vertical drift budget spent by drainEnergy, not a position.
		this.targetY = ty;
	}

	public final void updatePath(Vector path, WaveController boss) {
		// Tracking stops for good when the list is empty, when index 127 has no boss, or when
		// tracking has already stopped.
		if (
				(this.pathIndex < 127) && (path.size() <= 0) ||
				(this.pathIndex == 127) && (boss == null) ||
				(this.pathIndex == -1)
				) {
			this.pathIndex = -1;
			return;
		}
		if (this.pathIndex == 127) {
			if (boss.isFinished()) {
				this.pathIndex = -1;
				return;
			}
			this.targetX = boss.posX;
			this.targetY = boss.posY;
			// The arc is refit from the original launch point to the target's current position, so
			// it bends as the target moves.
			this.step = (this.targetX - this.startX) / 18;
			if (this.step == 0.0D) {
				this.step = this.targetX >= this.startX ? 1.0D : -1.0D;
			}
			computeCurve();
			return;
		}
		if (this.pathIndex >= path.size()) {
			this.pathIndex = -1;
			return;
		}
		Sprite slot = (Sprite) path.elementAt(this.pathIndex);
		if (slot.collected) {
			this.pathIndex = -1;
		} else {
			this.targetX = slot.x;
			this.targetY = slot.y;
			this.step = (this.targetX - this.startX) / 18;
			if (this.step == 0.0D) {
				this.step = this.targetX >= this.startX ? 1.0D : -1.0D;
			}
			computeCurve();
		}
		// The lane follows the slot's column even when the slot is collected.
		if (this.lane != slot.getColumn()) {
			this.lane = slot.getColumn();
		}
	}

	public final void update(Vector path, WaveController boss) {
		if (!this.done) {
			switch (this.state) {
			case 0:
				this.x = (short) (this.x + 10);
				break;
			case 1:
				this.x = (short) (this.x + 10);
				break;
			case 8:
				if (this.pathIndex != -1) {
					updatePath(path, boss);
				}
				// Within one step of the target, the missile lands on it exactly; otherwise y is
				// clamped between the apex and targetY.
				if (Math.abs(this.targetX - this.x) < Math.abs(this.step)) {
					this.x = this.targetX;
					this.y = this.targetY;
				} else {
					double a = this.x + this.step;
					double b = this.curveA * a * a + this.curveB * a + this.curveC;
					if (b < this.minY) {
						b = this.minY;
					} else if (b > this.targetY) {
						b = this.targetY;
					}
					this.x = (short) a;
					this.y = (short) b;
				}
				break;
			case 9:
			case 10:
				if (this.pathIndex != -1) {
					updatePath(path, boss);
				}
				if (Math.abs(this.targetX - this.x) < Math.abs(this.step)) {
					this.x = this.targetX;
					this.y = this.targetY;
				} else {
					double a = this.x + this.step;
					double b = this.curveA * a * a + this.curveB * a + this.curveC;
					if (b < this.minY) {
						b = this.minY;
					} else if (b > this.targetY) {
						b = this.targetY;
					}
					this.x = (short) a;
					this.y = (short) b;
				}
				break;
			case 11:
			case 2:
			default:
				break;
			case 12:
				this.x = (short) (this.x - 10);
				// The check comes before the drift: a budget of 25 moves 10, 10, then 5, and the
				// fourth tick turns to level state 17.
				if (this.targetY == 0) {
					this.state = 17;
					this.sprite.setAnimation(this.state);
				} else {
					this.y = (short) (this.y - drainEnergy());
				}
				break;
			case 13:
				this.x = (short) (this.x + 10);
				if (this.targetY == 0) {
					this.state = 14;
					this.sprite.setAnimation(this.state);
				} else {
					this.y = (short) (this.y - drainEnergy());
				}
				break;
			case 14:
				this.x = (short) (this.x + 10);
				break;
			case 15:
				this.x = (short) (this.x + 10);
				if (this.targetY == 0) {
					this.state = 14;
					this.sprite.setAnimation(this.state);
				} else {
					this.y = (short) (this.y + drainEnergy());
				}
				break;
			case 16:
				this.x = (short) (this.x - 10);
				if (this.targetY == 0) {
					this.state = 17;
					this.sprite.setAnimation(this.state);
				} else {
					this.y = (short) (this.y + drainEnergy());
				}
				break;
			case 17:
				this.x = (short) (this.x - 10);
				break;
			case 18:
			case 19:
				this.x = (short) (this.x - 10);
				break;
			}
			// Leaving x 0 to 320 or y -100 to 240 flags offscreen and skips the hit checks and the
			// sprite update.
			if ((this.x > 320) || (this.x < 0) ||
					(this.y > 240) || (this.y < -100)) {
				this.offscreen = true;
				return;
			}
			this.sprite.setPosition(this.x, this.y);
			// An arc that has stopped tracking ends when its 40x20 box overlaps a 40x40 box on the
			// fixed target. State 8 then shows animation 7, while states 9 and 10 keep theirs.
			if ((this.state == 8) && (this.pathIndex == -1)) {
				if (GameWorld.intersects(
						this.x - 20,
						this.y - 10, 40, 20,
						this.targetX - 20,
						this.targetY - 20, 40, 40)) {
					this.sprite.setAnimation(7);
					this.done = true;
					return;
				}
			} else if (((this.state == 9) || (this.state == 10)) && (this.pathIndex == -1) &&
					(GameWorld.intersects(
							this.x - 20,
							this.y - 10, 40, 20,
							this.targetX - 20,
							this.targetY - 20, 40, 40))) {
				this.done = true;
				return;
			}
			for (int i = 0; i < path.size(); i++) {
				Sprite t = (Sprite) path.elementAt(i);
				if (t.isInactive()) {
					continue;
				}
				if (t.hasOverlay()) {
					continue;
				}
				// The test uses an 8x8 box on the missile, and states named by isSeeking only hit
				// sprites in their own lane.
				if ((!isSeeking(this.state)) || (t.column == this.lane)) {
					short[] bounds = t.getBounds();
					if (GameWorld.intersects(
							this.x - 4,
							this.y - 4, 8, 8,
							bounds[0], bounds[1],
							bounds[2], bounds[3])) {
						// State 8 bursts: every sprite overlapping an 80x50 box on the missile
						// takes damage unless its animation is its hitFrame.
						if (this.state == 8) {
							for (int j = 0; j < path.size(); j++) {
								Sprite u = (Sprite) path.elementAt(j);
								if (u.sprite.getAnimation() == u.hitFrame) {
									continue;
								}
								short[] bounds2 = u.getBounds();
								if (GameWorld.intersects(
										this.x - 40,
										this.y - 25, 80, 50,
										bounds2[0], bounds2[1],
										bounds2[2], bounds2[3])) {
									u.takeDamage(this.damage, 0);
								}
							}
							this.sprite.setAnimation(7);
							this.done = true;
							break;
						} else {
							// States 1 and 19 delay the target by 12, and state 10 stuns it for
							// 50, before damage is dealt.
							if ((this.state == 1) || (this.state == 19)) {
								t.delayAction((short) 12);
							} else if (this.state == 10) {
								t.stun((short) 50);
							}
							// States 9 and 10 deal damage type 1; otherwise, matching the target's
							// facing deals half again as much, so 22 becomes 33.
							if ((this.state == 9) || (this.state == 10)) {
								t.takeDamage(this.damage, 1);
							} else if (this.kind == t.facing) {
								t.takeDamage(this.damage * 3 / 2, 0);
							} else {
								t.takeDamage(this.damage, 0);
							}
							// A piercing missile keeps flying but stops at the first sprite it
							// hits in this tick, so it can strike again on later ticks.
							if (!piercing) {
								this.done = true;
								this.sprite.setAnimation(11);
								break;
							}
							t.showPopup(this.x, this.y);
							break;
						}
					}
				}
			}
			if (
					(boss != null) && (!boss.isFinished()) && (!this.done)) {
				// Arcs ignore the boss outside their lane, but their sprite still animates.
				if (
						((this.state == 9) || (this.state == 10) || (this.state == 8)) &&
						((boss.column != this.lane) || (boss.isFinished()))) {
					this.sprite.advance(true);
					return;
				}
				short[] b = boss.getBounds();
				if (
						GameWorld.intersects(this.x - 4, this.y - 4, 8, 8, b[0], b[1], b[2], b[3])) {
					// On the boss, state 8 first bursts over nearby path sprites as above, then
					// damages the boss.
					if (this.state == 8) {
						for (int k = 0; k < path.size(); k++) {
							Sprite v = (Sprite) path.elementAt(k);
							if (v.sprite.getAnimation() == v.hitFrame) {
								continue;
							}
							short[] bounds3 = v.getBounds();
							if (GameWorld.intersects(
									this.x - 40,
									this.y - 25, 80, 50,
									bounds3[0], bounds3[1],
									bounds3[2], bounds3[3])) {
								v.takeDamage(this.damage, 0);
							}
						}
						boss.damage(this.damage);
						this.sprite.setAnimation(7);
						this.done = true;
					} else {
						boss.damage(this.damage);
						if (!piercing) {
							this.done = true;
							this.sprite.setAnimation(11);
						} else {
							boss.showHitEffect(this.x, this.y);
						}
					}
				}
			}
			this.sprite.advance(true);
		} else if (
				this.sprite.advance(
						false)) {
			// Once done, the end animation plays without looping, and finished is set when it
			// completes.
			this.finished = true;
		}
	}

	/**
	 * Restores the shared modifiers: no piercing and a damage scale of 1.
	 */
	public static final void reset() {
		piercing = false;
		damageScale = 1;
	}

	public final void render(Graphics g) {
		this.sprite.draw(
				g, GameWorld.viewX,
				GameWorld.viewY);
	}

	// Fits a parabola through the start, a point 100 above the start at the midpoint, and the target.
	public final void computeCurve() {
		double x1 = this.startX;
		double y1 = this.startY;
		// The midpoint x is integer-divided. Start (0,100) and target (200,100) put the apex at
		// (100,0) and give curveA 0.01, curveB -2 and curveC 100.
		double x2 = (this.startX + this.targetX) / 2;
		double y2 = this.minY;
		double x3 = this.targetX;
		double y3 = this.targetY;

		try {
			this.curveB = ((y1 - y3) * (x1 * x1 - x2 * x2) - (y1 - y2) * (x1 * x1 - x3 * x3)) /
					((x1 - x3) * (x1 * x1 - x2 * x2) - (x1 - x2) * (x1 * x1 - x3 * x3));

			this.curveA = (y1 - y2 - this.curveB * (x1 - x2)) /
					(x1 * x1 - x2 * x2);

			this.curveC = y1 - this.curveA * x1 * x1 - this.curveB * x1;
		} catch (Exception e) {
			System.out.println("x1: " + x1 + " x2: " + x2 + " x3: " + x3);
			e.printStackTrace();
		}
	}

	// Consumes up to 10 units of the remaining vertical drift.
	private int drainEnergy() {
		int amount = Math.min(this.targetY, 10);
		this.targetY = (short) (this.targetY - amount);
		return amount;
	}

	private boolean isSeeking(int state) {
		return (state == 9) || (state == 10) || (state == 8) || (state == 0) || (state == 1);
	}
}

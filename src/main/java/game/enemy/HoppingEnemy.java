/*
 * Implements a lane enemy that walks 3 pixels per stride and hops over enemies and most spawners
 * in its lane instead of fighting them. In walk, state 2 is walking and state 1 is a hop followed
 * by a 24-tick pause, after which the enemy returns to state 2. checkPathClear chooses between
 * hopping, attacking and walking on. It attacks only overlaid sprites and spawners with sprite id
 * 16, and updateAttack deals 75 damage to them. Type-0 damage goes to armor while armor is
 * positive.
 */
package game.enemy;

import com.Enemy;
import com.GameCanvas;
import com.Spawner;
import com.Sprite;

public final class HoppingEnemy extends Sprite
{
		/**
		 * 2 while walking, 1 while hopping or pausing after a hop; the constructor starts at 2.
		 */
		protected byte state;
		/**
		 * Current lift above y; the sprite is drawn at y minus this.
		 */
		protected byte jumpHeight;
		/**
		 * Hop clock: it advances by 3 per tick and resets to 0 on landing.
		 */
		protected byte jumpTime;
		protected byte windupFrame;
		protected byte recoverFrame;
		/**
		 * Ticks left to wait after landing before walking resumes.
		 */
		protected byte pauseTimer;
		/**
		 * Absorbs type-0 damage while positive.
		 */
		protected short armor;

		public HoppingEnemy(d2.SpriteData data, int x, int y, byte lane, byte direction)
		{
				this.active = true;
				// Level 0, stage 2 is the only place that starts with 170; every other level and
				// stage starts at 400.
				if(GameCanvas.levelIndex == 0 && GameCanvas.stageIndex == 2)
						this.delay = 170;
				else
						this.delay = 400;
				this.column = lane;
				this.state = 2;
				this.facing = direction;
				// This runs before the sprite exists, which works because refreshFrame only sets
				// ids from facing.
				this.refreshFrame();

				this.sprite = new d2.AnimSprite(data, 1, true);

				if(this.facing == 1)
				{
						this.sprite.setAnimation(5);
				}
				else if(this.facing == 0)
				{
						this.sprite.setAnimation(14);
				}

				this.x = (short)x;
				this.y = (short)y;
				this.sprite.setPosition(x, y);
				this.points = 20;
		}

		public final void takeDamage(int dmg, int type)
		{
				// While armor is positive, the whole type-0 hit goes to armor: armor 50 hit for 75
				// becomes -25 with delay untouched, and the next type-0 hit reaches delay. Type 1
				// always hits delay, and other types do nothing.
				switch(type)
				{
						case 0:
								if(this.armor > 0)
								{
										this.armor -= dmg;
								}
								else
										this.delay -= dmg;
								break;

						case 1:
								this.delay -= dmg;
								break;

						default:
								break;
				}
		}

		protected final boolean walk()
		{
				switch(this.state)
				{
						case 0:
								// State 0 creeps 1 pixel left on frames 0 and 2.
								if(this.sprite.getFrameIndex() == 0 || this.sprite.getFrameIndex() == 2)
								{
										this.y = this.applyTrackOffset(1, this.y);
										this.sprite.setPosition(--this.x, this.y);
								}
								break;
						case 1:
								// The sprite stays still during the pause. The tick that brings
								// pauseTimer to 0 restores state 2 and the ground animation, so
								// the pause lasts 24 calls.
								if(this.pauseTimer > 0)
								{
										this.pauseTimer--;
										if(pauseTimer <= 0)
										{
												this.pauseTimer = 0;
												this.state = 2;
												this.sprite.setAnimation(this.groundAnim);
										}
								}
								else
								{
										// Height is 4t - 4t²/gravity with t = jumpTime: a parabola
										// that peaks near gravity at t = gravity / 2 and returns
										// to 0 at t = gravity. max clamps negative values to 0.
										// Because t grows by 3, the hop lands on the first step
										// whose integer result is no longer positive.
										this.jumpTime += 3;

										this.jumpHeight = (byte)Math.max(-4 * this.jumpTime * this.jumpTime / GameCanvas.gravity + 4 * this.jumpTime, 0);
										if(this.jumpHeight == 0)
										{
												this.pauseTimer = 24;
												this.sprite.setAnimation(this.recoverFrame);
												this.jumpTime = 0;
										}

										// The hop always moves 3 pixels left whatever the facing.
										// y itself never changes; only the drawn position is
										// lifted.
										this.sprite.setPosition(this.x -= 3, this.y - this.jumpHeight);
								}
								break;

						case 2:
								// State 2 steps 3 pixels on frames 1 and 3, in the direction set
								// by facing.
								if(this.sprite.getFrameIndex() == 1 || this.sprite.getFrameIndex() == 3)
								{
										this.y = this.applyTrackOffset(3, this.y);
										if(this.facing == 1)
										{
												this.sprite.setPosition(this.x -= 3, this.y);
										}
										else if(this.facing == 0)
										{
												this.sprite.setPosition(this.x += 3, this.y);
										}
								}

						default:
								break;
				}
				return false;
		}

		protected final void updateAttack(java.util.Vector enemies, java.util.Vector spawners, java.util.Vector sprites)
		{
				if(this.prevState >= 0)
				{
						if(this.nextState == 1)
						{
								if(spawners.size() > 0)
								{
										// Each time advance(false) on the attack animation returns
										// true, the target takes 75 and the animation restarts at
										// frame 0. checkPathClear here never targets enemies, so
										// only spawner and sprite targets occur.
										if(this.sprite.getAnimation() == this.fallAnim && this.sprite.advance(false))
										{
												Spawner s = (Spawner)spawners.elementAt(this.prevState);
												s.takeDamage(75);
												this.sprite.setFrame(0);
										}
								}
						}
						else if(this.nextState == 2)
						{
								if(sprites.size() > 0)
								{
										if(this.sprite.getAnimation() == this.fallAnim && this.sprite.advance(false))
										{
												Sprite s = (Sprite)sprites.elementAt(this.prevState);
												s.takeDamage(75, 0);
												this.sprite.setFrame(0);
										}
								}
						}
				}
		}

		protected final boolean checkPathClear(java.util.Vector enemies, java.util.Vector spawners, java.util.Vector sprites)
		{
				// Entry animations 5 and 14 play out first, and until they finish the path is
				// reported blocked.
				if(this.sprite.getAnimation() == 5 || this.sprite.getAnimation() == 14)
				{
						if(this.sprite.advance(false))
						{
								this.sprite.setAnimation(this.groundAnim);
						}
						this.prevState = -1;
						return false;
				}

				// While hopping or pausing, the path is reported clear and nothing is scanned.
				if(this.state == 1)
				{
						return true;
				}

				// check sprites
				for(int i = 0; i < sprites.size(); i++)
				{
						Sprite s = (Sprite)sprites.elementAt(i);

						if(s.hasOverlay() && s.getColumn() == this.column)
						{
								short[] box = s.getBounds();

								// A lane target counts when x minus 10 reaches the far edge box[0]
								// + box[2] while x is still right of box[0]. This test looks left
								// whatever the facing.
								if(this.x - 10 <= box[0] + box[2] && this.x > box[0])
								{
										this.nextState = 2;
										this.prevState = (byte)i;
										if(this.sprite.getAnimation() != this.fallAnim)
										{
												this.sprite.setAnimation(this.fallAnim);
										}
										return false;
								}
						}
				}

				// check spawner
				for(int i = 0; i < spawners.size(); i++)
				{
						Spawner s = (Spawner)spawners.elementAt(i);

						if(s.getGroup() == this.column)
						{
								short[] box = s.getBounds();
								if(this.x - 10 <= box[0] + box[2] && this.x > box[0])
								{
										// Spawner id 16 is attacked, and id 19 lets the hopper
										// walk on without hopping. Any other id starts a hop,
										// setting the windup animation and state 1.
										if(s.getSpriteId() == 16)
										{
												this.nextState = 1;
												this.prevState = (byte)i;
												if(this.sprite.getAnimation() != this.fallAnim)
												{
														this.sprite.setAnimation(this.fallAnim);
												}
												return false;
										}
										else if(s.getSpriteId() == 19)
										{
												return true;
										}

										this.sprite.setAnimation(this.windupFrame);
										this.state = 1;
										return true;
								}
						}
				}

				// check enemy
				for(int i = 0; i < enemies.size(); i++)
				{
						Enemy e = (Enemy)enemies.elementAt(i);
						if(e.getDir() == this.column)
						{
								short[] box = e.getBox();
								if(this.x - 10 <= box[0] + box[2] && this.x > box[0])
								{
										// Enemies in the lane are always hopped over, never
										// attacked.
										this.sprite.setAnimation(this.windupFrame);
										this.state = 1;
										return true;
								}
						}
				}

				this.prevState = -1;
				switch(this.state)
				{
						case 0:
								if(this.sprite.getAnimation() != this.groundAnim)
										this.sprite.setAnimation(this.groundAnim);
								break;
						case 2:
								if(this.sprite.getAnimation() != this.groundAnim)
										this.sprite.setAnimation(this.groundAnim);
								break;
						default:
								break;
				}

				return true;
		}

		protected final boolean isOutOfView()
		{
				// Counted out of view once x reaches or passes viewX.
				if(this.x <= GameCanvas.viewX)
				{
						return true;
				}
				return false;
		}

		/**
		 * Empty, so delay, facing and animations stay as they were.
		 */
		public final void reset()
		{
		}

		public final void refreshFrame()
		{
				if(this.facing == 1)
				{
						this.cooldownAnim = 8;
						this.stunAnim = 7;
						this.hitFrame = 4;
						this.fallAnim = 1;
						this.groundAnim = 0;
						this.windupFrame = 2;
						this.recoverFrame = 3;
				}
				else if(this.facing == 0)
				{
						this.cooldownAnim = 17;
						this.stunAnim = 16;
						this.hitFrame = 13;
						this.fallAnim = 10;
						this.groundAnim = 9;
						this.windupFrame = 11;
						this.recoverFrame = 12;
				}
		}
}

/*
 * Implements an enemy that appears 100 pixels above its spawn point, travels left to x 0, drops to
 * its lane's ground line, then turns and walks right until it passes x 320. mode tracks the phase.
 * In mode 1 (entering and dropping), checkPathClear reports a clear path without scanning and stun
 * is ignored. In mode 0 (landed), checkPathClear scans for sprites, spawners and enemies. The
 * target kind goes to nextState and its vector index to prevState, and updateAttack uses them to
 * deal 100 damage.
 */
package game.enemy;

import com.Enemy;
import com.GameCanvas;
import com.ScriptPlayer;
import com.Spawner;
import com.Sprite;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class DroppingEnemy extends Sprite
{
		/**
		 * 1 while entering and dropping, 0 after landing; reset sets it back to 1.
		 */
		protected byte mode;
		/**
		 * Height above the passed y at which the enemy first appears.
		 */
		protected short dropDistance;
		/**
		 * The landing line comes from the lane, not from the passed y: fieldTop plus one
		 * tileHeight per lane.
		 */
		protected short groundY;


		public DroppingEnemy(d2.SpriteData data, int x, int y, byte lane, byte direction)
		{
				this.active = true;
				this.delay = 240;
				this.sprite = new d2.AnimSprite(data, 5, true);
				this.sprite.setAnimation(0);

				this.groundY = (short)(GameCanvas.fieldTop + GameCanvas.tileHeight * lane);
				this.dropDistance = 100;

				this.x = (short)x;
				// Starts dropDistance above y, so a passed y of 200 places it at 100.
				this.y = (short)(y - this.dropDistance);
				this.sprite.setPosition(this.x, this.y);
				this.column = lane;

				this.cooldownAnim = 7;
				this.stunAnim = 6;
				this.hitFrame = 1;
				this.groundAnim = 3;
				this.fallAnim = 12;
				this.mode = 1;
				this.facing = direction;
				this.points = 20;
		}

		public final void takeDamage(int dmg, int type)
		{
				this.delay -= dmg;
		}

		protected final boolean walk()
		{
				switch(this.mode)
				{
						case 0:
								// Once landed, it moves 1 pixel right on frames 0 and 2 only, and
								// walk sets collected once x passes 320.
								if(this.sprite.getFrameIndex() == 0 || this.sprite.getFrameIndex() == 2)
								{
										this.y = this.applyTrackOffset(1, this.y);
										this.sprite.setPosition(++this.x, this.y);

										if(this.x > 320)
										{
												this.collected = true;
										}
								}
								break;
						case 1:
								// Animation 2 is the landing animation. When it finishes, the
								// enemy enters mode 0 with walk animation 11 and hit frame 13, and
								// facing flips.
								switch(this.sprite.getAnimation())
								{
										case 2:
												if(this.sprite.isFinished())
												{
														this.mode = 0;
														this.groundAnim = 11;
														this.hitFrame = 13;
														this.facing = (this.facing == 1 ? (byte)0 : (byte)1);
												}
												break;
										default:
												// It first moves left 3 per tick until x is 0 or
												// less, then falls 3 per tick. The ground test comes
												// before the step, so it can pass groundY by up to 2
												// pixels before being snapped back. If the passed y
												// equals groundY, 33 steps leave it 1 short, the
												// 34th puts it 2 past, and the next call snaps it
												// and starts animation 2.
												if(this.x <= 0)
												{
														if(this.y >= this.groundY)
														{
																this.y = this.groundY;
																this.sprite.setAnimation(2);
														}
														else
														{
																this.y += 3;
																this.sprite.setPosition(this.x, this.y);
														}
												}
												else
												{
														this.sprite.setPosition(this.x -= 3, this.y);
												}
												break;
								}
								break;
						default:
								break;
				}
				return false;
		}

		protected final void updateAttack(Vector enemies, Vector spawners, Vector sprites)
		{
				// A prevState of -1 means no target; otherwise nextState selects which vector
				// prevState indexes.
				if(this.prevState >= 0)
				{
						if(this.nextState == 1)
						{
								if(spawners.size() > 0)
								{
										// Every target kind takes 100 when advance(false) on the
										// attack animation returns true, and the animation is then
										// rewound to frame 0 for the next hit.
										if(this.sprite.getAnimation() == this.fallAnim && this.sprite.advance(false))
										{
												Spawner s = (Spawner)spawners.elementAt(this.prevState);
												s.takeDamage(100);
												this.sprite.setFrame(0);
										}
								}
						}
						else if(this.nextState == 0)
						{
								if(enemies.size() > 0)
								{
										if(this.sprite.getAnimation() == this.fallAnim && this.sprite.advance(false))
										{
												Enemy e = (Enemy)enemies.elementAt(this.prevState);
												e.hurt(100);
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
												s.takeDamage(100, 0);
												this.sprite.setFrame(0);
										}
								}
						}
				}
		}

		protected final boolean checkPathClear(Vector enemies, Vector spawners, Vector sprites)
		{
				// While entering or dropping, the path counts as clear and nothing is targeted.
				if(this.mode == 1)
				{
						return true;
				}
				switch (this.mode)
				{
						// landed
						case 0:
								// check sprites
								for(int i = 0; i < sprites.size(); i++)
								{
										Sprite s = (Sprite)sprites.elementAt(i);
										if(s.hasOverlay() && s.getColumn() == this.column)
										{
												short[] box = s.getBounds();

												// Sprites use a backward test: x minus 10 must reach
												// the far edge box[0] + box[2] while x stays right
												// of box[0]. For example, x 60 against box[0] 40 and
												// box[2] 15 gives 50 <= 55 and 60 > 40, which is a
												// hit.
												if(this.x - 10 <= box[0] + box[2] && this.x > box[0])
												{
														this.nextState = 2;
														this.prevState = (byte)i;
														if(this.sprite.getAnimation() != this.fallAnim)
																this.sprite.setAnimation(this.fallAnim);
														return false;
												}
										}
								}

								// check spawners
								for(int i = 0; i < spawners.size(); i++)
								{
										Spawner s = (Spawner)spawners.elementAt(i);
										if(s.getGroup() == this.column)
										{
												short[] box = s.getBounds();

												// Spawners and enemies use a forward test: the box
												// must start within 10 pixels ahead of x. For
												// example, x 50 and box[0] 55 give 60 > 55 and 50 <
												// 55, which is a hit; at x 55 the test fails.
												if(this.x + 10 > box[0] && this.x < box[0])
												{
														this.nextState = 1;
														this.prevState = (byte)i;
														if(this.sprite.getAnimation() != this.fallAnim)
																this.sprite.setAnimation(this.fallAnim);
														return false;
												}
										}
								}

								// check enemies
								for(int i = 0; i < enemies.size(); i++)
								{
										Enemy e = (Enemy)enemies.elementAt(i);
										if(e.getDir() == this.column)
										{
												short[] box = e.getBox();

												if(this.x + 10 > box[0] && this.x < box[0])
												{
														this.nextState = 0;
														this.prevState = (byte)i;
														if(this.sprite.getAnimation() != this.fallAnim)
																this.sprite.setAnimation(this.fallAnim);
														return false;
												}
										}
								}
								break;

						// dropping
						case 1:
								// check sprites
								for(int i = 0; i < sprites.size(); i++)
								{
										Sprite s = (Sprite)sprites.elementAt(i);
										if(this.column == s.getColumn())
										{
												short[] box = s.getBounds();
												if(this.x + 10 > box[0] && this.x < box[0])
												{
														this.nextState = 2;
														this.prevState = (byte)i;
														if(this.sprite.getAnimation() != this.fallAnim)
																this.sprite.setAnimation(this.fallAnim);
														return false;
												}
										}
								}
								break;

						default:
								break;
				}
				// No target was found, so prevState -1 keeps updateAttack idle and the ground
				// animation resumes.
				this.prevState = -1;
				if(this.sprite.getAnimation() != this.groundAnim)
				{
						this.sprite.setAnimation(this.groundAnim);
				}
				return true;
		}

		public final void draw(Graphics g)
		{
				// Drawn offset by the view origin so it scrolls with the field.
				this.sprite.draw(g, GameCanvas.viewX, GameCanvas.viewY);
		}

		protected final boolean isOutOfView()
		{
				// Always false, so this test never reports the enemy out of view.
				return false;
		}

		public final void reset()
		{
				// reset returns the enemy to mode 1 with the facing-0 attack ids and doubles
				// delay, so 240 becomes 480. x, y and groundAnim are left unchanged.
				this.mode = 1;
				this.cooldownAnim = 15;
				this.stunAnim = 14;
				this.hitFrame = 13;
				this.fallAnim = 12;
				this.delay *= 2;
		}

		public final void refreshFrame()
		{
				// groundAnim is not set here; walk assigns it on landing.
				if(this.facing == 1)
				{
						this.cooldownAnim = 7;
						this.stunAnim = 6;
						this.hitFrame = 5;
						this.fallAnim = 4;
				}
				else if(this.facing == 0)
				{
						this.cooldownAnim = 15;
						this.stunAnim = 14;
						this.hitFrame = 13;
						this.fallAnim = 12;
				}
		}

		public final void stun(short t)
		{
				// A stun during mode 1 is dropped. Otherwise stunTimer takes t, the stun animation
				// starts and ScriptPlayer.modeThreeDone is set to true.
				if(this.mode == 1)
						return;
				this.stunTimer = t;
				this.sprite.setAnimation(this.stunAnim);
				ScriptPlayer.modeThreeDone = true;
		}
}

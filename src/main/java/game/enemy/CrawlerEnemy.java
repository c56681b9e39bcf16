/*
 * Defines a lane crawler that plays an entry animation, walks 7 pixels per stride, and attacks the
 * first overlaid sprite, spawner or enemy it meets. checkPathClear picks the target and records
 * its kind in nextState (0 enemy, 1 spawner, 2 sprite) and its vector index in prevState.
 * updateAttack reads those two fields to deal 100 damage, so it depends on checkPathClear having
 * run first. reset reverses the crawler, widens the sprite scan to any sprite in the lane, and
 * doubles delay, the value takeDamage subtracts from.
 */
package game.enemy;

import com.Enemy;
import com.GameCanvas;
import com.Spawner;
import com.Sprite;

public final class CrawlerEnemy extends Sprite
{
		public CrawlerEnemy(d2.SpriteData data, int x, int y, byte lane, byte direction)
		{
				this.active = true;
				// Level 0, stage 0 is the only place that starts with 230; every other level and
				// stage starts at 400.
				if(GameCanvas.levelIndex == 0 && GameCanvas.stageIndex == 0)
						this.delay = 230;
				else
						this.delay = 400;
				this.facing = direction;

				this.sprite = new d2.AnimSprite(data, 4, true);

				// Facing 1 starts entry animation 3 and facing 0 starts 10, and checkPathClear
				// holds the crawler in these until they finish; any other facing leaves the
				// animation unset here.
				if(this.facing == 1)
				{
						this.sprite.setAnimation(3);
				}
				else if(this.facing == 0)
				{
						this.sprite.setAnimation(10);
				}
				this.x = (short)x;
				this.y = (short)y;
				this.sprite.setPosition(x, y);
				this.column = lane;
				// refreshFrame reads facing to choose the per-direction animation ids, so facing
				// must already be assigned.
				this.refreshFrame();
				this.points = 10;
		}

		public final void takeDamage(int dmg, int type)
		{
				// The damage type is ignored and the hit comes straight off delay, so 400 hit for
				// 100 leaves 300.
				this.delay -= dmg;
		}

		protected final boolean walk()
		{
				// Movement happens only while the animation shows frame 1 or 4, so the crawler
				// moves in 7-pixel jumps tied to its stride. Facing 1 moves toward smaller x and
				// facing 0 toward larger x.
				if(this.sprite.getFrameIndex() == 1 || this.sprite.getFrameIndex() == 4)
				{
						this.y = this.applyTrackOffset(7, this.y);
						if(this.facing == 1)
						{
								this.sprite.setPosition(this.x -= 7, this.y);
						}
						else if(this.facing == 0)
						{
								this.sprite.setPosition(this.x += 7, this.y);
						}
				}
				return false;
		}

		protected final void updateAttack(java.util.Vector enemies, java.util.Vector spawners, java.util.Vector sprites)
		{
				// A prevState of -1 means checkPathClear found no target. Otherwise it is an index
				// into the vector that nextState selects.
				if(this.prevState >= 0)
				{
						if(this.nextState == 1)
						{
								if(spawners.size() > 0)
								{
										// A spawner takes 100 each time advance(false) on the
										// attack animation returns true, and the animation is then
										// rewound to frame 0 for the next blow.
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
										if(this.sprite.getAnimation() == this.fallAnim)
										{
												// Enemies and sprites are hit only while the attack
												// animation shows frame 2 with sub-state 1.
												// advance(true) runs every tick either way, so the
												// animation keeps cycling.
												if(this.sprite.getFrameIndex() == 2 && this.sprite.getSubState() == 1)
												{
														Enemy e = (Enemy)enemies.elementAt(this.prevState);
														e.hurt(100);
												}
												this.sprite.advance(true);
										}
								}
						}
						else if(this.nextState == 2)
						{
								if(sprites.size() > 0)
								{
										if(this.sprite.getAnimation() == this.fallAnim)
										{
												if(this.sprite.getFrameIndex() == 2 && this.sprite.getSubState() == 1)
												{
														Sprite s = (Sprite)sprites.elementAt(this.prevState);
														s.takeDamage(100, 0);
												}
												this.sprite.advance(true);
										}
								}
						}
				}
		}

		protected final boolean checkPathClear(java.util.Vector enemies, java.util.Vector spawners, java.util.Vector sprites)
		{
				// Animations 3 and 10 are the entry animations. Until advance(false) returns true,
				// the crawler reports a blocked path and holds no target; after that it switches
				// to the ground animation.
				if(this.sprite.getAnimation() == 3 || this.sprite.getAnimation() == 10)
				{
						if(this.sprite.advance(false))
						{
								this.sprite.setAnimation(this.groundAnim);
						}
						this.prevState = -1;
						return false;
				}
				// overlayFlag is 0 before reset and 1 after. Any other value skips the scan and
				// falls through to the clear-path result.
				switch (this.overlayFlag)
				{
						// normal
						case 0:
								// check sprites
								for(int i = 0; i < sprites.size(); i++)
								{
										Sprite s = (Sprite)sprites.elementAt(i);
										// Only overlaid sprites in the same lane are candidates.
										// The first one that checkPassed accepts becomes the
										// target, so vector order decides between several matches.
										if(s.hasOverlay() && s.getColumn() == this.column)
										{
												short[] box = s.getBounds();

												if(this.checkPassed(this.facing, box))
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
												int spriteId = s.getSpriteId();
												// Spawners with sprite id 19 or 15 are skipped and
												// never attacked.
												if(spriteId == 19 || spriteId == 15)
														continue;
												short[] box = s.getBounds();

												if(this.checkPassed(this.facing, box))
												{
														this.nextState = 1;
														this.prevState = (byte)i;
														if(this.sprite.getAnimation() != this.fallAnim)
																this.sprite.setAnimation(this.fallAnim);
														return false;
												}
										}
								}

								// check enemy
								for(int i = 0; i < enemies.size(); i++)
								{
										Enemy e = (Enemy)enemies.elementAt(i);
										// Enemies are matched to the lane by comparing getDir()
										// against column.
										if(e.getDir() == this.column)
										{
												short[] box = e.getBox();
												if(this.checkPassed(this.facing, box))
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

						// after reset
						case 1:
								// After reset, any sprite in the lane qualifies, with or without
								// an overlay, and spawners and enemies are no longer scanned.
								for(int i = 0; i < sprites.size(); i++)
								{
										Sprite s = (Sprite)sprites.elementAt(i);
										if(this.column == s.getColumn())
										{
												short[] box = s.getBounds();
												if(this.checkPassed(this.facing, box))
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

				// With the way clear, clearing prevState keeps updateAttack idle and the ground
				// animation resumes.
				this.prevState = -1;
				if(this.sprite.getAnimation() != this.groundAnim)
						this.sprite.setAnimation(this.groundAnim);
				return true;
		}
		public final void reset()
		{
				// reset assigns the ids refreshFrame uses for facing 0, then flips facing and
				// doubles delay, so 400 becomes 800.
				this.overlayFlag = 1;
				this.cooldownAnim = 12;
				this.stunAnim = 11;
				this.hitFrame = 9;
				this.groundAnim = 7;
				this.fallAnim = 8;
				this.delay *= 2;
				this.facing = (this.facing == 1 ? (byte)0 : (byte)1);
		}

		public final void refreshFrame()
		{
				// Each facing selects its own block of animation ids; a facing other than 0 or 1
				// keeps the previous ids.
				if(this.facing == 1)
				{
						this.cooldownAnim = 5;
						this.stunAnim = 4;
						this.hitFrame = 2;
						this.groundAnim = 0;
						this.fallAnim = 1;
				}
				else if(this.facing == 0)
				{
						this.cooldownAnim = 12;
						this.stunAnim = 11;
						this.hitFrame = 9;
						this.groundAnim = 7;
						this.fallAnim = 8;
				}
		}
}

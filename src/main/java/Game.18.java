/*
 * Resolves sprite interactions on a Canvas game screen. checkPickups tests the player against
 * nearby actors of kind 20 or 21. applyAttacks applies a sprite's strike to every actor it
 * overlaps. hitsObstacle tells whether a sprite's next step is free. All three walk the first
 * spriteCount entries of actors, skip inactive or off-screen ones, and read shared state such as
 * stage, levelIndex and player. Hits drive a combo chain held in comboCount, comboTicks,
 * bounceOffset and comboArmed.
 */
import javax.microedition.lcdui.Canvas;

public class Game extends Canvas implements Runnable {

	private int stage = 0;

	private int levelIndex = 0;
	/**
	 * tileWidth and tileHeight start at zero, but applyAttacks and hitsObstacle divide by them, so
	 * both must be set to non-zero values before either method runs or integer division throws
	 * ArithmeticException.
	 */
	private int tileWidth = 0;
	private int tileHeight = 0;
	private static final byte ACTION_CONFIRM = 51;
	/**
	 * Read only in applyAttacks, where phase 2 together with stage 0 and levelIndex 4 enables the
	 * phase2 bookkeeping when an enemy is defeated.
	 */
	private int phase;
	/**
	 * Reset to zero when a pickup is first taken; applyAttacks reads its parity to pick between
	 * two alternate kinds for struck actors of kind 25 and 26.
	 */
	public static int frameCounter = 0;

	private static boolean initialized = false;
	private int spriteCount;
	// Объекты в игре
	private Sprite2 player = null;
	/**
	 * Only indexes below spriteCount are visited, and each of those entries must be non-null
	 * because every loop dereferences it without a check.
	 */
	private Sprite2[] actors = new Sprite2[maxSprites];
	private boolean busy2 = false;
	private int cursorOffset=0;
	private int amount=0;
	/**
	 * Used as one-shot flags at indexes 1 and 2, so it must be allocated with at least three
	 * entries before checkPickups runs.
	 */
	private int[] damageLog;
	private int effectCount;
	private int phase2;
	private int mode;
	/**
	 * Advances 0 to 1 to 2 to 3 only when the player's state matches the next expected step; any
	 * out-of-order state leaves it unchanged.
	 */
	private int comboCount;
	private int comboTicks;
	private int bounceOffset;
	private boolean comboArmed;

	/**
	 * Runs the pickup reaction for each actor of kind 20 or 21 whose centre puts the player in a
	 * window reaching 48 px left, 32 px right and 32 px up or down, all bounds exclusive. For an
	 * actor at x=100, player.posX must lie between 53 and 131. The player must not be in the
	 * ALT_KIND_20..21 or ALT_KIND_26..27 ranges, and busy2 must be false.
	 */
	private void checkPickups(Sprite2 s) {
		for (int i = 0; i < spriteCount; i++)
			if (actors[i].active
					&& isOnScreen(actors[i])
					&& actors[i].kind != 0
					&& actors[i].maxX > 0
					&& (player.currentKind < Sprite2.ALT_KIND_20 || player.currentKind > Sprite2.ALT_KIND_21)
					&& (player.currentKind < Sprite2.ALT_KIND_26 || player.currentKind > Sprite2.ALT_KIND_27)
					&& (actors[i].kind == 20 || actors[i].kind == 21)
					&& !busy2
					&& player.posX > actors[i].posX - 48
					&& player.posX < actors[i].posX + 32
					&& player.posY > actors[i].posY - 32
					&& player.posY < actors[i].posY + 32
					&& actors[i].currentKind == 0) {
				// canMove is cleared at the end, so the level-specific block runs once per actor
				// while flagV is set on every qualifying call.
				if (actors[i].canMove) {
					if (stage == 2) drawSprite(s, 39);
					if (levelIndex == 4 && stage == 1 && damageLog[2]==0) {
						drawSprite(s, 14);
						damageLog[2]=1;
					}
					if (levelIndex == 8 && stage == 0) {
						// On level 8 stage 0 an item is added only when the counter is still zero;
						// otherwise the counter grows by 10 instead.
						if (amount == 0) {
							drawSprite(s, 11);
							addItem(1, 31, 0);
						} else {
							amount += 10;
							drawSprite(s, 11);
						}
						if (cursorOffset == 0) {
							drawSprite(s, 10);
							addItem(0, 30, 0);
						} else {
							cursorOffset += 10;
						}

					}

					if (levelIndex == 7 && stage == 0 && damageLog[1] == 0) {
						drawSprite(s, 13);
						damageLog[1] = 1;
					}
					// Restarting frameCounter here changes the parity that applyAttacks uses for
					// kinds 25 and 26.
					frameCounter = 0;
				}

				player.flagV = true;
				actors[i].canMove = false;

			}
	}

	private void applyAttacks(Sprite2 p) {
		// Направления
		int R = p.posX - (p.width >> 1);
		int T = p.posY - (p.height >> 1);
		switch (p.direction) {
			case 0:
				T -= p.stepY;
				break;
			case 1:
				T += p.stepY;
				break;
			case 2:
				R -= p.stepX;
				break;
			case 3:
				R += p.stepX;
				break;
			default:
				break;
		}
		int U = 1;
		for (int i = 0; i < spriteCount; i++)
		{
			if (actors[i].active && isOnScreen(actors[i]) && actors[i].kind != 0 &&
					   actors[i].maxX > 0) {
				// Tile distances cap the check at fewer than 20 tiles on each axis; actors sharing
				// p's scratchValue are skipped.
				int xld = Math.abs(actors[i].posX - p.posX) / tileWidth,
						yld = Math.abs(actors[i].posY - p.posY) / tileHeight;
				if (actors[i].scratchValue != p.scratchValue && xld < 20 && yld < 20) {
					boolean touched = false;
					// touched stays false when either overlap test succeeds, so the hit logic
					// below runs only for actors that intersect the shifted box or p itself.
					if (actors[i].overlaps(R, T, p.width, p.height))
						touched = false;
					else {
						if (p.overlaps(actors[i].posX, actors[i].posY,
									   actors[i].width, actors[i].height))
							touched = false;
						else
							touched = true;
					}
					if (!touched) {
						// Ogólna logika trafienia
						if (p.kind == 1) {
							if (actors[i].kind == 22 || actors[i].kind == 27) {
								if (actors[i].kind == 22) {
									spawnFloatEffect(actors[i].posX, actors[i].posY + 15, 0);
									if (actors[i].subIndex < 5) {
										actors[i].subIndex += 1;
									} else if (actors[i].subIndex == 5) {
										markTriggered(actors[i]);
										actors[i].canMove = false;
										actors[i].subIndex = 0;
									}
								}
								if (actors[i].kind == 27 && levelIndex != 15 && stage == 0) {
									spawnFloatEffect(actors[i].posX, actors[i].posY + 10, 0);

									if (actors[i].subIndex < 5) {
										actors[i].subIndex += 1;
									} else if (actors[i].subIndex == 5) {
										if (actors[i].kind == 27 && levelIndex == 2 && stage == 0) {
											effectCount = 1;
										}
										markTriggered(actors[i]);
										actors[i].canMove = false;
										actors[i].subIndex = 0;
									}
								}
							}
							if (actors[i].kind == 25) {
								spawnFloatEffect(actors[i].posX, actors[i].posY + 10, 0);
								// Kinds 25 and 26 flip between two kinds on each hit according to
								// frameCounter parity: 7 or 12 for kind 25, 6 or 11 for kind 26.
								if (frameCounter % 2 == 0) {
									actors[i].setKind(7);
								} else {
									actors[i].setKind(12);
								}
								if (actors[i].subIndex < 5) {
									actors[i].subIndex += 1;
								} else if (actors[i].subIndex == 5) {
									actors[i].canMove = false;
									markTriggered(actors[i]);
									actors[i].subIndex = 0;
								}
							}
							if (actors[i].kind == 26) {
								spawnFloatEffect(actors[i].posX, actors[i].posY + 10, 0);
								if (frameCounter % 2 == 0) {
									actors[i].setKind(6);
								} else {
									actors[i].setKind(11);
								}
								if (actors[i].subIndex < 5) {
									actors[i].subIndex += 1;
								} else if (actors[i].subIndex == 5) {
									actors[i].canMove = false;
									markTriggered(actors[i]);
									actors[i].subIndex = 0;
								}
							}
						}
						// Strikes from kind 1, or kind 18 in sequences 6 to 9, drain maxX by
						// player.maxSpeed. This applies only to the listed enemy kinds, and only
						// while the player is in an ALT_KIND 20, 21, 26 or 27 state and the enemy
						// is flagged M, not T, not already at DIR_12/13 and at sequence 9 or
						// lower.
						if (p.kind == 1 || (p.kind == 18 && (p.animator.sequenceIndex == 6 || p.animator.sequenceIndex == 7 || p.animator.sequenceIndex == 8 || p.animator.sequenceIndex == 9))) {
							actors[i].auxP = 0;
							actors[i].auxR = 0;
							if ((actors[i].kind == 3 || actors[i].kind == 5 || actors[i].kind == 8 || actors[i].kind == 9 || actors[i].kind == 7 || actors[i].kind == 6 || actors[i].kind == 12 || actors[i].kind == 13 || actors[i].kind == 15) &&
									(player.currentKind == Sprite2.ALT_KIND_26 || player.currentKind == Sprite2.ALT_KIND_27 || player.currentKind == Sprite2.ALT_KIND_20 || player.currentKind == Sprite2.ALT_KIND_21) &&
									actors[i].flagM && !actors[i].flagT &&
									actors[i].currentKind != Sprite2.DIR_12 && actors[i].currentKind != Sprite2.DIR_13 && actors[i].animator.sequenceIndex <= 9) {
								actors[i].maxX -= player.maxSpeed;
								actors[i].flagH = true;
								alignFacing(actors[i]);
								if (actors[i].facingRight)
									actors[i].setKind(Sprite2.DIR_10);
								if (!actors[i].facingRight)
									actors[i].setKind(Sprite2.DIR_11);
							}
						}
						// Main melee path for kind 1, or kind 18 in sequences 1 and 2. The two
						// inner branches are exclusive within one call because the first clears
						// flagM, which the second requires.
						if ((p.kind == 1 || (p.kind == 18 && (p.animator.sequenceIndex == 1 || p.animator.sequenceIndex == 2)))) {
							actors[i].auxP = 0;
							actors[i].auxR = 0;
							if ((actors[i].kind == 3 || actors[i].kind == 5 || actors[i].kind == 8 || actors[i].kind == 9 || actors[i].kind == 7 || actors[i].kind == 6 || actors[i].kind == 12 || actors[i].kind == 13 || actors[i].kind == 15) &&
									actors[i].flagM && !actors[i].flagT && actors[i].currentKind != Sprite2.DIR_12 && actors[i].currentKind != Sprite2.DIR_13)

							{
								if (actors[i].kind == 6 && actors[i].idleLimit == actors[i].extraCount) {
									actors[i].idleLimit = 500;
								}

								// An enemy already reeling in DIR_10/11 takes a follow-up hit only
								// while its animation sequence is 4 or lower.
								if ((actors[i].currentKind == Sprite2.DIR_11 || actors[i].currentKind == Sprite2.DIR_10) &&
										actors[i].flagM && actors[i].animator.sequenceIndex <= 4) {
									// Clearing auxU on every actor and then setting it on this one
									// leaves exactly one actor marked as the latest target.
									for (int j = 0; j < spriteCount; j++) {
										actors[j].auxU = 0;
									}
									actors[i].flagS = true;
									actors[i].auxU = 1;
									actors[i].tickCounter = 0;
									if (actors[i].kind == 15) {
										spawnHitEffect(actors[i].posX, actors[i].posY - 40, 0, i);
									} else {
										spawnHitEffect(actors[i].posX, actors[i].posY, 0, i);
									}
									// Damage is player.moveDelay minus the enemy's shotDelay,
									// floored at 1, and doubled when nextRandom(0, 5) returns 4.
									// With moveDelay 7 and shotDelay 3 that is 4, or 8 on the
									// doubled roll. A shotDelay of 9 gives 1, or 2.
									if (TextUtil.nextRandom(0, 5) == 4) {
										actors[i].frameIndex = 2 * ((player.moveDelay - actors[i].shotDelay > 0 ? player.moveDelay - actors[i].shotDelay : 1));
										actors[i].maxX -= actors[i].frameIndex;
									} else {
										actors[i].frameIndex = (player.moveDelay - actors[i].shotDelay > 0 ? player.moveDelay - actors[i].shotDelay : 1);
										actors[i].maxX -= actors[i].frameIndex;
									}
									if (actors[i].maxX > 0) {
										if (player.currentKind != Sprite2.KIND_8 && player.currentKind != Sprite2.KIND_9) {
											actors[i].flagH = true;
											actors[i].auxD = 5;
											alignFacing(actors[i]);
											if (actors[i].facingRight)
												actors[i].setKind(Sprite2.DIR_10);
											if (!actors[i].facingRight)
												actors[i].setKind(Sprite2.DIR_11);
											actors[i].auxS++;
										} else {
											actors[i].flagH = true;
											actors[i].auxD = 5;
											alignFacing(actors[i]);
											if (actors[i].facingRight)
												actors[i].setKind(Sprite2.DIR_8);
											if (!actors[i].facingRight)
												actors[i].setKind(Sprite2.DIR_9);
											actors[i].auxS++;
										}
									}
									actors[i].flagM = false;
								}

								if (actors[i].currentKind != Sprite2.DIR_11 && actors[i].currentKind != Sprite2.DIR_10 && actors[i].flagM) {
									for (int j = 0; j < spriteCount; j++) {
										actors[j].auxU = 0;
									}
									actors[i].flagS = true;
									actors[i].auxU = 1;
									actors[i].tickCounter = 0;
									// Серия ударов: каждое следующее состояние героя продвигает comboCount
									if (actors[i].facingRight) {
										if (player.currentKind != Sprite2.KIND_9 && player.currentKind != Sprite2.KIND_8) {
											if (player.currentKind != Sprite2.KIND_11 && player.currentKind != Sprite2.KIND_10 && player.currentKind != Sprite2.ALT_KIND_21 && player.currentKind != Sprite2.ALT_KIND_20) {
												if (player.currentKind >= Sprite2.KIND_4 || player.currentKind >= Sprite2.KIND_7) {
													if (comboCount == 0 && (player.currentKind == Sprite2.KIND_7 || player.currentKind == Sprite2.KIND_COMBO_START)) {
														comboCount = 1;
														bounceOffset = 0;
														comboTicks = 20;
														comboArmed = true;
													}
													if (actors[i].kind == 15) {
														spawnHitEffect(actors[i].posX, actors[i].posY - 40, 0, i);
													} else {
														spawnHitEffect(actors[i].posX, actors[i].posY, 0, i);
													}
												}
											} else {
												if (comboCount == 1 && (player.currentKind == Sprite2.KIND_11 || player.currentKind == Sprite2.KIND_10)) {
													comboCount = 2;
													bounceOffset = 0;
													comboTicks = 20;
													comboArmed = true;
												}
												if (actors[i].kind == 15) {
													spawnHitEffect(actors[i].posX, actors[i].posY - 40, 0, i);
												} else {
													spawnHitEffect(actors[i].posX, actors[i].posY, 0, i);
												}
											}
										} else {
											if (comboCount == 2 && (player.currentKind == Sprite2.KIND_9 || player.currentKind == Sprite2.KIND_8)) {
												comboCount = 3;
												bounceOffset = 0;
												comboTicks = 20;
												comboArmed = true;
											}
											if (actors[i].kind == 15) {
												spawnHitEffect(actors[i].posX, actors[i].posY - 40, 0, i);
											} else {
												spawnHitEffect(actors[i].posX, actors[i].posY, 0, i);
											}
										}
									} else {
										if (player.currentKind != Sprite2.KIND_9 && player.currentKind != Sprite2.KIND_8) {
											if (player.currentKind != Sprite2.KIND_11 && player.currentKind != Sprite2.KIND_10 && player.currentKind != Sprite2.ALT_KIND_21 && player.currentKind != Sprite2.ALT_KIND_20) {
												if (player.currentKind >= Sprite2.KIND_4 || player.currentKind >= Sprite2.KIND_7) {
													if (comboCount == 0 && (player.currentKind == Sprite2.KIND_7 || player.currentKind == Sprite2.KIND_COMBO_START)) {
														comboCount = 1;
														bounceOffset = 0;
														comboTicks = 20;
														comboArmed = true;
													}
													if (actors[i].kind == 15) {
														spawnHitEffect(actors[i].posX, actors[i].posY - 40, 0, i);
													} else {
														spawnHitEffect(actors[i].posX, actors[i].posY, 0, i);
													}
												}
											} else {
												if (comboCount == 1 && (player.currentKind == Sprite2.KIND_11 || player.currentKind == Sprite2.KIND_10)) {
													comboCount = 2;
													bounceOffset = 0;
													comboTicks = 20;
													comboArmed = true;
												}
												if (actors[i].kind == 15) {
													spawnHitEffect(actors[i].posX, actors[i].posY - 40, 0, i);
												} else {
													spawnHitEffect(actors[i].posX, actors[i].posY, 0, i);
												}
											}
										} else {
											if (comboCount == 2 && (player.currentKind == Sprite2.KIND_9 || player.currentKind == Sprite2.KIND_8)) {
												comboCount = 3;
												bounceOffset = 0;
												comboTicks = 20;
												comboArmed = true;
											}
											if (actors[i].kind == 15) {
												spawnHitEffect(actors[i].posX, actors[i].posY - 40, 0, i);
											} else {
												spawnHitEffect(actors[i].posX, actors[i].posY, 0, i);
											}
										}
									}

									if (TextUtil.nextRandom(0, 5) == 4) {
										actors[i].frameIndex = 2 * ((player.moveDelay - actors[i].shotDelay > 0 ? player.moveDelay - actors[i].shotDelay : 1));
										actors[i].maxX -= actors[i].frameIndex;
									} else {
										actors[i].frameIndex = (player.moveDelay - actors[i].shotDelay > 0 ? player.moveDelay - actors[i].shotDelay : 1);
										actors[i].maxX -= actors[i].frameIndex;
									}
									// A surviving enemy picks its stagger kind from the player's
									// state: ALT_KIND_22/23 gives KIND_16_B/17_B, KIND_4..KIND_7
									// gives DIR_6/7, KIND_10/11 or ALT_KIND_20/21 gives DIR_10/11,
									// and KIND_8/9 gives DIR_8/9. Every matching block runs in
									// turn and increments auxS.
									if (actors[i].maxX > 0) {
										if (player.currentKind == Sprite2.ALT_KIND_22 || player.currentKind == Sprite2.ALT_KIND_23) {
											actors[i].flagH = true;
											actors[i].auxD = 5;
											alignFacing(actors[i]);
											if (actors[i].facingRight)
												actors[i].setKind(Sprite2.KIND_16_B);
											if (!actors[i].facingRight)
												actors[i].setKind(Sprite2.KIND_17_B);
											actors[i].auxS++;
										}
										if (player.currentKind >= Sprite2.KIND_4 && player.currentKind <= Sprite2.KIND_7) {
											actors[i].flagH = true;
											actors[i].auxD = 5;
											alignFacing(actors[i]);
											if (actors[i].facingRight)
												actors[i].setKind(Sprite2.DIR_6);
											if (!actors[i].facingRight)
												actors[i].setKind(Sprite2.DIR_7);
											actors[i].auxS++;
										}
										if (player.currentKind == Sprite2.KIND_10 || player.currentKind == Sprite2.KIND_11 || player.currentKind == Sprite2.ALT_KIND_21 || player.currentKind == Sprite2.ALT_KIND_20) {
											actors[i].flagH = true;
											actors[i].auxD = 5;
											alignFacing(actors[i]);
											if (actors[i].facingRight)
												actors[i].setKind(Sprite2.DIR_10);
											if (!actors[i].facingRight)
												actors[i].setKind(Sprite2.DIR_11);
											actors[i].auxS++;
										}
										if (player.currentKind == Sprite2.KIND_8 || player.currentKind == Sprite2.KIND_9) {
											actors[i].flagH = true;
											actors[i].auxD = 5;
											alignFacing(actors[i]);
											if (actors[i].facingRight)
												actors[i].setKind(Sprite2.DIR_8);
											if (!actors[i].facingRight)
												actors[i].setKind(Sprite2.DIR_9);
											actors[i].auxS++;
										}
									}
									actors[i].flagM = false;
								}
								actors[i].flagM = false;
							}

							// Runs for the listed enemy kinds once maxX has reached zero or below,
							// even for an enemy that was not struck in this pass.
							if ((actors[i].kind == 3 || actors[i].kind == 5 || actors[i].kind == 8 || actors[i].kind == 9 || actors[i].kind == 7 || actors[i].kind == 6 || actors[i].kind == 12 || actors[i].kind == 13 || actors[i].kind == 15) &&
									actors[i].maxX <= 0) {
								// On level 4 stage 0 phase 2, only the first defeat counts because
								// phase2 must still be zero. A kind 6 sets it to 1 and loads
								// dialog 27; a kind 3 sets it to 2.
								if (stage == 0 && phase == 2 && levelIndex == 4) {
									if (actors[i].kind == 6 && phase2 == 0) {
										phase2 = 1;
										loadDialogText(0, 27, 0);
									}

									if (actors[i].kind == 3&&phase2==0) {
										phase2=2;
									}
								}
								// A reeling enemy hit while the player is in KIND_8/9 goes to
								// DIR_12/13 with auxD and auxS zeroed. Otherwise it stays in
								// DIR_10/11 with auxD 5. Any other enemy goes straight to
								// DIR_12/13 using its existing facing, since alignFacing is not
								// called on that path.
								if (actors[i].currentKind == Sprite2.DIR_11 || actors[i].currentKind == Sprite2.DIR_10) {
									if (player.currentKind == Sprite2.KIND_8 || player.currentKind == Sprite2.KIND_9) {
										actors[i].flagH = true;
										actors[i].auxD = 0;
										if (actors[i].facingRight)
											actors[i].setKind(Sprite2.DIR_12);
										if (!actors[i].facingRight)
											actors[i].setKind(Sprite2.DIR_13);
										actors[i].auxS = 0;
									} else {
										actors[i].flagH = true;
										actors[i].auxD = 5;
										alignFacing(actors[i]);
										if (actors[i].facingRight)
											actors[i].setKind(Sprite2.DIR_10);
										if (!actors[i].facingRight)
											actors[i].setKind(Sprite2.DIR_11);
										actors[i].auxS++;
									}
								} else {
									actors[i].flagH = true;
									actors[i].auxD = 0;
									if (actors[i].facingRight)
										actors[i].setKind(Sprite2.DIR_12);
									if (!actors[i].facingRight)
										actors[i].setKind(Sprite2.DIR_13);
									actors[i].auxS = 0;
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Returns true when p's next step touches no actor. The probe box moves one step along
	 * p.direction, reversed when p.flagH is set, so direction 3 with flagH moves R left by stepX.
	 * The box is tested at nine points: its corners, its centre and its edge midpoints. Actors of
	 * kind 0 or 1, inactive or off-screen ones, and those sharing p's scratchValue are skipped.
	 * When p is kind 17 or 60 no actor is tested and the result is always true.
	 */
	private boolean hitsObstacle(Sprite2 p) {
		// Znajdz kolizje
		int R = p.posX - (p.width >> 1);
		int T = p.posY - (p.height >> 1);
		int width = p.width;
		int height = p.height;
		switch (p.direction) {
			case 0:
				if (p.flagH)
					T += p.stepY;
				else

					T -= p.stepY;
				break;
			case 1:
				if (p.flagH)

					T -= p.stepY;
				else
					T += p.stepY;
				break;
			case 2:
				if (p.flagH)
					R += p.stepX;
				else

					R -= p.stepX;
				break;
			case 3:
				if (p.flagH)
					R -= p.stepX;
				else
					R += p.stepX;
				break;
			default:
				break;
		}
		for (int i = 0; i < spriteCount; i++) {
			if (actors[i].kind != 0
					&&
					(p.kind != 17 && p.kind != 60) &&
							actors[i].active && actors[i].kind != 1 && isOnScreen(actors[i])) {
				int xld = Math.abs(actors[i].posX - p.posX) / tileWidth, yld = Math.abs(actors[i].posY - p.posY) / tileHeight;
				if (actors[i].scratchValue != p.scratchValue &&
						xld < 200 && yld < 200
						) {
					boolean touched = false;
					if (actors[i].containsPoint(R, T))
						touched = false;
					else if (actors[i].containsPoint(R + width, T))
						touched = false;
					else if (actors[i].containsPoint(R, T + height))
						touched = false;
					else if (actors[i].containsPoint(R + width, T + height))
						touched = false;
					else if (actors[i].containsPoint(R + (width >> 1), T + (height >> 1)))
						touched = false;
					else if (actors[i].containsPoint(R + (width >> 1), T))
						touched = false;
					else if (actors[i].containsPoint(R + (width >> 1), T + height))
						touched = false;
					else if (actors[i].containsPoint(R, T + (height >> 1)))
						touched = false;
					else if (actors[i].containsPoint(R + width, T + (height >> 1)))
						touched = false;
					else {
						touched = true;
					}
					// Both outcomes of the kind test return false, so the first touching actor of
					// any kind ends the scan with false.
					if (!touched) {
						if (actors[i].kind == 21 ||
								actors[i].kind == 22 ||
								actors[i].kind == 23 ||
								actors[i].kind == 28 ||
								actors[i].kind == 24 ||
								actors[i].kind == 29 ||
								actors[i].kind == 25 ||
								actors[i].kind == 33 ||
								actors[i].kind == 26 ||
								actors[i].kind == 34 ||
								actors[i].kind == 27 ||
								actors[i].kind == 35 ||
								actors[i].kind == 37 ||
								actors[i].kind == 38 ||
								actors[i].kind == 39 ||
								actors[i].kind == 41 ||
								actors[i].kind == 42 ||
								actors[i].kind == 43 ||
								actors[i].kind == 44 ||
								actors[i].kind == 45 ||
								actors[i].kind == 46 ||
								actors[i].kind == 47
								)
							return false;
						else
							return false;
					}
				}
			}
		}
		return true;
	}
}

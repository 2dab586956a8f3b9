/*
 * Runs the per-frame behaviour of enemy sprites on a game canvas, along with the effects their
 * attacks and deaths have on the shared player sprite. updateEnemy picks a mode from the sprite's
 * auxP field. Mode 0 runs the knockback, approach, attack and retreat logic, and mode 1 hands the
 * sprite to updateEnemyTurn, which walks it in a remapped direction until it is blocked and then
 * returns it to mode 0. A landed hit turns the player toward the attacker, sets its flagH, records
 * a position through placeAt and subtracts damage from player.maxX. Kills add to player.phase,
 * killCount and enemyCount2 and may drop items, some of them only once per damageLog slot.
 */
import javax.microedition.lcdui.Canvas;

/*******************************************************************************
 * Main game class - handles all game logic, rendering, and states
 ******************************************************************************/
public class Game extends Canvas implements Runnable {

	/**
	 * stage selects the kind-5 attack variants and the event branches, stageIndex selects which
	 * once-only items can drop, and levelIndex together with phase and stage identifies the
	 * scripted encounter that ends on a counted hit.
	 */
	private int stage = 0, stageIndex = 0, levelIndex = 0;
	private byte[] rawMapBytes = null;
	private static final byte ACTION_CONFIRM = 51;
	/**
	 * Value 1 together with levelIndex 11 and stage 0 marks the scripted encounter; the hit that
	 * ends it sets phase to 2.
	 */
	private int phase;

	private int pendingEvent = -1;
	/**
	 * Global frame counter whose parity alone is read here, making cameraBaseY alternate between 3
	 * and 0 during heavy attack sequences.
	 */
	public static int frameCounter2 = 0;

    private static boolean initialized = false;
    /**
     * Set true when the scripted encounter's hit count runs out, at the same moment the player
     * sprite is deactivated and scene 22 is set.
     */
    private static boolean bossDefeated = false;
    /**
     * Shared player sprite that every enemy update reads for distance and state, and writes to
     * when it lands a hit or dies. It must be non-null before updateEnemy runs.
     */
    private Sprite2 player = null;
	private boolean aboutShown;

	/**
	 * eventCase 19 in stage 4 waits for a kind-3 kill, which moves it to 20 and clears aboutShown.
	 */
	private int eventCase;
	private int killCount;
    /**
     * Decremented once per kill but held at 0, so it never goes negative.
     */
    private int enemyCount2;
	/**
	 * dropCount counts hits in the scripted encounter and is set to 4 when it ends. cooldown must
	 * be 0 or less for an enemy hit to affect the player.
	 */
	private int mode, dropCount, offsetY, cooldown;
	/**
	 * Latched true the first time a special kind-5 attack lands, and never cleared here.
	 */
	private boolean alarmed;
    /**
     * Slots 3 to 24 act as once-only flags for the rare drops. A slot is set to 1 when its item
     * drops, so the item cannot drop again while the slot stays 1. The array therefore needs at
     * least 25 entries.
     */
    private int[] damageLog;
	/**
	 * Camera offsets that placeAt adds to sprite positions; the vertical one starts at -24.
	 */
	static int cameraX3 = 0;
	static int cameraY3 = -24;
    /**
     * Vertical shake offset: 3 on even frameCounter2 values during heavy attack sequences,
     * otherwise 0.
     */
    private int cameraBaseY;

    /**
     * Runs one frame of AI for an active enemy of kind 3, 5, 6, 7, 8, 9, 12, 13 or 15; other kinds
     * and inactive sprites are skipped. In mode 0 a sprite is reeling from a hit (flagH),
     * retreating (flagJ), running a special attack (auxW 1), or choosing by distance between
     * idling, walking toward the player and attacking. hitPoints acts as a 0/1 flag: it is 1 while
     * an attack animation has started but not yet resolved.
     */
    private void updateEnemy(Sprite2 sn) {
		int distanceSq, verticalDistance, roll;
		// distanceSq is compared against squared limits below, so no square root is needed; for
		// example, an idleLimit of 500 gives a threshold of 250000.
		distanceSq = playerDistanceSq(sn);
		verticalDistance = playerVerticalDistance(sn);
		if ((sn.kind == 3 || sn.kind == 5 || sn.kind == 6 || sn.kind == 7 || sn.kind == 8 || sn.kind == 9
				|| sn.kind == 12 || sn.kind == 13 || sn.kind == 15) && sn.active) {
			switch (sn.auxP) {
			case 0:
				// While reeling, the enemy is pushed back in a burst on the early animation frames
				// and then drifts at the normal step of 3.
				if (sn.flagH) {
					if (sn.auxD > 0)
						sn.auxD--;
					// On frames 0 and 1 of DIR_6/DIR_7 the sprite is moved by reverseX only when
					// canMove allows it, so blocked positions stop the knockback.
					if ((sn.currentKind == Sprite2.DIR_6 || sn.currentKind == Sprite2.DIR_7) && sn.animator.frame < 2) {
						if (canMove(sn))
							sn.reverseX();
					}
					// When the player is in one of these four kinds and the enemy is in DIR_10/11,
					// the knockback step is 10 on the first two frames instead of 3.
					if ((player.currentKind == Sprite2.KIND_10 || player.currentKind == Sprite2.KIND_11
							|| player.currentKind == Sprite2.ALT_KIND_21 || player.currentKind == Sprite2.ALT_KIND_20)
							&& (sn.currentKind == Sprite2.DIR_10 || sn.currentKind == Sprite2.DIR_11)) {
						if (sn.animator.frame < 2) {
							sn.stepX = 10;
							if (canMove(sn))
								sn.reverseX();
						} else {
							sn.stepX = 3;
						}
					}
					// DIR_8, 9, 12 and 13 give the strongest push, 16 per frame for frames 0 and
					// 1.
					if (sn.currentKind == Sprite2.DIR_8 || sn.currentKind == Sprite2.DIR_9
							|| sn.currentKind == Sprite2.DIR_12 || sn.currentKind == Sprite2.DIR_13) {
						if (sn.animator.frame < 2) {
							sn.stepX = 16;
							if (canMove(sn))
								sn.reverseX();
						} else {
							sn.stepX = 3;
						}
					}
					// The hit animation has ended: maxX at or below 0 means the enemy dies,
					// otherwise it recovers into a retreat.
					if (sn.animator.finished) {
						sn.stepX = 3;
						if (sn.maxX <= 0) {
							// A single roll decides the drop. Branches are tested in order, so
							// only the first match applies, and a rare branch whose damageLog slot
							// is already 1 drops nothing. For example, roll 6 in stageIndex 2 with
							// damageLog[3] at 1 yields no item.
							roll = TextUtil.randomRange(0, 80);
							// Deactivating here means this sprite is skipped on later frames,
							// while the reward code below still reads it in this call.
							sn.active = false;
							// drop an item depending on the roll and the current stage
							if (roll == 15 || roll == 5 || roll == 10 || roll == 20 || roll == 25 || roll == 30
									|| roll == 35 || roll == 40) {
								// Rolls that are multiples of 5 from 5 to 40 drop item 11.
								dropItem(sn, 11);
							} else if (roll == 18 || roll == 8 || roll == 4 || roll == 37 || roll == 45 || roll == 41
									|| roll == 22 || roll == 27) {
								// A second fixed set of eight rolls drops item 10.
								dropItem(sn, 10);
							} else if (roll == 6 && stageIndex == 2) {
								// Each rare item is tied to one roll value, a set of stageIndex
								// values and its own damageLog slot.
								if (damageLog[3] == 0) {
									dropItem(sn, 15);
									damageLog[3] = 1;
								}
							} else if (roll == 9 && stageIndex == 3) {
								if (damageLog[4] == 0) {
									dropItem(sn, 16);
									damageLog[4] = 1;
								}
							} else if (roll == 21 && stageIndex == 0) {
								if (damageLog[5] == 0) {
									dropItem(sn, 17);
									damageLog[5] = 1;
								}
							} else if (roll == 24 && (stageIndex == 0 || stageIndex == 1)) {
								if (damageLog[6] == 0) {
									dropItem(sn, 18);
									damageLog[6] = 1;
								}
							} else if (roll == 27 && (stageIndex == 1 || stageIndex == 2)) {
								if (damageLog[7] == 0) {
									dropItem(sn, 19);
									damageLog[7] = 1;
								}
							} else if (roll == 30 && (stageIndex == 2 || stageIndex == 3)) {
								if (damageLog[8] == 0) {
									dropItem(sn, 20);
									damageLog[8] = 1;
								}
							} else if (roll == 33 && stageIndex == 3) {
								if (damageLog[9] == 0) {
									dropItem(sn, 21);
									damageLog[9] = 1;
								}
							} else if (roll == 36 && stageIndex == 0) {
								if (damageLog[10] == 0) {
									dropItem(sn, 22);
									damageLog[10] = 1;
								}
							} else if (roll == 39 && (stageIndex == 0 || stageIndex == 1)) {
								if (damageLog[11] == 0) {
									dropItem(sn, 23);
									damageLog[11] = 1;
								}
							} else if (roll == 42 && (stageIndex == 1 || stageIndex == 2)) {
								if (damageLog[12] == 0) {
									dropItem(sn, 24);
									damageLog[12] = 1;
								}
							} else if (roll == 45 && (stageIndex == 2 || stageIndex == 3)) {
								if (damageLog[13] == 0) {
									dropItem(sn, 25);
									damageLog[13] = 1;
								}
							} else if (roll == 48 && stageIndex == 3) {
								if (damageLog[14] == 0) {
									dropItem(sn, 26);
									damageLog[14] = 1;
								}
							} else if (roll == 51 && (stageIndex == 2 || stageIndex == 3)) {
								if (damageLog[15] == 0) {
									dropItem(sn, 27);
									damageLog[15] = 1;
								}
							} else if (roll == 54 && (stageIndex == 0 || stageIndex == 1)) {
								if (damageLog[16] == 0) {
									dropItem(sn, 28);
									damageLog[16] = 1;
								}
							} else if (roll == 57 && (stageIndex == 1 || stageIndex == 2)) {
								if (damageLog[17] == 0) {
									dropItem(sn, 29);
									damageLog[17] = 1;
								}
							} else if (roll == 60 && (stageIndex == 2 || stageIndex == 3)) {
								if (damageLog[18] == 0) {
									dropItem(sn, 30);
									damageLog[18] = 1;
								}
							} else if (roll == 63 && stageIndex == 3) {
								if (damageLog[19] == 0) {
									dropItem(sn, 31);
									damageLog[19] = 1;
								}
							} else if (roll == 66 && stageIndex == 0) {
								if (damageLog[20] == 0) {
									dropItem(sn, 32);
									damageLog[20] = 1;
								}
							} else if (roll == 69 && (stageIndex == 0 || stageIndex == 1)) {
								if (damageLog[21] == 0) {
									dropItem(sn, 33);
									damageLog[21] = 1;
								}
							} else if (roll == 72 && (stageIndex == 1 || stageIndex == 2)) {
								if (damageLog[22] == 0) {
									dropItem(sn, 34);
									damageLog[22] = 1;
								}
							} else if (roll == 75 && (stageIndex == 2 || stageIndex == 3)) {
								if (damageLog[23] == 0) {
									dropItem(sn, 35);
									damageLog[23] = 1;
								}
							} else if (roll == 78 && stageIndex == 3) {
								if (damageLog[24] == 0) {
									dropItem(sn, 36);
									damageLog[24] = 1;
								}
							} else if (roll < 50 && charStatTable[2][2] == 1 && stage == 0) {
								dropItem(sn, 37);
							}
							// Each kind adds score to player.phase and counts the kill before
							// onEnemyKilled: 30 for kinds 12, 15, 8 and 3, 20 for kinds 13, 9 and
							// 6, and 200 for kinds 5 and 7.
							if (sn.kind == 12) {
								player.phase += 30;
								killCount++;
								if (enemyCount2 > 0) {
									enemyCount2--;
								}
								onEnemyKilled(sn);
							} else if (sn.kind == 15) {
								player.phase += 30;
								killCount++;
								if (enemyCount2 > 0) {
									enemyCount2--;
								}
								onEnemyKilled(sn);
							} else if (sn.kind == 13) {
								player.phase += 20;
								killCount++;
								if (enemyCount2 > 0) {
									enemyCount2--;
								}
								onEnemyKilled(sn);
							} else if (sn.kind == 8) {
								player.phase += 30;
								killCount++;
								if (enemyCount2 > 0) {
									enemyCount2--;
								}
								onEnemyKilled(sn);
							} else if (sn.kind == 9) {
								player.phase += 20;
								killCount++;
								if (enemyCount2 > 0) {
									enemyCount2--;
								}
								onEnemyKilled(sn);
							} else if (sn.kind == 3) {
								// Killing a kind-3 enemy while stage is 4 and eventCase is 19
								// advances the event script to 20 and clears aboutShown.
								if (stage == 4 && eventCase == 19) {
									aboutShown = false;
									eventCase++;
								}
								player.phase += 30;
								killCount++;
								if (enemyCount2 > 0) {
									enemyCount2--;
								}
								onEnemyKilled(sn);
							} else if (sn.kind == 6) {
								player.phase += 20;
								killCount++;
								if (enemyCount2 > 0) {
									enemyCount2--;
								}
								onEnemyKilled(sn);
							} else if (sn.kind == 5) {
								player.phase += 200;
								killCount++;
								if (enemyCount2 > 0) {
									enemyCount2--;
								}
								onEnemyKilled(sn);
							} else if (sn.kind == 7) {
								player.phase += 200;
								killCount++;
								if (enemyCount2 > 0) {
									enemyCount2--;
								}
								onEnemyKilled(sn);
							}
						} else {
							// The enemy survived the hit. auxT from randomRange(0, 25) later
							// chooses the retreat direction, and auxE 20 sets how long the retreat
							// lasts.
							sn.auxT = TextUtil.randomRange(0, 25);
							sn.flagH = false;
							sn.flagJ = true;
							sn.auxE = 20;
							sn.setFacingFromFlag();
						}
					}
				} else if (!sn.flagH) {
					// The distance-driven choice runs only when the enemy is not retreating and no
					// special attack is pending. A special attack (auxW 1) is advanced by the
					// blocks after this branch instead.
					if (!sn.flagJ && sn.auxW == 0) {
						// Between rangeX and idleLimit the enemy walks toward the player. For
						// example, rangeX 40 and idleLimit 200 give walking for squared distances
						// above 1600 and below 40000.
						if (distanceSq < sn.idleLimit * sn.idleLimit && distanceSq > sn.rangeX * sn.rangeX) {
							// Walking starts only when no attack is unresolved. An unresolved
							// attack flag is cleared instead, so the next frame can walk.
							if (sn.hitPoints == 0) {
								sn.flagI = false;
								sn.flagJ = false;
								if (!sn.flagJ)
									sn.faceTarget(player);
								// Enemies in KIND_141/KIND_151 do not walk here; the block further
								// down handles their recovery.
								if (sn.currentKind != Sprite2.KIND_141 && sn.currentKind != Sprite2.KIND_151) {
									if (canMove(sn))
										sn.stepByDirection();
									if (sn.facingRight) {
										sn.setKind(Sprite2.DIR_2);
									} else {
										sn.setKind(Sprite2.DIR_3);
									}
								}
							}
							if (sn.hitPoints == 1) {
								sn.hitPoints = 0;
							}
						} else if (distanceSq <= sn.rangeX * sn.rangeX) {
							if (sn.auxT < 15) {
								// A new attack starts only within 64 vertically and when hitPoints
								// is 0. Setting hitPoints to 1 marks the attack as started, so the
								// same swing is not restarted on the next frame.
								if (verticalDistance <= 64 && sn.currentKind != Sprite2.KIND_141
										&& sn.currentKind != Sprite2.KIND_151) {
									if (sn.kind == 6 && sn.hitPoints == 0) {
										// Kind 6 picks between two attack animations by kindTimer
										// parity. kindTimer is raised when an attack resolves, so
										// consecutive attacks alternate.
										if (sn.kindTimer % 2 == 0) {
											if (sn.facingRight) {
												sn.setKind(Sprite2.DIR_4);
											} else {
												sn.setKind(Sprite2.DIR_5);
											}
											// With an idleLimit of 0 no distance would fall inside
											// the approach band, so it is raised to 500 once the
											// enemy attacks.
											if (sn.idleLimit == 0) {
												sn.idleLimit = 500;
											}
											sn.hitPoints = 1;
										} else {
											if (sn.facingRight) {
												sn.setKind(Sprite2.KIND_16_C);
											} else {
												sn.setKind(Sprite2.KIND_17_C);
											}
											if (sn.idleLimit == 0) {
												sn.idleLimit = 500;
											}
											sn.hitPoints = 1;
										}
									}
									// Kind 5 in stages 0, 2 and 3 has a special attack. auxM 1,
									// set by a long retreat, arms flagT and resets auxL, and the
									// next attack then uses KIND_14_B/15_B with auxW 1 instead of
									// DIR_4/5.
									if (sn.kind == 5 && (stage == 2 || stage == 3 || stage == 0)) {
										if (sn.hitPoints == 0) {
											if (sn.auxM == 1) {
												sn.flagT = true;
												sn.auxL = 0;
												sn.auxM = 0;
											}
											if (!sn.flagT) {
												if (sn.facingRight) {
													sn.setKind(Sprite2.DIR_4);
												} else {
													sn.setKind(Sprite2.DIR_5);
												}
												sn.hitPoints = 1;
											} else {
												if (sn.facingRight) {
													sn.setKind(Sprite2.KIND_14_B);
												} else {
													sn.setKind(Sprite2.KIND_15_B);
												}
												sn.auxW = 1;
												sn.hitPoints = 1;
											}
										}
									} else if (sn.hitPoints == 0) {
										if (sn.facingRight) {
											sn.setKind(Sprite2.DIR_4);
										} else {
											sn.setKind(Sprite2.DIR_5);
										}
										sn.hitPoints = 1;
									}
								}
								// Each of these attacks lunges on a single frame: kind 6 on frame
								// 2, kind 15 on frame 4, and the stage-2 kind-5 special on frame
								// 4, each only if canMove permits.
								if ((sn.currentKind == Sprite2.DIR_4 || sn.currentKind == Sprite2.DIR_5)
										&& sn.kind == 6) {
									if (sn.animator.frame == 2) {
										sn.stepX = 5;
										if (canMove(sn))
											sn.turnAround();
									} else {
										sn.stepX = 3;
									}
								}
								if ((sn.currentKind == Sprite2.DIR_4 || sn.currentKind == Sprite2.DIR_5)
										&& sn.kind == 15) {
									if (sn.animator.frame == 4) {
										sn.stepX = 4;
										if (canMove(sn))
											sn.turnAround();
									} else {
										sn.stepX = 3;
									}
								}
								if ((sn.currentKind == Sprite2.KIND_14_B || sn.currentKind == Sprite2.KIND_15_B)
										&& sn.kind == 5 && stage == 2) {
									if (sn.animator.frame == 4) {
										sn.stepX = 16;
										if (canMove(sn))
											sn.turnAround();
									} else {
										sn.stepX = 3;
									}
								}
								// The attack connects when the kind's own animation sequence is
								// reached, provided the player is not already reeling (flagH).
								if (sn.currentKind != Sprite2.KIND_14_B && sn.currentKind != Sprite2.KIND_15_B) {
									if (((sn.kind == 15 && sn.animator.sequence == 4)
											|| (sn.kind == 3 && sn.animator.sequence == 1)
											|| (stage == 0 && sn.kind == 5 && sn.animator.sequence == 1)
											|| (stage == 3 && sn.kind == 5 && sn.animator.sequence == 1)
											|| (stage == 1 && sn.kind == 5 && sn.animator.sequence == 6)
											|| ((stage == 2 && sn.kind == 5 && sn.animator.sequence == 5)
													&& (sn.currentKind != Sprite2.KIND_14_B
															|| sn.currentKind != Sprite2.KIND_15_B))
											|| (sn.kind == 7 && sn.animator.sequence == 5)
											|| (sn.kind == 6 && sn.animator.sequence == 4)
											|| (sn.kind == 8 && sn.animator.sequence == 3)
											|| (sn.kind == 12 && sn.animator.sequence == 2)
											|| (sn.kind == 13 && sn.animator.sequence == 2)) && !player.flagH) {
										// Only an unresolved attack can deal damage, and hitPoints
										// is cleared at the end, so each swing hits at most once.
										if (sn.hitPoints == 1) {
											if (sn.kind == 6) {
												sn.kindTimer++;
											}
											if (sn.kind == 6 && sn.idleLimit == sn.extraCount) {
												sn.idleLimit = 500;
											}
											// In the scripted encounter hits are counted in
											// dropCount. Starting from 0, the fourth hit
											// deactivates the player, loads dialog text, switches
											// to scene 22 and moves phase to 2.
											if (levelIndex == 11 && phase == 1 && stage == 0) {
												if (dropCount < 3) {
													dropCount++;
												} else {
													bossDefeated = true;
													player.active = false;
													loadDialogText(0, 14, 0);
													setScene(22);
													phase = 2;
													dropCount = 4;
												}
												// During this encounter the player is also forced
												// into KIND_14/KIND_15, and the camera is moved on
												// frames 0 to 2 when canMoveCamera allows it.
												if (player.facingRight) {
													if (player.currentKind != Sprite2.KIND_14) {
														player.setKind(Sprite2.KIND_14);
													}
													if (player.animator.frame < 3 && canMoveCamera(player)) {
														moveCamera(2);
													}
												} else {
													if (player.currentKind != Sprite2.KIND_15) {
														player.setKind(Sprite2.KIND_15);
													}
													if (player.animator.frame < 3 && canMoveCamera(player)) {
														moveCamera(3);
													}
												}
											}
											// Damage applies only when cooldown is 0 or less. The
											// two ifs cover every position, so the player always
											// ends up facing the attacker.
											if (cooldown <= 0) {
												if (sn.posX < player.posX) {
													player.facingRight = false;
												}
												if (sn.posX >= player.posX) {
													player.facingRight = true;
												}
												if (player.facingRight) {
													player.setKind(Sprite2.KIND_12);
												} else {
													player.setKind(Sprite2.KIND_13);
												}
												player.flagH = true;
												placeAt(player);
												// Damage is moveDelay minus shotDelay, with a
												// minimum of 1. For example, moveDelay 7 and
												// shotDelay 3 remove 4 from maxX, while moveDelay 3
												// and shotDelay 5 remove 1.
												player.frameIndex = (sn.moveDelay - player.shotDelay > 0)
														? (sn.moveDelay - player.shotDelay)
														: 1;
												player.maxX -= player.frameIndex;
											}
											sn.hitPoints = 0;
										}
									}
								} else if (sn.kind == 5 && ((sn.animator.sequence == 0) && (player.flagH == false)
										&& (sn.auxL == 0))) {
									pendingEvent = 53;
									if (sn.facingRight) {
										spawnSparkEffect(sn.posX, sn.posY + 50, 0);
									} else {
										spawnSparkEffect(sn.posX, sn.posY + 50, 1);
									}
									sn.auxL = 1;
								}
								if (sn.currentKind != Sprite2.KIND_141 && sn.currentKind != Sprite2.KIND_151) {
									if (sn.currentKind != Sprite2.KIND_14_B && sn.currentKind != Sprite2.KIND_15_B) {
										// On the kind's end sequence the attack flag is cleared.
										// Unless the enemy is already retreating, it starts a
										// retreat in a random direction and the player's flagH is
										// cleared.
										if (((sn.kind == 15 && sn.animator.sequence == 15)
												|| (sn.kind == 3 && sn.animator.sequence == 2)
												|| (sn.kind == 6 && sn.animator.sequence == 4)
												|| (sn.kind == 8 && sn.animator.sequence == 3)
												|| (sn.kind == 9 && sn.animator.sequence == 1)
												|| (stage == 0 && sn.kind == 5 && sn.animator.sequence == 6)
												|| (stage == 3 && sn.kind == 5 && sn.animator.sequence == 4)
												|| (stage == 1 && sn.kind == 5 && sn.animator.sequence == 6)
												|| ((stage == 2 && sn.kind == 5 && sn.animator.sequence == 5)
														&& (sn.currentKind != Sprite2.KIND_14_B
																|| sn.currentKind != Sprite2.KIND_15_B))
												|| (sn.kind == 7 && sn.animator.sequence == 5)
												|| (sn.kind == 12 && sn.animator.sequence == 2))
												|| (sn.kind == 13 && sn.animator.sequence == 2 && sn.hitPoints == 1)) {
											if (sn.kind == 6) {
												sn.kindTimer++;
											}
											if (sn.hitPoints == 1) {
												sn.hitPoints = 0;
											}
											if (!sn.flagI && !sn.flagJ) {
												sn.flagI = true;
												sn.flagJ = true;
												sn.auxE = 20;
												player.flagH = false;
												sn.setFacingFromFlag();
												sn.auxT = TextUtil.randomRange(0, 25);
											}
										}
									} else {
										// During the special kind-5 attack, sequences 8 to 12 set
										// cameraBaseY to 3 on even frame counts.
										if (sn.kind == 5
												&& ((sn.animator.sequence == 8) || (sn.animator.sequence == 9)
														|| (sn.animator.sequence == 10)
														|| (sn.animator.sequence == 11)
														|| (sn.animator.sequence == 12))) {
											if (frameCounter2 % 2 == 0) {
												cameraBaseY = 3;
											} else {
												cameraBaseY = 0;
											}
										} else {
											cameraBaseY = 0;
										}
										// The special hit lands at sequence 8 in stages 0 and 3
										// and at sequence 13 in stage 2. It uses the same facing
										// and damage rules as a normal hit but the KIND_31/KIND_32
										// player kinds. auxW and flagT are then cleared, so the
										// next attack is normal again.
										if (sn.kind == 5 && (((stage == 0) && (sn.animator.sequence == 8))
												|| ((stage == 2) && (sn.animator.sequence == 13))
												|| ((stage == 3) && (sn.animator.sequence == 8)))
												&& sn.hitPoints == 1) {
											if (!player.flagH && cooldown <= 0 && verticalDistance <= 64) {
												if (sn.posX < player.posX) {
													player.facingRight = false;
												}
												if (sn.posX >= player.posX) {
													player.facingRight = true;
												}
												if (player.facingRight) {
													player.setKind(Sprite2.KIND_31);
												} else {
													player.setKind(Sprite2.KIND_32);
												}
												if (!alarmed) {
													alarmed = true;
												}
												player.flagH = true;
												placeAt(player);
												player.frameIndex = (sn.moveDelay - player.shotDelay > 0)
														? (sn.moveDelay - player.shotDelay)
														: 1;
												player.maxX -= player.frameIndex;
											}
											sn.auxW = 0;
											sn.flagT = false;
											if (sn.hitPoints == 1) {
												sn.hitPoints = 0;
											}
											if (!sn.flagI && !sn.flagJ) {
												sn.flagI = true;
												sn.flagJ = true;
												sn.auxE = 20;
												player.flagH = false;
												sn.setFacingFromFlag();
												sn.auxT = TextUtil.randomRange(0, 25);
											}
										}
									}
								}
								// When more than 64 apart vertically, an enemy with no attack in
								// progress drops any retreat and walks toward the player using
								// faceTargetSimple instead of faceTarget.
								if (verticalDistance > 64 && sn.hitPoints == 0) {
									sn.flagI = false;
									sn.flagJ = false;
									if (!sn.flagJ)
										sn.faceTargetSimple(player);
									if (canMove(sn))
										sn.stepByDirection();
									if (sn.facingRight) {
										sn.setKind(Sprite2.DIR_2);
									} else {
										sn.setKind(Sprite2.DIR_3);
									}
								}
							} else {
								// An auxT of 15 or more makes the enemy back off at once, unless
								// an attack is still unresolved.
								if (sn.hitPoints == 0) {
									sn.flagI = true;
									sn.flagJ = true;
									sn.auxE = 20;
									player.flagH = false;
									sn.setFacingFromFlag();
									sn.auxT = TextUtil.randomRange(0, 25);
								}
							}
						} else {
							// At or beyond idleLimit the enemy stands in its idle kind for its
							// current side.
							if (sn.facingRight) {
								sn.setKind(Sprite2.DIR_0);
							} else {
								sn.setKind(Sprite2.DIR_1);
							}
						}
						// Kind 9 fires projectile 17 on frame 1 of its attack, 24 to the side it
						// faces, with velocity 8 in that direction.
						if (sn.kind == 9) {
							if (sn.currentKind == Sprite2.DIR_4 && sn.animator.frame == 1) {
								spawnProjectile(17, sn.posX + 24, sn.posY, 8, 0, 0);
							}
							if (sn.currentKind == Sprite2.DIR_5 && sn.animator.frame == 1) {
								spawnProjectile(17, sn.posX - 24, sn.posY, -8, 0, 1);
							}
						}
						if (sn.kind == 5 && stage == 3) {
							if (sn.currentKind == Sprite2.KIND_14_B && sn.animator.frame == 1) {
								spawnProjectile(60, sn.posX + 24, sn.posY, 8, 0, 0);
							}
							if (sn.currentKind == Sprite2.KIND_15_B && sn.animator.frame == 1) {
								spawnProjectile(60, sn.posX - 24, sn.posY, -8, 0, 1);
							}
						}
						// For kind 5 at sequence 5 or 6, the KIND_141/151 state ends: the box is
						// set to 32 by 16, the enemy returns to walking, and it starts a retreat.
						if (sn.currentKind == Sprite2.KIND_141 || sn.currentKind == Sprite2.KIND_151) {
							if (sn.kind == 5 && (sn.animator.sequence == 6 || sn.animator.sequence == 5)) {
								sn.width = 32;
								sn.height = 16;
								if (sn.facingRight) {
									sn.setKind(Sprite2.DIR_2);
								} else {
									sn.setKind(Sprite2.DIR_3);
								}
								sn.flagT = false;
								if (sn.hitPoints == 1) {
									sn.hitPoints = 0;
								}
								if (!sn.flagI && !sn.flagJ) {
									sn.flagI = true;
									sn.flagJ = true;
									sn.auxE = 20;
									player.flagH = false;
									sn.setFacingFromFlag();
									sn.auxT = TextUtil.randomRange(0, 25);
								}
							}
							if (sn.kind == 7 && ((sn.animator.sequence == 8) || (sn.animator.sequence == 9)
									|| (sn.animator.sequence == 10) || (sn.animator.sequence == 11)
									|| (sn.animator.sequence == 12))) {
								if (frameCounter2 % 2 == 0) {
									cameraBaseY = 3;
								} else {
									cameraBaseY = 0;
								}
							} else {
								cameraBaseY = 0;
							}
							// Kind 7 gets stepX -10 on frame 4, and sequence 13 ends its attack
							// with a retreat.
							if (sn.kind == 7 && sn.animator.frame == 4) {
								sn.stepX = -10;
								if (canMove(sn))
									sn.reverseX();
							} else {
								sn.stepX = 3;
							}
							if (sn.kind == 7 && sn.animator.sequence == 13) {
								sn.flagT = false;
								sn.stepX = 3;
								if (!sn.flagI && !sn.flagJ) {
									sn.flagI = true;
									sn.flagJ = true;
									sn.auxE = 20;
									player.flagH = false;
									sn.setFacingFromFlag();
									sn.auxT = TextUtil.randomRange(0, 25);
								}
							}
						}
					}
					// auxT picks the retreat direction in bands of 5, so auxT 12 gives direction
					// 2. Values of 20 or more keep the previous direction and, for kind 5 in
					// stages 0, 2 and 3, arm the special attack for the next approach.
					if (sn.flagJ) {
						sn.flagI = false;
						if (sn.auxT < 5)
							sn.direction = 0;

						if (sn.auxT >= 5 && sn.auxT < 10) {
							sn.direction = 1;
						}
						if (sn.auxT >= 10 && sn.auxT < 15) {
							sn.direction = 2;
						}
						if (sn.auxT >= 15 && sn.auxT < 20) {
							sn.direction = 3;
						}
						if (sn.auxT >= 20) {
							if (sn.kind == 5 && (stage == 2 || stage == 3 || stage == 0)) {
								if (sn.auxM == 0) {
									sn.auxM = 1;
								}
							} else {
								sn.auxM = 0;
								sn.flagT = false;
							}
						}
						if (canMove(sn)) {
							sn.stepByDirection();
						}
						// With auxE starting at 20, flagJ clears on the 21st decrement, when auxE
						// reaches -1.
						sn.auxE--;
						if (sn.auxE < 0) {
							sn.flagJ = false;
						}
						if (sn.facingRight) {
							sn.setKind(Sprite2.DIR_2);
						} else {
							sn.setKind(Sprite2.DIR_3);
						}
					}
				}
				// These blocks sit outside the distance logic, which is skipped while auxW is 1.
				// This way a special attack still fires its projectile and resolves its hit at any
				// distance.
				if (sn.kind == 5 && stage == 3 && sn.auxW == 1) {
					if (sn.currentKind == Sprite2.KIND_14_B && sn.animator.frame == 1) {
						spawnProjectile(60, sn.posX + 24, sn.posY, 8, 0, 0);
					}
					if (sn.currentKind == Sprite2.KIND_15_B && sn.animator.frame == 1) {
						spawnProjectile(60, sn.posX - 24, sn.posY, -8, 0, 1);
					}
				}
				if ((sn.currentKind == Sprite2.KIND_14_B || sn.currentKind == Sprite2.KIND_15_B) && sn.auxW == 1) {
					if (sn.kind == 5
							&& ((sn.animator.sequence == 8) || (sn.animator.sequence == 9) || (sn.animator.sequence == 10)
									|| (sn.animator.sequence == 11) || (sn.animator.sequence == 12))) {
						if (frameCounter2 % 2 == 0) {
							cameraBaseY = 3;
						} else {
							cameraBaseY = 0;
						}
					} else {
						cameraBaseY = 0;
					}
					if (sn.kind == 5 && (((stage == 0) && (sn.animator.sequence == 8))
							|| ((stage == 2) && (sn.animator.sequence == 13))
							|| ((stage == 3) && (sn.animator.sequence == 8))) && sn.hitPoints == 1) {
						if (!player.flagH && cooldown <= 0 && verticalDistance <= 64) {
							if (sn.posX < player.posX) {
								player.facingRight = false;
							}
							if (sn.posX >= player.posX) {
								player.facingRight = true;
							}
							if (player.facingRight) {
								player.setKind(Sprite2.KIND_31);
							} else {
								player.setKind(Sprite2.KIND_32);
							}
							if (!alarmed) {
								alarmed = true;
							}
							player.flagH = true;
							placeAt(player);
							player.frameIndex = (sn.moveDelay - player.shotDelay > 0)
									? (sn.moveDelay - player.shotDelay)
									: 1;
							player.maxX -= player.frameIndex;
						}
						sn.auxW = 0;
						sn.flagT = false;
						if (sn.hitPoints == 1) {
							sn.hitPoints = 0;
						}
						if (!sn.flagI && !sn.flagJ) {
							sn.flagI = true;
							sn.flagJ = true;
							sn.auxE = 20;
							player.flagH = false;
							sn.setFacingFromFlag();
							sn.auxT = TextUtil.randomRange(0, 25);
						}
					}
				}
				// a walking enemy whose path is not clear switches to turning around
				if ((sn.kind == 3 || sn.kind == 5 || sn.kind == 8 || sn.kind == 9 || sn.kind == 6 || sn.kind == 15
						|| sn.kind == 12 || sn.kind == 13) && sn.active) {
					// Setting auxP to 1 hands later updates to updateEnemyTurn until that method
					// finds the way blocked; kind 7 is not part of this check.
					if ((sn.currentKind == Sprite2.DIR_2 || sn.currentKind == Sprite2.DIR_3) && !isPathClear(sn)) {
						sn.auxP = 1;
					}
				}
				break;
			case 1:
				updateEnemyTurn(sn);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * On the first call (auxR 0) the direction is remapped once: 0 to 3, 1 to 2, 2 to 0 and 3 to
	 * 1. Setting auxR to 1 stops the later ifs from remapping the new value in the same call, so
	 * direction 0 becomes 3, not 1. The sprite then steps each update until canMove fails, which
	 * clears auxP and auxR, returning it to mode 0 and allowing a fresh remap next time.
	 */
	private void updateEnemyTurn(Sprite2 sn) {
        if (sn.active) {
            // idleLimit is forced to 500, so the enemy again has a nonzero approach band when it
            // returns to mode 0.
            sn.idleLimit = 500;
            if (sn.direction == 0 && sn.auxR == 0) {
                sn.direction = 3;
                sn.auxQ = 50;
                sn.auxR = 1;
                sn.setKind(Sprite2.DIR_2);
            }
            if (sn.direction == 1 && sn.auxR == 0) {
                sn.direction = 2;
                sn.auxR = 1;
                sn.setKind(Sprite2.DIR_3);
            }
            if (sn.direction == 2 && sn.auxR == 0) {
                sn.direction = 0;
                sn.auxR = 1;
            }
            if (sn.direction == 3 && sn.auxR == 0) {
                sn.direction = 1;
                sn.auxR = 1;
            }
            if (canMove(sn)) {
                sn.stepByDirection();
            } else {
                sn.auxP = 0;
                sn.auxR = 0;
            }
        }
    }

    /**
     * Pauses the sprite with pendingAction 10 and stores its position offset by the camera. For
     * example, posX 100 and posY 80 with cameraX3 at 0 and cameraY3 at -24 give loopCount 90 and
     * waitTicks 16. updateEnemy calls it on the player when a hit lands, just before damage is
     * subtracted.
     */
    private void placeAt(Sprite2 sn) {
        sn.pausedFlag = true;
        sn.waitTicks = sn.posY + cameraY3 - 40;
        sn.loopCount = sn.posX + cameraX3 - 10;
        sn.pendingAction = 10;
    }

}

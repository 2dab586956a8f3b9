/*
 * Runs one logic frame of the game on an MIDP Canvas. updateGame fixes the order. The player
 * updates first, then items held in reserve are used up, then pickups are collected and collected
 * effects are moved. After that, one pass over the actors respawns, animates, retires and scripts
 * them. Script commands are sent last. Many flags and counters, some of them static, carry
 * decisions from one frame or method to the next, so the order of the steps matters.
 * updateTransitions reads how far the player's animation has run and uses that to reset or advance
 * the cooldown state machine.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class Game extends Canvas implements Runnable {
	/**
	 * Current stage number. updateGame has special cases for stages 0, 1, 2 and 4. When no enemies
	 * remain in stage 4, the stage is reloaded from GameStrings.stageOrder[0] at stageIndex 0.
	 */
	private int stage = 0;
	/**
	 * Script phase. It is set to 4 or 11 when a kind-5 actor goes inactive in stage 1 or 0. It
	 * becomes 1 once the stage-0 kind-6 dialog is queued, so that dialog is only queued while
	 * phase is still 0.
	 */
	private int phase;
	private int stageIndex = 0;
	private boolean mode;
	private boolean advanceRequest;
	private boolean dialogOpen;
	private boolean bossActive;
	private boolean aboutShown;
	/**
	 * Turns true once an active kind-5 actor comes within 80 pixels of the player (squared
	 * distance 6400), or a kind-7 actor comes within about 87.6 pixels (7680). It is only reset
	 * when stage 4 restarts.
	 */
	private boolean busy;
	/**
	 * While true, pending script commands are held back. It is cleared on every frame where
	 * enemyCount2 is 0.
	 */
	private boolean busy2;
	private boolean inStage = false;
	/**
	 * Marks a script command as waiting. It is sent only when busy2 is false. When it is false and
	 * busy2 is also false, cuPending and hintActive are cleared.
	 */
	private boolean inputPending;
	private boolean fadeOut;
	private boolean dialogOpen2;
	private boolean blocking;
	private boolean cleared;
	private boolean cuPending = false;
	private boolean hintActive = false;
	/**
	 * Set by every pickup collection and cleared just before a script command is sent. Until then
	 * no further pickup can be collected, so at most one pickup is taken per dispatch.
	 */
	private boolean hintPending = false;
	private boolean animPaused = false;

	/**
	 * Small state machine read by updateTransitions. 1 starts the ALT_KIND_20/21 move and becomes
	 * 2, and 3 starts ALT_KIND_26/27 and becomes 0. Any value drops back to 0 once certain player
	 * animations reach a set frame.
	 */
	private int cooldown;
	private int eventCase;
	/**
	 * Number of reserve items from pickup state 11 still held. While isDead is set, one is used
	 * per frame, adding 60 to player.bonusValue, and slot 31 is cleared when the last is gone.
	 */
	private int amount;
	/**
	 * Holds the code of the last collected pickup, always its effect state minus 10. For example,
	 * state 12 gives 2 and state 39 gives 29.
	 */
	private int battleTimer = 0;
	private int levelIndex = 0;
	private int fireCooldown = 0;
	private int enemyCount2;
	private int chapterStage;
	/**
	 * Number of reserve items from pickup state 10 still held. While restoringHealth is set, each
	 * one adds 800 to player.maxX, and slot 30 is cleared when it reaches 0.
	 */
	private int cursorOffset;

	/**
	 * Vertical shake offset. While a kind-50 actor is being triggered in stage 2 it switches
	 * between 3 and 0 on even and odd frameCounter2. It returns to 0 when that actor is retired.
	 */
	private int cameraBaseY;
	private Level mapSprite;
	private Level bottomMenu;
	private Image iconImage;
	private Image backgroundImage;
	private Hud hud;

	/**
	 * Set when player.maxX drops to 0 or below. From then on, updateEntity is no longer called for
	 * actors outside stage 4.
	 */
	private static boolean playerDying = false;
	/**
	 * While true, updateGame clears key states and drains the amount reserve.
	 */
	private static boolean isDead = false;
	private static final byte ACTION_BOSS = 18;
	private static final byte ACTION_CONFIRM = 51;
	
	/**
	 * Entry n becomes 2 when the pickup for weapon n is collected, where n is the effect state
	 * minus 12 (states 12 to 36). This needs at least 25 entries.
	 */
	private int[] damageLog;
	private String[] dialogLines = null;
	
	private byte[] rawMapBytes = null;
	private boolean isSaveRequested = false;
	private int mode2;
	/**
	 * Reset to 0 on every pickup and every cooldown transition. In stage 2 its parity picks the
	 * shake offset.
	 */
	public static int frameCounter2 = 0;
	/**
	 * Raises the cap on player.maxX to player.maxHp + bonusAttack while reserve items are used.
	 */
	static int bonusAttack = 0;
	/**
	 * Raises the cap on player.bonusValue to 100 + bonusDefense while reserve items are used.
	 */
	static int bonusDefense = 0;

	private int actorCount;
	private int spriteCount;
	private Sprite2 player = null;
	/**
	 * updateGame walks the first spriteCount entries. Every visited entry must be non-null,
	 * because its kind is read without a null check.
	 */
	private Sprite2[] actors = new Sprite2[maxSprites];
	/**
	 * Entries may be null, and both effect loops check for that. They walk the first actorCount
	 * entries.
	 */
	private Effect[] effects = new Effect[maxSprites];

	/**
	 * Any exception is printed and ends the frame where it was thrown. A failing actor therefore
	 * also skips the later actors and the script dispatch for that frame.
	 */
	private void updateGame() {
		try {
			updatePlayer();
			// Uses at most one reserve item per frame and only while below the cap. Example: maxHp
			// 3000, bonusAttack 0, maxX 2500 and cursorOffset 2 give maxX 3300, clamped to 3000,
			// with cursorOffset now 1. The next frame does nothing, because maxX is no longer
			// below the cap.
			if (restoringHealth) {
				// Key states are cleared every frame while this flag is set, so player input is
				// ignored during restoring.
				clearKeyStates();
				if (cursorOffset > 0 && player.maxX < (player.maxHp + bonusAttack)) {
					cursorOffset--;
					player.maxX += 800;
					if (player.maxX > (player.maxHp + bonusAttack))
						player.maxX = (player.maxHp + bonusAttack);
					if (cursorOffset == 0) {
						clearItemSlot(30);
					}
				}
			}
			// Works like the branch above with a step of 60. Example: bonusValue 70 with
			// bonusDefense 0 becomes 130, which is clamped to 100.
			if (isDead) {
				clearKeyStates();
				if (amount > 0 && player.bonusValue < (100 + bonusDefense)) {
					amount--;
					player.bonusValue += 60;
					if (player.bonusValue > (100 + bonusDefense))
						player.bonusValue = (100 + bonusDefense);
					if (amount == 0) {
						clearItemSlot(31);
					}
				}
			}
			// Switches to scene 16 and zeroes fireCooldown.
			if (actionPressed2) {
				clearKeyStates();
				fireCooldown = 0;
				setScene(16);
			}


            // Pickups run before motion, so an effect collected this frame gets its first phase-2
            // step later in the same frame.
            updatePickups();
            updateSpriteMotion();

			// With no enemies left, stage 4 tears down its map, menus and background and restarts
			// at the first entry of stageOrder. busy2 is released on every such frame, whatever
			// the stage.
			if (enemyCount2 == 0) {
				if (stage == 4) {
					setScreen(27);
					eventCase = 0;
					backgroundImage = null;

					if (dialogOpen)
						dialogOpen = false;
					mapSprite = null;
					bottomMenu = null;

					aboutShown = true;
					dialogOpen2 = true;
					blocking = false;
					busy = false;

					inStage = true;
					animPaused = false;
					eventCase = 0;
					levelIndex = 0;
					stageIndex = 0;
					cleared = false;
					stage = GameStrings.stageOrder[0][stageIndex];
				}
				busy2 = false;
			}

			// Each actor goes through respawn, update and retire rules, then the checks that drive
			// the script.
			for (int index = 0; index < spriteCount; index++) {
				if (stage != 4) {
					// Outside stage 4, an inactive actor of these kinds counts lockedTarget up
					// once per frame. When the count reaches exactly 100, the actor re-enters
					// once.
					if ((actors[index].kind == 3 || actors[index].kind == 6 || actors[index].kind == 8
							|| actors[index].kind == 9 || actors[index].kind == 12 || actors[index].kind == 13
							|| actors[index].kind == 15) && actors[index].active == false) {
						if (actors[index].lockedTarget < 100) {
							actors[index].lockedTarget++;
						} else {
							if (actors[index].lockedTarget == 100) {
								actors[index].facingRight = false;
								actors[index].direction = 3;
								actors[index].setKind(Sprite2.KIND_13);
								actors[index].idleLimit = 1000;
								actors[index].auxP = 0;
								actors[index].posX = -16;
								actors[index].posY = 240;
								actors[index].maxX = actors[index].maxHp;
								actors[index].active = true;
								// Setting lockedTarget to 101 makes this respawn happen only once.
								// Both the counting branch and the equality branch are skipped
								// from then on.
								actors[index].lockedTarget = 101;
							}

						}
					}
				}

				if (actors[index].active) {
					resolveCollisions(player);
					if (actors[index].kind != 0)
						applyAttacks(actors[index]);

					// tick runs before updateEntity, so entity logic sees this frame's animation
					// state.
					actors[index].tick();

					if (stage == 4 && aboutShown)
						updateEntity(actors[index]);

					if (actors[index].kind != 0 && !playerDying && stage != 4)
						updateEntity(actors[index]);

					// Checked inside the actor loop, so it only runs in frames with at least one
					// active actor.
					if (player.maxX <= 0) {
						playerDying = true;
						if (player.facingRight) {
							// setKind is only called when the kind differs, so the death animation
							// is not restarted every frame and its loop can finish.
							if (player.currentKind != Sprite2.KIND_14) {
								player.setKind(Sprite2.KIND_14);
							}
						} else if (player.currentKind != Sprite2.KIND_15) {
							player.setKind(Sprite2.KIND_15);
						}
						// When the death loop ends, the player is frozen on frame 3, deactivated,
						// and scene 21 is started.
						if (player.animator.loopFinished) {
							player.setFrameIndex(3);
							player.active = false;
							setScene(21);
						}
					}

					if ((actors[index].kind == 17 || actors[index].kind == 60) && canMoveTo(actors[index])) {
						actors[index].moveRight();
					}

					// Stage 2 has scripted hazards that start once the player passes x 80 (kind
					// 51) or x 330 (kind 50). Each frame where TextUtil.random(0, 2) returns 1
					// moves the trigger forward.
					if (stage == 2) {
						if (player.posX >= 80 && actors[index].kind == 51) {
							int temp = TextUtil.random(0, 2);

							if (actors[index].auxI == 0 && temp == 1)
								actors[index].auxI = 1;
						}

						// Each successful roll raises auxI by one until it reaches 10. Each roll
						// also sets the shake from frameCounter2's parity.
						if (player.posX >= 330 && actors[index].kind == 50) {
							int temp = TextUtil.random(0, 2);

							if (actors[index].auxI < 10 && temp == 1) {
								if (frameCounter2 % 2 == 0)
									cameraBaseY = 3;
								else
									cameraBaseY = 0;
								actors[index].auxI++;
							}
						}
					}

					// Once auxI reaches 10, the actor moves down and auxG falls by auxJ each
					// frame. The landing branch needs auxG to be exactly 0.
					if (actors[index].kind == 50) {
						if (actors[index].auxG > 0 && actors[index].auxI == 10) {
							actors[index].auxG -= actors[index].auxJ;
							actors[index].moveDown();
						}

						// auxK counts frames after landing. On frame 1 the kind becomes 11, and
						// from frame 10 the actor is retired and the shake is cleared.
						if (actors[index].auxG == 0 && actors[index].auxI == 10) {
							if (actors[index].auxK < 50)
								actors[index].auxK++;

							if (actors[index].auxK == 1) {
								actors[index].setKind(11);
							}

							if (actors[index].auxK >= 10) {
								actors[index].active = false;
								cameraBaseY = 0;
							}
						}
					}

					// Kind 51 starts when auxI is 1 and moves diagonally down-right while auxG
					// falls by auxJ.
					if (actors[index].kind == 51) {
						if (actors[index].auxG > 0 && actors[index].auxI == 1) {
							actors[index].auxG -= actors[index].auxJ;
							actors[index].moveRight();
							actors[index].moveDown();
						}

						// After landing, the kind becomes 6 on frame 1 and 7 on frame 60, and the
						// actor is retired at frame 100.
						if (actors[index].auxG == 0 && actors[index].auxI == 1) {
							if (actors[index].auxK < 100)
								actors[index].auxK++;

							if (actors[index].auxK == 1) {
								actors[index].setKind(6);
							}

							if (actors[index].auxK == 60) {
								actors[index].setKind(7);
							}

							if (actors[index].auxK >= 100) {
								actors[index].active = false;
							}
						}
					}

					// Kind 18 moves right every frame and retires when its animation loop
					// finishes.
					if (actors[index].kind == 18) {
						actors[index].moveRight();
						if (actors[index].animator.loopFinished) {
							actors[index].active = false;
						}
					}

					// kind 1 follows the player's attack and ends with its animation loop
					if (actors[index].kind == 1) {
						// Copies the player's horizontal step so this actor keeps pace with the
						// player.
						actors[index].stepX = player.stepX;

						if (player.currentKind != Sprite2.KIND_11 && player.currentKind != Sprite2.KIND_10
								&& player.currentKind == Sprite2.ALT_KIND_20
								&& player.currentKind == Sprite2.ALT_KIND_21) {
							if (player.currentKind == Sprite2.KIND_9 || player.currentKind == Sprite2.KIND_8) {
								if (player.animator.loopCount == 3 && canMoveTo2(player)) {
									if (player.facingRight) {
										actors[index].stepDirection(3);
									} else {
										actors[index].stepDirection(2);
									}
								}
							} else {
								if (player.animator.loopCount == 1 && canMoveTo2(player)) {
									if (player.facingRight) {
										actors[index].stepDirection(3);
									} else {
										actors[index].stepDirection(2);
									}
								}
							}
						}

						// The actor's lifetime follows the player's animation. It retires at
						// loopCount 4 for KIND_8 and KIND_9, and at loopCount 2 for every other
						// kind.
						if (player.currentKind == Sprite2.KIND_9 || player.currentKind == Sprite2.KIND_8) {
							if (player.animator.loopCount == 4) {
								actors[index].active = false;
							}
						} else if (player.animator.loopCount == 2) {
							actors[index].active = false;
						}
					}

					// Kind 19 plays its animation once and then retires.
					if (actors[index].kind == 19
							&& actors[index].animator.loopFinished)
						actors[index].active = false;
				}

				if (actors[index].kind == 5 && actors[index].active) {
					if (distanceSquared(actors[index]) < 6400 && !busy)
						busy = true;
				}

				if (actors[index].kind == 7 && actors[index].active) {
					if (distanceSquared(actors[index]) < 7680 && !busy)
						busy = true;
				}

				// In stages 0 and 1, a retired kind-5 actor sets the phase, drops dialogLines and
				// starts scene 22. It then returns at once, which skips the remaining actors and
				// the script dispatch. In other stages it only sets advanceRequest.
				if (actors[index].kind == 5 && !actors[index].active) {
					if (stage == 1) {
						phase = 4;
						dialogLines = null;
						setScene(22);
						return;
					} else if (stage == 0) {
						phase = 11;
						dialogLines = null;
						setScene(22);
						return;
					} else {
						advanceRequest = true;
					}
				}

				// The stage-0 dialog is queued only on the first frame where phase is 0. Setting
				// phase to 1 stops it from being queued again.
				if (stage == 0 && actors[index].kind == 6) {
					if (actors[index].active == false) {
						if (phase == 0) {
							loadDialogText(0, 5, 0);
							setScene(22);
							phase = 1;
						}
					}
				}
				// An inactive kind-7 actor starts scene 22 on every frame it is visited. Nothing
				// here guards against repeats.
				if (actors[index].kind == 7) {
					if (actors[index].active == false) {
						setScene(22);
					}
				}

				// Kind 2 plays its animation once and retires when the loop ends.
				if (actors[index].kind == 2 && actors[index].active) {
					if (actors[index].animator.loopFinished == true) {
						actors[index].active = false;
					}
				}
			}

			// A pending command is sent only when busy2 is false. hintPending is cleared first,
			// which opens pickup collection again.
			if (inputPending) {
				if (!busy2) {
					hintPending = false;
					isSaveRequested = false;
					runScriptCommand();
				}
			}
			if (!inputPending) {
				if (!busy2) {
					if (cuPending) {
						cuPending = false;
					}
					if (hintActive) {
						hintActive = false;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	static int cameraX3 = 0;
	private final int cameraY;

	private static boolean actionPressed2 = false;
	private static boolean keyStarHeld = false;
	private static boolean restoringHealth = false;

	/**
	 * Moves collected (phase-2) effects along a fixed path of four steps, then deactivates them.
	 * The sign of the unusedE2 steps depends on which side of the player the effect is on.
	 */
	private void updateSpriteMotion() {
		for (int index = 0; index < actorCount; index++) {
			// update runs on every active effect before the path step, whatever its phase.
			if (effects[index] != null && effects[index].active) {
				effects[index].update();
				// Example: an effect left of the player changes unusedE2 by -2, -2, +2, +2 and
				// unusedJ by -5, -5, -4, -4. On the fifth frame it becomes inactive. An effect at
				// or right of the player has the unusedE2 signs flipped.
				if (effects[index].phase == 2) {
					if (effects[index].x < player.posX) {
						if (effects[index].unusedLong < 2) {
							effects[index].unusedLong++;
							effects[index].unusedE2 -= 2;
							effects[index].unusedJ -= 5;
						} else if (effects[index].unusedElse < 2) {
							effects[index].unusedElse++;
							effects[index].unusedE2 += 2;
							effects[index].unusedJ -= 4;
						} else {
							effects[index].active = false;
						}
					} else if (effects[index].unusedLong < 2) {
						effects[index].unusedLong++;
						effects[index].unusedE2 += 2;
						effects[index].unusedJ -= 5;
					} else if (effects[index].unusedElse < 2) {
						effects[index].unusedElse++;
						effects[index].unusedE2 -= 2;
						effects[index].unusedJ -= 4;
					} else {
						effects[index].active = false;
					}
				}
			}
		}
	}

	/**
	 * Checks active phase-1 effects for contact with the player and dispatches on the effect's
	 * state code. A collected effect moves to phase 2, where updateSpriteMotion animates it out.
	 */
	private void updatePickups() {
		for (int index = 0; index < actorCount; index++) {

            if (effects[index] != null) {
                if (effects[index].active && effects[index].phase == 1) {
                    effects[index].update();

                    if (effects[index].state == 10) {
                        // Every case checks hintPending. After the first collection sets it, no
                        // other effect can be taken until the flag is cleared before a script
                        // dispatch.
                        if (!hintPending) {
                            if (effects[index].collidesWith(player)) {
                                effects[index].phase = 2;
                                // The slot entry is added only for the first item. Later pickups
                                // of the same type only raise the count that updateGame uses up.
                                if (cursorOffset == 0) {
                                    addItem(0, 30, 0);
                                }

                                cursorOffset++;
                                hintPending = true;
                                frameCounter2 = 0;
                                battleTimer = 0;
                            }
                        }
                    }
                    if (effects[index].state == 11) {
                        if (!hintPending) {
                            if (effects[index].collidesWith(player)) {
                                effects[index].phase = 2;

                                if (amount == 0) {
                                    addItem(1, 31, 0);
                                }

                                amount++;
                                hintPending = true;
                                frameCounter2 = 0;
                                battleTimer = 1;
                            }
                        }
                    }
                    if (effects[index].state == 12) {
                        if (!hintPending) {
                            if (effects[index].collidesWith(player)) {
                                effects[index].phase = 2;
                                hintPending = true;
                                frameCounter2 = 0;
                                // States 12 to 36 each add weapon n = state - 12, using image
                                // /ui/weapon{n} and index n. The last argument is n / 5: for
                                // example, state 22 gives weapon 10 in group 2.
                                addEntry(loadImage("/ui/weapon0"), 0, 0, 0);
                                battleTimer = 2;
                                damageLog[0] = 2;
                            }
                        }
                    }
                    if (effects[index].state == 13) {
                        if (!hintPending) {
                            if (effects[index].collidesWith(player)) {
                                effects[index].phase = 2;
                                hintPending = true;
                                frameCounter2 = 0;
                                addEntry(loadImage("/ui/weapon1"), 1, 1, 0);
                                battleTimer = 3;
                                damageLog[1] = 2;
                            }
                        }
                    }
                    if (effects[index].state == 14) {
                        if (!hintPending) {
                            if (effects[index].collidesWith(player)) {
                                effects[index].phase = 2;
                                battleTimer = 4;
                                hintPending = true;
                                addEntry(loadImage("/ui/weapon2"), 2, 2, 0);
                                frameCounter2 = 0;
                                damageLog[2] = 2;
                            }
                        }
                    }
                    if (effects[index].state == 15) {
                        if (!hintPending) {
                            if (effects[index].collidesWith(player)) {
                                effects[index].phase = 2;
                                battleTimer = 5;
                                addEntry(loadImage("/ui/weapon3"), 3, 3, 0);
                                hintPending = true;
                                frameCounter2 = 0;
                                damageLog[3] = 2;
                            }
                        }
                    }
                    if (effects[index].state == 16) {
                        if (!hintPending) {
                            if (effects[index].collidesWith(player)) {
                                effects[index].phase = 2;
                                battleTimer = 6;
                                addEntry(loadImage("/ui/weapon4"), 4, 4, 0);
                                hintPending = true;
                                frameCounter2 = 0;
                                damageLog[4] = 2;
                            }
                        }
                    }
                    if (effects[index].state == 17) {
                        if (!hintPending) {
                            if (effects[index].collidesWith(player)) {
                                effects[index].phase = 2;
                                battleTimer = 7;
                                addEntry(loadImage("/ui/weapon5"), 5, 5, 1);
                                hintPending = true;
                                frameCounter2 = 0;
                                damageLog[5] = 2;
                            }
                        }
                    }
                    if (effects[index].state == 18) {
                        if (!hintPending) {
                            if (effects[index].collidesWith(player)) {
                                effects[index].phase = 2;
                                battleTimer = 8;
                                addEntry(loadImage("/ui/weapon6"), 6, 6, 1);
                                hintPending = true;
                                frameCounter2 = 0;
                                damageLog[6] = 2;
                            }
                        }
                    }
                    if (effects[index].state == 19) {
                        if (!hintPending) {
                            if (effects[index].collidesWith(player)) {
                                effects[index].phase = 2;
                                battleTimer = 9;
                                addEntry(loadImage("/ui/weapon7"), 7, 7, 1);
                                hintPending = true;
                                frameCounter2 = 0;
                                damageLog[7] = 2;
                            }
                        }
                    }
                    if (effects[index].state == 20) {
                        if (!hintPending) {
                            if (effects[index].collidesWith(player)) {
                                effects[index].phase = 2;
                                battleTimer = 10;
                                addEntry(loadImage("/ui/weapon8"), 8, 8, 1);
                                hintPending = true;
                                frameCounter2 = 0;
                                damageLog[8] = 2;
                            }
                        }
                    }
                    if (effects[index].state == 21) {
                        if (!hintPending) {
                            if (effects[index].collidesWith(player)) {
                                effects[index].phase = 2;
                                battleTimer = 11;
                                addEntry(loadImage("/ui/weapon9"), 9, 9, 1);
                                hintPending = true;
                                frameCounter2 = 0;
                                damageLog[9] = 2;
                            }
                        }
                    }
                    if (effects[index].state == 22) {
                        if (!hintPending) {
                            if (effects[index].collidesWith(player)) {
                                effects[index].phase = 2;
                                battleTimer = 12;
                                addEntry(loadImage("/ui/weapon10"), 10, 10, 2);
                                hintPending = true;
                                frameCounter2 = 0;
                                damageLog[10] = 2;
                            }
                        }
                    }
                    if (effects[index].state == 23) {
                        if (!hintPending) {
                            if (effects[index].collidesWith(player)) {
                                effects[index].phase = 2;
                                battleTimer = 13;
                                addEntry(loadImage("/ui/weapon11"), 11, 11, 2);
                                hintPending = true;
                                frameCounter2 = 0;
                                damageLog[11] = 2;
                            }
                        }
                    }
                    if (effects[index].state == 24) {
                        if (!hintPending) {
                            if (effects[index].collidesWith(player)) {
                                effects[index].phase = 2;
                                battleTimer = 14;
                                addEntry(loadImage("/ui/weapon12"), 12, 12, 2);
                                hintPending = true;
                                frameCounter2 = 0;
                                damageLog[12] = 2;
                            }
                        }
                    }
                    if (effects[index].state == 25) {
                        if (!hintPending) {
                            if (effects[index].collidesWith(player)) {
                                effects[index].phase = 2;
                                battleTimer = 15;
                                addEntry(loadImage("/ui/weapon13"), 13, 13, 2);
                                hintPending = true;
                                frameCounter2 = 0;
                                damageLog[13] = 2;
                            }
                        }
                    }
                    if (effects[index].state == 26) {
                        if (!hintPending) {
                            if (effects[index].collidesWith(player)) {
                                effects[index].phase = 2;
                                battleTimer = 16;
                                addEntry(loadImage("/ui/weapon14"), 14, 14, 2);
                                hintPending = true;
                                frameCounter2 = 0;
                                damageLog[14] = 2;
                            }
                        }
                    }
                    if (effects[index].state == 27) {
                        if (!hintPending) {
                            if (effects[index].collidesWith(player)) {
                                effects[index].phase = 2;
                                battleTimer = 17;
                                addEntry(loadImage("/ui/weapon15"), 15, 15, 3);
                                hintPending = true;
                                frameCounter2 = 0;
                                damageLog[15] = 2;
                            }
                        }
                    }
                    if (effects[index].state == 28) {
                        if (!hintPending) {
                            if (effects[index].collidesWith(player)) {
                                effects[index].phase = 2;
                                battleTimer = 18;
                                addEntry(loadImage("/ui/weapon16"), 16, 16, 3);
                                hintPending = true;
                                frameCounter2 = 0;
                                damageLog[16] = 2;
                            }
                        }
                    }
                    if (effects[index].state == 29) {
                        if (!hintPending) {
                            if (effects[index].collidesWith(player)) {
                                effects[index].phase = 2;
                                battleTimer = 19;
                                addEntry(loadImage("/ui/weapon17"), 17, 17, 3);
                                hintPending = true;
                                frameCounter2 = 0;
                                damageLog[17] = 2;
                            }
                        }
                    }
                    if (effects[index].state == 30) {
                        if (!hintPending) {
                            if (effects[index].collidesWith(player)) {
                                effects[index].phase = 2;
                                battleTimer = 20;
                                addEntry(loadImage("/ui/weapon18"), 18, 18, 3);
                                hintPending = true;
                                frameCounter2 = 0;
                                damageLog[18] = 2;
                            }
                        }
                    }
                    if (effects[index].state == 31) {
                        if (!hintPending) {
                            if (effects[index].collidesWith(player)) {
                                effects[index].phase = 2;
                                battleTimer = 21;
                                addEntry(loadImage("/ui/weapon19"), 19, 19, 3);
                                hintPending = true;
                                frameCounter2 = 0;
                                damageLog[19] = 2;
                            }
                        }
                    }
                    if (effects[index].state == 32) {
                        if (!hintPending) {
                            if (effects[index].collidesWith(player)) {
                                effects[index].phase = 2;
                                battleTimer = 22;
                                addEntry(loadImage("/ui/weapon20"), 20, 20, 4);
                                hintPending = true;
                                frameCounter2 = 0;
                                damageLog[20] = 2;
                            }
                        }
                    }
                    if (effects[index].state == 33) {
                        if (!hintPending) {
                            if (effects[index].collidesWith(player)) {
                                effects[index].phase = 2;
                                battleTimer = 23;
                                addEntry(loadImage("/ui/weapon21"), 21, 21, 4);
                                hintPending = true;
                                frameCounter2 = 0;
                                damageLog[21] = 2;
                            }
                        }
                    }
                    if (effects[index].state == 34) {
                        if (!hintPending) {
                            if (effects[index].collidesWith(player)) {
                                effects[index].phase = 2;
                                battleTimer = 24;
                                addEntry(loadImage("/ui/weapon22"), 22, 22, 4);
                                hintPending = true;
                                frameCounter2 = 0;
                                damageLog[22] = 2;
                            }
                        }
                    }
                    if (effects[index].state == 35) {
                        if (!hintPending) {
                            if (effects[index].collidesWith(player)) {
                                effects[index].phase = 2;
                                battleTimer = 25;
                                addEntry(loadImage("/ui/weapon23"), 23, 23, 4);
                                hintPending = true;
                                frameCounter2 = 0;
                                damageLog[23] = 2;
                            }
                        }
                    }
                    if (effects[index].state == 36) {
                        if (!hintPending) {
                            if (effects[index].collidesWith(player)) {
                                effects[index].phase = 2;
                                battleTimer = 26;
                                addEntry(loadImage("/ui/weapon24"), 24, 24, 4);
                                hintPending = true;
                                frameCounter2 = 0;
                                damageLog[24] = 2;
                            }
                        }
                    }
                    // States 37 and 39 add fixed items and call advanceStepTwo instead of adding a
                    // weapon entry.
                    if (effects[index].state == 37) {
                        if (!hintPending) {
                            if (effects[index].collidesWith(player)) {
                                effects[index].phase = 2;
                                battleTimer = 27;
                                addItem(27, 57, 0);
                                hintPending = true;
                                advanceStepTwo();
                                frameCounter2 = 0;
                            }
                        }
                    }
                    if (effects[index].state == 39) {
                        if (!hintPending) {
                            if (effects[index].collidesWith(player)) {
                                effects[index].phase = 2;
                                battleTimer = 29;
                                addItem(29, 58, 0);
                                hintPending = true;
                                advanceStepTwo();
                                frameCounter2 = 0;
                            }
                        }
                    }
                }
            }
        }
	}

	/**
	 * Each inclusive kind range resets cooldown once the player's animation sequence reaches its
	 * set frame: 4 for the first two ranges, 6 for KIND_6 to KIND_7, and 3 for KIND_4 to KIND_5.
	 * This check runs before the transition checks below.
	 */
	private void updateTransitions() {
		if (player.currentKind >= Sprite2.ALT2_KIND_20 && player.currentKind <= Sprite2.ALT2_KIND_21) {
			if (player.animator.sequenceIndex >= 4)
				cooldown = 0;
		}
		if (player.currentKind >= Sprite2.KIND_10 && player.currentKind <= Sprite2.KIND_11) {
			if (player.animator.sequenceIndex >= 4)
				cooldown = 0;
		}
		if (player.currentKind >= Sprite2.KIND_6 && player.currentKind <= Sprite2.KIND_7) {
			if (player.animator.sequenceIndex >= 6)
				cooldown = 0;
		}
		if (player.currentKind >= Sprite2.KIND_4 && player.currentKind <= Sprite2.KIND_5) {
			if (player.animator.sequenceIndex >= 3)
				cooldown = 0;
		}
		// Moves cooldown from 1 to 2, so this entry runs once. It picks ALT_KIND_20 or ALT_KIND_21
		// by facing, sets bossActive and spawns smoke at x = -cameraX3, y = 24.
		if (cooldown == 1) {
			cooldown = 2;
			player.flagK = true;
			player.flagI = true;

			if (player.facingRight) {
				player.setKind(Sprite2.ALT_KIND_20);
			} else {
				player.setKind(Sprite2.ALT_KIND_21);
			}
			frameCounter2 = 0;
			bossActive = true;

			if (player.facingRight) {
				spawnSmokeEffect(0 - cameraX3, 24, 0);
			} else {
				spawnSmokeEffect(0 - cameraX3, 24, 0);
			}

		}
		// Moves cooldown from 3 straight to 0 and picks ALT_KIND_26 or ALT_KIND_27 by facing, with
		// no smoke effect.
		if (cooldown == 3) {
			cooldown = 0;
			player.flagK = true;
			player.flagI = true;
			if (player.facingRight) {
				player.setKind(Sprite2.ALT_KIND_26);
			} else {
				player.setKind(Sprite2.ALT_KIND_27);
			}
			frameCounter2 = 0;
		}
	}

}

/*
 * Runs the player's per-tick logic for a side-scrolling brawler canvas: it clamps the player's
 * stats, turns key flags into one chosen action, and then applies the movement and hit area of
 * whatever act the player sprite is in. updatePlayer is the core; it reads static key flags and
 * shared timers, calls canMoveTo2 and canAct before moving, and shifts the view through
 * moveCamera. Attacks set hitPending, and a single hit area is spawned on a fixed animation frame
 * before the flag is cleared. A few small helpers compare the player's position with another
 * sprite: squared distances, turning that sprite away from the player's facing, and spawning an
 * effect at its position.
 */
import javax.microedition.lcdui.Canvas;

public class Game extends Canvas implements Runnable {
    /**
     * Multiplied by kindOfNpc in canAct to give the right-hand limit that cameraX3 and player.x
     * are tested against.
     */
    private int mapTileCount = 0;
    private int kindOfNpc = 0;
    private int skillEffectId = -1;
    /**
     * Set to 0 when either special move starts; its parity picks the blink offset during frames 3
     * to 5 of ACT_COMBO_4.
     */
    public static int isInputLocked = 0;
    private static boolean anyKeyPressed = false;
    private static boolean keyInteractPressed = false;
    private static boolean keyDownPressed = false;
    private static boolean keyFireHeld = false;
    private static boolean keyLeftPressed = false;
    private static boolean keyRightPressed = false;
    private static boolean keyFire = false;
    private static boolean isTouchingObstacle = false;
    /**
     * While false, updatePlayer reads input on every tick; while true, only when
     * powerupShieldTimer is running or health is under 100.
     */
    private static boolean partyCooldown = false;
    private int slotValue2;
    // Player sprite
    private Sprite2 player = null;
    /**
     * Only the first slotValue2 entries are scanned when interacting, and each one is checked for
     * alive before use.
     */
    private Sprite2[] allSprites = new Sprite2[maxSprites];
    /**
     * Added to maxHealth to give the cap on player.vitality.
     */
    static int bonusAttack = 0;
    /**
     * Added to 100 to give the cap on player.health, the pool the special moves spend.
     */
    static int layoutSlot = 0;
    private int tickCounter;
    private boolean isEncounter;
    private boolean isFighting;
    private boolean comboPending;
    /**
     * Set to 3 or 1 by the specials; while it is above zero, new specials are refused,
     * updateTransitions runs, and the idle fallback is skipped.
     */
    private int powerupShieldTimer;
    private int offsetX;
    private int offsetY;
    /**
     * While positive, playerFacingDirection counts down one per tick until it reaches zero.
     */
    private int signRechargeTimer;
    private int playerFacingDirection;
    private int respawnWaveIndex;
    private boolean signActive;
    static int cameraX3 = 0;
    /**
     * 3 on blinking frames and 0 otherwise; only the ACT_COMBO_4 branch sets it.
     */
    private int blinkOffset;
    private boolean isPlaying;

    /**
     * Called once per tick, it clamps stats, then picks at most one input action, then applies the
     * current act's movement and hit area. Input branches form an else-if chain, so priority runs:
     * 20-point special, 50-point special, down, keyFireHeld, left, right, interact, then the idle
     * fallback.
     */
    private void updatePlayer() {
        updateSlide();
        // Example: with layoutSlot 10, health is held in the range 0 to 110.
        if (player.health > 100 + layoutSlot) {
            player.health = 100 + layoutSlot;
        }
        if (player.health < 0) {
            player.health = 0;
        }
        if (powerupShieldTimer > 0) {
            updateTransitions();
        }

        // The countdown ends at zero, which also resets respawnWaveIndex and signRechargeTimer;
        // passing 8 on the way down clears signActive.
        if (signRechargeTimer > 0) {
            playerFacingDirection--;
        }
        if (playerFacingDirection <= 0) {
            respawnWaveIndex = 0;
            signRechargeTimer = 0;
            playerFacingDirection = 0;
        }
        if (playerFacingDirection == 8) {
            signActive = false;
        }
        // The lock on skill 1 and skill 2 is lifted as soon as their animation reaches frame 1.
        if (player.actionLock) {
            if (player.chapterId == Sprite2.ACT_SKILL_1 && player.animator.animState == 1) {
                player.actionLock = false;
            }
            if (player.chapterId == Sprite2.ACT_SKILL_2 && player.animator.animState == 1) {
                player.actionLock = false;
            }
        }

        if (player.vitality > player.maxHealth + bonusAttack) {
            player.vitality = player.maxHealth + bonusAttack;
        }

        // bossActive is kept between 0 and player.state.
        if (player.bossActive > player.state) {
            player.bossActive = player.state;
        }
        if (player.bossActive <= 0) {
            player.bossActive = 0;
        }

        if (!partyCooldown || powerupShieldTimer > 0 || player.health < 100) {
            // Special move costing 20 points
            if (!isFighting && keyFire && player.health >= 20 && powerupShieldTimer == 0 && player.frameCounter == 0 && player.chapterId != Sprite2.ACT_SKILL_3 && player.chapterId != Sprite2.ACT_SKILL_4 && !isEncounter) {
                // Key flags are cleared so the same press does not also trigger a walk or an
                // attack on the next tick.
                clearKeyStates();
                player.frameCounter = 1;
                player.health -= 20;
                player.hitPending = true;
                player.action = true;
                if (player.facingRight) {
                    player.changeAct(Sprite2.ACT_DIAG_27);
                } else {
                    player.changeAct(Sprite2.ACT_DIAG_28);
                }
                isInputLocked = 0;
                powerupShieldTimer = 3;
                if (player.facingRight) {
                    // Spark variant 2 is used when facing right and 3 when facing left; the
                    // 50-point special uses 0 and 1.
                    spawnSparkEffect(player.x, player.y, 2);
                } else {
                    spawnSparkEffect(player.x, player.y, 3);
                }
                skillEffectId = 33;
            } else

            // Special move costing 50 points
            if (!isFighting && isTouchingObstacle && player.health >= 50 && powerupShieldTimer == 0 && player.frameCounter == 0 && player.chapterId != Sprite2.ACT_SKILL_3 && player.chapterId != Sprite2.ACT_SKILL_4 && !isEncounter) {
                clearKeyStates();
                player.frameCounter = 1;
                player.health -= 50;
                player.hitPending = true;
                player.action = true;
                if (player.facingRight) {
                    player.changeAct(Sprite2.ACT_DIAG_25);
                } else {
                    player.changeAct(Sprite2.ACT_DIAG_26);
                }
                isInputLocked = 0;
                powerupShieldTimer = 1;
                if (player.facingRight) {
                    spawnSparkEffect(player.x, player.y, 0);
                } else {
                    spawnSparkEffect(player.x, player.y, 1);
                }
                skillEffectId = 30;
            } else

            if (player.vitality > 0 && !isFighting && keyDownPressed && !player.action && player.chapterId != Sprite2.ACT_SKILL_3 && player.chapterId != Sprite2.ACT_SKILL_4) {
                player.setDirection((byte) 0);
                if (player.facingRight) {
                    player.changeAct(Sprite2.ACT_WALK);
                } else {
                    player.changeAct(Sprite2.ACT_WALK_2);
                }
                if (canMoveTo2(player)) {
                    moveCamera(0);
                }
            } else

            if (player.vitality > 0 && !isFighting && keyFireHeld && !player.action && player.chapterId != Sprite2.ACT_SKILL_3 && player.chapterId != Sprite2.ACT_SKILL_4) {
                player.setDirection((byte) 1);
                if (player.facingRight) {
                    player.changeAct(Sprite2.ACT_WALK);
                } else {
                    player.changeAct(Sprite2.ACT_WALK_2);
                }
                if (canMoveTo2(player)) {
                    moveCamera(1);
                }
            } else

            if (player.vitality > 0 && !isFighting && keyLeftPressed && !player.action && player.chapterId != Sprite2.ACT_SKILL_3 && player.chapterId != Sprite2.ACT_SKILL_4) {
                // Facing is set before the animation check, so the left branch always picks
                // ACT_WALK_2 and the right branch always picks ACT_WALK.
                player.facingRight = false;
                player.setDirection((byte) 2);
                if (player.facingRight) {
                    player.changeAct(Sprite2.ACT_WALK);
                } else {
                    player.changeAct(Sprite2.ACT_WALK_2);
                }
                if (canMoveTo2(player)) {
                    moveCamera(2);
                }
            } else

            if (player.vitality > 0 && !isFighting && keyRightPressed && !player.action && player.chapterId != Sprite2.ACT_SKILL_3 && player.chapterId != Sprite2.ACT_SKILL_4) {
                player.facingRight = true;
                player.setDirection((byte) 3);
                if (player.facingRight) {
                    player.changeAct(Sprite2.ACT_WALK);
                } else {
                    player.changeAct(Sprite2.ACT_WALK_2);
                }
                if (canMoveTo2(player)) {
                    moveCamera(3);
                }
            } else

            if (player.vitality > 0 && !isFighting && keyInteractPressed && player.chapterId != Sprite2.ACT_SKILL_3 && player.chapterId != Sprite2.ACT_SKILL_4 && !isEncounter) {
                clearKeyStates();
                // Every live sprite among the first slotValue2 slots is offered to checkPickups
                // before the attack starts.
                for (int i = 0; i < slotValue2; i++) {
                    if (allSprites[i].alive) {
                        checkPickups(allSprites[i]);
                    }
                }

                // Combo chain: each attack advances to the next once it reaches frame 4
                if (!player.comboDisabled) {

                    // Stages are tested from the last one down to the first, so a stage entered in
                    // this pass has already had its own test skipped and cannot advance again
                    // until a later press. Each advance requires frame 4 or later of the current
                    // stage.
                    if (player.chapterId >= Sprite2.ACT_COMBO_3 && player.chapterId <= Sprite2.ACT_COMBO_3_2 && player.animator.animState >= 4) {
                        player.hitPending = true;
                        player.action = true;
                        if (player.facingRight) {
                            player.changeAct(Sprite2.ACT_COMBO_4);
                        } else {
                            player.changeAct(Sprite2.ACT_COMBO_4_2);
                        }
                    }

                    if (player.chapterId >= Sprite2.ACT_COMBO_2 && player.chapterId <= Sprite2.ACT_COMBO_2_2 && player.animator.animState >= 4) {
                        player.hitPending = true;
                        player.action = true;
                        if (player.facingRight) {
                            player.changeAct(Sprite2.ACT_COMBO_3);
                        } else {
                            player.changeAct(Sprite2.ACT_COMBO_3_2);
                        }
                    }

                    if (player.chapterId >= Sprite2.ACT_COMBO_1 && player.chapterId <= Sprite2.ACT_COMBO_1_2 && player.animator.animState >= 4) {
                        player.hitPending = true;
                        player.action = true;
                        if (player.facingRight) {
                            player.changeAct(Sprite2.ACT_COMBO_2);
                        } else {
                            player.changeAct(Sprite2.ACT_COMBO_2_2);
                        }
                    }

                    // A press with no action under way opens the chain at ACT_COMBO_1. A press
                    // that just advanced a stage has already set action, so it skips this.
                    if (!player.action) {
                        player.hitPending = true;
                        player.action = true;
                        if (player.facingRight) {
                            player.changeAct(Sprite2.ACT_COMBO_1);
                        } else {
                            player.changeAct(Sprite2.ACT_COMBO_1_2);
                        }
                    }
                }
            } else
            if (powerupShieldTimer <= 0) {
                if (player.animator.animDone && player.frameCounter == 1) {
                    player.frameCounter = 0;
                }

                if (player.vitality > 0) {
                    // When a finished animation belongs to one of these attack or special ranges,
                    // the action and combo state are released so the next press can start afresh.
                    if ((player.chapterId >= Sprite2.ACT_COMBO_1 && player.chapterId <= Sprite2.ACT_COMBO_3_2
                            || player.chapterId >= Sprite2.ACT_DIAG_25 && player.chapterId <= Sprite2.ACT_DIAG_26
                            || player.chapterId >= Sprite2.ACT_SKILL_1 && player.chapterId <= Sprite2.ACT_SKILL_2
                            || player.chapterId >= Sprite2.ACT_DIAG_27 && player.chapterId <= Sprite2.ACT_DIAG_28) && player.animator.animDone) {
                        comboPending = false;
                        player.frameCounter = 0;
                        player.action = false;
                    }

                    // Knockback and stand acts are left out because their own blocks below return
                    // them to idle when their animations end.
                    if (player.chapterId != Sprite2.ACT_STAND
                            && player.chapterId != Sprite2.ACT_STAND_2
                            && player.chapterId != Sprite2.ACT_SKILL_3
                            && player.chapterId != Sprite2.ACT_SKILL_4
                            && !player.action) {
                        if (isPlaying) {
                            isPlaying = false;
                        }
                        if (player.facingRight) {
                            player.changeAct(Sprite2.ACT_IDLE);
                        } else {
                            player.changeAct(Sprite2.ACT_IDLE_2);
                        }
                    }
                }
            }
        }

        // Pushed back opposite to the facing direction
        if (player.chapterId == Sprite2.ACT_SKILL_3 || player.chapterId == Sprite2.ACT_SKILL_4) {
            if (player.animator.animState < 2) {
                player.speed = 10;
                if (player.facingRight) {
                    player.moveDir = 2;
                    if (canMoveTo2(player)) {
                        moveCamera(2);
                    }
                } else {
                    player.moveDir = 3;
                    if (canMoveTo2(player)) {
                        moveCamera(3);
                    }
                }
            } else {
                player.speed = 5;
            }
            player.action = false;

            if (player.animator.animDone) {
                if (player.facingRight) {
                    player.changeAct(Sprite2.ACT_IDLE);
                } else {
                    player.changeAct(Sprite2.ACT_IDLE_2);
                }
            }
        }
        // The stand acts drift the same way as the knockback, at whatever speed is already set,
        // and return to idle when their animation ends.
        if (player.chapterId == Sprite2.ACT_STAND || player.chapterId == Sprite2.ACT_STAND_2) {
            if (player.facingRight) {
                player.moveDir = 2;
                if (canMoveTo2(player)) {
                    moveCamera(2);
                }
            } else {
                player.moveDir = 3;
                if (canMoveTo2(player)) {
                    moveCamera(3);
                }
            }
            player.action = false;

            if (player.animator.animDone) {
                if (player.facingRight) {
                    player.changeAct(Sprite2.ACT_IDLE);
                } else {
                    player.changeAct(Sprite2.ACT_IDLE_2);
                }
            }
        }

        // Movement and hit box of the current attack
        if (player.chapterId == Sprite2.ACT_COMBO_1 || player.chapterId == Sprite2.ACT_COMBO_1_2) {
            player.speed = 4;
            if (player.facingRight) {
                player.moveDir = 3;
            } else {
                player.moveDir = 2;
            }
            if (!canAct(player)) {
                player.speed = 0;
            }
            if (!canMoveTo2(player)) {
                player.speed = 0;
            }
            if (player.animator.animState == 1 && canMoveTo2(player)) {
                if (player.facingRight) {
                    moveCamera(3);
                } else {
                    moveCamera(2);
                }
            }
            // hitPending makes the hit area spawn once per attack, even if frame 1 lasts several
            // ticks. Example: facing right at x 100 gives spawnProjectile(1, 136, y, 72, 16).
            if (player.animator.animState == 1 && player.hitPending) {
                int skillRange = 72;
                int skillRangeV = 16;
                int[] offsetByDirX = {36, -36};
                int direction = player.facingRight ? 0 : 1;
                spawnProjectile(1, player.x + offsetByDirX[direction], player.y, skillRange, skillRangeV);
                player.hitPending = false;
            }
        } else
        if (player.chapterId == Sprite2.ACT_COMBO_2 || player.chapterId == Sprite2.ACT_COMBO_2_2) {
            player.speed = 4;
            if (player.facingRight) {
                player.moveDir = 3;
            } else {
                player.moveDir = 2;
            }
            if (!canAct(player)) {
                player.speed = 0;
            }
            if (!canMoveTo2(player)) {
                player.speed = 0;
            }
            if (player.animator.animState == 1 && canMoveTo2(player)) {
                if (player.facingRight) {
                    moveCamera(3);
                } else {
                    moveCamera(2);
                }
            }
            if (player.animator.animState == 1 && player.hitPending) {
                int skillRange = 64;
                int skillRangeV = 16;
                int[] offsetByDirX = {32, -32};
                int direction = player.facingRight ? 0 : 1;
                spawnProjectile(1, player.x + offsetByDirX[direction], player.y, skillRange, skillRangeV);
                player.hitPending = false;
            }
        } else
        if (player.chapterId == Sprite2.ACT_COMBO_4 || player.chapterId == Sprite2.ACT_COMBO_4_2) {
            // The 20-point special's timer is cleared here once this combo finisher's animation
            // completes.
            if (powerupShieldTimer > 0 && player.animator.animDone) {
                powerupShieldTimer = 0;
            }
            // Blinks on alternate frames during frames 3 to 5
            if (player.animator.animState != 3 && player.animator.animState != 4 && player.animator.animState != 5) {
                blinkOffset = 0;
            } else if (isInputLocked % 2 == 0) {
                blinkOffset = 3;
            } else {
                blinkOffset = 0;
            }
            player.speed = 4;
            if (player.facingRight) {
                player.moveDir = 3;
            } else {
                player.moveDir = 2;
            }
            if (!canAct(player)) {
                player.speed = 0;
            }
            if (!canMoveTo2(player)) {
                player.speed = 0;
            }
            // The finisher scrolls the view on frames 1, 2 and 3 and strikes on frame 3, later
            // than the other stages.
            if ((player.animator.animState == 1
                    || player.animator.animState == 2 || player.animator.animState == 3)
                    && canMoveTo2(player)) {
                if (player.facingRight) {
                    moveCamera(3);
                } else {
                    moveCamera(2);
                }
            }
            if (player.animator.animState == 3 && player.hitPending) {
                int skillRange = 96;
                int skillRangeV = 16;
                int[] offsetByDirX = {16, -16};
                int direction = player.facingRight ? 0 : 1;
                spawnProjectile(1, player.x + offsetByDirX[direction], player.y, skillRange, skillRangeV);
                player.hitPending = false;
            }
        } else
        if (player.chapterId == Sprite2.ACT_COMBO_3 || player.chapterId == Sprite2.ACT_COMBO_3_2) {
            // This stage sets no speed or direction of its own, so the values from the previous
            // tick stay in place.
            if (player.animator.animState == 1 && player.hitPending) {
                int skillRange = 48;
                int skillRangeV = 16;
                int[] offsetByDirX = {24, -24};
                int direction = player.facingRight ? 0 : 1;
                spawnProjectile(1, player.x + offsetByDirX[direction], player.y, skillRange, skillRangeV);
                player.hitPending = false;
            }
        } else
        if (player.chapterId == Sprite2.ACT_DIAG_25 || player.chapterId == Sprite2.ACT_DIAG_26) {
            // The 50-point special strikes once on frame 1 with a 240 by 320 area, much larger
            // than any combo hit.
            if (player.animator.animState == 1 && player.hitPending) {
                int skillRange = 240;
                int skillRangeV = 320;
                int[] offsetByDirX = {24, -24};
                int direction = player.facingRight ? 0 : 1;
                spawnProjectile(1, player.x + offsetByDirX[direction], player.y, skillRange, skillRangeV);
                player.hitPending = false;
            }
        } else
        if (player.chapterId == Sprite2.ACT_STRIKE || player.chapterId == Sprite2.ACT_STRIKE_2) {
            player.speed = 4;
            if (player.facingRight) {
                player.moveDir = 3;
            } else {
                player.moveDir = 2;
            }
            if (!canAct(player)) {
                player.speed = 0;
            }
            if (!canMoveTo2(player)) {
                player.speed = 0;
            }
            if (player.animator.animState == 1 && canMoveTo2(player)) {
                if (player.facingRight) {
                    moveCamera(3);
                } else {
                    moveCamera(2);
                }
            }
            if (player.animator.animState == 1 && player.hitPending) {
                int skillRange = 80;
                int skillRangeV = 16;
                int[] offsetByDirX = {40, -40};
                int direction = player.facingRight ? 0 : 1;
                spawnProjectile(1, player.x + offsetByDirX[direction], player.y, skillRange, skillRangeV);
                player.hitPending = false;
            }
        } else
        if (player.chapterId == Sprite2.ACT_DIAG_27 || player.chapterId == Sprite2.ACT_DIAG_28) {
            // Speed is not set here, only zeroed when blocked, and the hit lands on frame 2 with a
            // 70 by 20 area offset 44 ahead.
            if (player.facingRight) {
                player.moveDir = 3;
            } else {
                player.moveDir = 2;
            }
            if (!canMoveTo2(player)) {
                player.speed = 0;
            }
            if (player.animator.animState == 1 && canMoveTo2(player)) {
                if (player.facingRight) {
                    moveCamera(3);
                } else {
                    moveCamera(2);
                }
            }
            if (player.animator.animState == 2 && player.hitPending) {
                int skillRange = 70;
                int skillRangeV = 20;
                int[] offsetByDirX = {44, -44};
                int direction = player.facingRight ? 0 : 1;
                spawnProjectile(1, player.x + offsetByDirX[direction], player.y, skillRange, skillRangeV);
                player.hitPending = false;
            }
        } else {
            // Any act not listed above resets speed to the default of 5.
            player.speed = 5;
        }
    }

    // False when the camera sits at either end of the map and the player is too close to that edge
    private boolean canAct(Sprite2 other) {
        // Left end: cameraX3 is 0 and player.limitY is below 20. Right end: cameraX3 equals 240
        // minus the product and player.x + 50 exceeds it. Example: mapTileCount 30 and kindOfNpc
        // 16 give 480, so at camera -240 lunges stop once x passes 430.
        if (cameraX3 == 0 && player.limitY < 20 || cameraX3 == 240 - mapTileCount * kindOfNpc && mapTileCount * kindOfNpc < player.x + 50) {
            return false;
        }
        return true;
    }

    /**
     * Returns the squared distance without a square root, so callers compare it with a squared
     * radius. Example: player (4, 8) and other (10, 0) give 36 + 64 = 100. Differences beyond
     * about 46340 overflow int.
     */
    private int distanceSquared(Sprite2 other) {
        return (other.x - player.x) * (other.x - player.x) + (other.y - player.y) * (other.y - player.y);
    }

    /**
     * Only the y difference counts. Example: y values 30 and 20 give 100, whatever the x values
     * are.
     */
    private int verticalDistanceSquared(Sprite2 other) {
        return (other.y - player.y) * (other.y - player.y);
    }

    /**
     * When hitsObstacle reports contact, the other sprite is turned to face opposite to the
     * player's facing. Only one of the two ifs applies, because the first changes the other sprite
     * and not the player.
     */
    private void alignFacing(Sprite2 other) {
        if (hitsObstacle(other)) {
            if (!player.facingRight) {
                other.moveDir = 3;
                other.facingRight = true;
            }
            if (player.facingRight) {
                other.moveDir = 2;
                other.facingRight = false;
            }
        }
    }

    private void drawSprite(Sprite2 other, int effectId) {
        // other.x / 16 truncates toward zero, so the test holds for x of 384 and above.
        if (other.x / 16 >= 24) {
            spawnEffect(effectId, other.x, other.y, 1, 10);
        } else {
            spawnEffect(effectId, other.x, other.y, 1, 10);
        }
    }
}

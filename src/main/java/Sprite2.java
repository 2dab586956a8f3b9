/*
 * Holds the state of one game entity and the rules that move, aim, hit-test and draw it. The kind
 * value chosen through configure selects a table of stats and box sizes. Movement methods change
 * posX/posY (and sometimes targetX/targetY) by stepX/stepY. faceTarget and faceTargetSimple derive
 * facingRight and direction from another entity's position, and the stepping methods then read
 * those fields. Animation and drawing go through the Sprite held in animator, which tick,
 * changeAnimation and the paint methods call into. drawDamageNumber animates a floating damage
 * value using counters kept on the entity and the static Game.paused flag.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Almost every field is public and non-final, so code outside this class can read and set them
 * directly. The methods here cover per-kind setup, stepping, facing, hit boxes and drawing.
 */
public class Sprite2
{
  /**
   * Indexed by charLevel - 1, with 30 entries. The last value repeats, so the final two levels
   * share 210000.
   */
  public static final int[] levelThresholds = {
    420, 500, 700, 940,
    1220, 1460, 1700, 2020, 2500,
    3200, 3800, 4500, 5300,
    5900, 6700, 7700, 8900,
    10000, 30000, 40000, 60000,
    80000, 90000, 100000, 110000,
    150000, 170000, 200000, 210000,
    210000
  };
 
  /**
   * Each KIND_n holds the value n. These fields are static but not final, so they are not
   * compile-time constants and cannot be used as switch case labels; configure switches on plain
   * numbers instead.
   */
  public static int KIND_0=0;
  public static int KIND_1=1;
  public static int KIND_2=2;
  public static int KIND_3=3;
  public static int KIND_4=4;
  public static int KIND_5=5;
  public static int KIND_6=6;
  public static int KIND_7=7;
  public static int KIND_8=8;
  public static int KIND_9=9;
  public static int KIND_10=10;
  public static int KIND_11=11;
  public static int KIND_12=12;
  public static int KIND_13=13;
  public static int KIND_14=14;
  public static int KIND_15=15;
  public static int KIND_16=16;
  public static int KIND_17=17;
  public static int KIND_18=18;
  public static int KIND_19=19;
  public static int KIND_20=20;
  public static int KIND_21=21;
  public static int KIND_22=22;
  public static int KIND_23=23;
  public static int KIND_24=24;
  public static int KIND_25=25;
  public static int KIND_26=26;
  public static int KIND_27=27;
  public static int KIND_28=28;
  public static int KIND_29=29;
  public static int KIND_30=30;
  public static int KIND_31=31;
  public static int KIND_32=32;
  public static int KIND_33=33;
  public static int KIND_34=34;
  public static int KIND_35=35;
  public static int KIND_36=36;
  public static int KIND_37=37;
  public static int KIND_38=38;
  public static int KIND_39=39;
  /**
   * These repeat values already held by KIND_20 to KIND_27, so a value equal to one of them also
   * equals the matching KIND constant.
   */
  public static int ALT_KIND_20=20;
  public static int ALT_KIND_21=21;
  public static int ALT_KIND_22=22;
  public static int ALT_KIND_23=23;
  public static int ALT_KIND_26=26;
  public static int ALT_KIND_27=27;
  public static int ALT2_KIND_20=20;
  public static int ALT2_KIND_21=21;
  
  // Role animation ids of the player's acts: the even id faces right, the odd one left.
  public static int ACT_IDLE=0;
  /**
   * The ids are not contiguous. Nothing named here covers 14 to 17, 24, 25 or 28 to 30.
   */
  public static int ACT_IDLE_2=1;
  public static int ACT_WALK=2;
  public static int ACT_WALK_2=3;
  public static int ACT_COMBO_1=4;
  public static int ACT_COMBO_1_2=5;
  public static int ACT_COMBO_2=6;
  public static int ACT_COMBO_2_2=7;
  public static int ACT_COMBO_4=8;
  public static int ACT_COMBO_4_2=9;
  public static int ACT_COMBO_3=10;
  public static int ACT_COMBO_3_2=11;
  public static int ACT_SKILL_3=12;
  public static int ACT_SKILL_4=13;
  public static int ACT_SKILL_1=18;
  public static int ACT_SKILL_2=19;
  public static int ACT_DIAG_25=20;
  public static int ACT_DIAG_26=21;
  public static int ACT_STRIKE=22;
  public static int ACT_STRIKE_2=23;
  public static int ACT_DIAG_27=26;
  public static int ACT_DIAG_28=27;
  public static int ACT_STAND=31;
  public static int ACT_STAND_2=32;
  /**
   * Holds 6, the same value as ACT_COMBO_2.
   */
  public static int KIND_COMBO_START=6;

  public static int DIR_0_ALT=0;
  
  
  /**
   * changeAnimation compares animationId against DIR_10 and DIR_11, so the values 10 and 11 act as
   * animation ids there.
   */
  public static int DIR_0=0;
  public static int DIR_1=1;
  public static int DIR_2=2;
  public static int DIR_3=3;
  public static int DIR_4=4;
  public static int DIR_5=5;
  public static int DIR_6=6;
  public static int DIR_7=7;
  public static int DIR_8=8;
  public static int DIR_9=9;
  public static int DIR_10=10;
  public static int DIR_11=11;
  public static int DIR_12=12;
  public static int DIR_13=13;
  
  /**
   * Several of these share values. The _B and _C variants of 16 and 17 are equal to each other and
   * to KIND_16 and KIND_17.
   */
  public static int KIND_141=141;
  public static int KIND_151=151;
  public static int KIND_16_B=16;
  public static int KIND_17_B=17;
  public static int KIND_16_C=16;
  public static int KIND_17_C=17;
  public static int KIND_14_B=14;
  public static int KIND_15_B=15;
  public int auxS;
  /**
   * Set to 0 by configure for kinds 5, 6, 9, 12, 13 and 15. Other kinds keep whatever value they
   * already had.
   */
  public int attacksResolved = 0;
  public int specialMoveState = 0;
  /**
   * Cleared by configure only for kind 0.
   */
  boolean levelUpPending = false;
  /**
   * Both constructors set this to -1, which replaces the 0 given here.
   */
  int savedIndex = 0;
  public int maxRange;
  public int skillDamage;
  /**
   * Both constructors and reset set this to -1.
   */
  public int respawnState = -1;
  public static final int CAP_100 = 100;
  /**
   * reset moves posX/posY back to startX/startY. setPosition does not change them, so they stay 0
   * unless assigned directly.
   */
  public int startX = 0;
  public int startY = 0;
  public int pathStep = 0;
  public int hitScreenY = 0;
  public int hitScreenX = 0;
  public int slotIndex;
  boolean flagB = false;
  public boolean pausedFlag = false;
  public static final int LIMIT_10 = 10;
  public int pendingAction = 0;
  public boolean flagC = false;
  public boolean flagD = false;
  public boolean flagE = false;
  public boolean flagF = false;
  public boolean flagG = false;
  public boolean isReeling = false;
  public boolean flagI = false;
  public boolean isRetreating = false;
  public boolean hitAreaPending = false;
  // 1 while an enemy attack animation has started but not resolved.
  public int attackStarted = 0;
  // Holds the player until frame 1 of ACT_SKILL_1 or ACT_SKILL_2.
  public boolean actionLock = false;
  /**
   * Cleared by configure only for kind 0, together with resetCount and lastDamage.
   */
  public int delayTicks = 0;
  public int resetCount = 0;
  public int variantIndex = 0;
  public boolean flagL = false;
  public boolean flagM = false;
  public int currentMp = 0;
  /**
   * Holds the id last passed to changeAnimation. That method compares against it to decide whether
   * to restart the animator.
   */
  public int animationId;
  /**
   * Most configure branches set this to true. setDirectionSaved sets it to false when it records a
   * position.
   */
  public boolean canMove;
  public int subIndex;
  public int menuIndex;
  public int menuLimit;
  public int chaseRange;
  public int extraCount;
  public int auxA;
  public int strikeRange;
  /**
   * Filled by setDirectionSaved with the position at the time of the call.
   */
  public int savedX;
  public int savedY;
  /**
   * A second position, moved only by setPosition and stepTowardBounds. stepTowardBounds checks its
   * bounds against these values, not against posX/posY.
   */
  public int targetX;
  public int targetY;
  /**
   * containsPoint treats this point as the centre of the box, while overlaps treats it as the
   * top-left corner. paintInternal adds it to the camera offset.
   */
  public int posX;
  public int posY;
  /**
   * paintInternal adds this to the camera y to place the ground ellipse, independent of posY.
   */
  public int offsetY;
  /**
   * containsPoint uses half of each size around the centre (width >> 1). overlaps uses the full
   * size from the corner.
   */
  public int width;
  public int height;
  public int velX;
  public int velY;
  public int auxB;
  /**
   * tick counts it up and sets it back to 0 once it passes 500, so it cycles through 1 to 500 and
   * then 0. changeAnimation sets it to 0 whenever it restarts an animation.
   */
  public int tickCounter;
  /**
   * This is the number drawDamageNumber prints.
   */
  public int lastDamage = 0;
  /**
   * reset copies maxHp into this field. Every configure branch that sets one of the two sets the
   * other to the same final value.
   */
  public int currentHp;
  public int maxHp;
  public int limitX;
  public int limitY;
  public int rowIndex;
  public int radius;
  /**
   * Used only by kind 0. expToLevel is read from levelThresholds at index charLevel - 1.
   */
  public int expPoints;
  public int expToLevel;
  public int auxC;
  public int charLevel;
  public int startFrame;
  /**
   * Kind 0 sets attackStat and attackBase (and defenseStat and defenseBase) to equal values. Other
   * kinds set only the Stat fields.
   */
  public int attackStat;
  public int attackBase;
  public int defenseStat;
  public int defenseBase;
  /**
   * Selects the configure branch. tick and paintInternal also test it against 1, 4, MODE_50 and
   * MODE_111.
   */
  public int kind;
  public int stepSpeedY;
  /**
   * The distance moved per step by all the stepping methods. Kinds whose configure branch does not
   * set these keep their earlier values, or the int default of 0 on a new object.
   */
  public int stepX;
  public int stepY;
  public int auxD;
  public int retreatTicks;
  /**
   * stepByDirection uses these codes: 0 decreases posY, 1 increases posY, 2 decreases posX, 3
   * increases posX. faceTarget uses the same codes.
   */
  public byte direction;
  public boolean flagN;
  public boolean flagO;
  static final byte MODE_0 = 0;
  static final byte MODE_1 = 1;
  static final byte MODE_2 = 2;
  static final byte MODE_3 = 3;
  /**
   * The suffix on MODE_5 to MODE_36 does not equal the stored value (MODE_5 holds 1, MODE_13 holds
   * 7, MODE_34 holds 33). From MODE_37 on, the suffix and the value match.
   */
  public static final byte MODE_ZERO = 0;
  public static final byte MODE_5  = 1;
  public static final byte MODE_6 = 2;
  public static final byte MODE_7 = 3;
  public static final byte MODE_8 = 4;
  public static final byte MODE_9 = 5;
  public static final byte MODE_10 = 6;
  public static final byte MODE_11 = 8;
  public static final byte MODE_12 = 9;
  public static final byte MODE_13 = 7;
  public static final byte MODE_14 = 10;
  public static final byte MODE_15 = 11;
  public static final byte MODE_16 = 12;
  public static final byte MODE_17 = 13;
  public static final byte MODE_18 = 14;
  public static final byte MODE_19 = 15;
  public static final byte MODE_20 = 16;
  public static final byte MODE_21 = 17;
  public static final byte MODE_22 = 18;
  public static final byte MODE_23 = 19;
  public static final byte MODE_24 = 20;
  public static final byte MODE_25 = 21;
  public boolean flagP;
  public static final byte MODE_26 = 22;
  public static final byte MODE_27 = 23;
  public static final byte MODE_28 = 24;
  public static final byte MODE_29 = 25;
  public static final byte MODE_30 = 26;
  public static final byte MODE_31 = 27;
  public static final byte MODE_32 = 28;
  public static final byte MODE_33 = 29;
  public static final byte MODE_34 = 33;
  public static final byte MODE_35 = 34;
  public static final byte MODE_36 = 35;
  public static final byte MODE_37 = 37;
  public static final byte MODE_38 = 38;
  public static final byte MODE_39 = 39;
  public static final byte MODE_40 = 40;
  public static final byte MODE_41 = 41;
  public static final byte MODE_42 = 42;
  public static final byte MODE_43 = 43;
  public static final byte MODE_44 = 44;
  public static final byte MODE_45 = 45;
  public static final byte MODE_46 = 46;
  public static final byte MODE_47 = 47;
  public static final byte MODE_48 = 48;
  public static final byte MODE_49 = 49;
  public static final byte MODE_50 = 50;
  public static final byte MODE_51 = 51;
  public static final byte MODE_52 = 52;
  public static final byte MODE_53 = 53;
  public static final byte MODE_54 = 54;
  public static final byte MODE_55 = 55;
  public static final byte MODE_57 = 57;
  public static final byte MODE_58 = 58;
  public static final byte MODE_60 = 60;
  public int auxF;
  public int auxG;
  public int auxH;
  public int auxI;
  public int auxJ;
  public int auxK;
  public int auxL;
  public int auxM;
  public int auxN;
  /**
   * tick skips the animator for an entity whose kind equals this value, and paintInternal draws
   * nothing for it.
   */
  public static final byte MODE_111 = 111;
  public int auxO = 0;
  public static final int FRAME_5 = 5;
  public static final int FRAME_20 = 20;
  /**
   * When false, tick and paintInternal do nothing, and containsPoint returns true for any point.
   */
  public boolean active = false;
  public int aiMode;
  /**
   * Only the constructor that takes a Level creates this. Every method that calls through it needs
   * it to be non-null.
   */
  public Sprite animator = null;
  public boolean flagQ;
  public boolean flagR;
  public int auxQ;
  public int turnRemapped;
  /**
   * Written by faceTarget and faceTargetSimple. Read by stepBack, stepForward,
   * setDirectionFromFacing and drawDamageNumber.
   */
  public boolean facingRight = true;
  int auxS2 = 0;
  int actionRoll = 0;
  boolean flagS = false;
  int auxU = 0;
  int auxV = 0;
  public boolean flagT = false;
  public boolean flagU = false;
  public int specialAttackState;
  public boolean flagV = false;
  /**
   * drawDamageNumber draws only while this is true, and clears it when hitStep passes 8.
   */
  boolean damageNumberShown = false;
  /**
   * hitFrame alternates between 0 and 1. hitStep counts the stage of the floating number from 0 to
   * 8.
   */
  int hitFrame = 0;
  int hitStep = 0;

  /**
   * Builds the animator before calling configure, with animation 0 and frame 0 set on it, so the
   * entity is ready to draw right away. configure runs before setPosition, so the position set
   * there is not affected by the kind. Both posX/posY and targetX/targetY end at the origin, and
   * tickCounter is set to 0 last.
   */
  public Sprite2(int kind, Level level)
  {
    this.auxS2 = 0;
    
    this.startX = 0;
    this.startY = 0;
    this.respawnState = -1;
    this.velX = 0;
    this.velY = 0;
    this.savedIndex = -1;
    this.pendingAction = 0;
    this.pausedFlag = false;
    this.flagB = false;
    this.flagL = false;
    
    animationId = 0;
    auxD = 0;
    
    // The null assignment is replaced by the new Sprite on the next step.
    animator = null; 
    animator = new Sprite( level );
    animator.setOffset( 0, 0 );
    animator.setAnimation( 0 );
    animator.setFrame( 0 );
    // Applies the kind-specific stats. Fields that the branch does not touch keep the values
    // assigned above or their declared defaults.
    configure( kind );
    setPosition( 0, 0 );
    tickCounter = 0;
  }
  
  /**
   * This variant leaves animator null, so tick, reset, changeAnimation, setFrameIndex, isAtEnd and paint
   * would throw until an animator is assigned.
   */
  public Sprite2(int kind) {
	  
	    // Resets the same fields as the Level constructor apart from flagB, which keeps its
	    // declared false.
	    this.auxS2 = 0;
	    
	    this.startX = 0;
	    this.startY = 0;
	    this.respawnState = -1;
	    this.velX = 0;
	    this.velY = 0;
	    this.savedIndex = -1;
	    this.pendingAction = 0;
	    this.pausedFlag = false;
	    this.flagL = false;
	    
	    animationId = 0;
	    auxD = 0;
	    
	    animator = null; 
	   
	    // configure does not touch animator, so it runs even though animator is null here.
	    configure( kind );
	    setPosition( 0, 0 );
	    tickCounter = 0;
	  }

  /**
   * Can be called again on an existing entity to change its kind. The flags below are cleared for
   * every kind first. Each case then overwrites only the fields it lists, so stats from an earlier
   * kind remain where the new branch is silent. Kinds with no case (10, 11, 14, 16, 30 to 32, 36,
   * 49, 56, 59, and anything above 60, including 111) get only the flag reset and the new kind
   * value.
   */
  public void configure(int kind)
  {
    flagS = false;
    flagT = false;
    flagU = false;
    flagM = false;
    this.kind = kind;
    
    isReeling = false;
    flagI = false;
    isRetreating = false;
    flagQ = false;
    flagR = false;
    actionRoll = 0;
    switch (kind)
    {
    // Only this branch sets experience, level, MP, attackBase, defenseBase, rowIndex,
    // limitX/limitY, stepSpeedY, maxRange, skillDamage and radius.
    case 0:
      levelUpPending = false;
      delayTicks = 0;
      resetCount = 0;
      lastDamage = 0;
      
      this.active = true;
      this.canMove = true;
      this.flagV = false;
      
      this.charLevel = 1;
      this.expPoints = 0;
      // Kind 0 starts at charLevel 1, which reads entry 0 (420). A charLevel of 0 or above 30
      // would be out of range.
      this.expToLevel = levelThresholds[(this.charLevel - 1)];
      // maxHp and limitX start at the same value, 1000.
      this.maxHp = 1000;
      this.limitX = 1000;
      // currentHp starts equal to maxHp. reset later restores currentHp from maxHp, so the two must agree
      // for each kind.
      this.currentHp = this.maxHp;
      this.rowIndex = 50;
      this.limitY = 50;
      this.stepSpeedY = 20;
      this.maxRange = 500;
      this.skillDamage = 1000;
      this.radius = 100;
      this.attackStat = 600;
      this.attackBase = 600;
      this.defenseStat = 20;
      this.defenseBase = 20;
      this.currentMp = 100;
      this.startFrame = 0;
      this.width = 24;
      this.height = 12;
      this.stepX = 5;
      this.stepY = 3;
      this.direction = 1;
      break;
    // tick and paintInternal skip the animator for kind 1, so this kind moves and hit-tests
    // without drawing a frame.
    case 1: 
      this.active = true;
      this.canMove = true;
      this.maxHp = 1;
      this.currentHp = 1;
      this.width = 32;
      this.height = 32;
      this.direction = 1;
      break;
    // maxHp and currentHp are set twice, and the second pair wins, leaving 250.
    case 2: 
      // Kind 2 starts inactive, so tick and paintInternal skip it and containsPoint accepts any
      // point until active is set.
      this.active = false;
      this.maxHp = 1;
      this.currentHp = 1;
      this.maxHp = 250;
      this.currentHp = 250;
      this.width = 16;
      this.height = 16;
      this.stepX = 0;
      this.stepY = 0;
      this.direction = 2;
      break;
    case 3: 
      this.active = true;
      this.canMove = true;
      this.charLevel = 2;
      this.isReeling = false;
      this.maxHp = 3000;
      this.currentHp = 3000;
      this.attackStat = 60;
      this.defenseStat = 10;
      this.aiMode = 0;
      this.auxQ = 0;
      this.width = 8;
      this.height = 8;
      this.strikeRange = 32;
      this.chaseRange = 120;
      this.stepX = 3;
      this.stepY = 2;
      this.direction = 1;
      break;
    // Like kind 1, kind 4 is never animated or drawn by tick and paintInternal. It does set
    // attackStat and defenseStat.
    case 4: 
      this.attackStat = 80;
      this.defenseStat = 40;
      this.active = true;
      this.canMove = true;
      this.maxHp = 1;
      this.currentHp = 1;
      this.width = 80;
      this.height = 24;
      this.direction = 1;
      break;
    // Only this branch clears specialAttackState, auxF, auxL and auxM.
    case 5: 
      this.specialAttackState = 0;
      this.auxF = 0;
      this.active = true;
      this.canMove = true;
      this.charLevel = 2;
      this.isReeling = false;
      this.maxHp = 8000;
      this.currentHp = 8000;
      this.attacksResolved = 0;
      this.auxL = 0;
      this.auxM = 0;
      this.attackStat = 100;
      this.defenseStat = 40;
      this.aiMode = 0;
      this.auxQ = 0;
      this.width = 32;
      this.height = 16;
      this.strikeRange = 72;
      this.chaseRange = 240;
      this.stepX = 5;
      this.stepY = 3;
      this.direction = 1;
      break;
    case 6:  
      this.active = true;
      this.canMove = true;
      this.charLevel = 2;
      this.isReeling = false;
      this.maxHp = 2000;
      this.currentHp = 2000;
      this.attackStat = 44;
      this.defenseStat = 20;
      this.aiMode = 0;
      this.auxQ = 0;
      this.attacksResolved = 0;
      this.width = 8;
      this.height = 8;
      this.strikeRange = 32;
      // chaseRange 0 sets this kind apart from the other enemy kinds here, whose ranges run from
      // 120 to 500.
      this.chaseRange = 0;
      this.extraCount = 0;
      this.stepX = 3;
      this.stepY = 2;
      this.direction = 1;
      break;
    case 7:  
      this.active = true;
      this.canMove = true;
      this.charLevel = 2;
      this.isReeling = false;
      this.maxHp = 20000;
      this.currentHp = 20000;
      this.attackStat = 200;
      this.defenseStat = 60;
      this.aiMode = 0;
      this.auxQ = 0;
      this.width = 20;
      this.height = 8;
      this.strikeRange = 32;
      this.chaseRange = 200;
      this.stepX = 5;
      this.stepY = 3;
      this.direction = 1;
      break;
    case 8:  
      this.active = true;
      this.canMove = true;
      this.charLevel = 2;
      this.isReeling = false;
      this.maxHp = 5000;
      this.currentHp = 5000;
      this.attackStat = 70;
      this.defenseStat = 20;
      this.aiMode = 0;
      this.auxQ = 0;
      this.width = 8;
      this.height = 8;
      this.strikeRange = 32;
      this.chaseRange = 120;
      this.stepX = 3;
      this.stepY = 2;
      this.direction = 1;
      break;
    case 9:  
      this.active = true;
      this.canMove = true;
      this.charLevel = 2;
      this.isReeling = false;
      this.maxHp = 2000;
      this.currentHp = 2000;
      this.attackStat = 30;
      this.defenseStat = 30;
      this.aiMode = 0;
      this.auxQ = 0;
      this.attacksResolved = 0;
      this.width = 9;
      this.height = 8;
      this.strikeRange = 100;
      this.chaseRange = 120;
      this.stepX = 3;
      this.stepY = 2;
      this.direction = 1;
      break;
    case 12: 
      this.active = true;
      this.canMove = true;
      this.charLevel = 2;
      this.isReeling = false;
      this.maxHp = 4000;
      this.currentHp = 4000;
      this.attackStat = 80;
      this.defenseStat = 40;
      this.aiMode = 0;
      this.auxQ = 0;
      this.attacksResolved = 0;
      this.width = 9;
      this.height = 8;
      this.strikeRange = 32;
      this.chaseRange = 120;
      this.menuIndex = 0;
      this.menuLimit = 100;
      this.stepX = 3;
      this.stepY = 2;
      this.direction = 1;
      break;
    case 13:  
      this.active = true;
      this.canMove = true;
      this.charLevel = 2;
      this.isReeling = false;
      this.maxHp = 4000;
      this.currentHp = 4000;
      this.attackStat = 60;
      this.defenseStat = 50;
      this.aiMode = 0;
      this.auxQ = 0;
      this.attacksResolved = 0;
      this.width = 9;
      this.height = 8;
      this.strikeRange = 32;
      this.chaseRange = 120;
      this.menuIndex = 0;
      this.menuLimit = 100;
      this.stepX = 3;
      this.stepY = 2;
      this.direction = 1;
      break;
    case 15: 
      this.active = true;
      this.canMove = true;
      this.charLevel = 2;
      this.isReeling = false;
      this.maxHp = 4500;
      this.currentHp = 4500;
      this.attackStat = 40;
      this.defenseStat = 5;
      this.aiMode = 0;
      this.auxQ = 0;
      this.attacksResolved = 0;
      this.width = 9;
      this.height = 8;
      this.strikeRange = 32;
      this.chaseRange = 500;
      this.menuIndex = 0;
      this.menuLimit = 100;
      this.stepX = 3;
      this.stepY = 2;
      this.direction = 1;
      break;
    case 17: 
      this.active = true;
      this.canMove = true;
      this.charLevel = 2;
      this.isReeling = false;
      this.maxHp = 4000;
      this.currentHp = 4000;
      this.attackStat = 80;
      this.defenseStat = 40;
      this.aiMode = 0;
      this.auxQ = 0;
      this.width = 24;
      this.height = 8;
      this.strikeRange = 100;
      this.chaseRange = 120;
      this.stepX = 8;
      this.stepY = 2;
      this.direction = 1;
      break;
    case 18: 
      this.active = true;
      this.canMove = true;
      this.charLevel = 2;
      this.isReeling = false;
      this.maxHp = 400;
      this.currentHp = 400;
      this.attackStat = 250;
      this.defenseStat = 40;
      this.aiMode = 0;
      this.auxQ = 0;
      this.width = 64;
      this.height = 16;
      this.strikeRange = 100;
      this.chaseRange = 120;
      this.stepX = 8;
      this.stepY = 2;
      this.direction = 1;
      break;
    case 19: 
      this.active = true;
      this.canMove = true;
      this.charLevel = 2;
      this.isReeling = false;
      this.maxHp = 400;
      this.currentHp = 400;
      this.attackStat = 200;
      this.defenseStat = 40;
      this.aiMode = 0;
      this.auxQ = 0;
      this.width = 24;
      this.height = 12;
      this.strikeRange = 100;
      this.chaseRange = 120;
      this.stepX = 8;
      this.stepY = 2;
      this.direction = 1;
      break;
    // Unlike most branches from 21 on, this one sets height to 0.
    case 20: 
      this.active = true;
      this.canMove = true;
      this.width = 60;
      this.height = 0;
      this.maxHp = 250;
      this.currentHp = 250;
      break;
    case 21:  
      this.active = true;
      this.canMove = true;
      this.flagP = false;
      this.maxHp = 250;
      this.currentHp = 250;
      this.width = 28;
      this.height = 8;
      break;
    case 22:
      this.active = true;
      this.canMove = true;
      this.maxHp = 250;
      this.currentHp = 250;
      this.width = 50;
      this.height = 8;
      this.subIndex = 0;
      break;
    case 23: 
      this.active = true;
      this.canMove = true;
      this.maxHp = 250;
      this.currentHp = 250;
      this.width = 30;
      this.height = 8;
      break;
    case 24: 
      this.active = true;
      this.canMove = true;
      this.maxHp = 250;
      this.currentHp = 250;
      this.width = 60;
      this.height = 8;
      break;
    case 25:  
      this.active = true;
      this.canMove = true;
      this.maxHp = 250;
      this.currentHp = 250;
      this.width = 37;
      this.height = 8;
      this.subIndex = 0;
      break;
    case 26:  
      this.active = true;
      this.canMove = true;
      this.maxHp = 250;
      this.currentHp = 250;
      this.width = 37;
      this.height = 8;
      this.subIndex = 0;
      break;
    case 27: 
      this.active = true;
      this.canMove = true;
      this.maxHp = 250;
      this.currentHp = 250;
      this.width = 30;
      this.height = 8;
      this.subIndex = 0;
      break;
    case 28: 
      this.active = true;
      this.canMove = true;
      this.maxHp = 250;
      this.currentHp = 250;
      this.width = 157;
      this.height = 8;
      break;
    case 29: 
      this.active = true;
      this.canMove = true;
      this.maxHp = 250;
      this.currentHp = 250;
      this.width = 130;
      this.height = 8;
      break;
    case 33: 
      this.active = true;
      this.canMove = true;
      this.maxHp = 250;
      this.currentHp = 250;
      this.width = 64;
      this.height = 8;
      break;
    case 34: 
      this.active = true;
      this.canMove = true;
      this.maxHp = 250;
      this.currentHp = 250;
      this.width = 64;
      this.height = 8;
      break;
    case 35: 
      this.active = true;
      this.canMove = true;
      this.width = 10;
      this.height = 10;
      this.maxHp = 250;
      this.currentHp = 250;
      break;
    case 37: 
      this.active = true;
      this.canMove = true;
      this.maxHp = 250;
      this.currentHp = 250;
      this.width = 30;
      this.height = 10;
      break;
    case 38: 
      this.active = true;
      this.canMove = true;
      this.maxHp = 250;
      this.currentHp = 250;
      this.width = 32;
      this.height = 8;
      break;
    case 39: 
      this.active = true;
      this.canMove = true;
      this.maxHp = 250;
      this.currentHp = 250;
      this.width = 30;
      this.height = 8;
      break;
    case 40: 
      this.active = true;
      this.canMove = true;
      this.maxHp = 250;
      this.currentHp = 250;
      // With width and height 0, width >> 1 is 0, so containsPoint accepts only the exact point
      // posX, posY while the entity is active.
      this.width = 0;
      this.height = 0;
      break;
    case 41: 
      this.active = true;
      this.canMove = true;
      this.maxHp = 250;
      this.currentHp = 250;
      this.width = 0;
      this.height = 0;
      break;
    case 42: 
      this.active = true;
      this.canMove = true;
      this.maxHp = 250;
      this.currentHp = 250;
      this.width = 50;
      this.height = 10;
      break;
    case 43: 
      this.active = true;
      this.canMove = true;
      this.maxHp = 250;
      this.currentHp = 250;
      this.width = 30;
      this.height = 10;
      break;
    case 44: 
      this.active = true;
      this.canMove = true;
      this.maxHp = 250;
      this.currentHp = 250;
      this.width = 30;
      this.height = 10;
      break;
    case 45: 
      this.active = true;
      this.canMove = true;
      this.maxHp = 250;
      this.currentHp = 250;
      this.width = 10;
      this.height = 10;
      break;
    case 46: 
      this.active = true;
      this.canMove = true;
      this.maxHp = 250;
      this.currentHp = 250;
      this.width = 10;
      this.height = 10;
      break;
    case 47: 
      this.active = true;
      this.maxHp = 250;
      this.currentHp = 250;
      this.canMove = true;
      this.width = 10;
      this.height = 10;
      break;
    case 48:  
      this.active = true;
      this.canMove = true;
      this.charLevel = 2;
      this.isReeling = false;
      this.maxHp = 4000;
      this.currentHp = 4000;
      // auxN is set only by this branch.
      this.auxN = 1;
      this.attackStat = 10;
      this.defenseStat = 40;
      this.aiMode = 0;
      this.auxQ = 0;
      this.width = 0;
      this.height = 0;
      this.strikeRange = 12;
      this.chaseRange = 120;
      this.stepX = 8;
      this.stepY = 2;
      this.direction = 1;
      break;
    case 50:  
      this.active = true;
      this.canMove = true;
      this.charLevel = 2;
      // Kinds 50 and 51 differ in auxG (25 against 50), attackStat, height and whether auxH is
      // cleared. Only kind 50 sets auxH, which paintInternal uses to shift the ellipse.
      this.auxG = 25;
      this.auxI = 0;
      this.auxK = 0;
      this.auxH = 0;
      this.auxJ = 0;
      this.isReeling = false;
      this.maxHp = 4000;
      this.currentHp = 4000;
      this.attackStat = 30;
      this.defenseStat = 40;
      this.aiMode = 0;
      this.auxQ = 0;
      this.width = 18;
      this.height = 36;
      this.strikeRange = 12;
      this.chaseRange = 120;
      this.stepX = 8;
      this.stepY = 2;
      this.direction = 1;
      break;
    
    case 51:  
        this.active = true;
        this.canMove = true;
        this.charLevel = 2;
        this.auxG = 50;
        this.auxI = 0;
        this.auxK = 0;
        this.auxJ = 0;
        this.isReeling = false;
        this.maxHp = 4000;
        this.currentHp = 4000;
        this.attackStat = 60;
        this.defenseStat = 40;
        this.aiMode = 0;
        this.auxQ = 0;
        this.width = 18;
        this.height = 8;
        this.strikeRange = 12;
        this.chaseRange = 120;
        this.stepX = 8;
        this.stepY = 2;
        this.direction = 1;
        break;
     
      
      // Kinds 52, 53, 54 and 55 fall through to one shared block. Unlike the other enemy-style
      // branches, it starts facing direction 2 and does not reset aiMode or auxQ.
      case 52:  
    	  case 53: 
        	  case 54: 
            	  case 55: 	
    	
      this.active = true;
      this.canMove = true;
      this.charLevel = 2;
      this.variantIndex = 1;
      this.isReeling = false;
      this.maxHp =400;
      this.currentHp = 400;
      this.attackStat = 10;
      this.defenseStat = 40;
      this.width = 18;
      this.height = 8;
      this.strikeRange = 12;
      this.chaseRange = 120;
      this.stepX = 8;
      this.stepY = 2;
      this.direction = 2;
      break;   
      
      // Kind 57 gets the same values as 52 to 55.
      case 57:  
    	  
          this.active = true;
          this.canMove = true;
          this.charLevel = 2;
          this.variantIndex = 1;
          this.isReeling = false;
          this.maxHp =400;
          this.currentHp = 400;
          this.attackStat = 10;
          this.defenseStat = 40;
          this.width = 18;
          this.height = 8;
          this.strikeRange = 12;
          this.chaseRange = 120;
          this.stepX = 8;
          this.stepY = 2;
          this.direction = 2;
          break;    
      // Kind 58 gets the same values as kind 21.
      case 58: 
          this.active = true;
          this.canMove = true;
          this.flagP = false;
          this.maxHp = 250;
          this.currentHp = 250;
          this.width = 28;
          this.height = 8;
          break;
      case 60: 
          this.active = true;
          this.canMove = true;
          this.charLevel = 2;
          this.isReeling = false;
          this.maxHp = 4000;
          this.currentHp = 4000;
          this.attackStat = 400;
          this.defenseStat = 40;
          this.aiMode = 0;
          this.auxQ = 0;
          this.width = 24;
          this.height = 8;
          this.strikeRange = 100;
          this.chaseRange = 120;
          this.stepX = 8;
          this.stepY = 2;
          this.direction = 1;
          break;    
      // Unlisted kinds keep all stats from before and get only the flag reset done above.
      default:
    	  break;
    }
  }

  /**
   * Draws value as decimal text four times in black, offset one pixel left, right, up and down,
   * and then once in red on top, which leaves a black outline. An anchor of 0 is treated by MIDP
   * Graphics as TOP|LEFT, so x, y is the top-left of the text.
   */
  public void drawOutlinedNumber(Graphics g, Image font, int value, int x, int y) {
    g.setColor(0, 0, 0);
    String text = String.valueOf(value);
    g.drawString(text, x - 1, y, 0);
    g.drawString(text, x + 1, y, 0);
    g.drawString(text, x, y - 1, 0);
    g.drawString(text, x, y + 1, 0);    
    g.setColor(0xff0000);
    g.drawString(text, x, y, 0);
  }

  /**
   * The effect runs from hitStep 1 to 7. Facing left, the offsets from base are (0,0), (+6,-12),
   * (+6,-12), (+12,-8), (+18,+7), (+24,+31), (+30,+64), so the number rises and then falls. Facing
   * right mirrors the x offsets. For example, with base (100,50) facing left, step 5 draws at
   * (118,57). Steps 0 and 8 draw nothing. From step 3 on, images[1] is read, so the array must
   * hold at least two elements.
   */
  public void drawDamageNumber(Graphics g, Image[] images, int baseX, int baseY)
  {
    int drawX = 0;int drawY = 0;
    
    // The value shown is lastDamage, captured once before the counters change.
    int damage = this.lastDamage;
    
    g.setColor(0xff0000);
    if (this.damageNumberShown) {
      // While Game.paused is set, the counters freeze and the same step is drawn on each call.
      // Counters advance before drawing, so the first call after hitFrame and hitStep are 0 draws
      // nothing.
      if(!Game.paused) {
    	  // The effect advances one hitStep every second call, because hitFrame alternates 0, 1.
    	  // Nine steps (0 to 8) take about 18 unpaused calls before damageNumberShown clears.
    	  if (this.hitFrame < 1) {
	        this.hitFrame += 1;
	      } else {
	        this.hitFrame = 0;
	        if (this.hitStep < 8) {
	          this.hitStep += 1;
	        } else {
	          this.hitStep = 0;
	          this.damageNumberShown = false;
	        }
	      }
      }
      // The left and right branches differ only in the sign of the x offsets.
      if (!this.facingRight) {
        if (this.hitStep == 1) {
          drawX = baseX;drawY = baseY;
          drawOutlinedNumber(g, images[0], damage, drawX, drawY);
        }
        if (this.hitStep == 2) {
          drawX = baseX + 6;drawY = baseY - 12;
          drawOutlinedNumber(g, images[0], damage, drawX, drawY);
        }
        if (this.hitStep == 3) {
          drawX = baseX + 6;drawY = baseY - 12;
          drawOutlinedNumber(g, images[1], damage, drawX, drawY);
        }
        if (this.hitStep == 4) {
          drawX = baseX + 6 + 6;drawY = baseY - 8;
          drawOutlinedNumber(g, images[1], damage, drawX, drawY);
        }
        if (this.hitStep == 5) {
          drawX = baseX + 6 + 6 + 6;drawY = baseY - 8 + 15;
          drawOutlinedNumber(g, images[1], damage, drawX, drawY);
        }
        if (this.hitStep == 6) {
          drawX = baseX + 6 + 6 + 6 + 6;drawY = baseY - 8 + 15 + 24;
          drawOutlinedNumber(g, images[1], damage, drawX, drawY);
        }
        if (this.hitStep == 7) {
          drawX = baseX + 6 + 6 + 6 + 6 + 6;drawY = baseY - 8 + 15 + 24 + 33;
          drawOutlinedNumber(g, images[1], damage, drawX, drawY);
        }
      } else {
        if (this.hitStep == 1) {
          drawX = baseX;drawY = baseY;
          drawOutlinedNumber(g, images[0], damage, drawX, drawY);
        }
        if (this.hitStep == 2) {
          drawX = baseX - 6;drawY = baseY - 12;
          drawOutlinedNumber(g, images[0], damage, drawX, drawY);
        }
        if (this.hitStep == 3) {
          drawX = baseX - 6;drawY = baseY - 12;
          drawOutlinedNumber(g, images[1], damage, drawX, drawY);
        }
        if (this.hitStep == 4) {
          drawX = baseX - 6 - 6;drawY = baseY - 8;
          drawOutlinedNumber(g, images[1], damage, drawX, drawY);
        }
        if (this.hitStep == 5) {
          drawX = baseX - 6 - 6 - 6;drawY = baseY - 8 + 15;
          drawOutlinedNumber(g, images[1], damage, drawX, drawY);
        }
        if (this.hitStep == 6) {
          drawX = baseX - 6 - 6 - 6 - 6;drawY = baseY - 8 + 15 + 24;
          drawOutlinedNumber(g, images[1], damage, drawX, drawY);
        }
        if (this.hitStep == 7) {
          drawX = baseX - 6 - 6 - 6 - 6 - 6;drawY = baseY - 8 + 15 + 24 + 33;
          drawOutlinedNumber(g, images[1], damage, drawX, drawY);
        }
      }
    }
  }
  
  /**
   * Does nothing while inactive. Kinds 111, 1 and 4 skip the animator but still advance
   * tickCounter.
   */
  public void tick()
  {
    if (this.active)
    {
      if ((this.kind != MODE_111) && (this.kind != 1) && (this.kind != 4))
      {
        this.animator.tick();
      }
      this.tickCounter += 1;
      if (this.tickCounter > 500) {
        this.tickCounter = 0;
      }
    }
  }

  /**
   * facingRight gives direction 2 and false gives 3. The two tests are complements, so exactly one
   * branch runs on each call.
   */
  public void setDirectionFromFacing() {
    if (this.facingRight)
    {
      this.direction = 2;
      return;
    }
    if (!this.facingRight)
    {
      this.direction = 3;
      return;
    }
  }

  /**
   * Restores currentHp from maxHp and returns to the start point. It does not move targetX/targetY; use
   * setPosition when those must match.
   */
  public void reset()
  {
    this.active = true;
    this.respawnState = -1;
    this.currentHp = this.maxHp;
    // animationId keeps its old value here. A later changeAnimation to that same id, other than 10
    // or 11, is therefore skipped, and the animator stays on animation 0.
    this.animator.setAnimation(0);
    this.posX = this.startX;
    this.posY = this.startY;
    this.pendingAction = 0;
    this.pausedFlag = false;
    this.flagL = false;
  }
  
  public void setDirection(byte dir)
  {
    this.direction = dir;
  }
  
  /**
   * Sets the drawn position and the target together, so stepTowardBounds then starts with both in
   * step.
   */
  public void setPosition(int x, int y)
  {
    this.posX = x;
    this.targetX = x;
    this.posY = y;
    this.targetY = y;
  }
  
  /**
   * Records the position at the time of the call and stops movement by clearing canMove.
   */
  public void setDirectionSaved(byte dir) {
    this.canMove = false;
    this.savedX = this.posX;
    this.savedY = this.posY;
    this.direction = dir;
  }
  
  /**
   * Restarts the animator at frame 0 and sets tickCounter to 0 when the id changes. If the current
   * id is 10 or 11, it restarts even when asked for the same id. For example, with animationId 2,
   * changeAnimation(2) does nothing, but with animationId 10, changeAnimation(10) restarts it.
   */
  public void changeAnimation(int newKind)
  {
    if ((this.animationId == DIR_11) || (this.animationId == DIR_10)) {
      this.animationId = newKind;
      this.animator.setAnimation(newKind);
      this.animator.setFrame(0);
      this.tickCounter = 0;
    } else if (this.animationId != newKind) {
      this.animationId = newKind;
      this.animator.setAnimation(newKind);
      this.animator.setFrame(0);
      this.tickCounter = 0;
    }
  }
  
  public void setFrameIndex(int frame)
  {
    this.animator.setFrame(frame);
  }
  
  /**
   * Moves targetX/targetY by one step toward the side named by dir, and posX/posY by the same
   * amount through stepDirection, but only while the target is still inside the bound. The bound
   * is checked before the step, so the target can pass it by less than one step. For example,
   * targetY 5 with minY 0 and stepY 3 goes to 2 and then to -1. Values of dir outside 0 to 3 do
   * nothing.
   */
  public void stepTowardBounds(int dir, int minX, int minY, int maxX, int maxY) {
    switch (dir) {
    case 0: 
      if (this.targetY > minY) {
        this.targetY -= this.stepY;
        stepDirection(dir);
      }
      break;
    case 1: 
      if (this.targetY < maxY) {
        this.targetY += this.stepY;
        stepDirection(dir);
      }
      break;
    case 2: 
      if (this.targetX > minX) {
        this.targetX -= this.stepX;
        stepDirection(dir);
      }
      break;
    case 3: 
      if (this.targetX < maxX) {
        this.targetX += this.stepX;
        stepDirection(dir);
      }
      break;
    }
  }
  
  /**
   * Moves one step on both axes at once, in the positive direction, whatever the facing or
   * direction.
   */
  public void advance()
  {
    this.posX += this.stepX;
    this.posY += this.stepY;
  }
  
  /**
   * Uses the same codes as stepByDirection but takes the code as an argument and leaves the
   * direction field unchanged.
   */
  public void stepDirection(int dir) {
    switch (dir) {
    case 0: 
      this.posY -= this.stepY;
      break;
    case 1: 
      this.posY += this.stepY;
      break;
    case 2: 
      this.posX -= this.stepX;
      break;
    case 3: 
      this.posX += this.stepX;
      break;
    }
  }
  
  /**
   * True once sequenceIndex reaches the last index of the current sequence. A sequence of length 0
   * or 1 reports true already at index 0.
   */
  public boolean isAtEnd()
  {
    return this.animator.sequenceIndex >= this.animator.getSequenceLength() - 1;
  }
  
  public void setStepSize(int x, int y)
  {
    this.stepX = x;
    this.stepY = y;
  }
  
  /**
   * Codes outside 0 to 3 leave the position unchanged.
   */
  public void stepByDirection()
  {
    switch (this.direction) {
    case 0: 
      this.posY -= this.stepY;
      break;
    case 1: 
      this.posY += this.stepY;
      break;
    case 2: 
      this.posX -= this.stepX;
      break;
    case 3: 
      this.posX += this.stepX;
      break;
    }
  }
  
  /**
   * Facing right sets direction 3 (right) but moves posX left. stepForward below does the opposite
   * pairing, so the two are not interchangeable.
   */
  public void stepBack()
  {
    if (this.facingRight) {
      this.direction = 3;
      this.posX -= this.stepX;
    } else {
      this.direction = 2;
      this.posX += this.stepX;
    }
  }
  
  /**
   * Facing right sets direction 2 and increases posX, and facing left sets 3 and decreases posX.
   */
  public void stepForward() {
    if (this.facingRight) {
      this.direction = 2;
      this.posX += this.stepX;
    } else {
      this.direction = 3;
      this.posX -= this.stepX;
    }
  }
  
  /**
   * Moves one stepX to the right regardless of facingRight or direction.
   */
  public void moveRight()
  {
    this.posX += this.stepX;
  }
  
  public void moveDown() {
    this.posY += this.stepY;
  }
  
  /**
   * An equal posX counts as facing right. direction goes vertical only when |dy| is larger than
   * |dx|, and ties go horizontal. For example, from (0,0) toward (10,4) gives direction 3, and
   * toward (3,-8) gives 0. When both positions are equal, no x test fires and direction stays as
   * it was.
   */
  public void faceTarget(Sprite2 other)
  {
    if (this.posX <= other.posX) {
      this.facingRight = true;
    }
    if (this.posX > other.posX) {
      this.facingRight = false;
    }
    if (this.posY < other.posY)
    {
      // The else-if condition is the complement of this one, so one of the two branches runs.
      if (Math.abs(this.posX - other.posX) < Math.abs(this.posY - other.posY)) {
        this.direction = 1;
      } else if (Math.abs(this.posX - other.posX) >= Math.abs(this.posY - other.posY)) {
        if (this.posX < other.posX) {
          this.direction = 3;
        }
        if (this.posX > other.posX) {
          this.direction = 2;
        }
      }
    }
    else if (this.posY > other.posY)
    {
      if (Math.abs(this.posX - other.posX) < Math.abs(this.posY - other.posY)) {
        this.direction = 0;
      } else if (Math.abs(this.posX - other.posX) >= Math.abs(this.posY - other.posY)) {
        if (this.posX < other.posX) {
          this.direction = 3;
        }
        if (this.posX > other.posX) {
          this.direction = 2;
        }
      }
    }
    else if (this.posY == other.posY)
    {
      if (this.posX < other.posX) {
        this.direction = 3;
      }
      if (this.posX > other.posX) {
        this.direction = 2;
      }
    }
  }
  
  /**
   * Only chooses up or down for direction. If posY is equal, direction is left unchanged, even
   * when the target lies to the side.
   */
  public void faceTargetSimple(Sprite2 other)
  {
    if (this.posX <= other.posX) {
      this.facingRight = true;
    }
    if (this.posX > other.posX) {
      this.facingRight = false;
    }
    if (this.posY < other.posY) {
      this.direction = 1;
    } else if (this.posY > other.posY) {
      this.direction = 0;
    }
  }
  
  /**
   * Each axis moves one step. The second test on each axis sees the updated value, so a step that
   * crosses the target is undone in the same call. For example, going from posX 0 toward 12 with
   * stepX 5 reaches 10, and after that each call goes to 15 and back to 10, so the entity rests
   * within one step of the target.
   */
  public void moveToward(Sprite2 other)
  {
    if (this.posX < other.posX) {
      this.posX += this.stepX;
    }
    if (this.posX > other.posX) {
      this.posX -= this.stepX;
    }
    if (this.posY < other.posY) {
      this.posY += this.stepY;
    }
    if (this.posY > other.posY) {
      this.posY -= this.stepY;
    }
  }
  
  /**
   * Inclusive box centred on posX/posY, with half sizes rounded down. With width 9 and posX 100, x
   * from 96 to 104 is accepted. An inactive entity returns true for any point.
   */
  public boolean containsPoint(int px, int py)
  {
	  
    if (this.active) {
      if ((px < this.posX - (this.width >> 1)) || (py < this.posY - (this.height >> 1)) || 
        (px > this.posX + (this.width >> 1)) || (py > this.posY + (this.height >> 1))) {
        return false;
      }
    }
    return true;
  }
  
  /**
   * Treats posX/posY as the top-left corner and uses inclusive edges, so boxes that only touch
   * count as overlapping. For example, a box at x 0 with width 24 overlaps one starting at x 24.
   * The active flag is not checked.
   */
  public boolean overlaps(int x, int y, int w, int h) {
	  
    if ((this.posX + this.width >= x) && (x + w >= this.posX) && (this.posY + this.height >= y) && (y + h >= this.posY)) {
      return true;
    }
    return false;
  }
  
  /**
   * Draws the current frame at x, y exactly as given, without adding posX/posY and without
   * checking active.
   */
  public void paint(Graphics g, int x, int y)
  {
	
    this.animator.paint(g, x, y);
  }
  
  /**
   * x and y are the offset added to posX/posY to get the screen position.
   */
  public void paintInternal(Graphics g, int x, int y)
  {
    if (!this.active) {
      return;
    }
    int px = x + this.posX;
    int py = y + this.posY;
    
    // The ellipse's vertical place comes from offsetY, not posY.
    int ellipseY = y + this.offsetY;
    if (this.kind != MODE_111) {
      // For kind 50 with auxI equal to 10, a filled 37 by 11 ellipse spans px - 18 to px + 18 and
      // moves down 9 pixels for each unit of auxH. It is drawn before the frame, so the frame
      // appears on top of it.
      if ((this.kind == MODE_50) && (this.auxI == 10))
      {
        g.setColor(0x2E2C2C);
        g.fillArc(px - 18, ellipseY - 5 + this.auxH * 9, 37, 11, 0, 360);
      }
      
      // Kinds 1 and 4 never draw a frame, matching tick, which never animates them.
      if ((this.kind != 1) && (this.kind != 4)) {
        this.animator.paint(g, px, py);
      }
    }
  }

}

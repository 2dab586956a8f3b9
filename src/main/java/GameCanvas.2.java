/*
 * Builds and draws game scenes on a fixed 240x320 MIDP canvas. loadScene empties the actor, sprite
 * and effect slot arrays. It then uses phase to pick a map, camera offset and counters, loads
 * Level sprites into fixed slots, spawns actors whose first argument is one of those slot numbers,
 * and switches to screen 6. The drawing helpers add a two-option tutorial dialog, a skill hint
 * panel with a scrolling banner, and tile markers that blink from the static frameCounter2.
 * Statics (font, cameraX3, cameraY3, paused) are shared state read by both scene loading and
 * drawing.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds per-scene state in instance fields that outlive a single loadScene call, so later phases
 * see whatever earlier phases left behind.
 */
public class GameCanvas extends Canvas implements Runnable {
    /**
     * Set to 1 by phase 0 only; no other phase in loadScene changes it.
     */
    private int stage = 0; // 阶段
    /**
     * Every phase except 1 (0) and 11 (set to 4, then 0) writes its own value here.
     */
    private int levelIndex = 0;
    /**
     * Read, never written, by loadScene. Values 0 to 11 each select one block; any other value
     * loads nothing but still reaches setScreen(6).
     */
    private int phase;
    /**
     * Set to 1 by phase 5 and to 3 by phase 6; this is the only difference in setup between those
     * two phases besides spawn positions.
     */
    private int sceneKind;
    /**
     * Tile sheet handed to TextUtil.drawTile by drawBlinkingMarkers; it starts null.
     */
    private Image backgroundImage3 = null;
    /**
     * Static and shared; the drawing helpers measure strings with it to centre them.
     */
    public static Font font;
    /**
     * Static tick counter; the markers show only while its value modulo 20 is 10 or more.
     */
    public static int frameCounter2 = 0;
    private static boolean initialized = false;
    /**
     * All three slot arrays have the same length. loadScene writes sprite slot 48, so that length
     * must be at least 49.
     */
    private Actor[] actors = new Actor[maxObjects];
    private Level[] sprites = new Level[maxObjects];
    private Effect[] effects = new Effect[maxObjects];

    /**
     * A value of 4 becomes 5 on every scene load; all other values pass through unchanged.
     */
    private int dropCount;

    // Clears all actors, sprites and effects, then loads the map and sprites of the scene selected by phase.
    private void loadScene() {
        this.alarmed = false;
        this.repaintAndCount();

        // Nulling every slot first means no actor from the previous scene survives; only the spawn
        // calls of the chosen phase refill slots.
        for (int i = 0; i < this.actors.length; i++) {
            this.actors[i] = null;
        }

        // Any sprite slot the chosen phase does not load stays null for the whole scene.
        for (int i = 0; i < this.sprites.length; i++) {
            this.sprites[i] = null;
        }

        this.bossActive = false;

        for (int i = 0; i < this.effects.length; i++) {
            this.effects[i] = null;
        }

        this.bossActive = false;
        this.repaintAndCount();
        // Runs before the phase blocks, so the bump happens even for phases that load nothing.
        if (this.dropCount == 4) {
            this.dropCount = 5;
        }

        // Phase 0 calls loadMap but creates mapSprite only when it is null. If an earlier scene
        // left another map there, that map is kept.
        if (this.phase == 0) {
            this.sceneIndex = 0;
            this.mapLayer = 0;
            this.stage = 1;
            this.levelIndex = 8;
            this.loadMap(GameData.mapFilePaths[0][0]);
            if (this.mapSprite == null) {
                this.mapSprite = new Level("/map/map1.sprite", "/map/map1.png");
            }

            this.repaintAndCount();
            this.sprites[13] = new Level("/spr/laotou.sprite", "/spr/laotou.png");
            this.sprites[15] = new Level("/spr/role.sprite", "/spr/role.png");
            this.sprites[38] = new Level("/spr/lingsui.sprite", "/spr/lingsui.png");
            // Slots 39, 42, 44 and 27 are separate Level objects built from the same sprite file,
            // and all take slot 38's imagePath, so slot 38 must be loaded first.
            this.sprites[39] = new Level("/spr/lingsui.sprite", this.sprites[38].imagePath);
            this.sprites[42] = new Level("/spr/lingsui.sprite", this.sprites[38].imagePath);
            this.sprites[44] = new Level("/spr/lingsui.sprite", this.sprites[38].imagePath);
            this.sprites[27] = new Level("/spr/lingsui.sprite", this.sprites[38].imagePath);

            this.sprites[16] = new Level("/spr/nv.sprite",   "/spr/nv.png");
            this.sprites[8] = new Level("/spr/boss4.sprite",   "/spr/boss4.png");
            this.repaintAndCount();

            // The first argument of each spawn call matches a sprite slot loaded just above in
            // this block.
            this.spawnActor(13, 5, 15, 14);
            this.spawnActor(15, 24, 5, 14);
            this.spawnActorAt(27, 3, 144, 176);
            this.spawnActorAt(44, 22, 240, 176);
            this.spawnActorAt(42, 20, 224, 240);
            this.spawnActorAt(39, 17, 192, 285);
            this.spawnActorAt(38, 16, 112, 264);

            this.spawnActor(16, 4, 26, 16);
            this.spawnActor(8, 1, 32, 14);

            this.repaintAndCount();
        }

        // Clearing mapSprite before the null check forces map0 to be reloaded whatever map was
        // kept. mapLayer becomes 1 only in this phase, and no loadMap call is made.
        if (this.phase == 1) {
            this.mapSprite = null;
            this.levelIndex = 0;
            this.sceneIndex = 0;
            this.mapLayer = 1;
            if (this.mapSprite == null) {
                this.mapSprite = new Level("/map/map0.sprite", "/map/map0.png");
            }

            this.sprites[13] = new Level("/spr/laotou.sprite", "/spr/laotou.png");
            this.sprites[15] = new Level("/spr/role.sprite", "/spr/role.png");
            this.repaintAndCount();

            this.spawnActor(13, 4, 15, 15);
            this.spawnActor(15, 1, 23, 16);
            this.repaintAndCount();
        }

        // Same forced map0 reload as phase 1, but with mapLayer 0 and levelIndex 9.
        if (this.phase == 2) {
            this.sceneIndex = 0;
            this.mapLayer = 0;
            this.levelIndex = 9;
            this.mapSprite = null;
            if (this.mapSprite == null) {
                this.mapSprite = new Level("/map/map0.sprite", "/map/map0.png");
            }

            this.sprites[13] = new Level("/spr/laotou.sprite", "/spr/laotou.png");
            this.sprites[15] = new Level("/spr/role.sprite", "/spr/role.png");
            this.repaintAndCount();

            this.spawnActor(13, 0, 15, 14);
            this.spawnActor(15, 25, 15, 16);
            this.repaintAndCount();
        }

        // Leaves mapSprite untouched, so the map from the previous scene stays. It also resets
        // eventCase and byteBuffer.
        if (this.phase == 3) {
            this.addEntry(this.loadImage("/ui/weapon26"), 26, 26, 5);
            this.eventCase = 0;
            this.byteBuffer = 0;
            this.levelIndex = 14;
            this.sceneIndex = 0;
            this.mapLayer = 0;
            this.loadMap(GameData.mapFilePaths[0][0]);
            this.sprites[15] = new Level("/spr/role.sprite", "/spr/role.png");
            this.sprites[13] = new Level("/spr/tufeitou.sprite", "/spr/tufeitou.png");
            this.sprites[16] = new Level("/spr/laotou.sprite", "/spr/laotou.png");
            // cameraX3 is static, so -80 stays in effect for later scenes until a phase that sets
            // it (4, 9, 10, 11) runs.
            cameraX3 = -80;

            this.spawnActor(13, 16, 15, 14);
            this.spawnActor(15, 24, 11, 14);
            this.spawnActor(16, 0, 13, 14);
        }

        // bottomMenu reuses mapSprite's imagePath, so the mapSprite null check must run first.
        // Both objects are kept if already set.
        if (this.phase == 4) {
            this.eventCase = 0;
            this.byteBuffer = 0;
            this.levelIndex = 7;
            this.sceneIndex = 0;
            this.mapLayer = 0;
            this.loadMap(GameData.mapFilePaths[0][0]);
            if (this.mapSprite == null) {
                this.mapSprite = new Level("/map/map0.sprite", "/map/map0.png");
            }

            if (this.bottomMenu == null) {
                this.bottomMenu = new Level("/map/zsenmap.sprite", this.mapSprite.imagePath);
            }

            this.sprites[15] = new Level("/spr/role.sprite", "/spr/role.png");
            this.sprites[13] = new Level("/spr/boss1.sprite", "/spr/boss1.png");
            cameraX3 = -80;

            this.spawnActor(15, 24, 11, 14);
            this.spawnActor(13, 1, 15, 13);
        }

        // Clears both mapSprite and bottomMenu, so map2 is always loaded fresh and bottomMenu
        // stays null in this scene.
        if (this.phase == 5) {
            this.mapSprite = null;
            this.bottomMenu = null;
            this.sceneKind = 1;
            this.eventCase = 0;
            this.levelIndex = 3;
            this.sceneIndex = 0;
            this.mapLayer = 0;
            this.loadMap(GameData.mapFilePaths[0][0]);
            if (this.mapSprite == null) {
                this.mapSprite = new Level("/map/map2.sprite", "/map/map2.png");
            }

            this.sprites[15] = new Level("/spr/role.sprite", "/spr/role.png");
            this.sprites[13] = new Level("/spr/laotou.sprite", "/spr/laotou.png");
            this.sprites[12] = new Level("/spr/qiangb.sprite", "/spr/qiangb.png");
            this.sprites[48] = new Level("/spr/xuanjing.sprite", "/spr/xuanjing.png");

            this.spawnActor(15, 24, 2, 14);
            this.spawnActor(13, 5, 17, 15);
            this.spawnActor(12, 3, 30, 15);
            // Nine slot-48 actors go along a diagonal in steps of 16: (160,176), (176,192) …
            // (288,304). The fifth argument alternates 0, 5, 0, 5, giving five with 0 and four
            // with 5.
            this.spawnActorWithTarget(48, 160, 176, 0, 0, 0, 0, 0);
            this.spawnActorWithTarget(48, 176, 192, 0, 0, 5, 0, 0);
            this.spawnActorWithTarget(48, 192, 208, 0, 0, 0, 0, 0);
            this.spawnActorWithTarget(48, 208, 224, 0, 0, 5, 0, 0);
            this.spawnActorWithTarget(48, 224, 240, 0, 0, 0, 0, 0);
            this.spawnActorWithTarget(48, 240, 256, 0, 0, 5, 0, 0);
            this.spawnActorWithTarget(48, 256, 272, 0, 0, 0, 0, 0);
            this.spawnActorWithTarget(48, 272, 288, 0, 0, 5, 0, 0);
            this.spawnActorWithTarget(48, 288, 304, 0, 0, 0, 0, 0);
        }

        // Same setup as phase 5 except for sceneKind 3 and the spawn values for slots 13 and 12.
        if (this.phase == 6) {
            this.mapSprite = null;
            this.bottomMenu = null;
            this.sceneKind = 3;
            this.eventCase = 0;
            this.levelIndex = 3;
            this.sceneIndex = 0;
            this.mapLayer = 0;
            this.loadMap(GameData.mapFilePaths[0][0]);
            if (this.mapSprite == null) {
                this.mapSprite = new Level("/map/map2.sprite", "/map/map2.png");
            }

            this.sprites[15] = new Level("/spr/role.sprite", "/spr/role.png");
            this.sprites[13] = new Level("/spr/laotou.sprite", "/spr/laotou.png");
            this.sprites[12] = new Level("/spr/qiangb.sprite", "/spr/qiangb.png");
            this.sprites[48] = new Level("/spr/xuanjing.sprite", "/spr/xuanjing.png");

            this.spawnActor(15, 24, 2, 14);
            this.spawnActor(13, 4, 19, 15);
            this.spawnActor(12, 3, 30, 16);
            this.spawnActorWithTarget(48, 160, 176, 0, 0, 0, 0, 0);
            this.spawnActorWithTarget(48, 176, 192, 0, 0, 5, 0, 0);
            this.spawnActorWithTarget(48, 192, 208, 0, 0, 0, 0, 0);
            this.spawnActorWithTarget(48, 208, 224, 0, 0, 5, 0, 0);
            this.spawnActorWithTarget(48, 224, 240, 0, 0, 0, 0, 0);
            this.spawnActorWithTarget(48, 240, 256, 0, 0, 5, 0, 0);
            this.spawnActorWithTarget(48, 256, 272, 0, 0, 0, 0, 0);
            this.spawnActorWithTarget(48, 272, 288, 0, 0, 5, 0, 0);
            this.spawnActorWithTarget(48, 288, 304, 0, 0, 0, 0, 0);
        }

        // Does not clear mapSprite, so after phase 5 or 6 the map2 object is reused. bottomMenu is
        // null at that point, so zhedang2 is built from map2's image.
        if (this.phase == 7) {
            this.eventCase = 0;
            this.levelIndex = 5;
            this.sceneIndex = 0;
            this.mapLayer = 0;
            this.loadMap(GameData.mapFilePaths[0][0]);
            if (this.mapSprite == null) {
                this.mapSprite = new Level("/map/map2.sprite", "/map/map2.png");
            }

            if (this.bottomMenu == null) {
                this.bottomMenu = new Level("/map/zhedang2.sprite", this.mapSprite.imagePath);
            }

            this.sprites[15] = new Level("/spr/role.sprite", "/spr/role.png");
            this.sprites[5] = new Level("/spr/boss2.sprite", "/spr/boss2.png");
            this.sprites[48] = new Level("/spr/xuanjing.sprite", "/spr/xuanjing.png");

            this.spawnActor(15, 0, 2, 14);
            this.spawnActor(5, 3, 30, 15);
            this.spawnActorWithTarget(48, 160, 176, 0, 0, 0, 0, 0);
            this.spawnActorWithTarget(48, 176, 192, 0, 0, 5, 0, 0);
            this.spawnActorWithTarget(48, 192, 208, 0, 0, 0, 0, 0);
            this.spawnActorWithTarget(48, 208, 224, 0, 0, 5, 0, 0);
            this.spawnActorWithTarget(48, 224, 240, 0, 0, 0, 0, 0);
            this.spawnActorWithTarget(48, 240, 256, 0, 0, 5, 0, 0);
            this.spawnActorWithTarget(48, 256, 272, 0, 0, 0, 0, 0);
            this.spawnActorWithTarget(48, 272, 288, 0, 0, 5, 0, 0);
            this.spawnActorWithTarget(48, 288, 304, 0, 0, 0, 0, 0);
        }

        // Only resets counters. No sprite is loaded and nothing is spawned, so every slot stays
        // null.
        if (this.phase == 8) {
            this.byteBuffer = 0;
            this.eventCase = 0;
            this.levelIndex = 0;
            this.sceneIndex = 0;
            this.mapLayer = 0;
        }

        // Slots 12 and 13 load the same files but get separate Level objects, so each has its own
        // state.
        if (this.phase == 9) {
            this.eventCase = 0;
            this.levelIndex = 2;
            this.sceneIndex = 0;
            this.mapLayer = 0;
            cameraX3 = 0;
            if (this.mapSprite == null) {
                this.mapSprite = new Level("/map/map3.sprite", "/map/map3.png");
            }

            if (this.bottomMenu == null) {
                this.bottomMenu = new Level("/map/zhedang3.sprite", this.mapSprite.imagePath);
            }

            this.sprites[15] = new Level("/spr/role.sprite", "/spr/role.png");

            this.sprites[12] = new Level("/spr/qiangb.sprite",   "/spr/qiangb.png");
            this.sprites[13] = new Level("/spr/qiangb.sprite",   "/spr/qiangb.png");

            this.spawnActor(15, 24, 2, 15);
            this.spawnActor(12, 1, 10, 15);
            this.spawnActor(13, 1, 10, 16);
        }

        // Here slot 15 holds the qiangb sprite rather than role, and the camera is shifted to
        // -410.
        if (this.phase == 10) {
            this.eventCase = 0;
            this.levelIndex = 4;
            this.sceneIndex = 0;
            this.mapLayer = 0;
            cameraX3 = -410;

            if (this.mapSprite == null) {
                this.mapSprite = new Level("/map/map3.sprite", "/map/map3.png");
            }

            if (this.bottomMenu == null) {
                this.bottomMenu = new Level("/map/zhedang3.sprite", this.mapSprite.imagePath);
            }

            this.sprites[15] = new Level("/spr/qiangb.sprite",   "/spr/qiangb.png");
            this.sprites[12] = new Level("/spr/boss4.sprite",   "/spr/boss4.png");
            this.sprites[13] = new Level("/spr/nv.sprite",   "/spr/nv.png");

            this.spawnActor(15, 2, 20, 15);
            this.spawnActor(12, 1, 35, 15);
            this.spawnActor(13, 1, 30, 14);
        }

        // levelIndex is written twice, so it ends at 0. Both map objects are cleared, so map0 is
        // loaded fresh and bottomMenu stays null.
        if (this.phase == 11) {
            this.eventCase = 0;
            this.levelIndex = 4;
            this.sceneIndex = 0;
            this.mapLayer = 0;
            this.mapSprite = null;
            this.bottomMenu = null;
            cameraX3 = -120;
            if (this.mapSprite == null) {
                this.mapSprite = new Level("/map/map0.sprite", "/map/map0.png");
            }
            this.levelIndex = 0;
            this.sprites[15] = new Level("/spr/role.sprite", "/spr/role.png");

            this.sprites[13] = new Level("/spr/nv.sprite",   "/spr/nv.png");

            this.spawnActor(15, 25, 35, 15);
            this.spawnActor(13, 4, 20, 15);
        }

        // Reached for every phase value, including ones that matched no block.
        this.setScreen(6);
    }

    /**
     * Every phase block sets this to 0.
     */
    private int sceneIndex;
    private int mapLayer;
    /**
     * Persists across loadScene calls unless a phase nulls it; several phases load a new map only
     * when it is null.
     */
    private Level mapSprite;
    /**
     * Built from mapSprite's image path, so it is valid only alongside the map it was created
     * with.
     */
    private Level bottomMenu;
    /**
     * Raised once from 0 to 1 by drawBlinkingMarkers; nothing shown resets it.
     */
    private int comboCount3;
    private Image introImage;
    private Image iconImage;
    /**
     * Lays everything out relative to a box centred on the 240x320 screen. Its left edge is
     * (240-168)/2+6 = 42, and each string gets x = 42 + (155 - width)/2. The text area starts at
     * (320-114)/2+21 = 124 and is 82 high. For a font height of 16, rows sit at 124+17+16 = 157
     * and 124+17+37 = 178.
     */
    private void drawTutorialPrompt(Graphics graphics, int x, int y, int selected, int page) {
        // Both images load on first use and stay cached for later calls.
        if (this.introImage == null) {
            this.introImage = this.loadImage("/other/jieshao");
        }

        if (this.iconImage == null) {
            this.iconImage = this.loadImage("/menu/tubiao");
        }

        // 36 and 103 equal (240-boxWidth)/2 and (320-boxHeight)/2, so the frame lines up with the
        // text box math below.
        this.drawFrame(graphics, this.introImage, 36, 103);
        // 16777215 is 0xFFFFFF (white) and 16776960 is 0xFFFF00 (yellow); yellow marks the
        // selected option.
        graphics.setColor(16777215);
        // Page 0 draws a fixed header plus confirmText and line2. Page 1 draws confirmText and
        // title with no header.
        if (page == 0) {
            graphics.drawString("是否进入教程",
                    (240 - this.boxWidth) / 2 + 6 + (155 - font.stringWidth("是否进入教程")) / 2,
                    (320 - this.boxHeight) / 2 + 21 + (82 - font.getHeight() * 4) / 2 + 5, 0);
            // A selected value other than 0 or 1 draws only the header, with no options and no
            // cursor.
            if (selected == 0) {
                graphics.setColor(16776960);
                graphics.drawString(this.confirmText,
                        (240 - this.boxWidth) / 2 + 6 + (155 - font.stringWidth(this.confirmText)) / 2,
                        (320 - this.boxHeight) / 2 + 21 + (82 - font.getHeight() * 3) / 2 + 1 * font.getHeight(), 0);
                graphics.setColor(16777215);
                graphics.drawString(this.line2,
                        (240 - this.boxWidth) / 2 + 6 + (155 - font.stringWidth(this.line2)) / 2,
                        (320 - this.boxHeight) / 2 + 21 + (82 - font.getHeight() * 3) / 2 + (2 * font.getHeight() + 5), 0);
                // The 9x9 cursor region is taken at (18,4) in the icon sheet. Its x is centred on
                // a fixed string, so the cursor column does not move with option text. Its y is
                // offset by (fontHeight-9)/2 to centre it on the chosen row.
                graphics.drawRegion(this.iconImage, 18, 4, 9, 9, 0,
                        (240 - this.boxWidth) / 2 + 6 + (155 - font.stringWidth("总共宽度")) / 2,
                        (320 - this.boxHeight) / 2 + 21 + (82 - font.getHeight() * 3) / 2 + 1 * font.getHeight() + (font.getHeight() - 9) / 2, 0);
            } else if (selected == 1) {
                graphics.setColor(16777215);
                graphics.drawString(this.confirmText,
                        (240 - this.boxWidth) / 2 + 6 + (155 - font.stringWidth(this.confirmText)) / 2,
                        (320 - this.boxHeight) / 2 + 21 + (82 - font.getHeight() * 3) / 2 + 1 * font.getHeight(), 0);
                graphics.setColor(16776960);
                graphics.drawString(this.line2,
                        (240 - this.boxWidth) / 2 + 6 + (155 - font.stringWidth(this.line2)) / 2,
                        (320 - this.boxHeight) / 2 + 21 + (82 - font.getHeight() * 3) / 2 + (2 * font.getHeight() + 5), 0);
                graphics.drawRegion(this.iconImage, 18, 4, 9, 9, 0,
                        (240 - this.boxWidth) / 2 + 6 + (155 - font.stringWidth("总共宽度")) / 2,
                        (320 - this.boxHeight) / 2 + 21 + (82 - font.getHeight() * 3) / 2 + (2 * font.getHeight() + 5) + (font.getHeight() - 9) / 2, 0);
            }
        }

        // Mirrors page 0 with title in place of line2; each option turns yellow as selected
        // switches between 0 and 1.
        if (page == 1) {
            if (selected == 0) {
                graphics.setColor(16776960);
                graphics.drawString(this.confirmText,
                        (240 - this.boxWidth) / 2 + 6 + (155 - font.stringWidth(this.confirmText)) / 2,
                        (320 - this.boxHeight) / 2 + 21 + (82 - font.getHeight() * 3) / 2 + 1 * font.getHeight(), 0);
                graphics.setColor(16777215);
                graphics.drawString(this.title,
                        (240 - this.boxWidth) / 2 + 6 + (155 - font.stringWidth(this.title)) / 2,
                        (320 - this.boxHeight) / 2 + 21 + (82 - font.getHeight() * 3) / 2 + (2 * font.getHeight() + 5), 0);
                graphics.drawRegion(this.iconImage, 18, 4, 9, 9, 0,
                        (240 - this.boxWidth) / 2 + 6 + (155 - font.stringWidth("总共宽度")) / 2,
                        (320 - this.boxHeight) / 2 + 21 + (82 - font.getHeight() * 3) / 2 + 1 * font.getHeight() + (font.getHeight() - 9) / 2, 0);
            } else if (selected == 1) {
                graphics.setColor(16777215);
                graphics.drawString(this.confirmText,
                        (240 - this.boxWidth) / 2 + 6 + (155 - font.stringWidth(this.confirmText)) / 2,
                        (320 - this.boxHeight) / 2 + 21 + (82 - font.getHeight() * 3) / 2 + 1 * font.getHeight(), 0);
                graphics.setColor(16776960);
                graphics.drawString(this.title,
                        (240 - this.boxWidth) / 2 + 6 + (155 - font.stringWidth(this.title)) / 2,
                        (320 - this.boxHeight) / 2 + 21 + (82 - font.getHeight() * 3) / 2 + (2 * font.getHeight() + 5), 0);
                graphics.drawRegion(this.iconImage, 18, 4, 9, 9, 0,
                        (240 - this.boxWidth) / 2 + 6 + (155 - font.stringWidth("总共宽度")) / 2,
                        (320 - this.boxHeight) / 2 + 21 + (82 - font.getHeight() * 3) / 2 + (2 * font.getHeight() + 5) + (font.getHeight() - 9) / 2, 0);
            }
        }
    }

    private int byteBuffer;
    /**
     * With boxHeight, sets the centring offsets; the drawFrame coordinates in drawTutorialPrompt
     * depend on these exact values.
     */
    private int boxWidth = 168;
    private int boxHeight = 114;
    /**
     * Reset to 0 by phases 3 through 11.
     */
    private int eventCase;
    private String confirmText;
    private String line2;
    private String title;

    /**
     * Each row holds source x, y, width, height in backgroundImage, then x and y offsets from the
     * panel origin. Rows need at least six entries and the table must be set before
     * drawSkillSelector runs.
     */
    private int[][] battleTable;
    /**
     * selected and index act as the panel's screen x and y, and shop picks a battleTable row. A
     * 20x20 frame is drawn at (selected,index), then that row's region at the position plus the
     * row's offsets.
     */
    private void drawSkillSelector(Graphics graphics, int selected, int index, int shop) {
        if (this.backgroundImage == null) {
            this.backgroundImage = this.loadImage("/other/110_0");
        }

        graphics.drawRegion(this.backgroundImage, 1, 0, 20, 20, 0, selected, index, 0);
        graphics.drawRegion(this.backgroundImage, this.battleTable[shop][0], this.battleTable[shop][1], this.battleTable[shop][2], this.battleTable[shop][3], 0, selected + this.battleTable[shop][4], index + this.battleTable[shop][5], 0);
        if (shop == 0) {
            this.drawScrollingBanner(graphics, "2、4、6、8键移动", 78, 0, 0, 240, 320);
        }

        if (shop == 4) {
            this.drawScrollingBanner(graphics, "5键普通攻击", 78, 0, 0, 240, 320);
        }

        if (shop == 5) {
            this.drawScrollingBanner(graphics, "1、3键技能,#、*键加血回蓝", 78, 0, 0, 240, 320);
        }

    }

    private Image backgroundImage;
    private int bossHp;
    /**
     * Current x of the banner text; drawScrollingBanner moves it and reads it back on later calls.
     */
    private int baseAttack;
    /**
     * Pixels the banner moves per unpaused call; 0 freezes it.
     */
    private int fontSpacing;
    private final int screenWidth;
    private int frameCount;
    /**
     * Slides the text left until it reaches the centred x, then holds it there. With width 120,
     * centerX is 60. Starting from 245 with step 10, it goes 235, 225 … 65, 55 and stops at 55. So
     * it ends up to one step left of true centre.
     */
    private void drawScrollingBanner(Graphics graphics, String message, int lineY, int clipX, int clipY, int clipWidth, int clipHeight) {
        int textWidth = graphics.getFont().stringWidth(message);
        int effectY = 11;
        int centerX = (240 - font.stringWidth(message)) / 2;
        // While the static paused flag is set, the banner is drawn without moving.
        if (!paused) {
            if (this.baseAttack > centerX) {
                this.baseAttack -= this.fontSpacing;
            }

            if (this.baseAttack + textWidth < 0) {
                this.baseAttack = 245;
            }
        }

        // Saves the caller's clip so the banner's own clip is undone after drawing.
        int savedClipX = graphics.getClipX();
        int savedClipY = graphics.getClipY();
        int savedClipWidth = graphics.getClipWidth();
        int savedClipHeight = graphics.getClipHeight();
        graphics.setColor(0);
        // For lineY 78 the black strip spans y 71 to 95: 25 pixels starting at 78-5-2.
        graphics.fillRect(0, lineY - effectY / 2 - 2, 240, 25);
        graphics.setColor(255, 255, 255);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        // Anchor 20 is Graphics.TOP|LEFT. The text top is lineY-5 + (25-fontHeight)/2, which is
        // two pixels below the strip's centre.
        graphics.drawString(message, this.baseAttack, lineY - effectY / 2 + (25 - font.getHeight()) / 2, 20);
        graphics.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
    }

    /**
     * frameCount runs 0 to 100 and then wraps back to 0. Markers draw only when show is 1. kind 0,
     * 1, 2 and 3 pick tiles 5, 6, 0 and 2, and kind 3 is shifted right by three cells. Position is
     * cell times textSpeed plus the camera offset. With textSpeed 16, col 2, row 3 and the camera
     * at (-80,-24), kind 0 lands at (-48,24) and kind 3 at (0,24).
     */
    private void drawBlinkingMarkers(Graphics graphics, int kind, int col, int row, int show) {
        if (this.frameCount < 100) {
            ++this.frameCount;
        } else {
            this.frameCount = 0;
        }

        // Flips once, on the first call after frameCount passes 10, and stays 1 after that.
        if (this.frameCount > 10 && this.comboCount3 == 0) {
            this.comboCount3 = 1;
        }

        if (show == 1) {
            // frameCounter2 % 20 >= 10 makes each marker visible for 10 ticks out of every 20.
            if (kind == 2 && frameCounter2 % 20 >= 10) {
                TextUtil.drawTile(graphics, this.backgroundImage3, (byte) 0,
                        col * this.textSpeed + cameraX3,
                        row * this.textSpeed + cameraY3);
            }

            if (kind == 3 && frameCounter2 % 20 >= 10) {
                TextUtil.drawTile(graphics, this.backgroundImage3, (byte) 2,
                        (3 + col) * this.textSpeed + cameraX3,
                        row * this.textSpeed + cameraY3);
            }

            if (kind == 0 && frameCounter2 % 20 >= 10) {
                TextUtil.drawTile(graphics, this.backgroundImage3, (byte) 5,
                        col * this.textSpeed + cameraX3,
                        row * this.textSpeed + cameraY3);
            }

            if (kind == 1 && frameCounter2 % 20 >= 10) {
                TextUtil.drawTile(graphics, this.backgroundImage3, (byte) 6,
                        col * this.textSpeed + cameraX3,
                        row * this.textSpeed + cameraY3);
            }
        }

    }

    /**
     * Static, so one flag pauses banner scrolling on every instance.
     */
    static boolean paused;
    private boolean bossActive;
    private int mode;
    /**
     * Static camera offsets added to marker positions. loadScene changes only the x offset, so y
     * keeps -24.
     */
    static int cameraX3 = 0;
    static int cameraY3 = -24;
    /**
     * Multiplier that turns marker cell coordinates into screen pixels.
     */
    private int textSpeed;
    private boolean alarmed;
}

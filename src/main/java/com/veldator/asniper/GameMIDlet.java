/*
 * Runs the MIDlet's game thread, which steps through intro, menu and game phases by reading the
 * static state field. Each phase loads its images and sounds, hands control to a screen's blocking
 * run method, then drops its references and asks for garbage collection. Most game data lives in
 * static fields shared with the screen and battle classes: level objects, templates,
 * per-object-type coordinates, images, hitboxes and frame lists read from data files through
 * DataInputStream, plus HUD bounds. Progress is saved as one semicolon-separated UTF string in a
 * single-record RMS store. This progress is the current screen, five name/score pairs and the
 * sound flag. Small helpers split and replace strings and read language lines.
 */
package com.veldator.asniper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import unnamed.Actor;
import unnamed.Animation;
import unnamed.Assets;
import unnamed.Battle;
import unnamed.CharMap2;
import unnamed.Font;
import unnamed.GameScene;
import unnamed.GameScreen;
import unnamed.Node;
import unnamed.Scene;
import unnamed.SoundManager2;
import unnamed.SplashScreen;
import unnamed.Tokenizer;
import unnamed.Tower;

public class GameMIDlet extends MIDlet implements Runnable {
    /**
     * Texture file names. Level and template files store an index into this table, and textures
     * holds the loaded image at the same index.
     */
    public static final String[] textureFiles;
    public static final CharMap2 charMap;
    public static final Font smallFont;
    /**
     * Loaded per instance when the MIDlet is constructed, unlike smallFont, which is loaded in the
     * static initializer.
     */
    public final Font font = Font.load(Assets.getInstance().loadBytes("SniperFont.nfont"));
    public static final Random random;
    public static Display display;
    public Thread gameThread;
    /**
     * Phase selector read by run on every pass: 0 runs the intro and initApp, 1 the menu, 2 a
     * level, and -1 ends the loop and exits.
     */
    public static int state;
    public static int menuState;
    /**
     * Five high-score slots, with name and score at the same index. resetProgress fills them with
     * AAA and 0, and saveProgress writes all five.
     */
    public static String[] playerNames;
    public static int[] playerScores;
    public static int selectedSlot;
    public String versionText;
    public static String message;
    /**
     * Set only while a level runs; pauseApp forwards the pause time to it.
     */
    public Battle gameState;
    public GameScene gameScreen;
    public GameScreen gameCanvas;
    public static int windowX;
    public static int windowY;
    public static int cursorX;
    public static int cursorY;
    public static int aimX;
    public static int aimY;
    public static int subPixelX;
    public static int subPixelY;
    public static int stateAfterZoom;
    public static int viewWidth;
    public static int viewHeight;
    public static long startTime;
    public static long messageEnd;
    public static int lives;
    public static int bullets;
    public static int enemiesLeft;
    public static int currentLevel;
    public static int targetsOnScreen;
    public static int spawnInterval;
    public static int score;
    public static int maxTargets;
    /**
     * Objects of the current level as read by loadLevel, plus one extra wall object stored at the
     * last index.
     */
    public static Tower[] levelObjects;
    public static Tower[] spawnTowers;
    /**
     * Per-level cache of the template files b0.dat to b7.dat. loadLevel reallocates it with eight
     * slots, and loadObjectTemplate fills it on demand.
     */
    public static Tower[][] objectTemplates;
    /**
     * Three reusable target slots created by initObjects. A slot whose type is -1 is free, which
     * is how removeTarget releases one.
     */
    public static Actor[] targets;
    public static Node[][] hitboxes;
    public static Actor supportStrike;
    public static Animation[] animations;
    public static int[] targetStates;
    /**
     * For each spawn group, the object-type indexes it lists. loadLevel loads the data of every
     * index listed here.
     */
    public static int[][] spawnPoints;
    public static long[] timers;
    public static long moveStart;
    public static long moveEnd;
    public static int moveFromX;
    public static int moveToX;
    public static int moveFromY;
    public static int moveToY;
    public static int lastX;
    public static int lastY;
    public static int previousViewWidth;
    public static int weather;
    public static int bonusIconX;
    public static int bonusIconY;
    public static int bonusIconDx;
    public static int bonusIconDy;
    /**
     * Per object type (0 to 4), rows filled by loadObjectData. A null row means that type is not
     * loaded yet, and objectXs is the row its cache check tests.
     */
    public static int[][] objectXs;
    public static int[][][] objectFrames;
    public static int[][] objectYs;
    public static int[][] objectWidths;
    public static int[][] objectHeights;
    /**
     * One row of six shorts per stage of the level, read after the spawn groups.
     */
    public static short[][] stages;
    public static Image[][] objectImages;
    public static Image vestImage;
    public static Image killAllImage;
    public static Image specialBulletImage;
    public static Image extraLifeImage;
    public static Image supportStrikeImage;
    public static Image shieldImage;
    public static Image decalImage;
    public static Image blankImage;
    public static Image crossImage;
    public static Image shield1Image;
    public Image displayImage;
    public Image[] textures;
    public Image crosshairImage;
    public Image menuBackground;
    public Image backImage;
    public Image okImage;
    public Image skipImage;
    public Image hurtImage;
    public Image selectMenuImage;
    public Image bulletImage;
    public Image[] logoImages;
    public Image newsreaderMouthImage;
    public Image tvSkyImage;
    public Image policeDoorImage;
    public Image newsreaderImage;
    public Image logoTvImage;
    public Image lieutenantImage;
    public Animation lieutenantMouthAnim;
    public Animation newsreaderMouthAnim;
    public Image frameImage;
    public Image thirdPlaneImage;
    public Image bossHeadImage;
    public static Animation impactAnim;
    public static int hurtX;
    public static int hurtY;
    public static Animation fireAnim;
    public static Animation rifleAnim;
    public static Animation explosionAnim;
    /**
     * Saved progress value that also names the level file (level<currentScreen>.dat).
     * saveProgress, runGame and levelIndexOf each treat the even values 2 to 10 specially.
     */
    public static int currentScreen;
    public static int dialogLine;
    public static String[] dialogLines;
    public static boolean cheatEnabled;
    public static boolean soundEnabled;
    public static int fireSoundId;
    public static int reloadSoundId;
    public static int levelCompletedSoundId;
    public static int menuSoundId;
    public static int gameOverSoundId;
    public static int heliSoundId;
    public static int tankSoundId;
    public static int currentSoundId;
    public static int hudLeft;
    public static int hudRight;
    public static int hudBottom;
    public static int hudTop;
    public static int hudMiddle;
    public static int hudWidth;
    public static int hudHeight;
    public static boolean vestActive;
    public static boolean specialBulletActive;
    public static long powerUpEnd;
    public static long bonusIconTime;
    /**
     * Language lines from lang.dat, with any trailing carriage return removed.
     */
    public static String[] lines;

    /**
     * Startup work happens here, not in startApp. It builds the version label from the
     * MIDlet-Version property with a leading space, shows Scene.display, and starts the thread
     * that executes run. All later loading happens on that thread.
     */
    public GameMIDlet() {
        versionText = new StringBuffer().append(" ").append(getAppProperty("MIDlet-Version")).toString();
        GameMIDlet.display = Display.getDisplay(this);
        GameMIDlet.display.setCurrent(Scene.display);
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Left empty because the game thread is already started by the constructor, so a resume after
     * pauseApp starts nothing new.
     */
    public final void startApp() {
    }

    /**
     * Passes the moment of the pause to the running battle. Between levels gameState is null and
     * nothing happens.
     */
    public final void pauseApp() {
        if (gameState != null) {
            gameState.pause(System.currentTimeMillis());
        }
    }

    public final void destroyApp(final boolean b) {
    }

    /**
     * run calls this once the state loop sees -1. Any exception is only printed.
     */
    public final void exitApp() {
        try {
            destroyApp(false);
            this.notifyDestroyed();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Plays a sound id returned by SoundManager2.loadSound, but only while soundEnabled is set.
     */
    public static final void playSound(final int n, final boolean b) {
        if (GameMIDlet.soundEnabled) {
            SoundManager2.getInstance().playSound(n, false);
        }
    }

    /**
     * Stores the ids of the in-game sounds for later playSound calls. menuSoundId is loaded
     * separately by initApp and loadMenuImages.
     */
    public static void loadSounds() {
        GameMIDlet.fireSoundId = SoundManager2.getInstance().loadSound("fire.mid");
        GameMIDlet.reloadSoundId = SoundManager2.getInstance().loadSound("reload.mid");
        GameMIDlet.levelCompletedSoundId = SoundManager2.getInstance().loadSound("levelCompleted.mid");
        GameMIDlet.gameOverSoundId = SoundManager2.getInstance().loadSound("gameOver.mid");
        GameMIDlet.heliSoundId = SoundManager2.getInstance().loadSound("heli.mid");
        GameMIDlet.tankSoundId = SoundManager2.getInstance().loadSound("tank.mid");
    }

    /**
     * One-time setup run by the state-0 branch after the intro. Assets is initialised first
     * because every later step reads through it. The language lines, sounds and saved progress are
     * then loaded in that order.
     */
    public final void initApp() {
        Assets.getInstance().init();
        loadTextLines("lang.dat");
        menuSoundId = SoundManager2.getInstance().loadSound("menu.mid");
        loadSounds();
        loadProgress();
        gameState = new Battle();
        gameState = null;
        gameScreen = new GameScene(this);
        gameScreen = null;
        System.gc();
    }

    /**
     * Writes progress as one string such as 3;AAA;0;AAA;0;AAA;0;AAA;0;AAA;0;1; holding the screen,
     * five name/score pairs and the sound flag. loadProgress reads the fields back in the same
     * order.
     */
    public static final void saveProgress() {
        // Nothing is saved while currentScreen is one of the even values 2 to 10, the values
        // levelIndexOf maps to 0 to 4. The stored screen therefore stays at the last value saved
        // outside them.
        if (GameMIDlet.currentScreen == 2 || GameMIDlet.currentScreen == 4 || GameMIDlet.currentScreen == 6 || GameMIDlet.currentScreen == 8 || GameMIDlet.currentScreen == 10) {
            return;
        }
        // Any screen past 10 is stored as 1, so a later loadProgress starts from screen 1. The
        // live currentScreen value is changed as well.
        if (GameMIDlet.currentScreen >= 11) {
            GameMIDlet.currentScreen = 1;
        }
        final StringBuffer sb = new StringBuffer();
        sb.append(GameMIDlet.currentScreen).append(';');
        for (int i = 0; i < 5; ++i) {
            sb.append(GameMIDlet.playerNames[i]).append(';').append(GameMIDlet.playerScores[i]).append(';');
        }
        if (GameMIDlet.soundEnabled) {
            sb.append(1);
        } else {
            sb.append(0);
        }
        sb.append(';');
        writeRecord("ASNIPERDAT", sb.toString());
    }

    /**
     * Defaults used when no record exists or it cannot be parsed: screen 1 and five AAA entries
     * with score 0. The sound flag is left untouched.
     */
    public static void resetProgress() {
        GameMIDlet.currentScreen = 1;
        for (int i = 0; i < 5; ++i) {
            GameMIDlet.playerNames[i] = "AAA";
            GameMIDlet.playerScores[i] = 0;
        }
    }

    /**
     * Parses the string written by saveProgress field by field. readRecord returns an empty string
     * when the store or record is missing, and that counts as having no save.
     */
    public final void loadProgress() {
        String substring  = GameMIDlet.readRecord("ASNIPERDAT");
        if(substring.equals("")){
            resetProgress();
            return;
        }
        try {
            Tokenizer tokenizer = new Tokenizer(substring, ';');
            currentScreen = Integer.parseInt(tokenizer.nextToken());
            for (int i = 0; i < 5; ++i) {
                playerNames[i] = tokenizer.nextToken();
                playerScores[i] = Integer.parseInt(tokenizer.nextToken());
            }
            // Only a stored 0 changes the flag; any other value leaves soundEnabled as it already
            // was.
            if (Integer.parseInt(tokenizer.nextToken()) == 0) {
                soundEnabled = false;
            }
        } catch (final Exception ex) {
            // A missing token or a non-numeric field lands here. Fields parsed before the failure,
            // such as currentScreen, are then overwritten with the defaults.
            resetProgress();
        }
    }

    /**
     * Loads textureFiles[index] into the matching slot of textures only when that slot is still
     * empty, so each image is read once per level. textures must already be allocated by
     * loadGameImages, and index must be below textureFiles.length.
     */
    public final void loadTexture(int index) {
        if (textures[index] == null) {
            String textureFile = textureFiles[index];
            textures[index] = Assets.getInstance().loadImage(textureFile).image;
        }
    }

    /**
     * Sets the HUD bounds. A viewWidth of 4096 or more gives a fixed area from x 14 to 114 with
     * bottom 112; otherwise the full GameScene view is used. runGame sets viewWidth to 1024 before
     * calling this, which takes the second branch.
     */
    public static final void updateViewBounds() {
        if (viewWidth >= 4096) {
            hudLeft = 14;
            hudRight = hudLeft + 100;
            hudBottom = 112;
        } else {
            hudLeft = 0;
            hudRight = GameScene.viewRight;
            hudBottom = GameScene.viewBottom;
        }
    }

    /**
     * Maps the even screens 2, 4, 6, 8 and 10 to indexes 0 to 4; for example, 6 gives 2. Any other
     * screen gives -1.
     */
    public static final int levelIndexOf(final int n) {
        switch (n) {
            case 2: {
                return 0;
            }
            case 4: {
                return 1;
            }
            case 6: {
                return 2;
            }
            case 8: {
                return 3;
            }
            case 10: {
                return 4;
            }
            default: {
                return -1;
            }
        }
    }

    /**
     * Creates the three target slots as placeholders with type -1, along with their animations and
     * states, plus six timers. clearCaches drops them again when a level is unloaded.
     */
    public static void initObjects() {
        targets = new Actor[3];
        animations = new Animation[3];
        targetStates = new int[3];
        for (int i = 0; i < 3; ++i) {
            targets[i] = new Actor(-1, 0, 0, 0, 0, 0, null, null, -1);
            animations[i] = new Animation(null, 0, true, null, (int[][]) null);
        }
        timers = new long[6];
    }

    /**
     * Frees a slot by setting its type to -1 instead of removing it, so the array keeps its
     * length. Matching is by reference, and only the first match is changed.
     */
    public static final void removeTarget(Actor[] targets, Actor target) {
        for (int i = 0; i < targets.length; i++) {
            if (targets[i] == target) {
                targets[i].type = -1;
                break;
            }
        }
    }

    /**
     * Loads the data for one object type from obj<index>.dat at most once per level, since the
     * null test on objectXs[index] is the cache check. loadLevel calls this for each type listed
     * in spawnPoints and for type 3.
     */
    public final void loadObjectData(int index) {
        if (GameMIDlet.objectXs[index] == null) {
            // Some types need an extra image: type 4 the boss head, types 2 and 0 a shield image.
            if (index == 4) {
                bossHeadImage = Assets.getInstance().loadImage("bossHead.png").image;
            } else if (index == 2) {
                shieldImage = Assets.getInstance().loadImage("shield3.png").image;
            } else if (index == 0) {
                shield1Image = Assets.getInstance().loadImage("shield1B.png").image;
            }
            // The explosion animation is rebuilt each time a new type is loaded, replacing the
            // previous instance.
            final Image explosionAtlas = Assets.getInstance().loadImage("explosion.png").image;
            explosionAnim = new Animation(new Image[]{explosionAtlas},
                    32, false,
                    new int[]{151591718, 185408281, 219223299, 353632256, 454754324},
                    new int[][]{{1, 33553921, 50265345, 66779905, 83359489}});
            try {
                final StringBuffer sb = new StringBuffer();
                sb.append("obj").append(index).append(".dat");
                final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(Assets.getInstance().loadBytes(sb.toString())));
                // Format: a signed count byte, then x and y for each entry. Width and height
                // follow for every type except 1, whose width and height rows stay zero.
                final int byte1 = dataInputStream.readByte();
                GameMIDlet.objectXs[index] = new int[byte1];
                GameMIDlet.objectYs[index] = new int[byte1];
                GameMIDlet.objectWidths[index] = new int[byte1];
                GameMIDlet.objectHeights[index] = new int[byte1];
                for (int i = 0; i < byte1; ++i) {
                    GameMIDlet.objectXs[index][i] = dataInputStream.readInt();
                    GameMIDlet.objectYs[index][i] = dataInputStream.readInt();
                    if (index != 1) {
                        GameMIDlet.objectWidths[index][i] = dataInputStream.readInt();
                        GameMIDlet.objectHeights[index][i] = dataInputStream.readInt();
                    }
                }
                // Two image names follow, each stored as 2-byte chars ending in a newline, and the
                // third slot is derived from the second.
                GameMIDlet.objectImages[index] = new Image[3];
                StringBuffer sb2 = null;
                for (int j = 0; j < 3; ++j) {
                    if (j != 2) {
                        int ch = dataInputStream.readChar();
                        sb2 = new StringBuffer();
                        while (ch != '\n') {
                            sb2.append((char)ch);
                            ch = dataInputStream.readChar();
                        }
                        sb2.append(".png");
                    } else if (index != 1) {
                        // the third image is the second one with a "B" suffix
                        sb2.insert(sb2.length() - 4, 'B');
                    }
                    // An empty name becomes just .png and is skipped, leaving that image slot
                    // null. For type 1 the third slot keeps the second name unchanged, so the same
                    // file is loaded into both slots.
                    if (sb2.toString().compareTo(".png") != 0) {
                        GameMIDlet.objectImages[index][j] = Assets.getInstance().loadImage(sb2.toString()).image;
                    }
                }
                // Hitboxes: a count byte, then for each hitbox one int split by Animation.unpack
                // into four values at positions 0 to 3. A byte follows that is passed as the
                // Node's last argument.
                final int byte2 = dataInputStream.readByte();
                hitboxes[index] = new Node[byte2];
                for (int k = 0; k < byte2; ++k) {
                    final int int1 = dataInputStream.readInt();
                    final int n = dataInputStream.readByte();
                    final int b = Animation.unpack(int1, 0);
                    final int b2 = Animation.unpack(int1, 1);
                    final int b3 = Animation.unpack(int1, 2);
                    final int b4 = Animation.unpack(int1, 3);
                    hitboxes[index][k] = new Node(0, 0, b, b2, b3, b4, n);
                }
                // Frame lists: a count byte, then for each list its own count byte and that many
                // ints, stored unchanged.
                final int byte3 = dataInputStream.readByte();
                GameMIDlet.objectFrames[index] = new int[byte3][];
                for (int l = 0; l < byte3; ++l) {
                    final int byte4 = dataInputStream.readByte();
                    GameMIDlet.objectFrames[index][l] = new int[byte4];
                    for (int n2 = 0; n2 < byte4; ++n2) {
                        GameMIDlet.objectFrames[index][l][n2] = dataInputStream.readInt();
                    }
                }
            } catch (IOException ex) {
                // A read failure is only printed. objectXs[index] may already be set by then, so
                // this type is not read again during the level.
                ex.printStackTrace();
            }
        }
    }

    /**
     * Loads template file b<index>.dat into objectTemplates[index] on first use, then returns its
     * last object, which a level object then uses as a child. objectTemplates must already be
     * allocated by loadLevel, with index from 0 to 7.
     */
    public final Tower loadObjectTemplate(int index) {
        if (GameMIDlet.objectTemplates[index] == null) {
            try {
                final StringBuffer sb = new StringBuffer();
                sb.append("b").append(index).append(".dat");
                DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(Assets.getInstance().loadBytes(sb.toString())));
                int byte1 = dataInputStream.readByte();
                GameMIDlet.objectTemplates[index] = new Tower[byte1];
                // Read as templates: children refer to entries of the same file by index, and no
                // facing value is read.
                readObjects(dataInputStream, GameMIDlet.objectTemplates[index], byte1, true);
                dataInputStream.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return GameMIDlet.objectTemplates[index][GameMIDlet.objectTemplates[index].length - 1];
    }

    /**
     * Reads count objects of fixed layout into objects. Each has fourteen ints: position, depth,
     * size, type, color, tile columns and rows, three texture indexes and a child count. Child ids
     * follow, then, for level objects only, a facing int. A texture index below zero means no
     * image for that field.
     */
    public final void readObjects(DataInputStream stream, Tower[] objects, int count, boolean isTemplate) {
        try {
            for (int i = 0; i < count; ++i) {
                int x = stream.readInt();
                int y = stream.readInt();
                int z = stream.readInt();
                int depth = stream.readInt();
                int width = stream.readInt();
                int height = stream.readInt();
                int type = stream.readInt();
                if (type == 7 || (type >= 9 && type <= 11)) {
                    y += 0;
                }
                int colorValue = stream.readInt();
                int columns = stream.readInt();
                int rows = stream.readInt();
                int diffuseImageIndex = stream.readInt();
                int image1Index = stream.readInt();
                int image2Index = stream.readInt();
                int numChildren = stream.readInt();

                int animOffsetsX = 0;
                int animOffsetsY = 0;
                int aaOffsetsX = 0;
                int aaOffsetsY = 0;
                // Default facing for template objects, which do not store one.
                int facing = 1;
                Tower[] children = null;

                if (numChildren > 0) {
                    children = new Tower[numChildren];
                    for (int j = 0; j < numChildren; ++j) {
                        int templateId = stream.readInt();
                        // In a template file the id indexes the array being filled, so it must
                        // name an entry read earlier; otherwise the child is null.
                        if (isTemplate) {
                            children[j] = objects[templateId];
                        } else {
                            // Level objects instead load the referenced template file, which is
                            // then cached in objectTemplates.
                            children[j] = loadObjectTemplate(templateId);
                            // For a type-1 level object, the first child's template id chooses the
                            // tile size and offsets. For example, id 3 with 2 columns and 3 rows
                            // gives width 24, height 48 and y 127 - 48 = 79. Id 2 and unlisted ids
                            // leave the tile size at 0, so width and height become 0 and y becomes
                            // 127.
                            if (j == 0 && type == 1) {
                                int width1 = 0;
                                int height1 = 0;
                                switch (templateId) {
                                    case 0: {
                                        width1 = 16;
                                        height1 = 11;
                                        break;
                                    }
                                    case 1: {
                                        width1 = 17;
                                        height1 = 11;
                                        animOffsetsX = -1;
                                        animOffsetsY = -1;
                                        break;
                                    }
                                    case 3: {
                                        width1 = 12;
                                        height1 = 16;
                                        aaOffsetsY = 0;
                                        animOffsetsY = -8;
                                        break;
                                    }
                                    case 4: {
                                        width1 = 9;
                                        height1 = 16;
                                        aaOffsetsY = 17;
                                        animOffsetsX = -1;
                                        animOffsetsY = -4;
                                        break;
                                    }
                                    case 5: {
                                        width1 = 9;
                                        height1 = 15;
                                        break;
                                    }
                                    case 6: {
                                        width1 = 8;
                                        height1 = 16;
                                        aaOffsetsY = 34;
                                        break;
                                    }
                                    case 7: {
                                        width1 = 12;
                                        height1 = 16;
                                        aaOffsetsY = 20;
                                        animOffsetsY = -9;
                                        break;
                                    }
                                    default:
                                        break;
                                }
                                // size of the tiled block, standing on the ground line
                                width = columns * width1;
                                height = rows * height1;
                                y = 127 - height;
                            }
                        }
                    }
                } else if (type >= 9) {
                    // Objects of type 9 to 11 without children get fixed offsets per type. They
                    // end up in originX, originY, pivotX and pivotY below.
                    switch (type) {
                        case 9: {
                            animOffsetsX = -3;
                            animOffsetsY = -3;
                            break;
                        }
                        case 10: {
                            aaOffsetsX = 0;
                            aaOffsetsY = 20;
                            animOffsetsX = -3;
                            animOffsetsY = 5;
                            break;
                        }
                        case 11: {
                            aaOffsetsX = -16;
                            aaOffsetsY = 20;
                            animOffsetsX = -6;
                            animOffsetsY = 4;
                            break;
                        }
                        default:
                            break;
                    }
                }

                // Only level files store a facing value after each object.
                if (!isTemplate) {
                    facing = stream.readInt();
                }
                // Once Battle.boss exists, every object of type 9 or more reuses that instance.
                // The assignments below then overwrite its offsets, children, facing and images.
                if (type >= 9 && Battle.boss != null) {
                    objects[i] = Battle.boss;
                } else {
                    objects[i] = new Tower(x, y, z, depth, width, height, type, columns, rows, colorValue);
                    objects[i].color = colorValue;
                }
                // The last object read leaves its position in lastX and lastY.
                lastX = x;
                lastY = y;
                objects[i].originX = animOffsetsX;
                objects[i].originY = animOffsetsY;
                objects[i].pivotX = aaOffsetsX;
                objects[i].pivotY = aaOffsetsY;
                Tower obj = objects[i];
                obj.children = children;
                obj.facing = facing;
                // Each texture is loaded on first use through loadTexture. hiResImage comes from
                // the first index, image from the second, and overlayImage from the third further
                // down.
                if (diffuseImageIndex >= 0) {
                    loadTexture(diffuseImageIndex);
                    obj.hiResImage = textures[diffuseImageIndex];
                }
                if (image1Index >= 0) {
                    loadTexture(image1Index);
                    obj.image = textures[image1Index];
                }
                // Type 9 gets one blade animation for the hiRes set and one for the normal set,
                // each with its own fixed offset. Other types of 9 or more get no animation here.
                if (type >= 9) {
                    switch (type) {
                        case 9: {
                            obj.hiResAnimations = new Animation[1];
                            obj.animations = new Animation[1];
                            obj.hiResAnimOffsets = new int[][]{{54, 0}};
                            obj.animOffsets = new int[][]{{13, 0}};
                            Image bladeImageNear = Assets.getInstance().loadImage("bladeNear.png").image;
                            obj.hiResAnimations[0] = new Animation(new Image[]{bladeImageNear}, 32, true,
                                    new int[]{75563008, 75564032},
                                    new int[][]{{1, 16777217}});
                            Image bladeImageFar = Assets.getInstance().loadImage("bladeFar.png").image;
                            obj.animations[0] = new Animation(new Image[]{bladeImageFar}, 32, true,
                                    new int[]{19333120, 19333376},
                                    new int[][]{{1, 16777217}});
                            break;
                        }
                        default:
                            break;
                    }
                }
                if (image2Index >= 0) {
                    loadTexture(image2Index);
                    obj.overlayImage = textures[image2Index];
                }
            }
        } catch (final IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the current level from level<currentScreen>.dat, and the order of steps matters.
     * objectTemplates is reset before readObjects so child templates load fresh for this level,
     * and textures must already exist from loadGameImages. The per-type arrays are recreated after
     * the file is closed and before any object data is loaded.
     */
    public final void loadLevel() {
        try {
            final StringBuffer sb = new StringBuffer();
            sb.append("level").append(GameMIDlet.currentScreen).append(".dat");
            DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(Assets.getInstance().loadBytes(sb.toString())));
            // Counts in the level file are signed bytes, so each is at most 127.
            int byte1 = dataInputStream.readByte();
            // One extra slot holds the wall object added after the file's objects.
            GameMIDlet.levelObjects = new Tower[byte1 + 1];
            GameMIDlet.objectTemplates = new Tower[8][];
            readObjects(dataInputStream, GameMIDlet.levelObjects, byte1, false);
            // The wall starts half a view left of zero at y 127 and is 400 pixels wider than the
            // view. It uses wall.png for both image fields and wallTexture2.png as lowerImage.
            GameMIDlet.levelObjects[byte1] = new Tower(-GameScene.halfViewWidth, 127, 0, 0, 400 + GameScene.viewWidth, GameScene.viewBottom, 6, 1, 1, 0);
            GameMIDlet.levelObjects[byte1].hiResImage = Assets.getInstance().loadImage("wall.png").image;
            GameMIDlet.levelObjects[byte1].image = GameMIDlet.levelObjects[byte1].hiResImage;
            GameMIDlet.levelObjects[byte1].lowerImage = Assets.getInstance().loadImage("wallTexture2.png").image;
            int byte2 = dataInputStream.readByte();
            // The number of spawn groups comes from the stage count: 5 stages give (5 >> 1) + 1 =
            // 3 groups, and 4 stages also give 3.
            GameMIDlet.spawnPoints = new int[(byte2 >> 1) + 1][];
            for (int i = 0; i < GameMIDlet.spawnPoints.length; ++i) {
                int byte3 = dataInputStream.readByte();
                GameMIDlet.spawnPoints[i] = new int[byte3];
                for (int j = 0; j < byte3; ++j) {
                    GameMIDlet.spawnPoints[i][j] = dataInputStream.readInt();
                }
            }
            // Stage rows follow the spawn groups in the file, six signed shorts each.
            GameMIDlet.stages = new short[byte2][6];
            for (int l = 0; l < byte2; ++l) {
                for (int n = 0; n < 6; ++n) {
                    GameMIDlet.stages[l][n] = dataInputStream.readShort();
                }
            }
            dataInputStream.close();
            GameMIDlet.objectYs = new int[5][];
            GameMIDlet.objectXs = new int[5][];
            GameMIDlet.objectFrames = new int[5][][];
            GameMIDlet.objectWidths = new int[5][];
            GameMIDlet.objectHeights = new int[5][];
            GameMIDlet.hitboxes = new Node[5][];
            GameMIDlet.objectImages = new Image[5][];
            // Every type id in any spawn group is loaded. Repeated ids cost nothing because
            // loadObjectData checks its cache first.
            for (int n2 = 0; n2 < GameMIDlet.spawnPoints.length; ++n2) {
                for (int n3 = 0; n3 < GameMIDlet.spawnPoints[n2].length; ++n3) {
                    loadObjectData(GameMIDlet.spawnPoints[n2][n3]);
                }
            }
            // Type 3 is loaded even when no spawn group lists it.
            loadObjectData(3);
        } catch (final IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads everything the menu screens use. Every image and animation field set here is cleared
     * again by unloadMenu.
     */
    public final void loadMenuImages() {
        selectMenuImage = Assets.getInstance().loadImage("selectMenu.png").image;
        menuBackground = Assets.getInstance().loadImage("menuBkg.png").image;
        backImage = Assets.getInstance().loadImage("back.png").image;
        okImage = Assets.getInstance().loadImage("OK.png").image;
        skipImage = Assets.getInstance().loadImage("skip.png").image;
        menuSoundId = SoundManager2.getInstance().loadSound("menu.mid");
        thirdPlaneImage = Assets.getInstance().loadImage("thirdPlane.png").image;
        lieutenantImage = Assets.getInstance().loadImage("lieutenant.png").image;
        Image mouthImage = Assets.getInstance().loadImage("lieutenantMouth.png").image;
        // Both mouth animations are cut from the same lieutenantMouth.png image and are placed at
        // fixed x and y values below.
        newsreaderMouthAnim = new Animation(new Image[]{mouthImage},
                32,
                true,
                new int[]{220200960, 0},
                new int[][] {
                        {3, 16777219},
                });
        lieutenantMouthAnim = new Animation(new Image[]{mouthImage},
                32,
                true,
                new int[]{68550688, 68551712, 0},
                new int[][] {
                        {8, 16777236, 33554435},
                });
        newsreaderMouthAnim.x = 21;
        newsreaderMouthAnim.y = 49;
        lieutenantMouthAnim.x = 32;
        lieutenantMouthAnim.y = 33;
        newsreaderMouthImage = Assets.getInstance().loadImage("newsreadermouth.png").image;
        tvSkyImage = Assets.getInstance().loadImage("TVSky.png").image;
        policeDoorImage = Assets.getInstance().loadImage("policeDoor.png").image;
        newsreaderImage = Assets.getInstance().loadImage("newsreader.png").image;
        logoTvImage = Assets.getInstance().loadImage("logoTV.png").image;
        logoImages = new Image[]{Assets.getInstance().loadImage("logo.png").image};
    }

    /**
     * Switches to the empty screen, calling startLoading(true) on it unless state is -1. It then
     * drops the menu resources and the menu canvas, stops all sounds and collects garbage.
     */
    public final void unloadMenu() {
        if (state != -1) {
            Scene.emptyScreen.startLoading(true);
        }
        Scene.setScreen(Scene.emptyScreen);
        menuBackground = null;
        backImage = null;
        okImage = null;
        skipImage = null;
        selectMenuImage = null;
        newsreaderMouthImage = null;
        tvSkyImage = null;
        policeDoorImage = null;
        newsreaderImage = null;
        logoTvImage = null;
        lieutenantImage = null;
        newsreaderMouthAnim = null;
        lieutenantMouthAnim = null;
        thirdPlaneImage = null;
        gameCanvas = null;
        SoundManager2.getInstance().stopAll();
        logoImages = null;
        System.gc();
    }

    /**
     * Loads the in-game images and animations. textures is allocated here, empty and sized to
     * textureFiles, so this must run before loadLevel fills it.
     */
    public final void loadGameImages() {
        textures = new Image[textureFiles.length];
        decalImage = Assets.getInstance().loadImage("decal.png").image;
        displayImage = Assets.getInstance().loadImage("display.png").image;
        crosshairImage = Assets.getInstance().loadImage("crosshair.png").image;
        bulletImage = Assets.getInstance().loadImage("bullet.png").image;
        vestImage = Assets.getInstance().loadImage("bulletProofVest.png").image;
        killAllImage = Assets.getInstance().loadImage("killAll.png").image;
        specialBulletImage = Assets.getInstance().loadImage("specialBullet.png").image;
        extraLifeImage = Assets.getInstance().loadImage("extraLife.png").image;
        crossImage = Assets.getInstance().loadImage("cross.png").image;
        hurtImage = Assets.getInstance().loadImage("hurt.png").image;
        final Image impactAtlas = Assets.getInstance().loadImage("impact.png").image;
        impactAnim = new Animation(new Image[]{impactAtlas},
                32,
                false,
                new int[]{67305472, 117769216, 117771008, 100995584},
                (int[][]) null);
        // impactAnim starts at frame 0 with frameDelay 120.
        GameMIDlet.impactAnim.frameIndex = 0;
        GameMIDlet.impactAnim.frameDelay = 120;
        GameMIDlet.impactAnim.frameIndex = 0;
        final Image fireAtlas = Assets.getInstance().loadImage("fire.png").image;
        fireAnim = new Animation(new Image[]{fireAtlas}, 32, false,
                new int[]{134742528, 202178568, 218890261},
                new int[][] {
                        {1, 16777217, 1, 33554433},
                });
        final Image rifleAtlas = Assets.getInstance().loadImage("rifle.png").image;
        rifleAnim = new Animation(new Image[]{rifleAtlas}, 32, false,
                new int[]{538968102, 1077936152, 1635319808, 1635778681},
                new int[][] {
                        {31457281, 46071809, 62849025},
                        {62849025, 46071809, 31457281},
                });
        GameMIDlet.rifleAnim.x = 0;
        // The rifle sits at x 0, with y taken from GameScene.bottomMargin.
        GameMIDlet.rifleAnim.y = GameScene.bottomMargin;
        thirdPlaneImage = Assets.getInstance().loadImage("thirdPlane.png").image;
        frameImage = Assets.getInstance().loadImage("frame.png").image;
        // A placeholder actor with type -1, built the same way as the target slots.
        supportStrike = new Actor(-1, 0, 0, 0, 0, 0, null, null, -1);
        // A blank 32 by 32 mutable image created in code rather than loaded.
        blankImage = Image.createImage(32, 32);
    }

    /**
     * Reverses runGame's loading: shows the empty screen and drops images, animations, level data,
     * the battle, the scene and Battle.boss. Clearing Battle.boss makes the next readObjects
     * create a fresh object for types 9 and up. Sounds are stopped before garbage collection.
     */
    public final void unloadGame() {
        Scene.emptyScreen.startLoading(false);
        Scene.setScreen(Scene.emptyScreen);
        textures = null;
        decalImage = null;
        displayImage = null;
        crosshairImage = null;
        GameMIDlet.supportStrikeImage = null;
        GameMIDlet.shieldImage = null;
        GameMIDlet.blankImage = null;
        GameMIDlet.shield1Image = null;
        GameMIDlet.crossImage = null;
        bulletImage = null;
        vestImage = null;
        killAllImage = null;
        specialBulletImage = null;
        extraLifeImage = null;
        hurtImage = null;
        GameMIDlet.impactAnim = null;
        GameMIDlet.fireAnim = null;
        thirdPlaneImage = null;
        frameImage = null;
        GameMIDlet.explosionAnim = null;
        GameMIDlet.rifleAnim = null;
        GameMIDlet.objectFrames = null;
        GameMIDlet.objectImages = null;
        GameMIDlet.objectXs = null;
        GameMIDlet.objectYs = null;
        GameMIDlet.objectWidths = null;
        GameMIDlet.objectHeights = null;
        GameMIDlet.hitboxes = null;
        gameState = null;
        gameScreen = null;
        GameMIDlet.dialogLines = null;
        bossHeadImage = null;
        GameMIDlet.supportStrike = null;
        clearCaches();
        GameMIDlet.levelObjects = null;
        GameMIDlet.spawnPoints = null;
        GameMIDlet.stages = null;
        GameMIDlet.spawnTowers = null;
        Battle.boss = null;
        SoundManager2.getInstance().stopAll();
        System.gc();
    }

    /**
     * Drops the per-level target slots, timers and template cache. initObjects and loadLevel
     * rebuild them for the next level.
     */
    public static void clearCaches() {
        GameMIDlet.targets = null;
        GameMIDlet.timers = null;
        GameMIDlet.animations = null;
        GameMIDlet.targetStates = null;
        GameMIDlet.objectTemplates = null;
    }

    /**
     * Runs one menu session. It loads menu resources, shows the menu canvas and blocks in its
     * runLoop until that returns, then unloads the menu. The loading screen is stopped only after
     * everything is ready.
     */
    public final void runMenu() {
        loadMenuImages();
        gameCanvas = new GameScreen(this);
        playSound(GameMIDlet.menuSoundId, true);
        Scene.emptyScreen.stopLoading();
        Scene.setScreen(gameCanvas);
        gameCanvas.runLoop();
        unloadMenu();
    }

    /**
     * Runs one level, blocking in the scene's runLoop until it returns, then unloads everything.
     */
    public final void runGame() {
        GameMIDlet.startTime = System.currentTimeMillis();
        // Lives carry over only when continuing on one of the even screens 2 to 10 with lives
        // left; otherwise they reset to 5.
        if (GameMIDlet.lives == 0 || (GameMIDlet.currentScreen != 2 && GameMIDlet.currentScreen != 4 && GameMIDlet.currentScreen != 6 && GameMIDlet.currentScreen != 8 && GameMIDlet.currentScreen != 10)) {
            GameMIDlet.lives = 5;
        }
        GameMIDlet.viewWidth = 1024;
        updateViewBounds();
        // Counters start at zero and currentLevel at -1 before the battle is created.
        GameMIDlet.enemiesLeft = 0;
        GameMIDlet.currentLevel = -1;
        GameMIDlet.targetsOnScreen = 0;
        // loadGameImages and initObjects must come before loadLevel, which fills textures and
        // reads level objects that the battle and scene use.
        loadGameImages();
        initObjects();
        gameState = new Battle();
        gameScreen = new GameScene(this);
        loadLevel();
        // keep the loading screen up for at least three seconds
        while (System.currentTimeMillis() < GameMIDlet.startTime + 3000L) {
        }
        // The loading screen is stopped only after the level is fully loaded and the minimum wait
        // has passed.
        Scene.emptyScreen.stopLoading();
        Scene.setScreen(gameScreen);
        gameScreen.runLoop();
        unloadGame();
    }

    /**
     * Shows the splash screen, blocks in its run method, then switches to the empty screen.
     */
    public static void runIntro() {
        SplashScreen splashScreen = new SplashScreen();
        Scene.setScreen(splashScreen);
        splashScreen.run();
        Scene.setScreen(Scene.emptyScreen);
    }

    /**
     * Splits s on c, skipping runs of separators. For example, a;;b gives a and b, and leading
     * separators produce no empty token. A trailing separator leaves an empty last token, so a;
     * gives a and an empty string. The first pass counts tokens to size the array, the second
     * fills it, and an empty s returns null.
     */
    public static final String[] split(final String s, final char c) {
        int i = 0;
        int n = 0;
        int n2 = 0;
        while (n2 < s.length()) {
            int indexOf = s.indexOf(c, n);
            while (indexOf == n) {
                ++n;
                indexOf = s.indexOf(c, n);
            }
            n2 = indexOf;
            if (n2 < 0) {
                n2 = s.length();
            }
            ++i;
            n = n2 + 1;
        }
        if (i > 0) {
            final String[] array = new String[i];
            int j = 0;
            int n3 = 0;
            n2 = 0;
            while (n2 < s.length()) {
                int k;
                while ((k = s.indexOf(c, n3)) == n3) {
                    ++n3;
                }
                if (k < 0) {
                    k = s.length();
                }
                array[j] = s.substring(n3, k);
                n2 = k;
                ++j;
                n3 = n2 + 1;
            }
            return array;
        }
        return null;
    }

    /**
     * Returns the UTF string in the store's first enumerated record. The result is an empty string
     * if the store does not exist or reading fails, and the store is closed in every case.
     */
    public static final String readRecord(final String s) {
        String utf = "";
        RecordStore open = null;
        try {
            open = RecordStore.openRecordStore(s, false);
            final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(open.enumerateRecords(null, null, false).nextRecord()));
            utf = dataInputStream.readUTF();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeRecordStore(open);
        }
        return  utf;
    }

    /**
     * Decodes the file with the platform default encoding, splits it on newlines and strips a
     * trailing carriage return from each line. Files with CRLF endings therefore give the same
     * lines as LF files. Always returns true.
     */
    public static final boolean loadTextLines(final String s) {
        GameMIDlet.lines = null;
        final Tokenizer tokenizer = new Tokenizer(new String(Assets.getInstance().loadBytes(s)), '\n');
        GameMIDlet.lines = new String[tokenizer.count];
        for (int i = 0; i < GameMIDlet.lines.length; ++i) {
            GameMIDlet.lines[i] = tokenizer.nextToken();
            if (GameMIDlet.lines[i].endsWith("\r")) {
                GameMIDlet.lines[i] = GameMIDlet.lines[i].substring(0, GameMIDlet.lines[i].length() - 1);
            }
        }
        return true;
    }

    /**
     * Replaces the store's content with one record holding s2 as written by writeUTF, creating the
     * store if needed. Deleting older records first keeps readRecord, which reads the first
     * record, in step with the latest write. Errors are printed, and the store is closed either
     * way.
     */
    public static final void writeRecord(final String s, final String s2) {
        RecordStore open = null;
        try {
            open = RecordStore.openRecordStore(s, true);
            final RecordEnumeration enumerateRecords = open.enumerateRecords(null, null, false);
            while (enumerateRecords.hasNextElement()) {
                open.deleteRecord(enumerateRecords.nextRecordId());
            }
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            new DataOutputStream(byteArrayOutputStream).writeUTF(s2);
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            open.addRecord(byteArray, 0, byteArray.length);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeRecordStore(open);
        }
    }

    /**
     * Errors while closing are printed and otherwise ignored.
     */
    private static void closeRecordStore(final RecordStore open) {
        try {
            if (open != null) {
                open.closeRecordStore();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Replaces every occurrence of s2 in s with s3, scanning left to right without rescanning
     * inserted text. For example, a-b-c with - and + gives a+b+c. An empty s or s2 returns s
     * unchanged.
     */
    public static final String replaceAll(final String s, final String s2, final String s3) {
        if (s.length() == 0) {
            return s;
        }
        final int length = s2.length();
        if (length == 0) {
            return s;
        }
        String substring = s;
        final StringBuffer sb = new StringBuffer();
        int n;
        while ((n = substring.indexOf(s2)) != -1) {
            if (n != 0) {
                sb.append(substring.substring(0, n - length + s2.length()) + s3);
            } else {
                sb.append(s3);
            }
            substring = substring.substring(n + length);
        }
        sb.append(substring);
        return sb.toString();
    }

    /**
     * Main loop of the game thread. state is re-read on each pass, so a phase that changes it
     * before returning selects the next phase, and -1 leaves the loop and exits the MIDlet.
     */
    public final void run() {
        soundEnabled = false;
        GameMIDlet.menuState = -1;
        while (true) {
            if (GameMIDlet.state == -1) {
                break;
            }
            switch (GameMIDlet.state) {
                case 0: {
                    runIntro();
                    // initApp runs only in this branch, after the intro, and the loop then moves
                    // on to the menu.
                    initApp();
                    GameMIDlet.state = 1;
                    break;
                }
                case 1: {
                    runMenu();
                    break;
                }
                case 2: {
                    runGame();
                    break;
                }
            }
        }
        exitApp();
    }

    static {
        // Static setup fills the texture table, the character map, the small font and a Random. It
        // also sets the starting state to 0, so run begins with the intro.
        textureFiles = new String[]{
            "window0.png", "window1.png", "wallTexture2.png",
            "texture0.png", "helicopterNear.png", "helicopterFar.png",
            "window4.png",  "robotNear.png",      "robotFar.png",
            "tankNear.png", "tankFar.png",        "texture1.png",
            "window6.png",  "window7.png",        "texture3.png",
        };
        charMap = new CharMap2("^^ABC^DEF^GHI^JKL^MNO\u00d1^PQRS^TUV^WXYZ^#^*");
        smallFont = Font.load(Assets.getInstance().loadBytes("smallfont_withoutstroke4c.nfont"));
        // Seeded from the clock, so the random sequence differs between runs.
        random = new Random(System.currentTimeMillis());
        GameMIDlet.state = 0;
        GameMIDlet.menuState = 0;
        GameMIDlet.playerNames = new String[5];
        GameMIDlet.playerScores = new int[5];
        GameMIDlet.cheatEnabled = false;
        GameMIDlet.soundEnabled = true;
    }
}

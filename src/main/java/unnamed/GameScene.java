package unnamed;

import com.veldator.asniper.GameMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScene extends Scene {

    public final GameMIDlet midlet;
    public final Battle world;
    public boolean running = true;


    public static Image backdrop = null;
    public Image gradientStrip;
    public int[][] tileOffsets;
    public int menuIndex = 0;

    public static final String[] menuItems = {
        GameMIDlet.lines[9],
        GameMIDlet.lines[5],
        GameMIDlet.lines[4]
    };
    public int[] skyPixels = new int[GameScene.viewWidth * 20];
    public int hudX = 110;
    public int hudY = 100;
    public static final int viewWidth = KeyInput.width;
    public static final int viewHeight = KeyInput.height - 15;
    public static final int halfViewWidth = viewWidth >> 1;
    public static final int quarterViewWidth = viewWidth >> 2;
    public static final int halfViewHeight = viewHeight >> 1;
    public static final int viewRight = 0 + viewWidth;
    public static final int viewBottom = 15 + viewHeight;
    public static final int centerX = 0 + (viewWidth >> 1);
    public static final int centerY = 15 + (viewHeight >> 1);
    public static final int midWidth = halfViewWidth;
    public static final int screenCenterY = KeyInput.height >> 1;
    public static final int bottomMargin = viewBottom - 32;
    public static final int bottomEdge = viewBottom;
    public static final int menuWidth = viewWidth - 60;
    public static final int scoreY = centerY + 20;
    public static final int scoreX = viewRight;
    public static final int panelWidth = viewWidth - 40;
    public GameScene(GameMIDlet midlet) {
        this.midlet = midlet;
        this.world = midlet.gameState;
        this.buildSky();
    }

    private void drawMarkers(Graphics g) {
        for (int p = 0; p < 60; p++) {
            byte[] particle = this.world.particles[p];
            if (particle[1] >= 15 && particle[1] < GameScene.viewBottom) {
                switch (GameMIDlet.weather) {
                    case 1:
                        g.setColor(0xFFFFFF);
                        g.fillRect(particle[0], particle[1], particle[4], particle[4]);
                        break;
                    case 2:
                        g.setColor(0x9999FF);
                        g.drawLine(particle[0], particle[1], particle[0], particle[1] + particle[4]);
                        break;
                    default:
                        break;
                }
            }
        }
    }
    public final void keyPressed(int key) {
        GameMIDlet.charMap.keyPressed(key);
    }
    public final void keyReleased(int key) {
        GameMIDlet.charMap.keyReleased(key);
    }
    public static final int isqrt(long n) {
        long c = 0L;
        long d = 32768L;
        long g = 15L;
        long tmp;
        do {
            if (n >= (tmp = ((c << 1) + d << (int) g--))) {
                c += d;
                n -= tmp;
            }
        } while ((d >>= 1) > 0);

        return (int) c;
    }
    private void buildSky() {
        int r = 255;
        int gc = 255;
        int b = 255;
        for (int y = 0; y < 20; y++) {
            for (int x = 0; x < GameScene.viewWidth; x++) {
                int alpha = GameScene.interpolateAt(0, 0x66, 0, 20, y) + Math.abs(GameMIDlet.random.nextInt() % 5);
                if (alpha > 255) {
                    alpha = 255;
                }
                int red = r - Math.abs(GameMIDlet.random.nextInt() % 5);
                int green = gc - Math.abs(GameMIDlet.random.nextInt() % 5);
                int blue = b - Math.abs(GameMIDlet.random.nextInt() % 5);
                this.skyPixels[y * GameScene.viewWidth + x] =
                        alpha << 24 | red << 16 | green << 8 | blue;
            }
            --b;
            --r;
            --gc;
        }
    }
    private void drawSky(Graphics g) {
        int offsetY = 0;
        if (this.world.state == 1 || this.world.state == 2) {
            offsetY = 83 - GameMIDlet.cursorY;
        }
        g.drawRGB(this.skyPixels, 0, GameScene.viewWidth, 0, 82 + offsetY, GameScene.viewWidth, 20, true);
    }
    private static void drawArrow(Graphics g, Actor entity) {
        int targetX = entity.node.worldX + (entity.node.width >> 1);
        int targetY = entity.node.worldY + (entity.node.height >> 1);
        int dx = targetX - GameMIDlet.cursorX;
        int dy = targetY - GameMIDlet.cursorY;
        int distance;
        if ((distance = isqrt(dx * dx + dy * dy)) < (centerX >> 2)) {
            return;
        }
        distance = 1000 / distance;
        dx *= distance;
        dy *= distance;
        int tipX = centerX + (dx * 50) / 1000;
        int tipY = (KeyInput.height >> 1) + (dy * 50) / 1000;
        int baseX = tipX - (dx * 10) / 1000;
        int baseY = tipY - (dy * 10) / 1000;
        // perpendicular to the direction, scaled for the arrow head width
        int oldDx = dx;
        dx = -dy;
        dy = oldDx;
        dx <<= 2;
        dy <<= 2;
        int leftX = baseX + dx / 1000;
        int leftY = baseY + dy / 1000;
        int rightX = baseX - dx / 1000;
        int rightY = baseY - dy / 1000;
        g.drawLine(tipX, tipY, leftX, leftY);
        g.drawLine(leftX, leftY, rightX, rightY);
        g.drawLine(rightX, rightY, tipX, tipY);
    }
    private static void drawAura(Graphics g, Actor entity) {
        if (!entity.node.visible) {
            return;
        }

        int spread = 0;
        int inset = 0;
        int radius = (GameMIDlet.viewWidth >> 10) + entity.node.height << 1;
        if (entity.type == 4 && Battle.boss != null) {
            radius >>= 1;
        }

        if (GameMIDlet.viewWidth >= 4096) {
            spread = 10;
            inset = 5;
        } else {
            if (entity.type < 50) {
                radius >>= 1;
            }
            spread = 4;
            inset = 2;
        }

        int t = (int) System.currentTimeMillis();
        int ax = entity.node.screenX;
        int ay = entity.node.screenY;

        switch (entity.type) {
            case 0:
                if (GameMIDlet.viewWidth >= 4096) {
                    ax--;
                    ay++;
                } else {
                    ax--;
                    ay++;
                }
                break;
            case 2:
                if (GameMIDlet.viewWidth >= 4096) {
                    ax -= 3;
                } else {
                    ax--;
                }
                break;
            case 4:
                if (GameMIDlet.viewWidth < 4096 && Battle.boss == null) {
                    ax--;
                }
                break;
        }

        g.drawArc(ax, ay, radius, radius, t, 45);
        g.drawArc(ax, ay, radius, radius, t + 90, 45);
        g.drawArc(ax, ay, radius, radius, t + 180, 45);
        g.drawArc(ax, ay, radius, radius, t + 270, 45);

        radius += spread;

        t += 45;

        // outer ring grows from 100 to its full size over 700 ms after spawning
        int elapsed = GameScene.interpolate(100,
                radius, GameMIDlet.timers[entity.spawnIndex],
                GameMIDlet.timers[entity.spawnIndex] + 700L);

        ax -= inset;
        ay -= inset;
        g.drawArc(ax, ay, elapsed, elapsed, t + 45, 45);
        g.drawArc(ax, ay, elapsed, elapsed, t + 135, 45);
        g.drawArc(ax, ay, elapsed, elapsed, t + 225, 45);
        g.drawArc(ax, ay, elapsed, elapsed, t + 315, 45);
    }
    public static final int interpolate(int startValue,
            int endValue, long startTime,
            long endTime) {
        return interpolateAt(startValue, endValue, startTime, endTime, Battle.clock);
    }
    public static final int interpolateAt(int startValue, int endValue,
            long startTime, long endTime, long currentTime) {

        if (currentTime > endTime) {
            return endValue;
        }

        return (int) ((startValue << 10)
                + (endValue - startValue)
                * (((currentTime - startTime << 10)
                / (endTime - startTime)))
                >> 10);
    }
    private void drawEntity(Graphics g, Actor element) {
        if (element.type != -1) {
            if (element.phase != 1 && element.phase != 8) {
                g.setColor(element.barColor);

                if (GameMIDlet.viewWidth >= 4096) {
                    drawArrow(g, element);
                }

                if (element.type != 3 && (element.phase == 4 || (element.phase == 0 && (element.type == 4 || element.barColor != 0xFF00)))) {
                    drawAura(g, element);
                }
            }
        }
    }
    private void drawGround(Graphics g, int y, int x1, int x2) {
        if (this.tileOffsets == null) {
            this.buildTileOffsets();
        }

        int tile = 0;
        for (int i = x1; i < x2; i += 32) {

            g.setClip(i, y, 32, 32);
            g.drawImage(this.midlet.thirdPlaneImage, i - this.tileOffsets[tile][0], y, 0);
            g.setClip(i, y + 32, 32, 32);
            g.drawImage(this.midlet.thirdPlaneImage, i - this.tileOffsets[tile][1], y, 0);
            tile++;
        }
        clipScreen(g);
    }
    private void buildTileOffsets() {
        int length = GameScene.viewWidth >> 5;
        if (GameScene.viewWidth % 32 != 0) {
            length++;
        }
        this.tileOffsets = new int[length][2];
        for (int i = 0; i < length; i++) {
            this.tileOffsets[i][0] = Math.abs(GameMIDlet.random.nextInt() % 3) * 32;
            this.tileOffsets[i][1] = Math.abs(GameMIDlet.random.nextInt() % 3) * 32;
        }
    }
    private void buildGradient(int height) {
        this.gradientStrip = Image.createImage(64, height);
        Graphics g = this.gradientStrip.getGraphics();
        for (int row = 0; row < height; row++) {
            int rgb = interpolateAt(0x5B, 0xEF, 0, height, row) << 16
                    | interpolateAt(0x9D, 0xF1, 0, height, row) << 8
                    | interpolateAt(0xCE, 0xBC, 0, height, row);
            g.setColor(rgb);
            g.drawLine(0, row, 64, row);
        }
    }
    private void drawHorizon(Graphics g, int groundY, int x1, int y1) {
        int x2 = x1 + GameScene.viewWidth;
        this.fillScreen(g, 0x425465);
        if (this.gradientStrip == null) {
            this.buildGradient(GameScene.viewHeight);
        }
        int x = x1;
        while (x < x2) {
            g.drawImage(this.gradientStrip, x, y1, 0);
            x += 64;
        }
        this.drawGround(g, groundY, x1, x2);
    }
    private void buildBackdrop() {

        GameScene.backdrop = Image.createImage(GameScene.viewRight,
                GameScene.viewBottom);
        Graphics g = GameScene.backdrop.getGraphics();
        Graphics h = GameScene.backdrop.getGraphics();
        this.drawHorizon(h, 47, 0, 0);

        for (int i = 0; i < GameMIDlet.levelObjects.length; i++) {
            if (GameMIDlet.levelObjects[i].hitId < 9) {
                GameMIDlet.levelObjects[i].draw(g, 0, 0, GameMIDlet.levelObjects[i].facing);
            }
        }

        g.setClip(0, 0, GameScene.viewWidth, 15);
        g.drawImage(this.midlet.displayImage, 0, 0, 0);
    }
    private void drawSparks(Graphics g) {

        for (int i = 0; i < this.world.effects.length; i++) {
            if (this.world.effectTimers[i] != 0) {
                int[][] arr = this.world.effects[i];
                for (int j = 0; j < arr.length; j++) {
                    int[] p = arr[j];
                    int active;
                    if ((active = p[4]) > 0) {
                        int x = p[0] >> 10;
                        int y = p[1] >> 10;
                        x = (x * GameMIDlet.viewWidth >> 10) - Battle.camX;
                        y = ((y * GameMIDlet.viewWidth) >> 10) - Battle.camY;
                        if (x > GameMIDlet.hudLeft && x < (GameMIDlet.hudLeft + GameMIDlet.hudRight)
                                && y > 15 && y < (15 + GameMIDlet.hudBottom)) {
                            switch (this.world.effectTimers[i]) {
                                default:
                                    break;
                                case 2:
                                    g.setColor(0x00FFFF00);
                                    g.drawLine(x, y, x + (p[2] >> 8), y + (p[3] >> 4));
                                    break;
                                case 3:
                                    active = interpolateAt(0xAA, 0x44, 0, 450, active);
                                    g.setColor(active << 16 | active << 8 | active);
                                    g.fillArc(x, y, 1 + Math.abs(GameMIDlet.random.nextInt() % 3),
                                            1 + Math.abs(GameMIDlet.random.nextInt() % 3), 0, 360);
                                    break;
                                case 5: {
                                    int slope;
                                    if ((slope = Math.abs(GameMIDlet.random.nextInt() % 2)) == 0) {
                                        slope = -1;
                                    }
                                    int startX = x;
                                    int startY = y;
                                    int color = 0x000060FF;
                                    for (int pt = 0; pt < 3; pt++) {
                                        color += 0x3000;
                                        g.setColor(color);
                                        int endX = startX + slope * (10 + Math.abs(GameMIDlet.random.nextInt() % 10));
                                        int endY = startY + GameMIDlet.random.nextInt() % 15;
                                        g.drawLine(startX, startY, endX, endY);
                                        startX = endX;
                                        startY = endY;
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
    }
    private static void drawBorders(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 15, GameScene.viewWidth, 20);
        g.fillRect(0, GameScene.viewBottom - 20, GameScene.viewWidth, 20);
    }
    private void drawMenuBox(Graphics g, String label, int x,
                             int y, int width, int height, int align) {
        int imgWidth = this.midlet.frameImage.getWidth();
        int imgX = GameScene.centerX - (imgWidth >> 1);
        g.drawImage(this.midlet.frameImage, GameScene.centerX - (imgWidth >> 1), y, 0);
        int imgHeight = this.midlet.frameImage.getHeight();
        if (label != null) {
            if (align == 1) {
                this.midlet.font.drawText(g, label, imgX + 5, y + 5,
                        imgWidth - 10, imgHeight - 10, 3);
            } else {
                GameMIDlet.smallFont.drawText(g, label, imgX + 5,
                        y + 5, imgWidth - 10, imgHeight - 10, 3);
            }
        }
    }
    private void handleMenuInput() {
        while (GameMIDlet.charMap.hasKey) {
            char input = GameMIDlet.charMap.nextKey();

            switch (GameMIDlet.charMap.eventType) {
                case 0:
                    switch (input) {
                        case '\0':
                        case '\u0001':
                        case '\u0002':
                        case '5':
                            this.selectMenuItem();
                            continue;
                        case '\u0005':
                        case '2':
                            this.menuIndex = (this.menuIndex - 1 + GameScene.menuItems.length) % GameScene.menuItems.length;
                            continue;
                        case '\u0006':
                        case '8':
                            this.menuIndex = (this.menuIndex + 1) % GameScene.menuItems.length;
                    }
            }
        }
    }
    private void selectMenuItem() {

        switch (this.menuIndex) {

            case 0:
                this.world.resume(System.currentTimeMillis());
                break;
            case 1:
                GameMIDlet.soundEnabled = !GameMIDlet.soundEnabled;
                break;
            case 2:
                if (GameMIDlet.currentScreen == 2
                        || GameMIDlet.currentScreen == 4
                        || GameMIDlet.currentScreen == 6
                        || GameMIDlet.currentScreen == 8
                        || GameMIDlet.currentScreen == 10) {
                    GameMIDlet.currentScreen--;
                }
                this.running = false;
                GameMIDlet.state = 1;
                GameMIDlet.menuState = 0;
                break;
        }
    }
    private void drawMenu(Graphics g) {
        int y = 60;
        clipScreen(g);
        for (int i = 0; i < GameScene.menuItems.length; i++) {
            StringBuffer stringBuffer = new StringBuffer(GameScene.menuItems[i]).append(" ");

            if (i == 1) {
                if (GameMIDlet.soundEnabled) {
                    stringBuffer.append(GameMIDlet.lines[6]);
                } else {
                    stringBuffer.append(GameMIDlet.lines[7]);
                }
            }
            GameMIDlet.smallFont.drawText(g, stringBuffer.toString(),
                    20, y, panelWidth, 30, 3);

            if (i == this.menuIndex) {
                g.setColor(0xFF0000);
                g.drawLine(25, y + 10, 20 + panelWidth - 7, y + 10);
                g.drawLine(25, y + 18, 20 + panelWidth - 7, y + 18);
            }
            y += 10;
        }
    }
    private static void drawHud(Graphics g) {

        StringBuffer stringBuffer = (GameMIDlet.score < 10) ? new StringBuffer("0000") : (GameMIDlet.score < 100) ? new StringBuffer("000") : (GameMIDlet.score < 1000) ? new StringBuffer("00") : (GameMIDlet.score < 10000) ? new StringBuffer("0") : new StringBuffer("");

        stringBuffer.append(GameMIDlet.score);
        GameMIDlet.smallFont.drawText(g, stringBuffer.toString(), 53, 8, 6);
        StringBuffer stringBuffer2;

        (stringBuffer2 = new StringBuffer("x")).append(GameMIDlet.lives);
        GameMIDlet.smallFont.drawText(g, stringBuffer2.toString(), 12, 5, 6);

        if (GameMIDlet.supportStrikeImage != null) {
            int xPos = GameScene.interpolate(GameMIDlet.bonusIconX, GameMIDlet.bonusIconDx, GameMIDlet.bonusIconTime, GameMIDlet.bonusIconTime + 200L);
            int yPos = GameScene.interpolate(GameMIDlet.bonusIconY, GameMIDlet.bonusIconDy, GameMIDlet.bonusIconTime, GameMIDlet.bonusIconTime + 200L);
            if (Battle.clock < (GameMIDlet.bonusIconTime + 200L + 600L)) {
                g.drawImage(GameMIDlet.supportStrikeImage, xPos, yPos, 0);
            } else {
                GameMIDlet.supportStrikeImage = null;
            }
        }

        if (GameMIDlet.vestActive) {
            g.drawImage(GameMIDlet.vestImage, 2, 19, 0);
        }

        if (GameMIDlet.specialBulletActive && GameMIDlet.powerUpEnd > Battle.clock) {
            int countdown;
            if ((countdown = (int) (GameMIDlet.powerUpEnd - Battle.clock) / 1000) <= 5) {
                if (System.currentTimeMillis() % 1000L < 500L) {
                    g.drawImage(GameMIDlet.specialBulletImage, 112, 19, 0);
                }

                StringBuffer countdownBuffer = new StringBuffer("").append(countdown);
                GameMIDlet.smallFont.drawText(g, countdownBuffer.toString(), 112, 19, 6);
            } else {
                g.drawImage(GameMIDlet.specialBulletImage, 112, 19, 0);
            }
        }
    }
    private void drawLives(Graphics g) {
        int lx = this.hudX;
        int ly = this.hudY;

        for (int i = 0; i < GameMIDlet.bullets; i++) {
            g.drawImage(this.midlet.bulletImage, lx, ly, 0);
            lx -= 2;
            ly += 5;
        }
    }
    public final void paint(Graphics g) {
        if (this.running) {
            if (GameMIDlet.viewWidth < 1100 && this.world.state != 9) {
                GameMIDlet.viewWidth = 1024;
                GameMIDlet.updateViewBounds();
                Battle.resizeSprites();
                this.world.updateCamera();
            }

            if (this.world.paused) {
                this.drawMenuBox(g, null, 20, 60, panelWidth, 30, 1);
                this.drawMenu(g);
                return;
            }
            if (backdrop == null && this.world.state == 0 && GameMIDlet.viewWidth == 1024) {
                this.buildBackdrop();
            }
            if (GameMIDlet.viewWidth < 4096 && this.world.state == 0) {
                g.drawImage(backdrop, 0, 0, 0);

                if (Battle.boss != null) {
                    Battle.boss.draw(g, 0, 0, 1);
                }
            } else {
                int horizon = 0;
                long endTime = GameMIDlet.startTime + 2000L;
                if (this.world.state == 9) {
                    horizon = 15 + interpolateAt(0, 40, GameMIDlet.startTime, endTime, Battle.clock);
                } else if (this.world.state == 10) {
                    horizon = 15 + interpolateAt(30, 0, GameMIDlet.startTime, endTime, Battle.clock);
                }
                this.drawHorizon(g, 47 + horizon, 0, 0);

                if (this.world.state == 1 || this.world.state == 2) {
                    for (int i = 0; i < GameMIDlet.levelObjects.length; i++) {
                        if (GameMIDlet.levelObjects[i].projectToScreen(Battle.camX, Battle.camY, 0, 0)) {
                            GameMIDlet.levelObjects[i].draw(g, 0, 0, GameMIDlet.levelObjects[i].facing);
                        }
                    }
                } else {
                    for (int i = 0; i < GameMIDlet.levelObjects.length; i++) {
                        GameMIDlet.levelObjects[i].draw(g, 0, 0, GameMIDlet.levelObjects[i].facing);
                    }
                }
            }
            for (int i = 0; i < GameMIDlet.targets.length; i++) {
                Actor actor;
                if ((actor = GameMIDlet.targets[i]).type != -1) {
                    actor.paint(g, Battle.camX, Battle.camY);

                    if (actor.phase == 4 && (actor.type >= 50 || GameMIDlet.viewWidth >= 4096)) {
                        GameMIDlet.fireAnim.x = actor.node.screenX;
                        GameMIDlet.fireAnim.y = actor.node.screenY;
                        switch (actor.type) {

                            case 0:
                            case 2:
                                if (actor.path.facing == 1) {
                                    GameMIDlet.fireAnim.x += 5;
                                    GameMIDlet.fireAnim.y += 12;
                                    break;
                                }
                                GameMIDlet.fireAnim.x += 5;
                                GameMIDlet.fireAnim.y += 5;
                                break;
                            case 1:
                                GameMIDlet.fireAnim.x += 3;
                                GameMIDlet.fireAnim.y += 5;
                                break;
                            case 4:
                                if (Battle.boss == null) {
                                    GameMIDlet.fireAnim.x += 4;
                                    GameMIDlet.fireAnim.y += 4;
                                }
                                break;
                            case 50:
                            case 51:
                                if (GameMIDlet.viewWidth < 4096) {
                                    GameMIDlet.fireAnim.x -= 3;
                                }
                                break;
                        }

                        GameMIDlet.fireAnim.draw(g, System.currentTimeMillis(), 0, -1);
                    }
                    if (actor.phase == 3 || (actor.phase == 1 && actor.type < 50)) {
                        clipScreen(g);
                        StringBuffer msg = (actor.type == 3 || actor.phase == 3) ? new StringBuffer("-1000") :
                                new StringBuffer("+").append(Integer.toString(GameMIDlet.targetStates[i]));

                        int msgX = actor.node.screenX + actor.node.width;
                        int msgY = actor.node.screenY - actor.node.height;
                        this.midlet.font.drawText(g, msg.toString(), msgX, msgY, 6);
                    }
                }
            }

            if (GameMIDlet.supportStrike.type != -1) {
                GameMIDlet.supportStrike.paint(g, Battle.camX, Battle.camY);
            }
            clipScreen(g);
            this.drawMarkers(g);

            if (GameMIDlet.viewWidth < 4096) {
                if (this.world.state == 0) {
                    int cx = (GameMIDlet.cursorX * GameMIDlet.viewWidth >> 10) - Battle.camX - (this.midlet.crosshairImage.getWidth() >> 1);
                    int cy = (GameMIDlet.cursorY * GameMIDlet.viewWidth >> 10) - Battle.camY - (this.midlet.crosshairImage.getHeight() >> 1);
                    g.drawImage(this.midlet.crosshairImage, cx, cy, 0);
                }
                if (this.world.state != 0) {
                    g.setClip(0, 0, GameScene.viewWidth, 15);
                    g.drawImage(this.midlet.displayImage, 0, 0, 0);
                }
                clipScreen(g);
            } else if (GameMIDlet.viewWidth >= 4096) {
                g.drawImage(this.midlet.displayImage, 0, 0, 0);
                this.drawLives(g);
            }
            if (GameMIDlet.viewWidth >= 4096) {
                if (Battle.clock < this.world.hitIconEnd) {
                    clipScreen(g);
                    GameMIDlet.impactAnim.draw(g, this.world.lastHit - 2,
                            0, 0, 0, -1);

                    clipScreen(g);
                }
            }
            if (this.world.state == 0 || this.world.state == 1 || this.world.state == 2) {
                for (int i = 0; i < GameMIDlet.targets.length; i++) {
                    Actor element = GameMIDlet.targets[i];
                    clipScreen(g);
                    if (this.world.state == 3 && this.world.focus != element) {
                        continue;
                    }
                    this.drawEntity(g, element);
                }
                if (GameMIDlet.supportStrike.type != -1) {
                    this.drawEntity(g, GameMIDlet.supportStrike);
                }
            }

            this.drawSparks(g);

            switch (this.world.state) {

                case 0:
                case 1:
                case 2:
                case 12:
                case 14:
                    if (GameMIDlet.viewWidth < 4096) {
                        this.drawSky(g);
                    }
                    // falls through

                case 17:
                    clipScreen(g);
                    drawHud(g);
                    if (Battle.clock <= this.world.nextBlink && this.world.blinkOn) {
                        this.drawMenuBox(g, GameMIDlet.lines[15], 30, 55, menuWidth, 30, 1);
                    }

                    if (GameMIDlet.viewWidth >= 4096) {
                        if (GameMIDlet.messageEnd >= Battle.clock) {
                            int xOffset = 0;
                            long animStart;
                            if ((animStart = GameMIDlet.messageEnd - 500L) <= Battle.clock) {
                                int slide = GameScene.interpolate(1, GameScene.viewWidth,
                                        animStart, GameMIDlet.messageEnd);
                                this.midlet.font.alpha = ((byte) (slide >> 3));
                                xOffset = 0 + slide;
                            }

                            this.midlet.font.drawText(g, GameMIDlet.message, xOffset,
                                    GameScene.scoreY, scoreX, 20, 3);

                            this.midlet.font.alpha = 1;
                        }
                    }

                    if (this.world.state == 12) {
                        this.drawMenuBox(g, GameMIDlet.lines[19], 20, 60, panelWidth, 30, 1);
                    }

                    if (this.world.state == 14 || this.world.state == 17) {
                        drawBorders(g);
                    }
                    break;

                case 3:
                    this.drawMenuBox(g, GameMIDlet.lines[34], 30, 55, menuWidth, 30, 1);
                    g.drawImage(this.midlet.hurtImage, GameMIDlet.hurtX
                            - 13, GameMIDlet.hurtY - 19, 0);
                    clipScreen(g);
                    break;

                case 8:
                case 9:
                case 10:
                    drawBorders(g);
                    break;

                case 15:
                    this.drawSky(g);
                    // falls through
                case 16:
                    if (this.world.state == 16) {
                        GameMIDlet.explosionAnim.draw(g, System.currentTimeMillis(), 0, -1);
                        clipScreen(g);
                    }

                    if (GameMIDlet.dialogLine < GameMIDlet.dialogLines.length) {
                        g.drawImage(this.midlet.bossHeadImage, 10, 25, 0);
                        this.drawMenuBox(g, GameMIDlet.dialogLines[GameMIDlet.dialogLine], 45, 60, 70, 23, 0);
                    }
                    break;

                case 18: {
                    int level = GameMIDlet.currentScreen;
                    int mission = (GameMIDlet.currentLevel >> 1) + 1;
                    if (level > 1) {
                        if (level % 2 == 0) {
                            level >>= 1;
                            mission = 5;
                        } else {
                            level = level + 1 >> 1;
                        }
                    }

                    StringBuffer stringBuffer = new StringBuffer(GameMIDlet.lines[30]).append(" ").append(level);
                    stringBuffer.append("-");
                    stringBuffer.append(mission);
                    this.drawMenuBox(g, stringBuffer.toString(), 20, 60, panelWidth, 30, 1);

                    break;
                }

                case 19:
                    this.drawMenuBox(g, GameMIDlet.lines[31], 20, 60, panelWidth, 30, 1);
                    return;

                default:
                    break;
            }
            if (GameMIDlet.viewWidth < 4096) {
                if (this.world.state == 0) {
                    int cx = (GameMIDlet.cursorX * GameMIDlet.viewWidth >> 10) - Battle.camX - (this.midlet.crosshairImage.getWidth() >> 1);
                    int cy = (GameMIDlet.cursorY * GameMIDlet.viewWidth >> 10) - Battle.camY - (this.midlet.crosshairImage.getHeight() >> 1);
                    g.drawImage(this.midlet.crosshairImage, cx, cy, 0);
                }
                if (this.world.state == 11 || this.world.state == 13) {
                    GameMIDlet.rifleAnim.draw(g, System.currentTimeMillis(), 0, -1);
                } else if (this.world.state != 8 && this.world.state != 9 && this.world.state != 10 && this.world.state != 14 && this.world.state != 17) {
                    GameMIDlet.rifleAnim.draw(g, 0, 0, 0, 0, -1);
                }
                clipScreen(g);
            }
            if (GameMIDlet.viewWidth < 4096) {
                if (this.world.state != 0) {
                    g.setClip(0, 0, GameScene.viewWidth, 15);
                    g.drawImage(this.midlet.displayImage, 0, 0, 0);
                }
                clipScreen(g);
                drawHud(g);
            }
        }
    }
    public final void runLoop() {

        this.world.restart();
        while (this.running) {

            switch (this.world.state) {
                case 7:
                    this.running = false;
                    if (GameMIDlet.menuState != 10 && GameMIDlet.menuState != 12) {
                        GameMIDlet.menuState = 11;
                    }
                    break;

                default:
                    long now = System.currentTimeMillis() - this.world.pausedTime;
                    if (!this.world.paused) {

                        long elapsed = 0L;

                        // never catch up more than 60 ms of game time in one pass
                        if ((elapsed = now - Battle.clock) > 60L) {
                            this.world.pausedTime += elapsed - 60L;
                            now -= elapsed - 60L;
                        }

                        while (Battle.clock < now && this.world.state != 7) {
                            Battle.clock += 20L;
                            this.world.update();
                        }
                    } else {

                        this.handleMenuInput();
                    }
                    break;
            }
            if (this.running) {

                repaint2();
                Canvas canvas = (Canvas) display;
                canvas.serviceRepaints();
            }
            try {
                Thread.sleep(10L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}

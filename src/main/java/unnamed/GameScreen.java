/*
 * Drives the game's menus and between-level screens as a state machine keyed on
 * GameMIDlet.menuState. resetScene rebuilds the menu items, the text and the text rectangle for
 * the current state; processKeys and handleSelect change that state from key events; paint draws
 * whatever the state calls for. runLoop ties them together by running timed transitions, reading
 * keys, repainting and sleeping 10 ms per pass until running is cleared. Most state changes set
 * menuState first and then call resetScene, and the box states 3 and 5 need itemX to itemHeight
 * set before that call. Scores, names and the sound setting live in static GameMIDlet fields
 * shared with the rest of the game.
 */
package unnamed;

import com.veldator.asniper.GameMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Scene
{
  /**
   * Layout values all derive from the screen size in KeyInput; for example bottomEdge is the full
   * height minus 80, so a text area starting at y 80 with that height reaches exactly to the
   * bottom.
   */
  public static final int screenWidth = KeyInput.screenWidth;
  public static final int screenHeight = KeyInput.screenHeight;
  public static final int rightClipWidth = screenWidth;
  public static final int clipWidth = 0 + screenWidth;
  public static final int fullHeight = 0 + screenHeight;
  public static final int halfHeight = fullHeight >> 1;
  public static final int rightEdge = screenWidth - 10;
  public static final int bottomEdge = fullHeight - 80;
  // Key digits that unlock the cheat on the main menu
  public static final int[] cheatSequence = { 6, 4, 6, 2, 8, 4 };
  public static final int menuX = clipWidth;
  public static final int menuRightX = clipWidth - 17;
  public static final int iconY = fullHeight - 15;
  public static final int iconBottomY = fullHeight - 10;
  public static GameMIDlet midlet;
  /**
   * Cleared to end runLoop; paint draws nothing while it is false.
   */
  public boolean running;
  /**
   * Set once the state 10 text is loaded, so later resetScene calls in that state keep the current
   * lines and only restart the timers.
   */
  public boolean pageLoaded = false;
  public boolean cursorBlink = false;
  /**
   * Menu cursor; previousIndex keeps the item it just left so drawMenu can slide it back.
   */
  public int selectedIndex;
  public int previousIndex;
  /**
   * Reused per state: transition start in 8, line timer in 5, blink timer in 9 and 12, speech
   * timer in 10, and in 11 the moment the cursor slot switches to an underscore.
   */
  public long stateStartTime;
  /**
   * Start of the box animation in 3 and 5, and of the current line in 9, 10 and 12, where it also
   * drives the 5 s auto-advance.
   */
  public long sceneStartTime;
  /**
   * Bounds of the rounded text box in states 3 and 5, set by handleSelect before resetScene reads
   * them.
   */
  public int itemX;
  public int itemY;
  public int itemWidth;
  public int itemHeight;
  public Vector menuItems;
  /**
   * Number of cheatSequence digits matched in a row so far.
   */
  public int cheatProgress;
  /**
   * Page within pages for states 9 and 12; lineIndex indexes lines within the current page.
   */
  public int pageIndex;
  public int lineIndex;
  public String[] pages;
  public String[] lines;
  /**
   * Rectangle passed to the font when drawing lines[lineIndex].
   */
  public int textX;
  public int textY;
  public int textWidth;
  public int textHeight;
  /**
   * Position 0 to 2 in nameBuffer being edited; currentLetter holds its pending letter, written
   * back only when the cursor moves or the entry is confirmed.
   */
  public int nameCursor;
  public long selectionTime;
  public char currentLetter;
  public StringBuffer nameBuffer;

  public GameScreen(GameMIDlet m)
  {
    midlet = m;
    resetScene();
  }

  /**
   * Label is lines[5], a space, then lines[6] or lines[7] by soundEnabled, so it reflects the
   * setting only as of the last resetScene.
   */
  private void addSoundItem() {
    StringBuffer s = new StringBuffer(GameMIDlet.lines[5]);
    s.append(" ");
    if (GameMIDlet.soundEnabled)
      s.append(GameMIDlet.lines[6]);
    else {
      s.append(GameMIDlet.lines[7]);
    }
    menuItems.addElement(s.toString());
  }

  /**
   * Fills menuItems, and for some states lines, from GameMIDlet.lines; the literal backslash-n
   * pairs in the stored strings become real newlines. States not listed get no items.
   */
  private void loadMenuText()
  {
    switch (GameMIDlet.menuState) {
    case 0:
      menuItems.addElement(GameMIDlet.lines[1]);
      menuItems.addElement(GameMIDlet.lines[2]);
      menuItems.addElement(GameMIDlet.lines[3]);
      menuItems.addElement(GameMIDlet.lines[4]);
      break;
    case 1:
      menuItems.addElement(GameMIDlet.lines[9]);
      menuItems.addElement(GameMIDlet.lines[8]);
      break;
    case 2:
      addSoundItem();
      menuItems.addElement(GameMIDlet.lines[10]);
      menuItems.addElement(GameMIDlet.lines[11]);
      break;
    case 7:
      menuItems.addElement(GameMIDlet.lines[13]);
      menuItems.addElement(GameMIDlet.lines[12]);
      lines = new String[] { GameMIDlet.replaceAll(GameMIDlet.lines[14], "\\n", "\n") };
      break;
    case -1:
      menuItems.addElement(GameMIDlet.lines[13]);
      menuItems.addElement(GameMIDlet.lines[12]);
      lines = new String[] { GameMIDlet.replaceAll(GameMIDlet.lines[50], "\\n", "\n") };
      break;
    case 11:
      lines = new String[] { GameMIDlet.replaceAll(GameMIDlet.lines[20], "\\n", "\n") };
      break;
    case 6:
      lines = new String[] { GameMIDlet.replaceAll(GameMIDlet.lines[21], "\\n", "\n") };
      break;
    }
  }

  /**
   * Picks the first of the five rows whose score is strictly lower than the current score, records
   * it as selectedSlot and shifts it and the rows below down one, dropping the last. With
   * 500,400,300,200,100 and a score of 350, row 2 is chosen, rows 2 and 3 move to 3 and 4 and the
   * 100 entry is lost; an equal score beats nothing.
   */
  private static boolean insertHighScore()
  {
    for (int i = 0; i < 5; i++) {
      if (GameMIDlet.playerScores[i] < GameMIDlet.score) {
        GameMIDlet.selectedSlot = i;
        for (int j = 4; j > i; j--) {
          GameMIDlet.playerNames[j] = GameMIDlet.playerNames[(j - 1)];
          GameMIDlet.playerScores[j] = GameMIDlet.playerScores[(j - 1)];
        }
        return true;
      }
    }
    return false;
  }

  /**
   * Depends on menuState having been set before the call; earlier items and lines are discarded.
   */
  private void resetScene()
  {
    lineIndex = 0;
    cheatProgress = 0;
    selectedIndex = (previousIndex = 0);
    lines = null;
    menuItems = new Vector();
    loadMenuText();
    switch (GameMIDlet.menuState) {
    case -1:
    case 7:
      textX = 0;
      textY = 30;
      textWidth = rightClipWidth;
      textHeight = 80;
      break;
    case 0:
      // Returning to the main menu clears the score and the story page.
      GameMIDlet.score = 0;
      pageIndex = (lineIndex = 0);
      break;
    case 3:
      // Text sits 5 pixels inside the box, e.g. the 4,4,120,116 box gives a 110 by 106 area at
      // 9,9.
      textX = (itemX + 5);
      textY = (itemY + 5);
      textWidth = (itemWidth - 10);
      textHeight = (itemHeight - 10);
      // Tabs in the stored string separate the lines that state 3 scrolls through.
      lines = GameMIDlet.split(GameMIDlet.replaceAll(GameMIDlet.replaceAll(GameMIDlet.lines[18], "\\n", "\n"), "\\t", "\t"), '\t');
      break;
    case 5:
      textX = (itemX + 5);
      textY = (itemY + 5);
      textWidth = (itemWidth - 10);
      textHeight = (itemHeight - 10);
      lineIndex = 0;
      stateStartTime = System.currentTimeMillis();
      lines = GameMIDlet.split(GameMIDlet.replaceAll(GameMIDlet.replaceAll(GameMIDlet.lines[17], "\\n", "\n"), "\\t", "\t"), '\t');
      // The first line gets the MIDlet's versionText appended.
      lines[0] = (lines[0] + midlet.versionText);
      break;
    case 6:
      textX = 0;
      textY = 20;
      textWidth = menuX;
      textHeight = 20;
      break;
    case 11:
      // No row beaten: fall back to the main menu instead of name entry.
      if (!insertHighScore()) {
        GameMIDlet.menuState = 0;
        resetScene();
      }
      textX = 0;
      textY = 20;
      textWidth = menuX;
      textHeight = 20;
      // Half a second ahead, so the cursor shows the letter first and the underscore after (see
      // runLoop).
      stateStartTime = System.currentTimeMillis() + 500L;
      nameCursor = 0;
      nameBuffer = new StringBuffer("AAA");
      currentLetter = nameBuffer.charAt(nameCursor);
      break;
    case 9:
    case 12:
      stateStartTime = System.currentTimeMillis();
      sceneStartTime = stateStartTime;
      textX = 5;
      textY = 80;
      textWidth = rightEdge;
      textHeight = bottomEdge;
      // Pages are split only when entering at page 0, from lines[38] for state 9 and lines[39] for
      // state 12; every call splits the current page into lines on newlines.
      if (pageIndex == 0) {
        int n = 0;
        if (GameMIDlet.menuState == 12)
          n = 1;
        pages = GameMIDlet.split(GameMIDlet.replaceAll(GameMIDlet.lines[(38 + n)], "\\t", "\t"), '\t');
      }
      lines = GameMIDlet.split(GameMIDlet.replaceAll(pages[pageIndex], "\\n", "\n"), '\n');
      break;
    case 10:
      if (!pageLoaded) {
        // Text index is 2 past the level index of the next screen, offset from 38 like the story
        // pages.
        int n = GameMIDlet.levelIndexOf(GameMIDlet.currentScreen + 1) + 2;
        lines = GameMIDlet.split(GameMIDlet.replaceAll(GameMIDlet.lines[(38 + n)], "\\n", "\n"), '\n');
        pageLoaded = true;
      }
      textX = 5;
      textY = 80;
      textWidth = rightEdge;
      textHeight = bottomEdge;
      stateStartTime = System.currentTimeMillis();
      sceneStartTime = stateStartTime;
    }
  }

  /**
   * Anchor 6 is LEFT with VCENTER, so the okImage or skipImage has its left edge at x 5 and its
   * middle at iconBottomY.
   */
  private static void drawMusicIcon(Graphics g, boolean okStyle)
  {
    g.drawImage(okStyle ? midlet.okImage : midlet.skipImage, 5, iconBottomY, 6);
  }

  private static void drawBackIcon(Graphics g) {
    g.drawImage(midlet.backImage, menuRightX, iconY, 0);
  }

  /**
   * Items stack down from 45,90 in 10-pixel rows, each 3 pixels further left except in states 7
   * and -1. The selected item slides 10 pixels right over the 250 ms after selectionTime and gains
   * the highlight image only once fully out; the item just left slides back.
   */
  private void drawMenu(Graphics g) {
    int x = 45; int y = 90;
    for (int i = 0; i < menuItems.size(); i++) {
      int drawX = x;
      if (i == selectedIndex) {
        drawX = GameScene.interpolateAt(x, x + 10, selectionTime, selectionTime + 250L, System.currentTimeMillis());
        if (drawX == x + 10)
          g.drawImage(midlet.selectMenuImage, x, y - 4, 0);
      } else if (i == previousIndex) {
        drawX = GameScene.interpolateAt(x + 10, x, selectionTime, selectionTime + 250L, System.currentTimeMillis());
      }
      String label = (String)menuItems.elementAt(i);
      GameMIDlet.smallFont.drawText(g, label, drawX, y, 6);
      if ((GameMIDlet.menuState != 7) && (GameMIDlet.menuState != -1))
        x -= 3;
      y += 10;
    }
  }

  /**
   * Past a page's last line it moves to the next page and reloads through resetScene. Running out
   * of pages turns state 9 into 10 and state 12 into 11 with the page reset; finishing state 10's
   * lines sets GameMIDlet.state to 2 and stops the loop without a reset.
   */
  private void advanceText() {
    lineIndex += 1;
    if (lineIndex >= lines.length) {
      pageIndex += 1;
      if ((GameMIDlet.menuState == 9) && (pageIndex >= pages.length))
        GameMIDlet.menuState = 10;
      else if ((GameMIDlet.menuState == 12) && (pageIndex >= pages.length)) {
        pageIndex = 0;
        GameMIDlet.menuState = 11;
      } else if (GameMIDlet.menuState == 10) {
        GameMIDlet.state = 2;
        running = false;
        return;
      }
      resetScene();
    }
  }

  /**
   * Number is centred on centerX, then shifted right one character width per full 10000 of score,
   * so 25000 moves 2 widths right.
   */
  private static void drawScore(Graphics g, String prefix, int score, int startX, int centerX, int y)
  {
    StringBuffer sb = new StringBuffer("");
    sb.append(prefix);
    midlet.font.drawText(g, sb.toString(), startX, y, 20);
    String num = new StringBuffer("").append(score).toString();
    int x = centerX - (midlet.font.charsWidth(num.toCharArray()) >> 1) + midlet.font.charWidth * (score / 10000);
    midlet.font.drawText(g, num, x, y, 20);
  }

  /**
   * States draw their own content in the switch; the shared text line is drawn last for every
   * state with lines except 3 and 5, which draw it themselves.
   */
  public final void paint(Graphics g) {
    if (!running) {
      return;
    }
    Scene.fillScreen(g, 0);
    // The menu background sits behind the menus, the boxes of 3 and 5 and the closing bars of 8.
    if ((GameMIDlet.menuState != 7) && (GameMIDlet.menuState != 6) && (GameMIDlet.menuState != 11) && (GameMIDlet.menuState != 9) && (GameMIDlet.menuState != 12) && (GameMIDlet.menuState != 10) && (GameMIDlet.menuState != -1)) {
      g.drawImage(midlet.menuBackground, 0, 0, 0);
    }
    switch (GameMIDlet.menuState) {
    case 3:
    case 5:
      // The box grows from nothing to full size over 350 ms, kept centred on the box centre.
      int w = GameScene.interpolateAt(0, itemWidth, sceneStartTime, sceneStartTime + 350L, System.currentTimeMillis());
      int h = GameScene.interpolateAt(0, itemHeight, sceneStartTime, sceneStartTime + 350L, System.currentTimeMillis());
      int x = itemX + (itemWidth >> 1) - (w >> 1);
      int y = itemY + (itemHeight >> 1) - (h >> 1);
      g.setColor(0);
      g.fillRoundRect(x, y, w, h, 5, 5);

      // Text appears only once the box is full size.
      if (sceneStartTime + 350L <= System.currentTimeMillis()) {
        String s = lines[lineIndex];
        // "REC:<n>" lines show an image instead of text
        if (s.substring(0, 4).equals("REC:")) {
          // Digits after the prefix index midlet.logoImages; the image is centred in the text
          // rectangle.
          int index = Integer.parseInt(s.substring(4));
          Image logo = midlet.logoImages[index];
          int drawX = textX + (textWidth - logo.getWidth()) / 2;
          int drawY = textY + (textHeight - logo.getHeight()) / 2;
          g.drawImage(logo, drawX, drawY, 0);
        } else {
          GameMIDlet.smallFont.drawText(g, s, textX, textY, textWidth, textHeight, 3);
        }
      }

      drawBackIcon(g);
      break;
    case 9:
    case 12:
      // Both layers are tiled across the width, the second 11 pixels lower.
      g.clipRect(0, 0, clipWidth, fullHeight - 0);
      int planeX = 0;
      while (planeX < clipWidth) {
        g.drawImage(midlet.tvSkyImage, planeX, 0, 0);
        planeX += midlet.tvSkyImage.getWidth();
      }
      planeX = 0;
      while (planeX < clipWidth) {
        g.drawImage(midlet.thirdPlaneImage, planeX, 11, 0);
        planeX += midlet.thirdPlaneImage.getWidth();
      }
      g.drawImage(midlet.newsreaderImage, 24, 5, 0);
      // A line counts as spoken for 150 ms per character, so 20 characters keep the mouth moving 3
      // s, toggling every 250 ms.
      boolean talking = System.currentTimeMillis() - sceneStartTime < lines[lineIndex].length() * 150;
      if (talking) {
        if (System.currentTimeMillis() - stateStartTime >= 250L) {
          stateStartTime = System.currentTimeMillis();
          cursorBlink = (!cursorBlink);
        }
        if (cursorBlink) {
          g.drawImage(midlet.newsreaderMouthImage, 60, 30, 0);
        }
      }
      Scene.clipScreen(g);
      g.drawImage(midlet.logoTvImage, 3, 0, 0);
      drawMusicIcon(g, false);
      break;
    case 10:
      g.setColor(13684686);
      g.fillRect(0, 0, screenWidth, 80);
      g.setColor(9737107);
      g.drawLine(0, 10, 70, 10);
      g.drawLine(70, 10, clipWidth, 0);

      g.drawImage(midlet.policeDoorImage, 91, 15, 0);
      g.drawImage(midlet.lieutenantImage, 0, 2, 0);

      midlet.lieutenantMouthAnim.draw(
        g,
        System.currentTimeMillis(),
        0,
        -1
      );

      // Same 150 ms per character rule, timed from stateStartTime.
      boolean assignerTalking = System.currentTimeMillis() - stateStartTime < lines[lineIndex].length() * 150;
      if (assignerTalking) {
        midlet.newsreaderMouthAnim.draw(
          g,
          System.currentTimeMillis(),
          0,
          -1
        );
      }

      Scene.clipScreen(g);
      drawMusicIcon(g, false);
      break;
    case 8:
      g.setClip(0, 0, screenWidth, screenHeight);
      // Black bars grow from top and bottom to halfHeight each over 500 ms, meeting in the middle
      // as runLoop ends the state.
      long endTime = stateStartTime + 500L;
      int blackH = GameScene.interpolateAt(0, halfHeight, stateStartTime, endTime, System.currentTimeMillis());
      g.setColor(0);
      g.fillRect(0, 0, clipWidth, blackH);
      int topH = screenHeight - blackH;
      g.fillRect(0, topH, clipWidth, screenHeight - topH);
      break;
    case 11:
      // Rows start 20 below textY, 10 apart. The row being entered moves 5 left to fit the
      // brackets and shows the new score; its cursor slot alternates between currentLetter and an
      // underscore each half second as runLoop moves stateStartTime.
      int scoreY = textY + 20;

      for (int i = 0; i < 5; i++) {
        int drawX = 35;
        StringBuffer nameStr = new StringBuffer("");
        int score;
        if (i != GameMIDlet.selectedSlot) {
          nameStr.append(GameMIDlet.playerNames[i]);
          score = GameMIDlet.playerScores[i];
        } else {
          drawX -= 5;
          for (int j = 0; j < 3; j++) {
            if (j != nameCursor) {
              nameStr.append(nameBuffer.charAt(j));
            } else {
              nameStr.append("<");
              if (stateStartTime < System.currentTimeMillis()) {
                nameStr.append("_");
              } else {
                nameStr.append(currentLetter);
              }
              nameStr.append(">");
            }
          }
          score = GameMIDlet.score;
        }

        drawScore(g, nameStr.toString(), score, drawX, 85, scoreY);
        scoreY += 10;
      }
      break;
    case 6:
      int by = textY + 20;

      for (int i = 0; i < 5; i++) {
        drawScore(g, GameMIDlet.playerNames[i], GameMIDlet.playerScores[i], 35, 85, by);
        by += 10;
      }

      drawBackIcon(g);
      break;
    case 0:
    case 1:
    case 2:
    case 4:
    default:
      drawMenu(g);
      drawMusicIcon(g, true);

      // Back icon on every menu except the main one and the two-choice prompts 7 and -1.
      if ((GameMIDlet.menuState != 0) && (GameMIDlet.menuState != 7) && (GameMIDlet.menuState != -1))
        drawBackIcon(g);
      break;
    }
    // lines is null in states with no text, which skips this.
    if ((lines != null) && (GameMIDlet.menuState != 3) && (GameMIDlet.menuState != 5))
      GameMIDlet.smallFont.drawText(g, lines[lineIndex], textX, textY, textWidth, textHeight, 3);
  }

  /**
   * Fills the row insertHighScore freed, then persists it.
   */
  private void saveHighScore()
  {
    GameMIDlet.playerNames[GameMIDlet.selectedSlot] = nameBuffer.toString();
    GameMIDlet.playerScores[GameMIDlet.selectedSlot] = GameMIDlet.score;
    GameMIDlet.saveProgress();
  }

  private void handleSelect()
  {
    switch (GameMIDlet.menuState) {
    case 0:
      switch (selectedIndex) {
      case 0:
        // With currentScreen 1 the first item starts the closing transition directly; otherwise a
        // two-item submenu comes first.
        if (GameMIDlet.currentScreen == 1) {
          stateStartTime = System.currentTimeMillis();
          GameMIDlet.menuState = 8;
        } else {
          GameMIDlet.menuState = 1;
          resetScene();
        }
        break;
      case 1:
        GameMIDlet.menuState = 2;
        resetScene();
        break;
      case 2:
        // Box geometry must be set before resetScene, which derives the text rectangle from it.
        GameMIDlet.menuState = 3;
        sceneStartTime = System.currentTimeMillis();
        itemX = 4;
        itemY = 4;
        itemWidth = 120;
        itemHeight = 116;
        resetScene();
        break;
      case 3:
        GameMIDlet.state = -1;
        running = false;
      }
      break;
    case 1:
      switch (selectedIndex) {
      case 0:
        // Marks the start of the 500 ms closing transition.
        stateStartTime = System.currentTimeMillis();
        GameMIDlet.menuState = 8;
        break;
      case 1:
        GameMIDlet.menuState = 7;
        resetScene();
        return;
      }
      break;
    case 2:
      switch (selectedIndex) {
      case 0:
        // Turning sound off stops all playback; turning it on restarts the menu sound.
        GameMIDlet.soundEnabled = (!GameMIDlet.soundEnabled);
        if (!GameMIDlet.soundEnabled) {
          SoundManager2.getInstance().stopAll();
        } else
          GameMIDlet.playSound(GameMIDlet.menuSoundId, true);
        break;
      case 1:
        GameMIDlet.menuState = 5;
        sceneStartTime = System.currentTimeMillis();
        itemX = 5;
        itemY = 65;
        itemWidth = 119;
        itemHeight = 55;
        break;
      case 2:
        GameMIDlet.menuState = 6;
      }
      // Runs for every item, so the sound label is rebuilt after a toggle.
      resetScene();
      break;
    case 7:
      switch (selectedIndex) {
      case 0:
        GameMIDlet.menuState = 0;
        resetScene();
        return;
      case 1:
        // Setting currentScreen to 1 makes the transition lead into the story (state 9).
        GameMIDlet.currentScreen = 1;
        stateStartTime = System.currentTimeMillis();
        GameMIDlet.menuState = 8;
        break;
      }
      break;
    case -1:
      switch (selectedIndex) {
      case 0:
        // First choice turns sound off, second on; either way back to the main menu.
        GameMIDlet.soundEnabled = false;
        break;
      case 1:
        GameMIDlet.soundEnabled = true;
        GameMIDlet.playSound(GameMIDlet.menuSoundId, true);
      }
      GameMIDlet.menuState = 0;
      resetScene();
      break;
    case 9:
    case 10:
    case 12:
      // Restarting both timers restarts the 5 s auto-advance and speech timing for the new line.
      advanceText();
      stateStartTime = System.currentTimeMillis();
      sceneStartTime = stateStartTime;
      break;
    case 11:
      // The letter under the cursor lives only in currentLetter until written here.
      nameBuffer.setCharAt(nameCursor, currentLetter);
      saveHighScore();
      GameMIDlet.menuState = 0;
      resetScene();
    }
  }

  /**
   * Key events go to the shared charMap and are handled later by processKeys on the loop thread.
   */
  public final void keyPressed(int keyCode) { GameMIDlet.charMap.keyPressed(keyCode); }

  public final void keyReleased(int keyCode) { GameMIDlet.charMap.keyReleased(keyCode); }

  /**
   * A wrong key resets progress to 0 without counting as a fresh start, so after 6,4,6,4 all six
   * digits are needed again; non-digit keys give negative values and also reset.
   */
  private void checkCheatCode(int kc) {
    if ((!GameMIDlet.cheatEnabled) && (GameMIDlet.menuState == 0))
      if (cheatSequence[cheatProgress] == kc) {
        cheatProgress += 1;
        if (cheatProgress == cheatSequence.length)
          GameMIDlet.cheatEnabled = true;
      }
      else cheatProgress = 0;
  }

  /**
   * Drains every queued key; only event type 0 is acted on. Digits and control codes 0 to 6 share
   * actions: 5/0/2 select, 4/3 and 6/4 move the name cursor, 2/5 and 8/6 move up and down, 1 goes
   * back.
   */
  private void processKeys()
  {
    while (GameMIDlet.charMap.hasKey) {
      char c = GameMIDlet.charMap.nextKey();

      switch (GameMIDlet.charMap.eventType) {
      case 0:
        checkCheatCode(c - '0');
        int s;
        switch (c) {
        case '5':
        case '\000':
        case '\002':
          handleSelect();
          break;
        case '4':
        case '\003':
          if (GameMIDlet.menuState == 11) {
            nameBuffer.setCharAt(nameCursor, currentLetter);
            // Adding 2 modulo 3 steps left with wrap, e.g. cursor 0 becomes 2.
            nameCursor = ((nameCursor + 2) % 3);
            currentLetter = nameBuffer.charAt(nameCursor);
          }
          break;
        case '6':
        case '\004':
          if (GameMIDlet.menuState == 11) {
            nameBuffer.setCharAt(nameCursor, currentLetter);
            nameCursor = ((nameCursor + 1) % 3);
            currentLetter = nameBuffer.charAt(nameCursor);
          }
          break;
        case '2':
        case '\005':
          switch (GameMIDlet.menuState) {
          case 3:
            // In state 3 up and down scroll lines, clamped at both ends.
            if (lineIndex > 0) lineIndex -= 1;
            break;
          case 11:
            // previous letter, wrapping from 'A' to 'Z'
            s = (currentLetter - 65 + 25) % 26;
            currentLetter = (char)(65 + s);
            break;
          default:
            // States without items, such as 6, ignore up and down.
            if (menuItems.size() <= 0) break;
            previousIndex = selectedIndex;
            // Adding size before modulo keeps the index non-negative: up from 0 in a four-item
            // menu gives 3.
            selectedIndex = ((selectedIndex - 1 + menuItems.size()) % menuItems.size());
            selectionTime = System.currentTimeMillis();
            break;
          }
          break;
        case '8':
        case '\006':
          switch (GameMIDlet.menuState) {
          case 3:
            if (lineIndex < lines.length - 1) lineIndex += 1;
            break;
          case 11:
            // next letter, wrapping from 'Z' to 'A'
            s = (currentLetter - 65 + 1) % 26;
            currentLetter = (char)(65 + s);
            break;
          default:
            if (menuItems.size() <= 0) break;
            previousIndex = selectedIndex;
            selectedIndex = ((selectedIndex + 1) % menuItems.size());
            selectionTime = System.currentTimeMillis();
            break;
          }
          break;
        case '\001':
          int state;
          // Back returns to the main menu from menus and info screens, skips to the game from 9
          // and 10, and jumps to name entry from 12. Other states ignore it: continue takes the
          // next queued key and skips resetScene.
          switch (GameMIDlet.menuState) {
          case 0:
          case 1:
          case 2:
          case 3:
          case 5:
          case 6:
            state = 0;
            break;
          case 9:
          case 10:
            GameMIDlet.state = 2;
            running = false;
            continue;
          case 12:
            pageIndex = 0;
            state = 11;
            break;
          default:
            continue;
          }
          GameMIDlet.menuState = state;
          resetScene();
          break;
        }

        break;
      }
    }
  }

  /**
   * Moves to the next line every 3 s from stateStartTime and returns false once past the last,
   * e.g. three lines end 9 s after entry.
   */
  private boolean advanceTimedText()
  {
    if (System.currentTimeMillis() - stateStartTime >= 3000L) {
      stateStartTime = System.currentTimeMillis();
      lineIndex += 1;
      if (lineIndex >= lines.length)
        return false;
    }
    return true;
  }

  public final void runLoop() {
    running = true;
    while (running) {
      switch (GameMIDlet.menuState) {
      case 5:
        if (!advanceTimedText()) {
          GameMIDlet.menuState = 0;
          resetScene();
        }
        processKeys();
        break;
      case 11:
        // Each time stateStartTime falls 500 ms behind it jumps 500 ms ahead, so paint shows the
        // letter for half a second and the underscore for the next.
        if (stateStartTime <= System.currentTimeMillis() - 500L) {
          stateStartTime = System.currentTimeMillis() + 500L;
        }
        processKeys();
        break;
      case 8:
        // After the 500 ms transition, currentScreen 1 starts the story with score 0; otherwise
        // the loop stops with GameMIDlet.state 2.
        if (stateStartTime + 500L < System.currentTimeMillis()) {
          if (GameMIDlet.currentScreen == 1) {
            GameMIDlet.score = 0;
            GameMIDlet.menuState = 9;
            resetScene();
          } else {
            GameMIDlet.state = 2;
            running = false;
          }
        }
        break;
      case 9:
      case 10:
      case 12:
        // After 5 s on a line it advances as if select were pressed; handleSelect resets
        // sceneStartTime so the count restarts.
        if (System.currentTimeMillis() - sceneStartTime > 5000L) {
          handleSelect();
        }
        else processKeys();

        break;
      default:
        processKeys();
      }

      // serviceRepaints waits for the paint to finish before the 10 ms sleep.
      Scene.repaint2();
      ((Canvas)Scene.display).serviceRepaints();
      try {
        Thread.sleep(10L);
      } catch (InterruptedException ie) {
        ie.printStackTrace();
      }
    }
  }
}

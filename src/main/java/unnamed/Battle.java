package unnamed;

import com.veldator.asniper.GameMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class Battle {
    public static final int[] timings = { 15, 45, 25 };

    public static final int[] sinTable = new int[] { 0, 17, 34, 53, 70, 89, 106, 123, 142, 159, 177, 194, 211, 229,
	246, 264, 281, 299, 316, 332, 350, 366, 382, 399, 415, 432, 448, 463, 480, 495, 510, 527, 541, 557, 572, 586,
	601, 615, 629, 644, 657, 671, 685, 697, 710, 723, 736, 748, 760, 772, 784, 795, 806, 817, 828, 838, 848, 858,
	868, 877, 886, 894, 903, 912, 919, 927, 934, 942, 949, 955, 961, 967, 973, 978, 984, 988, 993, 997, 1001, 1004,
	1007, 1010, 1013, 1015, 1017, 1019, 1020, 1021, 1022, 1022, 1024 };

    private static final int SQRT_PRECISION = 1024;

    public static long clock;

    public long pausedTime;

    public boolean paused;

    public boolean blinkOn;

    public int state;

    public long pauseAt;

    // Bit mask of the keys currently held down.
    public int keyMask;

    public int shakeOffset;

    public static Tower boss;

    public int lastHit;

    public long nextShot;

    public long nextBlink;

    public long lastSpawn;

    public long hitIconEnd;

    public long nextBonus;

    public boolean killAllRequested;

    public byte[][] particles;

    public int[][][] effects;

    public int[] effectTimers;

    public boolean driftSuspended;

    public int velX;

    public int velY;

    public int dirX;

    public int dirY;

    public static int camX;

    public static int camY;

    public Actor focus;

    public int escortCount;

    public boolean escortsCleared;

    public Battle() {
	nextBonus = clock + 10000L;
	killAllRequested = false;
	particles = new byte[60][5];
	effects = new int[2][10][5];
	effectTimers = new int[2];

	for (int i = 0; i < 2; i++) {
	    effectTimers[i] = 0;
	}

	GameMIDlet.weather = Math.abs(GameMIDlet.random.nextInt() % 3);

	initParticles();
    }

    public final void pause(long time) {
	if (!paused) {
	    paused = true;
	    pauseAt = time;
	}
    }

    public final void resume(long time) {
	if (paused) {
	    paused = false;
	    pausedTime += (time - pauseAt);
	}
    }

    private static int sin(int angle) {
	int sign = 1;
	// No negative angles.
	if (angle < 0) {
	    angle = 360 + (angle % 360);
	} else if (angle >= 360) {
	    angle = angle % 360;
	}

	if (angle > 270) {
	    angle = 360 - angle;
	    sign = -1;
	} else if (angle > 180) {
	    angle = angle - 180;
	    sign = -1;
	} else if (angle > 90) {
	    angle = 180 - angle;
	}
	return sign * sinTable[angle];
    }

    private static int cos(int angle) {
	return sin(90 - angle);
    }

    // /////////////////////////////////////////////////////////////////////////////////////////////////////////
    // ////////////////////////////////////-- Symbol Reading. --/////////////////////////////////////////////////
    // /////////////////////////////////////////////////////////////////////////////////////////////////////////
    private void processInput() {
	while (GameMIDlet.charMap.hasKey) {
	    char c = GameMIDlet.charMap.nextKey();
	    switch (GameMIDlet.charMap.eventType) {
	    case 0:
		// Key pressed.
		switch (state) {
		case 12:
		    advanceStage();
		    break;
		case 15:
		case 16:
		    GameMIDlet.dialogLine++;
		    break;
		case 18:
		    setBossMode();
		    break;
		default:
		    switch (c) {
		    case '\u0000':
		    case '\u0001':
			pause(System.currentTimeMillis());
			break;
		    case '\u0002':
		    case '5':
			driftSuspended = true;
			keyMask |= 16;
			break;
		    case '\u0003':
		    case '4':
			keyMask |= 8;
			keyMask &= ~2;
			break;
		    case '\u0004':
		    case '6':
			keyMask |= 2;
			keyMask &= ~8;
			break;
		    case '\u0005':
		    case '2':
			driftSuspended = true;
			keyMask |= 1;
			keyMask &= ~4;
			break;
		    case '\u0006':
		    case '8':
			driftSuspended = true;
			keyMask |= 4;
			keyMask &= ~1;
			break;
		    case '0':
			keyMask |= 32;
			break;
		    case '3':
			keyMask |= 128;
			break;
		    case '7':
			keyMask |= 256;
			break;
		    case '9':
			keyMask |= 512;
			break;
		    }
		    break;
		}
		break;

	    case 1:
		// Key released.
		switch (c) {
		case '\u0002':
		case '5':
		    keyMask &= ~16;
		    break;
		case '\u0003':
		case '4':
		    keyMask &= ~8;
		    break;
		case '\u0004':
		case '6':
		    keyMask &= ~2;
		    break;
		case '\u0005':
		case '2':
		    keyMask &= ~1;
		    break;
		case '\u0006':
		case '8':
		    keyMask &= ~4;
		    break;
		case '0':
		    keyMask &= ~32;
		    break;
		case '3':
		    keyMask &= ~128;
		    break;
		case '7':
		    keyMask &= ~256;
		    break;
		case '9':
		    keyMask &= ~512;
		    break;
		}

		if ((keyMask & 1 | keyMask & 4 | keyMask & 16) == 0) {
		    driftSuspended = false;
		}

		break;
	    }

	}

    }

    public static void resizeSprites() {
	for (int i = 0; i < GameMIDlet.targets.length; i++) {
	    // -= Resize Sprites. =-
	    GameMIDlet.targets[i].refreshNode();
	}
    }

    private void breakShield(Actor target) {
	target.animFrame = 1;
	target.lastTime = clock;
	hitIconEnd = 0L;
    }

    private void fire() {
	// -= Fire at most every 500 ms. =-
	if (clock > nextShot) {
	    GameMIDlet.playSound(GameMIDlet.fireSoundId, false);
	    nextShot = clock + 500L;

	    boolean fired = false;

	    // -= Shoot Enemies. =-
	    for (int i = 0; i < GameMIDlet.targets.length && !fired; i++) {
		Actor target;

		if ((target = GameMIDlet.targets[i]).type != -1
		    && target.phase == 0) {
		    lastHit = target
			.hitTest(GameMIDlet.cursorX, GameMIDlet.cursorY);

		    int tStep = 1;
		    Animation targetAnim = GameMIDlet.impactAnim;
		    int kScore = 0;
		    boolean lapse = true;

		    if (lastHit == 2) {
			tStep = 2;
			kScore = 500;

			if (target.type < 50) {
			    targetAnim.x = 9;
			    targetAnim.y = 100;

			    hitIconEnd = clock + 1500L;

			    GameMIDlet.messageEnd = clock + 2000L;
			    GameMIDlet.message = GameMIDlet.lines[16];
			}
		    } else if (lastHit == 3) {
			if (target.animFrame == 2
			    && !GameMIDlet.specialBulletActive) {
			    breakShield(target);
			    tStep = 0;
			    lapse = false;
			} else {
			    kScore = 100;
			    targetAnim.x = 2;
			    targetAnim.y = 106;

			    hitIconEnd = clock + 1500L;
			    target.animFrame = 0;
			}
		    } else if (lastHit == 4) {
			if (target.animFrame == 2
			    && !GameMIDlet.specialBulletActive) {
			    breakShield(target);
			    tStep = 0;
			    lapse = false;
			} else {
			    kScore = 100;
			    targetAnim.x = 14;
			    targetAnim.y = 105;

			    hitIconEnd = clock + 1500L;
			    target.animFrame = 0;
			}
		    } else if (lastHit == 5) {
			if (target.animFrame == 2
			    && !GameMIDlet.specialBulletActive) {
			    breakShield(target);
			    tStep = 0;
			    lapse = false;
			} else {
			    kScore = 100;
			    targetAnim.x = 8;
			    targetAnim.y = 105;

			    hitIconEnd = clock + 1500L;
			    target.animFrame = 0;
			}
		    } else {
			hitIconEnd = 0L;
		    }

		    if (lastHit != -1) {
			// -= Target Hit. =-
			fired = true;

			if (lastHit <= 6 && target.type != 3) {
			    if (lastHit != 1 || target.type >= 50) {
				target.health -= tStep;

				if (lapse) {
				    target.setPhase(1);

				    if (target.type >= 50) {
					escortCount--;
				    }
				}

				if (target.type < 50) {
				    if (target.health <= 0) {
					target.view.lifeState = 1;
				    }

				    GameMIDlet.score += kScore;
				    GameMIDlet.targetStates[i] = kScore;
				}

				if (target.type >= 50) {
				    // Explosion.
				    spawnEffect(GameMIDlet.cursorX,
					GameMIDlet.cursorY, 2);
				}
			    }
			} else {
			    GameMIDlet.messageEnd = clock + 2000L;
			    GameMIDlet.message = GameMIDlet.lines[37];

			    if (target.type == 3) {
				target.setPhase(1);
			    } else {
				target.setPhase(3);
			    }
			}
		    }
		}
	    }

	    // -= Support Strike Target. =-
	    if (!fired && GameMIDlet.supportStrike.type != -1
		&& GameMIDlet.supportStrike.hitTest(GameMIDlet.cursorX,
		    GameMIDlet.cursorY) != -1) {
		fired = true;

		switch (GameMIDlet.supportStrike.type) {
		case 10:
		    GameMIDlet.message = GameMIDlet.lines[23];
		    GameMIDlet.vestActive = true;
		    break;
		case 11:
		    GameMIDlet.powerUpEnd = clock + 1500L;
		    killAllRequested = true;
		    GameMIDlet.message = GameMIDlet.lines[24];
		    break;
		case 12:
		    GameMIDlet.message = GameMIDlet.lines[25];
		    GameMIDlet.powerUpEnd = clock + 15000L;
		    GameMIDlet.specialBulletActive = true;
		    break;
		case 13:
		    GameMIDlet.message = GameMIDlet.lines[26];

		    // -= Get one extra live. =-
		    if (!GameMIDlet.cheatEnabled && GameMIDlet.lives < 9) {
			GameMIDlet.lives++;
		    }
		    break;
		}

		GameMIDlet.supportStrikeImage = GameMIDlet.supportStrike.view.frames[1];
		GameMIDlet.messageEnd = clock + 2000L;
		GameMIDlet.supportStrike.setPhase(5);
		GameMIDlet.bonusIconTime = clock;

		GameMIDlet.bonusIconX = GameMIDlet.supportStrike.node.screenX;
		GameMIDlet.bonusIconY = GameMIDlet.supportStrike.node.screenY;
		GameMIDlet.bonusIconDx = -20;
		GameMIDlet.bonusIconDy = 10;
	    }

	    // -= Fire on Structures. =-
	    for (int i = 0; i < GameMIDlet.levelObjects.length && !fired; i++) {
		if (GameMIDlet.levelObjects[i].visible
		    && GameMIDlet.levelObjects[i].overlaps(
			GameMIDlet.cursorX, GameMIDlet.cursorY, 0, 0)) {
		    if (GameMIDlet.levelObjects[i].hitId == 1) {
			GameMIDlet.levelObjects[i].addDecal();
		    }

		    // -= Create explosion. =-
		    fired = true;
		    spawnEffect(GameMIDlet.cursorX,
			GameMIDlet.cursorY, 3);
		}
	    }

	    // -= Disrupt scope after shooting. =-
	    dirY = -1;
	    velY = 500;
	}
    }

    private static int decay(int v2) {
	if (v2 > 0) {
	    // Stick velocity substraction.
	    v2 -= 300;
	}

	// Never below zero.
	if (v2 < 0) {
	    v2 = 0;
	}

	return v2;
    }

    public final void restart() {
	focus = null;
	GameMIDlet.powerUpEnd = 0L;
	GameMIDlet.bonusIconTime = 0L;
	GameMIDlet.supportStrikeImage = null;
	GameMIDlet.vestActive = false;
	GameMIDlet.specialBulletActive = false;
	checkStageCleared();

	// Set cursor to the center.
	GameMIDlet.cursorY = GameMIDlet.windowY + GameScene.halfViewHeight;
	GameMIDlet.cursorX = GameMIDlet.windowX + GameScene.halfViewWidth;

	updateCamera();
	findSpawnTowers();
    }

    // Keeps the boss sprite centred when the zoom changes.
    private void recenterBoss() {
	if (boss == null || !(this.state == 0 || this.state == 13)) {
	    return;
	}

	if (GameMIDlet.viewWidth == 1024) {
	    boss.worldX -= ((boss.image.getWidth() - (boss.hiResImage
		.getWidth() >> 2)) >> 1);
	    boss.worldY -= ((boss.image.getHeight() - (boss.hiResImage
		.getHeight() >> 2)) >> 1);
	} else if (GameMIDlet.viewWidth == 4096) {
	    boss.worldX += ((boss.image.getWidth() - (boss.hiResImage
		.getWidth() >> 2)) >> 1);
	    boss.worldY += ((boss.image.getHeight() - (boss.hiResImage
		.getHeight() >> 2)) >> 1);
	}
    }

    private boolean startZoomOut(int resume) {
	if (GameMIDlet.viewWidth >= 4096) {
	    GameMIDlet.rifleAnim.play(1);

	    GameMIDlet.startTime = clock + GameMIDlet.rifleAnim.duration;
	    GameMIDlet.stateAfterZoom = resume;
	    this.state = 13;
	    GameMIDlet.viewWidth = 1024;

	    GameMIDlet.updateViewBounds();

	    // Center after resize.
	    recenterBoss();
	    resizeSprites();
	    GameMIDlet.aimX = camY + GameScene.centerY;
	    updateCamera();
	    return true;
	}

	return false;
    }

    private boolean startZoomIn(int resume) {
	if (GameMIDlet.viewWidth < 4096) {
	    GameMIDlet.viewWidth = 1024;

	    GameMIDlet.rifleAnim.play(0);

	    GameMIDlet.startTime = clock + GameMIDlet.rifleAnim.duration;
	    GameMIDlet.stateAfterZoom = resume;
	    this.state = 11;

	    return true;
	}

	return false;
    }

    private void moveUp(int tStep) {
	dirY = -1;
	velY = 1600 / tStep;
    }

    private void moveDown(int tStep) {
	dirY = 1;
	velY = 1600 / tStep;
    }

    private void moveRight(int tStep) {
	dirX = 1;
	velX = 1600 / tStep;
    }

    private void moveLeft(int tStep) {
	dirX = -1;
	velX = 1600 / tStep;
    }

    private void applyInput() {
	velX = decay(velX);
	velY = decay(velY);

	for (int i = 1; i <= 512; i <<= 1) {
	    if ((keyMask & i) != 0) {
		int tStep = GameMIDlet.viewWidth >> 10;
		tStep = tStep <= 0 ? 1 : tStep;

		// Process movement gesture.
		switch (i) {
		case 1:
		    moveUp(tStep);
		    break;
		case 2:
		    moveRight(tStep);
		    break;
		case 4:
		    moveDown(tStep);
		    break;
		case 8:
		    moveLeft(tStep);
		    break;
		case 16:
		    if (GameMIDlet.bullets > 0 && GameMIDlet.viewWidth >= 4096) {
			fire();

			if (!GameMIDlet.cheatEnabled) {
			    GameMIDlet.bullets--;
			}

			// Stop processing.
			keyMask &= ~16;
		    } else {
			startZoomIn(0);
		    }

		    break;
		case 128:
		    if (GameMIDlet.cheatEnabled) {
			killAllRequested = true;
		    }
		    break;
		case 256:
		    if (!startZoomIn(0)) {
			startZoomOut(0);
		    }
		    break;
		case 512:
		    // -- Reload Rifle --
		    GameMIDlet.bullets = 6;

		    if (GameMIDlet.viewWidth == 4096) {
			GameMIDlet.viewWidth = 1024;
			GameMIDlet.updateViewBounds();
			resizeSprites();
			recenterBoss();
		    }

		    GameMIDlet.updateViewBounds();
		    resizeSprites();

		    // Recalculate camera.
		    updateCamera();

		    // Recalculate target position.
		    updateEntities();

		    if ((this.state == 0 && clock <= GameMIDlet.startTime
			+ 300L)
			|| startZoomOut(1)) {
			break;
		    }

		    GameMIDlet.aimX = camY + GameScene.halfViewHeight;
		    GameMIDlet.aimY = GameMIDlet.cursorY;

		    GameMIDlet.startTime = clock;
		    this.state = 1;

		    GameMIDlet.playSound(GameMIDlet.reloadSoundId, false);
		    break;
		}
	    }
	}
    }

    private void scroll() {
	GameMIDlet.subPixelX += (velX * dirX);
	GameMIDlet.subPixelY += (velY * dirY);

	int stepX = GameMIDlet.subPixelX < 0 ? GameMIDlet.subPixelX
	    / SQRT_PRECISION : GameMIDlet.subPixelX >> 10;
	int stepY = GameMIDlet.subPixelY < 0 ? GameMIDlet.subPixelY
	    / SQRT_PRECISION : GameMIDlet.subPixelY >> 10;

	if (stepX != 0) {
	    GameMIDlet.cursorX += stepX;

	    // Constraint horizontal movement.
	    if (GameMIDlet.cursorX >= GameMIDlet.windowX + GameScene.viewWidth) {
		GameMIDlet.cursorX = GameMIDlet.windowX + GameScene.viewWidth;
	    } else if (GameMIDlet.cursorX < GameMIDlet.windowX) {
		GameMIDlet.cursorX = GameMIDlet.windowX;
	    }

	    GameMIDlet.subPixelX = (GameMIDlet.subPixelX % SQRT_PRECISION);
	}

	if (stepY != 0) {
	    GameMIDlet.cursorY += stepY;

	    // Constraint vertical movement.
	    if (GameMIDlet.cursorY > GameScene.bottomEdge) {
		GameMIDlet.cursorY = GameScene.bottomEdge;
	    } else if (GameMIDlet.cursorY < GameMIDlet.windowY + 10) {
		GameMIDlet.cursorY = GameMIDlet.windowY + 10;
	    }

	    GameMIDlet.subPixelY = (GameMIDlet.subPixelY % SQRT_PRECISION);
	}

    }

    private void onHit() {
	if (!GameMIDlet.cheatEnabled) {
	    // The vest absorbs one hit.
	    if (GameMIDlet.vestActive) {
		GameMIDlet.vestActive = false;
		GameMIDlet.supportStrikeImage = GameMIDlet.vestImage;
		GameMIDlet.bonusIconTime = clock;

		GameMIDlet.bonusIconX = 2;
		GameMIDlet.bonusIconY = 19;
		GameMIDlet.bonusIconDx = 200;
		GameMIDlet.bonusIconDy = 80;

		GameMIDlet.messageEnd = clock + 2000L;
		GameMIDlet.message = GameMIDlet.lines[22];
	    } else {
		GameMIDlet.display.vibrate(300);
		startHurt();
	    }
	}
    }

    private void spawnEffect(int posX, int posY, int source) {
	for (int i = 0; i < effects.length; i++) {
	    if (effectTimers[i] == 0) {
		int[][] particles = effects[i];

		int sLive = 0;
		int duration;

		switch (source) {
		case 3:
		    sLive = 40;
		    duration = 450;
		    break;
		case 5:
		    duration = 1500;
		    break;
		default:
		    sLive = 80;
		    duration = 300;
		    break;
		}

		// -= Effect life. =-
		int life = duration;

		for (int j = 0; j < particles.length; j++) {
		    particles[j][0] = posX << 10;
		    particles[j][1] = posY << 10;

		    if (source != 5) {
			int angle = 240 + Math.abs(GameMIDlet.random
			    .nextInt() % 60);
			particles[j][2] = ((cos(angle) * sLive * 20) >> 10);
			particles[j][3] = ((sin(angle) * sLive) >> 10);
		    }

		    particles[j][4] = life;
		}
		effectTimers[i] = source;
		return;
	    }
	}
    }

    private void updateEffects() {
	for (int i = 0; i < effects.length; i++) {
	    int lp;

	    if ((lp = effectTimers[i]) != 0) {

		int[][] particles = effects[i];
		boolean finished = true;

		for (int j = 0; j < particles.length; j++) {
		    // -= Move particle. =-
		    if (particles[j][4] > 0) {
			particles[j][4] -= 20;

			if (particles[j][4] > 0) {
			    finished = false;

			    if (lp == 3) {
				particles[j][0] += (GameMIDlet.random.nextInt() % 2)
				    * particles[j][2];
			    } else {
				particles[j][3] += 20;
				particles[j][0] += particles[j][2];
			    }

			    if (lp != 5) {
				particles[j][1] += (particles[j][3] * 20);
			    }
			}
		    }
		}

		if (finished) {
		    effectTimers[i] = 0;
		}
	    }
	}
    }

    private static void deductScore() {
	if (!GameMIDlet.cheatEnabled) {
	    GameMIDlet.score -= 1000;

	    if (GameMIDlet.score < 0) {
		GameMIDlet.score = 0;
	    }
	}
    }

    private static void placeNearBoss() {
	GameMIDlet.explosionAnim.x = boss.screenX
	    + Math.abs(GameMIDlet.random.nextInt() % 10);
	GameMIDlet.explosionAnim.y = boss.screenY
	    + Math.abs(GameMIDlet.random.nextInt() % 10);

	GameMIDlet.explosionAnim.play();
	GameMIDlet.startTime = clock + GameMIDlet.explosionAnim.duration;
    }

    private void updateEntities() {
	scroll();

	for (int i = 0; i < GameMIDlet.targets.length; i++) {
	    Actor target;

	    if ((target = GameMIDlet.targets[i]).type != -1) {
		target.timeout -= 20L;
		int nextPhase = 0;

		if (killAllRequested) {
		    target.phase = 1;
		    target.timeout = 0L;
		    target.health = 0;
		}

		if (target.phase == 8
		    && GameMIDlet.moveEnd >= clock) {
		    if (boss != null) {
			target.path.move();
			escortsCleared = false;
			target.setPhase(8);
		    }
		    continue;
		}

		if (target.type != 3) {
		    if (target.timeout <= 0L) {
			switch (target.phase) {
			case 0:
			    nextPhase = 4;
			    // -= Animate FIRE. =-
			    GameMIDlet.fireAnim.play();
			    break;

			case 1:
			    if (target.health <= 0 && target.type < 50) {
				nextPhase = 5;
				GameMIDlet.enemiesLeft--;
				GameMIDlet.targetsOnScreen--;

				if (target.type == 4) {
				    GameMIDlet.viewWidth = 1024;
				    GameMIDlet.updateViewBounds();
				    resizeSprites();
				    updateCamera();
				    this.state = 16;
				    GameMIDlet.moveEnd = clock + 3000L;
				    break;
				}

				checkStageCleared();
				break;
			    }

			    if (target.type == 4) {
				target.scheduleArrival();
				escortsCleared = false;
				nextPhase = 8;
				break;
			    }

			    if (!escortsCleared) {
				target.phase = 0;
			    }

			    escortCount++;
			    break;

			case 3:
			    nextPhase = 5;
			    GameMIDlet.targetsOnScreen--;
			    deductScore();
			    break;

			case 4:
			    GameMIDlet.playSound(GameMIDlet.fireSoundId, false);

			    if (this.state == 0 || this.state == 11 || this.state == 13) {
				if (!GameMIDlet.cheatEnabled) {
				    focus = target;
				}

				onHit();
			    }

			    if (target.type == 4) {
				escortsCleared = false;
				target.scheduleArrival();
				nextPhase = 8;
				break;
			    }

			    nextPhase = 0;
			    break;

			case 8:
			    if (escortCount == 0) {
				escortsCleared = true;
				nextPhase = 0;
				break;
			    }

			    nextPhase = 8;
			    break;
			}

			target.setPhase(nextPhase);
			continue;
		    }

		    if (target.phase != 0) {
			continue;
		    }

		    // -= Move Timer Bar. =-
		    if (target.timeout < 1000L) {
			target.barColor = 0xFF0000;
		    } else if (target.timeout < 3000L) {
			target.barColor = 0xFFFF00;
		    } else {
			target.barColor = 0x00FF00;
		    }
		} else {
		    if (target.timeout > 0L) {
			continue;
		    }

		    if (target.phase == 0) {
			target.setPhase(5);
			GameMIDlet.targetsOnScreen--;
		    } else if (target.phase == 1) {
			target.setPhase(5);
			GameMIDlet.targetsOnScreen--;

			deductScore();
		    }

		    target.barColor = 0x00FF00;
		}
	    }
	}

	killAllRequested = false;
    }

    private void drift() {
	// -= Rifle movement simulation. =-
	if (GameMIDlet.viewWidth == 1024) {
	    return;
	}

	int angle = (int) (System.currentTimeMillis() % 7200L - 3600L) / 10;

	shakeOffset += ((GameMIDlet.viewWidth >> 11) * sin(angle)) >> 4;

	if (shakeOffset > 1000 || shakeOffset < 1000) {
	    GameMIDlet.cursorY += (shakeOffset / 1000);
	    shakeOffset = shakeOffset % 1000;
	}
    }

    private boolean spawnUnit(Tower source, int type) {
	Actor activeObject = null;
	int idx = -1;
	boolean skippedFirst = false;

	for (int i = 0; i < GameMIDlet.targets.length; i++) {
	    if (GameMIDlet.targets[i].type == -1) {
		if (type != 3 || skippedFirst) {
		    idx = i;
		    break;
		}

		// Type 3 skips the first free slot.
		skippedFirst = true;
	    }
	}

	if (idx == -1) {
	    return false;
	}

	activeObject = GameMIDlet.targets[idx];
	int animRH = 0;
	int imageXDivFOUR = 0;
	int imageHDivTHREE = 0;
	int health = 1;

	switch (type) {
	case 50:
	case 51: {
	    escortCount++;
	    Image[] images = new Image[] { Assets
		.getInstance().loadImage("helicopterSprNear.png").image };
	    int[] dimensions = new int[2];

	    if (type == 50) {
		dimensions[0] = 168361984;
		dimensions[1] = 168364553;
	    } else {
		dimensions[0] = 168364544;
		dimensions[1] = 168361993;
	    }

	    GameMIDlet.animations[idx].frameIndex = 0;
	    GameMIDlet.animations[idx]
		.setup(images, type, true, dimensions, new int[][] { { 10 }, { 16777217 } });

	    animRH = dimensions[0];
	    imageXDivFOUR = Animation.unpack(dimensions[0], 2) / 4;
	    imageHDivTHREE = animRH;
	    break;
	}

	case 52:
	case 53: {
	    escortCount++;
	    Image[] images = new Image[] { Assets
		.getInstance().loadImage("robotCanonNear.png").image };
	    int[] dimensions = new int[2];

	    if (type == 52) {
		dimensions[0] = 235339776;
		dimensions[1] = 235343360;
	    } else {
		dimensions[0] = 235339783;
		dimensions[1] = 235343367;
	    }

	    GameMIDlet.animations[idx].frameIndex = 0;
	    GameMIDlet.animations[idx]
		.setup(images, type, true, dimensions, new int[][] { { 10 }, { 16777217 } });

	    animRH = dimensions[0];
	    imageXDivFOUR = Animation.unpack(dimensions[0], 2) / 4;
	    imageHDivTHREE = animRH;
	    break;
	}

	case 54:
	case 55: {
	    escortCount++;
	    Image[] images = new Image[] { Assets
		.getInstance().loadImage("tankSprNear.png").image };
	    int[] dimensions = new int[2];

	    if (type == 54) {
		dimensions[0] = 201981952;
		dimensions[1] = 201985024;
	    } else {
		dimensions[0] = 201981961;
		dimensions[1] = 201985033;
	    }

	    GameMIDlet.animations[idx].frameIndex = 0;
	    GameMIDlet.animations[idx]
		.setup(images, type, true, dimensions, new int[][] { { 10 }, { 16777217 } });

	    animRH = dimensions[0];
	    imageXDivFOUR = Animation.unpack(dimensions[0], 2) / 4;
	    imageHDivTHREE = animRH;
	    break;
	}

	default:
	    if (type == 4) {
		// Health grows with the screen number.
		switch (GameMIDlet.currentScreen) {
		case 2:
		    health = 4;
		    break;
		case 4:
		    health = 6;
		    break;
		case 6:
		    health = 6;
		    break;
		case 8:
		    health = 8;
		    break;
		case 10:
		    health = 12;
		    break;
		}

		if (boss == null) {
		    showDialog(GameMIDlet.currentScreen);
		    this.state = 15;
		}
	    }

	    // -= Use artwork from the library. =-
	    Image[] images = new Image[2];

	    int[] dimensions = GameMIDlet.objectXs[type];

	    images[0] = GameMIDlet.objectImages[type][0];

	    if (source.facing == 1) {
		images[1] = GameMIDlet.objectImages[type][1];
	    } else {
		images[1] = GameMIDlet.objectImages[type][2];
		dimensions = GameMIDlet.objectWidths[type];
	    }

	    GameMIDlet.animations[idx].frameIndex = 0;
	    GameMIDlet.animations[idx]
		.setup(images, type, true, dimensions,
		    GameMIDlet.objectFrames[type]);

	    animRH = GameMIDlet.objectXs[type][0];
	    imageXDivFOUR = Animation.unpack(animRH, 2) / 4;
	    imageHDivTHREE = GameMIDlet.objectXs[type][0];

	    break;
	}

	if (!activeObject.configure(imageXDivFOUR,
	    Animation.unpack(
		imageHDivTHREE, 3) / 4,
	    type, health, GameMIDlet.animations[idx], source, 0)) {
	    return false;
	}

	if ((type == 2 && source.facing == 1)
	    || (type == 0 && source.facing == 2)) {
	    if (GameMIDlet.random.nextInt() % 2 > 0) {
		activeObject.animFrame = 2;
	    }
	}

	activeObject.setPhase(0);
	activeObject.spawnIndex = idx;
	activeObject.view.lifeState = 2;

	GameMIDlet.timers[idx] = clock;

	if (source.hitId < 9) {
	    source.freeCount--;
	}

	return true;
    }

    private void startHurt() {
	GameMIDlet.hurtX = Math.abs(GameMIDlet.random.nextInt() % (GameScene.viewRight - 36));
	GameMIDlet.hurtY = Math.abs(GameMIDlet.random.nextInt() % (GameScene.viewBottom - 39));

	this.state = 3;

	GameMIDlet.startTime = clock;

	GameMIDlet.aimX = GameMIDlet.cursorY;

	velY = 0;
	velX = 0;
    }

    private static void showDialog(int screen) {
	GameMIDlet.dialogLine = 0;
	int dialogIndex = GameMIDlet.levelIndexOf(screen);

	GameMIDlet.dialogLines = GameMIDlet.split(GameMIDlet.replaceAll(GameMIDlet.lines[45
	    + dialogIndex], "\\n", "\n"), '\n');
    }

    private void findSpawnTowers() {
	Vector towers = new Vector();

	for (int i = 0; i < GameMIDlet.levelObjects.length - 1; i++) {

	    Tower tower = GameMIDlet.levelObjects[i];

	    if (tower.hitId < 9 && (tower.hitId != 1 || !tower
		.projectToScreen(camX, camY, 0, 0))) {
		tower.freeSlots = null;
	    } else {
		tower.freeSlots = null;

		if (tower.findFreeSlots() || tower.hitId >= 9) {
		    towers.addElement(tower);

		    if (boss == null && tower.hitId >= 9) {
			boss = tower;
			GameMIDlet.startTime = clock;
			this.state = 18;
			placeBoss();
			showDialog(GameMIDlet.currentScreen);

			switch (tower.hitId) {
			case 9:
			    // Helicopters.
			    GameMIDlet.playSound(GameMIDlet.heliSoundId, false);
			    spawnUnit(tower, 50);
			    spawnUnit(tower, 51);
			    break;
			case 10:
			    // Robot cannons.
			    spawnUnit(tower, 52);
			    spawnUnit(tower, 53);
			    break;
			case 11:
			    // Tanks.
			    GameMIDlet.playSound(GameMIDlet.tankSoundId, false);
			    spawnUnit(tower, 54);
			    spawnUnit(tower, 55);
			    break;
			}
		    }
		}
	    }
	}

	GameMIDlet.spawnTowers = new Tower[towers.size()];
	towers.copyInto(GameMIDlet.spawnTowers);
    }

    private void loadLevel() {
	escortCount = 0;
	escortsCleared = false;

	GameMIDlet.windowX = GameMIDlet.stages[GameMIDlet.currentLevel][0];
	GameMIDlet.windowY = GameMIDlet.stages[GameMIDlet.currentLevel][1];

	GameMIDlet.previousViewWidth = GameMIDlet.viewWidth;

	GameMIDlet.enemiesLeft = GameMIDlet.stages[GameMIDlet.currentLevel][2];

	// Miliseconds between spawns.
	GameMIDlet.spawnInterval = GameMIDlet.stages[GameMIDlet.currentLevel][4] * 1000;

	if (GameMIDlet.spawnInterval < 1000) {
	    GameMIDlet.spawnInterval = 1000;
	}

	// How many enemies can show up on screen.
	GameMIDlet.maxTargets = GameMIDlet.stages[GameMIDlet.currentLevel][5];
    }

    private void advanceStage() {
	GameMIDlet.vestActive = false;
	GameMIDlet.specialBulletActive = false;
	GameMIDlet.currentScreen++;

	if (GameMIDlet.currentScreen >= 11) {
	    // -= Show finish screen. =-
	    GameMIDlet.menuState = 12;
	    GameMIDlet.state = 1;
	} else if (GameMIDlet.currentScreen != 2
	    && GameMIDlet.currentScreen != 4
	    && GameMIDlet.currentScreen != 6
	    && GameMIDlet.currentScreen != 8
	    && GameMIDlet.currentScreen != 10) {
	    GameMIDlet.menuState = 10;
	    GameMIDlet.state = 1;
	}

	GameMIDlet.saveProgress();

	// -= Reset level progress. =-
	GameMIDlet.currentLevel = -1;
	this.state = 7;

    }

    private void checkStageCleared() {
	if (GameMIDlet.enemiesLeft == 0) {
	    for (int i = 0; i < GameMIDlet.targets.length; i++) {
		Actor target;

		if ((target = GameMIDlet.targets[i]).type != -1) {
		    target.setPhase(5);
		}
	    }

	    boss = null;
	    // Restore bullet limit.
	    GameMIDlet.bullets = 6;
	    GameMIDlet.currentLevel++;

	    if (GameMIDlet.supportStrike.type != -1) {
		// Remove Support Strike object.
		GameMIDlet.supportStrike.setPhase(5);
	    }

	    GameScene.backdrop = null;

	    // No levels remaining.
	    if (GameMIDlet.currentLevel == GameMIDlet.stages.length) {
		advanceStage();
	    } else {
		loadLevel();

		if (GameMIDlet.currentLevel != 0) {
		    GameMIDlet.startTime = clock;
		    velX = 0;
		    velY = 0;
		    this.state = 8;
		} else {
		    this.state = 18;
		    placeBoss();
		    GameMIDlet.startTime = clock;
		}
	    }
	}
    }

    private void spawnEnemy() {
	if (!(clock - lastSpawn >= GameMIDlet.spawnInterval)) {
	    return;
	}

	if (!(GameMIDlet.enemiesLeft - GameMIDlet.targetsOnScreen > 0
	    && GameMIDlet.targetsOnScreen < GameMIDlet.targets.length && GameMIDlet.targetsOnScreen < GameMIDlet.maxTargets)) {
	    lastSpawn = clock;
	} else if (GameMIDlet.spawnTowers.length > 0) {
	    int[] spawnTypes = GameMIDlet.spawnPoints[GameMIDlet.currentLevel >> 1];

	    int pickedType = spawnTypes[Math.abs(GameMIDlet.random.nextInt() % spawnTypes.length)];
	    Tower target1 = pickTower(pickedType);

	    // Select enemy type.
	    int objectType = pickedType;

	    if (objectType != 4
		&& Math.abs(GameMIDlet.random.nextInt() % 10) > 8) {
		objectType = 3;
	    }

	    if (objectType == 1 && target1 != null && target1.facing != 1) {
		objectType--;
	    }

	    if (target1 != null) {
		// -= Spawn enemy. =-
		if (spawnUnit(target1, objectType)) {
		    GameMIDlet.targetsOnScreen++;
		    lastSpawn = clock;
		}
	    }
	}
    }

    private static Tower pickTower(int type) {
	// -= Limited attempts per game loop cycle. =-
	int attempts = 0;

	Tower target = null;
	boolean retry;

	do {
	    retry = false;

	    int idx = Math.abs(GameMIDlet.random.nextInt()
		% GameMIDlet.spawnTowers.length);

	    target = GameMIDlet.spawnTowers[idx];

	    if (type == -1 && target.facing != 1) {
		retry = true;
		target = null;
	    }

	    if (type == 4 && boss == null
		&& (GameMIDlet.spawnTowers[idx].facing != 1)) {
		retry = true;
		target = null;
	    }

	    if (target != null && target.hitId < 9
		&& target.freeCount == 0) {
		retry = true;
		target = null;
	    }
	} while (++attempts < 10 && retry);

	return target;
    }

    private static void centerCamera() {
	camX = (GameMIDlet.cursorX * GameMIDlet.viewWidth >> 10)
	    - GameScene.midWidth;
	camY = (GameMIDlet.cursorY * GameMIDlet.viewWidth >> 10)
	    - GameScene.screenCenterY;
    }

    public final void updateCamera() {
	if (GameMIDlet.viewWidth >= 4096) {
	    centerCamera();
	} else {
	    // -= Move Camera on Spot. =-
	    camX = GameMIDlet.windowX;
	    camY = this.state != 1
		&& this.state != 2
		&& this.state != 3 ? GameMIDlet.windowY
		: (GameMIDlet.cursorY * GameMIDlet.viewWidth >> 10)
		    - GameScene.halfViewHeight;
	}
    }

    // ///////////////////////////////////////////////////////////////
    // //////////////////-- Particle Engine. --//////////////////////
    // ///////////////////////////////////////////////////////////////
    private void initParticles() {
	for (int i = 0; i < particles.length; i++) {
	    particles[i][0] = (byte) Math.abs(GameMIDlet.random.nextInt() % GameScene.viewWidth);

	    if (GameMIDlet.weather == 2) {
		particles[i][1] = (byte) -Math.abs(GameMIDlet.random.nextInt() % 30);
		particles[i][3] = (byte) (2 + Math
		    .abs(GameMIDlet.random.nextInt() % 4));
		particles[i][4] = (byte) (1 + Math
		    .abs(GameMIDlet.random.nextInt() % 4));
	    } else {
		particles[i][1] = (byte) Math.abs(GameMIDlet.random.nextInt() % GameScene.viewHeight);
		// -1, 0 or 1.
		particles[i][2] = (byte) (GameMIDlet.random.nextInt() % 2);
		particles[i][3] = (byte) (14 + Math.abs(GameMIDlet.random
		    .nextInt() % 42));
		particles[i][4] = (byte) (1 + Math
		    .abs(GameMIDlet.random.nextInt() % 2));
	    }
	}
    }

    private void updateParticles() {
	for (int i = 0; i < particles.length; i++) {
	    switch (GameMIDlet.weather) {
	    case 1:
		particles[i][3]--;

		// -= Change drift direction when the counter runs out. =-
		if (particles[i][3] < 0) {
		    particles[i][2] = (byte) (GameMIDlet.random.nextInt() % 2);
		    particles[i][3] = (byte) (14 + Math.abs(GameMIDlet.random
			.nextInt() % 42));
		}

		particles[i][0] += particles[i][2];
		particles[i][1]++;
		break;
	    case 2:
		particles[i][1] += particles[i][3];
		break;
	    }

	    // -= Reset. =-
	    if (particles[i][0] < 0
		|| particles[i][0] > GameScene.viewRight
		|| particles[i][1] > GameScene.viewBottom) {
		particles[i][0] = (byte) Math.abs(GameMIDlet.random.nextInt()
		    % GameScene.viewWidth);

		if (GameMIDlet.weather == 2) {
		    particles[i][3] = (byte) (2 + Math.abs(GameMIDlet.random
			.nextInt() % 4));
		    particles[i][1] = (byte) -Math
			.abs(GameMIDlet.random.nextInt() % 90);
		} else {
		    particles[i][1] = (byte) -Math.abs(GameMIDlet.random
			.nextInt() % 20);
		}
	    }
	}
    }

    private static void placeBoss() {
	if (boss != null) {
	    GameMIDlet.moveFromX = GameMIDlet.lastX;
	    GameMIDlet.moveFromY = GameMIDlet.lastY;
	    GameMIDlet.moveToX = GameMIDlet.windowX + GameScene.halfViewWidth;
	    GameMIDlet.moveToY = GameMIDlet.windowY + 50;

	    // Start boss in the desired position.
	    boss.worldX = GameMIDlet.moveFromX;
	    boss.worldY = GameMIDlet.moveFromY;
	}
    }

    private void setBossMode() {
	if (boss != null) {
	    GameMIDlet.moveStart = clock;
	    GameMIDlet.moveEnd = GameMIDlet.moveStart + 3000L;

	    this.state = 14;
	} else {
	    this.state = 0;
	}
    }

    private void updateSupportStrike() {
	if (GameMIDlet.supportStrike.type != -1) {
	    GameMIDlet.supportStrike.timeout -= 20L;

	    // -= Support Strike Lived too much time. =-
	    if (GameMIDlet.supportStrike.timeout <= 0L) {
		GameMIDlet.supportStrike.setPhase(5);
		return;
	    }

	    // 2 seconds remaining.
	    if (GameMIDlet.supportStrike.timeout <= 2000L) {
		if (GameMIDlet.supportStrike.view.lifeState != 0
		    && GameMIDlet.supportStrike.view.lifeState != 1) {
		    GameMIDlet.supportStrike.view.lifeState = 0;
		    GameMIDlet.supportStrike.view.fadeTime = 400;
		}
	    }
	} else if (clock - nextBonus >= 20000L) {

	    if (GameMIDlet.spawnTowers.length <= 0) {
		return;
	    }

	    // -= Fixed interval. =-
	    nextBonus = clock;

	    if (GameMIDlet.random.nextInt() % 3 <= 0) {
		return;
	    }

	    // -= Create Support Strike. =-
	    Tower tower = pickTower(-1);

	    if (tower == null) {
		return;
	    }

	    tower.freeCount++;

	    int[] rects = null;
	    int bonusType = 10 + Math.abs(GameMIDlet.random.nextInt() % 4);
	    Image[] img = null;
	    Animation displayAnim;

	    switch (bonusType) {
	    case 10:
		img = new Image[] { null, GameMIDlet.vestImage };
		rects = new int[] { 235798528 };
		break;
	    case 11:
		img = new Image[] { null, GameMIDlet.killAllImage };
		rects = new int[] { 235798528 };
		break;
	    case 12:
		img = new Image[] { null, GameMIDlet.specialBulletImage };
		rects = new int[] { 235798528 };
		break;
	    case 13:
		img = new Image[] { null, GameMIDlet.extraLifeImage };
		rects = new int[] { 235798528 };
		break;
	    }

	    displayAnim = new Animation(img, bonusType, true, rects,
		new int[][] { new int[] { 1 } });

	    int imageXDivFOUR = Animation.unpack(rects[0], 2) / 4;
	    int imageHDivTHREE = Animation.unpack(rects[0], 3) / 4;

	    GameMIDlet.supportStrike.configure(imageXDivFOUR, imageHDivTHREE, bonusType, 1,
		displayAnim, tower, 0);

	    GameMIDlet.supportStrike.barColor = 0xFF;
	}
    }

	private void finishLevel() {
		if (GameMIDlet.currentScreen == 2 || GameMIDlet.currentScreen == 4 || GameMIDlet.currentScreen == 6
				|| GameMIDlet.currentScreen == 8 || GameMIDlet.currentScreen == 10) {
			GameMIDlet.currentScreen--;
		}

		GameMIDlet.lives = 5;
		this.state = 7;
	}

	public final void update() {
		if (paused) 
		{
			return;
		}
		
		if (clock < nextShot && GameMIDlet.viewWidth < 4096)
		{
			// Zoom ramps down during the first 250 ms after a shot, then back up.
			GameMIDlet.viewWidth +=  (!(clock < nextShot - 250L) ? 3 : -3);
		}

		// -= Blink while out of bullets. =-
		if (GameMIDlet.bullets <= 0) {
			if (nextBlink <= clock) {
				blinkOn = !blinkOn;
				nextBlink = clock + 500L;
			}
		}

		// -= Particles always present. =-
		updateParticles();

		switch (state) {
			case 0:
				if (GameMIDlet.powerUpEnd < clock) {
					if (GameMIDlet.specialBulletActive) {
						GameMIDlet.specialBulletActive = false;
					}
				}

				updateSupportStrike();

				spawnEnemy();
				processInput();
				applyInput();

				if (!driftSuspended) {
					drift();
				}

				updateCamera();
				updateEntities();
				break;
			case 1:
				long last1 = GameMIDlet.startTime + 375L;
				GameMIDlet.cursorY = GameScene.interpolateAt(GameMIDlet.aimX, 147,
						GameMIDlet.startTime, last1, clock);

				if (GameMIDlet.startTime + 1500L <= clock) {
					GameMIDlet.startTime = clock;
					this.state = 2;
				}

				updateCamera();
				updateEntities();
				break;
			case 2:
				long endPoint = GameMIDlet.startTime + 375L;
				GameMIDlet.cursorY = GameScene.interpolateAt(147, GameMIDlet.aimX,
						GameMIDlet.startTime, endPoint, clock);
				GameMIDlet.viewWidth = 1024;
				GameMIDlet.updateViewBounds();
				resizeSprites();

				if (endPoint <= clock) {
					GameMIDlet.startTime = clock;
					this.state = 0;
					GameMIDlet.cursorY = GameMIDlet.aimY;
				}

				updateCamera();
				updateEntities();

				break;
			case 3:
				long endTime = GameMIDlet.startTime + 2000L;
				GameMIDlet.cursorY = GameScene.interpolateAt(GameMIDlet.aimX, 147,
						GameMIDlet.startTime, endTime, clock);

				if (GameMIDlet.startTime + 2000L <= clock) {
					GameMIDlet.lives--;

					if (GameMIDlet.lives > 0) {
						GameMIDlet.targetsOnScreen = 0;
						// Restart the current level.
						GameMIDlet.enemiesLeft = 0;
						GameMIDlet.currentLevel--;

						checkStageCleared();

						GameMIDlet.viewWidth = 1024;

						GameMIDlet.cursorY = GameMIDlet.windowY + GameScene.halfViewHeight;
						GameMIDlet.cursorX = GameMIDlet.windowX + GameScene.halfViewWidth;
						state = 18;
						placeBoss();
						GameMIDlet.startTime = clock;
						GameMIDlet.updateViewBounds();
						updateCamera();
						updateEntities();
						findSpawnTowers();
					} else {
						GameMIDlet.menuState = 0;
						GameMIDlet.state = 1;

						this.state = 19;
						GameMIDlet.startTime = clock;

						GameMIDlet.playSound(GameMIDlet.gameOverSoundId, false);
					}
				}

				updateCamera();
				break;
			case 8:
				GameMIDlet.viewWidth = GameScene.interpolate(
					GameMIDlet.previousViewWidth, 1024,
					GameMIDlet.startTime, GameMIDlet.startTime + 160L);

				if (GameMIDlet.viewWidth == 1024) {
					GameMIDlet.updateViewBounds();

					GameMIDlet.aimX = GameMIDlet.cursorY;
					GameMIDlet.aimY = GameMIDlet.cursorX;

					GameMIDlet.startTime = clock;
					this.state = 9;
				}

				centerCamera();

				break;
			case 9:
				// -= Move to the beginning of the stage. =-
				long panEnd = GameMIDlet.startTime + 2000L;
				GameMIDlet.cursorY = GameScene.interpolate(GameMIDlet.aimX,
						GameMIDlet.windowY + GameScene.halfViewHeight, GameMIDlet.startTime, panEnd);
				GameMIDlet.cursorX = GameScene.interpolate(GameMIDlet.aimY,
						GameMIDlet.windowX + GameScene.halfViewWidth, GameMIDlet.startTime, panEnd);

				GameMIDlet.viewWidth = GameScene.interpolate(1024,
						2048, GameMIDlet.startTime, panEnd);

				if (panEnd <= clock) {
					GameMIDlet.updateViewBounds();

					GameMIDlet.currentLevel++;
					loadLevel();

					GameMIDlet.startTime = clock;
					GameMIDlet.aimX = GameMIDlet.cursorY;
					GameMIDlet.aimY = GameMIDlet.cursorX;

					this.state = 10;
				}

				centerCamera();
				break;
			case 10:
				// -= Move to next level beginning. =-
				long approachEnd = GameMIDlet.startTime + 2000L;
				GameMIDlet.cursorY = GameScene.interpolateAt(GameMIDlet.aimX,
						GameMIDlet.windowY + GameScene.halfViewHeight, GameMIDlet.startTime, approachEnd,
						clock);
				GameMIDlet.cursorX = GameScene.interpolateAt(GameMIDlet.aimY,
						GameMIDlet.windowX + GameScene.halfViewWidth, GameMIDlet.startTime, approachEnd,
						clock);

				GameMIDlet.viewWidth = GameScene.interpolateAt(2048,
						1024, GameMIDlet.startTime, approachEnd, clock);

				if (approachEnd <= clock) {
					GameMIDlet.updateViewBounds();
					this.state = 18;
					placeBoss();
					GameMIDlet.startTime = clock;
					updateCamera();

					findSpawnTowers();
				} else {
					centerCamera();
				}

				break;
			case 11:
				if (clock >= GameMIDlet.startTime) {
					if (GameMIDlet.viewWidth != 4096) {
						GameMIDlet.viewWidth = 4096;

						GameMIDlet.updateViewBounds();
						this.state = GameMIDlet.stateAfterZoom;

						recenterBoss();
						resizeSprites();
					}
				}

				updateCamera();
				updateEntities();
				break;
			case 12:
				processInput();

				if (GameMIDlet.startTime + 2000L <= clock) {
					advanceStage();
				}

				break;
			case 13:
				if (clock >= GameMIDlet.startTime) {
					this.state = GameMIDlet.stateAfterZoom;
				}

				updateEntities();
				break;
			case 14:
				if (GameMIDlet.moveEnd <= clock) {
					this.state = 15;
				}

				boss.move();
				break;
			case 15:
				if (GameMIDlet.dialogLine >= GameMIDlet.dialogLines.length) {
					this.state = 0;
				} else {
					processInput();
				}

				break;
			case 16:
				if (GameMIDlet.moveEnd <= clock) {
					if (boss != null) {
						GameMIDlet.moveStart = clock;
						GameMIDlet.moveEnd = GameMIDlet.moveStart + 3000L;

						if (boss.hitId != 11) {
							GameMIDlet.moveFromX = boss.worldX;
							GameMIDlet.moveToX = GameMIDlet.windowX - boss.width;

							GameMIDlet.moveFromY = boss.worldY;
							GameMIDlet.moveToY = GameMIDlet.windowY - 30;
						} else {
							GameMIDlet.moveFromX = boss.worldX;
							GameMIDlet.moveToX = GameMIDlet.windowX - boss.width;
						}

						this.state = 17;
						break;
					}

					GameMIDlet.startTime = clock;
					this.state = 12;
					GameMIDlet.playSound(GameMIDlet.levelCompletedSoundId, false);
					break;
				}

				processInput();

				if (GameMIDlet.startTime < clock && boss != null) {
					placeNearBoss();
				}

				break;
			case 17:
				if (GameMIDlet.moveEnd <= clock) {
					boss = null;

					GameMIDlet.startTime = clock;
					this.state = 12;
					GameMIDlet.playSound(GameMIDlet.levelCompletedSoundId, false);
				} else {
					boss.move();
				}

				break;
			case 18:
				processInput();

				if (GameMIDlet.startTime + 2000L <= clock) {
					setBossMode();
				}

				break;
			case 19:
				if (GameMIDlet.startTime + 2000L <= clock) {
					finishLevel();
				}

				break;
		}

		updateEffects();
	}

}

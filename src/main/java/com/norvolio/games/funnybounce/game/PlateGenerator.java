package com.norvolio.games.funnybounce.game;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Vibrator;
import android.util.Log;

import com.norvolio.core.ScreenMetrics;
import com.norvolio.games.funnybounce.GameConfig;
import com.norvolio.games.funnybounce.GameEvents;
import com.norvolio.games.funnybounce.ThemeAssets;
import com.norvolio.games.funnybounce.FrameSequence;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public final class PlateGenerator {
	
	/**
	 * Upper list. updatePhysics moves items here from plates once their life is at or above
	 * GameConfig.minLife, and moves them back when it drops below; draw paints this list after
	 * plates, so these items appear on top.
	 */
	private List topPlates = new ArrayList();
	/**
	 * Lower list. spawnPlate and resetLevel append every new item here, and spawnUsefulPlates and
	 * spawnTornadoPlates scan only this list when they look for neighbours.
	 */
	private List plates = new ArrayList();
	/**
	 * Item on the highest floor spawned so far, replaced in spawnPlate whenever an item lands
	 * above highestFloor. generatePlates reads its type straight after an obstacle spawn, and
	 * spine and tornado placement read its x and type.
	 */
	private PlateItem highestPlate;
	
	/**
	 * Caps for sideways and vertical movement, rewritten by pickPlateKind for the floor band of
	 * each call and scaled by ScreenMetrics.
	 */
	private float maxMoveX;
	private float maxMoveY;
	/**
	 * Current movement amounts passed to randomizeMove; they start at 0.02 and 0.01 times the
	 * screen scale in resetLevel and grow by 1% of the cap whenever pickPlateKind picks a moving
	 * type.
	 */
	private float moveX;
	private float moveY;
	
	/**
	 * Lowest and base chances for trySpawnRandom; resetLevel writes the same values again.
	 */
	private float minSpawnChance = 0.001f;
	private float baseSpawnChance = 0.3f;
	
	/**
	 * Top y of the generated area. spawnPlate raises it to the bottom of each new highest item,
	 * and generatePlates returns it.
	 */
	private float peakY = 0;
	/**
	 * Highest floor that holds an item; resetLevel sets it to 2 and spawnPlate raises it.
	 */
	private int highestFloor = 0;
	
	/**
	 * The instance initializer runs before the constructor body, so the mirrored bitmaps made in
	 * the constructor use this scale of -1 on x. The constructor later replaces it with a new
	 * identity Matrix, which drawPlates reuses as scratch space for rocks.
	 */
	private Matrix flipMatrix = new Matrix();
	{
		flipMatrix.setScale(-1, 1);
	}
	private Bitmap basicPlate;
	private Bitmap horizontalPlate;
	private Bitmap verticalPlate;
	private Paint paint;
	private Bitmap breakPlate;
	private Bitmap[] springFrames;
	private Bitmap[] spineFrames;
	/**
	 * Half heights used for spinning plates in checkPlateCollision: frame 0 uses the lower one,
	 * every other frame the full half.
	 */
	private float spineHalfHeight;
	private float spineLowHalfHeight;
	
	private Bitmap jetImage;
	private Bitmap headpieceImage;
	
	private Bitmap trampolineImage;
	private Bitmap springImage;
	private Bitmap balloonImage;
	private Bitmap onceOnlyImage;
	private Bitmap hedgehogImage;
	private Bitmap flippedHedgehogImage;
	private Bitmap flyBirdImage;
	private Bitmap flippedFlyBirdImage;
	private Bitmap ladybirdImage;
	private Bitmap kiteImage;
	private Bitmap flippedKiteImage;
	private Bitmap guestImage;
	private Bitmap flippedGuestImage;
	private Bitmap robotImage;
	private Bitmap flippedRobotImage;
	private Bitmap owlImage;
	private Bitmap batImage;
	private Bitmap carrotImage;
	private Bitmap bananaImage;
	private Bitmap flippedBananaImage;
	private Bitmap[] tornadoFrames;
	private float tornadoWidth;
	private float tornadoHeight;
	/**
	 * Extra floors a tornado covers above its own floor; spawnPlate copies it into skipFloors and
	 * the item's last floor.
	 */
	private int tornadoFloorSpan;
	
	private Bitmap rockImage;
	private Bitmap spaceRockImage;
	private float rockWidth;
	private float rockHeight;

	/**
	 * Horizontal limits that let a plate hang half its width off either side of the screen.
	 */
	private int leftBound;
	private int rightBound;
	/**
	 * Floor of the last collidable item or banana; generatePlates allows the next obstacle only
	 * after more than plateGapLimit floors have passed since it.
	 */
	private int lastSpecialFloor;
	/**
	 * Floor window: nearby-plate scans look at items less than lookbackFloors away and fill at
	 * most lookbackFloors - 1 floors below the given one.
	 */
	private int spanFloors;
	private int lookbackFloors;
	private float plateWidth;
	private float plateHeight;
	private float plateHalfWidth;
	private float plateHalfHeight;
	private Random random;

	/**
	 * Spacing rules: plateGapLimit is the obstacle gap rewritten by pickPlateKind, horizontalGap
	 * is the floor gap before the next kind-4 plate, rewritten in spawnPlate.
	 */
	private int plateGapLimit;
	private int horizontalGap;

	private float springWidth;
	private float springHeight;
	private float trampolineWidth;
	private float trampolineHeight;
	private float carrotWidth;
	private float carrotHeight;
	private float bananaWidth;
	private float bananaHeight;
	private int bananaFloorSpan;
	private float hedgehogWidth;
	private float hedgehogHeight;
	private int hedgehogFloorSpan;
	private float kiteWidth;
	private float kiteHeight;
	private int kiteFloorSpan;
	private float ladybirdWidth;
	private float ladybirdHeight;
	private int ladybirdFloorSpan;
	private float guestWidth;
	private float guestHeight;
	private int guestFloorSpan;
	private float flyBirdWidth;
	private float flyBirdHeight;
	private int flyBirdFloorSpan;
	private float owlWidth;
	private float owlHeight;
	private int owlFloorSpan;
	private float batWidth;
	private float batHeight;
	private int batFloorSpan;
	private float robotWidth;
	private float robotHeight;
	private int robotFloorSpan;

	private float jetWidth;
	private float jetHeight;
	private float headpieceWidth;
	private float headpieceHeight;

	private float balloonWidth;
	private float balloonHeight;

	/**
	 * Largest left x for a normal plate, so its right edge stays at most half a plate width past
	 * the screen.
	 */
	private int rightSpawnLimit;

	/**
	 * Half widths of the four spring frames, used to keep a spring plate on its anchor and for its
	 * hit width.
	 */
	private float springHalfWidth0;
	private float springHalfWidth1;
	private float springHalfWidth2;
	private float springHalfWidth3;

	private float springFrameWidth;
	/**
	 * generatePlates only handles a floor when it is more than skipFloors above
	 * lastGeneratedFloor, which keeps the floors under a tall item empty.
	 */
	private int skipFloors;
	private int lastGeneratedFloor;
	/**
	 * Floor of the last plate that got a pickup sprite (shapes 0 to 5); the kind-4 rule in
	 * generatePlates counts from it.
	 */
	private int lastSpawnFloor;
	/**
	 * checkpointFloor is the latest floor that is a multiple of 75, and checkpointGap is the plate
	 * type forced on the 15 floors around it.
	 */
	private int checkpointFloor;
	private int checkpointGap;

	/**
	 * Band widths for the weighted picks in pickPlateKind and spawnPlate; each pick compares one
	 * random float against their running sums.
	 */
	private float chanceType1;
	private float chanceType4;
	private float chanceType2;
	private float chanceType3;
	private float chanceType5;
	private float chanceType6;
	private float chanceType7;
	private float chanceType11;
	private float chanceType31;
	private float chanceType32;
	private float chanceType21;
	private float chanceType29;

	/**
	 * Multiplier turning a rock's facing and rotation into the degrees passed to Matrix.preRotate.
	 */
	private float rotationFactor;
	/**
	 * Copy of generatePlates' gameOver flag; while set, spawnPlate turns spinning type 7 into
	 * plain type 0.
	 */
	private boolean skipSpawn;
	private Vibrator vibrator;
	/**
	 * Incremented on each spawnPlate call and stored as the item's sequence; resetLevel restarts
	 * it at 2 because the two start plates use sequences 1 and 2. drawPlates picks the space rock
	 * once a sequence passes 1800.
	 */
	private int spawnCounter;
	/**
	 * A jet starts a run of rocks: while jetActive every obstacle is a rock, and jetElapsed counts
	 * them until it reaches jetDuration.
	 */
	private boolean jetActive;
	private int jetElapsed;
	private int jetDuration;
	/**
	 * Floor of the last tornado; a new one is only possible more than 45 floors above it.
	 */
	private int lastTornadoFloor;

	public PlateGenerator(Activity activity, Bitmap plateImage, Random random, Paint paint) {
		// Integer division, so a partly visible floor is not counted.
		visibleFloors = ScreenMetrics.screenHeight / GameConfig.floorHeight;
		this.basicPlate = plateImage;
		this.horizontalPlate = ThemeAssets.instance.loadBitmap("platex.png", 2);
		this.verticalPlate = ThemeAssets.instance.loadBitmap("platey.png", 2);
		this.paint = paint;
		this.breakPlate = ThemeAssets.instance.loadBitmap("platebreak.png", 2);

		Bitmap allFrameBitmap = ThemeAssets.instance.loadBitmap("spring_plate.png", 2);
		springFrames = new Bitmap[4];
		
		// Screens of 480 pixels or less use one set of frame offsets in the spring sheet and
		// taller screens another; both are density scaled.
		if (ScreenMetrics.screenHeight <= 480) {
			springFrames[0] = Bitmap.createBitmap(allFrameBitmap, 0, 0, (int) (52 * ScreenMetrics.density), allFrameBitmap.getHeight(), null, false);
			springFrames[1] = Bitmap.createBitmap(allFrameBitmap, (int) (53 * ScreenMetrics.density), 0, (int) (60 * ScreenMetrics.density), allFrameBitmap.getHeight(), null, false);
			springFrames[2] = Bitmap.createBitmap(allFrameBitmap, (int) (114 * ScreenMetrics.density), 0, (int) (79 * ScreenMetrics.density), allFrameBitmap.getHeight(), null, false);
			springFrames[3] = Bitmap.createBitmap(allFrameBitmap, (int) (193 * ScreenMetrics.density), 0, (int) (57 * ScreenMetrics.density), allFrameBitmap.getHeight(), null, false);
		} else {
			springFrames[0] = Bitmap.createBitmap(allFrameBitmap, 0, 0, (int) (78 * ScreenMetrics.density), allFrameBitmap.getHeight(), null, false);
			springFrames[1] = Bitmap.createBitmap(allFrameBitmap, (int) (80 * ScreenMetrics.density), 0, (int) (89 * ScreenMetrics.density), allFrameBitmap.getHeight(), null, false);
			springFrames[2] = Bitmap.createBitmap(allFrameBitmap, (int) (171 * ScreenMetrics.density), 0, (int) (118 * ScreenMetrics.density), allFrameBitmap.getHeight(), null, false);
			springFrames[3] = Bitmap.createBitmap(allFrameBitmap, (int) (291 * ScreenMetrics.density), 0, (int) (89 * ScreenMetrics.density), allFrameBitmap.getHeight(), null, false);
		}
		
		// Width of the first spring frame, used as a margin when spring plates are placed.
		springFrameWidth = springFrames[0].getWidth();
		allFrameBitmap.recycle();
		// Each half width is an integer division before the float store, so a 53 pixel frame gives
		// 26.
		springHalfWidth0 = springFrames[0].getWidth() / 2;
		springHalfWidth1 = springFrames[1].getWidth() / 2;
		springHalfWidth2 = springFrames[2].getWidth() / 2;
		springHalfWidth3 = springFrames[3].getWidth() / 2;

		allFrameBitmap = ThemeAssets.instance.loadBitmap("spine_plate.png", 2);
		// The spine sheet is cut into three equal frames side by side.
		int frameWidth = allFrameBitmap.getWidth() / 3;
		spineFrames = new Bitmap[3];
		spineFrames[0] = Bitmap.createBitmap(allFrameBitmap, 0, 0, frameWidth, allFrameBitmap.getHeight(), null, false);
		spineFrames[1] = Bitmap.createBitmap(allFrameBitmap, frameWidth, 0, frameWidth, allFrameBitmap.getHeight(), null, false);
		spineFrames[2] = Bitmap.createBitmap(allFrameBitmap, frameWidth + frameWidth, 0, frameWidth, allFrameBitmap.getHeight(), null, false);
		allFrameBitmap.recycle();
		spineHalfHeight = allFrameBitmap.getHeight() / 2;
		// Integer arithmetic, so a height of 60 gives a lower half height of 13.
		spineLowHalfHeight = allFrameBitmap.getHeight() * 13 / 60;
		
		jetImage = ThemeAssets.instance.loadBitmap("jetprops.png", 2);
		headpieceImage = ThemeAssets.instance.loadBitmap("headpieceprops.png", 2);
		
		trampolineImage = ThemeAssets.instance.loadBitmap("trapoline.png", 2);
		springImage = ThemeAssets.instance.loadBitmap("spring.png", 2);
		balloonImage = ThemeAssets.instance.loadBitmap("balloonprops.png", 2);
		onceOnlyImage = ThemeAssets.instance.loadBitmap("plateonceonly.png", 2);
		
		hedgehogImage = ThemeAssets.instance.loadBitmap("hedgehog.png", 2);
		// Mirrored copy made with the scale of -1 still held in flipMatrix at this point.
		flippedHedgehogImage = Bitmap.createBitmap(hedgehogImage, 0, 0, hedgehogImage.getWidth(), hedgehogImage.getHeight(), flipMatrix, false);
		
		flyBirdImage = ThemeAssets.instance.loadBitmap("fly_farm_bird.png", 2);
		flippedFlyBirdImage = Bitmap.createBitmap(flyBirdImage, 0, 0, flyBirdImage.getWidth(), flyBirdImage.getHeight(), flipMatrix, false);
		ladybirdImage = ThemeAssets.instance.loadBitmap("ladybird.png", 2);
		
		kiteImage = ThemeAssets.instance.loadBitmap("fly_farm_kite.png", 2);
		flippedKiteImage = Bitmap.createBitmap(kiteImage, 0, 0, kiteImage.getWidth(), kiteImage.getHeight(), flipMatrix, false);
		
		guestImage = ThemeAssets.instance.loadBitmap("space_guest.png", 2);
		flippedGuestImage = Bitmap.createBitmap(guestImage, 0, 0, guestImage.getWidth(), guestImage.getHeight(), flipMatrix, false);
		
		robotImage = ThemeAssets.instance.loadBitmap("space_robot.png", 2);
		flippedRobotImage = Bitmap.createBitmap(robotImage, 0, 0, robotImage.getWidth(), robotImage.getHeight(), flipMatrix, false);
		
		owlImage = ThemeAssets.instance.loadBitmap("owl.png", 2);
		batImage = ThemeAssets.instance.loadBitmap("bat.png", 2);
		
		carrotImage = ThemeAssets.instance.loadBitmap("carrot.png", 2);
		bananaImage = ThemeAssets.instance.loadBitmap("bananaskin.png", 2);
		flippedBananaImage = Bitmap.createBitmap(bananaImage, 0, 0, bananaImage.getWidth(), bananaImage.getHeight(), flipMatrix, false);
		
		Bitmap totalFrameBitmap = ThemeAssets.instance.loadBitmap("tornado.png", 2);
		// One frame is half the sheet.
		int singleWidth = totalFrameBitmap.getWidth() / 2;
		tornadoFrames = new Bitmap[2];
		tornadoFrames[0] = Bitmap.createBitmap(totalFrameBitmap, 0, 0, singleWidth, totalFrameBitmap.getHeight(), null, false);
		tornadoFrames[1] = Bitmap.createBitmap(totalFrameBitmap, singleWidth, 0, singleWidth, totalFrameBitmap.getHeight(), null, false);
		tornadoWidth = singleWidth;
		tornadoHeight = totalFrameBitmap.getHeight();
		// Float division rounded up minus one. For a tornado 250 pixels high and floors 100 apart
		// this is ceil(2.5) - 1 = 2 extra floors.
		tornadoFloorSpan = (int) Math.ceil(tornadoHeight / GameConfig.floorHeight) - 1;
		
		totalFrameBitmap.recycle();
		
		rockImage = ThemeAssets.instance.loadBitmap("rock.png", 2);
		spaceRockImage = ThemeAssets.instance.loadBitmap("rock_space.png", 2);
		
		rockWidth = rockImage.getWidth();
		rockHeight = rockImage.getHeight();

		leftBound = -(basicPlate.getWidth() / 2);
		rightBound = ScreenMetrics.screenWidth + (basicPlate.getWidth() / 2);
		// Both divisions are integer divisions; with 20 visible floors and a screen height equal
		// to GameConfig.referenceHeight this gives 20, so lookbackFloors is 19.
		spanFloors = visibleFloors / (ScreenMetrics.screenHeight / GameConfig.referenceHeight);
		lookbackFloors = spanFloors - 1;

		plateWidth = plateImage.getWidth();
		plateHeight = plateImage.getHeight();
		plateHalfWidth = plateWidth / 2;
		plateHalfHeight = plateHeight / 2;
		this.random = random;

		// Starting values; pickPlateKind and the kind-4 branch of spawnPlate overwrite them as
		// floors rise.
		horizontalGap = 45;
		plateGapLimit = 45;

		// One third of the spring and trampoline image widths is used as the sprite width for
		// placement and hit tests.
		springWidth = springImage.getWidth() / 3;
		springHeight = springImage.getHeight();
		trampolineWidth = trampolineImage.getWidth() / 3;
		trampolineHeight = trampolineImage.getHeight();
		carrotWidth = carrotImage.getWidth();
		carrotHeight = carrotImage.getHeight();
		
		bananaWidth = bananaImage.getWidth();
		bananaHeight = bananaImage.getHeight();
		// Unlike most items, the banana and ladybird spans keep the rounded-up value without
		// subtracting one.
		bananaFloorSpan = (int) Math.ceil(bananaHeight / GameConfig.floorHeight);
		
		hedgehogWidth = hedgehogImage.getWidth();
		hedgehogHeight = hedgehogImage.getHeight();
		hedgehogFloorSpan = (int) Math.ceil(hedgehogHeight / GameConfig.floorHeight) - 1;
		
		kiteWidth = kiteImage.getWidth();
		kiteHeight = kiteImage.getHeight();
		kiteFloorSpan = (int) Math.ceil(kiteHeight / GameConfig.floorHeight) - 1;
		
		ladybirdWidth = ladybirdImage.getWidth();
		ladybirdHeight = ladybirdImage.getHeight();
		ladybirdFloorSpan = (int) Math.ceil(ladybirdHeight / GameConfig.floorHeight);
		
		guestWidth = flippedGuestImage.getWidth();
		guestHeight = flippedGuestImage.getHeight();
		guestFloorSpan = (int) Math.ceil(guestHeight / GameConfig.floorHeight) - 1;
		
		flyBirdWidth = flyBirdImage.getWidth();
		flyBirdHeight = flyBirdImage.getHeight();
		flyBirdFloorSpan = (int) Math.ceil(flyBirdHeight / GameConfig.floorHeight) - 1;
		
		owlWidth = owlImage.getWidth();
		owlHeight = owlImage.getHeight();
		owlFloorSpan = (int) Math.ceil(owlHeight / GameConfig.floorHeight) - 1;
		
		batWidth = batImage.getWidth();
		batHeight = batImage.getHeight();
		batFloorSpan = (int) Math.ceil(batHeight / GameConfig.floorHeight) - 1;
		
		robotWidth = robotImage.getWidth();
		robotHeight = robotImage.getHeight();
		robotFloorSpan = (int) Math.ceil(robotHeight / GameConfig.floorHeight) - 1;
		
		jetWidth = jetImage.getWidth();
		jetHeight = jetImage.getHeight();
		headpieceWidth = headpieceImage.getWidth();
		headpieceHeight = headpieceImage.getHeight();

		balloonWidth = balloonImage.getWidth();
		balloonHeight = balloonImage.getHeight();

		rotationFactor = 0.29801324f;
		// New identity matrix; the mirrored bitmaps above were already made with the flipping
		// scale.
		flipMatrix = new Matrix();
		// With a 100 pixel plate on a 480 pixel screen, rightBound is 530 and this is 430.
		rightSpawnLimit = (int) (rightBound - plateWidth);
		
		// Used by spawnPlate to vibrate for 500 ms when a rock appears.
		vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
	}

	/**
	 * Separates two overlapping items vertically. If mainPlate has the larger y, it gets dirY 1
	 * and a spring partner gets -1. In that branch a bounce value is set only when the direction
	 * actually changes and is cleared to 0 otherwise, so a pair that stays overlapped over several
	 * frames gets no fresh kick each frame.
	 */
	private static void resolveVerticalBounce(float plateY, PlateItem mainPlate, PlateItem other) {
		if (plateY > other.getY()) {
			if (!mainPlate.isSpringCompressed() && mainPlate.getDirY() != 1) {
				mainPlate.setDirY(1);
				mainPlate.setBounceY(-1);
			} else {
				mainPlate.setBounceY(0);
			}
			
			if (other.isSpring()) {
				if (other.getDirY() != -1) {
					other.setDirY(-1);
					other.setBounceY(1);
				} else {
					other.setBounceY(0);
				}
			}
		} else {
			// Here mainPlate lies above the other item: it always turns upward, and no bounce
			// value is written for it.
			mainPlate.setDirY(-1);
			
			if (other.isSpring()) {
				// A compressed spring partner keeps its direction and only loses its bounce value.
				if (other.isSpringCompressed()) {
					other.setBounceY(0);
				} else {
					other.setBounceY(-1);
					other.setDirY(1);
				}
			}
		}
	}
	
	/**
	 * Keeps the spring plate on its anchor while the frame width changes.
	 */
	private void alignToSpring(PlateItem plate) {
		// The frame is read from the FrameSequence that spawnPlate attached to the spring plate.
		int frameIndex = plate.getFrames().getFrameIndex();

		// With anchor 200 and frame 2 at half width 59, x becomes 141. An index outside 0 to 3
		// leaves x unchanged.
		switch (frameIndex) {
			case 0:
				plate.setX(plate.getAnchorX() - springHalfWidth0);
				break;
			case 1:
				plate.setX(plate.getAnchorX() - springHalfWidth1);
				break;
			case 2:
				plate.setX(plate.getAnchorX() - springHalfWidth2);
				break;
			case 3:
				plate.setX(plate.getAnchorX() - springHalfWidth3);
				break;
		}
	}

	/**
	 * Draws a plate with what it carries. Shapes 0 and 1 draw their animated sprite through
	 * getAnim, shapes 2 to 5 and 11 to 13 draw a fixed image at the sprite position, and any other
	 * shape, including the -1 of plain plates, draws the plate alone.
	 */
	private void drawPlate(PlateItem plate, Bitmap baseImage, Canvas canvas) {
		switch (plate.getShape()) {
			case 0:
			case 1: {
				canvas.drawBitmap(baseImage, plate.getX(), plate.getY(), null);
				plate.getAnim().draw(canvas, plate.getSpriteX(), plate.getSpriteY());
				break;
			}
			case 2:
				drawSpriteWithOverlay(plate, canvas, baseImage, carrotImage);
				break;
			case 3:
				drawSpriteWithOverlay(plate, canvas, baseImage, jetImage);
				break;
			case 4:
				drawSpriteWithOverlay(plate, canvas, baseImage, headpieceImage);
				break;
			case 5:
				drawSpriteWithOverlay(plate, canvas, baseImage, balloonImage);
				break;
			case 11:
				// spawnPlate puts a banana at half the plate width or that minus the banana width;
				// when the sway offset equals half the width the mirrored image is drawn.
				if (plate.getSwayX() == plateHalfWidth) {
					drawSpriteWithOverlay(plate, canvas, baseImage, flippedBananaImage);
				} else {
					drawSpriteWithOverlay(plate, canvas, baseImage, bananaImage);
				}
				break;
			case 12:
				drawSpriteWithOverlay(plate, canvas, baseImage, ladybirdImage);
				break;
			case 13:
				// Hedgehog direction -1 uses the unmirrored image.
				if (plate.getDirection() == -1) {
					drawSpriteWithOverlay(plate, canvas, baseImage, hedgehogImage);
				} else {
					drawSpriteWithOverlay(plate, canvas, baseImage, flippedHedgehogImage);
				}
				break;
			default:
				drawSprite(plate, canvas, baseImage);
				break;
		}

	}

	private static void drawSprite(PlateItem plate, Canvas canvas, Bitmap image) {
		canvas.drawBitmap(image, plate.getX(), plate.getY(), null);
	}

	private static void drawSpriteWithOverlay(PlateItem plate, Canvas canvas, Bitmap baseImage, Bitmap overlayImage) {
		canvas.drawBitmap(baseImage, plate.getX(), plate.getY(), null);
		canvas.drawBitmap(overlayImage, plate.getSpriteX(), plate.getSpriteY(), null);
	}

	/**
	 * Horizontal twin of resolveVerticalBounce. The item further right is pushed right and the
	 * other left, a bounce value is set only when the direction actually flips and is cleared
	 * otherwise, and the other item is changed only if it is a side bouncer.
	 */
	private static void bounceSideways(PlateItem mainPlate, PlateItem other) {
		if (mainPlate.getX() > other.getX()) {
			if (mainPlate.getDirX() != 1) {
				mainPlate.setDirX(1);
				mainPlate.setBounceX(-1);
			} else {
				mainPlate.setBounceX(0);
			}
			
			if (other.isSideBouncer()) {
				if (other.getDirX() != -1) {
					other.setDirX(-1);
					other.setBounceX(1);
				} else {
					other.setBounceX(0);
				}
			}
		} else {
			if (mainPlate.getDirX() != -1) {
				mainPlate.setDirX(-1);
				mainPlate.setBounceX(1);
			} else {
				mainPlate.setBounceX(0);
			}
			
			if (other.isSideBouncer()) {
				if (other.getDirX() != 1) {
					other.setDirX(1);
					other.setBounceX(-1);
				} else {
					other.setBounceX(0);
				}
			}
		}
	}

	/**
	 * Draws each item by type; an exception on one item is logged and the loop moves on to the
	 * next. Types without a case here are not drawn.
	 */
	private void drawPlates(List plates, Canvas canvas) {
		Iterator iterator = plates.iterator();

		while (iterator.hasNext()) {
			PlateItem plate = (PlateItem) iterator.next();
			try {
				switch (plate.getType()) {
					case 0:
						drawPlate(plate, basicPlate, canvas);
						break;
					case 1:
						drawSprite(plate, canvas, breakPlate);
						break;
					case 2:
						drawPlate(plate, horizontalPlate, canvas);
						break;
					case 3:
					case 5:
						drawPlate(plate, verticalPlate, canvas);
						break;
					case 4:
						drawPlate(plate, onceOnlyImage, canvas);
						break;
					case 6:
						// The current animation frame chooses which cut spring bitmap is drawn, so
						// the drawn width changes from frame to frame.
						int frameIndex = plate.getFrames().getFrameIndex();
						drawPlate(plate, springFrames[frameIndex], canvas);
						break;
					case 7:
						frameIndex = plate.getFrames().getFrameIndex();
						drawPlate(plate, spineFrames[frameIndex], canvas);
						break;
					case 21:
						frameIndex = plate.getFrames().getFrameIndex();
						drawSprite(plate, canvas, tornadoFrames[frameIndex]);
						break;
					case 31:
						// The shared matrix is reset, translated to the item, then pre-rotated
						// about the item's centre, so the rotation is applied in item space before
						// the move. Angle = facing * rotationFactor * rotation degrees.
						Matrix rotateMatrix = flipMatrix;
						rotateMatrix.reset();
						rotateMatrix.setTranslate(plate.getX(), plate.getY());
						rotateMatrix.preRotate((plate.getFacing()) * (rotationFactor) * plate.getRotation(),
								plate.getWidth() / 2f, plate.getHeight() / 2f);
						// The space rock is chosen by creation order: items whose sequence is
						// above 1800 use it.
						int rockImageType = plate.getSequence() > 1800 ? 1 : 0;
						Bitmap rockBitmap;
						if (rockImageType == 0) {
							rockBitmap = rockImage;
						} else {
							rockBitmap = spaceRockImage;
						}
						canvas.drawBitmap(rockBitmap, rotateMatrix, null);
						break;
					case 25:
						// Kites and birds use the mirrored image for facing -1, while guests and
						// robots below use the unmirrored one for facing -1.
						if (plate.getFacing() == -1) {
							drawSprite(plate, canvas, flippedKiteImage);
						} else {
							drawSprite(plate, canvas, kiteImage);
						}
						break;
					case 26:
						if (plate.getFacing() == -1) {
							drawSprite(plate, canvas, flippedFlyBirdImage);
						} else {
							drawSprite(plate, canvas, flyBirdImage);
						}
						break;
					case 27:
						drawSprite(plate, canvas, batImage);
						break;
					case 28:
						drawSprite(plate, canvas, owlImage);
						break;
					case 29:
						if (plate.getFacing() == -1) {
							drawSprite(plate, canvas, guestImage);
						} else {
							drawSprite(plate, canvas, flippedGuestImage);
						}
						break;
					case 30:
						if (plate.getFacing() == -1) {
							drawSprite(plate, canvas, robotImage);
						} else {
							drawSprite(plate, canvas, flippedRobotImage);
						}
						break;
				}
			} catch (Exception e) {
				Log.e("error", "==draw plate=");
			}
		}

	}

	/**
	 * Chance that a plate at this floor gets a special type: 0.1 for floors 75 to 300, 0.2 up to
	 * 600, 0.5 up to 825, 0.8 up to 900 and 0.98 above. Both callers only use it at floor 75 or
	 * more.
	 */
	private static float obstacleChance(int floor) {
		return floor >= 75 && floor <= 300 ? 0.1f : (floor > 300 && floor <= 600 ? 0.2f :
				(floor > 600 && floor <= 825 ? 0.5f : (floor > 825 && floor <= 900 ? 0.8f : 0.98f)));
	}

	/**
	 * Places one plate on this floor by chance, and only below floor 900. A positive chance is
	 * used directly; resetLevel passes 1.0, which always passes because nextFloat()
	 * < 1. Otherwise the chance is 0.3 * 1000 / (floor + 1000): 0.3 at floor 0, 0.2 at floor 500
	 * and about 0.16 at floor 899, so the 0.001 minimum only comes in through the checkpoint
	 * branch. A spawn that throws is logged and counts as false.
	 */
	private boolean trySpawnRandom(int floor, float y, float chance) {
		float spawnChance;
		int spawned = 0;
		// Nothing is spawned from floor 900 upward, and the method returns false there.
		if (floor < 900) {
			if (floor <= 15 || floor - checkpointFloor >= 15) {
				// a positive argument is used as the chance itself
				if (chance > 0) {
					spawnChance = chance;
				} else {
					// Example: floor 500 gives 0.3 * 1000 / 1500 = 0.2.
					spawnChance = baseSpawnChance * 1000 / (floor + 1000);
					if (spawnChance < minSpawnChance) {
						spawnChance = minSpawnChance;
					}
				}
			} else {
				// shortly after a checkpoint floor only the lowest chance applies
				spawnChance = minSpawnChance;
			}

			// Spawn kind 3, so the type comes from the type-3 branch of pickPlateKind.
			try {
				if (random.nextFloat() < spawnChance) {
					spawned = spawnPlate(3, floor, y, 0, 0) ? 1 : 0;
				}
			} catch (Exception e) {
				Log.e("error", "===");
			}
		}

		return spawned != 0;
	}

	/**
	 * Fills floors at and below floor so the player has somewhere to land. With needItems 0 the
	 * target is 2 useful plates up to floor 75 and 1 above, minus the useful plates already near;
	 * a positive needItems is used as the count itself. Returns true once at least one plate is
	 * spawned.
	 */
	private boolean spawnUsefulPlates(int floor, float y, int needItems) {
		boolean spawned = false;

		List usefulPlates = new ArrayList();
		PlateItem[] nearbyPlates = new PlateItem[4];
		int nearbyCount = 0;

		Iterator iterator = plates.iterator();

		// plates near this floor block it; movable, non-breaking ones also count as useful
		while (iterator.hasNext()) {
			PlateItem plate = (PlateItem) iterator.next();
			try {
				// Only the lower list is scanned. The array holds four items; a fifth nearby item
				// throws on the store, the exception is logged, and that item is neither a blocker
				// nor counted as useful.
				if (Math.abs(floor - plate.getFloorPos()) < lookbackFloors) {
					// Useful means not type 1 (drawn with the break image) and not collidable;
					// every nearby item still blocks floors.
					if (plate.getType() != 1 && !plate.isCollidable()) {
						nearbyPlates[nearbyCount] = plate;
						nearbyCount++;
						usefulPlates.add(plate);
					} else {
						nearbyPlates[nearbyCount] = plate;
						nearbyCount++;
					}
				}
			} catch (Exception e) {
				Log.e("error", "===");
			}
		}


		int usefulCount = usefulPlates.size();

		int required = needItems;
		if (needItems == 0) {
			// Example: at floor 50 with one useful plate nearby, required is 2 - 1 = 1; at floor
			// 200 with one, it is 0 and nothing is spawned.
			required = floor <= 75 ? 2 - usefulCount : 1 - usefulCount;
		}


		if (needItems > 0 || required > 0) {
			int count = 0;

			// Walks down from floor itself through lookbackFloors - 1 lower floors.
			for (int currentFloor = floor; currentFloor > floor - lookbackFloors; --currentFloor) {
				boolean isSpawnable = true;

				for (PlateItem plate : nearbyPlates) {
					// Treats the item as covering getFloorPos() - getSpan() up to getFloorPos(),
					// and the candidate as covering currentFloor - 1 to currentFloor, and tests
					// overlap by comparing centre distance with the sum of half lengths. With
					// position 10 and span 2 the centre is 9 and the reach 1.5, so floor 10
					// (centre 9.5) is blocked.
					if (plate != null && Math.abs(plate.getFloorPos() - plate.getSpan() / 2f - (currentFloor - 0.5)) < (1 + plate.getSpan()) / 2f) {
						// After a block the loop's decrement also runs, so the next candidate is
						// the blocking item's floor minus two.
						currentFloor = plate.getFloor() - 1;
						isSpawnable = false;
						break;
					}
				}

				if (isSpawnable) {
					// Lower floors have larger y. With y 500, floors 40 pixels apart and
					// currentFloor two below floor, the plate sits at y 580.
					spawnPlate(2, currentFloor, y + (floor - currentFloor) * GameConfig.floorHeight, 0, 0);
					spawned = true;
					++count;

					if (count >= required) {
						break;
					}
				}
			}

			// Too many blocked floors in the window leave the target short; that case is only
			// logged.
			if (count < required) {
				Log.e("==generateUsefulPlate error==", "insertedItems==" + count + "===needItems==" + required + "==floorth==" + floor);
			}

			return spawned;
		} else {
			return false;
		}
	}

	/**
	 * Like spawnUsefulPlates, but for the floors beside a tornado. Spawn kind 5 places plates
	 * outside baseX to baseX + tornadoWidth. A collidable tornado does not count as a blocking
	 * plate. It needs 3 useful plates up to floor 75 and 2 above, minus those already present.
	 */
	private boolean spawnTornadoPlates(int floor, float y, float baseX) {
		boolean spawned = false;

		List usefulPlates = new ArrayList();
		PlateItem[] nearbyPlates = new PlateItem[4];
		int nearbyCount = 0;

		Iterator iterator = plates.iterator();

		while (iterator.hasNext()) {
			PlateItem plate = (PlateItem) iterator.next();
			try {
				if (Math.abs(floor - plate.getFloorPos()) < lookbackFloors) {
					int plateType = plate.getType();

					if (plateType != 1 && !plate.isCollidable()) {
						nearbyPlates[nearbyCount] = plate;
						++nearbyCount;

						usefulPlates.add(plate);
					} else if (plateType != 21) {
						nearbyPlates[nearbyCount] = plate;
						++nearbyCount;
					}
				}
			} catch (Exception e) {
				Log.e("error", "===");
			}
		}

		int usefulCount = usefulPlates.size();

		int needItems;
		if (floor <= 75) {
			needItems = 3 - usefulCount;
		} else {
			needItems = 2 - usefulCount;
		}

		if (needItems > 0) {
			int count = 0;

			for (int currentFloor = floor; currentFloor > floor - lookbackFloors; --currentFloor) {
				boolean isSpawnable = true;

				for (PlateItem plate : nearbyPlates) {
					if (plate != null && Math.abs(plate.getFloorPos() - plate.getSpan() / 2f - (currentFloor - 0.5)) < (1 + plate.getSpan()) / 2f) {
						currentFloor = plate.getFloor() - 1;
						isSpawnable = false;
						break;
					}
				}

				if (isSpawnable) {
					// Kind 5 passes the tornado's left x and width as the gap the plate must keep
					// clear of.
					spawnPlate(5, currentFloor, y + (floor - currentFloor) * GameConfig.floorHeight, baseX, tornadoWidth);
					++count;

					if (count >= needItems) {
						spawned = true;
						break;
					}

					spawned = true;
				}
			}

			if (count < needItems) {
				Log.e("==generateTornadoUsefulPlate error==", "insertedItems==" + count + "===needItems==" + needItems + "==floorth==" + floor);
			}

			return spawned;
		}
		return spawned;
	}

	/**
	 * Generates plates for the floors that come into view above the current top.
	 * @param fromFloor		floor above which obstacles may be placed
	 * @param maxY		current top y
	 * @param gameOver		when set, no obstacles and no spinning plates are generated
	 * @return the top y after generation
	 */
	public final float generatePlates(int fromFloor, float maxY, boolean gameOver) {
		// newFloors is the pixel distance between the top and GameConfig.startY, cast to int and
		// divided by the floor height: 300 and 100 with 40 pixel floors give 5 floors; a top at or
		// above startY gives none.
		this.peakY = maxY;
		int newFloors = this.peakY > GameConfig.startY ? (int) (this.peakY - GameConfig.startY) / GameConfig.floorHeight : 0;
		
		this.skipSpawn = gameOver;
		// Floor numbers continue from the top as it was on entry. spawnPlate raises highestFloor
		// and peakY inside the loop, so both are copied first (baseFloor and baseY).
		int baseFloor = highestFloor;
		int plateCount = 0;
		
		float baseY = this.peakY;
		for (int i = 1; i <= newFloors; ++i) {
			++plateCount;
			int floor = baseFloor + plateCount;
			
			// Every 75th floor becomes a checkpoint, and checkpointGap gets a random plate type
			// from 2 to 7 that pickPlateKind forces for the next 15 floors.
			if (floor % 75 == 0) {
				checkpointFloor = floor;
				checkpointGap = random.nextInt(6) + 2;
			}

			float y = baseY - ((float) GameConfig.floorHeight * plateCount);

			// Example: lastGeneratedFloor 200 and skipFloors 2 leave floors 201 and 202 empty and
			// handle 203.
			if (floor - lastGeneratedFloor > skipFloors) {
				// Priority order: an obstacle when allowed, otherwise a kind-4 plate once more
				// than horizontalGap floors have passed since the last plate carrying a sprite,
				// otherwise a chance plate or a filler. Obstacles need floor > 75, a floor above
				// fromFloor, no game over, and more than plateGapLimit floors since the last
				// collidable item or banana.
				if (!gameOver && floor > 75 && floor > fromFloor && floor - lastSpecialFloor > plateGapLimit) {
					// obstacle, followed by reachable plates just below it
					spawnPlate(1, floor, y, 0, 0);
					// spawnPlate made the new obstacle highestPlate if its floor is above
					// highestFloor, so its type shows whether a tornado was placed. The floor
					// below the obstacle then gets one reachable plate, or tornado side plates.
					if (highestPlate.getType() == 21) {
						spawnTornadoPlates(floor - 1, GameConfig.floorHeight + y, highestPlate.getX());
					} else {
						spawnUsefulPlates(floor - 1, GameConfig.floorHeight + y, 1);
					}
				} else if (floor - lastSpawnFloor > horizontalGap) {
					spawnPlate(4, floor, y, 0, 0);
				} else if (trySpawnRandom(floor, y, 0) || spawnUsefulPlates(floor, y, 0)) {
					lastGeneratedFloor = 0;
					skipFloors = 0;
				}
			}
		}

		return peakY;
	}

	/**
	 * Returns a plate type for the spawn kind and floor. Along the way it sets the movement caps
	 * and band widths for the floor, sets plateGapLimit (lower while a jet run is active), and
	 * grows moveX and moveY. Within 15 floors after the checkpoint it returns checkpointGap
	 * unchanged; otherwise kinds 1, 2 and 4 draw from one weighted order, kind 3 from another, and
	 * any other kind returns 0.
	 */
	private int pickPlateKind(int type, int floor) {
		int generatedType = 0;

		// Movement caps rise with floor bands from 0.045 to 0.101 of the x scale and from 0.026 to
		// 0.055 of the y scale.
		if (floor < 225) {
			maxMoveX = 0.045f * ScreenMetrics.scaleX;
			maxMoveY = 0.026f * ScreenMetrics.scaleY;
		} else if (floor <= 450) {
			maxMoveX = 0.049f * ScreenMetrics.scaleX;
			maxMoveY = 0.029f * ScreenMetrics.scaleY;
		} else if (floor <= 675) {
			maxMoveX = 0.057f * ScreenMetrics.scaleX;
			maxMoveY = 0.033f * ScreenMetrics.scaleY;
		} else if (floor <= 900) {
			maxMoveX = 0.069f * ScreenMetrics.scaleX;
			maxMoveY = 0.04f * ScreenMetrics.scaleY;
		} else if (floor <= 1125) {
			maxMoveX = 0.081f * ScreenMetrics.scaleX;
			maxMoveY = 0.047f * ScreenMetrics.scaleY;
		} else if (floor <= 1800) {
			maxMoveX = 0.085f * ScreenMetrics.scaleX;
			maxMoveY = 0.047f * ScreenMetrics.scaleY;
		} else if (floor <= 2475) {
			maxMoveX = 0.089f * ScreenMetrics.scaleX;
			maxMoveY = 0.047f * ScreenMetrics.scaleY;
		} else if (floor <= 2925) {
			maxMoveX = 0.093f * ScreenMetrics.scaleX;
			maxMoveY = 0.051f * ScreenMetrics.scaleY;
		} else if (floor <= 3600) {
			maxMoveX = 0.097f * ScreenMetrics.scaleX;
			maxMoveY = 0.053f * ScreenMetrics.scaleY;
		} else {
			maxMoveX = 0.101f * ScreenMetrics.scaleX;
			maxMoveY = 0.055f * ScreenMetrics.scaleY;
		}
		
		// Also true for any floor below checkpointFloor, such as the lower floors that
		// spawnUsefulPlates fills.
		boolean nearCheckpoint = floor - checkpointFloor < 15;

		if (!nearCheckpoint) {
			if (floor >= 2700) {
				chanceType1 = 0.08f;
				chanceType4 = 0.08f;
				chanceType6 = 0.08f;
				chanceType7 = 0.08f;
				chanceType2 = 0.14f;
				chanceType3 = 0.27f;
				chanceType5 = 0.27f;
				
				if (jetActive) {
					plateGapLimit = 3;
				} else {
					plateGapLimit = 9;
				}
			} else if (floor >= 2250) {
				chanceType1 = 0.05f;
				chanceType6 = 0.05f;
				chanceType7 = 0.05f;
				chanceType4 = 0.1f;
				chanceType2 = 0.2f;
				chanceType3 = 0.25f;
				chanceType5 = 0.3f;
				
				if (jetActive) {
					plateGapLimit = 3;
				} else {
					plateGapLimit = 12;
				}
			} else if (floor >= 1800) {
				chanceType1 = 0.05f;
				chanceType4 = 0.1f;
				chanceType6 = 0.1f;
				chanceType7 = 0.1f;
				chanceType2 = 0.15f;
				chanceType3 = 0.25f;
				chanceType5 = 0.25f;
				
				if (jetActive) {
					plateGapLimit = 5;
				} else {
					plateGapLimit = 15;
				}
			} else if (floor >= 900) {
				chanceType1 = 0.05f;
				chanceType6 = 0.1f;
				chanceType7 = 0.1f;
				chanceType4 = 0.1f;
				chanceType2 = 0.22f;
				chanceType3 = 0.22f;
				chanceType5 = 0.21f;
				
				if (jetActive) {
					plateGapLimit = 5;
				} else {
					plateGapLimit = 21;
				}
			} else if (floor >= 450) {
				chanceType1 = 0.2f;
				chanceType4 = 0.4f;
				chanceType6 = 0.2f;
				chanceType7 = 0.2f;
				chanceType2 = 0;
				chanceType3 = 0;
				chanceType5 = 0;
				
				if (jetActive) {
					plateGapLimit = 6;
				} else {
					plateGapLimit = 30;
				}
			} else {
				// Below floor 450 only type 1 has weight, and only the kind-3 order uses it.
				chanceType1 = 1;
				chanceType4 = 0;
				chanceType6 = 0;
				chanceType7 = 0;
				chanceType2 = 0;
				chanceType3 = 0;
				chanceType5 = 0;
				
				if (jetActive) {
					plateGapLimit = 6;
				} else {
					plateGapLimit = 45;
				}
			}

			// Kinds 1, 2 and 4 pick in the order 4, 2, 3, 5, 6, 7, with 0 for anything past the
			// total. Example at floor 1000: the chance is 0.98, and a second draw of 0.25 falls in
			// [0.1, 0.32), giving type 2.
			if (type == 2
					|| type == 4
					|| type == 1) {
				// Below floor 75 these kinds always get type 0.
				if (floor >= 75) {
					float chance = obstacleChance(floor);

					if (random.nextFloat() <= chance) {
						float randomValue = random.nextFloat();

						if (randomValue < chanceType4) {
							generatedType = 4;
						} else if (randomValue >= chanceType4 && randomValue < chanceType4 + chanceType2) {
							generatedType = 2;
						} else if (randomValue >= chanceType4 + chanceType2 && randomValue < chanceType4 + chanceType2 + chanceType3) {
							generatedType = 3;
						} else if (randomValue >= chanceType4 + chanceType2 + chanceType3 && randomValue < chanceType4 + chanceType2 + chanceType3 + chanceType5) {
							generatedType = 5;
						} else if (randomValue >= chanceType4 + chanceType2 + chanceType3 + chanceType5 && randomValue < chanceType4 + chanceType2 + chanceType3 + chanceType5 + chanceType6) {
							generatedType = 6;
						} else if (randomValue >= chanceType4 + chanceType2 + chanceType3 + chanceType5 + chanceType6 && randomValue < chanceType4 + chanceType2 + chanceType3 + chanceType5 + chanceType6 + chanceType7) {
							generatedType = 7;
						} else {
							generatedType = 0;
						}
					} else {
						generatedType = 0;
					}
				}
			} else if (type == 3 && floor >= 75) {
				float chance = obstacleChance(floor);
				if (random.nextFloat() > chance) {
					generatedType = 0;
				} else {
					float randomValue = random.nextFloat();

					if (randomValue < chanceType1) {
						generatedType = 1;
					} else if (randomValue >= chanceType1 && randomValue < chanceType1 + chanceType4) {
						generatedType = 4;
					} else if (randomValue >= chanceType1 + chanceType4 && randomValue < chanceType1 + chanceType4 + chanceType2) {
						generatedType = 2;
					} else if (randomValue >= chanceType1 + chanceType4 + chanceType2 && randomValue < chanceType1 + chanceType4 + chanceType2 + chanceType3) {
						generatedType = 3;
					} else if (randomValue >= chanceType1 + chanceType4 + chanceType2 + chanceType3 + chanceType5 && randomValue < chanceType1 + chanceType4 + chanceType2 + chanceType3 + chanceType5 + chanceType6) {
						generatedType = 6;
					} else if (randomValue >= chanceType1 + chanceType4 + chanceType2 + chanceType3 + chanceType5 + chanceType6 && randomValue < chanceType1 + chanceType4 + chanceType2 + chanceType3 + chanceType5 + chanceType6 + chanceType7) {
						generatedType = 7;
					} else {
						generatedType = 5;
					}
				}
			}
		} else {
			generatedType = checkpointGap;
		}

		// Each pick of type 3 or 5 adds 1% of the x cap until the cap is reached, so moveX can end
		// up to one step past it; types 2 and 5 do the same for y.
		if ((generatedType == 3
				|| generatedType == 5)
				&& moveX < maxMoveX) {
			moveX += maxMoveX / 100f;
		}

		if ((generatedType == 2
				|| generatedType == 5)
				&& moveY < maxMoveY) {
			moveY += maxMoveY / 100f;
		}

		// A spinning type 7 is turned into type 0 below the current top floor and for obstacle
		// plates.
		if (generatedType == 7) {
			if (floor < highestFloor || type == 1) {
				generatedType = 0;
			}
		}

		return generatedType;
	}

	private int visibleFloors;

	/**
	 * Creates one item for floor with its bottom at y. Kind 1 makes an obstacle, 2 a filler plate,
	 * 3 a chance plate, 4 a plate carrying a pickup, and 5 a plate outside the gap gapX to gapX +
	 * gapWidth; any other kind returns false. It then places the item, gives it a sprite and
	 * movement, appends it to plates, updates the top, spacing and tornado state, and returns
	 * true.
	 */
	private boolean spawnPlate(int type, int floor, float y, float gapX, float gapWidth) {
		// Counts every call, including ones that create nothing.
		++spawnCounter;
		int plateType = -1;

		PlateItem plateItem;
		int obstacleType = -1;

		switch (type) {
			case 1: {
				if (jetActive) {
					plateType = 31;
				} else {
					float randomFloat = random.nextFloat();
					
					// Obstacle bands in order: banana on a plate (11), rock (31), tornado (21),
					// jet (32), then a creature for the floor band, with anything past the total
					// going to a second creature.
					if (floor >= 2700) {
						chanceType11 = 0.1f;
						chanceType31 = 0.2f;
						chanceType32 = 0.1f;
						
						// The tornado band is open only more than 45 floors after the last one;
						// otherwise its weight moves into the creature band. At floor 2700 or more
						// with a tornado allowed, guests take [0.8, 0.92) and robots the rest;
						// without one, guests take [0.4, 0.92).
						if (floor - lastTornadoFloor > 45) {
							chanceType21 = 0.4f;
							chanceType29 = 0.12f;
						} else {
							chanceType21 = 0;
							chanceType29 = 0.52f;
						}
						
						if (randomFloat < chanceType11) {
							obstacleType = 11;
							plateType = pickPlateKind(1, floor);
						} else if (randomFloat >= chanceType11 && randomFloat < chanceType11 + chanceType31) {
							plateType = 31;
						} else if (randomFloat >= chanceType11 + chanceType31 && randomFloat < chanceType11 + chanceType31 + chanceType21) {
							plateType = 21;
						} else if (randomFloat >= chanceType11 + chanceType31 + chanceType21 && randomFloat < chanceType11 + chanceType31 + chanceType21 + chanceType32) {
							plateType = 32;
						} else if (randomFloat >= chanceType11 + chanceType31 + chanceType21 + chanceType32 && randomFloat < chanceType11 + chanceType31 + chanceType21 + chanceType32 + chanceType29) {
							plateType = 29;
						} else {
							plateType = 30;
						}
					} else if (floor >= 2250) {
						chanceType11 = 0.05f;
						chanceType31 = 0.2f;
						chanceType32 = 0.05f;
						
						if (floor - lastTornadoFloor > 45) {
							chanceType21 = 0.4f;
							// This band grows with floor: at 2250 it is 0.3 * 2250 / 4500 = 0.15.
							chanceType29 = 0.3f * floor / 4500f;
						} else {
							chanceType21 = 0;
							chanceType29 = 0.7f * floor / 4500f;
						}
						
						if (randomFloat < chanceType11) {
							obstacleType = 11;
							plateType = pickPlateKind(1, floor);
						} else if (randomFloat >= chanceType11 && randomFloat < chanceType11 + chanceType31) {
							plateType = 31;
						} else if (randomFloat >= chanceType11 + chanceType31 && randomFloat < chanceType11 + chanceType31 + chanceType21) {
							plateType = 21;
						} else if (randomFloat >= chanceType11 + chanceType31 + chanceType21 && randomFloat < chanceType11 + chanceType31 + chanceType21 + chanceType32) {
							plateType = 32;
						} else if (randomFloat >= chanceType11 + chanceType31 + chanceType21 + chanceType32 && randomFloat < chanceType11 + chanceType31 + chanceType21 + chanceType32 + chanceType29) {
							plateType = 28;
						} else {
							plateType = 27;
						}
					} else if (floor >= 1800) {
						chanceType11 = 0.2f;
						chanceType31 = 0.2f;
						chanceType32 = 0.05f;
						
						if (floor - lastTornadoFloor > 45) {
							chanceType21 = 0.3f;
							chanceType29 = 0.25f * floor / 3600f;
						} else {
							chanceType21 = 0;
							chanceType29 = 0.55f * floor / 3600f;
						}
						
						if (randomFloat < chanceType11) {
							obstacleType = 11;
							plateType = pickPlateKind(1, floor);
						} else if (randomFloat >= chanceType11 && randomFloat < chanceType11 + chanceType31) {
							plateType = 31;
						} else if (randomFloat >= chanceType11 + chanceType31 && randomFloat < chanceType11 + chanceType31 + chanceType21) {
							plateType = 21;
						} else if (randomFloat >= chanceType11 + chanceType31 + chanceType21 && randomFloat < chanceType11 + chanceType31 + chanceType21 + chanceType32) {
							plateType = 32;
						} else if (randomFloat >= chanceType11 + chanceType31 + chanceType21 + chanceType32 && randomFloat < chanceType11 + chanceType31 + chanceType21 + chanceType32 + chanceType29) {
							plateType = 26;
						} else {
							plateType = 27;
						}
					} else if (floor >= 1350) {
						chanceType11 = 0.15f;
						chanceType31 = 0.15f;
						chanceType32 = 0.025f;
						
						if (floor - lastTornadoFloor > 45) {
							chanceType21 = 0.3f;
							chanceType29 = 0.375f * floor / 2670f;
						} else {
							chanceType21 = 0;
							chanceType29 = 0.675f * floor / 2670f;
						}
						
						if (randomFloat < chanceType11) {
							obstacleType = 11;
							plateType = pickPlateKind(1, floor);
						} else if (randomFloat >= chanceType11 && randomFloat < chanceType11 + chanceType31) {
							plateType = 31;
						} else if (randomFloat >= chanceType11 + chanceType31 && randomFloat < chanceType11+ chanceType31 + chanceType21) {
							plateType = 21;
						} else if (randomFloat >= chanceType11 + chanceType31 + chanceType21 && randomFloat < chanceType11 + chanceType31 + chanceType21 + chanceType32) {
							plateType = 32;
						} else if (randomFloat >= chanceType11 + chanceType31 + chanceType21 + chanceType32 && randomFloat < chanceType11 + chanceType31 + chanceType21 + chanceType32 + chanceType29) {
							plateType = 25;
						} else {
							plateType = 26;
						}
					} else if (floor >= 900) {
						chanceType11 = 0.15f;
						chanceType31 = 0.15f;
						chanceType32 = 0.02f;
						
						if (floor - lastTornadoFloor > 45) {
							chanceType21 = 0.3f;
							chanceType29 = 0.38f * floor / 1800f;
						} else {
							chanceType21 = 0;
							chanceType29 = 0.68f * floor / 1800f;
						}
						
						if (randomFloat < chanceType11) {
							obstacleType = 11;
							plateType = pickPlateKind(1, floor);
						} else if (randomFloat >= chanceType11 && randomFloat < chanceType11 + chanceType31) {
							plateType = 31;
						} else if (randomFloat >= chanceType11 + chanceType31 && randomFloat < chanceType11 + chanceType31 + chanceType21) {
							plateType = 21;
						} else if (randomFloat >= chanceType11 + chanceType31 + chanceType21 && randomFloat < chanceType11 + chanceType31 + chanceType21 + chanceType32) {
							plateType = 32;
						} else if (randomFloat >= chanceType11 + chanceType31 + chanceType21 + chanceType32 && randomFloat < chanceType11 + chanceType31 + chanceType21 + chanceType32 + chanceType29) {
							plateType = pickPlateKind(1, floor);
							obstacleType = 12;
						} else {
							plateType = 25;
						}
					} else if (floor >= 450) {
						chanceType11 = 0.15f;
						chanceType31 = 0.15f;
						chanceType32 = 0.015f;
						
						if (floor - lastTornadoFloor > 45) {
							chanceType21 = 0.3f;
							chanceType29 = 0.385f * floor / 2670f;
						} else {
							chanceType21 = 0;
							chanceType29 = 0.685f * floor / 2670f;
						}
						
						if (randomFloat < chanceType11) {
							obstacleType = 11;
							plateType = pickPlateKind(1, floor);
						} else if (randomFloat >= chanceType11 && randomFloat < chanceType11 + chanceType31) {
							plateType = 31;
						} else if (randomFloat >= chanceType11 + chanceType31 && randomFloat < chanceType11 + chanceType31 + chanceType21) {
							plateType = 21;
						} else if (randomFloat >= chanceType11 + chanceType31 + chanceType21 && randomFloat < chanceType11 + chanceType31 + chanceType21 + chanceType32) {
							plateType = 32;
						} else if (randomFloat >= chanceType11 + chanceType31 + chanceType21 + chanceType32 && randomFloat < chanceType11 + chanceType31 + chanceType21 + chanceType32 + chanceType29) {
							plateType = pickPlateKind(1, floor);
							obstacleType = 12;
						} else {
							plateType = 25;
						}
					} else if (floor < 75) {
						obstacleType = -1;
						plateType = -1;
					} else {
						// Floors 75 to 449 put a hedgehog (13) or ladybird (12) on a plate; a
						// hedgehog is chosen when a random float exceeds floor / 600, so at floor
						// 300 each is equally likely.
						plateType = pickPlateKind(1, floor);

						if (random.nextFloat() > floor / 600f) {
							obstacleType = 13;
						} else {
							obstacleType = 12;
						}
					}

					// a jet starts a short run of rocks
					if (plateType == 32) {
						jetActive = true;
						// The run lasts 2 or 3 rocks, this one included, because each rock below
						// adds one to jetElapsed.
						jetDuration = random.nextInt(2) + 2;
						jetElapsed = 0;
						plateType = 31;
					}
				}

				plateItem = new PlateItem(floor, plateType);
				lastGeneratedFloor = floor;

				switch (plateType) {
					case 21:
						// The item covers its floor plus the span above, and skipFloors makes
						// generatePlates leave those floors empty.
						plateItem.setLastFloor(tornadoFloorSpan + floor);
						plateItem.setWidth(tornadoWidth);
						plateItem.setHeight(tornadoHeight);
						// y is the bottom of the floor, so the item's top is its height above it.
						plateItem.setY(y - tornadoHeight);
						skipFloors = tornadoFloorSpan;
						break;
					case 31:
						plateItem.setLastFloor(floor);
						plateItem.setWidth(rockWidth);
						plateItem.setHeight(rockHeight);
						plateItem.setY(y - rockHeight);
						// After a rock the next floor is not skipped.
						skipFloors = 0;
						
						if (jetActive) {
							++jetElapsed;
							if (jetElapsed >= jetDuration) {
								jetActive = false;
							}
						}
						break;
					case 25:
						plateItem.setLastFloor(kiteFloorSpan + floor);
						plateItem.setWidth(kiteWidth);
						plateItem.setHeight(kiteHeight);
						plateItem.setY(y - kiteHeight);
						skipFloors = kiteFloorSpan;
						break;
					case 26:
						plateItem.setLastFloor(flyBirdFloorSpan + floor);
						plateItem.setWidth(flyBirdWidth);
						plateItem.setHeight(flyBirdHeight);
						plateItem.setY(y - flyBirdHeight);
						skipFloors = flyBirdFloorSpan;
						break;
					case 27:
						plateItem.setLastFloor(batFloorSpan + floor);
						plateItem.setWidth(batWidth);
						plateItem.setHeight(batHeight);
						plateItem.setY(y - batHeight);
						skipFloors = batFloorSpan;
						break;
					case 28:
						plateItem.setLastFloor(owlFloorSpan + floor);
						plateItem.setWidth(owlWidth);
						plateItem.setHeight(owlHeight);
						plateItem.setY(y - owlHeight);
						skipFloors = owlFloorSpan;
						break;
					case 29:
						plateItem.setLastFloor(guestFloorSpan + floor);
						plateItem.setWidth(guestWidth);
						plateItem.setHeight(guestHeight);
						plateItem.setY(y - guestHeight);
						skipFloors = guestFloorSpan;
						break;
					case 30:
						plateItem.setLastFloor(robotFloorSpan + floor);
						plateItem.setWidth(robotWidth);
						plateItem.setHeight(robotHeight);
						plateItem.setY(y - robotHeight);
						skipFloors = robotFloorSpan;
						break;
					// A plate carrying an obstacle sprite. A banana keeps a last floor equal to
					// its own floor but still skips bananaFloorSpan floors.
					default:
						plateItem.setShape(obstacleType);
						
						if (obstacleType == 13) {
							plateItem.setLastFloor(hedgehogFloorSpan + floor);
							skipFloors = hedgehogFloorSpan;
						} else if (obstacleType == 12) {
							plateItem.setLastFloor(ladybirdFloorSpan + floor);
							skipFloors = ladybirdFloorSpan;
						} else if (obstacleType == 11) {
							plateItem.setLastFloor(floor);
							skipFloors = bananaFloorSpan;
						} else {
							Log.e("generate obstacle error===", "====" + obstacleType);
						}
						
						if (plateType == 7) {
							plateType = 0;
						}

						plateItem.setWidth(plateWidth);
						plateItem.setHeight(plateHeight);
						plateItem.setY(y - plateHeight);
						break;
				}

				// A tornado triggers bonus 2, a rock a 500 ms vibration, and every other obstacle
				// except a banana triggers effect 18.
				if (plateType == 21) {
					GameEvents.triggerBonus(2);
				} else if (plateType == 31) {
					vibrator.vibrate(500L);
				} else if (plateItem.getShape() != 11) {
					GameEvents.triggerEffect(18);
				}
				break;
			}
			case 2:
				// Filler plates below floor 75 are always plain type 0.
				if (floor >= 75) {
					plateType = pickPlateKind(type, floor);
				} else {
					plateType = 0;
				}

				plateItem = new PlateItem(floor, plateType);
				plateItem.setFloor(floor);
				plateItem.setY(y - plateHeight);
				plateItem.setWidth(plateWidth);
				plateItem.setHeight(plateHeight);
				plateItem.setLastFloor(floor);
				break;
			case 3:
				plateType = pickPlateKind(type, floor);

				plateItem = new PlateItem(floor, plateType);
				plateItem.setLastFloor(floor);
				plateItem.setWidth(plateWidth);
				plateItem.setHeight(plateHeight);
				plateItem.setY(y - plateHeight);
				break;
			case 4: {
				// The two floors above a kind-4 plate are skipped.
				lastGeneratedFloor = floor;

				skipFloors = 2;

				plateType = pickPlateKind(type, floor);

				if (plateType == 7) {
					plateType = 0;
				}

				// Base gap before the next kind-4 plate: 45 below floor 900, 75 up to 1799, 90 up
				// to 2699 and 120 above.
				if (floor >= 2700) {
					horizontalGap = 120;
				} else if (floor >= 2250) {
					horizontalGap = 90;
				} else if (floor >= 1800) {
					horizontalGap = 90;
				} else if (floor >= 900) {
					horizontalGap = 75;
				} else {
					horizontalGap = 45;
				}

				// Through the fall-through, shape 0 adds 15, 1 adds 30, 4 adds 45, 3 adds 90, 5
				// adds 135 and 2 adds 180. At floor 1000 with shape 3, the next kind-4 plate
				// comes after 75 + 90 = 165 floors.
				obstacleType = random.nextInt(6);
				
				// cases fall through on purpose: 2, 5 and 3 add more than 4
				switch (obstacleType) {
					case 0:
						horizontalGap += 15;
						break;
					case 1:
						horizontalGap += 30;
						break;
					case 2:
						horizontalGap += 45;
					case 5:
						horizontalGap += 45;
					case 3:
						horizontalGap += 45;
					case 4:
						horizontalGap += 45;
						break;
				}

				plateItem = new PlateItem(floor, plateType);
				plateItem.setShape(obstacleType);
				plateItem.setLastFloor(floor);
				plateItem.setWidth(plateWidth);
				plateItem.setHeight(plateHeight);
				plateItem.setY(y - plateHeight);
				obstacleType = -1;
				break;
			}
			case 5:
				if (floor >= 75) {
					plateType = pickPlateKind(type, floor);
					
					// pickPlateKind returns 0 or the checkpoint type for kind 5, so after this
					// only 0, 5 or 6 can sit beside a tornado.
					if (plateType == 7
							|| plateType == 2
							|| plateType == 4
							|| plateType == 3) {
						plateType = 0;
					}
				}

				plateItem = new PlateItem(floor, plateType);
				plateItem.setFloor(floor);
				plateItem.setY(y - plateHeight);
				plateItem.setWidth(plateWidth);
				plateItem.setHeight(plateHeight);
				plateItem.setLastFloor(floor);
				break;
			default: {
				plateType = -1;
				plateItem = null;
				break;
			}
		}

		// While gameOver is set, a spinning type is replaced by 0 on the item too.
		if (skipSpawn && plateType == 7) {
			plateType = 0;
			plateItem.setType(0);
		}

		boolean genSuccess = false;

		if (plateItem != null) {
			// width of the area a sprite on the plate may be placed in
			float spriteRange = plateWidth;
			float plateX;

			if (type == 5) {
				// keep clear of the tornado between gapX and gapX + gapWidth
				if (plateType == 6) {
					boolean isLeft = random.nextBoolean();
					if (isLeft) {
						// Left side: x in [springFrameWidth, gapX). Right side: x from gapX +
						// gapWidth + springFrameWidth up to the screen width.
						plateX = random.nextInt((int) (gapX - (int) springFrameWidth)) + springFrameWidth;
					} else {
						plateX = random.nextInt((int) (ScreenMetrics.screenWidth - gapX - gapWidth - springFrameWidth)) + gapX
								+ gapWidth + springFrameWidth;
					}

					FrameSequence frameSequence = new FrameSequence(springFrames.length - 1, 5, true);
					plateItem.setFrames(frameSequence);

					// The anchor is kept so alignToSpring can reposition the plate as the frame
					// width changes.
					plateItem.setAnchorX(plateX - springHalfWidth0);
				} else {
					boolean isLeft = random.nextBoolean();
					if (isLeft) {
						// Left side: x in [leftBound, gapX - plateWidth). Right side: x in [gapX +
						// gapWidth, rightSpawnLimit).
						plateX = random.nextInt((int) (gapX - leftBound - this.plateWidth)) + leftBound;
					} else {
						plateX = random.nextInt((int) (rightSpawnLimit - gapX - gapWidth)) + gapX + gapWidth;
					}
				}
			} else if (plateType == 6) {
				// On a spring plate the sprite range is the first frame's width instead of the
				// plate width.
				spriteRange = springFrameWidth;

				FrameSequence frameSequence = new FrameSequence(springFrames.length - 1, 5, true);

				plateItem.setFrames(frameSequence);

				plateX = random.nextInt(ScreenMetrics.screenWidth - (int) springFrameWidth) + springFrameWidth;

				plateItem.setAnchorX(plateX - springHalfWidth0);
			} else if (plateType == 7) {
				FrameSequence frameSequence = new FrameSequence(spineFrames.length - 1, GameConfig.spinStart, GameConfig.spinLoop);

				plateX = random.nextInt(rightSpawnLimit - leftBound) + leftBound;

				// A new spinning plate within one plate width of the highest plate is moved two
				// widths away from it, toward the screen centre. With the highest at 300 on a 480
				// screen, 100 pixel plates and a candidate at 350, the new x is 100.
				if (Math.abs(highestPlate.getX() - plateX) < plateWidth) {
					if (highestPlate.getX() > ScreenMetrics.screenWidth / 2) {
						plateX = highestPlate.getX() - 2 * plateWidth;
					} else {
						plateX = highestPlate.getX() + 2 * plateWidth;
					}
				}

				int highestPlateType = highestPlate.getType();

				// A spinning plate over another spinning one takes frame offsets from that plate's
				// frames; one over a type 5, 2 or 4 plate becomes plain type 0.
				if (highestPlateType == 7) {
					frameSequence.setFrameOffset(highestPlate.getFrames().getFrameStart() - 1000);
					frameSequence.setFrameOffset(highestPlate.getFrames().getFrameEnd());
				} else if (highestPlateType == 5
						|| highestPlateType == 2
						|| highestPlateType == 4) {
					plateType = 0;
				}

				if (plateType == 7) {
					plateItem.setFrames(frameSequence);
				} else {
					plateItem.setType(plateType);
				}
			} else if (plateType == 21) {
				FrameSequence frameSequence = new FrameSequence(tornadoFrames.length - 1, 5, true);

				plateItem.setFrames(frameSequence);
				
				// x in [plateWidth, screenWidth - tornadoWidth - plateWidth), leaving at least one
				// plate width on each side.
				plateX = random.nextInt((int) (ScreenMetrics.screenWidth - tornadoWidth - 2 * plateWidth)) + plateWidth;
			} else if (plateType == 31) {
				// rocks start at one edge and move towards the other
				boolean isLeft = random.nextBoolean();
				// A rock starts flush with one screen edge and moves toward the other.
				if (isLeft) {
					plateX = 0;
					plateItem.setDirX(1);
				} else {
					plateX = ScreenMetrics.screenWidth - rockWidth;
					plateItem.setDirX(-1);
				}
			} else {
				plateX = random.nextInt(rightSpawnLimit - leftBound) + leftBound;
			}

			plateItem.setX(plateX);

			// place the sprite that sits on the plate
			switch (plateItem.getShape()) {
				case 0: {
					// The sprite x is an offset within the range, so with a 100 pixel plate and a
					// 30 pixel spring it lies in [0, 70). Shapes 0 to 5 also record
					// lastSpawnFloor, which the kind-4 rule in generatePlates counts from.
					float spriteX = (spriteRange - springWidth) * random.nextFloat();
					plateItem.setSprite(springImage, springHeight, springWidth, spriteX);
					lastSpawnFloor = floor;
					break;
				}
				case 1:
					float spriteX = (spriteRange - trampolineWidth) * random.nextFloat();
					plateItem.setSprite(trampolineImage, trampolineHeight, trampolineWidth, spriteX);
					lastSpawnFloor = floor;
					break;
				case 2:
					spriteX = (spriteRange - carrotWidth) * random.nextFloat();
					plateItem.setSpriteSize(carrotHeight, carrotWidth, spriteX);
					lastSpawnFloor = floor;
					break;
				case 3:
					// Jets and balloons are centred on the plate.
					plateItem.setSpriteSize(jetHeight, jetWidth, spriteRange / 2 - jetWidth / 2);
					lastSpawnFloor = floor;
					break;
				case 4:
					spriteX = (spriteRange - headpieceWidth) * random.nextFloat();
					plateItem.setSpriteSize(headpieceHeight, headpieceWidth, spriteX);
					lastSpawnFloor = floor;
					break;
				case 5:
					plateItem.setSpriteSize(balloonHeight, balloonWidth, spriteRange / 2 - balloonWidth / 2);
					lastSpawnFloor = floor;
					break;
				case 11:
					// The banana sits just right of the plate centre, or just left of it when the
					// random int is 0.
					spriteX = spriteRange / 2;
					if (random.nextInt(2) == 0) {
						spriteX -= bananaWidth;
					}
					plateItem.setSpriteSize(bananaHeight, bananaWidth, spriteX);
					break;
				case 12:
					plateItem.setSpriteSize(ladybirdHeight, ladybirdWidth, spriteRange / 2 - ladybirdWidth / 2);
					break;
				case 13:
					plateItem.setSpriteSize(hedgehogHeight, hedgehogWidth, spriteRange / 2 - hedgehogWidth / 2);
					break;
			}

			int itemType = plateItem.getType();
			// Ladybirds, hedgehogs, the flying creatures, guests, robots and plate types 2, 3 and
			// 5 get random movement scaled by the current moveX and moveY.
			if (plateItem.getShape() == 12
					|| plateItem.getShape() == 13
					|| itemType == 27
					|| itemType == 28
					|| itemType == 26
					|| itemType == 25
					|| itemType == 29
					|| itemType == 30
					|| itemType == 2
					|| itemType == 3
					|| itemType == 5) {
				plateItem.randomizeMove(random, moveX, moveY);
			}

			plateItem.setSequence(spawnCounter);

			plates.add(plateItem);

			// a tornado stops the highest plate and moves it out of the way
			if (plateType == 21) {
				// highestPlate is still the previous top item here, because it is replaced only
				// further down. Spinning, once-only and break plates become plain type 0; type 5
				// becomes 3 and type 2 becomes 0, both with dirX 0; other types keep their type.
				int highestPlateType = highestPlate.getType();

				if (highestPlateType != 7
						&& highestPlateType != 4
						&& highestPlateType != 1) {
					if (highestPlateType == 5) {
						highestPlate.setType(3);
						highestPlate.setDirX(0);
					} else if (highestPlateType == 2) {
						highestPlate.setType(0);
						highestPlate.setDirX(0);
					}
				} else {
					highestPlate.setType(0);
				}

				float randomX;
				// The old top item is moved to a random x left or right of the tornado column
				// plateX to plateX + tornadoWidth; a spring plate also gets a new anchor.
				if (highestPlateType == 6) {
					boolean isLeft = random.nextBoolean();
					if (isLeft) {
						randomX = random.nextInt((int) (plateX - (int) springFrameWidth)) + springFrameWidth;
					} else {
						randomX = random.nextInt((int) (ScreenMetrics.screenWidth - plateX - tornadoWidth))
								+ plateX + tornadoWidth;
					}

					highestPlate.setAnchorX(randomX - springHalfWidth0);
				} else {
					boolean isLeft = random.nextBoolean();
					if (isLeft) {
						randomX = random.nextInt((int) (plateX - leftBound - plateWidth)) + leftBound;
					} else {
						randomX = random.nextInt((int) (rightSpawnLimit - plateX - tornadoWidth))
								+ plateX + tornadoWidth;
					}
				}

				highestPlate.setX(randomX);
			}

			if (floor > highestFloor) {
				highestFloor = floor;
				// peakY becomes the bottom of the new top item.
				peakY = plateItem.getY() + plateItem.getHeight();
				highestPlate = plateItem;
			}

			// Starts the plateGapLimit count for the next obstacle.
			if (plateItem.isCollidable() || obstacleType == 11) {
				lastSpecialFloor = floor;
			}

			if (plateType == 21) {
				lastTornadoFloor = floor;
				// Floors floor to floor + tornadoFloorSpan - 1 each get side plates at their own
				// y.
				for (int i = 0; i < tornadoFloorSpan; ++i) {
					spawnTornadoPlates(floor + i, y - (GameConfig.floorHeight * i), plateX);
				}
			}

			genSuccess = true;
		}

		return genSuccess;
	}

	/**
	 * Tests the carrot pickup against a position array: track[0] and track[1] are its x and y,
	 * track[3] and track[5] its half width and half height. Centres are compared with the carrot's
	 * full half width on x and only 0.4 of its height on y. Returns 6 on a hit, 0 otherwise,
	 * including for any other shape.
	 */
	public final int checkCarrotHit(PlateItem plate, float[] track) {
		if (plate.getShape() == 2) {
			float baseX = track[0];
			float baseY = track[1];
			float halfWidth = track[3];
			float halfHeight = track[5];

			float plateX = plate.getSpriteX();
			float plateY = plate.getSpriteY();

			if (Math.abs(plateX + carrotWidth / 2 - (baseX + halfWidth)) < carrotWidth / 2 + halfWidth
					&& Math.abs(plateY + carrotHeight / 2 - (baseY + halfHeight)) < carrotHeight * 0.4f + halfHeight) {
				return 6;
			}
		}
		return 0;
	}

	/**
	 * Hit test against collidable items, using the same track layout; track[2] is compared with
	 * the item's y values. Hit boxes are 80% of size for shapes 12 and 13 and the last branch, 60%
	 * for a tornado, and full size when the item's base lies below track[2] + track[5]. Returns 5
	 * for a hit from that side, 11 for a tornado, 4 for other contact unless state is 1, and 0 for no
	 * hit.
	 */
	public static int hitSpecialPlate(int state, PlateItem plate, float[] track) {
		int action = 0;

		if (plate.isCollidable()) {
			float baseX = track[0];
			float baseY = track[1];

			float previousY = track[2];
			float halfWidth = track[3];
			float halfHeight = track[5];

			// Ladybirds and hedgehogs are tested with their sprite box; a rest y below track[2] +
			// track[5] counts as a hit from that side.
			if (plate.getShape() == 12 || plate.getShape() == 13) {
				float plateY = plate.getSpriteY();
				float plateX = plate.getSpriteX();

				if (Math.abs(plateY + plate.getSpriteHeight() / 2 - (baseY + halfHeight)) < plate.getSpriteHeight() * 0.4f + halfHeight
						&& Math.abs(plateX + plate.getSpriteWidth() / 2 - (baseX + halfWidth)) < plate.getSpriteWidth() * 0.4f + halfWidth) {
					if (plate.getRestY() > previousY + halfHeight) {
						GameEvents.triggerEffect(19);
						action = 5;
					} else if (state != 1) {
						action = 4;
						
						GameEvents.triggerEffect(8);
					}
				}
			} else if (plate.getType() == 21) {
				float plateY = plate.getY();
				float plateX = plate.getX();
				float plateWidth = plate.getWidth();
				float plateHeight = plate.getHeight();

				// A tornado is hit only within 30% of its size from its centre on each axis.
				if (Math.abs(plateX + plateWidth / 2 - (baseX + halfWidth)) < plateWidth * 0.3f + halfWidth
						&& Math.abs(plateY + plateHeight / 2 - (baseY + halfHeight)) < plateHeight * 0.3f + halfHeight) {
					action = 11;
					GameEvents.triggerEffect(8);
				}
			} else if (plate.getBaseY() > previousY + halfHeight) {
				float plateY = plate.getY();
				float plateX = plate.getX();
				float plateWidth = plate.getWidth();
				float plateHeight = plate.getHeight();

				if (Math.abs(plateX + plateWidth / 2 - (baseX + halfWidth)) < plateWidth * 0.5f + halfWidth
						&& Math.abs(plateY + plateHeight / 2 - (baseY + halfHeight)) < plateHeight * 0.5f + halfHeight) {
					GameEvents.triggerEffect(19);
					action = 5;
				}
			} else {
				float plateY = plate.getY();
				float plateX = plate.getX();
				float plateWidth = plate.getWidth();
				float plateHeight = plate.getHeight();

				if (Math.abs(plateX + plateWidth / 2 - (baseX + halfWidth)) < plateWidth * 0.4f + halfWidth
						&& Math.abs(plateY + plateHeight / 2 - (baseY + halfHeight)) < plateHeight * 0.4f + halfHeight) {
					if (state != 1) {
						action = 4;
						GameEvents.triggerEffect(8);
					}
				}
			}
		}

		return action;
	}

	/**
	 * Checks in order: the pickup or sprite on the plate, then hitSpecialPlate, then the plate
	 * body, and returns the first non-zero action. Spring gives 2, trampoline 3, carrot 6, jet 8,
	 * headpiece 9, balloon 7 and banana 10; a body landing gives 1, or 11 for a tornado.
	 */
	public final int checkPlateCollision(PlateItem plate, int state, float[] track) {
		int action = 0;

		float baseX = track[0];
		float baseY = track[1];
		float previousY = track[2];
		float halfWidth = track[3];
		float fullHeight = track[4];
		float halfHeight = track[5];

		if (plate.getShape() >= 0) {
			switch (plate.getShape()) {
				case 0:
					// Springs and trampolines allow a full sprite height on y but only fire when
					// the plate's base is below track[2] + track[4].
					if (Math.abs(plate.getSpriteX() + springWidth / 2 - (baseX + halfWidth)) < springWidth / 2 + halfWidth
							&& Math.abs(plate.getSpriteY() + springHeight / 2 - (baseY + halfHeight)) < springHeight + halfHeight) {
						if (plate.getBaseY() > previousY + fullHeight) {
							action = 2;
						}
					}
					break;
				case 1:
					if (Math.abs(plate.getSpriteX() + trampolineWidth / 2 - (baseX + halfWidth)) < trampolineWidth / 2 + halfWidth
							&& Math.abs(plate.getSpriteY() + trampolineHeight / 2 - (baseY + halfHeight)) < trampolineHeight + halfHeight) {
						if (plate.getBaseY() > previousY + fullHeight) {
							action = 3;
						}
					}
					break;
				case 2:
					if (Math.abs(plate.getSpriteX() + carrotWidth / 2 - (baseX + halfWidth)) < carrotWidth / 2 + halfWidth
							&& Math.abs(plate.getSpriteY() + carrotHeight / 2 - (baseY + halfHeight)) < carrotHeight * 0.4f + halfHeight) {
						action = 6;
					}
					break;
				case 3:
					if (Math.abs(plate.getSpriteX() + jetWidth / 2 - (baseX + halfWidth)) < jetWidth / 2 + halfWidth
							&& Math.abs(plate.getSpriteY() + jetHeight / 2 - (baseY + halfHeight)) < jetHeight / 2 + halfHeight) {
						action = 8;
					}
					break;
				case 4:
					if (Math.abs(plate.getSpriteX() + headpieceWidth / 2 - (baseX + halfWidth)) < headpieceWidth / 2 + halfWidth
							&& Math.abs(plate.getSpriteY() + headpieceHeight / 2 - (baseY + halfHeight)) < headpieceHeight / 2 + halfHeight) {
						action = 9;
					}
					break;
				case 5:
					// A centre offset of a quarter width with a quarter-width reach covers only
					// the left half of the balloon image.
					if (Math.abs(plate.getSpriteX() + balloonWidth / 4 - (baseX + halfWidth)) < balloonWidth / 4 + halfWidth
							&& Math.abs(plate.getSpriteY() + balloonHeight / 2 - (baseY + halfHeight)) < balloonHeight * 0.4f + halfHeight) {
						action = 7;
					}
					break;
				case 11:
					if (Math.abs(plate.getSpriteX() + bananaWidth / 2 - (baseX + halfWidth)) < bananaWidth / 2 + halfWidth
							&& Math.abs(plate.getSpriteY() + bananaHeight / 2 - (baseY + halfHeight)) < bananaHeight / 2 + halfHeight) {
						if (plate.getRestY() > previousY + fullHeight) {
							action = 10;
						}
					}
					break;
			}
		}

		if (action == 0) {
			action = hitSpecialPlate(state, plate, track);
		}

		if (action == 0) {
			int plateType = plate.getType();

			float plateHalfHeight = this.plateHalfHeight;

			// A spinning plate on frame 0 uses the lower half height, so it is thinner to land on.
			if (plateType == 7) {
				int frameIndex = plate.getFrames().getFrameIndex();

				if (frameIndex == 0) {
					plateHalfHeight = spineLowHalfHeight;
				} else {
					plateHalfHeight = spineHalfHeight;
				}
			}

			float plateY = plate.getY();

			// Example: plate y 400 with half height 10 has centre 410; a track at y 380 with half
			// height 20 has centre 400; 10 < 30, so the y ranges overlap.
			if (Math.abs(plateY + plateHalfHeight - (baseY + halfHeight)) < (halfHeight + plateHalfHeight)) {
				float plateHalfWidth = this.plateHalfWidth;

				// A spring plate uses the half width of its current frame.
				if (plateType == 6) {
					int frameIndex = plate.getFrames().getFrameIndex();

					switch (frameIndex) {
						case 0:
							plateHalfWidth = springHalfWidth0;
							break;
						case 1:
							plateHalfWidth = springHalfWidth1;
							break;
						case 2:
							plateHalfWidth = springHalfWidth2;
							break;
						case 3:
							plateHalfWidth = springHalfWidth3;
							break;
					}
				}

				float plateX = plate.getX();

				if (Math.abs(plateX + plateHalfWidth - (baseX + halfWidth)) < (halfWidth + plateHalfWidth)
						&& plate.getBaseY() > previousY + fullHeight) {
					if (plateType == 21) {
						action = 11;
					} else {
						action = 1;
					}
				}
			}
		}

		return action;
	}

	/**
	 * Picks a bitmap for an item by type, falling back to shape. Kites and birds return their
	 * mirrored images. A rock here depends on highestFloor passing 1800, not on the item's
	 * sequence as in drawPlates. Any other type returns the ladybird for shape 12, the banana for
	 * 11 and the hedgehog otherwise.
	 */
	public final Bitmap getSpriteImage(int plateType, int shape) {
		Bitmap spriteImage = null;
		
		switch (plateType) {
			case 25:
				spriteImage = flippedKiteImage;
				break;
			case 26:
				spriteImage = flippedFlyBirdImage;
				break;
			case 27:
				spriteImage = batImage;
				break;
			case 28:
				spriteImage = owlImage;
				break;
			case 29:
				spriteImage = guestImage;
				break;
			case 30:
				spriteImage = robotImage;
				break;
			case 31:
				if (highestFloor > 1800) {
					spriteImage = spaceRockImage;
				} else {
					spriteImage = rockImage;
				}
				break;
		}
		
		if (spriteImage == null) {
			if (shape == 12) {
				spriteImage = ladybirdImage;
			} else if (shape == 11) {
				spriteImage = bananaImage;
			} else {
				spriteImage = hedgehogImage;
			}
		}
		
		return spriteImage;
	}

	public final List getPlates() {
		// The live list is returned, so callers change this object's state directly.
		return plates;
	}

	/**
	 * Steps only the lower list; updatePhysics steps both.
	 */
	public final void advancePlates(float gravity, long time) {
		Iterator iterator = plates.iterator();

		while (iterator.hasNext()) {
			PlateItem plate = (PlateItem) iterator.next();

			plate.step(gravity, time);
		}
	}

	/**
	 * Steps every item, then handles edges, overlaps and moves between the lists. Items in
	 * topPlates with life below GameConfig.minLife move to plates, and items in plates at or above
	 * it move to topPlates. bottomY is the lower y limit.
	 */
	public final void updatePhysics(float gravity, long time, int bottomY) {
		Iterator iterator;

		// Every item in both lists is stepped before any overlap is checked, so the checks below
		// see positions after the step.
		iterator = plates.iterator();
		while (iterator.hasNext()) {
			PlateItem item = (PlateItem) iterator.next();
			try {
				item.step(gravity, time);
				
				// Spring frames change width while animating, so x is recomputed from the anchor
				// after each step.
				if (item.getType() == 6) {
					alignToSpring(item);
				}
			} catch (Exception e) {
				Log.e("error", "= plate mantance down ==");
			}
		}

		iterator = topPlates.iterator();
		while (iterator.hasNext()) {
			PlateItem item = (PlateItem) iterator.next();
			try {
				item.step(gravity, time);
				
				if (item.getType() == 6) {
					alignToSpring(item);
				}

			} catch (Exception e) {
				Log.e("error", "= plate mantance down ==");
			}
		}

		int topPlateIndexCount = 0;

		// Room for 15 removal indices per pass; they are removed afterwards in reverse order so
		// earlier indices stay valid.
		int[] topPlateIndices = new int[15];
		int index = 0;
		iterator = topPlates.iterator();
		
		while (iterator.hasNext()) {
			PlateItem mainPlate = (PlateItem) iterator.next();
			try {
				bounce:
				{
					boolean removed = false;

					int plateType = mainPlate.getType();

					// past the lower limit: drop it, unless it is a spring that lands there
					if (mainPlate.getSpriteY() >= bottomY) {
						// A non-spring item past bottomY is marked for removal, and a tornado
						// leaving this way triggers warning 2; an uncompressed spring lands and
						// turns upward instead.
						if (!mainPlate.isSpring()) {
							topPlateIndices[topPlateIndexCount] = index;
							++topPlateIndexCount;
							removed = true;

							if (plateType == 21) {
								GameEvents.triggerWarning(2);
							}
						} else if (!mainPlate.isSpringCompressed()) {
							mainPlate.setDirY(-1);
							mainPlate.land();
						}
					}

					// a rock turns around when it hits the first overlapping item from above
					if (plateType == 31) {
						RectF mainBound = mainPlate.getBounds();
						Iterator iterator1 = topPlates.iterator();

						while (iterator1.hasNext()) {
							PlateItem otherPlate = (PlateItem) iterator1.next();

							if (mainPlate.getId() != otherPlate.getId() && RectF.intersects(mainBound, otherPlate.getBounds())) {
								if (mainPlate.getY() + mainPlate.getHeight() < otherPlate.getY() + otherPlate.getHeight()) {
									mainPlate.reverseDirection();
									GameEvents.triggerEffect(24);
								}
								break;
							}
						}

						// Rocks skip every other check, including the move to the lower list.
						break bounce;
					}
					
					if (removed) {
						break bounce;
					}
					
					// Movers land at bottomY and turn at the screen edges, then react to the first
					// overlapping item in topPlates and the first in plates, each both sideways
					// and vertically.
					if (mainPlate.isMover()) {
						float maxY = bottomY - mainPlate.getHeight();
						float plateY = mainPlate.getY();
						
						if (plateY >= maxY) {
							mainPlate.land();
							mainPlate.setDirY(-1);
						}
						
						float maxX = ScreenMetrics.screenWidth - mainPlate.getWidth();
						
						if (mainPlate.getX() <= 0) {
							mainPlate.setDirX(1);
							mainPlate.setBounceX(-1);
						} else if (mainPlate.getX() >= maxX) {
							mainPlate.setDirX(-1);
							mainPlate.setBounceX(1);
						}
						
						RectF bound = mainPlate.getBounds();
						Iterator orderedIterator1 = topPlates.iterator();

						while (orderedIterator1.hasNext()) {
							PlateItem topPlate = (PlateItem) orderedIterator1.next();

							if (mainPlate.getId() != topPlate.getId() && RectF.intersects(bound, topPlate.getBounds())) {
								bounceSideways(mainPlate, topPlate);
								resolveVerticalBounce(plateY, mainPlate, topPlate);
								break;
							}
						}

						Iterator orderedIterator2 = plates.iterator();

						while (orderedIterator2.hasNext()) {
							PlateItem orderedPlate = (PlateItem) orderedIterator2.next();

							if (mainPlate.getId() != orderedPlate.getId() && RectF.intersects(bound, orderedPlate.getBounds())) {
								bounceSideways(mainPlate, orderedPlate);
								resolveVerticalBounce(plateY, mainPlate, orderedPlate);
								break;
							}
						}
					} else if (mainPlate.isSpring()) {
						float maxY = bottomY - mainPlate.getHeight();
						float plateY = mainPlate.getY();
						
						if (plateY >= maxY) {
							mainPlate.land();
							
							mainPlate.setDirY(-1);
						}
						
						RectF mainBound = mainPlate.getBounds();
						Iterator iterator1 = topPlates.iterator();

						while (iterator1.hasNext()) {
							PlateItem otherPlate = (PlateItem) iterator1.next();

							if (mainPlate.getId() != otherPlate.getId() && RectF.intersects(mainBound, otherPlate.getBounds())) {
								resolveVerticalBounce(plateY, mainPlate, otherPlate);
								break;
							}
						}

						Iterator orderedIterator2 = plates.iterator();

						while (orderedIterator2.hasNext()) {
							PlateItem orderedPlate = (PlateItem) orderedIterator2.next();

							if (mainPlate.getId() != orderedPlate.getId() && RectF.intersects(mainBound, orderedPlate.getBounds())) {
								resolveVerticalBounce(plateY, mainPlate, orderedPlate);
								break;
							}
						}
					} else if (mainPlate.isSideBouncer()) {
						float maxX = ScreenMetrics.screenWidth - mainPlate.getWidth();
						
						if (mainPlate.getX() <= 0) {
							mainPlate.setDirX(1);
							mainPlate.setBounceX(-1);
						} else if (mainPlate.getX() >= maxX) {
							mainPlate.setDirX(-1);
							mainPlate.setBounceX(1);
						}
						
						RectF bound = mainPlate.getBounds();
						Iterator orderedIterator1 = topPlates.iterator();

						while (orderedIterator1.hasNext()) {
							PlateItem topPlate = (PlateItem) orderedIterator1.next();

							if (mainPlate.getId() != topPlate.getId() && RectF.intersects(bound, topPlate.getBounds())) {
								bounceSideways(mainPlate, topPlate);
								break;
							}
						}

						Iterator orderedIterator2 = plates.iterator();
						
						while (orderedIterator2.hasNext()) {
							PlateItem orderedPlate = (PlateItem) orderedIterator2.next();

							if (mainPlate.getId() != orderedPlate.getId() && orderedPlate.getLife() > 0) {
								if (RectF.intersects(bound, orderedPlate.getBounds())) {
									bounceSideways(mainPlate, orderedPlate);
									break;
								}
							}
						}
					}
					
					// The sway offset turns between minus half the sprite width and plateWidth
					// minus half of it.
					if (mainPlate.isSwaying()) {
						float leftEdge = -mainPlate.getSpriteWidth() / 2;
						float rightEdge = plateWidth - mainPlate.getSpriteWidth() / 2;

						if (mainPlate.getSwayX() <= leftEdge) {
							mainPlate.setSwayDir(1);
						} else if (mainPlate.getSwayX() >= rightEdge) {
							mainPlate.setSwayDir(-1);
						}
					}

					// moves back to the lower list
					if (mainPlate.getLife() < GameConfig.minLife) {
						topPlateIndices[topPlateIndexCount] = index;
						++topPlateIndexCount;

						// The item is appended to plates here and its index is removed from
						// topPlates after the loop.
						plates.add(mainPlate);
					}
				}
			} catch (Exception e) {
				Log.e("error", "= plate mantance down ==");
			}
			++index;
		}

		for (int i = topPlateIndexCount - 1; i >= 0; --i) {
			topPlates.remove(topPlateIndices[i]);
		}

		// Items moved down in the first pass sit at the end of plates and are checked again here.
		int[] plateIndices = new int[15];
		int plateIndexCount = 0;
		index = 0;
		iterator = plates.iterator();
		while (iterator.hasNext()) {
			PlateItem mainPlate = (PlateItem) iterator.next();
			try {
				bounce:
				{
					// A rock in the lower list checks both lists for the first item below it to
					// turn from, then moves up once its life reaches GameConfig.minLife.
					if (mainPlate.getType() == 31) {
						RectF bound = mainPlate.getBounds();
						Iterator orderedIterator1 = plates.iterator();
						
						while (orderedIterator1.hasNext()) {
							PlateItem orderedPlate = (PlateItem) orderedIterator1.next();

							if (mainPlate.getId() != orderedPlate.getId() && RectF.intersects(bound, orderedPlate.getBounds())) {
								if (mainPlate.getY() + mainPlate.getHeight() < orderedPlate.getY() + orderedPlate.getHeight()) {
									mainPlate.reverseDirection();
									GameEvents.triggerEffect(24);
								}
								break;
							}
						}

						Iterator topIterator = topPlates.iterator();

						while (topIterator.hasNext()) {
							PlateItem topPlate = (PlateItem) topIterator.next();

							if (mainPlate.getId() != topPlate.getId() && RectF.intersects(bound, topPlate.getBounds())) {
								if (mainPlate.getY() + mainPlate.getHeight() < topPlate.getY() + topPlate.getHeight()) {
									mainPlate.reverseDirection();
									GameEvents.triggerEffect(24);
								}
								break;
							}
						}

						if (mainPlate.getLife() >= GameConfig.minLife) {
							plateIndices[plateIndexCount] = index;
							++plateIndexCount;
							topPlates.add(mainPlate);
						}
						break bounce;
					}
					
					if (mainPlate.isMover()) {
						float plateY = mainPlate.getY();
						
						// The top edge works like bottomY in the first pass: an item at y 0 or
						// above with non-zero bounces is pushed back down.
						if (plateY <= 0 && mainPlate.getBounces() != 0) {
							mainPlate.setDirY(1);
							mainPlate.setBounceY(-1);
						}
						
						float maxX = ScreenMetrics.screenWidth - mainPlate.getWidth();
						
						if (mainPlate.getX() <= 0) {
							mainPlate.setDirX(1);
							mainPlate.setBounceX(-1);
						} else if (mainPlate.getX() >= maxX) {
							mainPlate.setDirX(-1);
							mainPlate.setBounceX(1);
						}
						
						RectF bound = mainPlate.getBounds();
						Iterator orderedIterator1 = plates.iterator();
						while (orderedIterator1.hasNext()) {
							PlateItem orderedPlate = (PlateItem) orderedIterator1.next();

							if (mainPlate.getId() != orderedPlate.getId() && orderedPlate.getLife() > 0) {
								if (RectF.intersects(bound, orderedPlate.getBounds())) {
									bounceSideways(mainPlate, orderedPlate);
									resolveVerticalBounce(plateY, mainPlate, orderedPlate);
									break;
								}
							}
						}

						Iterator orderedIterator2 = topPlates.iterator();

						while (orderedIterator2.hasNext()) {
							PlateItem topPlate = (PlateItem) orderedIterator2.next();

							if (mainPlate.getId() != topPlate.getId() && RectF.intersects(bound, topPlate.getBounds())) {
								bounceSideways(mainPlate, topPlate);
								resolveVerticalBounce(plateY, mainPlate, topPlate);
								break;
							}
						}
					}
					
					if (mainPlate.isSpring()) {
						float plateY = mainPlate.getY();
						
						if (plateY <= 0 && mainPlate.getBounces() != 0) {
							mainPlate.setDirY(1);
							mainPlate.setBounceY(-1);
						}
						
						RectF bound = mainPlate.getBounds();
						Iterator orderedIterator1 = plates.iterator();

						while (orderedIterator1.hasNext()) {
							PlateItem orderedPlate = (PlateItem) orderedIterator1.next();

							if (mainPlate.getId() != orderedPlate.getId() && orderedPlate.getLife() > 0) {
								if (RectF.intersects(bound, orderedPlate.getBounds())) {
									resolveVerticalBounce(plateY, mainPlate, orderedPlate);
									break;
								}
							}
						}

						Iterator orderedIterator2 = topPlates.iterator();

						while (orderedIterator2.hasNext()) {
							PlateItem orderedPlate = (PlateItem) orderedIterator2.next();

							if (mainPlate.getId() != orderedPlate.getId() && RectF.intersects(bound, orderedPlate.getBounds())) {
								resolveVerticalBounce(plateY, mainPlate, orderedPlate);
								break;
							}
						}
					} else if (mainPlate.isSideBouncer() && mainPlate.getY() > 0) {
						float maxX = ScreenMetrics.screenWidth - mainPlate.getWidth();
						
						if (mainPlate.getX() <= 0) {
							mainPlate.setDirX(1);
							mainPlate.setBounceX(-1);
						} else if (mainPlate.getX() >= maxX) {
							mainPlate.setDirX(-1);
							mainPlate.setBounceX(1);
						}
						
						RectF bound = mainPlate.getBounds();
						Iterator orderedIterator1 = plates.iterator();
						
						while (orderedIterator1.hasNext()) {
							PlateItem orderedPlate = (PlateItem) orderedIterator1.next();

							if (mainPlate.getId() != orderedPlate.getId() && orderedPlate.getLife() > 0) {
								if (RectF.intersects(bound, orderedPlate.getBounds())) {
									bounceSideways(mainPlate, orderedPlate);
									break;
								}
							}
						}
					}
					
					if (mainPlate.isSwaying()) {
						float leftEdge = -mainPlate.getSpriteWidth() / 2;
						float rightEdge = plateWidth - mainPlate.getSpriteWidth() / 2;
						if (mainPlate.getSwayX() <= leftEdge) {
							mainPlate.setSwayDir(1);
						} else if (mainPlate.getSwayX() >= rightEdge) {
							mainPlate.setSwayDir(-1);
						}
					}

					// moves to the upper list
					if (mainPlate.getLife() >= GameConfig.minLife) {
						plateIndices[plateIndexCount] = index;
						++plateIndexCount;
						topPlates.add(mainPlate);
					}
				}
			} catch (Exception e) {
				Log.e("error", "= plate mantance up ==");
			}
			++index;
		}

		// Reverse order keeps the lower indices valid while entries are removed.
		for (int i = plateIndexCount - 1; i >= 0; --i) {
			plates.remove(plateIndices[i]);
		}
	}
	
	/**
	 * Resets the generation state and creates the starting plates.
	 */
	public final void resetLevel(int offset) {
		jetActive = false;
		jetDuration = 0;
		jetElapsed = 0;
		skipSpawn = false;
		minSpawnChance = 0.001f;
		baseSpawnChance = 0.3f;
		// With -20, floor - checkpointFloor is 15 or more for any floor from -5 up, so no floor
		// counts as near a checkpoint until floor 75.
		checkpointFloor = -20;
		checkpointGap = 0;
		// Starting movement, which pickPlateKind then raises toward the floor caps.
		moveX = 0.02f * ScreenMetrics.scaleX;
		moveY = 0.01f * ScreenMetrics.scaleY;
		lastSpecialFloor = 0;
		skipFloors = 0;
		lastGeneratedFloor = 0;
		// With a gap of 0, the kind-4 test in generatePlates passes for any floor above
		// lastSpawnFloor until a kind-4 spawn sets a new gap.
		horizontalGap = 0;
		lastSpawnFloor = 0;
		// Start plates use sequences 1 and 2, so spawned items continue from 3.
		spawnCounter = 2;

		int floorY = ScreenMetrics.screenHeight - GameConfig.floorHeight;
		// Floor 1 gets a plain plate at a random x; floor 2 gets one centred on the screen.
		PlateItem plateItem = new PlateItem(1, 0);
		float randomX = random.nextInt(rightSpawnLimit - leftBound) + leftBound;
		plateItem.setX(randomX);
		plateItem.setWidth(plateWidth);
		plateItem.setHeight(plateHeight);
		// offset is subtracted from every starting y, which shifts the whole start layout up
		// by that amount.
		float plateY = floorY - plateHeight - offset;
		plateItem.setY(plateY);
		plateItem.setLastFloor(1);
		plateItem.setSequence(1);
		plates.add(plateItem);

		floorY = ScreenMetrics.screenHeight - (GameConfig.floorHeight * 2);

		plateItem = new PlateItem(2, 0);
		randomX = ScreenMetrics.screenWidth / 2 - basicPlate.getWidth() / 2;
		plateItem.setX(randomX);
		plateItem.setWidth(plateWidth);
		plateItem.setHeight(plateHeight);
		plateItem.setY(floorY - plateHeight - offset);
		plateItem.setLastFloor(2);
		plateItem.setSequence(2);
		plates.add(plateItem);

		// The loop spawns floors 3 up to visibleFloors with chance 1.0, and the first of them also
		// sets highestPlate.
		highestFloor = 2;
		for (int i = 2; i < visibleFloors; ++i) {
			floorY = ScreenMetrics.screenHeight - ((i + 1) * GameConfig.floorHeight) - offset;

			// peakY tracks each seeded floor, and spawnPlate moves it to the bottom of each new
			// top item.
			peakY = floorY;

			trySpawnRandom(i + 1, floorY, 1.0f);
		}
	}

	public final void replacePlate(int index, PlateItem item) {
		// Replaces the entry at index in the upper list; the index must already exist.
		topPlates.set(index, item);
	}

	/**
	 * Copies each list while holding that list's monitor, then draws from the copies, lower list
	 * first so the upper list is painted over it.
	 */
	public final void draw(Canvas canvas) {
		List snapshot;
		synchronized (plates) {
			snapshot = new ArrayList(plates);
		}

		List topPlateSnapshot;
		synchronized (topPlates) {
			topPlateSnapshot = new ArrayList(topPlates);
		}
		drawPlates(snapshot, canvas);
		drawPlates(topPlateSnapshot, canvas);
	}

	/**
	 * Removes indices[size] down to indices[0], so size is the last index, not a count; with
	 * ascending indices, removing from the end keeps the earlier ones valid.
	 */
	public final void removePlates(int[] indices, int size) {
		for (int i = size; i >= 0; --i) {
			plates.remove(indices[i]);
		}

	}

	public final List getTopPlates() {
		return topPlates;
	}

	public final void removeTopPlate(int index) {
		topPlates.remove(index);
	}

	/**
	 * Same as removePlates, for the upper list.
	 */
	public final void removeTopPlates(int[] indices, int size) {
		for (int i = size; i >= 0; --i) {
			topPlates.remove(indices[i]);
		}
	}

	/**
	 * Empties both lists; generation state such as highestFloor is left as it is.
	 */
	public final void clearPlates() {
		plates.clear();
		topPlates.clear();
	}

	/**
	 * Drops both lists and recycles the listed bitmaps, so draw, generation and updates cannot be
	 * used on this object afterwards.
	 */
	public final void recycleBitmaps() {
		plates = null;
		topPlates = null;

		basicPlate.recycle();
		horizontalPlate.recycle();
		verticalPlate.recycle();
		breakPlate.recycle();
		trampolineImage.recycle();
		springImage.recycle();
		onceOnlyImage.recycle();
		hedgehogImage.recycle();
		flippedHedgehogImage.recycle();
		flyBirdImage.recycle();
		flippedFlyBirdImage.recycle();
		ladybirdImage.recycle();
		kiteImage.recycle();
		flippedKiteImage.recycle();
		guestImage.recycle();
		flippedGuestImage.recycle();

		basicPlate = null;
		horizontalPlate = null;
		verticalPlate = null;
		breakPlate = null;
		trampolineImage = null;
		springImage = null;
		onceOnlyImage = null;
		hedgehogImage = null;
		flippedHedgehogImage = null;
		flyBirdImage = null;
		flippedFlyBirdImage = null;
		ladybirdImage = null;
		kiteImage = null;
		flippedKiteImage = null;
		guestImage = null;
		flippedGuestImage = null;
	}

	/**
	 * Lower half height of a spinning plate, the one checkPlateCollision uses while it is on frame
	 * 0.
	 */
	public final float getSpineLowHalfHeight() {
		return spineLowHalfHeight;
	}
}

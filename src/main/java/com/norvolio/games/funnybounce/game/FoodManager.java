/*
 * Places, scrolls, draws and hit-tests the collectible items of a vertically scrolling game:
 * radishes (types 1 and 3), carrots (2) and three props (5, 6, 7). buildFloors numbers new floors
 * upward from lastFloor and fills them with single items, a periodic type-5 prop or, rarely, a
 * whole patterned batch, all appended to foods. update shifts every item by the scroll delta and
 * moves items between foods and eaten as they cross GameConfig.bottomLineY, while draw renders
 * copies of both lists. Of checkHit and the two bounce methods, only checkHit touches manager
 * state, the combo counter. reset must run before buildFloors, update or draw, because the
 * constructor leaves both lists null.
 */
package com.norvolio.games.funnybounce.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;

import com.norvolio.core.ScreenMetrics;
import com.norvolio.games.funnybounce.GameConfig;
import com.norvolio.games.funnybounce.ThemeAssets;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public final class FoodManager {
	private int columnCount;
	/**
	 * Window, in floors either side of a new floor, within which existing items are counted when
	 * deciding whether to add a filler item.
	 */
	private int tolerance = 6;
	/**
	 * Stepped by each radish or carrot hit: it climbs to 8, falls back to 1 and climbs again;
	 * reset leaves it unchanged.
	 */
	private int combo = 0;
	private boolean comboRising = true;
	/**
	 * Floor number and screen y of the highest floor that holds an item or was reserved by a
	 * pattern; buildFloors numbers its new floors from these.
	 */
	private float lastFloorY = 0;
	private int lastFloor = 0;
	/**
	 * Flipped on every placed radish or carrot, so consecutive items alternate their flipped flag.
	 */
	private boolean toggle = false;

	private Bitmap radishImage;
	private int radishWidth;
	private int radishHeight;
	private Bitmap carrotImage;
	private int carrotHeight;
	private int carrotWidth;
	private Bitmap absorberImage;
	private int absorberHeight;
	private int absorberWidth;
	private Bitmap biggerImage;
	private int biggerHeight;
	private int biggerWidth;
	private Bitmap parachuteImage;
	private int parachuteWidth;
	private int parachuteHeight;
	/**
	 * Floor of the last type-5 prop, and the number of floors that must pass before the next; the
	 * gap starts at three prop intervals and then grows with the floor number.
	 */
	private int lastSpecialFloor;
	private int floorGap = 3 * GameConfig.propFloorInterval;
	/**
	 * Items not yet past the bottom line; eaten holds those that crossed it, kept until they
	 * scroll back up or reach 1.5 screen heights.
	 */
	private List foods;
	private List eaten;

	private Random random;

	public FoodManager(Random random) {
		radishImage = ThemeAssets.instance.loadBitmap("radish.png", 2);
		carrotImage = ThemeAssets.instance.loadBitmap("carrot.png", 2);
		absorberImage = ThemeAssets.instance.loadBitmap("absorbershoeprops.png", 2);
		biggerImage = ThemeAssets.instance.loadBitmap("bigger.png", 2);
		parachuteImage = ThemeAssets.instance.loadBitmap("parachute.png", 2);
		radishWidth = radishImage.getWidth();
		radishHeight = radishImage.getHeight();
		carrotHeight = carrotImage.getHeight();
		carrotWidth = carrotImage.getWidth();
		biggerHeight = biggerImage.getHeight();
		biggerWidth = biggerImage.getWidth();
		absorberHeight = absorberImage.getHeight();
		absorberWidth = absorberImage.getWidth();
		parachuteWidth = parachuteImage.getWidth();
		parachuteHeight = parachuteImage.getHeight();
		this.random = random;
		// Count of x positions where a whole radish fits, so nextInt(columnCount) yields 0 to
		// width minus radish width; width 480 and radish 40 give 441 values, 0 to 440.
		columnCount = ScreenMetrics.width - radishImage.getWidth() + 1;
	}

	/**
	 * Returns a random int from min to max inclusive, e.g. min 5 and max 9 give 5 to 9. When the
	 * bound passed to nextInt is not positive, nextInt throws and the result is -1.
	 */
	private int randomInRange(int min, int max) {
		int rangeSize = max - min + 1;
		int bound = rangeSize == 0 ? min : rangeSize;
		int result;
		try {
			result = random.nextInt(bound) + min;
		} catch (Exception e) {
			Log.e("error", "===");
			result = -1;
		}
		return result;
	}

	private static void drawFood(Canvas canvas, Bitmap bitmap, Food food) {
		canvas.drawBitmap(bitmap, food.getX(), food.getY(), null);
	}

	/**
	 * Draws each item with the bitmap for its type, types 1 and 3 sharing the radish image; an
	 * item of any unlisted type is skipped, and a failure on one item is logged without stopping
	 * the rest.
	 */
	private void drawFoodList(Canvas canvas, List list) {
		Food food;
		for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			food = (Food) iterator.next();
			try {
				switch (food.getType()) {
				case 1:
				case 3:
					drawFood(canvas, radishImage, food);
					break;

				case 2:
					drawFood(canvas, carrotImage, food);
					break;
				case 5:
					drawFood(canvas, absorberImage, food);
					break;
				case 6:
					drawFood(canvas, biggerImage, food);
					break;
				case 7:
					drawFood(canvas, parachuteImage, food);
					break;
				}
			} catch (Exception e) {
				Log.e("===", "food draw error!!!");
			}
		}

	}

	/**
	 * Adds a pattern item as a carrot with probability carrotChance, else a type-1 radish. The
	 * given y becomes the item's bottom edge because y is raised by the chosen image height.
	 * Unlike addFloorFood it leaves lastFloor alone, and pattern items carry floor 0.
	 */
	private void dropFood(Food food, float carrotChance) {
		toggle = !toggle;
		food.setFlipped(toggle);
		// A zero chance skips the random draw entirely.
		if (carrotChance != 0.0F && random.nextFloat() <= carrotChance) {
			food.setType(2);
			food.setY(food.getY() - carrotHeight);
		} else {
			food.setType(1);
			food.setY(food.getY() - radishHeight);
		}
		foods.add(food);
	}

	/**
	 * Adds a single floor item: a carrot by the level-based chance, else a type-3 radish 5% of the
	 * time, else a type-1 radish that 5% of the time gets its x re-randomized. As in dropFood, y
	 * is raised by the image height.
	 */
	private void addFloorFood(Food food, int level) {
		float carrotChance;
		// Carrots (0.2%) come only at levels 70 and below, 151-160 and 241-250.
		if (level <= 70 || (level > 150 && level <= 160)
				|| (level > 240 && level <= 250))
			carrotChance = 0.002F;
		else
			carrotChance = 0.0F;
		toggle = !toggle;
		food.setFlipped(toggle);
		if (carrotChance != 0.0F && random.nextFloat() <= carrotChance) {
			food.setType(2);
			food.setY(food.getY() - carrotHeight);
		} else if (random.nextFloat() < 0.05F) {
			food.setType(3);
			food.setY(food.getY() - radishHeight);
		} else {
			food.setType(1);
			food.setY(food.getY() - radishHeight);
			if (random.nextFloat() < 0.05F) {
				food.randomizeX(random, radishWidth);
			}
		}

		foods.add(food);

		// Adding the image height back recovers the floor's own y, so lastFloorY tracks floor
		// lines rather than item tops. Only a higher floor moves the mark, so filler items placed
		// below newFloor leave it alone.
		if (food.getFloor() > lastFloor) {
			lastFloor = food.getFloor();
			lastFloorY = food.getY() + (food.getType() == 2 ? carrotHeight : radishHeight);
		}

	}

	/**
	 * Fills floors from startFloorY up to GameConfig.floorSpawnY and returns the y of the highest
	 * floor then recorded. lastFloor and lastFloorY advance only when an item lands on a higher
	 * floor or a pattern reserves floors, so with neither the result equals startFloorY.
	 */
	public float buildFloors(int level, float startFloorY) {
		this.lastFloorY = startFloorY;
		// Whole floor spacings between startFloorY and the spawn line; y grows downward, so new
		// floors have smaller y. Example: startFloorY 500, floorSpawnY 200, floorSpacing 100 give
		// 3 floors at y 400, 300 and 200, numbered lastFloor + 1 to lastFloor + 3. A start at or
		// above the spawn line gives 0.
		int floorCount = !(this.lastFloorY > GameConfig.floorSpawnY) ? 0 : (int) (this.lastFloorY - GameConfig.floorSpawnY)
				/ GameConfig.floorSpacing;
		int offset = 0;
		// new floors are counted from the last floor known when building starts
		int baseFloor = lastFloor;
		float baseFloorY = lastFloorY;
		for (int step = 1; step <= floorCount; step++) {
			offset += 1;
			float newFloorY = baseFloorY - GameConfig.floorSpacing * offset;
			int newFloor = baseFloor + offset;

			// Each floor has a 0.5% chance of starting a pattern instead of ordinary items.
			if (random.nextFloat() < 0.005F) {
				int group = 1;
				// Levels 76-90, 166-180 and 256-270 draw from patterns 8 to 11, all others from 1
				// to 7.
				if ((level > 75 && level <= 90) || (level > 165 && level <= 180)
						|| (level > 255 && level <= 270))
					group = 2;
				int firstPattern;
				int lastPattern;
				if (group == 1) {
					firstPattern = 1;
					lastPattern = 7;
				} else {
					firstPattern = 8;
					lastPattern = 11;
				}
				int flag = 0;
				// Uses the same level bands as the carrot rule in addFloorFood and gives the final
				// items of patterns 4, 6 and 7 a carrot chance.
				if (level <= 70 || (level > 150 && level <= 160)
						|| (level > 240 && level <= 250))
					flag = 1;
				int pattern = random.nextInt(lastPattern - firstPattern + 1) + firstPattern;
				// Integer division happens before the float conversion, so an odd width or carrot
				// width rounds the centre down.
				float centerX = ScreenMetrics.width / 2 - carrotWidth / 2;
				switch (pattern) {

				// Pattern 1: a grid of 16 rows, one per floor, by 5 columns set 2 food spacings
				// apart from x 0; 80 items.
				case 1:
					for (int row = 0; row < 16; row++) {
						for (int col = 0; col < 5; col++) {
							dropFood(new Food(col * 2 * GameConfig.foodSpacing,
									newFloorY - GameConfig.floorSpacing * row, 0), 0.0F);
						}

					}

					// Each pattern reserves floors past its last row so the next build starts
					// above it; here 17 floors for rows on pattern floors 0 to 15.
					lastFloor = newFloor + 17;
					lastFloorY = newFloorY - GameConfig.floorSpacing * 17;
					break;

				// Pattern 2: the same grid with 3 columns.
				case 2:
					for (int row = 0; row < 16; row++) {
						for (int col = 0; col < 3; col++) {
							dropFood(new Food(col * 2 * GameConfig.foodSpacing,
									newFloorY - GameConfig.floorSpacing * row, 0), 0.0F);
						}

					}

					lastFloor = newFloor + 17;
					lastFloorY = newFloorY - GameConfig.floorSpacing * 17;
					break;

				// Pattern 3: 4 rows of 10 adjacent items on pattern floors 0, 2, 4 and 6, with 10
				// floors reserved.
				case 3:
					for (int row = 0; row < 4; row++) {
						for (int col = 0; col < 10; col++) {
							dropFood(new Food(GameConfig.foodSpacing * col,
									newFloorY - GameConfig.floorSpacing * row * 2, 0), 0.0F);
						}

					}

					lastFloor = newFloor + 10;
					lastFloorY = newFloorY - GameConfig.floorSpacing * 10;
					break;

				// Pattern 4: a 16-item vertical line at centerX capped by centred rows of 7, 5, 3
				// and 1 items at floors 16, 18, 20 and 22; only the last item can be a carrot.
				case 4:
					for (int row = 0; row < 16; row++) {
						dropFood(new Food(centerX, newFloorY - GameConfig.floorSpacing * row,
								0), 0.0F);
					}

					// (col - 3) places the 7 items at -3 to +3 spacings around centerX; the next
					// rows use -2 and -1 the same way.
					for (int col = 0; col < 7; col++) {
						dropFood(new Food((col - 3) * GameConfig.foodSpacing + centerX,
								newFloorY - GameConfig.floorSpacing * 16, 0), 0.0F);
					}

					for (int col = 0; col < 5; col++) {
						dropFood(new Food((col - 2) * GameConfig.foodSpacing + centerX,
								newFloorY - GameConfig.floorSpacing * 18, 0), 0.0F);
					}

					for (int col = 0; col < 3; col++) {
						dropFood(new Food((col - 1) * GameConfig.foodSpacing + centerX,
								newFloorY - GameConfig.floorSpacing * 20, 0), 0.0F);
					}

					dropFood(new Food(centerX, newFloorY - GameConfig.floorSpacing * 22, 0),
							flag != 0 ? 0.5F : 0.0F);
					lastFloor = newFloor + 24;
					lastFloorY = newFloorY - GameConfig.floorSpacing * 24;
					break;

				// Pattern 5: i 0 to 6 trace the right half of a circle from its bottom at
				// newFloorY to its top, i 7 to 11 the left half from near the top down; i 12 to 23
				// repeat this at radius 2R/3. Both circles are centred patternRadius above
				// newFloorY, so with R 90 the outer spans newFloorY to newFloorY - 180 and the
				// inner newFloorY - 30 to newFloorY - 150; 24 items.
				case 5:
					// two stacked circles, 30 degrees apart
					for (int i = 0; i < 24; i++)
						if (i <= 6) {
							int x = (int) (centerX + Math.sin(Math.PI / 6 * i)
									* GameConfig.patternRadius);
							int y = (int) (newFloorY - (GameConfig.patternRadius - Math
									.cos(Math.PI / 6 * i) * GameConfig.patternRadius));
							dropFood(new Food(x, y, 0), 0.0F);
						} else if (i > 6 && i < 12) {
							int x = (int) (centerX - Math.sin(Math.PI / 6 * (i - 6))
									* GameConfig.patternRadius);
							int y = (int) (newFloorY - (GameConfig.patternRadius + Math
									.cos(Math.PI / 6 * (i - 6)) * GameConfig.patternRadius));
							dropFood(new Food(x, y, 0), 0.0F);
						} else if (i >= 12 && i <= 18) {
							int x = (int) (centerX + Math.sin(Math.PI / 6 * (i - 12))
									* GameConfig.patternRadius * 2.0D / 3D);
							int y = (int) (newFloorY - (GameConfig.patternRadius - Math
									.cos(Math.PI / 6 * (i - 12)) * GameConfig.patternRadius * 2.0D / 3D));
							dropFood(new Food(x, y, 0), 0.0F);
						} else if (i > 18 && i < 24) {
							int x = (int) (centerX - Math.sin(Math.PI / 6 * (i - 18))
									* GameConfig.patternRadius * 2.0D / 3D);
							int y = (int) (newFloorY - (GameConfig.patternRadius + Math
									.cos(Math.PI / 6 * (i - 18)) * GameConfig.patternRadius * 2.0D / 3D));
							dropFood(new Food(x, y, 0), 0.0F);
						}
					lastFloor = newFloor + 11;
					lastFloorY = newFloorY - GameConfig.floorSpacing * 11;
					break;

				// Pattern 6: 20 items bulge left of centerX over floors 0-19 and 19 bulge right
				// over floors 20-38, each half stopping at 171 degrees; a final item at floor 39
				// sits at centerX since sin(PI) is about 0, and can be a carrot. 42 floors
				// reserved.
				case 6: {
					// sine wave, 9 degrees per floor
					for (int i = 0; i < 20; i++) {
						float x = (float) (centerX - Math.sin(Math.PI / 20 * i)
								* GameConfig.patternRadius);
						float y = newFloorY - GameConfig.floorSpacing * i;
						dropFood(new Food(x, y, 0), 0.0F);
					}

					for (int i = 0; i < 19; i++) {
						float x = (float) (centerX + Math.sin(Math.PI / 20 * i)
								* GameConfig.patternRadius);
						float y = newFloorY - GameConfig.floorSpacing * (i + 20);
						dropFood(new Food(x, y, 0), 0.0F);
					}

					float x = (float) (centerX + Math.sin(Math.PI)
							* GameConfig.patternRadius);
					float y = newFloorY - GameConfig.floorSpacing * 39;
					dropFood(new Food(x, y, 0),
							flag != 0 ? 0.5F : 0.0F);
					lastFloor = newFloor + 42;
					lastFloorY = newFloorY - GameConfig.floorSpacing * 42;
					break;
				}

				// Pattern 7: the same S path with narrowPatternRadius, shifted 20 scaled pixels
				// left, each item paired with a twin 2 food spacings to its right; each of the
				// final pair gets half of pattern 6's carrot chance, 0.25 when flag is set.
				case 7: {
					// double sine wave
					float left = centerX - 20.0F * ScreenMetrics.scale;
					for (int i = 0; i < 20; i++) {
						float x = (float) (left - Math.sin(Math.PI / 20 * i)
								* GameConfig.narrowPatternRadius);
						float y = newFloorY - GameConfig.floorSpacing * i;
						dropFood(new Food(x, y, 0), 0.0F);
						float x2 = x + GameConfig.foodSpacing * 2;
						dropFood(new Food(x2, y, 0), 0.0F);
					}

					for (int i = 0; i < 19; i++) {
						float x = (float) (left + Math.sin(Math.PI / 20 * i)
								* GameConfig.narrowPatternRadius);
						float y = newFloorY - GameConfig.floorSpacing * (i + 20);
						dropFood(new Food(x, y, 0), 0.0F);
						float x2 = x + GameConfig.foodSpacing * 2;
						dropFood(new Food(x2, y, 0), 0.0F);
					}

					float x = (float) (left + Math.sin(Math.PI)
							* GameConfig.narrowPatternRadius);
					float y = newFloorY - GameConfig.floorSpacing * 39;
					dropFood(new Food(x, y, 0),
							0.5F * (flag != 0 ? 0.5F : 0.0F));
					float x2 = x + GameConfig.foodSpacing * 2;
					dropFood(new Food(x2, y, 0),
							0.5F * (flag != 0 ? 0.5F : 0.0F));
					lastFloor = newFloor + 42;
					lastFloorY = newFloorY - GameConfig.floorSpacing * 42;
					break;
				}

				// Pattern 8: 6 rows 6 floors apart, each of 4 adjacent items; even rows start at x
				// 0, odd rows run from width minus 4 spacings to width minus 1 spacing, so rows
				// alternate sides. 35 floors reserved.
				case 8: {
					int rowGap = GameConfig.floorSpacing * 6;
					for (int row = 0; row < 6; row++) {
						int rowOffset = rowGap * row;
						for (int col = 0; col < 4; col++) {
							float x = row % 2 != 0 ? ScreenMetrics.width
									- (4 - col) * GameConfig.foodSpacing : col
									* GameConfig.foodSpacing;
							dropFood(
									new Food(x, newFloorY - rowOffset, 0),
									0.0F);
						}

					}

					lastFloor = newFloor + 35;
					lastFloorY = newFloorY - GameConfig.floorSpacing * 35;
					break;
				}

				// Pattern 9: per row a 2-2-1 stack over three floors: x 1 and 2 spacings, then 1
				// and 2 spacings one floor up, then 1.5 spacings two floors up; odd rows mirror
				// these distances from the right edge.
				case 9: {
					int rowGap = GameConfig.floorSpacing * 6;
					float x = 0.0F;
					float y = 0.0F;
					for (int row = 0; row < 6; row++) {
						int rowOffset = rowGap * row;
						for (int col = 0; col < 5; col++) {
							switch (col) {
							case 0:
							case 1:
								x = row % 2 != 0 ? ScreenMetrics.width
										- (col + 1) * GameConfig.foodSpacing
										: (col + 1) * GameConfig.foodSpacing;
								y = newFloorY - rowOffset;
								break;

							case 2:
							case 3:
								x = row % 2 != 0 ? ScreenMetrics.width
										- (col - 1) * GameConfig.foodSpacing
										: (col - 1) * GameConfig.foodSpacing;
								y = newFloorY - rowOffset - GameConfig.floorSpacing;
								break;

							case 4:
								x = row % 2 != 0 ? ScreenMetrics.width
										- GameConfig.foodSpacing * 3 / 2
										: GameConfig.foodSpacing * 3 / 2;
								y = newFloorY - rowOffset - GameConfig.floorSpacing * 2;
								break;
							}
							dropFood(
									new Food(x, y, 0), 0.0F);
						}

					}

					lastFloor = newFloor + 35;
					lastFloorY = newFloorY - GameConfig.floorSpacing * 35;
					break;
				}

				// Pattern 10: per row 5 items rising rightward, x at col spacings, raised
				// floorSpacing * col / 2 with integer division, so floorSpacing 30 gives rises 0,
				// 15, 30, 45, 60; odd rows start at width minus 5 spacings.
				case 10: {
					int rowGap = GameConfig.floorSpacing * 6;
					for (int row = 0; row < 6; row++) {
						int rowOffset = rowGap * row;
						for (int col = 0; col < 5; col++) {
							float x = row % 2 != 0 ? ScreenMetrics.width
									- (5 - col) * GameConfig.foodSpacing
									: GameConfig.foodSpacing * col;
							float y = newFloorY - rowOffset - GameConfig.floorSpacing * col / 2;
							dropFood(
									new Food(x, y, 0), 0.0F);
						}

					}

					lastFloor = newFloor + 35;
					lastFloorY = newFloorY - GameConfig.floorSpacing * 35;
					break;
				}

				// Pattern 11: per row a 2-1-2 shape: 1 and 2 spacings, then 1.5 spacings one floor
				// up, then 1 and 2 spacings two floors up, mirrored from the right edge on odd
				// rows.
				case 11: {
					int rowGap = GameConfig.floorSpacing * 6;
					float x = 0.0F;
					float y = 0.0F;
					for (int row = 0; row < 6; row++) {
						int rowOffset = rowGap * row;
						for (int col = 0; col < 5; col++) {
							switch (col) {
							case 0:
							case 1:
								x = row % 2 != 0 ? ScreenMetrics.width
										- (col + 1) * GameConfig.foodSpacing
										: (col + 1) * GameConfig.foodSpacing;
								y = newFloorY - rowOffset;
								break;

							case 2:
								x = row % 2 != 0 ? ScreenMetrics.width
										- GameConfig.foodSpacing * 3 / 2
										: GameConfig.foodSpacing * 3 / 2;
								y = newFloorY - rowOffset - GameConfig.floorSpacing;
								break;

							case 3:
							case 4:
								x = row % 2 != 0 ? ScreenMetrics.width
										- (col - 2) * GameConfig.foodSpacing
										: (col - 2) * GameConfig.foodSpacing;
								y = newFloorY - rowOffset - GameConfig.floorSpacing * 2;
								break;
							}
							dropFood(
									new Food(x, y, 0), 0.0F);
						}

					}

					lastFloor = newFloor + 35;
					lastFloorY = newFloorY - GameConfig.floorSpacing * 35;
					break;
				}
				}
				// a patterned batch ends this build pass
				return lastFloorY;
			}

			else{

			// Once more than floorGap floors have passed since the last prop, this floor gets a
			// type-5 prop at x 0 and no ordinary items, without moving lastFloor. The new gap
			// grows with the floor: 120 below 150, 135 from 150, 150 from 450, 165 from 675, 180
			// from 900.
			if (newFloor - lastSpecialFloor > floorGap) {
				lastSpecialFloor = newFloor;
				if (newFloor >= 900)
					floorGap = 180;
				else if (newFloor >= 675)
					floorGap = 165;
				else if (newFloor >= 450)
					floorGap = 150;
				else if (newFloor >= 150)
					floorGap = 135;
				else
					floorGap = 120;
				Food food2 = new Food(0, newFloorY, newFloor);
				food2.setType(5);
				food2.setY(food2.getY() - 0);
				foods.add(food2);
			} else {
				// maxTimes is the most horizontal slots tried and chance the odds per slot; levels
				// outside the listed bands get 1 slot at 0.1%.
				int maxTimes = 1;
				float chance = 0.001F;
				if (level <= 75) {
					maxTimes = 3;
					chance = 0.05F;
				} else if (level > 75 && level <= 90) {
					maxTimes = 2;
					chance = 0.04F;
				} else if (level > 150 && level <= 165) {
					maxTimes = 2;
					chance = 0.04F;
				} else if (level > 165 && level <= 180) {
					maxTimes = 1;
					chance = 0.03F;
				} else if (level > 210 && level <= 225) {
					maxTimes = 1;
					chance = 0.03F;
				}

				try {
					Food food;
					// one food per nearby floor
					List list = new ArrayList();
					// Collects one existing item per distinct floor within tolerance floors of
					// newFloor, above or below, so list.size() is the number of nearby occupied
					// floors, counted before this floor's own items. Pattern items carry floor 0,
					// so they count only while newFloor is 6 or less.
					Iterator it = foods.iterator();
					while (it.hasNext()) {
						food = (Food) it.next();
						try {
							int cmpFloor = Math.abs((newFloor - food.getFloor()));
							if (cmpFloor <= tolerance) {
								boolean removeFlag = false;
								for (int i = 0; i < list.size(); i++) {
									if (((Food) (list.get(i))).getFloor() == food
											.getFloor()) {
										removeFlag = true;
										break;
									}
								}

								if (!removeFlag)
									list.add(food);
							}
						} catch (Exception e) {
							Log.e("error", "===");
						}
					}
					// slots is 0 to maxTimes; the screen splits into that many equal slots, each
					// given an item with probability chance at a random x inside it. Example:
					// width 480, 3 slots, radish 40 give slotWidth 160 and range 121, so slot 1
					// draws x from 160 to 280.
					int slots = random.nextInt(maxTimes + 1);
					if (slots > 0) {
						int slotWidth = ScreenMetrics.width / slots;
						int range = slotWidth - radishWidth + 1;
						if (random.nextFloat() < chance) {
							addFloorFood(new Food(random.nextInt(range), newFloorY, newFloor), level);
						}
						for (int slot = 1; slot < slots; slot++)
							if (random.nextFloat() < chance) {
								addFloorFood(new Food(random.nextInt(range) + slot * slotWidth,
										newFloorY, newFloor), level);
							}
					}
					int nearCount = list.size();
					// Filler rule: up to floor 75, a floor from 8 on whose window holds exactly
					// one occupied floor gets an item on another floor of the window; above 75, a
					// window with no occupied floor gets one. Filler floors come from newFloor - 5
					// to newFloor - 1.
					if (newFloor <= 75) {
						if (newFloor >= 8 && nearCount <= 2)
							if (nearCount == 1) {
								Food food1 = (Food) list.get(0);
								int low = newFloor - tolerance;
								int floor;
								// Redraws until the floor differs from the existing item's floor.
								// Example: newFloor 10 with an item on floor 7 picks among 5, 6, 8
								// and 9.
								for (floor = randomInRange(low + 1, newFloor - 1); floor == food1
										.getFloor();) {
									floor = randomInRange(low + 1, newFloor - 1);
								}
								int x = random.nextInt(columnCount);
								// Lower floors sit lower on screen: floor 8 under newFloor 10 puts
								// the item 2 floor spacings below newFloorY.
								float y = (newFloor - floor) * GameConfig.floorSpacing + newFloorY;
								addFloorFood(new Food(x, y, floor), level);
							}
					} else if (nearCount == 0) {
						int floor = randomInRange(newFloor - tolerance + 1, newFloor - 1);
						int x = random.nextInt(columnCount);
						float y = (newFloor - floor) * GameConfig.floorSpacing + newFloorY;
						addFloorFood(new Food(x, y, floor), level);
					}
				} catch (Exception e) {
					// A failure in the ordinary-item step is logged with the floor values and the
					// loop moves to the next floor.
					Log.e("",
							" newFloorsTh6 =====floorth==" + newFloor + "==floorY=="
									+ newFloorY + "=lastFloors=" + lastFloor
									+ "==lastFloorsY==" + lastFloorY);
				}
			}
			}
		}

		return lastFloorY;
	}

	/**
	 * Tests whether the hero box overlaps an item of the given type and returns 21 for a radish
	 * (types 1 and 3), 22 carrot, 23 type 5, 24 type 6, 25 type 7, or 0. The item size comes from
	 * the type argument, not food.getType(); track holds x at 0, y at 1, half width at 3 and half
	 * height at 5.
	 */
	public int checkHit(Food food, int type, float track[]) {
		int hitType = 0;
		float heroX = track[0];
		float heroY = track[1];
		float heroHw = track[3];
		float heroHh = track[5];
		switch (type) {
		case 1:
		case 3:
			// Box overlap on centres: the hero centre is (track[0] + track[3], track[1] +
			// track[5]), and the food half-sizes use integer division.
			if (Math.abs(food.getX() + radishWidth / 2 - (heroX + heroHw)) < heroHw
					+ radishWidth / 2
					&& Math.abs(food.getY() + radishHeight / 2
							- (heroY + heroHh)) < radishHeight / 2 + heroHh)
				hitType = 21;
			break;
		case 2:
			if (Math.abs(food.getX() + carrotWidth / 2 - (heroX + heroHw)) < heroHw
					+ carrotWidth / 2
					&& Math.abs(food.getY() + carrotHeight / 2
							- (heroY + heroHh)) < carrotHeight / 2 + heroHh)
				hitType = 22;
			break;
		case 5:
			if (Math.abs(food.getX() + absorberWidth / 2 - (heroX + heroHw)) < heroHw
					+ absorberWidth / 2
					&& Math.abs(food.getY() + absorberHeight / 2
							- (heroY + heroHh)) < absorberHeight / 2 + heroHh)
				hitType = 23;
			break;
		case 6:
			if (Math.abs(food.getX() + biggerWidth / 2 - (heroX + heroHw)) < heroHw
					+ biggerWidth / 2
					&& Math.abs(food.getY() + biggerHeight / 2
							- (heroY + heroHh)) < biggerHeight / 2 + heroHh)
				hitType = 24;
			break;
		case 7:
			if (Math.abs(food.getX() + parachuteWidth / 2 - (heroX + heroHw)) < heroHw
					+ parachuteWidth / 2
					&& Math.abs(food.getY() + parachuteHeight / 2
							- (heroY + heroHh)) < parachuteHeight / 2 + heroHh)
				hitType = 25;
			break;
		}

		// Each radish or carrot hit steps combo: from 0 it climbs 1, 2 up to 8, falls 7 down to 1,
		// then climbs again from 2. Props leave it alone.
		if (hitType == 22 || hitType == 21) {
			if (comboRising) {
				combo += 1;
				if (combo >= 8) {
					combo = 8;
					comboRising = false;
				}
			} else {
				combo -= 1;
				if (combo <= 1) {
					combo = 1;
					comboRising = true;
				}
			}
		}
		return hitType;
	}

	/**
	 * Starts a run with empty lists and floor counters at 0; lastFloorY, floorGap, combo and
	 * comboRising keep their values.
	 */
	public void reset() {
		foods = new ArrayList();
		eaten = new ArrayList();
		lastFloor = 0;
		lastSpecialFloor = 0;
	}

	/**
	 * Scrolls every item in both lists by (dx, dy), then moves items between the lists across
	 * GameConfig.bottomLineY.
	 */
	public void update(float dx, float dy) {
		Iterator iterator;
		Food food;
		for (iterator = foods.iterator(); iterator.hasNext();) {
			food = (Food) iterator.next();
			food.move(dx, dy);
		}

		for (iterator = eaten.iterator(); iterator.hasNext();) {
			food = (Food) iterator.next();
			food.move(dx, dy);
		}

		// Foods whose bottom edge has reached the line are added to eaten and their indexes noted;
		// the array holds 100, and an index past that throws inside the try, so that item stays in
		// foods this call.
		int movedIndexes[] = new int[100];
		int foodHeight = 0;
		int movedCount = 0;
		int index = 0;
		for (Iterator iterator1 = foods.iterator(); iterator1.hasNext();) {
			Food food1 = (Food) iterator1.next();
			try {
				foodHeight = 0;
				// Type 3 and unlisted types keep height 0, so only their top y is compared.
				switch (food1.getType()) {
				case 1:
					foodHeight = radishHeight;
					break;

				case 2:
					foodHeight = carrotHeight;
					break;

				case 5:
					foodHeight = absorberHeight;
					break;

				case 6:
					foodHeight = biggerHeight;
					break;

				case 7:
					foodHeight = parachuteHeight;
					break;
				}
				if (foodHeight + food1.getY() >= GameConfig.bottomLineY) {
					movedIndexes[movedCount] = index;
					movedCount++;
					eaten.add(food1);
				}
			} catch (Exception e) {
				Log.e("===", "food mantanceList error!!!");
			}
			index++;
		}

		// Removal runs from the highest index down so each remove leaves the earlier noted indexes
		// valid.
		int last = movedCount - 1;
		for (int i = last; i >= 0; i--)
			foods.remove(movedIndexes[i]);

		// Eaten items whose bottom is back above the line return to foods; those at y of 1.5
		// screen heights or more are dropped. Up to 15 per call; past that the item stays in
		// eaten. Items moved in the first pass stay, as their bottom is still at or below the
		// line.
		int eatenHeight = 0;
		int returnedCount = 0;
		int returnedIndexes[] = new int[15];
		int position = 0;
		for (Iterator iterator2 = eaten.iterator(); iterator2.hasNext();) {
			Food eatenFood = (Food) iterator2.next();
			try {
				eatenHeight = 0;
				switch (eatenFood.getType()) {
				case 1:
					eatenHeight = radishHeight;
					break;

				case 2:
					eatenHeight = carrotHeight;
					break;

				case 5:
					eatenHeight = absorberHeight;
					break;

				case 6:
					eatenHeight = biggerHeight;
					break;

				case 7:
					eatenHeight = parachuteHeight;
					break;
				}
				if (eatenHeight + eatenFood.getY() < GameConfig.bottomLineY) {
					returnedIndexes[returnedCount] = position;
					returnedCount++;
					foods.add(eatenFood);
				} else if (eatenFood.getY() >= ScreenMetrics.height * 3 / 2) {
					returnedIndexes[returnedCount] = position;
					returnedCount++;
				}
			} catch (Exception e) {
				Log.e("===", "food mantanceList error!!!");
			}
			position++;
		}

		for (int i = returnedCount - 1; i >= 0; i--)
			eaten.remove(returnedIndexes[i]);

	}

	/**
	 * The index is a position in the list getEaten returns, so it must come from that same list.
	 */
	public void removeEatenAt(int index) {
		eaten.remove(index);
	}

	/**
	 * Copies each list while holding its monitor and draws the copies, eaten after foods so eaten
	 * items paint on top.
	 */
	public void draw(Canvas canvas) {
		ArrayList foodsClone;
		synchronized (foods) {
			foodsClone = new ArrayList(foods);
		}
		ArrayList eatenClone;
		synchronized (eaten) {
			eatenClone = new ArrayList(eaten);
		}
		drawFoodList(canvas, foodsClone);
		drawFoodList(canvas, eatenClone);
	}

	/**
	 * Acts only on types 1-3 whose y lies strictly between minY and maxY and within
	 * bounceRange. Speed splits along the offset: dx 30, dy -40, distance 50, speed 10 gives velX
	 * 6 with dirX -1 and velY 8 with dirY 1.
	 */
	public void applySideBounce(Food food, int type, float cx, float cy,
			float maxY, float minY) {
		float distance = 0.0F;
		float foodY = food.getY();
		// Items at or outside the open y band are left unchanged, as are types other than 1, 2 and
		// 3.
		if (foodY <= minY || foodY >= maxY)
			return;
		if (type != 2 && type != 1 && type != 3)
			return;
		float dx = 0.0F;
		float dy = 0.0F;
		switch (type) {
		case 1:
		case 3:
			// Offset from (cx, cy) to the item's centre, half sizes by integer division.
			dx = food.getX() + radishWidth / 2 - cx;
			dy = food.getY() + radishHeight / 2 - cy;
			break;

		case 2:
			dx = food.getX() + carrotWidth / 2 - cx;
			dy = food.getY() + carrotHeight / 2 - cy;
			break;
		}
		// Beyond GameConfig.bounceRange nothing changes. Within range the speed splits along the
		// unit offset; a positive component sets that direction to -1, a negative one to 1, and
		// the magnitude stays positive.
		distance = (float) Math.sqrt((dx * dx + dy * dy));
		if (distance > GameConfig.bounceRange)
			return;
		if (dy > 0.0F) {
			food.setDirY(-1);
			food.setVelY((dy * GameConfig.sideBounceSpeed) / distance);
		} else {
			food.setDirY(1);
			food.setVelY((-dy * GameConfig.sideBounceSpeed) / distance);
		}
		if (dx > 0.0F) {
			food.setDirX(-1);
			food.setVelX((GameConfig.sideBounceSpeed * dx) / distance);
		} else {
			food.setDirX(1);
			food.setVelX((GameConfig.sideBounceSpeed * -dx) / distance);
		}
	}

	public int getCombo() {
		return combo;
	}

	/**
	 * Like applySideBounce but only for type 3, with downBounceSpeed and the opposite sign rule: a
	 * positive offset component gives direction 1. Example: xDist -6, yDist 8, distance 10, speed
	 * 5 give velX 3 with dirX -1 and velY 4 with dirY 1.
	 */
	public void applyDownBounce(Food food, int type, float heroCx,
			float heroCy, float heroMaxY, float heroMinY) {
		float foodY = food.getY();
		if (type != 3 || foodY <= heroMinY || foodY >= heroMaxY) {
			return;
		} else {
			float xDist = food.getX() + radishWidth / 2 - heroCx;
			float yDist = food.getY() + radishHeight / 2 - heroCy;
			float distance = (float) Math.sqrt((xDist * xDist + yDist
					* yDist));
			if (distance > GameConfig.bounceRange)
				return;
			if (yDist > 0.0F) {
				food.setDirY(1);
				food.setVelY((yDist * GameConfig.downBounceSpeed) / distance);
			} else {
				food.setDirY(-1);
				food.setVelY((-yDist * GameConfig.downBounceSpeed) / distance);
			}
			if (xDist > 0.0F) {
				food.setDirX(1);
				food.setVelX((xDist * GameConfig.downBounceSpeed) / distance);
				return;
			} else {
				food.setDirX(-1);
				food.setVelX((-xDist * GameConfig.downBounceSpeed) / distance);
				return;
			}
		}
	}

	/**
	 * Returns the live list, not a copy; changes through it show up in update and draw.
	 */
	public List getEaten() {
		return eaten;
	}

	/**
	 * Empties both lists in place, so a list obtained from getEaten stays the one in use; floor
	 * counters are kept.
	 */
	public void clearAll() {
		eaten.clear();
		foods.clear();
	}

	/**
	 * Drops both lists; reset must run before any method that uses them again.
	 */
	public void release() {
		foods = null;
		eaten = null;
	}

}

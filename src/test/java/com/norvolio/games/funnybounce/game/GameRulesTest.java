/*
 * Checks game rules in PlateGenerator, PlateItem, FoodManager, FrameSequence and GameEvents
 * directly, without driving a game screen. setUp opens the help screen only so that screen
 * metrics, config and ThemeAssets exist, then builds a generator with a seeded Random. Collision
 * checks take a six-value hero track from the hero helper, and their integer results are compared
 * as they are returned. Private spawnPlate, jetActive, highestPlate and pool are reached by
 * reflection, so renaming them breaks these tests.
 */
package com.norvolio.games.funnybounce.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.media.SoundPool;

import com.norvolio.core.ScreenMetrics;
import com.norvolio.games.funnybounce.FrameSequence;
import com.norvolio.games.funnybounce.GameEvents;
import com.norvolio.games.funnybounce.GameState;
import com.norvolio.games.funnybounce.R;
import com.norvolio.games.funnybounce.ThemeAssets;
import com.norvolio.games.funnybounce.activity.GameHelpActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {
	private Activity activity;
	private PlateGenerator generator;

	@Before
	public void setUp() {
		GameState.instance = null;
		// any screen sets up the metrics, the config and the theme
		activity = Robolectric.buildActivity(GameHelpActivity.class).setup().get();
		// A fixed seed keeps plate placement the same on every run.
		generator = new PlateGenerator(activity, ThemeAssets.instance.loadBitmap("plate.png", 2), new Random(1), new Paint());
	}

	private static PlateItem item(int type, float x, float y, float width, float height) {
		// Builds an item of the given type with position and size set directly.
		PlateItem item = new PlateItem(3, type);
		item.setX(x);
		item.setY(y);
		item.setWidth(width);
		item.setHeight(height);
		return item;
	}

	// the hero's track: x, y, previous y, half width, height, half height
	private static float[] hero(float x, float y, float previousY) {
		// Half width and half height are 10 and height is 20 for every hero track.
		return new float[] { x, y, previousY, 10, 20, 10 };
	}

	@Test
	public void theHeroLandsFromAboveAndObstaclesHitOrAreStomped() {
		PlateItem plate = item(0, 100, 300, 60, 12);
		assertEquals(1, generator.checkPlateCollision(plate, 2, hero(110, 285, 270)));
		assertEquals(0, generator.checkPlateCollision(plate, 2, hero(110, 295, 305)));
		plate.setShape(0);
		plate.setSprite(Bitmap.createBitmap(60, 12, Bitmap.Config.ARGB_8888), 12, 20, 20);
		// With shape 0 and a sprite, the same plate reports 2.
		assertEquals(2, generator.checkPlateCollision(plate, 2, hero(115, 270, 260)));
		plate.setShape(2);
		// With shape 2, checkCarrotHit reports 6.
		assertEquals(6, generator.checkCarrotHit(plate, hero(115, 270, 260)));

		PlateItem bird = item(26, 100, 300, 30, 20);
		// A hero level with the bird, with y unchanged at 300, gets 4 when the first argument is 2
		// and 0 when it is 1.
		assertEquals(4, PlateGenerator.hitSpecialPlate(2, bird, hero(90, 300, 300)));
		assertEquals(0, PlateGenerator.hitSpecialPlate(1, bird, hero(90, 300, 300)));
		// Falling from 270 to 285 onto the bird gives 5, a stomp.
		assertEquals(5, PlateGenerator.hitSpecialPlate(2, bird, hero(95, 285, 270)));
		// The tall type-21 item spans the hero at 115, 300 and reports 11.
		assertEquals(11, PlateGenerator.hitSpecialPlate(2, item(21, 100, 250, 50, 120), hero(115, 300, 300)));
	}

	// a generator whose every nextFloat() is the given value
	private void generatorPicking(final float value, long seed) {
		// Only nextFloat is overridden. Other Random methods still draw from the seed, which is
		// why the seed changes the outcome.
		generator = new PlateGenerator(activity, ThemeAssets.instance.loadBitmap("plate.png", 2), new Random(seed) {
			@Override
			public float nextFloat() {
				return value;
			}
		}, new Paint());
	}

	// an obstacle on the floor, placed as generatePlates places it
	private void spawnObstacle(int floor) throws Exception {
		// getDeclaredMethod needs this exact parameter list and throws NoSuchMethodException if
		// spawnPlate's signature changes.
		Method spawn = PlateGenerator.class.getDeclaredMethod("spawnPlate", int.class, int.class, float.class, float.class, float.class);
		spawn.setAccessible(true);
		spawn.invoke(generator, 1, floor, 400f, 0f, 0f);
	}

	private Field generatorField(String name) throws Exception {
		Field field = PlateGenerator.class.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	@Test
	public void everyJetStartsARunOfTwoOrThreeRocks() throws Exception {
		// at floor 500, 0.61 picks a jet whenever no run is on
		generatorPicking(0.61f, 1);
		StringBuilder runs = new StringBuilder();
		// Twelve obstacles on floors 500 to 511, recording after each whether a jet run is on.
		for (int i = 0; i < 12; i++) {
			spawnObstacle(500 + i);
			runs.append(generatorField("jetActive").getBoolean(generator) ? 'J' : '.');
		}
		// J while a run is on: every run lasts 2 or 3 rocks, so it shows as "J." or "JJ."
		assertTrue(runs.toString(), runs.toString().matches("(J{1,2}\\.)+J*"));
	}

	@Test
	public void aTornadoMovesTheSpringPlateBelowItOutOfItsWay() throws Exception {
		// at floor 500, 0.4 picks a tornado
		generatorPicking(0.4f, 3);
		// A type-6 spring plate at floor 499, centred on screen and set as highestPlate so the
		// next spawn goes above it.
		PlateItem spring = new PlateItem(499, 6);
		spring.setFrames(new FrameSequence(3, 5, true));
		spring.setAnchorX(ScreenMetrics.screenWidth / 2);
		generator.getPlates().add(spring);
		generatorField("highestPlate").set(generator, spring);
		// One step before the tornado exists gives the spring's unaffected x.
		generator.updatePhysics(0, 0, 10000);
		float before = spring.getX();
		spawnObstacle(500);
		// The spawn replaces highestPlate, so the field now holds the new obstacle.
		PlateItem tornado = (PlateItem) generatorField("highestPlate").get(generator);
		assertEquals(21, tornado.getType());
		// with this seed the spring plate goes to the tornado's left and stays there
		generator.updatePhysics(0, 0, 10000);
		assertNotEquals(before, spring.getX(), 0);
		assertTrue(spring.getX() < tornado.getX());
	}

	@Test
	public void itemsMoveBetweenTheListsByTheirLifeAndSpringsRestAfterLanding() {
		PlateItem sideways = item(2, 100, 100, 60, 12);
		// Gives the item a seeded sideways motion, so the update must change its x.
		sideways.randomizeMove(new Random(1), 0.05f, 0.05f);
		generator.getPlates().add(sideways);
		// The update moves the item and transfers it from getPlates to getTopPlates.
		generator.updatePhysics(0, 600, 470);
		assertTrue(sideways.getX() != 100);
		assertTrue(generator.getTopPlates().contains(sideways));
		assertFalse(generator.getPlates().contains(sideways));

		// a rock past the lower limit leaves the game
		PlateItem rock = item(31, 0, 480, 24, 24);
		// The rock is placed straight into the top list, since that list is where removal past the
		// limit is checked.
		generator.getTopPlates().add(rock);
		generator.updatePhysics(0, 10, 470);
		assertFalse(generator.getTopPlates().contains(rock));

		PlateItem spring = item(3, 100, 200, 60, 12);
		spring.randomizeMove(new Random(1), 0.05f, 0.05f);
		spring.setDirY(-1);
		// Landing while moving up, dirY -1, compresses the spring.
		spring.land();
		spring.step(0, 100);
		// On the first step the spring stays compressed and y stays at 200.
		assertTrue(spring.isSpringCompressed());
		assertEquals(200, spring.getY(), 0);
		spring.step(0, 100);
		spring.step(0, 100);
		// Two steps later it is released and has risen above 200.
		assertFalse(spring.isSpringCompressed());
		assertTrue(spring.getY() < 200);
	}

	@Test
	public void eatingBuildsABouncingComboAndPushedFoodFliesOff() {
		FoodManager foods = new FoodManager(new Random(1));
		// reset prepares the combo and lists before the first hit.
		foods.reset();
		Food radish = new Food(100, 100, 1);
		radish.setType(1);
		int[] combos = new int[10];
		for (int i = 0; i < combos.length; i++) {
			// Each hit on the same radish returns 21.
			assertEquals(21, foods.checkHit(radish, 1, hero(95, 95, 95)));
			combos[i] = foods.getCombo();
		}
		// The combo climbs from 1 to 8, then turns back down to 7 and 6.
		assertEquals("[1, 2, 3, 4, 5, 6, 7, 8, 7, 6]", java.util.Arrays.toString(combos));
		// A hero far from the food misses and gets 0.
		assertEquals(0, foods.checkHit(radish, 1, hero(300, 300, 300)));

		Food loose = new Food(100, 100, 1);
		loose.setType(3);
		foods.getEaten().add(loose);
		// A food in the eaten list is pushed by applyDownBounce; the next update moves it right
		// and down.
		foods.applyDownBounce(loose, 3, 90, 90, 150, 50);
		foods.update(0, 0);
		assertTrue(loose.getX() > 100);
		assertTrue(loose.getY() > 100);
	}

	@Test
	public void aSpinePlateRestsThenTurnsThroughItsFrames() {
		FrameSequence spin = new FrameSequence(2, 200, 300);
		int[] frames = new int[301];
		for (int i = 0; i <= 300; i++) {
			frames[i] = spin.getFrameIndex();
			spin.step();
		}
		// With these arguments the plate rests on frame 0 for 200 steps, shows 1 and then 2 until
		// step 299, and is back at frame 0 at step 300.
		assertEquals(0, frames[199]);
		assertEquals(1, frames[200]);
		assertEquals(2, frames[299]);
		assertEquals(0, frames[300]);
	}

	@Test
	public void musicPlaysOnlyWhileItIsOnAndSoundsPlay() throws Exception {
		// a menu opened by another test may have left its track on
		GameEvents.stopMusic(0);
		GameState.instance.musicOn = true;
		GameEvents.startMusic(1);
		// stopMusic reports true only once; the second call finds nothing playing.
		assertTrue(GameEvents.stopMusic(1));
		assertFalse(GameEvents.stopMusic(1));
		GameEvents.triggerBonus(2);
		GameEvents.triggerWarning(2);
		// The bonus and warning triggers do not leave track 2 playing.
		assertFalse(GameEvents.stopMusic(2));
		GameState.instance.musicOn = false;
		GameEvents.startMusic(0);
		// With music off, startMusic plays nothing.
		assertFalse(GameEvents.stopMusic(0));

		GameEvents.playSound(0);
		GameEvents.triggerEffect(8);
		Field pool = GameEvents.class.getDeclaredField("pool");
		pool.setAccessible(true);
		// The private static pool is read by reflection to confirm the click and hit sounds were
		// played.
		assertTrue(shadowOf((SoundPool) pool.get(null)).wasResourcePlayed(R.raw.click));
		assertTrue(shadowOf((SoundPool) pool.get(null)).wasResourcePlayed(R.raw.hit));
	}
}

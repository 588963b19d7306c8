/*
 * Robolectric tests that drive GamePlayActivity and its GamePlayScreen surface through touch,
 * buttons, the back key and window focus. Each test clears the shared GameState, builds the
 * activity and starts the surface by hand. It then checks GameState.instance, private screen
 * fields read by reflection, and which activity was started for a result with what request code.
 * Answers are fed back with receiveResult to check how each result resumes or restarts the game.
 * Hero position changes while a test sleeps, so checks wait in real time.
 */
package com.norvolio.games.funnybounce.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.norvolio.core.ScreenMetrics;
import com.norvolio.games.funnybounce.GameConfig;
import com.norvolio.games.funnybounce.GameEvents;
import com.norvolio.games.funnybounce.GameState;
import com.norvolio.games.funnybounce.R;
import com.norvolio.games.funnybounce.activity.GameOverActivity;
import com.norvolio.games.funnybounce.activity.GamePauseActivity;
import com.norvolio.games.funnybounce.activity.GamePlayActivity;
import com.norvolio.games.funnybounce.activity.GameQuitConfirmationActivity;
import com.norvolio.games.funnybounce.game.PlateGenerator;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GamePlayScreenTest {
	private ActivityController<GamePlayActivity> controller;
	private GamePlayActivity activity;
	private GamePlayScreen screen;

	@Before
	public void setUp() {
		// GameState.instance is static and outlives a test, so it is cleared here and the launch
		// in play must fill it again before any assertion reads it.
		GameState.instance = null;
	}

	@After
	public void tearDown() {
		// Only tests that reached play have a screen; destroying its surface keeps whatever
		// surfaceCreated started from running into the next test.
		if (screen != null) {
			screen.surfaceDestroyed(screen.getHolder());
		}
	}

	// opens the game and starts its surface the way the window does
	private void play(Intent intent) {
		controller = Robolectric.buildActivity(GamePlayActivity.class, intent).setup();
		activity = controller.get();
		screen = activity.findViewById(R.id.gameplaysurfaceview);
		// Tests read the screen's fields only after this call.
		screen.surfaceCreated(screen.getHolder());
	}

	private static Object field(Object target, String name) throws Exception {
		// The field is always looked up on GamePlayScreen, whatever target is; renaming a private
		// field there makes getDeclaredField throw and fails the test.
		Field field = GamePlayScreen.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}

	// idles the main looper until the activity starts another one for a result, or time runs out
	private ShadowActivity.IntentForResult waitForStart(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			// Idling runs main-thread tasks already queued, so an activity start posted there is
			// recorded before it is checked.
			shadowOf(Looper.getMainLooper()).idle();
			ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
			if (started != null) {
				return started;
			}
			// Polls every 20 ms, so a 5000 ms wait is about 250 rounds; on timeout the null return
			// is what the immortal-hero test expects.
			Thread.sleep(20);
		}
		return null;
	}

	private float heroX() throws Exception {
		// Locks the screen object so this read does not interleave with code that updates the hero
		// under the same lock.
		synchronized (screen) {
			return (Float) field(screen, "heroX");
		}
	}

	private void clearLevel() throws Exception {
		synchronized (screen) {
			((PlateGenerator) field(screen, "plateGenerator")).clearPlates();
		}
	}

	@Test
	public void theHeroIsSteeredAndFallingOffTheBottomEndsTheGameWithItsScore() throws Exception {
		play(new Intent());
		Thread.sleep(200);
		// 2 is the state every test checks after a start, resume or replay.
		assertEquals(2, GameState.instance.state);
		assertTrue(((PlateGenerator) field(screen, "plateGenerator")).getPlates().size() > 10);
		float x = heroX();
		// A press at x = 1, y = 100 is near the left edge, and the hero's x is expected to drop.
		screen.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 100, 0));
		Thread.sleep(200);
		assertTrue(heroX() < x);
		// without plates below, the hero falls off the bottom
		clearLevel();
		// Gives the fall up to five seconds before the game-over screen must have been started
		// with request code 3.
		ShadowActivity.IntentForResult over = waitForStart(5000);
		assertEquals(3, over.requestCode);
		assertEquals(GameOverActivity.class.getName(), over.intent.getComponent().getClassName());
		assertTrue(over.intent.hasExtra("score"));
		assertTrue(GameState.instance.isOver());
		// Replay on the game-over screen answers RESULT_OK: a new game
		shadowOf(activity).receiveResult(over.intent, Activity.RESULT_OK, null);
		assertEquals(2, GameState.instance.state);
		assertTrue(((PlateGenerator) field(screen, "plateGenerator")).getPlates().size() > 10);
	}

	@Test
	public void anImmortalHeroBouncesBackUp() throws Exception {
		// With notDead set to 1, clearing every plate must start nothing for two seconds and leave
		// the game running.
		play(new Intent().putExtra("notDead", 1));
		clearLevel();
		assertNull(waitForStart(2000));
		assertFalse(GameState.instance.isOver());
	}

	@Test
	public void pauseKeepsTheGameWhereItWasUntilResumed() throws Exception {
		play(new Intent());
		Thread.sleep(200);
		activity.findViewById(R.id.bPause).performClick();
		assertTrue(GameState.instance.isPaused());
		// The pause screen must already be requested within 100 ms of the click.
		ShadowActivity.IntentForResult pause = waitForStart(100);
		assertEquals(1, pause.requestCode);
		assertEquals(GamePauseActivity.class.getName(), pause.intent.getComponent().getClassName());
		float y = (Float) field(screen, "heroY");
		Thread.sleep(300);
		// A delta of 0 demands the exact same heroY after 300 ms while paused.
		assertEquals(y, (Float) field(screen, "heroY"), 0f);
		shadowOf(activity).receiveResult(pause.intent, Activity.RESULT_OK, null);
		assertEquals(2, GameState.instance.state);
		Thread.sleep(300);
		// Once resumed with RESULT_OK, heroY must move within 300 ms.
		assertNotEquals(y, (Float) field(screen, "heroY"), 0f);

		// losing the window pauses, regaining it resumes
		activity.onWindowFocusChanged(false);
		assertTrue(GameState.instance.isPaused());
		activity.onWindowFocusChanged(true);
		assertEquals(2, GameState.instance.state);

		// the pause screen's music button flips the setting; Resume plays the game track again
		GamePauseActivity pauseScreen = Robolectric.buildActivity(GamePauseActivity.class).setup().get();
		pauseScreen.findViewById(R.id.bMusic).performClick();
		assertFalse(GameState.instance.musicOn);
		pauseScreen.findViewById(R.id.bMusic).performClick();
		assertTrue(GameState.instance.musicOn);
		pauseScreen.findViewById(R.id.bResume).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(pauseScreen).getResultCode());
		assertTrue(GameEvents.stopMusic(1));
	}

	@Test
	public void theMusicButtonStopsTheGameTracks() throws Exception {
		play(new Intent());
		GameEvents.triggerBonus(2);
		activity.findViewById(R.id.bMusic).performClick();
		assertFalse(GameState.instance.musicOn);
		assertFalse(GameEvents.stopMusic(1));
		assertFalse(GameEvents.stopMusic(2));
	}

	@Test
	public void quittingOpensThePostGameMenuAndCancelResumes() throws Exception {
		play(new Intent());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(GameState.instance.isPaused());
		ShadowActivity.IntentForResult quit = waitForStart(100);
		assertEquals(5, quit.requestCode);
		assertEquals(GameQuitConfirmationActivity.class.getName(), quit.intent.getComponent().getClassName());
		shadowOf(activity).receiveResult(quit.intent, Activity.RESULT_CANCELED, null);
		assertEquals(2, GameState.instance.state);

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// A second back press; confirming with RESULT_OK ends the game and then opens the
		// post-game menu under request code 4.
		shadowOf(activity).receiveResult(waitForStart(100).intent, Activity.RESULT_OK, null);
		assertTrue(GameState.instance.isOver());
		ShadowActivity.IntentForResult menu = waitForStart(100);
		assertEquals(4, menu.requestCode);
		// The menu is told a game was played through the played extra.
		assertTrue(menu.intent.getBooleanExtra("played", false));
		// Play on the post-game menu answers RESULT_CANCELED: a new game
		shadowOf(activity).receiveResult(menu.intent, Activity.RESULT_CANCELED, null);
		assertEquals(2, GameState.instance.state);
	}

	@Test
	public void aReceivedAdGetsRoomBelowTheGame() throws Exception {
		play(new Intent());
		// Runs the ad view's posted received answer, after which the view is black and the game
		// height shrinks by GameConfig.adHeight.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Color.BLACK, ((ColorDrawable) activity.findViewById(R.id.adView).getBackground()).getColor());
		assertEquals(ScreenMetrics.screenHeight - GameConfig.adHeight, field(screen, "viewHeight"));
	}
}

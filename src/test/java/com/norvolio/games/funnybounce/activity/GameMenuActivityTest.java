/*
 * Drives GameMenuActivity through Robolectric and checks its buttons, ad, music toggle, saved
 * music setting and the screens each button starts. Every test clears the static GameState first,
 * and opening a menu fills it again. Started screens are read from the shadow's queue of started
 * intents. The back key ends the process, so that test installs a SecurityManager that turns the
 * exit into an exception and restores the old one afterwards.
 */
package com.norvolio.games.funnybounce.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norvolio.core.AdBannerListener;
import com.norvolio.games.funnybounce.GameEvents;
import com.norvolio.games.funnybounce.GameState;
import com.norvolio.games.funnybounce.R;

import java.security.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameMenuActivityTest {
	@Before
	public void setUp() {
		// GameState.instance is static and outlives each test. Clearing it keeps one test's music
		// setting from reaching the next.
		GameState.instance = null;
	}

	private static GameMenuActivity openMenu() {
		return Robolectric.buildActivity(GameMenuActivity.class).setup().get();
	}

	private static String nextScreen(GameMenuActivity menu) {
		// getNextStartedActivity removes the intent it returns. Each check below therefore sees
		// only the screen started by the click just before it.
		return shadowOf(menu).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void theMenuOpensWithItsButtonsAnAdAndItsMusic() {
		GameMenuActivity menu = openMenu();
		int[] buttons = { R.id.bPlay, R.id.bHighScore, R.id.bHelp, R.id.bMoreGames, R.id.recommandGame, R.id.bMusic2 };
		for (int id : buttons) {
			assertEquals(View.VISIBLE, menu.findViewById(id).getVisibility());
		}
		// Running queued main-looper tasks lets the ad callback log before the log check.
		shadowOf(Looper.getMainLooper()).idle();
		// AdBannerListener logs the received ad
		assertFalse(ShadowLog.getLogsForTag("$$$$").isEmpty());
		assertTrue(GameEvents.stopMusic(0));
		// a layout without an ad view gets no ad
		new AdBannerListener().attachTo(null);
	}

	@Test
	public void theMusicButtonFlipsMusicAndBackSavesItForTheNextStart() {
		GameMenuActivity menu = openMenu();
		ImageButton music = menu.findViewById(R.id.bMusic2);
		music.performClick();
		assertFalse(GameState.instance.musicOn);
		assertEquals(R.drawable.btn_music_off, shadowOf(music.getDrawable()).getCreatedFromResId());
		assertFalse(GameEvents.stopMusic(0));

		// Back saves the setting and ends the process, which is stopped here
		SecurityManager previous = System.getSecurityManager();
		// Every permission is allowed so the test runs on, but System.exit throws, which brings
		// the exit back to this catch.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit");
			}
		});
		try {
			menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			// Reaching this line means the back key returned without exiting.
			fail();
		} catch (SecurityException e) {
			// the exit was reached
		} finally {
			// Restored in finally so later tests run without the throwing manager.
			System.setSecurityManager(previous);
		}
		assertFalse(menu.getSharedPreferences("funnybounce", Context.MODE_PRIVATE).getBoolean("musicStatus", true));
		// A fresh menu must read "musicStatus" from prefs, so the off setting survives a restart.
		GameState.instance = null;
		openMenu();
		assertFalse(GameState.instance.musicOn);
	}

	@Test
	public void playStartsAGameAndHoldingItThreeSecondsAnImmortalOne() throws Exception {
		GameMenuActivity menu = openMenu();
		menu.findViewById(R.id.bPlay).performClick();
		Intent game = shadowOf(menu).getNextStartedActivity();
		assertEquals(GamePlayActivity.class.getName(), game.getComponent().getClassName());
		assertFalse(game.hasExtra("notDead"));
		assertTrue(menu.isFinishing());

		menu = openMenu();
		View play = menu.findViewById(R.id.bPlay);
		// Both events carry event time 0, so the hold is measured by the clock between the calls.
		// The 3100 ms sleep exceeds the three seconds needed.
		menu.onTouch(play, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Thread.sleep(3100);
		menu.onTouch(play, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		play.performClick();
		// After a long enough hold, the click starts the game with notDead set to 1.
		assertEquals(1, shadowOf(menu).getNextStartedActivity().getIntExtra("notDead", 0));
	}

	@Test
	public void helpScoresAndMoreGamesOpenTheirScreens() {
		GameMenuActivity menu = openMenu();
		menu.findViewById(R.id.bHelp).performClick();
		assertEquals(GameHelpActivity.class.getName(), nextScreen(menu));
		menu.findViewById(R.id.bHighScore).performClick();
		assertEquals(GameHighScoreActivity.class.getName(), nextScreen(menu));
		menu.findViewById(R.id.bMoreGames).performClick();
		assertEquals(GameMoreGamesActivity.class.getName(), nextScreen(menu));

		GameHelpActivity help = Robolectric.buildActivity(GameHelpActivity.class).setup().get();
		// The help screen text is checked for a word from the game's help content.
		assertTrue(((TextView) help.findViewById(R.id.txtHelp)).getText().toString().contains("radish"));
	}
}

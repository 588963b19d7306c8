package com.norvolio.games.funnybounce.screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvolio.core.ScreenMetrics;
import com.norvolio.games.funnybounce.GameConfig;
import com.norvolio.games.funnybounce.GameEvents;
import com.norvolio.games.funnybounce.GameState;
import com.norvolio.games.funnybounce.RenderThread;
import com.norvolio.games.funnybounce.ThemeAssets;
import com.norvolio.games.funnybounce.Updatable;
import com.norvolio.games.funnybounce.UpdateThread;
import com.norvolio.games.funnybounce.activity.GameOverActivity;
import com.norvolio.games.funnybounce.game.Food;
import com.norvolio.games.funnybounce.game.FoodManager;
import com.norvolio.games.funnybounce.game.PlateGenerator;
import com.norvolio.games.funnybounce.game.PlateItem;

import java.util.List;
import java.util.Random;

/**
 * The game: the hero bounces up the level that PlateGenerator and FoodManager build, steered by
 * touching the left or right half. State 2 is playing and 1 a flight (jet, balloon, headpiece or
 * tornado) in which obstacles don't hit and the game can't be paused.
 */
public final class GamePlayScreen extends SurfaceView implements SurfaceHolder.Callback {
	// px per ms and px per ms squared on a 480 px high screen
	private static final float GRAVITY = 0.0012f;
	private static final float ITEM_GRAVITY = 0.0003f;
	private static final float JUMP_SPEED = 0.55f;
	private static final float STEER_SPEED = 0.25f;

	public boolean notDead = false;
	private int viewHeight = ScreenMetrics.screenHeight;
	private PlateGenerator plateGenerator;
	private FoodManager foodManager;
	private Random random;
	private Paint paint;
	private Bitmap heroImage;
	private UpdateThread updateThread;
	private RenderThread renderThread;
	private TextView txtHighestScore;
	private ImageView ivGloden;

	private float heroX;
	private float heroY;
	private float heroWidth;
	private float heroHeight;
	private float velY;
	private int steer;
	private float slide;
	private float flightSpeed;
	private float flightTime;
	private float absorberTime;
	private float biggerTime;
	private float parachuteTime;
	private float[] track = new float[6];
	private float sizeScale = ScreenMetrics.screenHeight / 480f;

	private float plateTopY;
	private float foodTopY;
	private float climbed;
	private int level;
	private int score;
	private int bestScore;
	private boolean goldShown;
	private long lastTime;

	private Updatable hero = new Updatable() {
		/**
		 * Moves the hero by the time since the last update, at most 50 ms; the first update
		 * after a pause only takes the time.
		 */
		@Override
		public void update(long time) {
			synchronized (GamePlayScreen.this) {
				float elapsed = lastTime == 0 ? 0 : Math.min(50, time - lastTime);
				lastTime = time;
				moveHero(elapsed);
				plateGenerator.updatePhysics(ITEM_GRAVITY * sizeScale, (long) elapsed, viewHeight + 2 * GameConfig.floorHeight);
				hitItems(plateGenerator.getPlates(), false);
				hitItems(plateGenerator.getTopPlates(), true);
				hitFoods();
			}
		}

		@Override
		public void postUpdate() {
			synchronized (GamePlayScreen.this) {
				scroll();
				checkFall();
			}
		}

		@Override
		public void pause() {
			lastTime = 0;
		}
	};

	public GamePlayScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
		setFocusable(true);
	}

	/**
	 * Builds the level once; a surface made again after a pause keeps it.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		synchronized (this) {
			if (plateGenerator == null) {
				random = new Random();
				paint = new Paint();
				paint.setColor(Color.WHITE);
				paint.setTextSize(20 * ScreenMetrics.density);
				paint.setAntiAlias(true);
				plateGenerator = new PlateGenerator((Activity) getContext(), ThemeAssets.instance.loadBitmap("plate.png", 2), random, paint);
				foodManager = new FoodManager(random);
				heroImage = ThemeAssets.instance.loadBitmap("hero.png", 2);
				newGame();
				GameState.instance.addListener(hero);
			}
		}
		updateThread = new UpdateThread(this);
		renderThread = new RenderThread(holder, this);
		updateThread.setRunning(true);
		renderThread.setRunning(true);
		updateThread.start();
		renderThread.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		endThreads();
	}

	private void endThreads() {
		if (updateThread == null) {
			return;
		}
		updateThread.setRunning(false);
		renderThread.setRunning(false);
		try {
			updateThread.join();
			renderThread.join();
		} catch (InterruptedException e) {
			// the threads end by themselves
		}
		updateThread = null;
		renderThread = null;
	}

	/**
	 * A fresh level with the hero bouncing off the middle start plate.
	 */
	private void newGame() {
		int offset = ScreenMetrics.screenHeight - viewHeight;
		plateGenerator.clearPlates();
		plateGenerator.resetLevel(offset);
		foodManager.reset();
		// resetLevel's top floor is floor visibleFloors, one floor height each
		plateTopY = ScreenMetrics.screenHeight - (ScreenMetrics.screenHeight / GameConfig.floorHeight) * GameConfig.floorHeight - offset;
		plateTopY = plateGenerator.generatePlates(1, plateTopY, false);
		foodTopY = foodManager.buildFloors(1, viewHeight - 3 * GameConfig.floorSpacing);
		heroWidth = heroImage.getWidth();
		heroHeight = heroImage.getHeight();
		heroX = ScreenMetrics.screenWidth / 2 - heroWidth / 2;
		heroY = ScreenMetrics.screenHeight - 3 * GameConfig.floorHeight - offset - heroHeight;
		velY = -JUMP_SPEED * sizeScale;
		steer = 0;
		slide = 0;
		flightTime = 0;
		absorberTime = 0;
		biggerTime = 0;
		parachuteTime = 0;
		climbed = 0;
		level = 1;
		score = 0;
		goldShown = false;
		lastTime = 0;
		GameState.instance.state = 2;
		if (GameState.instance.musicOn) {
			GameEvents.startMusic(1);
		}
	}

	public final void update(long time) {
		synchronized (this) {
			if (GameState.instance.isOver()) {
				// the level goes on moving behind the game-over screen
				if (plateGenerator != null && GameState.instance.state != -3) {
					plateGenerator.advancePlates(ITEM_GRAVITY * sizeScale, 10);
				}
				return;
			}
			if (GameState.instance.isPaused()) {
				return;
			}
		}
		GameState.instance.tick(time);
	}

	private void moveHero(float elapsed) {
		float gravity = GRAVITY * sizeScale;
		if (flightTime > 0) {
			flightTime -= elapsed;
			velY = -flightSpeed;
			if (flightTime <= 0) {
				GameState.instance.state = 2;
			}
		} else {
			velY += gravity * elapsed;
			// the parachute holds the fall at a fifth of a jump
			if (parachuteTime > 0 && velY > JUMP_SPEED * sizeScale / 5) {
				velY = JUMP_SPEED * sizeScale / 5;
			}
		}
		absorberTime -= elapsed;
		biggerTime -= elapsed;
		parachuteTime -= elapsed;
		float size = biggerTime > 0 ? 1.5f : 1f;
		heroWidth = heroImage.getWidth() * size;
		heroHeight = heroImage.getHeight() * size;
		track[2] = heroY;
		heroY += velY * elapsed;
		heroX += (steer * STEER_SPEED * sizeScale + slide) * elapsed;
		slide *= 0.95f;
		heroX = Math.max(0, Math.min(ScreenMetrics.screenWidth - heroWidth, heroX));
		track[0] = heroX;
		track[1] = heroY;
		track[3] = heroWidth / 2;
		track[4] = heroHeight;
		track[5] = heroHeight / 2;
	}

	/**
	 * Tests every item of the list; in a flight only carrots and stomps count. Items that are gone
	 * leave the list afterwards.
	 */
	private void hitItems(List items, boolean top) {
		int[] gone = new int[items.size()];
		int count = 0;
		for (int i = 0; i < items.size(); i++) {
			PlateItem item = (PlateItem) items.get(i);
			int action;
			if (GameState.instance.state == 1) {
				action = plateGenerator.checkCarrotHit(item, track);
				if (action == 0) {
					action = PlateGenerator.hitSpecialPlate(1, item, track);
				}
			} else {
				action = plateGenerator.checkPlateCollision(item, GameState.instance.state, track);
			}
			if (action != 0 && act(action, item)) {
				gone[count++] = i;
			}
		}
		if (top) {
			plateGenerator.removeTopPlates(gone, count - 1);
		} else {
			plateGenerator.removePlates(gone, count - 1);
		}
	}

	/**
	 * Answers an action code; returns whether the item is gone.
	 */
	private boolean act(int action, PlateItem item) {
		float jump = JUMP_SPEED * sizeScale * (absorberTime > 0 ? 1.3f : 1f);
		switch (action) {
		case 1:
			velY = -jump;
			GameEvents.triggerEffect(1);
			// a breaking plate breaks and a once-only plate goes
			return item.getType() == 1 || item.getType() == 4;
		case 2:
		case 3:
			velY = -jump * (action == 2 ? 1.6f : 2.2f);
			item.getAnim().play();
			GameEvents.triggerEffect(action);
			return false;
		case 4:
			velY = jump / 2;
			return false;
		case 5:
			velY = -jump;
			if (item.isSwaying()) {
				item.setShape(-1);
				return false;
			}
			return true;
		case 6:
			score += 50 * Math.max(1, foodManager.getCombo());
			item.setShape(-1);
			GameEvents.triggerEffect(6);
			return false;
		case 7:
			fly(0.3f, 3000);
			item.setShape(-1);
			return false;
		case 8:
			fly(1.2f, 2000);
			item.setShape(-1);
			return false;
		case 9:
			fly(0.7f, 2500);
			item.setShape(-1);
			return false;
		case 10:
			// the hero slips off the peel and falls
			velY = jump / 4;
			slide = (random.nextBoolean() ? 1 : -1) * STEER_SPEED * sizeScale;
			item.setShape(-1);
			GameEvents.triggerEffect(10);
			return false;
		case 11:
			fly(1.0f, 1500);
			return false;
		}
		return false;
	}

	private void fly(float speed, float time) {
		flightSpeed = speed * sizeScale;
		flightTime = time;
		GameState.instance.state = 1;
		GameEvents.triggerBonus(1);
	}

	/**
	 * Eats what the hero touches; in a flight foods are pushed aside, and falling pushes the
	 * loose radishes down.
	 */
	private void hitFoods() {
		List eaten = foodManager.getEaten();
		float cx = heroX + heroWidth / 2;
		float cy = heroY + heroHeight / 2;
		float range = GameConfig.bounceRange;
		for (int i = eaten.size() - 1; i >= 0; i--) {
			Food food = (Food) eaten.get(i);
			if (GameState.instance.state == 1) {
				foodManager.applySideBounce(food, food.getType(), cx, cy, cy + range, cy - range);
			} else if (velY > 0) {
				foodManager.applyDownBounce(food, food.getType(), cx, cy, cy + range, cy - range);
			}
			int hit = foodManager.checkHit(food, food.getType(), track);
			if (hit == 0) {
				continue;
			}
			foodManager.removeEatenAt(i);
			switch (hit) {
			case 21:
				score += 10 * foodManager.getCombo();
				break;
			case 22:
				score += 50 * foodManager.getCombo();
				break;
			case 23:
				absorberTime = 10000;
				break;
			case 24:
				biggerTime = 10000;
				break;
			case 25:
				parachuteTime = 10000;
				break;
			}
			GameEvents.triggerEffect(hit);
		}
		if (score > bestScore && !goldShown && ivGloden != null) {
			goldShown = true;
			post(new Runnable() {
				public void run() {
					ivGloden.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	/**
	 * Above the scroll line the world moves down instead of the hero; what comes into view is
	 * built and what has left the bottom is removed.
	 */
	private void scroll() {
		float dy = 0;
		float line = viewHeight * 0.4f;
		if (heroY < line) {
			dy = line - heroY;
			heroY = line;
			climbed += dy;
			level = (int) (climbed / GameConfig.floorHeight) + 1;
			moveItems(plateGenerator.getPlates(), dy);
			moveItems(plateGenerator.getTopPlates(), dy);
			plateTopY += dy;
			foodTopY += dy;
		}
		foodManager.update(0, dy);
		plateTopY = plateGenerator.generatePlates(level, plateTopY, false);
		foodTopY = foodManager.buildFloors(level, foodTopY);
		List plates = plateGenerator.getPlates();
		int[] gone = new int[plates.size()];
		int count = 0;
		for (int i = 0; i < plates.size(); i++) {
			if (((PlateItem) plates.get(i)).getY() > viewHeight) {
				gone[count++] = i;
			}
		}
		plateGenerator.removePlates(gone, count - 1);
	}

	private static void moveItems(List items, float dy) {
		for (int i = 0; i < items.size(); i++) {
			PlateItem item = (PlateItem) items.get(i);
			item.setY(item.getY() + dy);
		}
	}

	/**
	 * Falling below the view ends the game, or bounces the hero back up when it can't die.
	 */
	private void checkFall() {
		if (heroY <= viewHeight) {
			return;
		}
		if (notDead) {
			heroY = viewHeight - heroHeight;
			velY = -2 * JUMP_SPEED * sizeScale;
			return;
		}
		GameState.instance.state = -1;
		GameEvents.stopMusic(1);
		GameEvents.stopMusic(2);
		final int finalScore = score;
		post(new Runnable() {
			public void run() {
				Activity activity = (Activity) getContext();
				Intent intent = new Intent(activity, GameOverActivity.class);
				intent.putExtra("score", finalScore);
				activity.startActivityForResult(intent, 3);
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			steer = 0;
		} else {
			steer = event.getX() < getWidth() / 2 ? -1 : 1;
		}
		return true;
	}

	@Override
	public void draw(Canvas canvas) {
		synchronized (this) {
			// the view itself draws nothing before the level is built
			if (plateGenerator == null) {
				return;
			}
			canvas.drawColor(Color.rgb(120, 190, 240));
			plateGenerator.draw(canvas);
			foodManager.draw(canvas);
			canvas.save();
			canvas.scale(heroWidth / heroImage.getWidth(), heroHeight / heroImage.getHeight(), heroX, heroY);
			canvas.drawBitmap(heroImage, heroX, heroY, null);
			canvas.restore();
			canvas.drawText(String.valueOf(score), 10 * ScreenMetrics.density, 30 * ScreenMetrics.density, paint);
		}
	}

	/**
	 * Shows the best stored score; the gold mark shows once the running score passes it.
	 */
	public final void setScoreViews(TextView txtHighestScore, ImageView ivGloden) {
		this.txtHighestScore = txtHighestScore;
		this.ivGloden = ivGloden;
		showBestScore();
	}

	private void showBestScore() {
		bestScore = getContext().getSharedPreferences("funnybounce", Context.MODE_PRIVATE).getInt("highScore", 0);
		txtHighestScore.setText(String.valueOf(bestScore));
		ivGloden.setVisibility(View.INVISIBLE);
	}

	public final void setViewHeight(int height) {
		viewHeight = height;
	}

	public final void restart(Activity activity) {
		synchronized (this) {
			newGame();
		}
		showBestScore();
	}

	/**
	 * Ends the threads and frees the level.
	 */
	public final void stop() {
		GameState.instance.state = -3;
		endThreads();
		GameState.instance.listeners.remove(hero);
		if (plateGenerator != null) {
			plateGenerator.recycleBitmaps();
			foodManager.release();
			plateGenerator = null;
		}
	}
}

package com.norvolio.games.funnybounce;

import com.norvolio.core.AdState;
import com.norvolio.core.ScreenMetrics;

/**
 * Sizes and rules of the game. Sizes are in pixels for a 320 x 480 px screen and are scaled to
 * this screen by init(), which must run after ScreenMetrics.init.
 */
public final class GameConfig {
	public static int floorHeight;
	public static int floorSpacing;
	public static int foodSpacing;
	public static int patternRadius;
	public static int narrowPatternRadius;
	public static int startY;
	public static int floorSpawnY;
	public static int bottomLineY;
	public static float bounceRange;
	public static float sideBounceSpeed;
	public static float downBounceSpeed;
	// ms an item moves before it joins the top list
	public static int minLife = 500;
	public static int referenceHeight;
	public static int propFloorInterval = 40;
	// ticks a spine plate rests on frame 0, and the ticks of one whole spin
	public static int spinStart = 200;
	public static int spinLoop = 300;
	public static int adHeight;
	public static AdState recommendedGame = new AdState();

	public static void init() {
		float sx = ScreenMetrics.screenWidth / 320f;
		float sy = ScreenMetrics.screenHeight / 480f;
		floorHeight = (int) (24 * sy);
		floorSpacing = floorHeight;
		foodSpacing = (int) (30 * sx);
		patternRadius = (int) (80 * sx);
		narrowPatternRadius = (int) (50 * sx);
		// floors are built up to two floors above the top edge
		startY = -2 * floorHeight;
		floorSpawnY = -2 * floorSpacing;
		// foods below the top edge are hit-tested
		bottomLineY = 0;
		bounceRange = 60 * sy;
		sideBounceSpeed = 6 * sy;
		downBounceSpeed = 4 * sy;
		// a screen 320 dp or taller counts one reference height
		referenceHeight = (int) (320 * ScreenMetrics.density);
		adHeight = (int) (50 * ScreenMetrics.density);
	}
}

package com.norvolio.games.funnybounce.game;

import com.norvolio.core.ScreenMetrics;

import java.util.Random;

/**
 * A radish, carrot or prop placed by FoodManager; y is its top edge.
 */
public final class Food {
	private float x;
	private float y;
	private int floor;
	private int type;
	private boolean flipped;
	private int dirX;
	private int dirY;
	private float velX;
	private float velY;

	public Food(float x, float y, int floor) {
		this.x = x;
		this.y = y;
		this.floor = floor;
	}

	/**
	 * Moves by the scroll plus its own flight: dx 0, dy 5 with dirY -1 and velY 8 moves y by -3.
	 */
	public final void move(float dx, float dy) {
		x += dx + dirX * velX;
		y += dy + dirY * velY;
	}

	/**
	 * Puts the food at a random x where an item of the given width stays on screen.
	 */
	public final void randomizeX(Random random, int width) {
		x = random.nextInt(ScreenMetrics.width - width + 1);
	}

	public final float getX() {
		return x;
	}

	public final float getY() {
		return y;
	}

	public final void setY(float y) {
		this.y = y;
	}

	public final int getFloor() {
		return floor;
	}

	public final int getType() {
		return type;
	}

	public final void setType(int type) {
		this.type = type;
	}

	public final void setFlipped(boolean flipped) {
		this.flipped = flipped;
	}

	public final void setDirX(int dirX) {
		this.dirX = dirX;
	}

	public final void setDirY(int dirY) {
		this.dirY = dirY;
	}

	public final void setVelX(float velX) {
		this.velX = velX;
	}

	public final void setVelY(float velY) {
		this.velY = velY;
	}
}

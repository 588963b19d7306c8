package com.norvolio.games.funnybounce.game;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.norvolio.core.ScreenMetrics;
import com.norvolio.games.funnybounce.FrameSequence;

import java.util.Random;

/**
 * One item of the level: a plate of some kind, maybe with a sprite on it (the shape), or a flying
 * item, rock or tornado. Kinds: 0 basic, 1 breaking, 2 moving sideways, 3 moving up and down, 4
 * once-only, 5 moving both ways, 6 spring plate, 7 spine plate, 21 tornado, 25 kite, 26 bird, 27
 * bat, 28 owl, 29 guest, 30 robot, 31 rock. Shapes: -1 none, 0 spring, 1 trampoline, 2 carrot, 3
 * jet, 4 headpiece, 5 balloon, 11 banana, 12 ladybird, 13 hedgehog. Speeds are in px per ms and y
 * is the top edge.
 */
public final class PlateItem {
	private static int nextId = 0;

	private int id;
	private int type;
	private int shape = -1;
	private int floor;
	private int lastFloor;
	private int sequence;
	private float x;
	private float y;
	private float width;
	private float height;
	private int dirX;
	private int dirY;
	private int bounces;
	private float speedX;
	private float speedY;
	private float fallSpeed;
	private float rotation;
	private float life;
	private float compressTime;
	private float spriteWidth;
	private float spriteHeight;
	private float swayX;
	private int swayDir;
	private float swaySpeed;
	private float anchorX;
	private FrameSequence frames;
	private FrameSequence anim;

	public PlateItem(int floor, int type) {
		id = ++nextId;
		this.floor = floor;
		this.lastFloor = floor;
		this.type = type;
		// a rock rolls at a fixed speed
		if (type == 31) {
			speedX = 0.06f * ScreenMetrics.scaleX;
		}
	}

	/**
	 * Moves the item by its own motion over elapsed ms. Sideways kinds and flying items move in
	 * x, kinds 3 and 5 in y (a compressed spring rests first), a rock rolls and falls under
	 * gravity, sprites sway, and the frames step. Moving items, rocks and tornadoes gain life.
	 */
	public final void step(float gravity, float elapsed) {
		if (frames != null) {
			frames.step();
		}
		if (anim != null) {
			anim.step();
		}
		if (isSwaying()) {
			swayX += swayDir * swaySpeed * elapsed;
		}
		if (compressTime > 0) {
			compressTime -= elapsed;
		} else if (isSpring() || isMover()) {
			y += dirY * speedY * elapsed;
		}
		if (isSideBouncer() || isMover()) {
			x += dirX * speedX * elapsed;
		}
		if (type == 31) {
			x += dirX * speedX * elapsed;
			rotation += speedX * elapsed;
			fallSpeed += gravity * elapsed;
			y += fallSpeed * elapsed;
		}
		if (type == 2 || type == 3 || type == 5 || type >= 21) {
			life += elapsed;
		}
	}

	/**
	 * Ends a fall at the lower limit: a spring rests compressed for 150 ms, and the item starts
	 * its life again.
	 */
	public final void land() {
		bounces++;
		life = 0;
		fallSpeed = 0;
		if (isSpring()) {
			compressTime = 150;
		}
	}

	/**
	 * A rock turns back and hops up at half its fall speed.
	 */
	public final void reverseDirection() {
		dirX = -dirX;
		fallSpeed = -fallSpeed / 2;
	}

	/**
	 * Directions at random, speeds from half to all of the given ones; a sprite sways at moveX.
	 */
	public final void randomizeMove(Random random, float moveX, float moveY) {
		dirX = random.nextBoolean() ? 1 : -1;
		dirY = random.nextBoolean() ? 1 : -1;
		speedX = moveX * (0.5f + random.nextFloat() / 2);
		speedY = moveY * (0.5f + random.nextFloat() / 2);
		swayDir = dirX;
		swaySpeed = moveX;
	}

	public final boolean isMover() {
		return type == 5;
	}

	public final boolean isSpring() {
		return type == 3;
	}

	public final boolean isSpringCompressed() {
		return compressTime > 0;
	}

	public final boolean isSideBouncer() {
		return type == 2 || (type >= 25 && type <= 30);
	}

	public final boolean isSwaying() {
		return shape == 12 || shape == 13;
	}

	/**
	 * Items that hit or can be stomped: ladybirds, hedgehogs, tornadoes, flying items and rocks.
	 */
	public final boolean isCollidable() {
		return isSwaying() || type == 21 || (type >= 25 && type <= 31);
	}

	public final void setSprite(Bitmap sheet, float height, float width, float spriteX) {
		setSpriteSize(height, width, spriteX);
		anim = new FrameSequence(2, 5, false);
		anim.setSheet(sheet);
	}

	/**
	 * The sprite stands on the top edge, spriteX from the plate's left.
	 */
	public final void setSpriteSize(float height, float width, float spriteX) {
		spriteHeight = height;
		spriteWidth = width;
		swayX = spriteX;
	}

	public final float getSpriteX() {
		return x + swayX;
	}

	public final float getSpriteY() {
		return y - spriteHeight;
	}

	public final float getSpriteWidth() {
		return spriteWidth;
	}

	public final float getSpriteHeight() {
		return spriteHeight;
	}

	public final FrameSequence getAnim() {
		return anim;
	}

	public final float getSwayX() {
		return swayX;
	}

	public final void setSwayDir(int swayDir) {
		this.swayDir = swayDir;
	}

	public final int getDirection() {
		return swayDir;
	}

	public final RectF getBounds() {
		return new RectF(x, y, x + width, y + height);
	}

	/**
	 * The y the item stands on; the sprite rests there too.
	 */
	public final float getBaseY() {
		return y;
	}

	public final float getRestY() {
		return getSpriteY() + spriteHeight;
	}

	/**
	 * Floors covered, from floor up to lastFloor.
	 */
	public final int getSpan() {
		return lastFloor - floor + 1;
	}

	public final float getFloorPos() {
		return lastFloor;
	}

	public final int getFacing() {
		return dirX;
	}

	public final float getRotation() {
		return rotation;
	}

	public final int getId() {
		return id;
	}

	public final int getType() {
		return type;
	}

	/**
	 * Changes the kind, e.g. a sideways plate stopped beside a tornado becomes a basic one.
	 */
	public final void setType(int type) {
		this.type = type;
	}

	public final int getShape() {
		return shape;
	}

	public final void setShape(int shape) {
		this.shape = shape;
	}

	public final int getFloor() {
		return floor;
	}

	public final void setFloor(int floor) {
		this.floor = floor;
	}

	public final void setLastFloor(int lastFloor) {
		this.lastFloor = lastFloor;
	}

	public final int getSequence() {
		return sequence;
	}

	public final void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public final float getX() {
		return x;
	}

	public final void setX(float x) {
		this.x = x;
	}

	public final float getY() {
		return y;
	}

	public final void setY(float y) {
		this.y = y;
	}

	public final float getWidth() {
		return width;
	}

	public final void setWidth(float width) {
		this.width = width;
	}

	public final float getHeight() {
		return height;
	}

	public final void setHeight(float height) {
		this.height = height;
	}

	public final int getDirX() {
		return dirX;
	}

	public final void setDirX(int dirX) {
		this.dirX = dirX;
	}

	public final int getDirY() {
		return dirY;
	}

	public final void setDirY(int dirY) {
		this.dirY = dirY;
	}

	/**
	 * A bounce records the side the item came from; each one counts in getBounces.
	 */
	public final void setBounceX(int bounceX) {
		if (bounceX != 0) {
			bounces++;
		}
	}

	public final void setBounceY(int bounceY) {
		if (bounceY != 0) {
			bounces++;
		}
	}

	public final int getBounces() {
		return bounces;
	}

	public final float getLife() {
		return life;
	}

	public final FrameSequence getFrames() {
		return frames;
	}

	public final void setFrames(FrameSequence frames) {
		this.frames = frames;
	}

	public final float getAnchorX() {
		return anchorX;
	}

	public final void setAnchorX(float anchorX) {
		this.anchorX = anchorX;
	}
}

package com.norvolio.games.funnybounce;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Frame counter of an animated item, stepped once with every step of its item.
 */
public final class FrameSequence {
	private int lastFrame;
	private int frameTicks;
	private boolean loop;
	private int spinStart;
	private int spinLoop;
	private int ticks;
	private int frameOffset;
	private boolean playing;
	private Bitmap sheet;
	private Rect source = new Rect();
	private Rect target = new Rect();

	/**
	 * Shows frames 0 to lastFrame for frameTicks steps each. A loop starts over at once; otherwise
	 * the frames run once after play() and then rest on frame 0.
	 */
	public FrameSequence(int lastFrame, int frameTicks, boolean loop) {
		this.lastFrame = lastFrame;
		this.frameTicks = frameTicks;
		this.loop = loop;
		playing = loop;
	}

	/**
	 * Rests on frame 0 for the first spinStart of every spinLoop steps, then turns through frames
	 * 1 to lastFrame. Example: 200 and 300 with lastFrame 2 give frame 1 at step 249 and 2 at 250.
	 */
	public FrameSequence(int lastFrame, int spinStart, int spinLoop) {
		this.lastFrame = lastFrame;
		this.spinStart = spinStart;
		this.spinLoop = spinLoop;
	}

	public final void step() {
		ticks++;
		if (!loop && spinLoop == 0 && playing && ticks >= (lastFrame + 1) * frameTicks) {
			playing = false;
		}
	}

	public final void play() {
		ticks = 0;
		playing = true;
	}

	public final int getFrameIndex() {
		if (spinLoop > 0) {
			int t = Math.floorMod(ticks + frameOffset, spinLoop);
			if (t < spinStart) {
				return 0;
			}
			return Math.min(lastFrame, 1 + (t - spinStart) * lastFrame / (spinLoop - spinStart));
		}
		if (!playing) {
			return 0;
		}
		return (ticks / frameTicks) % (lastFrame + 1);
	}

	/**
	 * The step at which the current spin began, counted with the offset.
	 */
	public final int getFrameStart() {
		int time = ticks + frameOffset;
		return time - Math.floorMod(time, spinLoop);
	}

	public final int getFrameEnd() {
		return getFrameStart() + spinLoop;
	}

	public final void setFrameOffset(int frameOffset) {
		this.frameOffset = frameOffset;
	}

	/**
	 * The sheet holds lastFrame + 1 frames of equal width side by side.
	 */
	public final void setSheet(Bitmap sheet) {
		this.sheet = sheet;
	}

	public final void draw(Canvas canvas, float x, float y) {
		int frameWidth = sheet.getWidth() / (lastFrame + 1);
		int left = getFrameIndex() * frameWidth;
		source.set(left, 0, left + frameWidth, sheet.getHeight());
		target.set((int) x, (int) y, (int) x + frameWidth, (int) y + sheet.getHeight());
		canvas.drawBitmap(sheet, source, target, null);
	}
}

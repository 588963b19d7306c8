package com.google.ads;

// Stand-in for the ad SDK's banner view; plain replacement, not the real SDK.

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * A plain banner: a solid strip with the word "Ad", 50dp high and as wide as allowed. Each request
 * is answered on the main thread with listener.a(), once a listener is set.
 */
public final class AdView extends View {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private e listener;
	// requests not yet answered
	private int pending;

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Requests an ad. */
	public final void a(d request) {
		pending++;
		answer();
	}

	/** Sets the listener; requests made before are answered now. */
	public final void a(e listener) {
		this.listener = listener;
		answer();
	}

	// posts one received answer for each pending request
	private void answer() {
		if (listener == null) {
			return;
		}
		while (pending > 0) {
			pending--;
			final e target = listener;
			handler.post(new Runnable() {
				@Override
				public void run() {
					target.a();
				}
			});
		}
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = (int) (50 * getResources().getDisplayMetrics().density + 0.5f);
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		} else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.rgb(30, 60, 120));
		canvas.drawRect(0, 0, w, h, paint);
		paint.setColor(Color.WHITE);
		paint.setTextSize(h * 0.5f);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText("Ad", w / 2f, h / 2f - (paint.descent() + paint.ascent()) / 2f, paint);
	}
}

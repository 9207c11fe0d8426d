package com.pelveria.signshine.bo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/** The download dialog's progress: a ring that fills with the percent, and the time left below. */
public class CustomProgressBar extends View {

	float percent = 0;
	long secondsLeft = -1;

	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CustomProgressBar(Context context) {
		super(context);
	}

	/** Safe to call from the download's background thread: the view redraws on its own thread. */
	public void publishProgress(float percent, long secondsLeft) {
		this.percent = percent;
		this.secondsLeft = secondsLeft;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float size = Math.min(getWidth(), getHeight());
		float stroke = size / 12f;
		RectF ring = new RectF(stroke, stroke, size - stroke, size - stroke);

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.LTGRAY);
		canvas.drawArc(ring, 0, 360, false, paint);
		paint.setColor(Color.rgb(0xCC, 0x66, 0x99));
		canvas.drawArc(ring, -90, 360 * percent / 100f, false, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(size / 6f);
		canvas.drawText((int) percent + "%", size / 2f, size / 2f, paint);

		if (secondsLeft != -1) {
			paint.setTextSize(size / 12f);
			canvas.drawText(secondsLeft + " s left", size / 2f, size / 2f + size / 6f, paint);
		}
	}
}

/*
 * A progress bar that draws its progress as a percentage of the maximum, centred over the bar in
 * bold black 12sp text.
 */
package com.evlarel.publisher.webview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.ProgressBar;

import com.evlarel.publisher.utils.DeviceUtils;

public class TextProgressBar extends ProgressBar {
	private String text;
	private Paint paint;
	private Rect textBounds = new Rect();

	public TextProgressBar(Context context) {
		super(context);
		initPaint();
	}

	private void initPaint() {
		this.paint = new TextPaint();
		this.paint.setFakeBoldText(true);
		this.paint.setStyle(Paint.Style.STROKE);
		this.paint.setColor(Color.BLACK);
		this.paint.setTextAlign(Paint.Align.CENTER);
		this.paint.setTextSize(DeviceUtils.spToPx(12.0f, getResources()));
	}

	/**
	 * Integer division truncates the result, for example progress 45 of 90 gives "50%" and 1 of 3
	 * gives "33%". A maximum of 0 would divide by zero.
	 */
	private void updateText(int progress) {
		text = String.valueOf(((progress * 100) / getMax()))
				+ "%";
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!TextUtils.isEmpty(text)) {
			this.paint.getTextBounds(text, 0, text.length(), this.textBounds);
			float x = getWidth() / 2.0f;
			// Adding the text-bounds height before halving centres the text's height vertically in
			// the bar.
			float y = (getHeight() + this.textBounds.height()) / 2.0f;
			canvas.drawText(text, x, y, this.paint);
		}
	}

	@Override
	public synchronized void setProgress(int progress) {
		// The text is updated before super so that the redraw super triggers shows the new value.
		updateText(progress);
		super.setProgress(progress);
	}
}

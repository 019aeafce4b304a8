/*
 * Overlay view that darkens everything outside a centred square and outlines that square in white.
 * The square's side is the view width minus 100 pixels, which leaves 50-pixel margins left and
 * right, and the square is centred vertically.
 */
package com.calnelor.app.ojiasns.photoselector;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ClipView extends View {
	private Paint paint = new Paint();

	public ClipView(Context context) {
		this(context, null);
	}

	public ClipView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ClipView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();

		// Example: on a 600x1000 view rectWidth is 500, so the square spans x from 50 to 550 and y
		// from 250 to 750.
		int rectWidth = width - 100;

		// A semi-transparent dark colour fills the four bands around the square: top and bottom
		// bands span the full width, and the side bands cover only the square's height.
		paint.setColor(0xAA000000);
		// 上
		canvas.drawRect(0, 0, width, (height - rectWidth) / 2, paint);
		// 下
		canvas.drawRect(0, (height + rectWidth) / 2, width, height, paint);
		// 左
		canvas.drawRect(0, (height - rectWidth) / 2, 50,
				(height + rectWidth) / 2, paint);
		// 右
		canvas.drawRect(rectWidth + 50, (height - rectWidth) / 2, width,
				(height + rectWidth) / 2, paint);

		// The border is drawn after the bands so the 2-pixel white lines sit on top of the band
		// edges.
		paint.setColor(0xFFFFFFFF);
		paint.setStrokeWidth(2.0f);
		canvas.drawLine(50, (height - rectWidth) / 2, width - 50,
				(height - rectWidth) / 2, paint);
		canvas.drawLine(50, (height + rectWidth) / 2, width - 50,
				(height + rectWidth) / 2, paint);

		canvas.drawLine(50, (height - rectWidth) / 2, 50,
				(height + rectWidth) / 2, paint);
		canvas.drawLine(width - 50, (height - rectWidth) / 2, width - 50,
				(height + rectWidth) / 2, paint);
	}
}

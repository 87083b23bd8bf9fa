/*
 * Draws a hue ring around a filled center circle and turns touches into either a chosen color or a
 * center tap. onSizeChanged derives all geometry from the view size. onTouchEvent classifies each
 * press at ACTION_DOWN as center or ring and keeps that choice for the whole gesture. Ring touches
 * call pick, which moves the marker and recomputes currentColor using the same interpolation as
 * the ring's gradient. The color listener fires only on release, and the center listener fires
 * only if the finger lifts while still inside the center.
 */
package com.example.homeiot.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 取色盘：外圈为色相环，在环上选色松手后回调onColorChange（颜色及选中点坐标）；点击中间圆回调onClockChange（开关）。
 */
public class ColorPickView extends View {

	/**
	 * Red at both ends closes the hue circle, so the sweep has no seam at angle zero; colorAt
	 * interpolates over these same stops.
	 */
	private static final int[] COLORS = new int[] { 0xFFFF0000, 0xFFFF00FF, 0xFF0000FF,
			0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000 };

	private Paint wheelPaint, centerPaint, markPaint;
	private float centerX, centerY, ringRadius, ringWidth, centerRadius;
	private float markX, markY;
	private boolean hasMark = false;
	private boolean touchRing = false, touchCenter = false;
	/**
	 * This color fills the center circle, so the center shows the last picked color, or white
	 * before the first pick.
	 */
	private int currentColor = Color.WHITE;
	private OnColorChangedListener colorListener;
	private OnClockChangedListener clockListener;

	public ColorPickView(Context context) {
		this(context, null);
	}

	public ColorPickView(Context context, AttributeSet attrs) {
		super(context, attrs);
		wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		wheelPaint.setStyle(Paint.Style.STROKE);
		centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		centerPaint.setColor(currentColor);
		markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		markPaint.setStyle(Paint.Style.STROKE);
		markPaint.setColor(Color.WHITE);
		markPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		colorListener = listener;
	}

	public void setOnClockChangedListener(OnClockChangedListener listener) {
		clockListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The default size is 260dp, and the height is capped at the resolved width. For example,
		// at density 2 with an exact width of 400px, def is 520 and the height resolves from 400.
		int def = (int) (260 * getResources().getDisplayMetrics().density);
		int width = resolveSize(def, widthMeasureSpec);
		int height = resolveSize(Math.min(def, width), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		centerX = w / 2f;
		centerY = h / 2f;
		// A 4px margin keeps the stroked ring inside the view. For example, a 400x400 view gives
		// an outer radius of 196, a ring width of 58.8, a ring centerline at 166.6 and a center
		// radius of 88.2.
		float outerRadius = Math.min(w, h) / 2f - 4;
		ringWidth = outerRadius * 0.3f;
		ringRadius = outerRadius - ringWidth / 2;
		centerRadius = outerRadius * 0.45f;
		wheelPaint.setStrokeWidth(ringWidth);
		wheelPaint.setShader(new SweepGradient(centerX, centerY, COLORS, null));
		// The old marker position no longer matches the new geometry, so it stays hidden until the
		// next pick.
		hasMark = false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The circle is stroked with width ringWidth, so the ring covers ringRadius plus or minus
		// half of ringWidth.
		canvas.drawCircle(centerX, centerY, ringRadius, wheelPaint);
		centerPaint.setColor(currentColor);
		canvas.drawCircle(centerX, centerY, centerRadius, centerPaint);
		if (hasMark) {
			canvas.drawCircle(markX, markY, ringWidth / 3, markPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float dx = event.getX() - centerX;
		float dy = event.getY() - centerY;
		float distance = (float) Math.sqrt(dx * dx + dy * dy);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			touchCenter = distance <= centerRadius;
			// Ring hits count from the center circle's edge out to ringRadius + ringWidth. That
			// reaches past the drawn outer edge at ringRadius + ringWidth/2, and it also includes
			// the gap between the center and the ring.
			touchRing = !touchCenter && distance >= centerRadius
					&& distance <= ringRadius + ringWidth;
			if (touchRing) {
				pick(dx, dy);
			}
			// Returning false for a press outside both areas means the view receives no further
			// events for that gesture.
			return touchCenter || touchRing;
		case MotionEvent.ACTION_MOVE:
			if (touchRing) {
				pick(dx, dy);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (touchRing && colorListener != null) {
				colorListener.onColorChange(currentColor, (int) markX, (int) markY);
			} else if (touchCenter && distance <= centerRadius && clockListener != null) {
				clockListener.onClockChange();
			}
			// Both flags are reset so the next gesture is classified afresh at ACTION_DOWN.
			touchRing = touchCenter = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			touchRing = touchCenter = false;
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 按触点角度取色，选中点放到色环上
	 */
	private void pick(float dx, float dy) {
		// atan2 returns a value from -π to π, with 0 pointing right and angles growing clockwise
		// on screen because y points down; the SweepGradient starts from the same direction.
		double angle = Math.atan2(dy, dx);
		// The marker snaps to the ring's centerline no matter how far from the center the touch
		// is.
		markX = centerX + (float) (Math.cos(angle) * ringRadius);
		markY = centerY + (float) (Math.sin(angle) * ringRadius);
		hasMark = true;
		float unit = (float) (angle / (2 * Math.PI));
		// Maps negative angles into the 0 to 1 range; for example, straight up is -π/2, which
		// gives -0.25 and then 0.75.
		if (unit < 0) {
			unit += 1;
		}
		currentColor = colorAt(unit);
		invalidate();
	}

	/**
	 * 与SweepGradient相同的插值：unit为0~1的角度比例
	 */
	private int colorAt(float unit) {
		// With 7 stops, unit 0.75 gives p 4.5, so i is 4 and f is 0.5. That is halfway between
		// 0xFF00FF00 and 0xFFFFFF00, which gives rgb(128, 255, 0).
		float p = unit * (COLORS.length - 1);
		// The clamp means unit 1 (p 6) uses the last segment with f equal to 1, instead of reading
		// past the end of the array.
		int i = Math.min((int) p, COLORS.length - 2);
		float f = p - i;
		int c0 = COLORS[i];
		int c1 = COLORS[i + 1];
		int r = Math.round(Color.red(c0) + (Color.red(c1) - Color.red(c0)) * f);
		int g = Math.round(Color.green(c0) + (Color.green(c1) - Color.green(c0)) * f);
		int b = Math.round(Color.blue(c0) + (Color.blue(c1) - Color.blue(c0)) * f);
		// Color.rgb makes the result fully opaque.
		return Color.rgb(r, g, b);
	}

	public interface OnColorChangedListener {
		void onColorChange(int color, int x, int y);
	}

	public interface OnClockChangedListener {
		void onClockChange();
	}
}

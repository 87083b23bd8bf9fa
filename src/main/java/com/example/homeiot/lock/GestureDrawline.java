/*
 * Draws the nine gesture points and their connecting lines, and turns a finger stroke into a digit
 * string. Touch down resets all points, each move selects the point under the finger plus any
 * skipped middle point, and lifting the finger either checks the string against the local password
 * or passes it on through GestureCallBack. Drawing and touch handling share each point's state
 * (NORMAL, SELECTED, WRONG), which sets the colours. clearDrawlineState marks the selected points
 * WRONG, blocks input, and resets after a delay. getMiddlePoint relies on the points being
 * numbered 1 to 9 row by row.
 */
package com.example.homeiot.lock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码的画线层：画出九个点和连线，处理手指滑动。
 * 手指抬起时：验证状态且有本地密码则比对，结果回调 checkSuccess/checkFail；
 * 否则把连过的点的编号（1~9组成的字符串）通过 onGestureCodeInput 交给界面处理。
 */
public class GestureDrawline extends View {

	/**
	 * 手势输入回调
	 */
	public interface GestureCallBack {

		/**
		 * 输入完成，inputCode为依次连过的点的编号
		 */
		void onGestureCodeInput(String inputCode);

		/**
		 * 与本地密码比对成功
		 */
		void checkSuccess();

		/**
		 * 与本地密码比对失败
		 */
		void checkFail();
	}

	/**
	 * 一个点：圆心、半径、编号、状态（见Constants）
	 */
	public static class GesturePoint {
		/**
		 * Coordinates are in this view's pixels, and radius is also the hit radius used by
		 * contains.
		 */
		float centerX, centerY, radius;
		int num;
		int pointState = Constants.POINT_STATE_NORMAL;

		public GesturePoint(float centerX, float centerY, float radius, int num) {
			this.centerX = centerX;
			this.centerY = centerY;
			this.radius = radius;
			this.num = num;
		}

		/**
		 * An inclusive circle test on squared distances, so a touch exactly on the rim counts as
		 * inside.
		 */
		boolean contains(float x, float y) {
			float dx = x - centerX;
			float dy = y - centerY;
			return dx * dx + dy * dy <= radius * radius;
		}
	}

	/**
	 * The point objects are shared with the creator, and their states are changed in place.
	 */
	private List<GesturePoint> list;// 九个点
	/**
	 * selectedList and passWordSb grow together in addSelected and are cleared together in
	 * resetPoints, so their orders always match.
	 */
	private List<GesturePoint> selectedList;// 已连过的点，按顺序
	private StringBuilder passWordSb;// 已连过的点的编号
	private boolean isVerify;// 是否验证状态
	private String passWord;// 本地密码，为空时不在本地比对
	private GestureCallBack callBack;
	private boolean isDrawEnable = true;// 是否允许画线（显示错误时不允许）
	private float moveX, moveY;// 手指当前位置
	private boolean isTouching = false;

	private Paint pointPaint, linePaint;

	public GestureDrawline(Context context, List<GesturePoint> list, boolean isVerify,
			String passWord, GestureCallBack callBack) {
		super(context);
		this.list = list;
		this.isVerify = isVerify;
		this.passWord = passWord;
		this.callBack = callBack;
		selectedList = new ArrayList<GesturePoint>();
		passWordSb = new StringBuilder();

		pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		pointPaint.setStrokeWidth(dp(2));
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(dp(4));
		linePaint.setStrokeCap(Paint.Cap.ROUND);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Set when any point is WRONG, so every connecting line takes the wrong-state colour, not
		// only lines touching that point.
		boolean wrong = false;
		for (GesturePoint p : list) {
			int color = getStateColor(p.pointState);
			if (p.pointState == Constants.POINT_STATE_WRONG) {
				wrong = true;
			}
			// 外圈
			pointPaint.setStyle(Paint.Style.STROKE);
			pointPaint.setColor(color);
			canvas.drawCircle(p.centerX, p.centerY, p.radius, pointPaint);
			// 选中或错误时画实心圆心
			if (p.pointState != Constants.POINT_STATE_NORMAL) {
				pointPaint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(p.centerX, p.centerY, p.radius / 3, pointPaint);
			}
		}
		linePaint.setColor(getStateColor(wrong ? Constants.POINT_STATE_WRONG : Constants.POINT_STATE_SELECTED));
		// Starts at 1 so each segment joins a point to the one before it; with fewer than two
		// selected points no segment is drawn.
		for (int i = 1; i < selectedList.size(); i++) {
			GesturePoint a = selectedList.get(i - 1);
			GesturePoint b = selectedList.get(i);
			canvas.drawLine(a.centerX, a.centerY, b.centerX, b.centerY, linePaint);
		}
		// 最后一个点到手指的线
		if (isTouching && selectedList.size() > 0) {
			GesturePoint last = selectedList.get(selectedList.size() - 1);
			canvas.drawLine(last.centerX, last.centerY, moveX, moveY, linePaint);
		}
	}

	private int getStateColor(int state) {
		if (state == Constants.POINT_STATE_SELECTED) {
			return Color.rgb(33, 150, 243);
		} else if (state == Constants.POINT_STATE_WRONG) {
			return Color.rgb(244, 67, 54);
		}
		return Color.rgb(189, 189, 189);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While an error is shown, touches are consumed but ignored, so no new stroke can start
		// until the delayed reset runs.
		if (!isDrawEnable) {
			return true;
		}
		// The position is recorded before the switch so the trailing line in onDraw follows the
		// finger on every event.
		moveX = event.getX();
		moveY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Each new stroke starts clean and drops whatever the previous stroke selected or
			// marked wrong.
			resetPoints();
			isTouching = true;
			selectPointAt(moveX, moveY);
			break;
		case MotionEvent.ACTION_MOVE:
			selectPointAt(moveX, moveY);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isTouching = false;
			// CANCEL ends the stroke without reporting it, and a stroke that touched no point
			// reports nothing.
			if (event.getAction() == MotionEvent.ACTION_UP && passWordSb.length() > 0) {
				// For example, a stroke through points 1, 5 and 9 gives "159".
				String inputCode = passWordSb.toString();
				// When not verifying, or when the password is null or empty, the raw code goes to
				// onGestureCodeInput instead of being compared.
				if (isVerify && passWord != null && passWord.length() > 0) {
					if (passWord.equals(inputCode)) {
						callBack.checkSuccess();
					} else {
						callBack.checkFail();
					}
				} else {
					callBack.onGestureCodeInput(inputCode);
				}
			}
			break;
		}
		// Redraws after every event so the trailing line and the point colours track the finger.
		invalidate();
		return true;
	}

	/**
	 * 手指所在的点未选中则选中；与上一个点之间隔着的未选中的点一并选中
	 */
	private void selectPointAt(float x, float y) {
		// Takes at most one point per event and skips points that are already selected, so each
		// digit appears at most once in the code.
		for (GesturePoint p : list) {
			if (p.pointState == Constants.POINT_STATE_NORMAL && p.contains(x, y)) {
				if (selectedList.size() > 0) {
					GesturePoint last = selectedList.get(selectedList.size() - 1);
					GesturePoint middle = getMiddlePoint(last, p);
					// The skipped middle point is added before p so the code keeps the path order;
					// moving from 1 straight to 3 yields "123".
					if (middle != null && middle.pointState == Constants.POINT_STATE_NORMAL) {
						addSelected(middle);
					}
				}
				addSelected(p);
				return;
			}
		}
	}

	private void addSelected(GesturePoint p) {
		p.pointState = Constants.POINT_STATE_SELECTED;
		selectedList.add(p);
		passWordSb.append(p.num);
	}

	// 两个点正中间的点（如1和3之间的2），没有则返回null
	private GesturePoint getMiddlePoint(GesturePoint a, GesturePoint b) {
		// Converts the 1-based numbers to row and column; for example, 7 is row 2, column 0.
		int ra = (a.num - 1) / 3, ca = (a.num - 1) % 3;
		int rb = (b.num - 1) / 3, cb = (b.num - 1) % 3;
		// A middle point exists only when both the row sum and the column sum are even: 1 to 3
		// gives 2, 1 to 9 gives 5, and neighbours such as 1 to 2 or 1 to 6 give null.
		if ((ra + rb) % 2 != 0 || (ca + cb) % 2 != 0) {
			return null;
		}
		// Averages the rows and columns and maps them back to a number: for 1 and 9, row (0+2)/2=1
		// and column (0+2)/2=1 give 1*3+1+1=5.
		int num = (ra + rb) / 2 * 3 + (ca + cb) / 2 + 1;
		for (GesturePoint p : list) {
			if (p.num == num) {
				return p;
			}
		}
		return null;
	}

	private void resetPoints() {
		for (GesturePoint p : list) {
			p.pointState = Constants.POINT_STATE_NORMAL;
		}
		selectedList.clear();
		passWordSb.setLength(0);
	}

	/**
	 * 清除画线。delayTime大于0时先把已连的点显示为错误状态，delayTime毫秒后再清除，期间不能画线
	 */
	public void clearDrawlineState(long delayTime) {
		// With delayTime 0 the error display is skipped, and the reset below runs on the next pass
		// of the message loop.
		if (delayTime > 0) {
			isDrawEnable = false;
			for (GesturePoint p : selectedList) {
				p.pointState = Constants.POINT_STATE_WRONG;
			}
			invalidate();
		}
		// The reset runs on the view's UI thread. It clears the states, selectedList and the code
		// together and re-enables input.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				resetPoints();
				isDrawEnable = true;
				invalidate();
			}
		}, delayTime);
	}

	private float dp(int value) {
		// Converts dp to pixels using the display density; for example, dp(4) is 12 pixels at
		// density 3.
		return value * getResources().getDisplayMetrics().density;
	}
}

/*
 * Builds the gesture-lock area. The constructor splits a width-by-width square into a 3x3 grid,
 * creates nine points numbered 1 to 9 row by row, and hands them with the verify flag, password
 * and callback to a single GestureDrawline child. Measuring and layout force that child to fill
 * the square exactly, and clearDrawlineState only forwards to it.
 */
package com.example.homeiot.lock;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码区域：边长为width的正方形，3x3九个点，编号1~9从左到右、从上到下。
 * 画线和触摸由内部的GestureDrawline处理，结果通过GestureCallBack返回。
 */
public class GestureContentView extends ViewGroup {

	private int width;// 区域边长（像素）
	private GestureDrawline gestureDrawline;

	/**
	 * @param context
	 * @param width 区域边长
	 * @param isVerify 是否验证状态
	 * @param passWord 本地密码，为空时输入结果交给onGestureCodeInput
	 * @param callBack 手势输入回调
	 */
	public GestureContentView(Context context, int width, boolean isVerify, String passWord,
			GestureDrawline.GestureCallBack callBack) {
		super(context);
		this.width = width;
		// For example, width 300 gives blocks of 100, so point 5 (i=4, row 1, col 1) is centred at
		// (150,150) with radius 25.
		float blockWidth = width / 3f;
		List<GestureDrawline.GesturePoint> list = new ArrayList<GestureDrawline.GesturePoint>();
		for (int i = 0; i < 9; i++) {
			int row = i / 3;
			int col = i % 3;
			list.add(new GestureDrawline.GesturePoint(col * blockWidth + blockWidth / 2,
					row * blockWidth + blockWidth / 2, blockWidth / 4, i + 1));
		}
		gestureDrawline = new GestureDrawline(context, list, isVerify, passWord, callBack);
		addView(gestureDrawline);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's measure specs are ignored, so both the child and this view are always
		// exactly width on each side.
		int spec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		gestureDrawline.measure(spec, spec);
		setMeasuredDimension(width, width);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		gestureDrawline.layout(0, 0, width, width);
	}

	/**
	 * 把手势区域加到界面的容器里（水平居中）
	 */
	public void setParentView(FrameLayout parent) {
		// These layout params use the same size as onMeasure, so the container reserves exactly
		// the square.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, width);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		parent.addView(this, layoutParams);
	}

	/**
	 * 清除画线，delayTime毫秒内显示错误状态（0为立即清除）
	 */
	public void clearDrawlineState(long delayTime) {
		gestureDrawline.clearDrawlineState(delayTime);
	}
}

/*
 * Scales a view tree's sizes and margins from a 720×1230 design at 320 dpi to the real visible
 * area. initScreenAdaptation must run first: it stores the display metrics, derives a density
 * ratio and per-axis and uniform scales from the root view's size, then walks every child and
 * rewrites its layout params through the three getloac converters. The scales and sizes are static
 * and shared by every later call, including getX and getY. DestoryDrwable walks a tree the same
 * way to drop background drawables.
 */
package com.android.citylink.syncnetwork.utilstool;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

public class ScreenAdaptation {

	public static DisplayMetrics mDm = null;
	public static float mDpiScale = 1.0f;

	// 水平方向和垂直方向的拉伸系数
	public static float Vertical_scale = 1.0f;
	public static float Horizontal_scale = 1.0f;
	// 多边形统一的拉伸系数
	private static float Scale_Geo = 1.0f;

	// 适用于720 * 1230
	public static final float STANDARD_PX_WIDTH = 720.0f;
	public static final float STANDARD_PX_HEIGHT = 1230.0f;
	public static final float DP_TO_PS = 2.0f;

	// 可视屏幕的宽度变量
	private static int mVisiableScreenWidth = 0;
	private static int mVisiableScreenHeight = 0;

	/**
	 * 初始化分辨率跟密度
	 * 
	 */
	public static void initScreenAdaptation(DisplayMetrics dm, ViewGroup view) {
		// With no new metrics and none saved from an earlier call there is no density to work
		// from, so nothing changes.
		if (dm == null && mDm == null) {
			return;
		}

		if (dm != null) {
			mDm = dm;
		}

		// 以 160 dpi 为基准计算密度比例, 即使dm 为空,
		// 也会使用之前保存的 mDm 得到这个值
		mDpiScale = mDm.densityDpi / 160.0f;

		// Sizes come from getWidth and getHeight, so the root must already be laid out; before
		// that both are 0 and every converted value becomes 0.
		if (view != null) {
			mVisiableScreenHeight = view.getHeight();
			mVisiableScreenWidth = view.getWidth();
			// 如果计算是 1 : 1 即无需拉伸,这情况存在于dpi 为320,分辨率为 720* 1230的默认开发基层
			if (mVisiableScreenHeight == STANDARD_PX_HEIGHT
					&& mVisiableScreenWidth == STANDARD_PX_WIDTH
					&& mDpiScale == DP_TO_PS) {
				// The child walk is skipped too, and the static scales keep whatever values an
				// earlier call left.
				return;
			}

			// 计算比例系数
			Horizontal_scale = mVisiableScreenWidth / STANDARD_PX_WIDTH;
			Vertical_scale = mVisiableScreenHeight / STANDARD_PX_HEIGHT;
			// 取水平与垂直方向中较大的系数作为统一的拉伸系数
			if (Horizontal_scale > Vertical_scale)
				Scale_Geo = Horizontal_scale;
			else
				Scale_Geo = Vertical_scale;
		}

		// 遍历所有子布局
		if (view != null) {
			// Each call rescales the current params, so running it twice on the same tree applies
			// the scale twice.
			SubViewAdaption(view);
		}
	}

	/**
	 * 递归算法遍历布局的所有控件
	 */
	private static void SubViewAdaption(ViewGroup vg) {
		// 得到当前布局的子节点数
		int count = vg.getChildCount();
		// 遍历所有子节点
		for (int i = 0; i < count; i++) {
			// A null child ends the walk of this whole group, not just the current index.
			View view = vg.getChildAt(i);
			if (view == null) {
				Log.e("ScreenAdaptation",
						"--------> the view can't find in this layout!");
				return;
			} else {
				ResetwidthAndHeight(view);
			}

			if (isViewGroup(view)) {
				// 递归遍历
				SubViewAdaption((ViewGroup) view);
			}
		}
	}

	/**
	 * 控件大小适配方法
	 */
	@SuppressLint("NewApi")
	private static void ResetwidthAndHeight(View view) {

		// Every child's params must be MarginLayoutParams, or this cast throws ClassCastException.
		ViewGroup.MarginLayoutParams prms = (ViewGroup.MarginLayoutParams) view
				.getLayoutParams();
		log(prms);

		// Minimum sizes are rescaled only from API 16 on; on older versions they stay as they
		// were.
		Integer version = Integer.valueOf(Build.VERSION.SDK);
		if (version >= 16) {
			int hvalue = view.getMinimumHeight();
			int value = getloacHeightAndWidthpx(hvalue);
			view.setMinimumHeight(value);

			int wvalue = view.getMinimumWidth();
			int value1 = getloacHeightAndWidthpx(wvalue);
			view.setMinimumWidth(value1);
		}

		// for width height

		prms.height = getloacHeightAndWidthpx(prms.height);
		prms.width = getloacHeightAndWidthpx(prms.width);

		// for margin

		prms.leftMargin = getloacHorizontalpx(prms.leftMargin);
		prms.rightMargin = getloacHorizontalpx(prms.rightMargin);
		prms.topMargin = getloacVerticalpx(prms.topMargin);
		prms.bottomMargin = getloacVerticalpx(prms.bottomMargin);
		// Width and height above use the uniform scale so shapes keep their proportions, while
		// margins use the per-axis converters.
		view.setLayoutParams(prms);
		log(prms);

	}

	public static int getloacVerticalpx(int px) {

		// MATCH_PARENT and FILL_PARENT (-1), WRAP_CONTENT (-2) and 0 pass through unchanged.
		if (px != ViewGroup.LayoutParams.FILL_PARENT && px != ViewGroup.LayoutParams.MATCH_PARENT
				&& px != ViewGroup.LayoutParams.WRAP_CONTENT && px != 0) {
			// Converts to 320 dpi design pixels, takes that as a fraction of the 1230 design
			// height and applies it to the visible height; 300 px at scale 3 gives 200, and
			// 200/1230 of 1845 is 300.
			float value = px / mDpiScale * DP_TO_PS / STANDARD_PX_HEIGHT;
			px = (int) (mVisiableScreenHeight * value);
		}

		return px;
	}

	public static int getloacHorizontalpx(int px) {

		if (px != ViewGroup.LayoutParams.FILL_PARENT && px != ViewGroup.LayoutParams.MATCH_PARENT
				&& px != ViewGroup.LayoutParams.WRAP_CONTENT && px != 0) {
			// Same as the vertical case, but measured against the 720 design width and the visible
			// width.
			float value = px / mDpiScale * DP_TO_PS / STANDARD_PX_WIDTH;
			px = (int) (mVisiableScreenWidth * value);
		}

		return px;
	}

	public static int getloacHeightAndWidthpx(int px) {

		if (px != ViewGroup.LayoutParams.FILL_PARENT && px != ViewGroup.LayoutParams.MATCH_PARENT
				&& px != ViewGroup.LayoutParams.WRAP_CONTENT && px != 0) {
			// Uses the uniform Scale_Geo so both axes grow by one factor; 300 px at scale 3 gives
			// 200, times 1.5 is 300, and the int cast truncates.
			float v = px / mDpiScale * DP_TO_PS;
			px = (int) (Scale_Geo * v);
		}

		return px;
	}

	/**
	 * Multiplies by the stored vertical scale only, with no density step; before any init it is
	 * 1.0 and px comes back unchanged.
	 */
	public static int getY(int px) {
		return (int) (px * Vertical_scale);
	}

	public static int getX(int px) {
		return (int) (px * Horizontal_scale);
	}

	/**
	 * 判断控件是否为需要递归遍历的布局
	 */
	private static boolean isViewGroup(View view) {
		// Only these four layout types and their subclasses are descended into; other containers
		// are resized, but their children are left alone.
		if (view instanceof LinearLayout) {
			return true;
		} else if (view instanceof RelativeLayout) {
			return true;
		} else if (view instanceof FrameLayout) {
			return true;
		} else if (view instanceof ScrollView) {
			return true;
		}
		return false;
	}

	public static void log(ViewGroup.MarginLayoutParams prms) {
		
	}

	/**
	 * 清除布局背景并解除 drawable 的回调
	 */
	public static void DestoryDrwable(ViewGroup vGroup) {
		if (vGroup == null) {
			return;
		}

		// The group's own background is dropped before any child's.
		vGroup.setBackgroundDrawable(null);

		// 得到当前布局的子节点数
		int count = vGroup.getChildCount();
		// 遍历所有子节点
		for (int i = 0; i < count; i++) {
			View view = vGroup.getChildAt(i);

			// A null child stops the rest of this group.
			if (view == null) {
				break;
			}

			DestoryBitmap(view);

			if (isViewGroup(view)) {
				// 递归遍历
				DestoryDrwable((ViewGroup) view);
			}
		}

	}

	private static void DestoryBitmap(View view) {
		Drawable d = view.getBackground();
		if (d != null) {
			// Detaching the callback keeps the drawable from holding a reference back to the view.
			d.setCallback(null);
		}
		view.setBackgroundDrawable(null);
	}

}

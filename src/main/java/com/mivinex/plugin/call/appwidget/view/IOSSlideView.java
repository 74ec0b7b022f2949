/*
 * Draws an incoming-call style slide bar and turns touches on it into two callbacks on a
 * SlideListener. The constructors load four asset bitmaps. onSizeChanged lays out the bottom line,
 * track, right-hand icon, block and text rectangles from the view width and bitmap sizes, and
 * onDraw paints from that shared geometry. onTouchEvent arms dragging when a press lands on the
 * block, moveBlock slides the block along the track, and reaching the far end fires onAnswerSlide
 * once per press; a press and release inside the icon fires onRefuseTap. recycleBitmaps, also run
 * on detach, frees the bitmaps and stops all further drawing.
 */
package com.mivinex.plugin.call.appwidget.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Slide bar with a draggable block on a track, sweeping hint text, and an icon at the right.
 * Reaching the track end calls onAnswerSlide. Pressing and releasing on the icon calls
 * onRefuseTap.
 */
public class IOSSlideView extends View implements GestureDetector.OnGestureListener {
	/**
	 * 左右边距
	 */
	private int padding;

	/**
	 * 整个控件的宽度
	 */
	private int viewWidth;

	/////////////////////////////////////
	/**
	 * 底部的边框图片
	 */
	private Bitmap bottomLineBitmap;

	/**
	 * 底部的边框位置
	 */
	private Rect bottomRect;

	/**
	 * 右边的拒接图片
	 */
	private Bitmap refuseBitmap;

	/**
	 * 右边的拒接图片位置
	 */
	private Rect refuseRect;

	///////////////////////////////////////////

	/**
	 * 整个滑动部分的图片
	 */
	Bitmap slideBitmap;

	/**
	 * 整个滑动部分的区域
	 */
	private Rect slideRect;

	/**
	 * 进度滑动图片
	 */
	private Bitmap blockBitmap;

	/**
	 * 进度滑动图片所在区域
	 */
	private Rect blockRect;

	/**
	 * 进度滑动图片初始区域
	 */
	private Rect blockInitRect;

	/**
	 * 滑动文字所在区域
	 */
	private Rect textRect;

	/**
	 * 控制滑动文字的渐变区域
	 */
	private Rect gradientRect;

	/**
	 * 是否显示滑动文字
	 */
	private boolean showText;

	/**
	 * 进度滑动图片所在中间图片
	 */
	private Bitmap overlayBitmap;

	/**
	 * 画笔
	 */
	private Paint paint;

	// SHADER
	private Shader textShader;

	// 渐变的颜色
	private int[] gradientColors;

	/**
	 * 1：可以滑动  0：不可滑动
	 */
	private int slideState;

	/**
	 * 滑动事件监听
	 */
	private SlideListener callListener;

	/**
	 * 定时消息处理
	 */
	Handler handler;

	float slideX;

	/**
	 * 滑动时上下允许的偏移范围(dp)，超过这个范围的都不允许滑动，减少误操作
	 */
	private int slideOffset = 30;

	/**
	 * 本View是否已经回收
	 */
	private boolean recycled = false;

	/**
	 * 上下文信息
	 */
	private Context context;
	/**
	 * Set when a press starts inside the icon and cleared as soon as a move leaves it, so
	 * onRefuseTap fires only for a press that stays on the icon until release.
	 */
	private boolean refuseTouched = false;

	/**
	 * 为true时不处理触摸事件
	 */
	private boolean touchLocked = false;

	/**
	 * Each constructor stores the context before initViews because dpToPx and loadBitmap read this
	 * field, so all bitmaps are decoded at construction, before any layout.
	 */
	public IOSSlideView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public IOSSlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	public IOSSlideView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initViews();
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 * 
	 * @param dpValue dp值
	 * @return 返回px值
	 */
	private int dpToPx(float dpValue) {

		DisplayMetrics metric = context.getResources().getDisplayMetrics();
		// The scale factor is densityDpi over the 160 dpi baseline, and the result is truncated to
		// int: at 480 dpi it is 3.0, so 30 dp gives 90 px and 10 dp gives 30 px.
		float density = metric.densityDpi / 160.0f;
		return (int) (dpValue * density);
	}

	/**
	 * 测量视图的高度
	 * 
	 * @param measureSpec
	 * @return
	 */
	private int measureHeight(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		// Under AT_MOST (wrap_content) the height becomes the bottom line bitmap's height. If that
		// bitmap failed to load, or the mode is EXACTLY or UNSPECIFIED, the spec size is returned
		// unchanged.
		if (specMode == MeasureSpec.AT_MOST) {
			if (bottomLineBitmap != null) {
				specSize = bottomLineBitmap.getHeight();


			}
		}
		return specSize;
	}

	/**
	 * 判断是否在滑动图片区域
	 * @param x
	 * @param y
	 * @return
	 */
	private boolean isSlideHit(float x, float y) {
		return isInRect(slideRect, x, y);
	}

	/**
	 * 判断是否在矩形区域内
	 * @param rect
	 * @param x
	 * @param y
	 * @return
	 */
	private boolean isInRect(Rect rect, float x, float y) {
		// Horizontal bounds are inclusive and exact, but the vertical bounds are widened by
		// slideOffset dp on each side: at density 3.0 a touch up to 90 px above or below the
		// rectangle still counts.
		return x >= rect.left && x <= rect.right
				&& y >= rect.top - dpToPx(slideOffset)
				&& y <= rect.bottom + dpToPx(slideOffset);
	}

	/**
	 * 测量视图的宽度
	 * 
	 * @param measureSpec
	 * @return
	 */
	private int measureWidth(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.AT_MOST) {
			// With wrap_content the view takes the full screen width rather than any bitmap width.
			specSize = getResources().getDisplayMetrics().widthPixels;
		}
		return specSize;
	}

	/**
	 * 加载图片
	 * 
	 * @param fileName
	 * @return
	 */
	private Bitmap loadBitmap(String fileName) {
		return decodeBitmap(context, fileName);
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {

		// Clearing recycled re-enables onDraw. A bitmap whose asset cannot be opened stays null,
		// and the layout and drawing that use it then throw into their catch blocks.
		recycled = false;

		slideBitmap = loadBitmap("bcg_slideimg.png");

		blockBitmap = loadBitmap("bcg_block.png");

		bottomLineBitmap = loadBitmap("bcg_bottom_line.png");

		refuseBitmap = loadBitmap("passedrefuse_no.png");

		slideRect = new Rect();

		textRect = new Rect();

		blockRect = new Rect();

		gradientRect = new Rect();

		bottomRect = new Rect();

		refuseRect = new Rect();

		// A single white stop among grays, mirrored by the shader, gives the bright band that
		// onDraw sweeps across the hint text.
		gradientColors = new int[] { Color.WHITE, Color.GRAY, Color.GRAY,
				Color.GRAY, Color.GRAY, Color.GRAY, Color.GRAY };
		showText = true;

		paint = new Paint();

		handler = new SlideHandler(this);
		handler.sendEmptyMessageDelayed(10, 1000);
	}

	/**
	 * 将滑块移动到x位置，到达末端时通知监听器
	 */
	void moveBlock(float x) {
		// The block is centered on the finger's x, clamped on the left to its rest position and on
		// the right to the track's right edge minus the same inset it has at rest.
		try {

			// 滑块中点图片x轴
			int middleX = (int) (x - blockBitmap.getWidth() / 2);

			int offset = (slideBitmap.getHeight() - blockBitmap.getHeight()) / 2;
			blockRect.left = middleX;
			if (blockRect.left < blockInitRect.left) {
				blockRect.left = blockInitRect.left;
			}
			blockRect.top = blockInitRect.top;
			blockRect.right = blockRect.left + blockBitmap.getWidth();

			// Example: a 100 px high track with an 80 px block gives offset 10. With
			// slideRect.right 900 and a 120 px wide block, x 880 would put the right edge at 940,
			// so it is pinned to 890 with left 770.
			if (blockRect.right > slideRect.right) {
				blockRect.right = slideRect.right - offset;
				blockRect.left = blockRect.right - blockBitmap.getWidth();
			}

			// Dropping slideState to 0 makes onAnswerSlide fire once per press; ACTION_MOVE then
			// stops calling this method until the next press on the block.
			if (blockRect.right >= (slideRect.right - offset)) {// 到达接听位置
				if (slideState == 1) {
					slideState = 0;
					
					if (null != callListener) {
						callListener.onAnswerSlide();
					}
				}
			}
		} catch (Exception e) {
			// A call before onSizeChanged finds blockInitRect null; the exception is swallowed and
			// the block does not move.
			e.printStackTrace();
		}
	}

	/**
	 * 判断是否按在滑块区域
	 * @param x
	 * @param y
	 * @return
	 */
	private boolean isBlockHit(float x, float y) {
		return isInRect(blockRect, x, y);

	}

	/**
	 * 重置渐变区域
	 */
	private void resetGradientRect() {
		gradientRect.left = textRect.left;
		gradientRect.top = textRect.top;
		gradientRect.right = textRect.right;
		gradientRect.bottom = textRect.bottom;

	}

	/**
	 * 滑块复位位置
	 */
	private void initBlockRect() {
		// 滑块在整个slide中的位置
		int blockPaddingTop = (slideBitmap.getHeight() - blockBitmap.getHeight()) / 2;
		// The block is inset from the track's left edge by the same gap as from its top, so it
		// sits vertically centered with an equal margin on the left.
		blockRect.left = slideRect.left + blockPaddingTop;
		blockRect.top = blockPaddingTop + slideRect.top;
		blockRect.right = blockRect.left + blockBitmap.getWidth();
		blockRect.bottom = blockRect.top + blockBitmap.getHeight();

		// This copy is the rest position that moveBlock clamps to and ACTION_UP returns the block
		// to.
		blockInitRect = new Rect(blockRect);
	}

	public Bitmap decodeBitmap(Context context, String fileName) {
		InputStream is = openAsset(fileName);
		// If the asset cannot be opened, openAsset returns null, decoding yields null, and so does
		// this method.
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		if (bitmap == null) {
			return null;
		}

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();

		// 按屏幕密度缩放图片
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		float densityDpi = dm.densityDpi;
		// Assets are treated as drawn for 240 dpi and scaled by densityDpi/240 with filtering: at
		// 480 dpi a 100x50 image becomes 200x100, and at 240 dpi it keeps its size.
		float density = densityDpi / 240;
		Matrix matrix = new Matrix();
		matrix.postScale(density, density);

		return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
	}

	public InputStream openAsset(String fileName) {

		try {

			AssetManager asset = getContext().getAssets();
			return asset.open(fileName);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 回收图片，切记在不需要此图片的时候一定要调用
	 */
	public void recycleBitmaps() {
		try {

			// The flag is set before freeing so onDraw, which checks it first, never draws a
			// recycled bitmap. Each bitmap is recycled only if still live and is then nulled, so a
			// second call does nothing more.
			recycled = true;

			if (slideBitmap != null && slideBitmap.isRecycled() == false) {
				slideBitmap.recycle();
				slideBitmap = null;
			}

			if (blockBitmap != null && blockBitmap.isRecycled() == false) {
				blockBitmap.recycle();
				blockBitmap = null;
			}

			if (overlayBitmap != null && overlayBitmap.isRecycled() == false) {
				overlayBitmap.recycle();
				overlayBitmap = null;
			}

			if (bottomLineBitmap != null
					&& bottomLineBitmap.isRecycled() == false) {
				bottomLineBitmap.recycle();
				bottomLineBitmap = null;
			}

			if (refuseBitmap != null && refuseBitmap.isRecycled() == false) {
				refuseBitmap.recycle();
				refuseBitmap = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 是否已经被detach
	boolean detached = false;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View#onDetachedFromWindow()
	 */
	@Override
	protected void onDetachedFromWindow() {

		// Bitmaps are freed on every detach. Only the constructors call initViews, so a view
		// attached again draws nothing.
		detached = true;

		recycleBitmaps();

		super.onDetachedFromWindow();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.GestureDetector.OnGestureListener#onDown(android.view.MotionEvent)
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// 已经释放掉资源,就不需要绘制了
		if (recycled)
			return;

		try {

			// 绘制底部的细线
			canvas.drawBitmap(bottomLineBitmap, null, bottomRect, paint);
			// 绘制中间的滑动部分
			canvas.drawBitmap(slideBitmap, null, slideRect, paint);

			// The color is saved and restored around the pass because the text step changes it.
			// The shader is removed right after drawText so it applies only to the text.
			int oldColor = paint.getColor();

			if (showText) {
				// 绘制文字前需要初始化画笔
				paint.setColor(Color.GRAY);
				paint.setTextSize(dpToPx(20));
				// 给画笔添加渐变色
				textShader = new LinearGradient(gradientRect.left,
						gradientRect.top, gradientRect.right,
						gradientRect.bottom, gradientColors, null,
						Shader.TileMode.MIRROR);
				paint.setShader(textShader);

				canvas.drawText("滑动接听电话", textRect.left + dpToPx(20),
						textRect.top, paint);
				paint.setShader(null);

				// 渐变处X值逐渐右移
				gradientRect.left += dpToPx(10);
				gradientRect.right += dpToPx(10);

				if (gradientRect.left > textRect.right) {
					resetGradientRect();
				}
			}

			// The icon and block are drawn after the track and text so they sit on top. The block
			// is drawn at its own size at blockRect's corner, while the other bitmaps are
			// stretched into their rectangles.
			canvas.drawBitmap(refuseBitmap, null, refuseRect, paint);
			// 绘制可以滑动的滑块图片
			canvas.drawBitmap(blockBitmap, blockRect.left, blockRect.top, paint);

			if (null != overlayBitmap && !overlayBitmap.isRecycled()) {
				// 绘制滑块上的中间图片
				canvas.drawBitmap(overlayBitmap,
						blockRect.left + dpToPx(10), blockRect.top, paint);

			}
			paint.setColor(oldColor);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.GestureDetector.OnGestureListener#onFling(android.view.MotionEvent, android.view.MotionEvent, float, float)
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.GestureDetector.OnGestureListener#onLongPress(android.view.MotionEvent)
	 */
	@Override
	public void onLongPress(MotionEvent e) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int measureHeight = measureHeight(heightMeasureSpec);
		int measureWidth = measureWidth(widthMeasureSpec);

		setMeasuredDimension(measureWidth, measureHeight);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.GestureDetector.OnGestureListener#onScroll(android.view.MotionEvent, android.view.MotionEvent, float, float)
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.GestureDetector.OnGestureListener#onShowPress(android.view.MotionEvent)
	 */
	@Override
	public void onShowPress(MotionEvent e) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.GestureDetector.OnGestureListener#onSingleTapUp(android.view.MotionEvent)
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View#onSizeChanged(int, int, int, int)
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		try {

			viewWidth = w;

			padding = dpToPx(10);


			// Layout runs from the right: the icon is placed first so the track can end one
			// padding before it. Example at density 3.0: width 1080, padding 30 and a 120 px icon
			// give an icon at 930..1050 and a track at 30..900, both centered vertically in the
			// bottom line's height.
			refuseRect.right = viewWidth - padding;
			refuseRect.left = refuseRect.right - refuseBitmap.getWidth();
			refuseRect.top = (bottomLineBitmap.getHeight() - refuseBitmap
					.getHeight()) / 2;
			refuseRect.bottom = refuseRect.top + refuseBitmap.getHeight();

			bottomRect.left = 0;
			bottomRect.top = 0;
			bottomRect.right = viewWidth;
			bottomRect.bottom = bottomLineBitmap.getHeight();


			// 滑动部分在整个控件中的位置
			slideRect.left = padding;
			slideRect.top = (bottomLineBitmap.getHeight() - slideBitmap
					.getHeight()) / 2;
			slideRect.right = refuseRect.left - padding;
			slideRect.bottom = slideRect.top + slideBitmap.getHeight();

			// 滑块位置
			initBlockRect();


			// 滑动文字所在位置
			textRect.left = blockRect.left + blockBitmap.getWidth();
			// textRect.top is a text baseline centered on the block using the paint's current text
			// size, which is the Paint default until onDraw first sets 20 dp.
			textRect.top = (int) (blockRect.top + (blockBitmap.getHeight() + paint
					.getTextSize()) / 2);
			textRect.right = blockRect.right;
			textRect.bottom = textRect.top + blockBitmap.getHeight();

			// 滑动渐变区域复位
			resetGradientRect();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// While locked the view returns false, so it does not claim the gesture and receives none
		// of its later events.
		if (touchLocked) {
			return false;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			try {
				// A release counts as answering only if dragging was armed and the block's right
				// edge is within 3 dp of the track end. Otherwise the block's left returns to rest
				// and the hint text comes back.
				if ((slideState == 1)
						&& (blockRect.right >= (slideRect.right) - dpToPx(3))) {// 到达接听位置
					slideState = 0;
					
					if (null != callListener) {
						callListener.onAnswerSlide();
					}
				} else {
					slideState = 0;
					blockRect.left = blockInitRect.left;
					resetGradientRect();
					showText = true;
				}
				// The release must be inside the icon and refuseTouched must have survived since
				// the press, so dragging onto the icon and letting go does not count.
				if (refuseRect.contains((int) event.getX(),
						(int) event.getY()) && refuseTouched) {
					if (null != callListener) {
						callListener.onRefuseTap();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case MotionEvent.ACTION_DOWN:
			// A press on the block, including the widened vertical band, arms dragging and hides
			// the hint text.
			if (isBlockHit(event.getX(), event.getY())) {// 说明按下了滑块区域
				slideState = 1;
				showText = false;
			}
			if (refuseRect.contains((int) event.getX(), (int) event.getY())) {
				refuseTouched = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (slideState == 1) {
				// Moves outside the widened track band are ignored without ending the drag, so the
				// finger can come back and continue.
				if (isSlideHit(event.getX(), event.getY())) {
					moveBlock(event.getX());// 滑动解锁
				}
			}
			if (!refuseRect.contains((int) event.getX(), (int) event.getY())) {
				refuseTouched = false;
			}
			break;
		}
		// Returning true after ACTION_DOWN keeps the rest of the gesture coming to this view.
		return true;
	}


	/**
	 * 设置滑动监听器
	 * 
	 * @param callListener
	 */
	public void setOnCallListener(SlideListener callListener) {
		// A null listener is allowed, because every callback site checks for null first.
		this.callListener = callListener;
	}


}

package com.zalravia.custom.canvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 图片编辑画布：底层是图片（可拖动、缩放、旋转），上层是透明的涂画层。
 * 模式 0 移动/缩放图片，1 画笔，2 橡皮擦，3 直线。
 */
public class SignCanvasView extends View {

	/** 图片的变换改变时回调（构造时的 Context 实现了它就会收到） */
	public interface ImageCallBack {
		void callBack(Matrix m);
	}

	private final int width;
	private final int height;
	private final Bitmap backBitmap;
	private final Matrix matrix = new Matrix();
	private final Matrix savedMatrix = new Matrix();
	private Bitmap cacheBitmap;
	private Canvas cacheCanvas;
	private final Paint paint = new Paint();
	private ImageCallBack callBack;
	private int mode;
	private boolean zooming;
	private boolean drawingLine;
	private final PointF start = new PointF();
	private final PointF last = new PointF();
	private final PointF mid = new PointF();
	private float oldDist;

	public SignCanvasView(Context ctx, AttributeSet attrs, int width, int height, Bitmap bitmap) {
		super(ctx, attrs);
		this.width = width;
		this.height = height;
		this.backBitmap = bitmap;
		if (ctx instanceof ImageCallBack) {
			callBack = (ImageCallBack) ctx;
		}
		cacheBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		cacheCanvas = new Canvas(cacheBitmap);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		setRepaint();
		// 图片居中显示
		if (bitmap != null) {
			matrix.postTranslate((width - bitmap.getWidth()) / 2f, (height - bitmap.getHeight()) / 2f);
		}
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/** 画笔：红色细线 */
	public void setRepaint() {
		paint.setXfermode(null);
		paint.setColor(Color.RED);
		paint.setStrokeWidth(6);
	}

	/** 橡皮擦：把涂画层擦成透明 */
	public void setEraser() {
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		paint.setStrokeWidth(30);
	}

	/** 绕画布中心旋转图片 */
	public void onChange(int degrees) {
		matrix.postRotate(degrees, width / 2f, height / 2f);
		matrixChanged();
	}

	/** 图片按当前的变换画出，只取图片在画布上占的区域，空白处为白色 */
	public Bitmap getBackGroudBitmap() {
		Rect r = pictureRect();
		Bitmap result = Bitmap.createBitmap(r.width(), r.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawColor(Color.WHITE);
		if (backBitmap != null && !backBitmap.isRecycled()) {
			canvas.translate(-r.left, -r.top);
			canvas.drawBitmap(backBitmap, matrix, null);
		}
		return result;
	}

	/** 涂画层上与 getBackGroudBitmap 相同的区域 */
	public Bitmap getCachebBitmap() {
		Rect r = pictureRect();
		return Bitmap.createBitmap(cacheBitmap, r.left, r.top, r.width(), r.height());
	}

	/** 回收涂画层 */
	public void clearCache() {
		if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
			cacheBitmap.recycle();
		}
		cacheBitmap = null;
		cacheCanvas = null;
	}

	/** 图片变换后在画布内的区域；没有图片时为整个画布 */
	private Rect pictureRect() {
		Rect r = new Rect(0, 0, width, height);
		if (backBitmap != null && !backBitmap.isRecycled()) {
			RectF rf = new RectF(0, 0, backBitmap.getWidth(), backBitmap.getHeight());
			matrix.mapRect(rf);
			Rect pic = new Rect();
			rf.roundOut(pic);
			if (pic.width() > 0 && pic.height() > 0 && r.intersect(pic)) {
				return r;
			}
		}
		return new Rect(0, 0, width, height);
	}

	private void matrixChanged() {
		invalidate();
		if (callBack != null) {
			callBack.callBack(matrix);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (backBitmap != null && !backBitmap.isRecycled()) {
			canvas.drawBitmap(backBitmap, matrix, null);
		}
		if (cacheBitmap != null) {
			canvas.drawBitmap(cacheBitmap, 0, 0, null);
		}
		if (drawingLine) {
			canvas.drawLine(start.x, start.y, last.x, last.y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (cacheCanvas == null) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		if (mode == 0) {
			moveOrZoom(event);
			return true;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			start.set(x, y);
			last.set(x, y);
			drawingLine = mode == 3;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode != 3) {
				// 画笔和橡皮擦：逐段画到涂画层
				cacheCanvas.drawLine(last.x, last.y, x, y, paint);
			}
			last.set(x, y);
			break;
		case MotionEvent.ACTION_UP:
			if (mode == 3) {
				cacheCanvas.drawLine(start.x, start.y, x, y, paint);
			} else {
				cacheCanvas.drawLine(last.x, last.y, x, y, paint);
			}
			drawingLine = false;
			break;
		default:
			break;
		}
		invalidate();
		return true;
	}

	/** 单指拖动，双指缩放图片 */
	private void moveOrZoom(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			zooming = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				zooming = true;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 抬起一指后以剩下的手指继续拖动
			int keep = event.getActionIndex() == 0 ? 1 : 0;
			savedMatrix.set(matrix);
			start.set(event.getX(keep), event.getY(keep));
			zooming = false;
			break;
		case MotionEvent.ACTION_MOVE:
			matrix.set(savedMatrix);
			if (zooming) {
				float newDist = spacing(event);
				if (newDist > 10f) {
					float scale = newDist / oldDist;
					matrix.postScale(scale, scale, mid.x, mid.y);
				}
			} else {
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
			}
			matrixChanged();
			break;
		default:
			break;
		}
	}

	private float spacing(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
}

/*
 * Lets the user annotate one picture from a list and hand the edited copy back to the caller.
 * loadViewLayout takes the path at position pos out of the bundle's list, and findViewById scales
 * that image to the screen width and the screen height minus 100 px. It then wraps the result in a
 * SignCanvasView that does the drawing. Pen, line and eraser buttons switch the canvas mode and
 * tapping the active one returns to image-edit mode, while the rotate buttons turn the canvas.
 * Saving merges the canvas background with its drawn cache into a JPEG, appends its path to the
 * list and returns the list with RESULT_OK. Matrix-based drag and pinch handling for content_image
 * is also kept here.
 */
package com.zalravia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalravia.R;
import com.zalravia.custom.canvas.SignCanvasView;
import com.zalravia.utils.IStateDrawableUtils;
import com.zalravia.utils.ImageHelper;

import java.math.BigDecimal;
import java.util.ArrayList;

public class PicEditActivity extends BaseActivity implements View.OnTouchListener, SignCanvasView.ImageCallBack {
	private ImageView content_image;
	private String path;
	/**
	 * Scaled copy of the picture being edited; it is handed to the canvas and recycled in
	 * onDestroy.
	 */
	Bitmap bitmapOrg;// 原始图片
	private SignCanvasView canvasView;
	private ImageView iv_bg;
	private ImageView bt_open;
	private ImageView bt_clear;
	private ImageView submit_bg;
	private TextView tv_mode;
	private TextView tv_return;
	private TextView tv_submit;
	private ImageView bt_pen_line;
	/**
	 * Holds one of EDITIMAGE, DRAWOPEN, ERASERMODE or DRAWOPENLINE; the same int is passed to
	 * canvasView.setMode.
	 */
	int editMode;
	private String savePath;
	private ArrayList<String> imgList;
	private int position;
	/**
	 * matrix is the transform being built for content_image; savedMatrix is its snapshot at the
	 * start of a gesture, so every move is applied to the snapshot again.
	 */
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private ImageView pic_edit_right;
	private ImageView pic_edit_left;

	/**
	 * Touch gesture state: NONE, DRAG or ZOOM, set by onTouch.
	 */
	int mode = NONE;
	PointF start = new PointF();
	// 缩放中心点
	PointF mid = new PointF();
	/**
	 * Finger distance when a pinch starts; the scale factor during the pinch is the current
	 * distance divided by this.
	 */
	float oldDist = 1f; // 缩放开始时的两点距离
	/**
	 * Smallest scale that CheckCanScaleOrMove lets the image matrix keep, compared after rounding
	 * to one decimal.
	 */
	float minScaleR = 1.5f; // 最小缩放比例
	RelativeLayout ll_content;
	// 标志为,方便我在TouchListener中使用.
	static final int NONE = 0;// 初始状态.
	boolean btnDown = false;
	int width;
	int height;
	int sceenWidth;
	// 拖动
	static final int DRAG = 1;
	// 缩放
	static final int ZOOM = 2;
	final int EDITIMAGE = 0;
	final int DRAWOPEN = 1;
	final int ERASERMODE = 2;
	final int DRAWOPENLINE = 3;

	@Override
	protected void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.common_top_main_iv_return_bg:
		case R.id.common_top_main_tv_return:
			finish();
			rightTransition();
			break;
		case R.id.common_top_main_iv_submit_bg:
		case R.id.common_top_main_tv_submit:
			// The file name comes from the current time in milliseconds, so each save writes a new
			// file under the pic folder of external storage.
			savePath = Environment.getExternalStorageDirectory() + "/pic/" + System.currentTimeMillis() + ".jpg";
			// Merges the canvas background and the drawing cache into one bitmap, so strokes are
			// baked into the saved picture.
			Bitmap newMap = ImageHelper.combineBitmap(canvasView.getBackGroudBitmap(), canvasView.getCachebBitmap());
			ImageHelper.scaleImageAndSave(savePath, newMap);// 同比缩放并保存
			// The media-scanner broadcast makes the new file visible to gallery apps straight
			// away.
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
					Uri.parse("file://" + savePath)));

			Toast.makeText(getBaseContext(), "保存成功！", Toast.LENGTH_SHORT).show();
			// The original path was removed from the list in loadViewLayout, so the edited copy is
			// added at the end instead of at its old index. Example: list [a,b,c] with pos 1 edits
			// b, and the caller gets back [a,c,new].
			imgList.add(savePath);
			Intent in = new Intent();
			in.putStringArrayListExtra("list", imgList);
			setResult(Activity.RESULT_OK, in);
			finish();
			rightTransition();
			break;
		case R.id.pic_edit_main_bt_left:
			// Rotates the canvas by -90 degrees; the right button below rotates by +90.
			canvasView.onChange(-90);
			break;
		case R.id.pic_edit_main_bt_pen:
			// Tapping the pen while it is active goes back to image-edit mode. Otherwise the
			// canvas is made visible, the rotate buttons are hidden and the canvas is told to
			// repaint in pen mode. The line and eraser branches below follow the same toggle
			// pattern.
			if (editMode == DRAWOPEN) {
				editMode = EDITIMAGE;
				tv_mode.setText("图片编辑模式");
				canvasView.setMode(editMode);
			} else {
				if (canvasView.getVisibility() == View.GONE) {
					canvasView.setVisibility(View.VISIBLE);
				}
				editMode = DRAWOPEN;
				canvasView.setMode(editMode);
				tv_mode.setText("画笔模式");
				goneChange();
				canvasView.setRepaint();
			}
			break;
		case R.id.pic_edit_main_bt_pen_line:
			if (editMode == DRAWOPENLINE) {
				editMode = EDITIMAGE;
				tv_mode.setText("图片编辑模式");
				canvasView.setMode(editMode);
			} else {
				if (canvasView.getVisibility() == View.GONE) {
					canvasView.setVisibility(View.VISIBLE);
				}
				editMode = DRAWOPENLINE;
				canvasView.setMode(editMode);
				tv_mode.setText("直线模式");
				goneChange();
				canvasView.setRepaint();
			}
			break;
		case R.id.pic_edit_main_bt_clear:
			if (editMode == ERASERMODE) {
				editMode = EDITIMAGE;
				tv_mode.setText("图片编辑模式");
				canvasView.setMode(editMode);
			} else {
				if (canvasView.getVisibility() == View.GONE) {
					canvasView.setVisibility(View.VISIBLE);
				}
				editMode = ERASERMODE;
				canvasView.setMode(editMode);
				tv_mode.setText("橡皮擦模式");
				goneChange();
				// Eraser mode calls setEraser on the canvas instead of setRepaint.
				canvasView.setEraser();
			}
			break;
		case R.id.pic_edit_main_bt_right:
			canvasView.onChange(90);
			break;
		default:
			break;
		}
	}

	/**
	 * Hides both rotate buttons while a drawing mode is active; nothing in this class shows them
	 * again.
	 */
	private void goneChange() {
		pic_edit_right.setVisibility(View.INVISIBLE);
		pic_edit_left.setVisibility(View.INVISIBLE);
	}

	@Override
	@SuppressLint("ResourceAsColor")
	protected void findViewById() {
		tv_return = (TextView) findViewById(R.id.common_top_main_tv_return);
		tv_return.setText(getResources().getText(R.string.common_return));
		iv_bg = (ImageView) findViewById(R.id.common_top_main_iv_return_bg);
		StateListDrawable returndrawable = IStateDrawableUtils.newSelector(getApplicationContext(),
				R.drawable.common_top_main_return_normal, R.drawable.common_top_main_return_press);
		// 设置背景图片
		iv_bg.setBackgroundDrawable(returndrawable);
		tv_submit = (TextView) findViewById(R.id.common_top_main_tv_submit);
		tv_submit.setText(R.string.pic_edit_save);
		submit_bg = (ImageView) findViewById(R.id.common_top_main_iv_submit_bg);
		StateListDrawable myshelldrawable = IStateDrawableUtils.newSelector(getApplicationContext(),
				R.drawable.common_top_main_add_normal, R.drawable.common_top_main_add_press);
		submit_bg.setBackgroundDrawable(myshelldrawable);

		bt_open = (ImageView) findViewById(R.id.pic_edit_main_bt_pen);

		bt_clear = (ImageView) findViewById(R.id.pic_edit_main_bt_clear);
		tv_mode = (TextView) findViewById(R.id.common_top_main_tv_subject_name);
		tv_mode.setText("图片编辑状态");
		tv_mode.setTextColor(getResources().getColor(R.color.submit));
		editMode = EDITIMAGE;
		ll_content = (RelativeLayout) findViewById(R.id.pic_edit_main_ll_content);
		content_image = (ImageView) findViewById(R.id.imag);

		WindowManager wm = this.getWindowManager();
		sceenWidth = wm.getDefaultDisplay().getWidth();
		Matrix mt = content_image.getImageMatrix();
		System.out.println("bitmapOrg.getWidth()==" + width);
		System.out.println("bitmapOrg.getHeight()==" + height);
		System.out.println("content_image.getHeight()==" + content_image.getHeight());
		// Scaling depends on path, so loadViewLayout must already have read it from the bundle.
		// The 100 px taken off the height is repeated in the canvas size below, so both stay the
		// same size.
		bitmapOrg = ImageHelper.scaleImageB(path, getScreenWidth(this), getScreenHeight(this) - 100);
		content_image.setImageMatrix(mt);
		content_image.setLongClickable(true);
		canvasView = new SignCanvasView(this, null, getScreenWidth(this), getScreenHeight(this) - 100, bitmapOrg);
		ll_content.addView(canvasView);
		// The plain ImageView is hidden and the canvas shows the picture in its place.
		content_image.setVisibility(View.GONE);
		canvasView.setVisibility(View.VISIBLE);

		bt_pen_line = (ImageView) findViewById(R.id.pic_edit_main_bt_pen_line);
		pic_edit_right = (ImageView) findViewById(R.id.pic_edit_main_bt_right);
		pic_edit_left = (ImageView) findViewById(R.id.pic_edit_main_bt_left);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.pic_edit_main);
		Bundle imgBundle = getIntent().getBundleExtra("bundle");
		if (imgBundle != null) {
			imgList = imgBundle.getStringArrayList("list");
			position = imgBundle.getInt("pos");
			// The edited path is taken out of the list here and only a saved copy is put back.
			// Without a bundle, path and imgList stay null.
			path = imgList.get(position);
			imgList.remove(position);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bitmapOrg != null) {
			bitmapOrg.recycle();
			System.gc();
		}
		// Releases the canvas's cached drawing bitmap after the source bitmap has been recycled.
		canvasView.clearCache();
	}

	@Override
	protected void processLogic() {
	}

	@Override
	protected void setListener() {
		tv_return.setOnClickListener(this);
		tv_submit.setOnClickListener(this);
		iv_bg.setOnClickListener(this);
		submit_bg.setOnClickListener(this);
		bt_clear.setOnClickListener(this);
		bt_open.setOnClickListener(this);
		bt_pen_line.setOnClickListener(this);
		pic_edit_right.setOnClickListener(this);
		pic_edit_left.setOnClickListener(this);
	}

	/**
	 * 两点的距离
	 */
	private float spacing(android.view.MotionEvent event) {
		// Distance between the first two pointers. Example: deltas 30 and 40 give 50.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * 两点的中点
	 */
	private void midPoint(PointF point, android.view.MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		// Averages both pointers to get the pinch centre used by postScale.
		point.set(x / 2, y / 2);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touch transforms apply only in image-edit mode; in the drawing modes the event passes
		// through untouched.
		if (editMode == EDITIMAGE) {
			Log.d("Infor", "size:" + event.getSize());
			if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
				Log.d("Infor", "多点操作");
			}
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Each drag starts from the view's current matrix, so the new gesture continues
				// from where the previous one left off.
				matrix.set(content_image.getImageMatrix());
				savedMatrix.set(matrix);
				start.set(event.getX(), event.getY());
				Log.d("Infor", "触摸了...");
				mode = DRAG;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				oldDist = spacing(event);
				// Pointers 10 px apart or closer do not start a zoom, which keeps very small
				// oldDist values out of the scale division.
				if (oldDist > 10f) {
					Log.d("Infor", "oldDist" + oldDist);
					savedMatrix.set(matrix);
					midPoint(mid, event);
					mode = ZOOM;
				}
				break;

			case MotionEvent.ACTION_POINTER_UP:
				mode = NONE;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == DRAG) {
					// The matrix is rebuilt from the snapshot on every move, so translations and
					// scales do not pile up across events.
					matrix.set(savedMatrix);
					matrix.postTranslate(event.getX() - start.x, event.getY() - start.y); // 平移
				} else if (mode == ZOOM) {
					float newDist = spacing(event);
					if (newDist > 10f) {
						matrix.set(savedMatrix);
						// Example: oldDist 100 and newDist 150 give 1.5, so the image grows by
						// half around the pinch midpoint.
						float scale = newDist / oldDist; // 缩放比例
						matrix.postScale(scale, scale, mid.x, mid.y); // 以中点为中心缩放
					}
				}
				break;
			}
			content_image.setImageMatrix(matrix);
		}
		// Returning false leaves the event unconsumed, so other handlers on the view still receive
		// it.
		return false;
	}

	/**
	 * 控制缩放和滑动
	 */
	protected boolean CheckCanScaleOrMove() {
		float[] p = new float[9];
		matrix.getValues(p);
		boolean canScale = false;
		// p[0] is the matrix's X scale, rounded half-up to one decimal. Example: 1.46 becomes 1.5,
		// which is not above minScaleR, so the matrix is reset to a plain 1.5 scale and the method
		// returns false.
		float pNew = new BigDecimal(p[0]).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
		System.out.println("p[0]==" + pNew);
		if (pNew <= minScaleR) {
			System.out.println("p[0] <= minScaleR");
			matrix.setScale(minScaleR, minScaleR);
			matrix.postTranslate(0, 0);
			content_image.setImageMatrix(matrix);
		} else {
			canScale = true;
		}
		return canScale;
	}

	private void center(boolean horizontal, boolean vertical) {
		Matrix m = new Matrix();
		m.set(matrix);
		// Maps the bitmap's bounds through the current matrix to find where the image would sit on
		// screen.
		RectF rect = new RectF(0, 0, bitmapOrg.getWidth(), bitmapOrg.getHeight());
		m.mapRect(rect);

		float height = rect.height();
		float width = rect.width();

		float deltaX = 0, deltaY = 0;

		if (vertical) {
			// 图片小于屏幕大小，则居中显示
			int screenHeight = 400;
			if (height < screenHeight) {
				// Content shorter than the 400 px box is centred. Example: height 300 with top 20
				// gives deltaY = 50 - 20 = 30. Taller content has a gap at the top closed, or has
				// its bottom moved to the image view's height.
				deltaY = (screenHeight - height) / 2 - rect.top;
			} else if (rect.top > 0) {
				deltaY = -rect.top;
			} else if (rect.bottom < screenHeight) {
				deltaY = content_image.getHeight() - rect.bottom;
			}
		}

		if (horizontal) {
			int screenWidth = 400;
			if (width < screenWidth) {
				// The horizontal case matches the vertical one against a 400 px width, including
				// the right edge.
				deltaX = (screenWidth - width) / 2 - rect.left;
			} else if (rect.left > 0) {
				deltaX = -rect.left;
			} else if (rect.right < screenWidth) {
				deltaX = screenWidth - rect.right;
			}
		}
		// The correction is applied after the existing transform, so it moves the image without
		// changing its scale.
		matrix.postTranslate(deltaX, deltaY);
	}

	@Override
	public void callBack(Matrix matrixValue) {
		// Called by SignCanvasView with its current matrix; invalidate makes the hidden ImageView
		// redraw with it.
		content_image.setImageMatrix(matrixValue);
		content_image.invalidate();

	}

	private int getScreenWidth(Activity activity) {// 获取屏幕宽度
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Full display width in pixels, taken from the default display's metrics.
		return dm.widthPixels;
	}

	private int getScreenHeight(Activity activity) {// 获取屏幕高度
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}
}

package com.lw.flashlightgalleryvault.motion;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Full-screen ImageView of the image viewer: two fingers zoom the picture (1x to 5x of the fitted
 * size, around the point between them), one finger moves a zoomed picture, and a tap still reaches
 * the click listener. Pointers are read through MotionEventWrapper. Zooming back below the fitted
 * size, or a new picture, shows the picture fitted again.
 */
public class ZoomImageView extends ImageView {
	private static final float MAX_ZOOM = 5f;

	private final Matrix matrix = new Matrix();
	private final Matrix startMatrix = new Matrix();
	private float fitScale, startDistance, midX, midY, lastX, lastY;
	private boolean zooming, moved;

	public ZoomImageView(Context context) {
		super(context);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		setScaleType(ScaleType.FIT_CENTER);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		MotionEventWrapper e = MotionEventWrapper.create(event);
		switch (e.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				lastX = e.getX();
				lastY = e.getY();
				moved = false;
				// a zoomed picture keeps the finger, so the pager does not turn the page
				getParent().requestDisallowInterceptTouchEvent(getScaleType() == ScaleType.MATRIX);
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				startDistance = distance(e);
				if (startDistance > 10f && getDrawable() != null) {
					if (getScaleType() != ScaleType.MATRIX) {
						matrix.set(getImageMatrix());
						fitScale = scaleOf(matrix);
						setScaleType(ScaleType.MATRIX);
						setImageMatrix(matrix);
					}
					startMatrix.set(matrix);
					midX = (e.getX(0) + e.getX(1)) / 2;
					midY = (e.getY(0) + e.getY(1)) / 2;
					zooming = true;
					moved = true;
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (zooming) {
					matrix.set(startMatrix);
					float factor = distance(e) / startDistance;
					float zoom = scaleOf(startMatrix) * factor / fitScale;
					if (zoom > MAX_ZOOM) {
						factor = factor * MAX_ZOOM / zoom;
					}
					matrix.postScale(factor, factor, midX, midY);
					setImageMatrix(matrix);
				} else if (getScaleType() == ScaleType.MATRIX) {
					matrix.postTranslate(e.getX() - lastX, e.getY() - lastY);
					setImageMatrix(matrix);
				}
				if (Math.abs(e.getX() - lastX) > 10f || Math.abs(e.getY() - lastY) > 10f) {
					moved = true;
				}
				lastX = e.getX();
				lastY = e.getY();
				break;
			case MotionEvent.ACTION_POINTER_UP:
				zooming = false;
				if (scaleOf(matrix) <= fitScale) {
					setScaleType(ScaleType.FIT_CENTER);
				}
				// the finger left on the screen carries on moving the picture from where it is
				int left = event.getActionIndex() == 0 ? 1 : 0;
				lastX = e.getX(left);
				lastY = e.getY(left);
				break;
			case MotionEvent.ACTION_UP:
				if (!moved) {
					performClick();
				}
				zooming = false;
				break;
			case MotionEvent.ACTION_CANCEL:
				zooming = false;
				break;
		}
		return true;
	}

	private static float distance(MotionEventWrapper e) {
		float x = e.getX(0) - e.getX(1);
		float y = e.getY(0) - e.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private static float scaleOf(Matrix m) {
		float[] values = new float[9];
		m.getValues(values);
		return values[Matrix.MSCALE_X];
	}
}

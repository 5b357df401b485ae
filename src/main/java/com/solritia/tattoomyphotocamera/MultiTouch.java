/*
 * Each gesture snapshots the current matrix when a finger lands, and every move rebuilds the
 * transform from that snapshot, so moves never compound. The matrix persists between gestures and
 * is cleared only by reset, which also swaps the image and replays the opacity animation.
 */
package com.solritia.tattoomyphotocamera;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

/**
 * Fits the tattoo by touch through its view's image matrix: one finger drags it, two fingers scale
 * and turn it about their midpoint. Touch handling is on from construction until stop().
 */
public class MultiTouch implements View.OnTouchListener {

	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;

	Matrix matrix = new Matrix();
	/**
	 * Snapshot taken when a finger lands; each ACTION_MOVE starts again from it.
	 */
	Matrix savedMatrix = new Matrix();
	PointF start = new PointF();
	PointF mid = new PointF();
	float oldDistance;
	float oldRotation;
	int mode = NONE;
	boolean active = true;
	AlphaAnimation alpha;

	public MultiTouch(ImageView view) {
		view.setOnTouchListener(this);
	}

	public void start() {
		active = true;
	}

	public void stop() {
		active = false;
	}

	public void setAlpha(AlphaAnimation alpha) {
		this.alpha = alpha;
	}

	/**
	 * Shows the drawable with a fresh matrix and the opacity last set.
	 */
	public void reset(ImageView view, int id) {
		view.setImageResource(id);
		matrix.reset();
		view.setImageMatrix(matrix);
		if (alpha != null) view.startAnimation(alpha);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the event unconsumed and the matrix untouched, which freezes the
		// tattoo after stop().
		if (!active) return false;
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				savedMatrix.set(matrix);
				start.set(event.getX(), event.getY());
				mode = DRAG;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// A second finger re-snapshots the matrix, which keeps any drag done so far, and
				// takes pointers 0 and 1 as the baseline for scale, turn and midpoint.
				savedMatrix.set(matrix);
				oldDistance = distance(event);
				oldRotation = rotation(event);
				mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				mode = ZOOM;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				// Lifting any finger ends the gesture, so a finger still down changes nothing
				// until a fresh ACTION_DOWN.
				mode = NONE;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == DRAG) {
					matrix.set(savedMatrix);
					matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
				} else if (mode == ZOOM && oldDistance > 0) {
					// Fingers at (0,0),(100,0) moved to (0,0),(0,200) give scale 200/100 = 2 and a
					// turn of 90 - 0 = 90 degrees; the oldDistance check avoids dividing by zero
					// when both fingers started on one point.
					float scale = distance(event) / oldDistance;
					matrix.set(savedMatrix);
					matrix.postScale(scale, scale, mid.x, mid.y);
					matrix.postRotate(rotation(event) - oldRotation, mid.x, mid.y);
				}
				((ImageView) v).setImageMatrix(matrix);
				break;
		}
		// Consuming ACTION_DOWN is what makes the view deliver the MOVE and UP events that follow.
		return true;
	}

	private float distance(MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}

	private float rotation(MotionEvent event) {
		return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
	}
}

/*
 * Wraps a MotionEvent so callers can ask for pointer coordinates by index on any platform level.
 * The create method picks the multi-pointer subclass when it loads, and this base class answers
 * only for pointer 0.
 */
package com.lw.flashlightgalleryvault.motion;

import android.view.MotionEvent;

public class MotionEventWrapper {
	protected MotionEvent event;

	protected MotionEventWrapper(MotionEvent event) {
		this.event = event;
	}

	private void checkPointerIndex(int pointerIndex) {
		// Negative indexes pass this check and fall through to the primary pointer.
		if (pointerIndex > 0) {
			throw new IllegalArgumentException(
					"Invalid pointer index for Donut/Cupcake");
		}
	}

	public static MotionEventWrapper create(MotionEvent event) {
		try {
			return new MotionEventEclair(event);
		} catch (VerifyError e) {
			return new MotionEventWrapper(event);
		}
	}

	public int getAction() {
		return event.getAction();
	}

	public float getX() {
		return event.getX();
	}

	public float getX(int pointerIndex) {
		checkPointerIndex(pointerIndex);
		return getX();
	}

	public float getY() {
		return event.getY();
	}

	public float getY(int pointerIndex) {
		checkPointerIndex(pointerIndex);
		return getY();
	}
}

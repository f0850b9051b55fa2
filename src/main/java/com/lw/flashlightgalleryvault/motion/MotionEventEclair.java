/*
 * Reads the coordinates of any pointer in a multi-touch event by index, replacing the base
 * wrapper's single-pointer versions.
 */
package com.lw.flashlightgalleryvault.motion;

import android.view.MotionEvent;

public class MotionEventEclair extends MotionEventWrapper {

	protected  MotionEventEclair(MotionEvent event) {
		super(event);
	}

	@Override
	public float getX(int pointerIndex) {
		return event.getX(pointerIndex);
	}

	@Override
	public float getY(int pointerIndex) {
		return event.getY(pointerIndex);
	}
}

/*
 * Button that passes touch-down and release positions to BamUI helpers while keeping the normal
 * button touch handling. A down event returns a pivot value that is stored and handed back on up
 * or cancel.
 */
package com.bravotro.module.standard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatButton;

public class BamButton extends AppCompatButton {
	/**
	 * Set by openSuperb and cleared by closeSuperb; read only when a touch goes down.
	 */
	private boolean superb = false;
	private int pivot = 0;

	public void closeSuperb() {
		superb = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				pivot = BamUI.startAnimDown(this, superb, event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Cancel is treated like up, so a drag off the button still ends the sequence
				// started on down.
				BamUI.startAnimUp(this, pivot);
				break;
		}
		// Returning super's result keeps click dispatch and pressed state working.
		return super.onTouchEvent(event);
	}

	public void openSuperb() {
		this.superb = true;
	}


	public BamButton(Context context) {
		super(context);
	}

	public BamButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BamButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}


}

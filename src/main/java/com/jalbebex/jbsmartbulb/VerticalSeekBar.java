/*
 * Reuses SeekBar's horizontal drawing by swapping width and height while measuring and sizing, and
 * by turning the canvas a quarter turn. Its own touch handling maps the finger's height straight
 * to a progress value. It reports through its own listener interface, set by its own setter.
 */
package com.jalbebex.jbsmartbulb;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar drawn and dragged upright, 0 at the bottom.
 */
public class VerticalSeekBar extends SeekBar {

	public interface OnSeekBarChangeListener {
		void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser);

		void onStartTrackingTouch(VerticalSeekBar seekBar);

		void onStopTrackingTouch(VerticalSeekBar seekBar);
	}

	private OnSeekBarChangeListener mListener;

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Passes the sizes swapped, so the base class lays its track out along the view's height.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		// Measures as if horizontal, then swaps the result: a bar measured 200 wide by 30 high
		// reports 30 wide by 200 high.
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		// Rotating by -90 degrees and then shifting by the height puts the base class's horizontal
		// track upright, with its start at the bottom.
		canvas.rotate(-90);
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		int action = event.getAction();
		if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE
				&& action != MotionEvent.ACTION_UP) {
			// Other actions, such as cancel, are consumed without changing the value.
			return true;
		}
		if (action == MotionEvent.ACTION_DOWN && mListener != null) {
			mListener.onStartTrackingTouch(this);
		}
		// Worked example: with max 100, height 400 and the finger at y 100, the value is 100 -
		// 100*100/400 = 75. A touch above the top or below the bottom gives a value outside
		// 0..max, which setProgress clamps.
		setVerticalProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
		if (mListener != null) {
			mListener.onProgressChanged(this, getProgress(), true);
			if (action == MotionEvent.ACTION_UP) {
				mListener.onStopTrackingTouch(this);
			}
		}
		return true;
	}

	public synchronized void setVerticalProgress(int progress) {
		setProgress(progress);
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}
}

/*
 * Pinch zoom and one-finger panning on an image view, both kept in one Matrix and a running scale.
 * Every touch goes first to a ScaleGestureDetector. Its listener clamps the running scale to
 * MIN_SCALE..MAX_SCALE and scales the matrix about the pinch focus. The touch handler then pans
 * the same matrix when one finger moves while zoomed. Reaching the minimum resets the matrix to
 * FIT_CENTER, and a release counts as a click only at that scale.
 */
package com.zenvotec.unicampus.shared;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image view the user can zoom with two fingers (1x to 4x) and move with one while zoomed;
 * back at 1x it shows the image fitted again.
 */
public class TouchImageView extends ImageView
{
	static final float MIN_SCALE = 1f;
	static final float MAX_SCALE = 4f;

	Matrix m_matrix = new Matrix();
	float m_fScale = 1f;
	PointF m_last = new PointF();
	ScaleGestureDetector m_scaleDetector;

	public TouchImageView(Context context)
	{
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	void init(Context context)
	{
		m_scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
		{
			@Override
			public boolean onScale(ScaleGestureDetector detector)
			{
				if (getScaleType() != ScaleType.MATRIX)
				{
					// Zooming starts from the image as laid out.
					m_matrix.set(getImageMatrix());
					setScaleType(ScaleType.MATRIX);
				}
				float fFactor = detector.getScaleFactor();
				// The factor is recomputed from the clamped scale so the matrix never passes the
				// bounds: at 3.5 a pinch factor of 1.5 would give 5.25, which clamps to 4, so the
				// matrix is scaled by 4/3.5, about 1.14.
				float fNewScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, m_fScale * fFactor));
				fFactor = fNewScale / m_fScale;
				m_fScale = fNewScale;
				m_matrix.postScale(fFactor, fFactor, detector.getFocusX(), detector.getFocusY());
				// Exact equality holds because the clamp returns MIN_SCALE itself when the product
				// falls below it; the reset also drops any pan offset.
				if (m_fScale == MIN_SCALE)
				{
					m_matrix.reset();
					setScaleType(ScaleType.FIT_CENTER);
				}
				else
				{
					setImageMatrix(m_matrix);
				}
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// The detector sees every event, so it can follow both pointers before the switch decides
		// on panning.
		m_scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				m_last.set(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_MOVE:
				// Panning is skipped during a pinch, with more than one finger, or at 1x, where
				// FIT_CENTER sets the layout.
				if (!m_scaleDetector.isInProgress() && event.getPointerCount() == 1 && m_fScale > MIN_SCALE)
				{
					m_matrix.postTranslate(event.getX() - m_last.x, event.getY() - m_last.y);
					setImageMatrix(m_matrix);
				}
				// The last point is updated even when not panning, so the first pan after a pinch
				// starts from the finger's current position instead of jumping.
				m_last.set(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_UP:
				// A release while zoomed never clicks, so lifting a finger after a pan is not
				// taken as a tap.
				if (m_fScale == MIN_SCALE)
				{
					performClick();
				}
				break;
		}
		return true;
	}

	@Override
	public boolean performClick()
	{
		return super.performClick();
	}
}

package com.zenvotec.unicampus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its picture (and background) cropped to the largest circle that fits
 * the view.
 */
public class CircleImageView extends ImageView
{
	final Path m_path = new Path();

	public CircleImageView(Context context)
	{
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int nDefStyle)
	{
		super(context, attrs, nDefStyle);
	}

	@Override
	public void draw(Canvas canvas)
	{
		m_path.reset();
		m_path.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(m_path);
		super.draw(canvas);
		canvas.restore();
	}
}

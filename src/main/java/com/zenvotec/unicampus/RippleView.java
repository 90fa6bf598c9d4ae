package com.zenvotec.unicampus;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A clickable view that answers a touch with the platform's ripple. CCEExams declares fields of
 * this type (for "Schedule" and "Marks" buttons) but uses no member of it.
 */
public class RippleView extends View
{
	public RippleView(Context context)
	{
		this(context, null);
	}

	public RippleView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setClickable(true);
		setBackground(new RippleDrawable(ColorStateList.valueOf(Color.LTGRAY), null, null));
	}
}

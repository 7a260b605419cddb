package se.welriro.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class CustomSwipeRefreshLayout extends SwipeRefreshLayout
{
	private int mTouchSlop;
	private boolean mDeclined;
    private float mPrevX;
	
	public CustomSwipeRefreshLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// Used to see if a horizontal swipe occured 
		// or if the swipe was more vertical.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Recognizes horizontal touch swipes
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				MotionEvent clone = MotionEvent.obtain(event);
				mPrevX = clone.getX();
				clone.recycle();
				mDeclined = false;
				break;

		    case MotionEvent.ACTION_MOVE:
		        final float eventX = event.getX();
		        float xDiff = Math.abs(eventX - mPrevX);

		        // A horizontal move beyond the touch slop is not
		        // intercepted until the next ACTION_DOWN.
	            if (mDeclined || xDiff > mTouchSlop)
	            {
	            	mDeclined = true;
	            	return false;
	            }          
		}

		// Continue handling this event.
		return super.onInterceptTouchEvent(event);
	}

}

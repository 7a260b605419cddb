/*
 * Draws three horizontal grey bars centred in the view, sized in proportion to its height and
 * width.
 */
package se.welriro.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The drag handle of a favorite row: three grey bars.
 */
public class GripView extends View {
    private final Paint mPaint = new Paint();

    public GripView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xFF9E9E9E);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each bar is one sixteenth of the height thick, and bar centres are three bar heights
        // apart. For a 48 px tall view, bars are 3 px thick with centres at 15, 24 and 33, and
        // they span the middle half of the width.
        float bar = getHeight() / 16f;
        for (int i = -1; i <= 1; i++) {
            float y = getHeight() / 2f + i * 3 * bar;
            canvas.drawRect(getWidth() / 4f, y - bar / 2, getWidth() * 3 / 4f, y + bar / 2, mPaint);
        }
    }
}

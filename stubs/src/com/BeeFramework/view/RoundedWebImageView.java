/*
 * Stand-in for the BeeFramework's round web image view: an ImageView (filled by ImageLoader) whose
 * picture is drawn inside the largest circle that fits the view.
 */
package com.BeeFramework.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundedWebImageView extends ImageView {
    private final Path mClip = new Path();

    public RoundedWebImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mClip.reset();
        mClip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f,
                Path.Direction.CW);
        canvas.save();
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        canvas.restore();
    }
}

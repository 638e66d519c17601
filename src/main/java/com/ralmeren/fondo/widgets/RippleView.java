/*
 * RelativeLayout that draws a growing circle over its children after each click and tells a
 * listener when the circle is done. onTouchEvent records where the press began, performClick
 * starts an animator that grows radius from 0 to the longer side, and dispatchDraw paints the
 * circle at that point. The listener fires only when the 250 ms animation ends, after the normal
 * click handlers have run.
 */
package com.ralmeren.fondo.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * A row that answers a tap with a ripple spreading from the touch point, then tells its
 * OnRippleCompleteListener.
 */
public class RippleView extends RelativeLayout {

    private static final int DURATION_MS = 250;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnRippleCompleteListener listener;
    private float touchX;
    private float touchY;
    private float radius;

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.argb(60, 255, 255, 255));
        setWillNotDraw(false);
        // Clickable, so a tap reaches performClick even when no OnClickListener is set.
        setClickable(true);
    }

    public void setOnRippleCompleteListener(OnRippleCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Only the down position is kept, so the ripple starts where the press began even if
            // the finger moved.
            touchX = event.getX();
            touchY = event.getY();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        // super runs any OnClickListener first; the ripple starts after it, and the listener is
        // told only at the end.
        boolean handled = super.performClick();
        // The radius grows to the longer side: for a 400 by 100 row it runs from 0 to 400 over 250
        // ms.
        ValueAnimator animator = ValueAnimator.ofFloat(0, Math.max(getWidth(), getHeight()));
        animator.setDuration(DURATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame stores the new radius and asks for a redraw, and dispatchDraw reads
                // it.
                radius = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Back to 0 so the circle disappears, since dispatchDraw skips radius 0.
                radius = 0;
                invalidate();
                if (listener != null) {
                    listener.onComplete(RippleView.this);
                }
            }
        });
        // A second click while a ripple is running starts another animator; both write radius, and
        // each calls the listener when it ends.
        animator.start();
        return handled;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children draw first, so the circle lands on top of them.
        super.dispatchDraw(canvas);
        if (radius > 0) {
            canvas.drawCircle(touchX, touchY, radius, paint);
        }
    }

    public interface OnRippleCompleteListener {

        void onComplete(RippleView rippleView);
    }
}

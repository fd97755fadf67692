/*
 * A view with the fun_progress_circle background that moves along Y toward a set offset and back,
 * endlessly, easing with acceleration. Each constructor reads the default offset before init reads
 * the XML attributes and builds the one animator. runAnimation, stopAnimator and isAnimating let
 * ProgressGroup start, stop and query that animator.
 */
package com.samsung.wifitransfer.userinterface.progressbar.component;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.samsung.utr.universaltransfer.R;
import com.samsung.wifitransfer.AppStyleables;

public class CircleView extends View {

    /**
     * Length of one leg in milliseconds: 320 unless the attribute at index 0 overrides it.
     */
    private int duration = 320;
    private final int defaultTranslation;
    /**
     * Target Y offset in pixels, read from the attribute at index 1, with defaultTranslation as
     * the fallback. It stays 0 if no TypedArray comes back.
     */
    private float translation;
    /**
     * Built once in init, so the attribute values are fixed from construction on.
     */
    private ObjectAnimator animator;

    public CircleView(Context context) {
        super(context);
        defaultTranslation = context.getResources()
                .getDimensionPixelSize(R.dimen.progress_fun_translation_y);
        // init comes after defaultTranslation is set, because readAttributes falls back to that
        // value.
        init(context, null);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        defaultTranslation = context.getResources()
                .getDimensionPixelSize(R.dimen.progress_fun_translation_y);
        init(context, attrs);
    }

    public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        defaultTranslation = context.getResources()
                .getDimensionPixelSize(R.dimen.progress_fun_translation_y);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setBackgroundResource(R.drawable.fun_progress_circle);
        readAttributes(context, attrs);
        setupAnimator();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context
                .obtainStyledAttributes(attrs, AppStyleables.ProgressCircleAttrs.ProgressCircle);
        if (typedArray != null) {
            try {
                translation = typedArray.getDimension(1, defaultTranslation);
                duration = typedArray.getInt(0, 320);
            } finally {
                typedArray.recycle();
            }
        }
    }

    private void setupAnimator() {
        // With a single value the animation starts from the current translationY. REVERSE with
        // INFINITE then runs 0 to translation and back again, each leg lasting duration, e.g. 320
        // ms.
        animator = ObjectAnimator.ofFloat(this, TRANSLATION_Y, translation);
        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
    }

    protected void runAnimation() {
        animator.start();
    }

    protected void stopAnimator() {
        animator.end();
    }

    protected boolean isAnimating() {
        return animator.isRunning();
    }

}

/*
 * Inflates fun_progress_bar into this layout and binds a progress bar, a bouncing CircleView and
 * the container that holds it. Each setProgress shows and starts the circle, keeps the container
 * sliding along X up to the bar's width, and animates the bar to the new value over 100 ms. reset
 * hides the circle and sets the bar back to 0. Both animators are created on first use and kept
 * across calls.
 */
package com.samsung.wifitransfer.userinterface.progressbar.component;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.samsung.utr.universaltransfer.R;

public class ProgressGroup extends LinearLayout {

    @Bind(R.id.progress_bar)
    protected ProgressBar progressBar;

    @Bind(R.id.progress_circle)
    protected CircleView circleView;

    @Bind(R.id.container_circle)
    protected RelativeLayout container;

    private ObjectAnimator progressAnimator;
    private ObjectAnimator containerAnimator;

    public ProgressGroup(final Context context) {
        super(context);
        inflateLayout();
    }

    public ProgressGroup(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    public ProgressGroup(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout();
    }

    /**
     * Ends the previous animation before starting a new one. Example: setProgress(40) then
     * setProgress(60) within 100 ms first jumps the bar to 40, then animates it from 40 to 60.
     */
    private void updateProgress(int progress) {
        cancelProgressAnimation();
        animateProgress(progress);
    }

    private void inflateLayout() {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.fun_progress_bar, this);
        ButterKnife.bind(this);
    }

    private void animateProgress(int progress) {
        // A single target means it animates from the bar's current progress to the new value.
        progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", progress);

        progressAnimator.setDuration(100);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.start();
    }

    private void startContainerAnimation() {
        // Runs only once, and only after this group has been laid out with a width above 0. It
        // slides the container over 5000 ms from its current X to the bar's width, then starts
        // again from the same point, with no end.
        if (containerAnimator == null && getWidth() > 0) {
            containerAnimator = ObjectAnimator
                    .ofFloat(container, "translationX", progressBar.getWidth());
            containerAnimator.setInterpolator(new LinearInterpolator());
            containerAnimator.setDuration(5000);
            containerAnimator.setRepeatCount(ValueAnimator.INFINITE);
            containerAnimator.setRepeatMode(ValueAnimator.RESTART);
            containerAnimator.start();
        }
    }

    /**
     * Sets the container to the container_circle_min_width dimension and asks for a new layout so
     * the width takes effect.
     */
    private void resizeContainer() {
        int width = getContext()
                .getResources().getDimensionPixelSize(R.dimen.container_circle_min_width);
        container.getLayoutParams().width = width;
        container.requestLayout();
    }

    private void cancelProgressAnimation() {
        if (progressAnimator != null) {
            // end() first moves the bar to the old target so it isn't left partway, and cancel()
            // follows.
            progressAnimator.end();
            progressAnimator.cancel();
        }
    }

    private void showCircle() {
        setCircleVisibility(VISIBLE);
        // The check stops repeated setProgress calls from restarting the bounce partway through.
        if (!circleView.isAnimating()) {
            circleView.runAnimation();
        }
    }

    /**
     * Until the bar has a width, no container animator exists, and each later call tries again. A
     * stopped animator, e.g. after reset, gets the container resized and restarts toward the
     * current bar width. A running one only has its target changed to that width.
     */
    private void updateContainer() {
        if (containerAnimator == null && progressBar.getWidth() > 0) {
            startContainerAnimation();
        }
        if (containerAnimator != null && !containerAnimator.isRunning()) {
            resizeContainer();
            containerAnimator.setFloatValues(progressBar.getWidth());
            containerAnimator.start();
        } else if (containerAnimator != null && containerAnimator.isRunning()) {
            containerAnimator.setFloatValues(progressBar.getWidth());
        }
    }

    /**
     * The pending progress animation is cancelled before the bar is set to 0, because a later
     * end() would put the old target back. containerAnimator stays non-null, so the next
     * setProgress restarts it through updateContainer.
     */
    public void reset() {
        circleView.setVisibility(GONE);
        circleView.stopAnimator();

        cancelProgressAnimation();
        progressBar.setProgress(0);

        if (containerAnimator != null) {
            containerAnimator.end();
        }
        cancelProgressAnimation();
    }

    public void setCircleVisibility(int visibility) {
        circleView.setVisibility(visibility);
    }

    /**
     * The circle is shown and the container updated before the bar starts moving to the new value,
     * which is handed straight to the bar's "progress" property with no range check.
     */
    public void setProgress(int currentProgress) {
        showCircle();
        updateContainer();
        updateProgress(currentProgress);
    }
}

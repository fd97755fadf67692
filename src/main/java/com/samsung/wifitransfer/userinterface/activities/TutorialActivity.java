/*
 * Shows the tutorial as swipeable pages with a row of dots marking the current page, and closes
 * the screen when a page reports its button click through ViewPagerCallback.
 */
package com.samsung.wifitransfer.userinterface.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.samsung.wifitransfer.R;
import com.samsung.wifitransfer.userinterface.adapters.TutorialViewPagerAdapter;
import com.viewpagerindicator.CirclePageIndicator;

public class TutorialActivity extends AppCompatActivity implements ViewPagerCallback{

    private ViewPager mTutorialViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        setupTutorialViewPager();
        setupPageIndicator();
    }

    private void setupTutorialViewPager() {
        mTutorialViewPager = (ViewPager)findViewById(R.id.tutorial_view_pager);
        // Pages come from an adapter backed by the framework fragment manager.
        mTutorialViewPager.setAdapter(new TutorialViewPagerAdapter(getFragmentManager()));
    }

    private void setupPageIndicator() {

        CirclePageIndicator circlePageIndicator = (CirclePageIndicator) findViewById(R.id.page_indicator);
        // The indicator radius is 3 dp turned into pixels, e.g. density 2.0 gives a 6 px dot.
        final float density = getResources().getDisplayMetrics().density;

        circlePageIndicator.setViewPager(mTutorialViewPager);
        circlePageIndicator.setRadius(3 * density);
        circlePageIndicator.setPageColor(getResources().getColor(R.color.toolbar_background_color));
        circlePageIndicator.setFillColor(getResources().getColor(android.R.color.white));
        circlePageIndicator.setStrokeColor(getResources().getColor(R.color.toolbar_background_color));
    }

    @Override
    public void onPageButtonClick() {
        // Ending the tutorial just finishes this activity.
        finish();
    }
}

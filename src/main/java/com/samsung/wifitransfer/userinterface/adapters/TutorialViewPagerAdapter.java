/*
 * Supplies the three tutorial pages to a ViewPager. Each page is a new TutorialFragment whose page
 * index is passed under the "pagePosition" argument. The state adapter can drop off-screen pages
 * and call getItem again to rebuild them.
 */
package com.samsung.wifitransfer.userinterface.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;

import com.samsung.wifitransfer.userinterface.fragments.TutorialFragment;

// This class returns corresponding fragment for every page position in tutorial.
public class TutorialViewPagerAdapter extends FragmentStatePagerAdapter
{
    public TutorialViewPagerAdapter(FragmentManager fragmentManager)
    {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position)
    {
        Bundle arguments = new Bundle();
        arguments.putInt("pagePosition", position);
        return TutorialFragment.newInstance(arguments);
    }

    @Override
    public int getCount()
    {
        // The page count is fixed at three, so getItem receives positions 0 to 2.
        return 3;
    }
}

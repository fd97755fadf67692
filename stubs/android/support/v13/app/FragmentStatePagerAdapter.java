// A small stand-in written for this project for the support-v13 class, which is not served here.
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pager adapter whose pages are platform fragments. A page's fragment is removed when it leaves
 * the pager's window and built again from getItem when it comes back. Fragment state is not saved.
 */
public abstract class FragmentStatePagerAdapter extends PagerAdapter {

    private final FragmentManager mFragmentManager;
    private FragmentTransaction mCurTransaction = null;
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private Fragment mCurrentPrimaryItem = null;

    public FragmentStatePagerAdapter(FragmentManager pFragmentManager) {
        mFragmentManager = pFragmentManager;
    }

    /**
     * The fragment of the page at this position.
     */
    public abstract Fragment getItem(int pPosition);

    @Override
    public Object instantiateItem(ViewGroup pContainer, int pPosition) {
        if (mFragments.size() > pPosition && mFragments.get(pPosition) != null) {
            return mFragments.get(pPosition);
        }

        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }

        Fragment fragment = getItem(pPosition);
        while (mFragments.size() <= pPosition) {
            mFragments.add(null);
        }
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        mFragments.set(pPosition, fragment);
        mCurTransaction.add(pContainer.getId(), fragment);

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup pContainer, int pPosition, Object pObject) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }

        if (mFragments.size() > pPosition) {
            mFragments.set(pPosition, null);
        }
        // The support library class saves the removed fragment's instance state here, if the
        // fragment is added, and instantiateItem hands it back through setInitialSavedState. This
        // stub drops that state, and it does not override saveState or restoreState, so a page
        // that comes back starts from a fresh getItem fragment.
        mCurTransaction.remove((Fragment) pObject);
    }

    @Override
    public void setPrimaryItem(ViewGroup pContainer, int pPosition, Object pObject) {
        Fragment fragment = (Fragment) pObject;
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup pContainer) {
        if (mCurTransaction != null) {
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View pView, Object pObject) {
        return ((Fragment) pObject).getView() == pView;
    }
}

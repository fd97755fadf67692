/*
 * One page of a three-page tutorial pager; the page index comes from the "pagePosition" argument
 * and selects the image, the help text, whether the extra help text is visible, and the button
 * label. The host activity must implement ViewPagerCallback, because onAttach casts it, and the
 * page button forwards clicks to it. Lifecycle order matters: onCreateView reads the position,
 * onViewCreated keeps the view, and only onActivityCreated fills the layout, once both are set.
 */
package com.samsung.wifitransfer.userinterface.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.wifitransfer.R;
import com.samsung.wifitransfer.userinterface.activities.ViewPagerCallback;

public class TutorialFragment extends Fragment {
    private int mPagePosition;
    private ViewPagerCallback viewPagerCallback;
    private View mView;

    /**
     * The bundle should hold an int under "pagePosition"; a missing key reads as 0, which shows
     * the first page.
     */
    public static TutorialFragment newInstance(final Bundle bundle) {
        TutorialFragment tutorialFragment = new TutorialFragment();
        tutorialFragment.setArguments(bundle);

        return tutorialFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // An activity that does not implement ViewPagerCallback causes a ClassCastException here.
        viewPagerCallback = (ViewPagerCallback) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Relies on arguments having been set, as newInstance does; a fragment created without
        // them has no bundle to read.
        mPagePosition = getArguments().getInt("pagePosition");
        return inflater.inflate(R.layout.fragment_tutorial, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept so that setupLayoutByPagePosition, which runs later in onActivityCreated, can find
        // the child views.
        mView = view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupLayoutByPagePosition();
    }

    private void setupLayoutByPagePosition() {
        Button pageActionButton = (Button)mView.findViewById(R.id.page_action_button);
        ImageView tutorialImage = (ImageView)mView.findViewById(R.id.tutorial_image);
        TextView tutorialHelp = (TextView)mView.findViewById(R.id.tutorial_help_text);
        TextView tutorialAdditionalHelp = (TextView)mView.findViewById(R.id.tutorial_additional_help_text);
        pageActionButton.setOnClickListener(getPageActionClickListener());
        // Positions 0 and 1 show a skip button; position 2 is the last page, with a finish button
        // and the extra help text visible; any other position throws, so the pager may only use
        // positions 0 to 2.
        switch (mPagePosition){
            case 0 :
                tutorialImage.setImageResource(R.mipmap.img_tutorial_1);
                // Page 0 uses the tutPage3 strings, page 1 tutPage4 and page 2 tutPage5; the two
                // or three parts are joined with a blank line between them.
                tutorialHelp.setText(getString(R.string.tutPage3Title_Text) + "\n\n" + getString(R.string.tutPage3Title2_Text));
                tutorialAdditionalHelp.setVisibility(View.GONE);
                pageActionButton.setText(getString(R.string.tutorial_skip_text));
                break;
            case 1 :
                tutorialImage.setImageResource(R.mipmap.img_tutorial_2);
                tutorialHelp.setText(getString(R.string.tutPage4Title_Text) + "\n\n" + getString(R.string.tutPage4Title2_Text));
                tutorialAdditionalHelp.setVisibility(View.GONE);
                pageActionButton.setText(getString(R.string.tutorial_skip_text));
                break;

            case 2 :
                tutorialImage.setImageResource(R.mipmap.img_tutorial_3);
                tutorialHelp.setText(getString(R.string.tutPage5Title_Text) + "\n\n"
                        + getString(R.string.tutPage5Title2_Text) + "\n\n"
                        + getString(R.string.tutPage5Title3_Text));
                tutorialAdditionalHelp.setVisibility(View.VISIBLE);
                pageActionButton.setText(getString(R.string.tutorial_finish_text));
                break;
            default:
                throw new IllegalStateException("Invalid page position for the Tutorial ViewPager");
        }
    }

    private View.OnClickListener getPageActionClickListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // The same callback is used on every page, so the activity decides whether a
                    // click means skip or finish.
                    viewPagerCallback.onPageButtonClick();
                }
        };
    }
}

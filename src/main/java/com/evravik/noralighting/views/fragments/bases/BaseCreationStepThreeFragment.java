/*
 * Base for the third creation step. It builds two tabs, and each tab swaps a child fragment into
 * child_container: brightness/temperature sliders at position 0 and color pickers at position 1.
 * It implements OnBundleNeed so the child pickers read from and write to a shared bundle, which
 * starts as this fragment's arguments and is replaced by setBundle. Subclasses call setTabLayout
 * once the view exists.
 */
package com.evravik.noralighting.views.fragments.bases;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evravik.noralighting.R;
import com.evravik.noralighting.enums.TelinkType;
import com.evravik.noralighting.views.fragments.BrightTempSliderFragment;
import com.evravik.noralighting.views.fragments.ColorPickersFragment;
import com.evravik.noralighting.views.interfaces.BaseHomeMvp;
import com.evravik.noralighting.views.interfaces.OnBundleNeed;
import com.evravik.noralighting.widgets.CustomButton;
import com.evravik.noralighting.widgets.CustomTabLayout;
import com.evravik.noralighting.widgets.CustomTextView;
import com.evravik.noralighting.widgets.DetailItemTabView;

import java.util.ArrayList;
import java.util.List;

public class BaseCreationStepThreeFragment extends BaseFragment implements OnBundleNeed {

    /**
     * Hides BaseFragment.mListener. Code in this class and its subclasses sees this field, which
     * onAttach sets and onDetach clears.
     */
    protected BaseHomeMvp mListener;
    
    protected CustomTabLayout mTabLayout;
    protected CustomButton mNextButton;
    protected CustomTextView mTelinkName;
    protected CustomTextView mTitle;
    protected TelinkType mTelinkType;

    protected RecyclerView mTelinkList;

    /**
     * Holds the arguments object itself, not a copy, until setBundle replaces it.
     */
    private Bundle mPickersBundle;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that is not a BaseHomeMvp throws ClassCastException, which is caught and
            // printed, leaving this field null.
            mListener = (BaseHomeMvp) context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPickersBundle = getArguments();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_detail_step_three_v2, container, false);
        mTitle = (CustomTextView) rootView.findViewById(R.id.title);
        mTelinkName = (CustomTextView) rootView.findViewById(R.id.telink_name);
        mTabLayout = (CustomTabLayout) rootView.findViewById(R.id.detail_tab);
        mNextButton = (CustomButton) rootView.findViewById(R.id.add_new_telink_button);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mListener.configToolbar(getString(R.string.title_scenes), true, false, null);
        mListener.showBottomTab();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only this class's field is cleared here.
        mListener = null;
    }

    /**
     * Each call adds two more tabs, so it should run once per view. Titles are matched to tabs by
     * position.
     */
    protected void setTabLayout() {
        List<String> tabTitles = new ArrayList<>();
        tabTitles.add("Dimmer & Warmth");
        tabTitles.add("Color");

        // If called before onCreateView, the layout is null and nothing happens.
        if (mTabLayout != null) {

            for (String title : tabTitles) {
                TabLayout.Tab tab = mTabLayout.newTab();
                DetailItemTabView itemTabView = new DetailItemTabView(getActivity());
                itemTabView.setUpItem(title);
                tab.setCustomView(itemTabView);
                mTabLayout.addTab(tab);
            }

            // The first tab is selected before the listener is attached, so openSection is called
            // directly to show the slider section.
            TabLayout.Tab tab = mTabLayout.getTabAt(0);
            if (tab != null) {
                DetailItemTabView tabView = (DetailItemTabView) tab.getCustomView();
                tabView.setUpSelectedItem(getActivity(), tabTitles.get(0));
                tab.select();
                openSection(tab.getPosition());
            }

            // setOnTabSelectedListener replaces any listener set earlier.
            mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    DetailItemTabView tabView = (DetailItemTabView) tab.getCustomView();
                    tabView.setUpSelectedItem(getActivity(), tabTitles.get(tab.getPosition()));
                    tab.select();
                    openSection(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    DetailItemTabView tabView = (DetailItemTabView) tab.getCustomView();
                    tabView.setUpUnselectedItem(getActivity(), tabTitles.get(tab.getPosition()));
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    DetailItemTabView tabView = (DetailItemTabView) tab.getCustomView();
                    tabView.setUpSelectedItem(getActivity(), tabTitles.get(tab.getPosition()));
                    openSection(tab.getPosition());
                }
            });
        }
    }

    /**
     * Positions other than 0 and 1 change nothing. Each call commits a replace, so exactly one
     * picker child sits in child_container.
     */
    protected void openSection(int actualIndex) {
        FragmentManager fragmentManager = getChildFragmentManager();

        switch (actualIndex) {
            case 0:
                // Passes this fragment as the OnBundleNeed, so the child reads the shared bundle
                // through getBundle.
                fragmentManager.beginTransaction().replace(R.id.child_container, BrightTempSliderFragment.newInstance(this)).commit();
                break;
            case 1:
                fragmentManager.beginTransaction().replace(R.id.child_container, ColorPickersFragment.newInstance(this)).commit();
                break;
        }
    }

    @Override
    public Bundle getBundle() {
        // Returns the bundle last passed to setBundle, or the arguments until then.
        return mPickersBundle != null ? mPickersBundle : getArguments();
    }

    /**
     * Passing null makes getBundle fall back to the arguments again.
     */
    @Override
    public void setBundle(Bundle bundle) {
        mPickersBundle = bundle;
    }
}

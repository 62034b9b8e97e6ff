/*
 * Base detail screen for an item of a TelinkType: it inflates a title, name field, save button and
 * custom tab strip, and reaches a detail presenter through the host context cast to BaseHomeMvp.
 * setTabLayout asks that presenter for tab titles, builds one custom tab view per title, and on
 * selection restyles the tab and asks the presenter to open the child section for that position in
 * the child fragment manager. Bundle state for child sections goes through getBundle and
 * setBundle, backed by the fragment arguments. mTelinkType is never assigned here, so the
 * presenter receives whatever value a subclass gives it.
 */
package com.evravik.noralighting.views.fragments.bases;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evravik.noralighting.R;
import com.evravik.noralighting.enums.TelinkType;
import com.evravik.noralighting.views.interfaces.BaseHomeMvp;
import com.evravik.noralighting.views.interfaces.OnBundleNeed;
import com.evravik.noralighting.widgets.CustomButton;
import com.evravik.noralighting.widgets.CustomEditText;
import com.evravik.noralighting.widgets.CustomTabLayout;
import com.evravik.noralighting.widgets.CustomTextView;
import com.evravik.noralighting.widgets.DetailItemTabScrolleableView;

import java.util.List;

public class BaseTelinkDetailFragment extends BaseFragment implements OnBundleNeed {
    //UI components
    protected CustomTextView mTitle;
    protected CustomEditText mTelinkName;
    protected CustomButton mSaveButton;
    protected CustomTabLayout mTabLayout;
    protected RecyclerView mTelinkList;

    //Listeners
    protected BaseHomeMvp mListener;

    //Parameters
    protected TelinkType mTelinkType;
    protected Bundle mPickersBundle;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement BaseHomeMvp, the ClassCastException is printed and
        // mListener stays null.
        try {
            mListener = (BaseHomeMvp) context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the arguments as the starting pickers bundle; without arguments the field stays
        // null.
        if (getArguments() != null) {
            mPickersBundle = getArguments();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View baseView = inflater.inflate(R.layout.fragment_telink_detail_v2, container, false);
        mTitle = (CustomTextView) baseView.findViewById(R.id.title);
        mTelinkName = (CustomEditText) baseView.findViewById(R.id.telink_name);
        mTabLayout = (CustomTabLayout) baseView.findViewById(R.id.detail_tab);
        mSaveButton = (CustomButton) baseView.findViewById(R.id.add_new_telink_button);
        return baseView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks the host to show its bottom tab every time this screen resumes, not only on first
        // display.
        mListener.showBottomTab();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to the host once detached.
        mListener = null;
    }

    protected void setTabLayout() {
        // Titles are fetched once and captured by the listener below, so every tab position
        // indexes into this same list.
        final List<String> tabTitles = mListener.getDetailPresenter().getTabTitles(mTelinkType);
        // If the view has not been created yet, no tabs and no listener are added.
        if (mTabLayout != null) {
            // A second call appends another full set of tabs, because existing tabs are never
            // removed.
            for (String title : tabTitles) {
                TabLayout.Tab newTab = mTabLayout.newTab();
                DetailItemTabScrolleableView view = new DetailItemTabScrolleableView(getActivity());
                view.setUpItem(title);
                newTab.setCustomView(view);
                mTabLayout.addTab(newTab);
            }

            // Titles are looked up by tab position, so tab order must match the order of
            // tabTitles.
            mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    ((DetailItemTabScrolleableView) tab.getCustomView()).setUpSelectedItem(getActivity(), tabTitles.get(tab.getPosition()));
                    tab.select();
                    // Position p opens child section p; for example the third tab opens section 2.
                    openSection(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    ((DetailItemTabScrolleableView) tab.getCustomView()).setUpUnselectedItem(getActivity(), tabTitles.get(tab.getPosition()));
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    ((DetailItemTabScrolleableView) tab.getCustomView()).setUpSelectedItem(getActivity(), tabTitles.get(tab.getPosition()));
                }
            });
        }
    }

    protected void selectTab(int index) {
        List<String> tabTitles = mListener.getDetailPresenter().getTabTitles(mTelinkType);
        // getTabAt returns null for an index outside the tab range, so such an index does nothing.
        TabLayout.Tab tab = mTabLayout.getTabAt(index);
        if (tab != null) {
            ((DetailItemTabScrolleableView) tab.getCustomView()).setUpSelectedItem(getActivity(), tabTitles.get(0));
            // If setTabLayout has run, selecting fires its listener: onTabSelected for a newly
            // chosen tab, onTabReselected if it was already current.
            tab.select();
        }
    }

    protected void openSection(int position) {
        // The presenter receives this fragment's child fragment manager and the fragment itself,
        // which also serves as the OnBundleNeed implemented below.
        mListener.getDetailPresenter().openChildSection(position, getChildFragmentManager(), mTelinkType, this);
    }

    @Override
    public Bundle getBundle() {
        // The bundle last passed to setBundle, or the arguments until then.
        return mPickersBundle != null ? mPickersBundle : getArguments();
    }

    @Override
    public void setBundle(Bundle bundle) {
        // getBundle returns it from now on.
        this.mPickersBundle = bundle;
    }
}

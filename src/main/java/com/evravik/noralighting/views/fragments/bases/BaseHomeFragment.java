/*
 * Adds nothing to BaseFragment and is the parent of home-list fragments such as
 * BaseEmptyListFragment.
 */
package com.evravik.noralighting.views.fragments.bases;

public class BaseHomeFragment extends BaseFragment {

}

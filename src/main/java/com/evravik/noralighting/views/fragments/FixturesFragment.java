/*
 * Shows the fixtures held by the host's fixture presenter in a pull-to-refresh list, and swaps in
 * FixturesEmptyListFragment when the presenter reports none. The host context must implement
 * FixtureMvpBase, which supplies the presenters, the toolbar and the loading views. On resume the
 * fragment registers itself as the presenter's FIXTURE view and subscribes; on pause it
 * unsubscribes. populateList reads the presenter's current list itself, while refreshList takes
 * lights pushed by the presenter. Both post their work to the UI thread.
 */
package com.evravik.noralighting.views.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;

import com.evravik.noralighting.R;
import com.evravik.noralighting.adapters.FixturesAdapter;
import com.evravik.noralighting.enums.ScanType;
import com.evravik.noralighting.helpers.NavigationHelper;
import com.evravik.noralighting.peripherals.telink.TelinkLight;
import com.evravik.noralighting.presenters.FixturePresenter;
import com.evravik.noralighting.views.activities.BaseActivity;
import com.evravik.noralighting.views.fragments.bases.BaseTabFragment;
import com.evravik.noralighting.views.interfaces.FixtureMvpBase;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

import lumenghz.com.pullrefresh.PullToRefreshView;

public class FixturesFragment extends BaseTabFragment implements FixturePresenter.FixturesFragmentMvp
{
	protected FixtureMvpBase mListener;
	private FixturesAdapter mFixturesAdapter;
	private Context mContext;

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);

		// The host is cast to FixtureMvpBase here, and every later mListener call depends on that
		// cast having succeeded.
		try
		{
			mListener = (FixtureMvpBase)context;
			mContext = context;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Both steps run before onResume, so mFixturesAdapter already exists when populateList
		// first uses it.
		setupListeners();
		setupView();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Log.d(FixturesFragment.class.getSimpleName(), "ON RESUME");
		// Registration comes before subscribeToProcess, so any result pushed through refreshList
		// reaches this fragment.
		mListener.getFixturePresenter().setFixturesViewController(this, ScanType.FIXTURE);
		populateList();
		configToolbar();
		mListener.showBottomTab();
		mListener.getFixturePresenter().subscribeToProcess();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		Log.d(FixturesFragment.class.getSimpleName(), "ON PAUSE");
		// This pairs with the subscription in onResume, so a paused fragment gets no further
		// pushes.
		mListener.getFixturePresenter().unSuscribeFromSubject();
	}

	private void setupView()
	{
		mFixturesAdapter = new FixturesAdapter(getActivity(), mListener);
		mTelinkList.setAdapter(mFixturesAdapter);
		// This is the default header; setupTitle replaces it once the presenter holds at least one
		// fixture.
		mHeaderTitle.setText(getString(R.string.no_fixtures_added_yet));
	}

	private void setupListeners()
	{
		setupSwipeListener(new PullToRefreshView.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				mSwipeToRefresh.setRefreshing(true);

				// The refresh spinner stays visible for a fixed 3000 ms. After that the presenter
				// is resubscribed and the list is redrawn from its current fixtures.
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						mListener.getFixturePresenter().subscribeToProcess();
						mSwipeToRefresh.setRefreshing(false);
						populateList();
					}
				}, 3000);
			}
		});

		mAddTelinkButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				mListener.getScenePresenter().cleanSelectedZones();
				// Scene zone selections are cleared before the selector opens. The transaction is
				// added to the back stack, so Back returns here.
				NavigationHelper.replaceFragment(
						Objects.requireNonNull((BaseActivity) getActivity()), R.id.main_container, new FixtureSelectorFragment(), true);
			}
		});
	}

	private void configToolbar()
	{
		// The toolbar title is set only while the fragment is attached to an activity, but the
		// fixtures tab is set up every time.
		if (getActivity() != null)
		{
			mListener.configToolbar(getString(R.string.title_fixtures), false, false, null);
		}
		mListener.getHomeTabsPresenter().setupFixturesTab();
	}

	private void populateList()
	{
		mListener.getContext().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// The title changes only for a non-empty list, so setupTitle never gets 0.
				if (mListener.getFixturePresenter().getCurrentFixtures().size() > 0)
				{
					setupTitle(mListener.getFixturePresenter().getCurrentFixtures().size());
				}
				mFixturesAdapter.refreshList(mListener.getFixturePresenter().getCurrentFixtures());
				configToolbar();
			}
		});
	}

	private void setupTitle(int size)
	{
		// For example, size 3 gives "3 FIXTURES ADDED", while size 1 uses the one_fixture_added
		// string.
		if (size > 1)
		{
			mHeaderTitle.setText(String.format(Locale.US, "%d FIXTURES ADDED", size));
		}
		else
		{
			mHeaderTitle.setText(R.string.one_fixture_added);
		}
	}

	@Override
	public void refreshList(final List<TelinkLight> lights)
	{
		mListener.getContext().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				mListener.hideTextLoadingView();
				// The header and the empty check use the presenter's current list, but the adapter
				// is given the lights argument. If the list is empty, the whole main_container is
				// replaced, and the adapter is still refreshed after that.
				if (mListener.getFixturePresenter().getCurrentFixtures().size() > 0)
				{
					setupTitle(mListener.getFixturePresenter().getCurrentFixtures().size());
				}
				else
				{
					mListener.getContext().getSupportFragmentManager().beginTransaction()
							.replace(R.id.main_container, new FixturesEmptyListFragment()).commit();
				}
				mFixturesAdapter.refreshList(lights);
				mSwipeToRefresh.setRefreshing(false);
				configToolbar();
			}
		});
	}
}

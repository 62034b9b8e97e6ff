/*
 * Shows the detail screen for one fixture. The Telink type is read from the arguments under
 * "TELINK_TYPE", and the delete button is relabelled so that it asks the fixture presenter to
 * factory-reset the fixture.
 */
package com.evravik.noralighting.views.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.evravik.noralighting.R;
import com.evravik.noralighting.enums.TelinkType;
import com.evravik.noralighting.views.fragments.bases.BaseOtherDetailFragment;
import com.evravik.noralighting.views.interfaces.OnBundleNeed;

public class FixturesOtherDetailFragment extends BaseOtherDetailFragment
{
	public static FixturesOtherDetailFragment newInstance(OnBundleNeed listener)
	{
		FixturesOtherDetailFragment fragment = new FixturesOtherDetailFragment();
		// The arguments bundle comes entirely from the listener, and onCreate expects it to hold
		// the "TELINK_TYPE" key.
		fragment.setArguments(listener.getBundle());
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (getArguments() != null)
		{
			// If the value is missing it is stored as null, and if it is not a TelinkType the
			// exception is caught and mType keeps its earlier value.
			try
			{
				mType = (TelinkType) getArguments().getSerializable("TELINK_TYPE");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		configView();
	}

	private void configView()
	{
		mDeleteButton.setText(R.string.remove_fixture);
		mDeleteButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The reset is sent to the presenter without any confirmation step in this
				// fragment.
				mListener.getFixturePresenter().resetFixtureToFactoryOnDetail();
			}
		});
	}
}

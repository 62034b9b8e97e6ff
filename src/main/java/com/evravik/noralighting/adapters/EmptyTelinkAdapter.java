/*
 * Shows one placeholder row that invites the user to add an item of the TelinkType given at
 * construction. onBindViewHolder sets the row's label and its add button for that type. The button
 * first clears the matching presenter's earlier selection state and then swaps the main container
 * to the creation or selector fragment. mContext is cast to BaseActivity for that navigation.
 */
package com.evravik.noralighting.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evravik.noralighting.R;
import com.evravik.noralighting.enums.TelinkType;
import com.evravik.noralighting.helpers.NavigationHelper;
import com.evravik.noralighting.views.activities.BaseActivity;
import com.evravik.noralighting.views.fragments.FixtureSelectorFragment;
import com.evravik.noralighting.views.fragments.SceneCreationStepOneFragment;
import com.evravik.noralighting.views.fragments.TimerCreationStepOneFragment;
import com.evravik.noralighting.views.fragments.ZoneCreationStepOneFragment;
import com.evravik.noralighting.views.interfaces.BaseHomeMvp;
import com.evravik.noralighting.widgets.CustomTextView;

import java.util.ArrayList;
import java.util.List;

public class EmptyTelinkAdapter extends RecyclerView.Adapter<EmptyTelinkAdapter.EmptyViewHolder> {
    private static final String TAG = "EmptyTelinkAdapter";
    private static final int ROW = 100;

    private List<Object> mRows = new ArrayList<>();
    private Context mContext;
    private TelinkType mType;
    private BaseHomeMvp mListener;

    public EmptyTelinkAdapter(Context context, TelinkType type, BaseHomeMvp listener) {
        mContext = context;
        mType = type;
        mListener = listener;

        // The adapter holds exactly this one row, so getItemCount is always 1.
        mRows.add(new EmptyView());
    }

    @Override
    public EmptyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EmptyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.row_empty_label, parent, false));
    }

    @Override
    public void onBindViewHolder(EmptyViewHolder holder, int position) {
        // Each case sets its own label and click action. A type without a case keeps the layout's
        // default text and gets no listener from this bind.
        switch (mType) {
            case ZONE:
                holder.mEmptyInfo.setText(R.string.title_add_a_zone);
                holder.mEmptyAddButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The selection is cleared before navigating, so the zone creation flow
                        // starts with no fixtures carried over from an earlier attempt.
                        mListener.getZonePresenter().cleanSelectedFixtures();
                        NavigationHelper.replaceFragment((BaseActivity) mContext, R.id.main_container, new ZoneCreationStepOneFragment(), true);
                    }
                });
                break;
            case SCENE:
                holder.mEmptyInfo.setText(R.string.title_add_a_scene);
                holder.mEmptyAddButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.getScenePresenter().cleanSelectedZones();
                        NavigationHelper.replaceFragment((BaseActivity) mContext, R.id.main_container, new SceneCreationStepOneFragment(), true);
                    }
                });
                break;
            case TIMER:
                holder.mEmptyInfo.setText(R.string.title_add_a_timer);
                holder.mEmptyAddButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Earlier zone choices are dropped so the timer creation flow starts from
                        // nothing.
                        mListener.getTimerPresenter().cleanPreviousSelectedZones();
                        NavigationHelper.replaceFragment((BaseActivity) mContext, R.id.main_container, new TimerCreationStepOneFragment(), true);
                    }
                });
                break;
            case FIXTURE:
                holder.mEmptyInfo.setText(R.string.title_add_a_fixture);
                holder.mEmptyAddButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The fixture path also clears the scene presenter's selected zones before
                        // opening the fixture selector.
                        mListener.getScenePresenter().cleanSelectedZones();
                        NavigationHelper.replaceFragment((BaseActivity) mContext, R.id.main_container, new FixtureSelectorFragment(), true);
                    }
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mRows.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row here is an EmptyView, so the result is always ROW, and onCreateViewHolder
        // inflates the same layout whatever the type.
        if (mRows.get(position) instanceof EmptyView) {
            return ROW;
        } else {
            return 0;
        }
    }

    /**
     * Looks up the label and add button once per inflated row, so binding only sets text and
     * listeners.
     */
    class EmptyViewHolder extends RecyclerView.ViewHolder {
        private CustomTextView mEmptyInfo;
        private View mEmptyAddButton;

        EmptyViewHolder(View itemView) {
            super(itemView);

            mEmptyInfo = (CustomTextView) itemView.findViewById(R.id.empty_info);
            mEmptyAddButton = itemView.findViewById(R.id.add_empty_button);
        }
    }

    /**
     * Marker object for the single placeholder row.
     */
    class EmptyView {
    }
}

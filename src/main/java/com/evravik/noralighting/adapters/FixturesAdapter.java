/*
 * Lists lighting fixtures by name in a RecyclerView, each row with a power toggle and a swipe
 * delete action, followed by one footer row. refreshList rebuilds the rows from the given lights,
 * reusing existing LightView objects that compare equal so their state is updated in place.
 * Binding wires each row to its LightView: tapping the name opens the fixture detail screen, the
 * toggle turns the light off or back to its last configuration, and confirming deletion resets the
 * fixture to factory settings through the fixture presenter before removing the row. mRows is what
 * the RecyclerView reads, while fixtures holds only the LightView entries used for matching on the
 * next refresh.
 */
package com.evravik.noralighting.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evravik.noralighting.R;
import com.evravik.noralighting.adapters.datacontainers.LightView;
import com.evravik.noralighting.adapters.holders.TelinkViewHolder;
import com.evravik.noralighting.enums.TelinkType;
import com.evravik.noralighting.helpers.ListOperator;
import com.evravik.noralighting.helpers.NavigationHelper;
import com.evravik.noralighting.managers.TrackingManager;
import com.evravik.noralighting.peripherals.telink.TelinkLight;
import com.evravik.noralighting.views.activities.BaseActivity;
import com.evravik.noralighting.views.fragments.FixtureDetailFragmentV2;
import com.evravik.noralighting.views.fragments.dialogs.MessageYesNoDialogFragment;
import com.evravik.noralighting.views.interfaces.BaseHomeMvp;

import java.util.ArrayList;
import java.util.List;

public class FixturesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "FixturesAdapter";
    private Context mContext;

    /**
     * LightView entries from the last refresh, in name order; refreshList searches it to reuse
     * objects, and deletion removes from it as well as from mRows.
     */
    private List<LightView> fixtures = new ArrayList<>();
    private BaseHomeMvp mMvpListener;
    /**
     * Rows as displayed: every LightView in fixtures followed by exactly one FooterView at the
     * end, and empty until refreshList is first called.
     */
    private List<Object> mRows = new ArrayList<>();

    private static final int HEADER = 100;
    private static final int TELINK = 101;
    private static final int FOOTER = 102;

    private class FooterView { }

    public FixturesAdapter(Context context, BaseHomeMvp basePresenter) {
        this.mContext = context;
        this.mMvpListener = basePresenter;
    }

    public void refreshList(List<TelinkLight> lights) {
        // A new list is built rather than cleared, so the whole set is replaced and announced with
        // notifyDataSetChanged below.
        mRows = new ArrayList<>();
        lights = ListOperator.sortFixturesByName(lights);

        List<LightView> newfixtures = new ArrayList<>();
        for (TelinkLight fixture :lights) {
            LightView telinkView = new LightView(fixture, fixture.getStatus().isPower(), fixture.getStatus().isOnline());
            // indexOf relies on LightView.equals; a match keeps the existing object, so listeners
            // bound earlier keep pointing at a model that now carries the fresh light, power and
            // online state.
            int index = fixtures.indexOf(telinkView);
            if(index == -1 )
                newfixtures.add(telinkView);
            else {
                LightView oldTelinkView = fixtures.get(index);
                oldTelinkView.setTelinkLight(fixture);
                oldTelinkView.setTurnedOn(fixture.getStatus().isPower());
                oldTelinkView.setOnline(fixture.getStatus().isOnline());
                newfixtures.add(oldTelinkView);
            }
        }
        // Lights absent from the new list drop out here, since only matched or newly built views
        // are carried over.
        fixtures = newfixtures;
        mRows.addAll(fixtures);
        // The footer always sits last, so its position equals fixtures.size().
        mRows.add(new FooterView());
        notifyDataSetChanged();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        switch (viewType) {
            case FOOTER:
                viewHolder = new FooterViewHolder(LayoutInflater.from(mContext).inflate(R.layout.row_home_footer, parent, false));
                break;
            default:
                viewHolder = new TelinkViewHolder(LayoutInflater.from(mContext).inflate(R.layout.row_telink_v2, parent , false), TelinkType.FIXTURE);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int currentPosition) {

        // Only fixture rows are bound; the footer row has no content to set.
        switch (getItemViewType(currentPosition)) {
            case TELINK:
                final LightView fixture = (LightView) mRows.get(currentPosition);
                final TelinkViewHolder fixtureViewHolder = ((TelinkViewHolder)holder);

                fixtureViewHolder.name.setText(fixture.getTelinkLight().getName());
                // Navigation checks the light's live status at tap time rather than the online
                // flag stored on the row, and does nothing while the light is offline.
                fixtureViewHolder.name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(fixture.getTelinkLight().getStatus().isOnline()) {
                            NavigationHelper.replaceFragment((BaseActivity) mContext, R.id.main_container, FixtureDetailFragmentV2.newInstance(mMvpListener.getFixturePresenter().getFixtureBundle(fixture.getTelinkLight().getFixedAddress())), true);
                        }
                    }
                });

                // The toggle shows on only when the row is both powered and online, so an offline
                // light always shows off.
                if (fixture.isTurnedOn() && fixture.isOnline()) {
                    fixtureViewHolder.telinkSwitch.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.toggle_on));
                } else {
                    fixtureViewHolder.telinkSwitch.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.toggle_off));
                }

                fixtureViewHolder.name.setTextColor(mContext.getResources().getColor(R.color.colorTextGray));

                // Online names use the regular gray and offline names the lighter gray, overriding
                // the color set just above.
                if (fixture.isOnline()) {
                    fixtureViewHolder.name.setTextColor(mContext.getResources().getColor(R.color.colorTextGray));

                } else {
                    fixtureViewHolder.name.setTextColor(mContext.getResources().getColor(R.color.colorGrayLight));

                }

                // Listeners are reattached on every bind, so a recycled holder acts on the fixture
                // it was last bound to. The toggle branches on the stored power flag and does not
                // change the row, so its icon changes only when a later refreshList brings new
                // status.
                fixtureViewHolder.telinkSwitch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (fixture.isTurnedOn()) {
                            fixture.getTelinkLight().turnOff();
                        } else {
                            fixture.getTelinkLight().turnOnLastConfiguration();
                        }
                        TrackingManager.getInstance().trackEvent(mContext, "app_event_fixtures_on_off", null);
                    }
                });

                fixtureViewHolder.swipeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Deletion asks for confirmation first; the captured holder and fixture
                        // let the dialog callbacks act on this row.
                        new MessageYesNoDialogFragment(mContext,
                                mContext.getString(R.string.please_confirm),
                                mContext.getString(R.string.delete_fixture),
                                mContext.getString(R.string.no_cancel),
                                mContext.getString(R.string.yes_reset),
                                new MessageYesNoDialogFragment.MessageDialogConfirmActions() {
                                    @Override
                                    public void onDialogAction(MessageYesNoDialogFragment messageDialogFragment) {
                                        messageDialogFragment.dismiss();
                                        // The fixture is reset through the presenter before the
                                        // local lists drop it.
                                        mMvpListener.getFixturePresenter().resetFixtureToFactoryOnHome(fixture.getTelinkLight());
                                        fixtures.remove(fixture);

                                        // Removal iterates a copy because removing from mRows
                                        // while looping over it would throw
                                        // ConcurrentModificationException; every row equal to this
                                        // fixture is removed.
                                        List<Object> temporalList = new ArrayList<>(mRows);
                                        for(Object object : temporalList) {
                                            if(object instanceof LightView && object.equals(fixture)) {
                                                mRows.remove(object);
                                            }
                                        }

                                        // The row's position is looked up now, since removals
                                        // after this row was bound may have moved it.
                                        notifyItemRemoved(fixtureViewHolder.getAdapterPosition());
                                        fixtureViewHolder.swipeLayout.close(false);
                                    }

                                    @Override
                                    public void onDialogCancel() {
                                        // Cancelling leaves both lists untouched and only closes
                                        // the swipe layout.
                                        fixtureViewHolder.swipeLayout.close(true);
                                    }
                                }).show(((BaseActivity)mContext).getSupportFragmentManager(), "DELETE_ROW_DIALOG");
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
        // Rows are typed by class: the FooterView gets FOOTER and each LightView gets TELINK,
        // which onCreateViewHolder maps to the fixture row layout.
        if (mRows.get(position) instanceof FooterView){
            return FOOTER;
        } else {
            return TELINK;
        }
    }


    private class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View view) {
            super(view);
        }
    }

}

/*
 * Lists the lights found by a scan as selectable rows, each with a check box and a power switch,
 * in a RecyclerView. refreshList rebuilds two lists from a fresh scan: fixtures holds one
 * SelectableLight per light, and mRows holds those same objects in the same order, plus a footer
 * marker for NEW scans. getItemCount and getItemViewType read mRows, while onBindViewHolder reads
 * fixtures by position, so the two must stay aligned. Check-box taps write the selection through
 * to FixturesManager or ZonesManager, depending on the TelinkType and PeripheralType given to the
 * constructor. Power taps send turnOn/turnOff commands to the light.
 */
package com.evravik.noralighting.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evravik.noralighting.R;
import com.evravik.noralighting.adapters.datacontainers.SelectableLight;
import com.evravik.noralighting.enums.PeripheralType;
import com.evravik.noralighting.enums.ScanType;
import com.evravik.noralighting.enums.TelinkType;
import com.evravik.noralighting.helpers.ListOperator;
import com.evravik.noralighting.managers.FixturesManager;
import com.evravik.noralighting.managers.TrackingManager;
import com.evravik.noralighting.managers.ZonesManager;
import com.evravik.noralighting.peripherals.telink.TelinkLight;
import com.evravik.noralighting.views.activities.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ScannedPeripheralsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static String TAG = "ScannedPeripheralsAdapter";

    private Context mContext;
    private PeripheralType mPeripheralType;
    private TelinkType mType;
    private List<SelectableLight> fixtures = new ArrayList<>();
    /**
     * Row model the RecyclerView counts: the SelectableLight entries of fixtures in the same
     * order, optionally followed by one FooterView marker.
     */
    private List<Object> mRows = new ArrayList<>();

    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int HEADER = 100;
    private static final int TELINK = 101;
    private static final int FOOTER = 102;

    /**
     * The context is cast to BaseActivity during binding, so it must be an activity of that type.
     */
    public ScannedPeripheralsAdapter(Context context, TelinkType telinkType, PeripheralType peripheralType) {
        this.mContext = context;
        mPeripheralType = peripheralType;
        mType = telinkType;
    }

    /**
     * Both lists are replaced rather than cleared, so each call starts empty and rebuilds from the
     * given scan result only.
     */
    public void refreshList(List<TelinkLight> telinkLightList){
        fixtures = new ArrayList<>();
        mRows = new ArrayList<>();
        List<TelinkLight> fixturesTemp = ListOperator.sortFixturesByName(telinkLightList);
        if (fixturesTemp.size() > 0){
            //Checking fixtures
            for (TelinkLight light : fixturesTemp){
                // fixtures starts empty on every call, so this is true only when the input holds a
                // second light with a fixed address already added; the existing row then takes the
                // newest matching TelinkLight instead of getting a duplicate row.
                if (!isContained(light)){
                    boolean isSelected = false;
                    // The initial check state comes from the manager that owns the selection: the
                    // scanned-fixture selection for NEW scans, and the zone's fixture list for
                    // USER_LOGGED.
                    if (mPeripheralType == PeripheralType.NEW){
                        isSelected = (FixturesManager.getInstance(mContext).getSelectedScannedFixtures().contains(light));
                    } else if (mPeripheralType == PeripheralType.USER_LOGGED){
                        isSelected = (ZonesManager.getInstance().getFixtures().contains(light));
                    }
                    // Power and online flags are copied from the light's status at this moment;
                    // later binds show these copies, not the live status.
                    fixtures.add(new SelectableLight(light, isSelected, light.getStatus().isPower(), light.getStatus().isOnline()));
                } else {
                    refreshStatus(fixturesTemp);
                }
            }
        } else {
            fixtures = new ArrayList<>();
        }
        //Keeping only remotes when listing remote peripherals
        List<SelectableLight> tempList = new ArrayList<>(fixtures);
        for (SelectableLight fixture : tempList){
            if (mType == TelinkType.FIXTURE && mPeripheralType == PeripheralType.REMOTE){
                if (fixture.getTelinkLight().getType() != ScanType.REMOTE) {
                    fixtures.remove(fixture);
                }
            }
        }
        if (mType == TelinkType.ZONE){
            // Puts selected lights first. Collections.sort is stable, so each group keeps its name
            // order; for example, [A off, B on, C off] becomes [B, A, C].
            Collections.sort(fixtures, new Comparator<SelectableLight>() {
                @Override
                public int compare(final SelectableLight light1, final SelectableLight light2) {
                    return Boolean.compare(light2.isSelected(), light1.isSelected());
                }
            });
        }

        mRows.addAll(fixtures);
        if (mPeripheralType == PeripheralType.NEW){
            // The footer is added last, so light rows keep positions 0..n-1 and match their
            // indexes in fixtures.
            mRows.add(new FooterView());
        }
        notifyDataSetChanged();
    }

    /**
     * Fixed addresses are byte arrays, so they are compared by content with Arrays.equals rather
     * than by reference.
     */
    private boolean isContained(TelinkLight light){
        for (SelectableLight fixture : fixtures){
            if (Arrays.equals(fixture.getTelinkLight().getFixedAddress(), light.getFixedAddress())){
                return true;
            }
        }
        return false;
    }

    /**
     * For each row, every light in the list with the same fixed address replaces the row's
     * TelinkLight, so the last match in the list wins. Only the light object is swapped; the
     * selected, power and online flags stay as they were.
     */
    private void refreshStatus(List<TelinkLight> telinkLightList){
        for(SelectableLight light : fixtures){
            for(TelinkLight light1 : telinkLightList){
                if (Arrays.equals(light.getTelinkLight().getFixedAddress(), light1.getFixedAddress())){
                    light.setTelinkLight(light1);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type other than FOOTER, including the unused HEADER code, gets the fixture
        // row layout.
        if (viewType == FOOTER){
            View view = LayoutInflater.from(mContext).inflate(R.layout.row_home_footer, parent, false);
            return new FooterViewHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.row_new_fixture_v2, parent, false);
            return new FixtureViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int currentPosition) {
        int viewType = getItemViewType(currentPosition);
        if (viewType == TELINK){
            // Valid only because light rows come before the footer in mRows, so a light row's
            // position is also its index in fixtures.
            final SelectableLight fixture = fixtures.get(currentPosition);
            final FixtureViewHolder fixtureViewHolder = (FixtureViewHolder)holder;
            fixtureViewHolder.fixtureName.setText(fixture.getTelinkLight().getName());
            fixtureViewHolder.fixtureName.setTextColor(mContext.getResources().getColor(R.color.colorTextGray));

            if (fixture.isOnline()){
                fixtureViewHolder.fixtureName.setTextColor(mContext.getResources().getColor(R.color.colorTextGray));
            } else {
                fixtureViewHolder.fixtureName.setTextColor(mContext.getResources().getColor(R.color.colorGrayLight));
            }

            if (fixture.isSelected()) {
                //Managing the selected fixtures
                if (mType == TelinkType.FIXTURE) {
                    FixturesManager.getInstance(mContext).selectScannedFixture(fixtures.get(currentPosition).getTelinkLight());
                }
                fixtureViewHolder.checkButton.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.check));
            } else {
                fixtureViewHolder.checkButton.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.check_off));
            }
            fixtureViewHolder.checkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener looks the row up again by the position captured at bind time,
                    // then flips its flag and icon. It then tells the matching manager: select or
                    // unselect for zones of a logged-in user, add or remove for a new zone, and
                    // select or remove among the scanned fixtures.
                    if (fixtures.get(currentPosition).isSelected()){
                        fixtures.get(currentPosition).setSelected(false);
                        fixtureViewHolder.checkButton.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.check_off));
                        if (mType == TelinkType.ZONE){
                            if (mPeripheralType == PeripheralType.USER_LOGGED){
                                ZonesManager.getInstance().unselectFixture(fixtures.get(currentPosition).getTelinkLight());
                            } else {
                                //New Zone
                                ZonesManager.getInstance().removeFixture(mContext, fixtures.get(currentPosition).getTelinkLight());
                            }
                        } else if (mType == TelinkType.FIXTURE){
                            FixturesManager.getInstance(mContext).removeScannedFixture(fixtures.get(currentPosition).getTelinkLight());
                        }
                    } else {
                        fixtures.get(currentPosition).setSelected(true);
                        fixtureViewHolder.checkButton.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.check));
                        if (mType == TelinkType.ZONE){
                            if (mPeripheralType == PeripheralType.USER_LOGGED){
                                ZonesManager.getInstance().selectFixture(fixtures.get(currentPosition).getTelinkLight());
                            } else {
                                //New Zone
                                ZonesManager.getInstance().addFixture(fixtures.get(currentPosition).getTelinkLight());
                            }
                        } else if (mType == TelinkType.FIXTURE){
                            FixturesManager.getInstance(mContext).selectScannedFixture(fixtures.get(currentPosition).getTelinkLight());
                        }
                    }
                }
            });
            //Managing power icon
            ((BaseActivity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fixtureViewHolder.switchButton.setVisibility(View.VISIBLE);
                // The switch shows on only when the stored state is on and the light was online;
                // an offline light always shows off.
                if (fixture.isTurnedOn() && fixture.isOnline()){
                    fixtureViewHolder.switchButton.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.toggle_on));
                } else {
                    fixtureViewHolder.switchButton.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.toggle_off));
                }
                }
            });
            if (mPeripheralType == PeripheralType.NEW){
                fixtureViewHolder.switchButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The icon and command follow the stored flag, not the light's live
                        // status. Each tap sends the opposite command, saves the new state and
                        // logs a tracking event.
                        if (fixtures.get(currentPosition).isTurnedOn()){
                            fixtureViewHolder.switchButton.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.toggle_off));
                            fixtures.get(currentPosition).getTelinkLight().turnOff();
                            fixtures.get(currentPosition).setTurnedOn(false);
                        } else {
                            fixtureViewHolder.switchButton.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.toggle_on));
                            fixtures.get(currentPosition).getTelinkLight().turnOn();
                            fixtures.get(currentPosition).setTurnedOn(true);
                        }
                        TrackingManager.getInstance().trackEvent(mContext, "app_event_fixtures_on_off", null);
                    }
                });
            } else {
                fixtureViewHolder.switchButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mRows.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (mRows.get(position) instanceof FooterView){
            return FOOTER;
        }
        return TELINK;
    }

    /**
     * Changes only the in-memory flags and redraws; managers learn of the change only through the
     * FIXTURE-mode registration done when each row is bound.
     */
    public void selectAllFixtures(){
        for (Object object : mRows){
            if (object instanceof SelectableLight){
                ((SelectableLight) object).setSelected(true);
            }
        }
        notifyDataSetChanged();
    }

    class FixtureViewHolder extends RecyclerView.ViewHolder {
        private TextView fixtureName;
        private ImageView checkButton;
        private ImageView switchButton;

        FixtureViewHolder(View itemView) {
            super(itemView);
            // Both holders look up the same view ids in row_new_fixture_v2, the layout
            // onCreateViewHolder inflates for light rows.
            fixtureName = itemView.findViewById(R.id.telink_name);
            switchButton = itemView.findViewById(R.id.switch_light_icon);
            checkButton = itemView.findViewById(R.id.fixture_check_button);
        }
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Marker object with no data; getItemViewType detects it with instanceof to produce the FOOTER
     * view type.
     */
    private class FooterView {

    }

}

/*
 * Shows the known zones as rows with a check box and a power switch, so the user can pick zones
 * for a scene or a timer. The first non-empty refreshList builds one SelectableZone per zone,
 * taking the initial check state from ScenesManager for SCENE, otherwise from TimersManager. Later
 * calls only swap in fresh zone objects and re-sort. mRows, the selected-first zone list plus a
 * footer marker for NEW, drives the RecyclerView. Check taps write the selection back to the scene
 * or timer manager, and switch taps send turnOn/turnOff to the zone.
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
import com.evravik.noralighting.adapters.datacontainers.SelectableZone;
import com.evravik.noralighting.enums.PeripheralType;
import com.evravik.noralighting.enums.TelinkType;
import com.evravik.noralighting.helpers.ListOperator;
import com.evravik.noralighting.managers.ScenesManager;
import com.evravik.noralighting.managers.TimersManager;
import com.evravik.noralighting.peripherals.telink.TelinkZone;
import com.evravik.noralighting.views.activities.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SelectableZonesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static String TAG = "SelectableZonesAdapter";

    private Context mContext;
    /**
     * Persists across refreshList calls; once it is non-empty, its set of rows stays the same
     * until an empty zone list clears it.
     */
    private List<SelectableZone> mZones = new ArrayList<>();
    private List<Object> mRows = new ArrayList<>();
    private TelinkType mTelinkType;
    private PeripheralType mPeripheralType;

    private static final int HEADER = 100;
    private static final int TELINK = 101;
    private static final int FOOTER = 102;

    public SelectableZonesAdapter(Context context, TelinkType telinkType, PeripheralType peripheralType) {
        this.mContext = context;
        mTelinkType = telinkType;
        mPeripheralType = peripheralType;
    }

    public void refreshList(List<TelinkZone> telinkZones){
        List<TelinkZone> sortedZones = ListOperator.sortZonesByName(telinkZones);

        if (sortedZones.size() > 0){

            // Rows are built only while the list is empty; any zone added later gets no row, and
            // existing rows just receive updated zone objects.
            if (mZones.size() < 1){
                mZones = new ArrayList<>();
                for (TelinkZone zone : sortedZones){
                    // TIMER and every other non-SCENE type read the initial selection from
                    // TimersManager.
                    boolean isSelected = (mTelinkType == TelinkType.SCENE) ? ((ScenesManager.getInstance().getSelectedZones().contains(zone))) : ((TimersManager.getInstance().getSelectedZones().contains(zone)));
                    mZones.add(new SelectableZone(zone,
                            isSelected,
                            zone.getStatus().isPower(),
                            zone.getStatus().isOnline()));
                }
            } else {
                refreshStatus(sortedZones);
            }

        } else {
            mZones = new ArrayList<>();
        }

        // Selected zones come first, and the stable sort keeps name order within each group, e.g.
        // [A off, B on, C off] becomes [B, A, C]. It runs on every refresh, so rows toggled since
        // the last call move to match.
        Collections.sort(mZones, new Comparator<SelectableZone>() {
            @Override
            public int compare(final SelectableZone zone1, final SelectableZone zone2) {
                return Boolean.compare(zone2.isSelected(), zone1.isSelected());
            }
        });

        // mRows is rebuilt each time from the sorted mZones, with the footer last for NEW so zone
        // positions start at 0.
        mRows = new ArrayList<>();
        mRows.addAll(mZones);
        if (mPeripheralType == PeripheralType.NEW){
            mRows.add(new FooterView());
        }
        notifyDataSetChanged();
    }

    /**
     * Matches zones by fixed-address content; the last matching zone in the list replaces the
     * row's zone, while its selected, power and online flags stay unchanged.
     */
    private void refreshStatus(List<TelinkZone> telinkZonesActual){
        for (SelectableZone selectableZone : mZones){
            for (TelinkZone telinkZone : telinkZonesActual){
                if (Arrays.equals(selectableZone.getZone().getFixedAddress(), telinkZone.getFixedAddress())){
                    selectableZone.setZone(telinkZone);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == FOOTER) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.row_home_footer, parent, false);
            return new FooterViewHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.row_new_fixture_v2, parent, false);
            return new ZoneViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        int viewType = getItemViewType(position);
        if (viewType == TELINK){

            // Reads the row straight from mRows, and the listeners below hold this object, not the
            // position, so a tap changes the row it was bound to.
            final SelectableZone zoneView = (SelectableZone)mRows.get(position);
            final ZoneViewHolder zoneViewHolder = (ZoneViewHolder)holder;
            zoneViewHolder.zoneName.setText(zoneView.getZone().getName());
            zoneViewHolder.zoneName.setTextColor(mContext.getResources().getColor(R.color.colorTextGray));

            if (zoneView.isSelected()) {
                zoneViewHolder.checkButton.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.check));
            } else {
                zoneViewHolder.checkButton.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.check_off));
            }

            zoneViewHolder.checkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flips the row flag and icon, then stores the choice with ScenesManager for
                    // SCENE or TimersManager for TIMER; for any other type only the local flag
                    // changes.
                    if (zoneView.isSelected()){
                        zoneView.setSelected(false);
                        zoneViewHolder.checkButton.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.check_off));
                        if (mTelinkType == TelinkType.SCENE){
                            ScenesManager.getInstance().setZoneAsSelected(zoneView.getZone(), false);
                        } else {
                            if (mTelinkType == TelinkType.TIMER){
                                TimersManager.getInstance().setZoneAsSelected(zoneView.getZone(), false);
                            }
                        }
                    } else {
                        zoneView.setSelected(true);
                        zoneViewHolder.checkButton.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.check));
                        if (mTelinkType == TelinkType.SCENE){
                            ScenesManager.getInstance().setZoneAsSelected(zoneView.getZone(), true);
                        } else {
                            if (mTelinkType == TelinkType.TIMER) {
                                TimersManager.getInstance().setZoneAsSelected(zoneView.getZone(), true);
                            }
                        }
                    }
                }
            });

            //Managing power icon
            ((BaseActivity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    zoneViewHolder.switchButton.setVisibility(View.VISIBLE);
                    if (zoneView.isTurnedOn() && zoneView.isOnline()){
                        zoneViewHolder.switchButton.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.toggle_on));
                    } else {
                        zoneViewHolder.switchButton.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.toggle_off));
                    }
                }
            });

            // Every zone row's switch stays active whatever the peripheral type. Each tap sends
            // the opposite of the stored state, then saves it.
            zoneViewHolder.switchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (zoneView.isTurnedOn()){
                        zoneViewHolder.switchButton.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.toggle_off));
                        zoneView.getZone().turnOff();
                        zoneView.setTurnedOn(false);
                    } else {
                        zoneViewHolder.switchButton.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.toggle_on));
                        zoneView.getZone().turnOn();
                        zoneView.setTurnedOn(true);
                    }
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return mRows.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The FooterView marker yields FOOTER; every other row is a zone row.
        if (mRows.get(position) instanceof FooterView){
            return FOOTER;
        }
        return TELINK;
    }

    class ZoneViewHolder extends RecyclerView.ViewHolder {
        private TextView zoneName;
        private ImageView checkButton;
        private ImageView switchButton;

        ZoneViewHolder(View itemView) {
            super(itemView);
            zoneName = itemView.findViewById(R.id.telink_name);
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
     * Marker object with no data that only signals a footer row to getItemViewType.
     */
    private class FooterView {

    }

}

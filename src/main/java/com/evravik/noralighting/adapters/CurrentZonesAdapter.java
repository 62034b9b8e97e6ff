/*
 * Shows the home list of lighting zones as zone rows followed by one footer row. populateList
 * merges each incoming zone into mZones, matching entries by address through ZoneView.equals, and
 * then rebuilds mRows as mZones plus a FooterView. getItemViewType picks a row type from mRows,
 * and onCreateViewHolder and onBindViewHolder use that type. Each zone row gets a name tap that
 * opens the zone detail screen, a power toggle, a remote icon and a swipe delete behind a confirm
 * dialog. The presenter from mMvpListener is asked for data on every bind, and mContext is cast to
 * BaseActivity for navigation and dialogs.
 */
package com.evravik.noralighting.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evravik.noralighting.R;
import com.evravik.noralighting.adapters.holders.TelinkViewHolder;
import com.evravik.noralighting.enums.TelinkType;
import com.evravik.noralighting.helpers.ListOperator;
import com.evravik.noralighting.helpers.NavigationHelper;
import com.evravik.noralighting.managers.TrackingManager;
import com.evravik.noralighting.peripherals.telink.TelinkZone;
import com.evravik.noralighting.views.activities.BaseActivity;
import com.evravik.noralighting.views.fragments.ZoneDetailFragmentV2;
import com.evravik.noralighting.views.fragments.dialogs.MessageYesNoDialogFragment;
import com.evravik.noralighting.views.interfaces.BaseHomeMvp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CurrentZonesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "CurrentZonesAdapter";
    private static final int TELINK = 101;
    private static final int HEADER = 100;
    private static final int FOOTER = 102;

    /**
     * Zone entries in display order. The list outlives calls to populateList, so its order is set
     * when each zone is first seen.
     */
    private List<ZoneView> mZones = new ArrayList<>();
    /**
     * Adapter rows: the ZoneView entries of mZones followed by one FooterView. It is empty, with a
     * count of zero, until populateList first runs.
     */
    private List<Object> mRows = new ArrayList<>();
    private Context mContext;
    private BaseHomeMvp mMvpListener;

    public CurrentZonesAdapter(Context context, BaseHomeMvp mvpListener) {
        mContext = context;
        mMvpListener = mvpListener;
    }

    /**
     * mZones lives across calls. A zone whose address is already stored is updated in place, any
     * other zone is appended, and stored zones missing from zones are dropped. mRows is rebuilt
     * from scratch on every call.
     */
    public void populateList(List<TelinkZone> zones) {
        mRows = new ArrayList<>();
        List<ZoneView> currentZones = new ArrayList<>();
        // Only new zones follow this sorted order. For example, stored [A, C] with incoming A, B,
        // C becomes [A, C, B], because B is appended after the existing entries.
        List<TelinkZone> sortedList = ListOperator.sortZonesByName(zones);

        for (TelinkZone zone : sortedList) {
            // The flags are copied from the zone status now, so a later status change shows only
            // after the next populateList.
            ZoneView zoneView = new ZoneView(zone, zone.getStatus().isPower(), zone.getStatus().isOnline());
            currentZones.add(zoneView);
            // contains and indexOf find entries through ZoneView.equals, which compares address
            // bytes only.
            if (!mZones.contains(zoneView)) {
                mZones.add(zoneView);
            } else {
                // The power state, the online flag and the zone object are refreshed here. The
                // stored entry keeps its original list position.
                mZones.get(mZones.indexOf(zoneView)).setTurnedOn(zone.getStatus().isPower());
                mZones.get(mZones.indexOf(zoneView)).setOnline(zone.getStatus().isOnline());
                mZones.get(mZones.indexOf(zoneView)).setZone(zone);
            }
        }
        // retainAll also matches through ZoneView.equals, so a stored entry survives whenever some
        // incoming zone has the same address.
        mZones.retainAll(currentZones);

        mRows.addAll(mZones);

        // The footer is added last on every call, so it stays the final row and getItemCount is at
        // least one from then on.
        mRows.add(new FooterView());
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == FOOTER) {
            return new FooterViewHolder(LayoutInflater.from(mContext).inflate(R.layout.row_home_footer, parent, false));
        } else {
            return new TelinkViewHolder(LayoutInflater.from(mContext).inflate(R.layout.row_zone_v2, parent, false), TelinkType.ZONE);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        // Footer rows need no binding, because their layout is static.
        if (getItemViewType(pos) == TELINK) {
            final ZoneView zone = (ZoneView) mRows.get(pos);

            final TelinkViewHolder zoneViewHolder = (TelinkViewHolder) holder;
            zoneViewHolder.name.setText(zone.getZone().getName());
            zoneViewHolder.name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("NAME", "ZONA");
                    // The detail fragment is built from the presenter's bundle for this zone's
                    // address, looked up when the tap happens rather than at bind time.
                    NavigationHelper.replaceFragment((BaseActivity) mContext, R.id.main_container, ZoneDetailFragmentV2.newInstance(mMvpListener.getZonePresenter().getZoneBundle(zone.getZone().getAddress())), true);
                }
            });

            zoneViewHolder.name.setTextColor(mContext.getResources().getColor(R.color.colorTextGray));

            // Online zones use the normal gray text, and offline zones use the lighter gray.
            if (zone.isOnline()) {
                zoneViewHolder.name.setTextColor(mContext.getResources().getColor(R.color.colorTextGray));
            } else {
                zoneViewHolder.name.setTextColor(mContext.getResources().getColor(R.color.colorGrayLight));
            }

            // Only zones with existing members get a working toggle. Zones without members show
            // the no-member icon, and a listener left from an earlier bind of the row is cleared.
            if (mMvpListener.getZonePresenter().hasExistingMembers(zone.getZone())) {
                if (zone.isTurnedOn()) {
                    zoneViewHolder.telinkSwitch.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.toggle_on));
                } else {
                    zoneViewHolder.telinkSwitch.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.toggle_off));
                }

                // The listener reads zone.isTurnedOn() when tapped, so repeated taps alternate.
                // The local flag and icon flip at once, without waiting for the device to report
                // back.
                zoneViewHolder.telinkSwitch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (zone.isTurnedOn()) {
                            zone.setTurnedOn(false);
                            zone.getZone().turnOff();
                            zoneViewHolder.telinkSwitch.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.toggle_off));
                        } else {
                            zone.setTurnedOn(true);
                            zone.getZone().turnOnLastConfiguration();
                            zoneViewHolder.telinkSwitch.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.toggle_on));
                        }
                        TrackingManager.getInstance().trackEvent(mContext, "app_event_zones_on_off", null);
                    }
                });
            } else {
                zoneViewHolder.telinkSwitch.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.no_member));
                zoneViewHolder.telinkSwitch.setOnClickListener(null);
            }

            // The first address byte picks the remote icon. Values 1 to 4 get the matching
            // row_remote drawable, and any other value shows control_off.
            switch (zone.getZone().getAddress()[0]) {
                case 1:
                    zoneViewHolder.zoneRemote.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.row_remote_1));
                    break;
                case 2:
                    zoneViewHolder.zoneRemote.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.row_remote_2));
                    break;
                case 3:
                    zoneViewHolder.zoneRemote.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.row_remote_3));
                    break;
                case 4:
                    zoneViewHolder.zoneRemote.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.row_remote_4));
                    break;
                default:
                    zoneViewHolder.zoneRemote.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.control_off));
                    break;
            }

            // The delete button opens a yes/no dialog. Confirming removes the zone through the
            // presenter and from both lists, and cancelling closes the swipe layout.
            zoneViewHolder.swipeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MessageYesNoDialogFragment dialog;
                    dialog = new MessageYesNoDialogFragment(mContext,
                            mContext.getString(R.string.please_confirm),
                            mContext.getString(R.string.delete_zone),
                            mContext.getString(R.string.no_cancel),
                            mContext.getString(R.string.yes_delete),
                            new MessageYesNoDialogFragment.MessageDialogConfirmActions() {
                                @Override
                                public void onDialogAction(MessageYesNoDialogFragment dialog) {
                                    dialog.dismiss();
                                    // Read before the presenter refreshes the list, after which the
                                    // row has no position until it is laid out again.
                                    int removedPosition = zoneViewHolder.getAdapterPosition();
                                    mMvpListener.getZonePresenter().removeZoneOnHome(zone.getZone());

                                    // remove matches by address through ZoneView.equals.
                                    mZones.remove(zone);

                                    // The loop walks a copy of mRows, so removing from mRows
                                    // inside it does not throw ConcurrentModificationException.
                                    for (Object object : new ArrayList<>(mRows)) {
                                        if (object instanceof ZoneView) {
                                            if (object.equals(zone)) {
                                                mRows.remove(object);
                                            }
                                        }
                                    }

                                    // Only the deleted row is announced, so the other rows keep
                                    // their views while the removal animates.
                                    notifyItemRemoved(removedPosition);
                                    zoneViewHolder.swipeLayout.close(false);
                                }

                                @Override
                                public void onDialogCancel() {
                                    zoneViewHolder.swipeLayout.close(true);
                                }
                            });
                    dialog.show(((BaseActivity) mContext).getSupportFragmentManager(), "DELETE_ROW_DIALOG");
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
        // Every row that is not a FooterView is treated as a zone row.
        if (mRows.get(position) instanceof FooterView) {
            return FOOTER;
        } else {
            return TELINK;
        }
    }

    /**
     * Display state for one zone: the zone object plus the cached power and online flags that the
     * row shows. Two entries are equal when their zones have equal address bytes. Ordering
     * delegates to TelinkZone.compareTo.
     */
    private class ZoneView implements Comparable<ZoneView> {
        TelinkZone zone;
        boolean isTurnedOn = false;
        boolean isOnline = false;

        ZoneView(TelinkZone zone, boolean isTurnedOn, boolean isOnline) {
            this.zone = zone;
            this.isTurnedOn = isTurnedOn;
            this.isOnline = isOnline;
        }

        TelinkZone getZone() {
            return zone;
        }

        public void setZone(TelinkZone zone) {
            this.zone = zone;
        }

        boolean isTurnedOn() {
            return isTurnedOn;
        }

        void setTurnedOn(boolean turnedOn) {
            isTurnedOn = turnedOn;
        }

        public boolean isOnline() {
            return isOnline;
        }

        void setOnline(boolean online) {
            isOnline = online;
        }

        @Override
        public boolean equals(Object o) {
            return (Arrays.equals(this.zone.getAddress(), ((ZoneView) o).getZone().getAddress()));
        }

        @Override
        public int compareTo(@NonNull ZoneView o) {
            return this.zone.compareTo(o.getZone());
        }
    }

    /**
     * Marker object for the single footer row in mRows.
     */
    private class FooterView {
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}

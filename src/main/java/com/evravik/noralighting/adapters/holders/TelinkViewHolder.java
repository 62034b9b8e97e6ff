/*
 * Looks up the views of one list row once, when the holder is built, so an adapter can rebind them
 * without searching again. It finds the name, the switch icon, the swipe button and the swipe
 * layout. Only rows built with type ZONE look up the remote icon.
 */
package com.evravik.noralighting.adapters.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.evravik.noralighting.R;
import com.evravik.noralighting.enums.TelinkType;

/**
 * View holder for Telink Peripheral
 */
public class TelinkViewHolder extends RecyclerView.ViewHolder{

    public TextView name;

    public ImageView telinkSwitch;

    public View swipeButton;

    public SwipeLayout swipeLayout;

    public ImageView zoneRemote;

    public TelinkViewHolder(View itemView, TelinkType type) {
        super(itemView);

        name = (TextView) itemView.findViewById(R.id.telink_name);
        telinkSwitch = (ImageView) itemView.findViewById(R.id.switch_light_icon);

        swipeButton = itemView.findViewById(R.id.swipe_button);
        swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe_horizontal);

        // For every other type zoneRemote stays null, so callers must check the row type before
        // using it.
        if(type == TelinkType.ZONE)
            zoneRemote = (ImageView) itemView.findViewById(R.id.remote_icon);

        // LayDown keeps the revealed swipe content fixed underneath while the row surface slides
        // over it.
        swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
    }
}

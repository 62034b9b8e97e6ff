/*
 * Callback that receives float band level arrays, with separate methods for party refreshes and
 * music refreshes.
 */
package com.evravik.noralighting.views.interfaces;

public interface OnEqualizerListener {
    void onPartyBandRefresh(float [] bandLevels);
    void onMusicBandRefresh(float [] bandLevels);
}

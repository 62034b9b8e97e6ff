/*
 * Marker interface that adds nothing to the home view contract it extends.
 */
package com.evravik.noralighting.views.interfaces;

public interface FixtureMvpBase extends BaseHomeMvp {
}

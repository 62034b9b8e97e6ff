/*
 * Setter and getter pair that lets a component hold and return an Android Bundle.
 */
package com.evravik.noralighting.views.interfaces;

import android.os.Bundle;

public interface OnBundleNeed {
    void setBundle(Bundle bundle);
    Bundle getBundle();
}

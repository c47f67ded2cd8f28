package com.ixmetec.dvpn.interfaces;

import android.content.Context;

/**
 * Two ad loading paths: a native ad that needs a context, and a custom ad without one.
 */
public interface LoadNativeAd {

    void loadNativeAd(Context context);

    void loadCustomAd();

}

// Stand-in for Google Mobile Ads' AdListener: no ad loads here, so it is never called.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}

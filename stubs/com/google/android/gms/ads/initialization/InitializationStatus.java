// Stand-in for the Google Mobile Ads SDK's InitializationStatus: no ad network adapters are here to report on.
package com.google.android.gms.ads.initialization;

public final class InitializationStatus {

    @Override
    public String toString() {
        return "InitializationStatus{no ad adapters}";
    }
}

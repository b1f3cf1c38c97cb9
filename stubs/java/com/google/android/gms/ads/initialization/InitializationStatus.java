/*
 * Stand-in for the Google Mobile Ads InitializationStatus: the state of each mediation adapter, by
 * adapter class name.
 */
package com.google.android.gms.ads.initialization;

import java.util.Map;

public final class InitializationStatus {

    private final Map<String, String> adapterStatusMap;

    public InitializationStatus(Map<String, String> adapterStatusMap) {
        this.adapterStatusMap = adapterStatusMap;
    }

    /**
     * The values are plain strings here, where the library maps each adapter to an AdapterStatus
     * object.
     */
    public Map<String, String> getAdapterStatusMap() {
        return adapterStatusMap;
    }
}

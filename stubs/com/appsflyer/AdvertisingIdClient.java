// Stand-in for the advertising-id client, which asks Google Play services; they are not on this device.
package com.appsflyer;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdClient {
    private static final int SERVICE_MISSING = 1;

    public static AdInfo getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        // Always throws; the real client returns an id when Play services exist.
        throw new GooglePlayServicesNotAvailableException(SERVICE_MISSING);
    }

    public static class AdInfo {
        private final String id;

        public AdInfo(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}

/*
 * Looks up the service key in the application's manifest meta-data. It returns null when there is
 * no meta-data, no such key, or no package info.
 */
package sdk.message.core.internal.storage;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The app's Zalvitra service key: the manifest's application meta-data SERVICE_KEY_NAME. The
 * project ships none.
 */
public class ServiceKeyProvider {
    public static final String SERVICE_KEY_NAME = "io.zalvitra.message.csap.SERVICE_KEY";

    private final Context context;

    public ServiceKeyProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    public String getServiceKey() {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // info.metaData is null when the manifest declares no meta-data for the application.
            return metaData == null ? null : metaData.getString(SERVICE_KEY_NAME);
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup is for this app's own package, and a failure is reported as a missing
            // key, the same as an absent entry.
            return null;
        }
    }
}

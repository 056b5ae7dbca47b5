/*
 * Reports whether Google Play services can be used on the device, either through the single shared
 * instance or through the static method. When Play services may be in the middle of an update, the
 * status from GooglePlayServicesUtilLight is replaced by ConnectionResult.SERVICE_UPDATING.
 */
package b.d.a.a.b;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtilLight;

public class GoogleApiAvailabilityLight {

    public static final int GOOGLE_PLAY_SERVICES_VERSION_CODE = GooglePlayServicesUtilLight.GOOGLE_PLAY_SERVICES_VERSION_CODE;
    private static final GoogleApiAvailabilityLight instance = new GoogleApiAvailabilityLight();

    /**
     * Package-private, so code outside this package reaches the instance through getInstance.
     */
    GoogleApiAvailabilityLight() {
    }

    public static int isGooglePlayServicesAvailable(Context context, int version) {
        int status = GooglePlayServicesUtilLight.isGooglePlayServicesAvailable(context, version);
        // The updating check sees the original status, so the replacement happens only for the
        // statuses it accepts.
        return GooglePlayServicesUtilLight.isPlayServicesPossiblyUpdating(context, status) ? ConnectionResult.SERVICE_UPDATING : status;
    }

    public static GoogleApiAvailabilityLight getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return isGooglePlayServicesAvailable(context, -1);
    }
}

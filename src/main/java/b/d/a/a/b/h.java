package b.d.a.a.b;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesUtilLight;

public class h {

    public static final int a = GooglePlayServicesUtilLight.GOOGLE_PLAY_SERVICES_VERSION_CODE;
    private static final h b_4 = new h();

    h() {
    }

    public static int a(Context context, int version) {
        int i = GooglePlayServicesUtilLight.isGooglePlayServicesAvailable(context, version);
        return GooglePlayServicesUtilLight.isPlayServicesPossiblyUpdating(context, i) ? 18 : i;
    }

    public static h a() {
        return b_4;
    }

    public int a(Context context) {
        return a(context, -1);
    }
}

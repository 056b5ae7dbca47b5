/*
 * Carries a certificate query, made of a calling package name, a binder and a flag for allowing
 * test keys, across a Parcel in the SafeParcel layout. GoogleCertificatesQueryCreator rebuilds it
 * on the reading side using the same field ids.
 */
package b.d.a.a.b;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class GoogleCertificatesQuery extends AbstractSafeParcelable {
    /**
     * Android reads this static field to unparcel the class, so the creator must read ids 1 to 3
     * exactly as writeToParcel writes them.
     */
    public static final Parcelable.Creator<GoogleCertificatesQuery> CREATOR = new GoogleCertificatesQueryCreator();

    private final String callingPackage;
    private final IBinder callingCertificateBinder;
    private final boolean allowTestKeys;

    GoogleCertificatesQuery(String callingPackage, IBinder binder, boolean allowTestKeys) {
        this.callingPackage = callingPackage;
        this.callingCertificateBinder = binder;
        this.allowTestKeys = allowTestKeys;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // beginObjectHeader reserves a header whose size finishObjectHeader fills in from the
        // returned offset, so the two calls must bracket every field write.
        int offset = SafeParcelWriter.beginObjectHeader(dest);
        // Ids 1, 2 and 3 must match the cases in the creator. With false, a null value is left out
        // of the parcel and the reader keeps its default.
        SafeParcelWriter.writeString(dest, 1, callingPackage, false);
        SafeParcelWriter.writeIBinder(dest, 2, callingCertificateBinder, false);
        SafeParcelWriter.writeBoolean(dest, 3, allowTestKeys);
        SafeParcelWriter.finishObjectHeader(dest, offset);
    }
}

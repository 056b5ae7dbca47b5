/*
 * Rebuilds a GoogleCertificatesQuery from a SafeParcel-formatted Parcel by reading tagged fields
 * until the object's end offset, so fields can arrive in any order.
 */
package b.d.a.a.b;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class GoogleCertificatesQueryCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel in) {
        // Returns the end position of this object, and the loop stops there so data after it is
        // left for the caller.
        int end = SafeParcelReader.validateObjectHeader(in);
        String callingPackage = null;
        IBinder binder = null;
        // These defaults stand when a field is absent: a null package, a null binder and test keys
        // not allowed.
        boolean allowTestKeys = false;

        while (in.dataPosition() < end) {
            int header = in.readInt();

            // The low 16 bits of the header hold the field id. For example, a header of 0x00080002
            // gives id 2, the binder.
            switch (65535 & header) {

                case 1:
                    callingPackage = SafeParcelReader.createString(in, header);
                    break;

                case 2:
                    binder = SafeParcelReader.readIBinder(in, header);
                    break;

                case 3:
                    allowTestKeys = SafeParcelReader.readBoolean(in, header);
                    break;

                default:
                    // Skipping unknown ids lets a writer with extra fields still be read.
                    SafeParcelReader.skipUnknownField(in, header);
                    break;
            }
        }

        // Fails with a parse exception if reading did not end exactly at the end offset.
        SafeParcelReader.ensureAtEnd(in, end);
        return new GoogleCertificatesQuery(callingPackage, binder, allowTestKeys);
    }

    @Override
    public final Object[] newArray(int size) {
        return new GoogleCertificatesQuery[size];
    }
}

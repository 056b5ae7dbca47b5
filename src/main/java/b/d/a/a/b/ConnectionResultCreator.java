/*
 * Rebuilds a ConnectionResult from a Parcel in the SafeParcel layout. A header gives the position
 * where the object ends, and fields are then read one at a time by numeric id until that position.
 * Ids 2 to 4 supply the status code, pending intent and message passed to the constructor.
 */
package b.d.a.a.b;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ConnectionResultCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel in) {
        int end = SafeParcelReader.validateObjectHeader(in);
        int versionCode = 0, statusCode = 0;
        PendingIntent pendingIntent = null;
        String message = null;

        while (in.dataPosition() < end) {
            int header = in.readInt();

            // The low 16 bits of each header hold the field id; the SafeParcelReader calls use the
            // header as a whole to find the field's length.
            switch (0xFFFF & header) {

                case 1:
                    versionCode = SafeParcelReader.readInt(in, header);
                    break;

                case 2:
                    statusCode = SafeParcelReader.readInt(in, header);
                    break;

                case 3:
                    pendingIntent = SafeParcelReader.createParcelable(in, header, PendingIntent.CREATOR);
                    break;

                case 4:
                    message = SafeParcelReader.createString(in, header);
                    break;

                default:
                    // An unknown id is skipped by its length, so a parcel that has extra fields
                    // still reads.
                    SafeParcelReader.skipUnknownField(in, header);
                    break;
            }
        }
        // Throws if reading did not stop exactly at the end position given by the header.
        SafeParcelReader.ensureAtEnd(in, end);
        return new ConnectionResult(statusCode, pendingIntent, message);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ConnectionResult[size];
    }
}

package b.d.a.a.b;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class e_2 implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel dest) {
        Parcel in = dest;

        int index = SafeParcelReader.validateObjectHeader(in);
        int statusCode = 0, pendingIntent = 0;
        PendingIntent intentList = null;
        String string = null;

        while (in.dataPosition() < index) {
            int variable = in.readInt();

            switch (0xFFFF & variable) {

                case 1:
                    statusCode = SafeParcelReader.readInt(in, variable);
                    break;

                case 2:
                    pendingIntent = SafeParcelReader.readInt(in, variable);
                    break;

                case 3:
                    intentList = SafeParcelReader.createParcelable(in, variable, PendingIntent.CREATOR);
                    break;

                case 4:
                    string = SafeParcelReader.createString(in, variable);
                    break;

                default:
                    SafeParcelReader.skipUnknownField(in, variable);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(in, index);
        return new ConnectionResult(pendingIntent, intentList, string);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ConnectionResult[size];
    }
}

package b.d.a.a.b;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class g implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel dest) {
        Parcel in = dest;
        int statusCode = SafeParcelReader.validateObjectHeader(in);
        String string = null;

        int index = 0;
        while (in.dataPosition() < statusCode) {
            int pendingIntent = in.readInt();

            switch (0xFFFF & pendingIntent) {
                case 1:
                    string = SafeParcelReader.createString(in, pendingIntent);
                    break;

                case 2:
                    index = SafeParcelReader.readInt(in, pendingIntent);
                    break;

                default:
                    SafeParcelReader.skipUnknownField(in, pendingIntent);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(in, statusCode);
        return new f(string, index);
    }

    @Override
    public final Object[] newArray(int size) {
        return new f[size];
    }
}

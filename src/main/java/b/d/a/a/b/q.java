package b.d.a.a.b;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class q implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel dest) {
        Parcel in = dest;

        int index = SafeParcelReader.validateObjectHeader(in);
        String string = null;
        IBinder binder = null;
        boolean bool = false;

        while (in.dataPosition() < index) {
            int variable = in.readInt();

            switch (65535 & variable) {

                case 1:
                    string = SafeParcelReader.createString(in, variable);
                    break;

                case 2:
                    binder = SafeParcelReader.readIBinder(in, variable);
                    break;

                case 3:
                    bool = SafeParcelReader.readBoolean(in, variable);
                    break;

                default:
                    SafeParcelReader.skipUnknownField(in, variable);
                    break;
            }
        }

        SafeParcelReader.ensureAtEnd(in, index);
        return new p(string, binder, bool);
    }

    @Override
    public final Object[] newArray(int size) {
        return new p[size];
    }
}

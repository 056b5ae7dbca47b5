package b.d.a.a.b;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

public final class q implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel dest) {
        Parcel in = dest;

        int index = b.d.a.a.e.b_2.a(in);
        String string = null;
        IBinder binder = null;
        boolean bool = false;

        while (in.dataPosition() < index) {
            int variable = in.readInt();

            switch (65535 & variable) {

                case 1:
                    string = b.d.a.a.e.b_2.j(in, variable);
                    break;

                case 2:
                    binder = b.d.a.a.e.b_2.k(in, variable);
                    break;

                case 3:
                    bool = b.d.a.a.e.b_2.d(in, variable);
                    break;

                default:
                    b.d.a.a.e.b_2.c(in, variable);
                    break;
            }
        }

        b.d.a.a.e.b_2.b(in, index);
        return new p(string, binder, bool);
    }

    @Override
    public final Object[] newArray(int size) {
        return new p[size];
    }
}

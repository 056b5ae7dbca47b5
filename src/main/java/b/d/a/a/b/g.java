package b.d.a.a.b;

import android.os.Parcel;
import android.os.Parcelable;

public final class g implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel dest) {
        Parcel in = dest;
        int statusCode = b.d.a.a.e.b_2.a(in);
        String string = null;

        int index = 0;
        while (in.dataPosition() < statusCode) {
            int pendingIntent = in.readInt();

            switch (0xFFFF & pendingIntent) {
                case 1:
                    string = b.d.a.a.e.b_2.j(in, pendingIntent);
                    break;

                case 2:
                    index = b.d.a.a.e.b_2.e(in, pendingIntent);
                    break;

                default:
                    b.d.a.a.e.b_2.c(in, pendingIntent);
                    break;
            }
        }
        b.d.a.a.e.b_2.b(in, statusCode);
        return new f(string, index);
    }

    @Override
    public final Object[] newArray(int size) {
        return new f[size];
    }
}

package b.d.a.a.b;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

public final class e_2 implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel dest) {
        Parcel in = dest;

        int index = b.d.a.a.e.b_2.a(in);
        int statusCode = 0, pendingIntent = 0;
        PendingIntent intentList = null;
        String string = null;

        while (in.dataPosition() < index) {
            int variable = in.readInt();

            switch (0xFFFF & variable) {

                case 1:
                    statusCode = b.d.a.a.e.b_2.e(in, variable);
                    break;

                case 2:
                    pendingIntent = b.d.a.a.e.b_2.e(in, variable);
                    break;

                case 3:
                    intentList = b.d.a.a.e.b_2.a(in, variable, PendingIntent.CREATOR);
                    break;

                case 4:
                    string = b.d.a.a.e.b_2.j(in, variable);
                    break;

                default:
                    b.d.a.a.e.b_2.c(in, variable);
                    break;
            }
        }
        b.d.a.a.e.b_2.b(in, index);
        return new a_2(statusCode, pendingIntent, intentList, string);
    }

    @Override
    public final Object[] newArray(int size) {
        return new a_2[size];
    }
}

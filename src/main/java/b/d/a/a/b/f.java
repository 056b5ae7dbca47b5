package b.d.a.a.b;

import android.os.Parcel;
import android.os.Parcelable;

public final class f extends b.d.a.a.e.a_2 {
    public static final Parcelable.Creator<f> CREATOR = new g();

    private String b_4;
    private int c;

    public f(String tag, int value) {
        this.b_4 = tag;
        this.c = value;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int offset = b.d.a.a.e.d_2.a(dest);
        b.d.a.a.e.d_2.a(dest, 1, b_4, false);
        b.d.a.a.e.d_2.b(dest, 2, c);
        b.d.a.a.e.d_2.c(dest, offset);
    }
}

package b.d.a.a.b;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class f extends AbstractSafeParcelable {
    public static final Parcelable.Creator<f> CREATOR = new g();

    private String b_4;
    private int c;

    public f(String tag, int value) {
        this.b_4 = tag;
        this.c = value;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int offset = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeString(dest, 1, b_4, false);
        SafeParcelWriter.writeInt(dest, 2, c);
        SafeParcelWriter.finishObjectHeader(dest, offset);
    }
}

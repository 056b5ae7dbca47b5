package b.d.a.a.b;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class p extends AbstractSafeParcelable {
    public static final Parcelable.Creator<p> CREATOR = new q();

    private final String a;
    private final IBinder b_4;
    private final boolean c;

    p(String callingPackage, IBinder binder, boolean allowTestKeys) {
        this.a = callingPackage;
        this.b_4 = binder;
        this.c = allowTestKeys;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int offset = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeString(dest, 1, a, false);
        SafeParcelWriter.writeIBinder(dest, 2, b_4, false);
        SafeParcelWriter.writeBoolean(dest, 3, c);
        SafeParcelWriter.finishObjectHeader(dest, offset);
    }
}

/*
 * A named, versioned feature that writes itself to a Parcel in the SafeParcel layout.
 * FeatureCreator reads it back, so the field ids written here must match the ids that
 * FeatureCreator switches on.
 */
package b.d.a.a.b;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class Feature extends AbstractSafeParcelable {
    public static final Parcelable.Creator<Feature> CREATOR = new FeatureCreator();

    private String name;
    private int version;

    public Feature(String name, int version) {
        this.name = name;
        this.version = version;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int offset = SafeParcelWriter.beginObjectHeader(dest);
        // Passing false means a null name is left out of the parcel rather than written as null,
        // so the reader keeps its default of null.
        SafeParcelWriter.writeString(dest, 1, name, false);
        SafeParcelWriter.writeInt(dest, 2, version);
        SafeParcelWriter.finishObjectHeader(dest, offset);
    }
}

/*
 * Reads back a Feature written by Feature.writeToParcel: id 1 is the name, id 2 is the version,
 * and any other id is skipped by its length.
 */
package b.d.a.a.b;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class FeatureCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel in) {
        // Returns the position where this object ends, so the loop stops there even if more data
        // follows in the parcel.
        int end = SafeParcelReader.validateObjectHeader(in);
        String name = null;

        int version = 0;
        while (in.dataPosition() < end) {
            int header = in.readInt();

            switch (0xFFFF & header) {
                case 1:
                    name = SafeParcelReader.createString(in, header);
                    break;

                case 2:
                    version = SafeParcelReader.readInt(in, header);
                    break;

                default:
                    SafeParcelReader.skipUnknownField(in, header);
                    break;
            }
        }
        // A field that never appeared keeps its default, so a parcel without a name gives a null
        // name and one without a version gives 0.
        SafeParcelReader.ensureAtEnd(in, end);
        return new Feature(name, version);
    }

    @Override
    public final Object[] newArray(int size) {
        return new Feature[size];
    }
}

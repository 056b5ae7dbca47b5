// Stand-in for the Fabric SDK (io.fabric.sdk.android): only the members this app calls.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Kit... kits) {
    }
}

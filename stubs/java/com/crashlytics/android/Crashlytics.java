// Stand-in for the Crashlytics SDK (com.crashlytics.android): only the members this app calls.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}

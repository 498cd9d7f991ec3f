// Stand-in for Fabric (io.fabric.sdk.android), whose service is shut down: it starts the kits it is given and logs them.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private static Fabric singleton;

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
        }
        for (Kit kit : kits) {
            Log.d("Fabric", "Initializing " + kit.getClass().getSimpleName() + " for " + context.getPackageName());
        }
        return singleton;
    }
}

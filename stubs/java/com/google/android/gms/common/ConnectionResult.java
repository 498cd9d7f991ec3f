// Stand-in for Play services' ConnectionResult (com.google.android.gms.common.ConnectionResult); these machines have no Play services app.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
}

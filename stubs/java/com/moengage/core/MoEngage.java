// Stand-in for MoEngage's MoEngage (com.moengage.core.MoEngage): the SDK settings; initialise() logs the app id.
package com.moengage.core;

import android.app.Application;
import android.util.Log;

/**
 * The notification icon setters ignore their argument, and the Application is unused.
 */
public class MoEngage {
    private final String appId;

    private MoEngage(Builder builder) {
        appId = builder.appId;
    }

    public static void initialise(MoEngage moEngage) {
        Log.d("MoEngage", "initialised for app id " + moEngage.appId);
    }

    public static class Builder {
        private final String appId;

        public Builder(Application application, String appId) {
            this.appId = appId;
        }

        public Builder setNotificationSmallIcon(int resId) {
            return this;
        }

        public Builder setNotificationLargeIcon(int resId) {
            return this;
        }

        public MoEngage build() {
            return new MoEngage(this);
        }
    }
}

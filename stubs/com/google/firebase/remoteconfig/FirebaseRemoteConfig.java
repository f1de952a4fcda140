/* Stand-in for Firebase Remote Config, whose server can't be had here: keeps what it is given. */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private int defaults;
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    // The resource id of the defaults map (res/xml).
    public void setDefaults(int resourceId) {
        defaults = resourceId;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(settings);
    }
}

// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings of Firebase Remote Config
// (not served by the registry): the fetch settings the app builds.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    /**
     * Holds only the fetch interval, with no public getter; the real settings also carry a fetch
     * timeout and getters.
     */
    final long minimumFetchIntervalInSeconds;

    private FirebaseRemoteConfigSettings(Builder builder) {
        minimumFetchIntervalInSeconds = builder.minimumFetchIntervalInSeconds;
    }

    public static class Builder {
        private long minimumFetchIntervalInSeconds = 12 * 60 * 60;

        public Builder() {
        }

        public Builder setMinimumFetchIntervalInSeconds(long duration) {
            if (duration < 0) {
                throw new IllegalArgumentException("Minimum interval between fetches has to be a non-negative number. "
                        + duration + " is an invalid argument");
            }
            minimumFetchIntervalInSeconds = duration;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(this);
        }
    }
}

// Stand-in for com.google.android.gms.common.api.Api of Google Play services base: names an API that a
// GoogleApiClient is built with (LocationServices.API).
package com.google.android.gms.common.api;

public final class Api<O extends Api.ApiOptions> {
    public interface ApiOptions {
        interface NotRequiredOptions extends ApiOptions {
        }

        final class NoOptions implements NotRequiredOptions {
            private NoOptions() {
            }
        }
    }

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

// Stand-in for com.google.android.gms.common.GoogleApiAvailability of Google Play services base: the
// location and maps services are the app's own stand-ins here, which are always present on the
// device, so Play services answer ConnectionResult.SUCCESS.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /**
     * This stub always returns SUCCESS, while the real class checks the installed Play services
     * and can return SERVICE_MISSING or another error code.
     */
    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** As the real class: missing, out of date, disabled or invalid services can be fixed by the user. */
    public boolean isUserResolvableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING
                || errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                || errorCode == ConnectionResult.SERVICE_DISABLED
                || errorCode == ConnectionResult.SERVICE_INVALID;
    }

    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        if (errorCode == ConnectionResult.SUCCESS) {
            return null;
        }
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services: " + new ConnectionResult(errorCode))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}

/*
 * Operation whose execute starts an activity for a result from the stored Activity, using the
 * stored intent and request code.
 */
package common.internal;

import android.app.Activity;
import android.content.Intent;

final class ActivityStartOperation extends TrailBounds {
    private final Intent intent;
    private final Activity activity;
    private final int requestCode;

    ActivityStartOperation(Intent intent, Activity activity, int requestCode) {
        this.intent = intent;
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public final void execute() {
        Intent intent = this.intent;
        // A null intent makes execute do nothing.
        if (intent != null) {
            this.activity.startActivityForResult(intent, this.requestCode);
        }
    }
}

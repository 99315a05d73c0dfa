/*
 * Operation whose execute starts an activity for a result from the stored lifecycle Fragment,
 * using the stored intent and request code.
 */
package common.internal;

import android.content.Intent;
import lifecycle.Fragment;

final class FragmentStartOperation extends TrailBounds {
    private final Intent intent;
    private final Fragment fragment;
    private final int requestCode;

    FragmentStartOperation(Intent intent, Fragment fragment, int requestCode) {
        this.intent = intent;
        this.fragment = fragment;
        this.requestCode = requestCode;
    }

    @Override
    public final void execute() {
        Intent intent = this.intent;
        // A null intent makes execute do nothing.
        if (intent != null) {
            this.fragment.startActivityForResult(intent, this.requestCode);
        }
    }
}

/*
 * Looks up string resources by name in the package that owns the resource id
 * GmsConstants.PACKAGE_NAME.
 */
package common.internal;

import android.content.Context;
import android.content.res.Resources;
import common.GmsConstants;

public class StringResources {
    private final Resources resources;
    private final String packageName;

    public StringResources(Context context) {
        Preconditions.checkNotNull(context);
        this.resources = context.getResources();
        this.packageName = this.resources.getResourcePackageName(GmsConstants.PACKAGE_NAME);
    }

    public String getStringByName(String name) {
        int id = this.resources.getIdentifier(name, "string", this.packageName);
        // getIdentifier returns 0 when no string of that name exists, so the result is then null
        // rather than an exception.
        return id == 0 ? null : this.resources.getString(id);
    }
}

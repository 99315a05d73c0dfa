// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor of Google Play services maps: the
// image of a marker or overlay, held as a bitmap or as a drawable resource decoded when first needed.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public final class BitmapDescriptor {
    private Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.resourceId = 0;
    }

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** The image; a resource is decoded with the map's context the first time. */
    public Bitmap getBitmap(Context context) {
        if (bitmap == null && resourceId != 0 && context != null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
            if (bitmap == null) {
                Drawable drawable = context.getDrawable(resourceId);
                if (drawable != null) {
                    int w = Math.max(1, drawable.getIntrinsicWidth());
                    int h = Math.max(1, drawable.getIntrinsicHeight());
                    bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    drawable.setBounds(0, 0, w, h);
                    drawable.draw(new Canvas(bitmap));
                }
            }
        }
        return bitmap;
    }
}

// Stands in for Google Play services' ImageManager (only create and the listener are used).
package com.google.android.gms.common.images;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

public final class ImageManager {

    public interface OnImageLoadedListener {
        void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable);
    }

    private ImageManager() {
    }

    public static ImageManager create(Context context) {
        return new ImageManager();
    }
}

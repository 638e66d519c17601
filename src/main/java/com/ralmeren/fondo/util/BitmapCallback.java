/*
 * Single-method callback; Utils skips the call when it is null, so passing null means no notice.
 */
package com.ralmeren.fondo.util;

import android.graphics.Bitmap;

/**
 * Told when an image shown through Utils.loadImage or Utils.loadTypedImage has loaded.
 */
public interface BitmapCallback {

    void onBitmapLoaded(Bitmap bitmap);
}

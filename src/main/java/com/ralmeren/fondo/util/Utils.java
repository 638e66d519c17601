/*
 * Static helpers shared by the screens: snackbars, image loading from the server in ApiUrls, file
 * size formatting, cache folder sizing, ad requests, and intents for the store, email and sharing.
 * Every image goes through displayImage, which first sets up the image loader and then passes the
 * loaded bitmap to an optional callback. Server paths are joined onto the server URL; upload paths
 * are percent-encoded first, with their slashes kept.
 */
package com.ralmeren.fondo.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdRequest;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.ralmeren.fondo.R;
import com.ralmeren.fondo.network.ApiUrls;

import java.io.File;
import java.util.Locale;

public final class Utils {

    /**
     * Safe to call from any thread: the snackbar is made and shown on the view's thread.
     */
    public static void showSnackbar(final View view, final String message, final boolean longDuration,
                                    final int textColor, final int backgroundColor) {
        // post puts the work on the view's message queue, so even a call from the UI thread shows
        // the snackbar a little later.
        view.post(new Runnable() {
            @Override
            public void run() {
                Snackbar snackbar = Snackbar.make(view, message,
                        longDuration ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT);
                // The colours are set on each snackbar's own view and text, since Snackbar.make
                // builds a new one every call.
                snackbar.getView().setBackgroundColor(backgroundColor);
                ((TextView) snackbar.getView().findViewById(android.support.design.R.id.snackbar_text))
                        .setTextColor(textColor);
                snackbar.show();
            }
        });
    }

    public static void loadImage(Context context, String url, ImageView imageView,
                                 BitmapCallback callback) {
        // The url is joined as given, without encoding, unlike the upload path in loadTypedImage.
        displayImage(context, buildFullUrl(url), imageView, callback);
    }

    /**
     * The "waves" and "blur" categories load from the server root plus url; every other category
     * goes through buildUploadUrl.
     */
    public static void loadTypedImage(Context context, String categoryName, String url,
                                      ImageView imageView, BitmapCallback callback) {
        // Case-insensitive, so "Waves" or "BLUR" also take the unencoded path.
        if ("waves".equalsIgnoreCase(categoryName) || "blur".equalsIgnoreCase(categoryName)) {
            displayImage(context, ApiUrls.getInstance().getServerUrl() + url, imageView, callback);
        } else {
            displayImage(context, buildUploadUrl(url), imageView, callback);
        }
    }

    private static void displayImage(Context context, String url, ImageView imageView,
                                     final BitmapCallback callback) {
        ImageLoader.initLoader(context);
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        // Optional callback; failures and cancels never reach it, because only
                        // onLoadingComplete is overridden.
                        if (callback != null) {
                            callback.onBitmapLoaded(bitmap);
                        }
                    }
                });
    }

    public static String buildFullUrl(String path) {
        return ApiUrls.getInstance().getServerUrl() + path;
    }

    /**
     * An uploaded file's path may hold spaces and other characters that a URL must escape.
     */
    public static String buildUploadUrl(String path) {
        // Uri.encode leaves '/' alone so folders stay folders: "walls/my pic.jpg" becomes
        // "walls/my%20pic.jpg".
        return buildFullUrl(Uri.encode(path, "/"));
    }

    public static String formatFileSize(long size, boolean si) {
        // si picks decimal steps of 1000, otherwise binary steps of 1024; the suffix letters are
        // the same either way.
        int unit = si ? 1000 : 1024;
        // Below one unit the byte count is returned as is, for example 512 gives "512 B"; negative
        // sizes also take this branch.
        if (size < unit) {
            return size + " B";
        }
        // exponent counts the whole units that fit: 1536 with 1024 gives a log ratio near 1.06, so
        // 1, and 1536 / 1024 prints "1.5 KB"; 3145728 gives exponent 2 and "3.0 MB".
        int exponent = (int) (Math.log(size) / Math.log(unit));
        // A fixed English locale keeps the dot as the decimal separator whatever the device
        // language.
        return String.format(new Locale("en"), "%.1f %sB",
                size / Math.pow(unit, exponent), "KMGTPE".charAt(exponent - 1));
    }

    public static long folderSize(File directory) {
        long size = 0;
        // A null directory, a plain file and an unlistable folder all leave files null and count
        // as 0.
        File[] files = directory == null ? null : directory.listFiles();
        if (files != null) {
            for (File file : files) {
                // Recurses into subfolders and adds up file lengths.
                size += file.isDirectory() ? folderSize(file) : file.length();
            }
        }
        return size;
    }

    public static void deleteRecursive(File file) {
        // For a plain file listFiles is null, so it is deleted at once; a folder is emptied first,
        // because delete does not remove a non-empty folder.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }

    public static AdRequest buildAdRequest() {
        // A plain request with no extras, shared by every ad slot.
        return new AdRequest.Builder().build();
    }

    /**
     * The purchase dialog of the category screens: its purchase button starts the purchase.
     */
    public static void showPurchaseDialog(Activity activity, final InAppPurchaseManager presenter) {
        // Only the positive button does anything; the negative one just closes the dialog.
        new MaterialDialog.Builder(activity)
                .title(R.string.purchase_alert_title)
                .content(R.string.purchase_alert_message)
                .backgroundColor(ContextCompat.getColor(activity, R.color.primary))
                .contentColor(ContextCompat.getColor(activity, R.color.white))
                .titleColor(ContextCompat.getColor(activity, R.color.white))
                .positiveText(R.string.purchase)
                .negativeText(R.string.okay)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        presenter.purchase();
                    }
                })
                .show();
    }

    public static void openPlayStore(Context context) {
        // The market: URI opens this app's own page, found by its package name, in the store app.
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName())));
    }

    public static void sendFeedback(Context context) {
        sendEmail(context, context.getString(R.string.feedback_subject));
    }

    public static void reportWallpaper(Context context) {
        sendEmail(context, context.getString(R.string.report_subject));
    }

    private static void sendEmail(Context context, String subject) {
        // ACTION_SENDTO with a mailto: URI keeps the chooser to email apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:" + context.getString(R.string.feedback_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // The subject also serves as the chooser's title.
        context.startActivity(Intent.createChooser(intent, subject));
    }

    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // share_text takes the store link to this package as its format argument.
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_text,
                "https://play.google.com/store/apps/details?id=" + context.getPackageName()));
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.app_name)));
    }
}

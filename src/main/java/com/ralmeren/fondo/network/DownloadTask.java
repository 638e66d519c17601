/*
 * Downloads one image from the server into external storage on a background thread and reports
 * percent progress and the finished file to a LoadCallback. execute takes the image path relative
 * to the server base as its first argument. AsyncTask delivers progress through onProgressUpdate
 * and the result through onPostExecute on the main thread, and both forward to the listener along
 * with the ApplyMode. outputFile keeps the last run's file for deleteDownloadedFile.
 */
package com.ralmeren.fondo.network;

import android.os.AsyncTask;
import android.os.Environment;

import com.ralmeren.fondo.ApplyMode;
import com.ralmeren.fondo.callback.LoadCallback;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DownloadTask extends AsyncTask<String, Integer, File> {

    private File outputFile;
    private ApplyMode callback;
    private LoadCallback listener;
    private String fileName;

    /**
     * Leaves fileName unset; fileName is read only in SAVE mode.
     */
    public DownloadTask(LoadCallback listener, ApplyMode callback) {
        this.callback = callback;
        this.listener = listener;
    }

    public DownloadTask(String fileName, LoadCallback listener, ApplyMode callback) {
        this.callback = callback;
        this.listener = listener;
        this.fileName = fileName;
    }

    protected File downloadImage(final String... args) {
        boolean result = false;

        // SAVE writes to Pictures/Fondo/<fileName>.jpg; every other mode overwrites one fixed
        // fondoWallpaper.jpg under the app's external data folder.
        if (callback == ApplyMode.SAVE) {
            final File publicDirectory = android.os.Environment
                    .getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES);
            final File directory = new File(publicDirectory, "/Fondo");

            if (!directory.exists()) {
                result = directory.mkdirs();
            }

            outputFile = new File(directory, fileName + ".jpg");
        } else {
            final File publicDirectory = Environment.getExternalStorageDirectory();
            final File baseDirectory = new File(publicDirectory.getAbsoluteFile(),
                    "Android/data/com.ralmeren.fondo");

            if (!baseDirectory.exists()) {
                result = baseDirectory.mkdirs();
            }

            outputFile = new File(baseDirectory.getAbsoluteFile(), "fondoWallpaper.jpg");
        }

        // Any earlier file is removed first so createNewFile can return true; that result, not the
        // mkdirs result it overwrites, decides whether the download runs.
        if (outputFile.exists()) {
            outputFile.delete();
        }

        try {
            result = outputFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (result) {
            try {
                final int bufferSize = 1024 * 8;
                final URL imageUrl = new URL(ApiUrls.getInstance().getServerUrl() + args[0]);
                final HttpURLConnection conection = (HttpURLConnection) imageUrl.openConnection();
                conection.connect();
                final int lengthOfFile = conection.getContentLength();
                final InputStream inputStream = new BufferedInputStream(conection.getInputStream(), bufferSize);
                final OutputStream outputStream = new FileOutputStream(outputFile.getAbsoluteFile());
                byte data[] = new byte[1024];
                // A long keeps total * 100 from overflowing: a 30 MB image gives about
                // 3,000,000,000, past the int limit.
                long total = 0;
                int count;
                int prevProgress = 0;

                while ((count = inputStream.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    int progress = (int) (total * 100 / lengthOfFile);
                    // Published only when the whole percent rises, so there are at most about 100
                    // updates; for 200,000 bytes, 1% is sent once total reaches 2,000.
                    if (progress > prevProgress) {
                        publishProgress(progress);
                        prevProgress = progress;
                    }

                    // writing data to file
                    outputStream.write(data, 0, count);
                }

                // flushing output
                outputStream.flush();

                // closing streams
                outputStream.close();
                inputStream.close();
                conection.disconnect();

            } catch (Exception ex) {
                ex.printStackTrace();

                String.format("Exception while %sing image: %s",
                        callback.name().toLowerCase(), ex.getMessage());

                // The partial file is removed, yet the same File is still passed to onPostExecute,
                // so the listener gets a path that may not exist.
                outputFile.delete();
            }
        }

        return outputFile;
    }

    /**
     * Does nothing before any run; otherwise removes the file of the latest run.
     */
    public void deleteDownloadedFile() {
        if (outputFile != null) {
            outputFile.delete();
        }
    }

    protected void onDownloadComplete(final File file) {
        listener.loadFile(file, callback);
    }

    protected void onDownloadProgress(final Integer... args) {
        listener.loadPage(args[0], callback);
    }

    @Override
    protected File doInBackground(String... args) {
        return downloadImage(args);
    }

    @Override
    protected void onPostExecute(final File result) {
        onDownloadComplete(result);
    }

    @Override
    protected void onProgressUpdate(final Integer... progress) {
        onDownloadProgress(progress);
    }

}

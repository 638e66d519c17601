/*
 * Download callback: progress per page, then the finished file, each with the download's
 * ApplyMode.
 */
package com.ralmeren.fondo.callback;

import com.ralmeren.fondo.ApplyMode;

import java.io.File;

/**
 * Progress and result of a DownloadTask.
 */
public interface LoadCallback {

    void loadFile(File file, ApplyMode applyMode);

    void loadPage(int progress, ApplyMode applyMode);
}

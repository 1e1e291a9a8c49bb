// Stand-in for the HTTP request library (not served): a download's callbacks, on the main thread.
package oa;

import java.io.File;

public interface DownloadListener {

    void onStart(File file);

    void onProgress(File file, int progress);

    void onBytes(File file, long downloadByte, long totalByte);

    /** skip: the file was already there and nothing was downloaded. */
    void onComplete(File file, boolean skip);

    void onComplete(File file);

    void onError(File file, Exception e);

    void onEnd(File file);
}

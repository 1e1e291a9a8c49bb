// Stand-in for the HTTP request library (not served): downloads a URL into a file.
package qa;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import oa.DownloadListener;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import pa.HttpMethod;
import request.HttpConfig;

public final class DownloadRequest {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final LifecycleOwner owner;
    private HttpMethod method = HttpMethod.GET;
    private String url;
    private File downloadFile;
    private DownloadListener downloadListener;

    public DownloadRequest(LifecycleOwner owner) {
        this.owner = owner;
    }

    public DownloadRequest method(HttpMethod method) {
        this.method = method;
        return this;
    }

    public DownloadRequest url(String url) {
        this.url = url;
        return this;
    }

    public File getDownloadFile() {
        return downloadFile;
    }

    public void setDownloadFile(File downloadFile) {
        this.downloadFile = downloadFile;
    }

    public DownloadListener getDownloadListener() {
        return downloadListener;
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public void start() {
        Request.Builder builder = new Request.Builder().url(url);
        if (method == HttpMethod.POST) {
            builder.post(okhttp3.RequestBody.create(new byte[0]));
        }
        File file = downloadFile;
        post(() -> downloadListener.onStart(file));
        HttpConfig.getInstance().getClient().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finish(() -> downloadListener.onError(file, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response answer = response) {
                    ResponseBody body = answer.body();
                    if (!answer.isSuccessful() || body == null) {
                        throw new IOException("HTTP " + answer.code());
                    }
                    long total = body.contentLength();
                    File parent = file.getParentFile();
                    if (parent != null && !parent.exists() && !parent.mkdirs()) {
                        throw new IOException("Cannot create " + parent);
                    }
                    long done = 0;
                    int shown = -1;
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        for (int read; (read = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, read);
                            done += read;
                            long bytes = done;
                            post(() -> downloadListener.onBytes(file, bytes, total));
                            int progress = total > 0 ? (int) (done * 100 / total) : 0;
                            if (progress != shown) {
                                shown = progress;
                                post(() -> downloadListener.onProgress(file, progress));
                            }
                        }
                    }
                    finish(() -> downloadListener.onComplete(file, false));
                } catch (IOException e) {
                    finish(() -> downloadListener.onError(file, e));
                }
            }
        });
    }

    private void finish(Runnable step) {
        post(() -> {
            step.run();
            downloadListener.onEnd(downloadFile);
        });
    }

    private void post(Runnable step) {
        MAIN.post(() -> {
            if (owner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
                step.run();
            }
        });
    }
}

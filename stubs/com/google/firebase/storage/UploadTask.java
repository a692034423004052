// Stand-in for com.google.firebase.storage.UploadTask (Firebase Storage): copies a file: Uri's content into the
// object's file, reporting progress then success or failure. Listeners run later on the main thread.
package com.google.firebase.storage;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Firebase, which sends the bytes to a storage bucket from a background thread, this stub
 * writes a local file inside one runnable on the main thread, and offers no pause or cancel.
 */
public class UploadTask {
    private final TaskCompletionSource<TaskSnapshot> source = new TaskCompletionSource<>();
    private final List<OnProgressListener<? super TaskSnapshot>> progressListeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TaskSnapshot lastProgress;

    UploadTask(final Uri uri, final File object) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                upload(uri, object);
            }
        });
    }

    private void upload(Uri uri, File object) {
        try {
            byte[] content = read(uri);
            File folder = object.getParentFile();
            if (folder != null && !folder.isDirectory() && !folder.mkdirs()) {
                throw new IOException("Cannot create " + folder);
            }
            try (OutputStream out = new FileOutputStream(object)) {
                int done = 0;
                do {
                    int count = Math.min(8192, content.length - done);
                    out.write(content, done, count);
                    done += count;
                    lastProgress = new TaskSnapshot(done, content.length);
                    for (OnProgressListener<? super TaskSnapshot> listener : new ArrayList<>(progressListeners)) {
                        listener.onProgress(lastProgress);
                    }
                } while (done < content.length);
            }
            source.setResult(lastProgress);
        } catch (IOException e) {
            source.setException(e);
        }
    }

    private static byte[] read(Uri uri) throws IOException {
        // Only file: Uris are read here, while Firebase also accepts content: Uris and reads them
        // through the content resolver.
        if (!"file".equals(uri.getScheme()) || uri.getPath() == null) {
            throw new FileNotFoundException("Cannot read " + uri);
        }
        try (InputStream in = new FileInputStream(uri.getPath())) {
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int count; (count = in.read(buffer)) != -1; ) {
                content.write(buffer, 0, count);
            }
            return content.toByteArray();
        }
    }

    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        source.getTask().addOnSuccessListener(listener);
        return this;
    }

    public UploadTask addOnFailureListener(OnFailureListener listener) {
        source.getTask().addOnFailureListener(listener);
        return this;
    }

    public UploadTask addOnProgressListener(final OnProgressListener<? super TaskSnapshot> listener) {
        progressListeners.add(listener);
        final TaskSnapshot reached = lastProgress;
        if (reached != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onProgress(reached);
                }
            });
        }
        return this;
    }

    public class TaskSnapshot {
        private final long bytesTransferred;
        private final long totalByteCount;

        TaskSnapshot(long bytesTransferred, long totalByteCount) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }
}

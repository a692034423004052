// Stand-in for com.google.firebase.storage.StorageReference (Firebase Storage): the path of one object. An object
// is a file under the working folder (system property chatalgeria.storage, default target/storage), where
// uploads go, or else under the read-only seed folder (chatalgeria.storage.seed, default stubs/seed/storage).
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileNotFoundException;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String name) {
        return new StorageReference(path.isEmpty() ? name : path + "/" + name);
    }

    public Task<Uri> getDownloadUrl() {
        TaskCompletionSource<Uri> source = new TaskCompletionSource<>();
        File object = workingFile();
        if (!object.isFile()) {
            object = new File(System.getProperty("chatalgeria.storage.seed", "stubs/seed/storage"), path);
        }
        if (object.isFile()) {
            source.setResult(Uri.fromFile(object.getAbsoluteFile()));
        } else {
            source.setException(new FileNotFoundException("Object does not exist at location: " + path));
        }
        return source.getTask();
    }

    public UploadTask putFile(Uri uri) {
        return new UploadTask(uri, workingFile());
    }

    private File workingFile() {
        return new File(System.getProperty("chatalgeria.storage", "target/storage"), path);
    }
}

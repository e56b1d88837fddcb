// Stand-in for Firebase Storage's reference: a path to a file under the storage folder; the download
// URL is the file's own URI.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder b = new StringBuilder(path);
        for (String s : pathString.split("/")) {
            if (s.isEmpty()) continue;
            b.append(b.length() > 0 ? "/" : "").append(s);
        }
        return new StorageReference(storage, b.toString());
    }

    private File file() {
        return new File(storage.root, path);
    }

    public UploadTask putBytes(final byte[] bytes) {
        final TaskCompletionSource<UploadTask.TaskSnapshot> source = new TaskCompletionSource<UploadTask.TaskSnapshot>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File f = file();
                    f.getParentFile().mkdirs();
                    FileOutputStream out = new FileOutputStream(f);
                    try {
                        out.write(bytes);
                    } finally {
                        out.close();
                    }
                    source.setResult(new UploadTask.TaskSnapshot(StorageReference.this));
                } catch (Exception e) {
                    source.setException(e);
                }
            }
        }, "UploadTask").start();
        return new UploadTask(source.getTask());
    }

    public Task<Uri> getDownloadUrl() {
        File f = file();
        // A missing object fails with FileNotFoundException here, where Firebase fails with a
        // StorageException whose code marks the object as not found.
        if (!f.isFile()) return Tasks.forException(new FileNotFoundException("Object does not exist at location " + path));
        return Tasks.forResult(Uri.fromFile(f));
    }
}

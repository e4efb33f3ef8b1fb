// Stand-in for Firebase Storage: a path under the folder named by the system property storage.root
// (default stubs/storage); its download URL is the file: Uri of the file there.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        // Unlike Firebase Storage, slashes in pathString aren't normalized.
        return new StorageReference(path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public Task<Uri> getDownloadUrl() {
        File file = new File(System.getProperty("storage.root", "stubs/storage"), path);
        if (file.isFile()) {
            return Tasks.forResult(Uri.fromFile(file));
        }
        return Tasks.forException(new FileNotFoundException("Object does not exist at location: " + path));
    }
}

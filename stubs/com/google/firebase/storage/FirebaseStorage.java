// Stand-in for Firebase Storage (not served by Maven Central, and its server can't be had here):
// objects are files under the folder named by the system property storage.root.
package com.google.firebase.storage;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }
}

// Stand-in for Firebase Firestore (not served by Maven Central, and its server can't be had here):
// collections are read from the local JSON file named by the system property firestore.data.
package com.google.firebase.firestore;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(collectionPath);
    }
}

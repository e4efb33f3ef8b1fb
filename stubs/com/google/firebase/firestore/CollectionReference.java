// Stand-in for Firebase Firestore: get() reads the collection's documents, in file order, from the
// JSON file named by the system property firestore.data (default stubs/firestore.json), shaped
// {"collection": {"documentId": {fields}}}. A file that can't be read or parsed fails the task.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CollectionReference {
    private final String path;

    CollectionReference(String path) {
        this.path = path;
    }

    /**
     * Unlike Firestore, which fetches from its server or cache and completes later, this reads the
     * local file on the calling thread and returns a task that is already complete.
     */
    public Task<QuerySnapshot> get() {
        try {
            String file = System.getProperty("firestore.data", "stubs/firestore.json");
            JSONObject root = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
            JSONObject collection = root.optJSONObject(path);
            List<QueryDocumentSnapshot> documents = new ArrayList<>();
            if (collection != null) {
                for (Iterator<String> ids = collection.keys(); ids.hasNext(); ) {
                    String id = ids.next();
                    documents.add(new QueryDocumentSnapshot(id, toMap(collection.getJSONObject(id))));
                }
            }
            return Tasks.forResult(new QuerySnapshot(documents));
        } catch (IOException | JSONException e) {
            return Tasks.forException(e);
        }
    }

    private static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, toValue(object.get(key)));
        }
        return map;
    }

    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}

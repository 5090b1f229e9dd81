// Stand-in for Cloud Firestore: collections of documents kept in memory for the process,
// one store shared by every instance; documents keep their insertion order.
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class FirebaseFirestore {

    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    /** Collection name to (document id to stored object), shared by all instances. */
    private static final Map<String, LinkedHashMap<String, Object>> STORE = new HashMap<>();

    private FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String name) {
        return new CollectionReference(name);
    }

    /** The documents of a collection, created empty on first use. */
    static LinkedHashMap<String, Object> documents(String collection) {
        return STORE.computeIfAbsent(collection, name -> new LinkedHashMap<>());
    }
}

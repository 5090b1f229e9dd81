// Stand-in for Cloud Firestore's DocumentReference: set() stores the object in memory,
// replacing an earlier one with the same id in its place.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class DocumentReference {

    private final String collection;
    private final String id;

    DocumentReference(String collection, String id) {
        this.collection = collection;
        this.id = id;
    }

    public Task<Void> set(Object data) {
        FirebaseFirestore.documents(collection).put(id, data);
        return Tasks.forResult(null);
    }
}

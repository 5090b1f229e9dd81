// Stand-in for Cloud Firestore's CollectionReference: names a collection of the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;

public final class CollectionReference {

    private final String name;

    CollectionReference(String name) {
        this.name = name;
    }

    public DocumentReference document(String id) {
        if (id == null || id.isEmpty()) {
            throw new IllegalArgumentException("Document id must not be empty.");
        }
        return new DocumentReference(name, id);
    }

    /** A snapshot of the collection's documents now, in insertion order. */
    public Task<QuerySnapshot> get() {
        synchronized (FirebaseFirestore.lock()) {
            return Tasks.forResult(new QuerySnapshot(new ArrayList<>(FirebaseFirestore.documents(name).values())));
        }
    }
}

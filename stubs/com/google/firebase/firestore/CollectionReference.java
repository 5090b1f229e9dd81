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
        return new DocumentReference(name, id);
    }

    /** A snapshot of the collection's documents now, in insertion order. */
    public Task<QuerySnapshot> get() {
        // Already complete when returned, while Firestore's get completes asynchronously.
        return Tasks.forResult(new QuerySnapshot(new ArrayList<>(FirebaseFirestore.documents(name).values())));
    }
}

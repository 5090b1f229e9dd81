// Stand-in for Cloud Firestore's QuerySnapshot: the objects a collection held when it was read.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.List;

public final class QuerySnapshot {

    private final List<Object> documents;

    QuerySnapshot(List<Object> documents) {
        this.documents = documents;
    }

    /** The stored objects that are of the given class, in insertion order. */
    public <T> List<T> toObjects(Class<T> clazz) {
        List<T> result = new ArrayList<>();
        for (Object document : documents) {
            if (clazz.isInstance(document)) {
                result.add(clazz.cast(document));
            }
        }
        return result;
    }
}

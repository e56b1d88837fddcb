// Stand-in for Firebase Storage's metadata of an uploaded object.
package com.google.firebase.storage;

public class StorageMetadata {
    private final StorageReference reference;

    StorageMetadata(StorageReference reference) {
        this.reference = reference;
    }

    public StorageReference getReference() {
        return reference;
    }
}

/* Stand-in for the Firebase Realtime Database client: what is told of the data at a path. */
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}

/* Stand-in for the Firebase Realtime Database client: the local tree has no failures to report. */
package com.google.firebase.database;

public class DatabaseError {
}

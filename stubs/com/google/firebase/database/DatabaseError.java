// Stand-in for Firebase Realtime Database, which no registry here serves: the in-memory tree never
// cancels a listener, so no error is ever made.
package com.google.firebase.database;

public class DatabaseError {
}

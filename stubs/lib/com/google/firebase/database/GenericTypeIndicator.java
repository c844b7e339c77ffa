// Stand-in for com.google.firebase.database.GenericTypeIndicator (firebase-database, not served
// here): subclassed anonymously so the type argument can be read back.
package com.google.firebase.database;

public abstract class GenericTypeIndicator<T> {
}

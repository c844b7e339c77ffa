// Stand-in for com.google.firebase.database.Logger (firebase-database, not served here).
package com.google.firebase.database;

public interface Logger {
    enum Level {
        DEBUG, INFO, WARN, ERROR, NONE
    }
}

// Stand-in for com.google.firebase.database.ServerValue (firebase-database, not served here): the
// placeholder the in-memory database replaces with its clock (a Long) on write.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
    static final String SERVER_VALUE_KEY = ".sv";

    public static final Map<String, String> TIMESTAMP =
            Collections.singletonMap(SERVER_VALUE_KEY, "timestamp");
}

// Stand-in for com.google.firebase.database.Transaction (firebase-database, not served here).
// Written from the callers.
package com.google.firebase.database;

public class Transaction {

    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    public static class Result {
        private final boolean mSuccess;
        private final MutableData mData;

        Result(boolean success, MutableData data) {
            mSuccess = success;
            mData = data;
        }

        public boolean isSuccess() {
            return mSuccess;
        }

        MutableData getData() {
            return mData;
        }
    }

    public static Result success(MutableData resultData) {
        return new Result(true, resultData);
    }

    public static Result abort() {
        return new Result(false, null);
    }
}

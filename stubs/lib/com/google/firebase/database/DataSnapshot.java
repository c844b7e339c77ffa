// Stand-in for com.google.firebase.database.DataSnapshot (firebase-database, not served here): an
// unchanging copy of the value at a location of the in-memory database. Written from the callers.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final DatabaseReference mRef;
    private final Object mValue;

    DataSnapshot(DatabaseReference ref, Object value) {
        mRef = ref;
        mValue = value;
    }

    public String getKey() {
        return mRef.key();
    }

    public Object getValue() {
        return MemoryStore.toAppValue(mValue);
    }

    public <T> T getValue(Class<T> valueType) {
        return MemoryStore.convert(mValue, valueType);
    }

    public <T> T getValue(GenericTypeIndicator<T> indicator) {
        return MemoryStore.convert(mValue, indicator);
    }

    public DataSnapshot child(String path) {
        DatabaseReference ref = mRef.child(path);
        return new DataSnapshot(ref, MemoryStore.get(mValue, MemoryStore.parsePath(path)));
    }

    public boolean exists() {
        return mValue != null;
    }

    public boolean hasChildren() {
        return mValue instanceof Map;
    }

    public long getChildrenCount() {
        return mValue instanceof Map ? ((Map<?, ?>) mValue).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> out = new ArrayList<>();
        if (mValue instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) mValue).entrySet()) {
                out.add(new DataSnapshot(mRef.child((String) e.getKey()), e.getValue()));
            }
        }
        return out;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + mValue + " }";
    }
}

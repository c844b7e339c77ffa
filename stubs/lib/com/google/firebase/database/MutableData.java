// Stand-in for com.google.firebase.database.MutableData (firebase-database, not served here): the
// value a transaction works on; child views write through to the whole value. Written from the callers.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MutableData {

    /** holder[0] is the transaction's whole (canonical) value. */
    private final Object[] mHolder;
    private final List<String> mPath;

    MutableData(Object[] holder, List<String> path) {
        mHolder = holder;
        mPath = path;
    }

    Object valueAt() {
        return MemoryStore.get(mHolder[0], mPath);
    }

    public MutableData child(String path) {
        List<String> childPath = new ArrayList<>(mPath);
        childPath.addAll(MemoryStore.parsePath(path));
        return new MutableData(mHolder, childPath);
    }

    public Object getValue() {
        return MemoryStore.toAppValue(valueAt());
    }

    public <T> T getValue(Class<T> valueType) {
        return MemoryStore.convert(valueAt(), valueType);
    }

    public <T> T getValue(GenericTypeIndicator<T> indicator) {
        return MemoryStore.convert(valueAt(), indicator);
    }

    public long getChildrenCount() {
        Object value = valueAt();
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    public void setValue(Object value) {
        mHolder[0] = MemoryStore.set(mHolder[0], mPath, 0,
                MemoryStore.normalize(value, FirebaseDatabase.getInstance().serverTime()));
    }

    @Override
    public String toString() {
        return "MutableData { path = " + mPath + ", value = " + valueAt() + " }";
    }
}

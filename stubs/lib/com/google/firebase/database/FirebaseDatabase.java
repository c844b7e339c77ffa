// Stand-in for the Firebase Realtime Database (com.google.firebase:firebase-database), which is not
// served here. One in-memory database shared by every caller in the process; it also plays the
// server: it fills in server timestamps and applies the security rules the app relies on.
// Listeners and completion callbacks are delivered on the main thread, as the real client does.
// Written from the callers, not from the library's source.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FirebaseDatabase {

    private static FirebaseDatabase sInstance;

    private Object mRoot;
    private final List<Registration> mRegistrations = new ArrayList<>();
    private final List<Object[]> mOnDisconnect = new ArrayList<>();

    static final class Registration {
        final DatabaseReference ref;
        final Object listener;
        final boolean child;
        final boolean once;
        volatile boolean active = true;

        Registration(DatabaseReference ref, Object listener, boolean child, boolean once) {
            this.ref = ref;
            this.listener = listener;
            this.child = child;
            this.once = once;
        }
    }

    private FirebaseDatabase() {
        // The .info node is filled once here, so .info/connected stays true and
        // .info/serverTimeOffset stays 0, while the real client updates both from its live
        // connection to the server.
        Map<String, Object> info = new HashMap<>();
        info.put("connected", true);
        info.put("serverTimeOffset", 0L);
        mRoot = MemoryStore.set(null, MemoryStore.parsePath(".info"), 0, MemoryStore.normalize(info, 0));
    }

    /**
     * No FirebaseApp is needed here: the first call just creates the in-memory instance, whereas
     * the real getInstance() throws IllegalStateException when the default FirebaseApp has not
     * been initialized.
     */
    public static synchronized FirebaseDatabase getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseDatabase();
        }
        return sInstance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, new ArrayList<String>()).child(path);
    }

    public void setLogLevel(Logger.Level logLevel) {
        // nothing is logged by this in-memory database
    }

    /**
     * Server timestamps come from this device's clock here, whereas the real server writes its own
     * time in place of ServerValue.TIMESTAMP.
     */
    long serverTime() {
        return System.currentTimeMillis();
    }

    synchronized Object read(List<String> path) {
        return MemoryStore.get(mRoot, path);
    }

    /** The rules of the real server that the app's code depends on. Null when the write is allowed. */
    private DatabaseError checkRules(List<String> path, Object value) {
        // users/{uid}/temp_rooms/{room}: only a room that exists may be written there.
        if (path.size() == 5 && path.get(1).equals("users") && path.get(3).equals("temp_rooms") && value != null) {
            List<String> room = new ArrayList<>(path.subList(0, 1));
            room.add("rooms");
            room.add(path.get(4));
            if (MemoryStore.get(mRoot, room) == null) {
                return new DatabaseError(DatabaseError.PERMISSION_DENIED, "Permission denied");
            }
        }
        // rooms/{room} may be removed only when no access id is left in it.
        if (path.size() == 3 && path.get(1).equals("rooms") && value == null) {
            List<String> ids = new ArrayList<>(path);
            ids.add("access_ids");
            if (MemoryStore.get(mRoot, ids) != null) {
                return new DatabaseError(DatabaseError.PERMISSION_DENIED, "Permission denied");
            }
        }
        return null;
    }

    /** Writes raw (not yet canonical) value at path; the completion listener gets the outcome. */
    void write(List<String> path, Object rawValue, DatabaseReference.CompletionListener listener,
               DatabaseReference ref) {
        DatabaseError error;
        synchronized (this) {
            Object value = MemoryStore.normalize(rawValue, serverTime());
            error = checkRules(path, value);
            if (error == null) {
                replaceAt(path, value);
            }
        }
        complete(listener, error, ref);
    }

    synchronized void replaceAt(List<String> path, Object canonical) {
        Object old = mRoot;
        mRoot = MemoryStore.set(mRoot, path, 0, canonical);
        dispatch(old, mRoot);
    }

    synchronized DatabaseError checkWrite(List<String> path, Object canonical) {
        return checkRules(path, canonical);
    }

    void complete(final DatabaseReference.CompletionListener listener, final DatabaseError error,
                  final DatabaseReference ref) {
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(error, ref);
                }
            });
        }
    }

    /**
     * Writes stored here are never carried out, because no client ever disconnects; the real
     * server applies them when the client's connection drops.
     */
    synchronized void addOnDisconnect(DatabaseReference ref, Object value) {
        mOnDisconnect.add(new Object[] {ref, value});
    }

    synchronized void cancelOnDisconnect(DatabaseReference ref) {
        for (int i = mOnDisconnect.size() - 1; i >= 0; i--) {
            if (((DatabaseReference) mOnDisconnect.get(i)[0]).path().equals(ref.path())) {
                mOnDisconnect.remove(i);
            }
        }
    }

    synchronized void addRegistration(final Registration reg) {
        mRegistrations.add(reg);
        final Object value = MemoryStore.get(mRoot, reg.ref.path());
        if (reg.child) {
            if (value instanceof Map) {
                String prev = null;
                for (Object key : ((Map<?, ?>) value).keySet()) {
                    fireChild(reg, "added", (String) key, ((Map<?, ?>) value).get(key), prev);
                    prev = (String) key;
                }
            }
        } else {
            fireValue(reg, value);
        }
    }

    synchronized void removeRegistration(DatabaseReference ref, Object listener) {
        for (int i = mRegistrations.size() - 1; i >= 0; i--) {
            Registration reg = mRegistrations.get(i);
            if (reg.listener == listener && reg.ref.path().equals(ref.path())) {
                reg.active = false;
                mRegistrations.remove(i);
            }
        }
    }

    private void dispatch(Object oldRoot, Object newRoot) {
        for (Registration reg : new ArrayList<>(mRegistrations)) {
            Object before = MemoryStore.get(oldRoot, reg.ref.path());
            Object after = MemoryStore.get(newRoot, reg.ref.path());
            if (Objects.equals(before, after)) {
                continue;
            }
            if (!reg.child) {
                fireValue(reg, after);
                continue;
            }
            Map<?, ?> oldChildren = before instanceof Map ? (Map<?, ?>) before : new HashMap<>();
            Map<?, ?> newChildren = after instanceof Map ? (Map<?, ?>) after : new HashMap<>();
            for (Map.Entry<?, ?> e : oldChildren.entrySet()) {
                if (!newChildren.containsKey(e.getKey())) {
                    fireChild(reg, "removed", (String) e.getKey(), e.getValue(), null);
                }
            }
            String prev = null;
            for (Map.Entry<?, ?> e : newChildren.entrySet()) {
                Object was = oldChildren.get(e.getKey());
                if (was == null) {
                    fireChild(reg, "added", (String) e.getKey(), e.getValue(), prev);
                } else if (!was.equals(e.getValue())) {
                    fireChild(reg, "changed", (String) e.getKey(), e.getValue(), prev);
                }
                prev = (String) e.getKey();
            }
        }
    }

    private void fireValue(final Registration reg, Object value) {
        final DataSnapshot snapshot = new DataSnapshot(reg.ref, value);
        if (reg.once) {
            reg.active = false;
            mRegistrations.remove(reg);
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (reg.active || reg.once) {
                    ((ValueEventListener) reg.listener).onDataChange(snapshot);
                }
            }
        });
    }

    private void fireChild(final Registration reg, final String kind, String key, Object value,
                           final String previousKey) {
        final DataSnapshot snapshot = new DataSnapshot(reg.ref.child(key), value);
        post(new Runnable() {
            @Override
            public void run() {
                if (!reg.active) {
                    return;
                }
                ChildEventListener listener = (ChildEventListener) reg.listener;
                if (kind.equals("added")) {
                    listener.onChildAdded(snapshot, previousKey);
                } else if (kind.equals("changed")) {
                    listener.onChildChanged(snapshot, previousKey);
                } else {
                    listener.onChildRemoved(snapshot);
                }
            }
        });
    }

    void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}

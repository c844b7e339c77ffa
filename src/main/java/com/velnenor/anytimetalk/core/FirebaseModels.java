/*
 * Builds Realtime Database references under the api2_0 root and converts between snapshot values
 * and small model objects for signaling, room membership, preset slots and ICE server settings.
 * Each reference helper starts from FirebaseUtil.getDatabaseInstance() and appends children to one
 * of the path constants. Several helpers reuse getUserReference or getRoomReference. Reads go
 * through the getValue and getValueAsMap helpers, which log a DatabaseException and return null,
 * so each model's create method returns null for a malformed node instead of throwing. Models that
 * are written back expose toMap, built from the same key constants their create method reads.
 */
package com.velnenor.anytimetalk.core;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.ServerValue;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class wraps Firebase Realtime Database models.
 */
class FirebaseModels {
    private static final String LOG_TAG = FirebaseModels.class.getSimpleName();

    /**
     * Timeout in milliseconds; 30000 is 30 seconds.
     */
    static final long FIREBASE_TIMEOUT_MS = 30000;

    static final String VALUE_DUMMY = "";

    private static final String DATABASE_ROOT = "api2_0/";

    /**
     * Full path string, for example "api2_0/signaling/", onto which the reference helpers append
     * child keys.
     */
    static final String SIGNALING_PATH = DATABASE_ROOT + "signaling/";

    static final String USERS_PATH = DATABASE_ROOT + "users/";

    static final String ROOMS_PATH = DATABASE_ROOT + "rooms/";

    static final String PRESET_INFO_PATH = DATABASE_ROOT + "preset_info/";

    static final String ANALYTICS_PATH = DATABASE_ROOT + "analytics/";

    static final String KEY_JOIN = "join";

    static final String KEY_DIRECT = "direct";

    static final String KEY_OFFLINE = "offline_message";

    static final String KEY_NW_TRAVERSAL_INFO = "nw_traversal_info";

    static final String KEY_MEMBERS = "members";

    static final String KEY_TEMP_ROOMS = "temp_rooms";

    static final String KEY_OWNER = "owner";

    static final String KEY_ROOM_NAME = "room_name";

    static final String KEY_PROTECT = "protect";

    static final String KEY_PASSWORD = "password";

    static final String KEY_LAST_JOIN_TIME = "last_join_time";

    static final String KEY_MAX_MEMBERS = "max_members";

    static final String KEY_ACCESS_IDS = "access_ids";

    /**
     * Paths under ".info" are special client-side locations of the Realtime Database: connected
     * reports the connection state, and serverTimeOffset reports the estimated offset of the
     * server clock in milliseconds.
     */
    static final String INFO_CONNECTED_PATH = ".info/connected";

    static final String INFO_SERVER_TIME_OFFSET_PATH = ".info/serverTimeOffset";

    static final String KEY_REQUEST_TOKEN = "request_token";

    static final String KEY_ICE_SERVERS = "ice_servers";

    static final String KEY_URI = "uri";

    static final String KEY_USERNAME = "username";

    /**
     * Resolves to api2_0/signaling/{accessId}/join. The direct and offline helpers below add a
     * further child, keyed by user or sender, under the same access id.
     */
    static DatabaseReference getJoinReference(String accessId) {
        return FirebaseUtil.getDatabaseInstance()
                .getReference(SIGNALING_PATH).child(accessId).child(KEY_JOIN);
    }

    static DatabaseReference getDirectReference(String accessId, String userId) {
        return FirebaseUtil.getDatabaseInstance()
                .getReference(SIGNALING_PATH).child(accessId).child(KEY_DIRECT).child(userId);
    }

    static DatabaseReference getOfflineReference(String accessId, String from) {
        return FirebaseUtil.getDatabaseInstance()
                .getReference(SIGNALING_PATH).child(accessId).child(KEY_OFFLINE).child(from);
    }

    /**
     * Built on getUserReference, so the result is api2_0/users/{userId}/nw_traversal_info.
     */
    static DatabaseReference getNwTraversalInfoReference(String userId) {
        return getUserReference(userId).child(KEY_NW_TRAVERSAL_INFO);
    }

    static DatabaseReference getUserReference(String userId) {
        return FirebaseUtil.getDatabaseInstance()
                .getReference(USERS_PATH).child(userId);
    }

    static DatabaseReference getRoomReference(String accessId) {
        return FirebaseUtil.getDatabaseInstance()
                .getReference(ROOMS_PATH).child(accessId);
    }

    /**
     * Resolves to api2_0/rooms/{accessId}/members, sharing the room prefix with
     * getRoomAccessIdsReference.
     */
    static DatabaseReference getRoomMembersReference(String accessId) {
        return getRoomReference(accessId).child(KEY_MEMBERS);
    }

    static DatabaseReference getPresetInfoReference(String presetInfoUid) {
        return FirebaseUtil.getDatabaseInstance()
                .getReference(PRESET_INFO_PATH).child(presetInfoUid);
    }

    static DatabaseReference getAnalyticsReference() {
        return FirebaseUtil.getDatabaseInstance()
                .getReference(ANALYTICS_PATH);
    }

    static DatabaseReference getRoomAccessIdsReference(String accessId) {
        return getRoomReference(accessId).child(KEY_ACCESS_IDS);
    }

    /**
     * Reads the snapshot as clz. A value the library cannot convert raises DatabaseException,
     * which is logged with the snapshot and turned into null, so callers see the same null for a
     * missing value and a mistyped one.
     */
    @Nullable
    static <T> T getValue(@NonNull final DataSnapshot snapshot, @NonNull final Class<T> clz) {
        try {
            return snapshot.getValue(clz);
        } catch (DatabaseException e) {
            LogCore.w(LOG_TAG, "Unexpected value: " + snapshot, e);
            return null;
        }
    }

    @Nullable
    static Map<String, Object> getValueAsMap(@NonNull final DataSnapshot snapshot) {
        try {
            // The anonymous GenericTypeIndicator subclass keeps the Map<String, Object> type
            // argument at runtime, which a plain Class argument cannot express.
            return snapshot.getValue(new GenericTypeIndicator<Map<String, Object>>() {});
        } catch (DatabaseException e) {
            LogCore.w(LOG_TAG, "Unexpected value: " + snapshot, e);
            return null;
        }
    }

    @Nullable
    static Map<String, String> getValueAsStringMap(@NonNull final DataSnapshot snapshot) {
        try {
            return snapshot.getValue(new GenericTypeIndicator<Map<String, String>>() {});
        } catch (DatabaseException e) {
            LogCore.w(LOG_TAG, "Unexpected value: " + snapshot, e);
            return null;
        }
    }

    /**
     * Same contract as the snapshot overloads, applied to MutableData seen inside a transaction.
     */
    @Nullable
    static <T> T getValue(@NonNull final MutableData data, @NonNull final Class<T> clz) {
        try {
            return data.getValue(clz);
        } catch (DatabaseException e) {
            LogCore.w(LOG_TAG, "Unexpected value: " + data, e);
            return null;
        }
    }

    @Nullable
    static Map<String, Object> getValueAsMap(@NonNull final MutableData data) {
        try {
            return data.getValue(new GenericTypeIndicator<Map<String, Object>>() {});
        } catch (DatabaseException e) {
            LogCore.w(LOG_TAG, "Unexpected value: " + data, e);
            return null;
        }
    }

    /**
     * No conversion is attempted, so a missing key or a value of another class yields null; for
     * example, asking for Integer where the map holds a Long gives null, which is why callers
     * request Long for times.
     */
    @Nullable
    static <T> T getValue(@NonNull final Map<String, Object> map, @NonNull final String key,
            @NonNull final Class<T> clz) {
        Object value = map.get(key);
        return clz.isInstance(value) ? clz.cast(value) : null;
    }

    enum SignalMessageType {
        JOIN,
        DIRECT,
        OFFLINE,
        NW_TRAVERSAL_INFO,
    }

    /**
     * Two-field signal payload {from, body}; create pairs with toMap by reading the same keys.
     */
    static class SimpleSignalMessage {
        private static final String KEY_FROM = "from";

        private static final String KEY_BODY = "body";

        @NonNull
        final String from;

        @NonNull
        final String body;

        SimpleSignalMessage(@NonNull String from, @NonNull String body) {
            this.from = from;
            this.body = body;
        }

        @NonNull
        Map<String, Object> toMap() {
            Map<String, Object> map = new HashMap<>(2);
            map.put(KEY_FROM, from);
            map.put(KEY_BODY, body);
            return map;
        }

        /**
         * Builds any subclass that declares a (String, String) constructor, such as DirectMessage,
         * from a snapshot whose from and body children are both strings. A missing field, a
         * non-string field or a class without that constructor yields null.
         */
        @Nullable
        static <T> T create(@NonNull final DataSnapshot snapshot, @NonNull final Class<T> clz) {
            Map<String, Object> map = getValueAsMap(snapshot);
            if (map == null)
                return null;

            String from = getValue(map, KEY_FROM, String.class);
            String body = getValue(map, KEY_BODY, String.class);
            if (from == null || body == null)
                return null;

            try {
                final Constructor<T> constructor = clz.getDeclaredConstructor(
                        String.class, String.class);
                // setAccessible lets the package-private constructors of the nested classes be
                // invoked reflectively.
                constructor.setAccessible(true);
                return constructor.newInstance(from, body);
            } catch (NoSuchMethodException | IllegalAccessException | InstantiationException |
                    InvocationTargetException e) {
                LogCore.w(LOG_TAG, "failed to create instance.", e);
                return null;
            }
        }
    }

    static class DirectMessage extends SimpleSignalMessage {
        DirectMessage(@NonNull String from, @NonNull String body) {
            super(from, body);
        }
    }

    /**
     * Offline payload of four strings. create requires only from and body, and passes sender and
     * suffix through as read.
     */
    static class OfflineMessage {
        private static final String KEY_FROM = "from";

        private static final String KEY_BODY = "body";

        private static final String KEY_SENDER = "sender";

        private static final String KEY_SUFFIX = "suffix";

        @NonNull
        final String from;

        @NonNull
        final String body;

        @NonNull
        final String sender;

        @NonNull
        final String suffix;

        OfflineMessage(@NonNull String from, @NonNull String body,
                       @NonNull String sender, @NonNull String suffix) {
            this.from = from;
            this.body = body;
            this.sender = sender;
            this.suffix = suffix;
        }

        @NonNull
        Map<String, Object> toMap() {
            Map<String, Object> map = new HashMap<>(4);
            map.put(KEY_FROM, from);
            map.put(KEY_BODY, body);
            map.put(KEY_SENDER, sender);
            map.put(KEY_SUFFIX, suffix);
            return map;
        }

        @Nullable
        static OfflineMessage create(@NonNull DataSnapshot snapshot) {
            String from = getValue(snapshot.child(KEY_FROM), String.class);
            String body = getValue(snapshot.child(KEY_BODY), String.class);
            String sender = getValue(snapshot.child(KEY_SENDER), String.class);
            String suffix = getValue(snapshot.child(KEY_SUFFIX), String.class);
            // Only from and body decide the result; for example, a node with only from and sender
            // yields null.
            return from != null && body != null ?
                    new OfflineMessage(from, body, sender, suffix) : null;
        }
    }

    /**
     * Join announcement for an access id: a capability flag, the join time, the network type and a
     * disconnected flag.
     */
    static class Join {
        private static final String LOG_TAG = FirebaseModels.class.getSimpleName() + '#' +
                Join.class.getSimpleName();
        private static final String KEY_CAPABLE = "capable";

        private static final String KEY_TIME = "time";

        private static final String KEY_NETWORK_TYPE = "network_type";

        static final String KEY_DISCONNECTED = "disconnected";

        final boolean capable;
        final long time;
        final NetworkType networkType;
        final boolean disconnected;

        /**
         * A time of 0 here makes toMap write the server timestamp placeholder.
         */
        Join(boolean capable, NetworkType networkType) {
            this(capable, 0, networkType, false);
        }

        Join(boolean capable, long time, NetworkType networkType, boolean disconnected) {
            this.capable = capable;
            this.time = time;
            this.networkType = networkType;
            this.disconnected = disconnected;
        }

        @NonNull
        Map<String, Object> toMap() {
            Map<String, Object> map = new HashMap<>(2);
            map.put(KEY_CAPABLE, capable);
            // A time of 0 means "not yet set", so ServerValue.TIMESTAMP is written and the server
            // substitutes its own clock in milliseconds; any other time is written as is.
            map.put(KEY_TIME, time == 0 ? ServerValue.TIMESTAMP : time);
            // The network type is stored by enum name so create can restore it with valueOf. The
            // disconnected flag is not part of this map; only create reads KEY_DISCONNECTED.
            map.put(KEY_NETWORK_TYPE, networkType != null ? networkType.name() : null);
            return map;
        }

        @Nullable
        static Join create(@NonNull DataSnapshot snapshot) {
            Map<String, Object> map = getValueAsMap(snapshot);
            if (map == null)
                return null;
            Boolean capable = getValue(map, KEY_CAPABLE, Boolean.class);
            Long time = getValue(map, KEY_TIME, Long.class);
            // Only capable and time are required. Network type and disconnected fall back to
            // UNKNOWN and false, so a node written by toMap, which has no disconnected child,
            // still parses.
            if (capable == null || time == null)
                return null;
            NetworkType networkType = NetworkType.UNKNOWN;
            String networkTypeStr = getValue(map, KEY_NETWORK_TYPE, String.class);
            if (networkTypeStr != null) {
                // An unrecognised name is logged and leaves networkType at UNKNOWN rather than
                // failing the whole join.
                try {
                    networkType = NetworkType.valueOf(networkTypeStr);
                } catch (IllegalArgumentException e) {
                    LogCore.w(LOG_TAG, e.toString() + ": unexpected network type: " +
                              networkTypeStr);
                }
            }
            Boolean disconnected = getValue(map, KEY_DISCONNECTED, Boolean.class);
            if (disconnected == null) {
                disconnected = false;
            }
            return new Join(capable, time, networkType, disconnected);
        }
    }

    /**
     * Member entry under a room's members node, stored either as a map {user_name, time} or as a
     * plain value.
     */
    static class RoomMember {
        private static final String KEY_USER_NAME = "user_name";
        private static final String KEY_TIME = "time";

        @Nullable
        final String userName;
        final long time;

        RoomMember(@Nullable String userName) {
            this(userName, 0);
        }

        RoomMember(@Nullable String userName, long time) {
            this.userName = userName;
            this.time = time;
        }

        @NonNull
        Map<String, Object> toMap() {
            Map<String, Object> map = new HashMap<>(2);
            map.put(KEY_USER_NAME, userName);
            map.put(KEY_TIME, time == 0 ? ServerValue.TIMESTAMP : time);
            return map;
        }

        @Nullable
        static RoomMember create(@NonNull DataSnapshot snapshot) {
            // The map form needs both user_name and time; for example, {user_name: "a"} without
            // time yields null.
            if (snapshot.hasChildren()) {
                Map<String, Object> map = getValueAsMap(snapshot);
                if (map == null)
                    return null;

                String userName = getValue(map, KEY_USER_NAME, String.class);
                Long time = getValue(map, KEY_TIME, Long.class);
                return userName != null && time != null ?
                        new RoomMember(userName, time) : null;
            } else {
                // A plain value is accepted only when it is empty
                String userName = getValue(snapshot, String.class);
                // A null value also passes TextUtils.isEmpty, so an absent or empty plain value
                // becomes a member with no name and time 0, while any non-empty string yields
                // null.
                return TextUtils.isEmpty(userName) ? new RoomMember(null) : null;
            }
        }
    }

    /**
     * Pairs a preset slot key such as "preset_3" with the access id stored as its value.
     */
    static class PresetInfo {
        private static final String KEY_PRESET_ID_PREFIX = "preset_";

        private static final int VALUE_PRESET_ID_START = 1;

        @NonNull
        final String accessId;
        final int presetId;

        PresetInfo(@NonNull String accessId, int presetId) {
            this.accessId = accessId;
            this.presetId = presetId;
        }

        @Override
        public String toString() {
            return "PresetInfo[" + accessId + ", presetId=" + presetId + ']';
        }

        /**
         * The slot number comes from the snapshot key and the access id from its string value. For
         * example, key "preset_2" with value "abc" gives PresetInfo[abc, presetId=2], while key
         * "other" yields null.
         */
        @Nullable
        static PresetInfo create(@NonNull DataSnapshot snapshot) {
            String accessId = getValue(snapshot, String.class);
            Integer presetId = parsePresetId(snapshot.getKey());
            return accessId != null && presetId != null ? new PresetInfo(accessId, presetId) :
                    null;
        }

        /**
         * Scans entries whose value equals accessId and returns the first one with a parsable key,
         * in the map's iteration order. Matching entries with unparsable keys are skipped and,
         * when removeFromMap is true, deleted through the iterator. A null map gives null.
         */
        @Nullable
        static PresetInfo find(@Nullable Map<String, Object> map, @NonNull String accessId,
                               boolean removeFromMap) {
            if (map == null)
                return null;

            Iterator<Map.Entry<String, Object>> i = map.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry<String, Object> entry = i.next();
                if (accessId.equals(entry.getValue())) {
                    Integer presetId = parsePresetId(entry.getKey());
                    if (presetId != null) {
                        return new PresetInfo(accessId, presetId);
                    }

                    if (removeFromMap) {
                        i.remove();
                    }
                }
            }

            return null;
        }

        @Nullable
        static PresetInfo find(@NonNull DataSnapshot data, @NonNull String accessId) {
            // Reads the whole preset node as a map and searches it without removing anything.
            Map<String, Object> map = FirebaseModels.getValueAsMap(data);
            return find(map, accessId, false);
        }

        /**
         * Writes accessId to slot preset_1 regardless of any existing entry there.
         */
        static void putNewFirstValueTo(@NonNull Map<String, Object> map,
                                       @NonNull String accessId) {
            putNewValueTo(map, accessId, VALUE_PRESET_ID_START);
        }

        static void putNewFreeValueTo(@NonNull Map<String, Object> map,
                                      @NonNull String accessId) {
            // For example, keys preset_1, preset_2 and preset_4 give 3, so accessId lands in
            // preset_3.
            int index = findFreePresetId(map);
            putNewValueTo(map, accessId, index);
        }

        private static void putNewValueTo(@NonNull Map<String, Object> map,
                                          @NonNull String accessId,
                                          int index) {
            map.put(KEY_PRESET_ID_PREFIX + index, accessId);
        }

        /**
         * Counts up from 1 while "preset_" + index is a key, removing each found key from a copy
         * of the key set; it stops at the first gap or when the copy is empty. An empty map gives
         * 1, keys {preset_1} give 2, and keys {foo} give 1 because preset_1 is absent.
         */
        private static int findFreePresetId(@NonNull Map<String, Object> map) {
            List<String> list = new ArrayList<>(map.keySet());
            int index = VALUE_PRESET_ID_START;
            while (!list.isEmpty()) {
                String key = KEY_PRESET_ID_PREFIX + index;
                if (list.remove(key)) {
                    index++;
                } else {
                    break;
                }
            }

            return index;
        }

        /**
         * Removes every entry whose value equals accessId, whatever its key, through the
         * values-view iterator so the backing map itself changes.
         */
        static void removeValueFrom(@NonNull Map<String, Object> map,
                                    @NonNull String accessId) {
            Iterator<Object> i = map.values().iterator();
            while (i.hasNext()) {
                Object value = i.next();
                if (accessId.equals(value)) {
                    i.remove();
                }
            }
        }

        /**
         * Accepts keys of the form "preset_" plus an integer: "preset_7" gives 7, while "preset_x"
         * or a key without the prefix logs a warning and gives null. parseInt accepts a sign, so
         * "preset_-1" gives -1.
         */
        private static Integer parsePresetId(@NonNull String key) {
            if (key.startsWith(KEY_PRESET_ID_PREFIX)) {
                try {
                    int index = Integer.parseInt(key.substring(KEY_PRESET_ID_PREFIX.length()));
                    return index;
                } catch (NumberFormatException e) {
                    // Ignore
                }
            }
            LogCore.w(LOG_TAG, "Unexpected key of Preset ID: " + key);
            return null;
        }
    }

    /**
     * ICE server entry read from its uri, username and password children.
     */
    static class IceServer {
        private String mUri;
        private String mUsername;
        private String mPassword;

        IceServer(@NonNull String uri,
                  @Nullable String username,
                  @Nullable String password) {
            mUri = uri;
            mUsername = username;
            mPassword = password;
        }

        @NonNull
        static IceServer create(@NonNull DataSnapshot data) {
            // Each child is read separately, so an absent child leaves that field null, matching
            // the nullable getters.
            String uri = getValue(data.child(KEY_URI), String.class);
            String username = getValue(data.child(KEY_USERNAME), String.class);
            String password = getValue(data.child(KEY_PASSWORD), String.class);
            return new IceServer(uri, username, password);
        }

        @Nullable
        String getUri() {
            return mUri;
        }

        @Nullable
        String getUsername() {
            return mUsername;
        }

        @Nullable
        String getPassword() {
            return mPassword;
        }
    }
}

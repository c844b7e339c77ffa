/*
 * Streams a JSON document with Gson's JsonReader and builds SysRes objects from it. Every
 * sys_res_key goes into a list in the order it is read, and each kept entry goes into a map by
 * key. load wraps the reader and hands off to parseJson, which descends through parseSysResArray
 * into the caption and action parsers. Each parser consumes its own object or array, so the shared
 * reader stays positioned for the caller. A tag the parsers do not know raises IOException and
 * stops the load, while a value of the wrong JSON type is skipped instead.
 */
package jp.co.draratro.agent.client.model.media_player.sysres;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Json loader class using GSON.<br>
 * Supported specific json format.<br>
 */
public class GsonSysResloader {

    private static final String SYS_RES_KEYS = "sys_res_keys";

    private static final String SYS_RES_KEY = "sys_res_key";

    private static final String TIMING_ID = "timing_id";

    private static final String TIMING_NAME = "timing_name";

    private static final String TIMING_OFFSET_MS = "timing_offset_ms";

    private static final String SEQ_NO = "seq_no";

    private static final String CLOSED_CAPTIONS = "closed_captions";

    private static final String CLOSED_CAPTION = "closed_caption";

    private static final String LOCALE = "locale";

    private static final String ACTIONS = "actions";

    private static final String ACTION = "action";

    private static final String TYPE = "type";

    private static final String BINARY = "binary";

    private static final String FILE = "file";

    private static final String TEXT = "text";

    private static final String DATA = "data";

    /**
     * Keys in the order read, including duplicates and keys whose entry was left out of the map,
     * so it can hold keys for which getSysRes returns null.
     */
    private List<String> mSysResKeyList = new ArrayList<>();

    /**
     * Holds only entries that ended with a non-null key; a repeated key keeps the last entry.
     */
    private Map<String, SysRes> mSysResKeysMap = new HashMap<>();

    public List<String> getSysResKeyList() {
        return mSysResKeyList;
    }

    public SysRes getSysRes(String key) {
        return mSysResKeysMap.get(key);
    }

    public boolean isSysResKeysMapContainsKey(String key) {
        return mSysResKeysMap.containsKey(key);
    }

    /**
     * Does not close the reader. Calling load again adds to the same list and map rather than
     * replacing them.
     */
    public void load(InputStreamReader inputStreamReader) throws IOException {
        final JsonReader jsonReader = new JsonReader(inputStreamReader);
        parseJson(jsonReader);
    }

    /**
     * The root must be an object whose only key is sys_res_keys; any other key throws IOException.
     */
    private void parseJson(JsonReader jsonReader) throws IOException {
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            final String tag = jsonReader.nextName();
            switch (tag) {
            case SYS_RES_KEYS:
                parseSysResArray(jsonReader);
                break;
            default:
                throw new IOException("Invalid tag : " + tag);
            }
        }
        jsonReader.endObject();
    }

    private void parseSysResArray(JsonReader jsonReader) throws IOException {
        jsonReader.beginArray();
        SysRes sysRes;
        String sysResKey = null;
        while (jsonReader.hasNext()) {
            sysRes = new SysRes();
            // Reset for each entry so a key from the previous object cannot carry over.
            sysResKey = null;
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                try {
                    final String tag = jsonReader.nextName();
                    switch (tag) {
                    case SYS_RES_KEY:
                        sysResKey = jsonReader.nextString();
                        sysRes.setSysResKey(sysResKey);
                        mSysResKeyList.add(sysResKey);
                        break;
                    case CLOSED_CAPTIONS:
                        final List<ClosedCaption> closedCaptions = parseClosedCaptionsArray(jsonReader);
                        sysRes.setClosedCaption(closedCaptions);
                        break;
                    case ACTIONS:
                        final List<Action> actions = parseActionArray(jsonReader);
                        sysRes.setAction(actions);
                        break;
                    default:
                        throw new IOException("Invalid tag : " + tag);
                    }
                } catch (IllegalStateException e) {
                    jsonReader.skipValue();
                    sysResKey = null;
                }
            }
            jsonReader.endObject();
            // Entries without a sys_res_key are not stored, but anything already added to the list
            // stays.
            if (sysResKey != null) {
                mSysResKeysMap.put(sysResKey, sysRes);
            }
        }
        jsonReader.endArray();
    }

    /**
     * Each array element must be an object; an empty object adds no caption.
     */
    private List<ClosedCaption> parseClosedCaptionsArray(JsonReader jsonReader) throws IOException {
        final List<ClosedCaption> closedCaptions = new ArrayList<>();
        jsonReader.beginArray();
        while (jsonReader.hasNext()) {
            jsonReader.beginObject();
            // parseClosedCaption reads until the object ends, so this loop runs once per non-empty
            // object and yields one caption for it.
            while (jsonReader.hasNext()) {
                closedCaptions.add(parseClosedCaption(jsonReader));
            }
            jsonReader.endObject();
        }
        jsonReader.endArray();
        return closedCaptions;
    }

    /**
     * Called with the reader already inside an object and leaves closing it to the caller. Values
     * that are neither strings nor numbers, such as null, are skipped and the field stays null;
     * nextString returns numbers as text.
     */
    private ClosedCaption parseClosedCaption(JsonReader jsonReader) throws IOException {
        final ClosedCaption closedCaption = new ClosedCaption();
        while (jsonReader.hasNext()) {
            try {
                final String tag = jsonReader.nextName();
                switch (tag) {
                case LOCALE:
                    final String locale = jsonReader.nextString();
                    closedCaption.setLocale(locale);
                    break;
                case CLOSED_CAPTION:
                    final String caption = jsonReader.nextString();
                    closedCaption.setClosedCaption(caption);
                    break;
                default:
                    throw new IOException("Invalid tag : " + tag);
                }
            } catch (IllegalStateException e) {
                jsonReader.skipValue();
            }
        }
        return closedCaption;
    }

    /**
     * Every object becomes an Action, even one whose fields were all skipped, so the list has one
     * entry per array element.
     */
    private List<Action> parseActionArray(JsonReader jsonReader) throws IOException {
        final List<Action> actions = new ArrayList<>();
        jsonReader.beginArray();
        while (jsonReader.hasNext()) {
            final Action action = new Action();
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                try {
                    final String tag = jsonReader.nextName();
                    switch (tag) {
                    case SEQ_NO:
                        final String seqNo = jsonReader.nextString();
                        action.setSeqNo(seqNo);
                        break;
                    case TIMING_NAME:
                        final String timingName = jsonReader.nextString();
                        action.setTimingName(timingName);
                        break;
                    case TIMING_OFFSET_MS:
                        final String timingOffsetMS = jsonReader.nextString();
                        action.setTimingOffsetMs(timingOffsetMS);
                        break;
                    case TIMING_ID:
                        final String timingId = jsonReader.nextString();
                        action.setTimingId(timingId);
                        break;
                    case ACTION:
                        // If the action value is not an object, beginObject in parseAction throws
                        // IllegalStateException, which the catch below handles by skipping the
                        // value and leaving the detail null.
                        final ActionDetail actionDetail = parseAction(jsonReader);
                        action.setActionDetail(actionDetail);
                        break;
                    default:
                        throw new IOException("Invalid tag : " + tag);
                    }
                } catch (IllegalStateException e) {
                    jsonReader.skipValue();
                }
            }
            jsonReader.endObject();
            actions.add(action);
        }
        jsonReader.endArray();
        return actions;
    }

    /**
     * Either part may be missing, and the type is never compared with which parts were set.
     */
    private ActionDetail parseAction(JsonReader jsonReader) throws IOException {
        final ActionDetail actionDetail = new ActionDetail();
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            final String tag = jsonReader.nextName();
            try {
                switch (tag) {
                case TYPE:
                    actionDetail.setActionType(jsonReader.nextString());
                    break;
                case BINARY:
                    final ActionBinary actionBinary = parseActionBinary(jsonReader);
                    actionDetail.setActionBinary(actionBinary);
                    break;
                case TEXT:
                    final ActionText actionText = parseActionText(jsonReader);
                    actionDetail.setActionText(actionText);
                    break;
                default:
                    throw new IOException("Invalid tag : " + tag);
                }
            } catch (IllegalStateException e) {
                jsonReader.skipValue();
            }
        }
        jsonReader.endObject();
        return actionDetail;
    }

    /**
     * Accepts only a file key; any other key throws IOException.
     */
    private ActionBinary parseActionBinary(JsonReader jsonReader) throws IOException {
        final ActionBinary actionBinary = new ActionBinary();
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            final String tag = jsonReader.nextName();
            try {
                switch (tag) {
                case FILE:
                    actionBinary.setFile(jsonReader.nextString());
                    break;
                default:
                    throw new IOException("Invalid tag : " + tag);
                }
            } catch (IllegalStateException e) {
                jsonReader.skipValue();
            }
        }
        jsonReader.endObject();
        return actionBinary;
    }

    /**
     * Same shape as parseActionBinary, but it reads the data key of a text part.
     */
    private ActionText parseActionText(JsonReader jsonReader) throws IOException {
        final ActionText actionText = new ActionText();
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            final String tag = jsonReader.nextName();
            try {
                switch (tag) {
                case DATA:
                    actionText.setData(jsonReader.nextString());
                    break;
                default:
                    throw new IOException("Invalid tag : " + tag);
                }
            } catch (IllegalStateException e) {
                jsonReader.skipValue();
            }
        }
        jsonReader.endObject();
        return actionText;
    }
}

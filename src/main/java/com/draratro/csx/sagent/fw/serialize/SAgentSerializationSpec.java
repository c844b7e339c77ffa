package com.draratro.csx.sagent.fw.serialize;

/**
 * A serialization format and its version (see DefaultSpec). Used as a map and set key.
 */
public interface SAgentSerializationSpec {

    String getFormat();

    int getVersion();

    /** format, '_' and version, e.g. "JSON_1" */
    String getId();

    String getContentType();

    /** true when the serialized form is text */
    boolean isCharacterBased();
}

/*
 * Fixed set of serialization specs, each with a format, a version, a content type and whether it
 * is text-based. The id is the format and the version joined by an underscore, and idOf() maps an
 * id string back to its constant.
 */
package com.draratro.csx.sagent.fw.serialize;

public enum DefaultSpec implements SAgentSerializationSpec {
    
    JSON_1("JSON", 1, "application/json", true),
    
    @Deprecated
    JAVA_1("JAVA", 1, "application/x-java-serialized-object", false),
    
    SIMPLEJSON_1("SIMPLEJSON", 1, "application/json", true)
    ;
    
    private final String mFormat;
    private final int mVersion;
    private final String mContentType;
    private final String mId;
    private final boolean mCharacterBased;
    
    private DefaultSpec(String id, int version, String contentType, boolean characterBased) {
        mFormat = id;
        mVersion = version;
        mContentType = contentType;
        // For example, format JSON with version 1 gives the id "JSON_1", which is what idOf
        // matches and what toString prints.
        mId = mFormat + '_' + mVersion;
        mCharacterBased = characterBased;
    }

    @Override
    public final String getFormat() {
        return mFormat;
    }

    @Override
    public final int getVersion() {
        return mVersion;
    }
    
    @Override
    public final String getId() {
        return mId;
    }

    @Override
    public final String getContentType() {
        return mContentType;
    }
    
    @Override
    public boolean isCharacterBased() {
        return mCharacterBased;
    }
    
    @Override
    public String toString() {
        return getId();
    }
    
    /**
     * Scans all constants and matches the id exactly and case-sensitively. A null or unmatched id
     * throws IllegalArgumentException rather than returning null.
     */
    public static DefaultSpec idOf(final String id) {
        
        for (DefaultSpec spec : values()) {
            if (spec.getId().equals(id)) {
                return spec;
            }
        }
        
        throw new IllegalArgumentException("There's no spec named " + id);
    }
    
}

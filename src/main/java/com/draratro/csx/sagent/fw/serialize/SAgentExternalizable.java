/*
 * Lets an object write and read its own content through the output and input callbacks. Their
 * typed overloads all funnel into the single abstract write(Object, Type) and read(Type).
 */
package com.draratro.csx.sagent.fw.serialize;

import java.lang.reflect.Type;

/**
 * 汎用シリアライザに任せず、オブジェクト自身が内容の読み書きを行うためのインターフェース
 */
public interface SAgentExternalizable extends SAgentSerializable {
    /**
     * 書き込み時に呼び出す
     */
    void writeTo(SAgentObjectOutput output);
    
    /**
     * 読み込み時に呼び出す
     */
    void readFrom(SAgentObjectInput input) throws ClassNotFoundException;
    
    static abstract class SAgentObjectOutput {
        public abstract void write(Object object, Type type);
        
        public final <T> void write(T object, Class<T> clazz) {
            write((Object) object, (Type) clazz);
        }
        
        /**
         * write(object, getClass()) と同じ。
         */
        public final <T> void write(T object) {
            // A null object is written with a null type, since it has no class to report.
            write(object, object == null ? (Type) null : (Type) object.getClass());
        }
    }
    
    static abstract class SAgentObjectInput {
        public abstract <T> T read(Type type);
        
        public final <T> T read(Class<T> clazz) {
            return read((Type) clazz);
        }
    }
}

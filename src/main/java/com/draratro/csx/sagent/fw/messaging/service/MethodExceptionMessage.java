/*
 * Reply message for a remote call that threw. The exception is stored as the single data element
 * inside a `ThrowableWrapper`. The target method and message type travel in the metadata, which
 * `writeMetaDataTo` and `readMetaDataFrom` serialize and restore. `ServiceDispatcherMessageAgent`
 * builds it from the cause of an `InvocationTargetException`. `MessageDispatcherServiceFactory`
 * calls `getThrown` to rethrow it on the calling side.
 */
package com.draratro.csx.sagent.fw.messaging.service;

import com.draratro.csx.sagent.fw.serialize.SAgentExternalizable;
import com.draratro.csx.sagent.fw.serialize.wrapper.ThrowableWrapper;
import com.draratro.csx.sagent.fw.util.Assertions;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;

/**
 * リモートメソッドの呼び出しで発生した例外を {@link ThrowableWrapper} として保有するメッセージです。
 */
public class MethodExceptionMessage extends MethodMessageBase {
    private static final long serialVersionUID = -6619130863140835369L;

    /** メッセージ種別を特定するための文字列です。 */
    public static final String MESSAGE_TYPE = "METHOD_EXCEPTION";
    /** メタデータです。 */
    private MetaData mMeta;

    /**
     * 要求メッセージとリモートメソッドの呼び出しで発生した例外を与えてインスタンスを生成します。
     * 
     * @param request 要求メッセージ
     * @param exception 要求されたメソッドの呼び出しで発生した例外
     */
    public MethodExceptionMessage(MethodInvocationMessage request, Throwable exception) {
        // Taking the method from the request makes the reply name the same method as the call it
        // answers.
        this(request.getMethod(), exception);
    }

    /**
     * 呼び出し対象のメソッドとリモートメソッドの呼び出しで発生した例外を与えてインスタンスを生成します。
     * 
     * @param method リモートメソッドの呼び出しが要求されたメソッド
     * @param exception 要求されたメソッドの呼び出しで発生した例外
     */
    public MethodExceptionMessage(Method method, Throwable exception) {
        // Wrapping the exception makes the data list exactly one element long, matching the single
        // type declared by `getDataTypes`.
        super(new ThrowableWrapper(exception));
        // Metadata records only the method; the exception itself lives in the data list.
        mMeta = new MetaData(method, exception);
    }

    /**
     * 呼び出されたリモートメソッドで発生した例外を取得します。
     * 
     * @return リモートメソッドで発生した例外
     * @see #getData(int)
     */
    public Throwable getThrown() {
        // Confirms the one-element layout before element 0 is cast, so a message with any other
        // data count fails here rather than returning the wrong element.
        Assertions.assertTrue(getData().size() == 1, "getData().size() == 1");
        return ((ThrowableWrapper)getData(0)).get();
    }

    @Override
    protected MetaData getMetaData() {
        return mMeta;
    }

    @Override
    protected void writeMetaDataTo(SAgentExternalizable.SAgentObjectOutput oo) {
        oo.write(mMeta, MetaData.class);
    }

    @Override
    protected void readMetaDataFrom(SAgentExternalizable.SAgentObjectInput oi) {
        // Deserialization restores the subclass's own metadata field, which `getMethod` in the
        // base class reads through `getMetaData`.
        mMeta = oi.read(MetaData.class);
    }

    /**
     * メタデータです。
     * リモートメソッドの呼び出しで例外が返却されたことを示す{@link MethodExceptionMessage}として、メッセージ種別を特定する情報と呼び出し対象の
     * メソッド情報を保持します。
     */
    protected static class MetaData extends MethodMessageBase.MetaData {
        private static final long serialVersionUID = -3579439746910892555L;

        /**
         * 呼び出し対象のメソッドと発生した例外を与えてインスタンスを生成します。
         * 
         * @param method 呼び出し対象のメソッド
         * @param exception 発生した例外
         */
        MetaData(Method method, Throwable exception) {
            super(method);
        }

        /**
         * このメッセージで格納可能なデータの型情報1つ（{@link ThrowableWrapper}のtype）を返します。
         */
        @Override
        public List<Type> getDataTypes() {
            // Declares one data slot of `ThrowableWrapper` type, the same layout the constructor
            // produces.
            return Arrays.asList(new Type[] {ThrowableWrapper.class});
        }

        /**
         * メッセージの種別を特定するための文字列を返します。
         */
        @Override
        public String getMessageType() {
            return MESSAGE_TYPE;
        }
    }
}

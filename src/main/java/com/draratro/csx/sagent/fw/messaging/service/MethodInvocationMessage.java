/*
 * Request message for a remote call: the arguments form the data list, and the target method, kept
 * in metadata, defines the expected type of each argument. `MessageDispatcherServiceFactory`
 * builds it from the proxy's `Method` and argument array. `ServiceDispatcherMessageAgent` reads
 * `getMethod` and `getArguments` to invoke the real service, then answers with a return or
 * exception message built from this request.
 */
package com.draratro.csx.sagent.fw.messaging.service;

import com.draratro.csx.sagent.fw.serialize.SAgentExternalizable;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;

/**
 * リモートメソッドの呼び出しのためのデータを引数として保有するメッセージです。
 */
public class MethodInvocationMessage extends MethodMessageBase {
    private static final long serialVersionUID = -2692133320195350751L;

    /** メッセージ種別を特定するための文字列です。 */
    public static final String MESSAGE_TYPE = "METHOD_INVOCATION";
    /** メタデータです。 */
    private MetaData mMeta;

    /**
     * 引数となるデータオブジェクトと呼び出し対象のメソッドを与えてインスタンスを生成します。
     * 
     * @param method 呼び出し対象のメソッド
     * @param arguments 呼び出し対象のメソッドに与える引数
     */
    public MethodInvocationMessage(Method method, Object... arguments) {
        // Arguments keep their order, so data element i pairs with the i-th generic parameter type
        // from `getDataTypes`.
        super(arguments);
        mMeta = new MetaData(method);
    }

    /**
     * 呼び出し対象のメソッドの引数データ（メタデータを除くデータ）を取得します。
     * 
     * @return メタデータを除くデータ（呼び出し対象のメソッドの引数）
     * @see #getData()
     */
    public Object[] getArguments() {
        // `toArray` yields a new `Object[]` in list order, which the dispatcher passes directly to
        // `Method.invoke`.
        return getData().toArray();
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
        mMeta = oi.read(MetaData.class);
    }

    /**
     * メタデータです。
     * リモートメソッドの呼び出しであることを示す{@link MethodInvocationMessage}として、メッセージ種別を特定する情報と呼び出し対象のメソッド
     * 情報を保持します。
     */
    protected static class MetaData extends MethodMessageBase.MetaData {
        private static final long serialVersionUID = -5944456606031131876L;

        /**
         * 呼び出し対象のメソッドを与えてインスタンスを生成します。
         * 
         * @param method 呼び出し対象のメソッド
         */
        MetaData(Method method) {
            super(method);
        }

        /**
         * このメッセージで格納可能なデータの型情報リスト（メソッドの引数の型一覧）を取得します。
         */
        @Override
        public List<Type> getDataTypes() {
            // ジェネリック情報も要るので getParameterTypes() を使わない
            return Arrays.asList(getMethod().getGenericParameterTypes());
        }

        /**
         * メッセージの種別を特定するための文字列を返します。
         * 
         * @return {@link #MESSAGE_TYPE}
         */
        @Override
        public String getMessageType() {
            return MESSAGE_TYPE;
        }
    }
}

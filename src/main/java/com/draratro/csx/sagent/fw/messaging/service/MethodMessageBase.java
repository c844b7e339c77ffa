/*
 * Common base for the invocation, return and exception messages. It hands the data values to
 * `SAgentMessage` and exposes the target method through metadata that each subclass supplies and
 * serializes itself. This `MetaData` holds the method inside a `MethodWrapper` under the
 * serialized name "method".
 */
package com.draratro.csx.sagent.fw.messaging.service;

import com.draratro.csx.sagent.fw.messaging.SAgentMessage;
import com.draratro.csx.sagent.fw.serialize.SerializedName;
import com.draratro.csx.sagent.fw.serialize.wrapper.MethodWrapper;

import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * リモートメソッドの呼び出しのためのデータを保有するメッセージの基底クラスです。
 */
abstract class MethodMessageBase extends SAgentMessage {
    private static final long serialVersionUID = -2746949362775765387L;

    /**
     * リモートメソッドの呼び出しの引数となるデータオブジェクトを与えてインスタンスを生成します。
     * 
     * @param arguments 引数
     */
    MethodMessageBase(Object... arguments) {
        // The varargs become a list in argument order; a call with no values gives an empty list.
        super(Arrays.asList(arguments));
    }

    /**
     * 呼び出し対象のメソッドを取得します。
     * 
     * @return 呼び出し対象のメソッド
     * @see #getMetaData()
     */
    public Method getMethod() {
        // Delegates to the subclass's metadata, so it works only after the subclass has assigned
        // its metadata field.
        return getMetaData().getMethod();
    }

    @Override
    protected abstract MetaData getMetaData();

    /**
     * メタデータです。
     * リモートメソッドの呼び出しであることを示す{@link MethodMessageBase}として、メッセージ種別を特定する情報と呼び出し対象のメソッド情報を保持します。
     */
    abstract static class MetaData extends SAgentMessage.MetaData {
        private static final long serialVersionUID = -5944456606031131876L;

        @SerializedName("method")
        private final MethodWrapper mMethod;

        MetaData(Method method) {
            // Storing a `MethodWrapper` rather than the `Method` lets the method travel in the
            // serialized metadata; `getMethod` unwraps it.
            mMethod = MethodWrapper.of(method);
        }

        public final Method getMethod() {
            return mMethod.get();
        }
    }
}

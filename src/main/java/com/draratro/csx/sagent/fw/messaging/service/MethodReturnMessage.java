package com.draratro.csx.sagent.fw.messaging.service;

import com.draratro.csx.sagent.fw.serialize.SAgentExternalizable;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

/**
 * リモートメソッドの呼び出しのために与えた引数による戻り値のデータを保有するメッセージです。
 */
public class MethodReturnMessage extends MethodMessageBase {
    private static final long serialVersionUID = -2488365305298941126L;

    /** メッセージ種別を特定するための文字列です。 */
    public static final String MESSAGE_TYPE = "METHOD_RETURN";
    /** メタデータです。 */
    private MetaData mMeta;

    /**
     * 要求メッセージと呼び出し対象のメソッドの戻り値を与えてインスタンスを生成します。
     * 
     * @param request 要求メッセージ
     * @param value リモートメソッドの戻り値
     */
    public MethodReturnMessage(MethodInvocationMessage request, Object value) {
        this(request.getMethod(), value);
    }

    /**
     * 呼び出し対象のメソッドと戻り値を与えてインスタンスを生成します。
     * {@code method.getGenericReturnType()} が {@code void} の場合、戻り値は格納されません。
     * 
     * @param method 呼び出し対象のメソッド
     * @param value リモートメソッドの戻り値
     */
    public MethodReturnMessage(Method method, Object value) {
        // No data is passed to the super constructor. mMeta must be set before getDataType() is
        // checked, because getMetaData() returns it.
        super();
        mMeta = new MetaData(method);
        // For a void method the value, which is null from invoke, is dropped, and the message
        // stays empty.
        if (getDataType().size() > 0) {
            setData(Collections.singletonList(value));
        }
    }

    /**
     * 戻り値の無いリモートメソッドの呼び出しに対応するメッセージであるか否かを取得します。
     * 
     * @return 戻り値の無いリモートメソッドの呼び出し要求メッセージに対応するメッセージの場合は true
     * @see #isEmpty()
     */
    public boolean isVoid() {
        // A non-void method always stores one item, even a null return, so a null result is not
        // treated as void.
        return isEmpty();
    }

    /**
     * 戻り値のリモートメソッドの呼び出しに対応する戻り値を取得します。
     * {@link #isVoid()} が true の場合は null を返します。
     * {@link #isVoid()} が false の場合のみ {@link #getData(int)} を呼び出して結果を返します。
     * 
     * @return リモートメソッドの戻り値
     * @see #isVoid()
     * @see #getData(int)
     */
    public Object getReturn() {
        // Both void methods and null returns give null here. Use isVoid() to tell them apart.
        return (isVoid() ? null : getData(0));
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
        // The method is restored from the serialized metadata, and the data types are derived from
        // it again.
        mMeta = oi.read(MetaData.class);
    }

    /**
     * メタデータです。
     * リモートメソッドの呼び出しの結果を示す{@link MethodReturnMessage}として、メッセージ種別を特定する情報と呼び出し対象のメソッド情報を保持
     * します。
     */
    protected static class MetaData extends MethodMessageBase.MetaData {
        private static final long serialVersionUID = -7433277850900199502L;

        /**
         * 呼び出し対象のメソッドを与えてインスタンスを生成します。
         * 
         * @param method 呼び出し対象のメソッド
         */
        MetaData(Method method) {
            super(method);
        }

        /**
         * このメッセージで格納可能なデータの型情報リストを取得します。
         * {@code void} の戻り値の場合は空のリストを返します。{@code void} 以外の戻り値の場合は
         * {@code method.getGenericReturnType()} を要素とする１つの型が設定されたリストを返します。
         */
        @Override
        protected List<Type> getDataTypes() {
            // ジェネリック情報を取得できるようにしておく
            final Type returnType = getMethod().getGenericReturnType();
            // Only primitive void counts as no value. A java.lang.Void return type still reserves
            // one data slot.
            if (void.class == returnType) {
                return Collections.emptyList();
            }
            return Collections.singletonList(returnType);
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

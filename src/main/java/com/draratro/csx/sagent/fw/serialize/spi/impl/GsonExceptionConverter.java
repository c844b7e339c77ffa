package com.draratro.csx.sagent.fw.serialize.spi.impl;

import com.google.common.base.Preconditions;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.MalformedJsonException;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializationException;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializationSyntaxException;

import java.io.IOException;

import org.slf4j.Logger;

public final class GsonExceptionConverter {

    private GsonExceptionConverter() {
    }

    /**
     * Gson の JsonParseException を振り分ける。
     *
     * <pre>
     * JsonSyntaxException の原因が IOException（MalformedJsonException を除く）の場合、その IOException を返却する。
     * それ以外の JsonSyntaxException は SAgentSerializationSyntaxException として投げ直す。
     * JsonIOException の場合、{@link #convertException(JsonIOException)} の結果を返却する。
     * 上記以外は SAgentSerializationException として投げ直す。
     * </pre>
     *
     * @param jsonParseException 発生例外
     * @param logger ロガー
     * @return IOException
     * @throws SAgentSerializationSyntaxException 構文エラーの場合
     * @throws SAgentSerializationException 上記以外の逆シリアライズ例外の場合
     */
    public static IOException handle(JsonParseException jsonParseException, Logger logger) {
        Preconditions.checkNotNull(jsonParseException);
        Preconditions.checkNotNull(logger);

        if (jsonParseException instanceof JsonSyntaxException) {
            if (jsonParseException.getCause() instanceof IOException && !(jsonParseException.getCause() instanceof MalformedJsonException)) {
                logger.info("{}", jsonParseException.getCause().getMessage());
                return (IOException) jsonParseException.getCause();
            } else {
                logger.error("{}", jsonParseException);
                throw new SAgentSerializationSyntaxException(jsonParseException.getMessage(), jsonParseException);
            }
        } else if (jsonParseException instanceof JsonIOException) {
            logger.info("{}", jsonParseException.getMessage());
            return convertException((JsonIOException) jsonParseException);
        } else {
            throw new SAgentSerializationException(jsonParseException);
        }
    }

    /**
     * Gson の JsonIOException を IOException に変換する。
     * 原因が IOException の場合はそれを返却し、それ以外は IOException でラップする。
     *
     * @param jsonIOException Gson の入出力例外
     * @return IOException
     */
    public static IOException convertException(JsonIOException jsonIOException) {
        return jsonIOException.getCause() instanceof IOException ? (IOException) jsonIOException.getCause() : new IOException(jsonIOException);
    }
}

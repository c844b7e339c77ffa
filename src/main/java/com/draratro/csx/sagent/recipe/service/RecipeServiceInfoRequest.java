/*
 * Names the service information items a client asks for, together with its app and service info.
 * The constructor needs at least one RequestType and takes more as varargs. It stores their names
 * in a list that contains later checks.
 */
package com.draratro.csx.sagent.recipe.service;

import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.fw.common.ValueObject;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializable;
import com.draratro.csx.sagent.util.common.ClientAppInfo;
import com.draratro.csx.sagent.util.common.ClientServiceInfo;

import java.util.ArrayList;
import java.util.List;

public class RecipeServiceInfoRequest extends ValueObject implements SAgentSerializable {

    public enum RequestType implements Transportable {
        /**
         * SAgentClient の最新更新情報をリクエストします。
         */
        REQUEST_CLIENT_VERSION,

        /**
         * 音声認識エンジン情報をリクエストします。
         */
        REQUEST_RECOGNIZER_SELECT,

        /**
         * 言語情報をリクエストします。
         */
        REQUEST_LANGUAGE_SUPPORT,

        /**
         * お知らせ情報をリクエストします。
         */
        REQUEST_NOTICE,

        /**
         * SAgent Client アプリの設定情報をリクエストします。
         */
        REQUEST_CLIENT_APP_CONFIG,

        /**
         * 現在時刻をリクエストします。
         */
        REQUEST_CURRENT_TIME,

        /**
         * 国内天気データを取得します
         */
        REQUEST_KYODO_WEATHER_JAPAN,

        /**
         * 世界天気データを取得します
         */
        REQUEST_KYODO_WEATHER_WORLD,
    }

    /**
     * Holds enum names rather than constants. Being a list, it keeps duplicates, and contains
     * scans it from the start.
     */
    private final List<String> mRequestSet = new ArrayList<String>();

    private final ClientAppInfo mClientAppInfo;

    private final ClientServiceInfo mClientServiceInfo;

    /**
     * The separate first parameter makes an empty request impossible. For example, (app, svc,
     * REQUEST_NOTICE, REQUEST_CURRENT_TIME) stores ["REQUEST_NOTICE", "REQUEST_CURRENT_TIME"].
     */
    public RecipeServiceInfoRequest(ClientAppInfo clientAppInfo, ClientServiceInfo clientServiceInfo, RequestType requestType,
            RequestType... requestTypes) {
        mClientAppInfo = clientAppInfo;
        mClientServiceInfo = clientServiceInfo;
        // A null requestType throws NullPointerException from name(), and so does a null element
        // in requestTypes.
        mRequestSet.add(requestType.name());
        for (RequestType tmpRequestType : requestTypes) {
            mRequestSet.add(tmpRequestType.name());
        }
    }

    public boolean contains(RequestType requestType) {
        // Matches by name, so it returns true for each type given at construction. A null argument
        // throws NullPointerException.
        return mRequestSet.contains(requestType.name());
    }

    public ClientAppInfo getClientAppInfo() {
        return mClientAppInfo;
    }

    public ClientServiceInfo getClientServiceInfo() {
        return mClientServiceInfo;
    }
}

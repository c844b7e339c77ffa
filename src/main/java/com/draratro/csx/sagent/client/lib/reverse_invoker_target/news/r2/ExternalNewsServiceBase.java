package com.draratro.csx.sagent.client.lib.reverse_invoker_target.news.r2;

import com.draratro.csx.sagent.recipe.news.api.a2.NewsInfo;
import com.draratro.csx.sagent.util.net.NetworkHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ニュース取得を行うクラス
 */
public abstract class ExternalNewsServiceBase extends ExternalAccess {

    private final Logger mLogger = LoggerFactory.getLogger(ExternalNewsServiceBase.class);
    private final NewsXmlParser mNewsXmlParser;

    /**
     * コンストラクタ.
     *
     * @param networkHelper NetworkHelper.
     * @param newsXmlParser NewsXmlParser.
     */
    public ExternalNewsServiceBase(final NetworkHelper networkHelper, final NewsXmlParser newsXmlParser) {
        super(networkHelper);
        // getNews hands the parser the text from access() unchanged, including the null from a
        // failed request; the parser's empty-input check decides the result.
        mNewsXmlParser = newsXmlParser;
    }

    /**
     * ニュース一覧を表すすクラスを取得するメソッド
     *
     * @return
     * @throws InterruptedException The interrupted status of the current thread.
     */
    public NewsInfo getNews() throws InterruptedException {
        /* NewsApi呼び出し */
        final String newsXmlText = access();
        /* xml→javaオブジェクトへ変換 */
        return mNewsXmlParser.parse(newsXmlText);
    }
}

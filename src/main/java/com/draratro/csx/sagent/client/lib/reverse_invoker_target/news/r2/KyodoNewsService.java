/*
 * Supplies the Kyodo news URL, id and password from SAgentConfig to the fetch-and-parse flow it
 * inherits. getNews calls access, which calls getNewsURLInfo here, and then parses the feed with a
 * shared NewsXmlParser. That parser selects every entry element and reads each one's title and
 * content text, stopping at 20 items.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.news.r2;

import com.draratro.csx.sagent.util.SAgentConfig;
import com.draratro.csx.sagent.util.net.NetworkHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 共同通信ニュース取得を行うクラス
 */
public class KyodoNewsService extends ExternalNewsServiceBase {

    private final Logger mLogger = LoggerFactory.getLogger(KyodoNewsService.class);

    // 共同通信ニュースの解析するタグの指定
    private static final String ITEM_FIELD = "//entry";
    /**
     * Both paths are relative, and are evaluated against each node that ITEM_FIELD selects.
     */
    private static final String TITLE_FIELD = "./title/text()";
    private static final String BODY_FIELD = "./content/text()";
    //解析タグオブジェクト
    private static final NewsXmlParser.AnalysisField RSS_FIELDS = new NewsXmlParser.AnalysisField(ITEM_FIELD, TITLE_FIELD,
            BODY_FIELD);

    // 共同通信ニュースの最大件数指定
    private static final int MAX_NEWS_SIZE = 20;

    //XML解析を行うクラス
    private static final NewsXmlParser NEWS_XML_PARSER = new NewsXmlParser(RSS_FIELDS, MAX_NEWS_SIZE);

    /**
     * Read each time getNewsURLInfo runs, so changes to the config take effect on the next fetch.
     */
    private SAgentConfig mSagentConfig;

    /**
     * コンストラクタ.
     *
     * @param networkHelper NetworkHelper.
     * @param sagentConfig  SAgentConfig.
     */
    public KyodoNewsService(final NetworkHelper networkHelper, final SAgentConfig sagentConfig) {
        // The parser is a static instance shared by every KyodoNewsService.
        super(networkHelper, NEWS_XML_PARSER);
        mSagentConfig = sagentConfig;
    }

    /* (非 Javadoc) ニュース情報を取得するメソッド
     * @see com.draratro.csx.sagent.client.lib.reverse_invoker_target.news.r2.ExternalAccess#getNewsURLInfo()
     */
    @Override
    protected NewsUrl getNewsURLInfo() {
        // If either the id or the password value is empty, ExternalAccess clears the default
        // Authenticator instead of installing credentials.
        return new NewsUrl(mSagentConfig.get("KYODO_NEWS_INFO_URL"),
                mSagentConfig.get("KYODO_NEWS_ID"), mSagentConfig.get("KYODO_NEWS_PASS"));
    }
}

/*
 * Parses news XML into a NewsInfo, driven by three XPath expressions held in an AnalysisField. The
 * item expression selects nodes in the document. For each node, the title, the body and the text
 * of an "id" child are read, and the body is cut at its first "<img". Parsing stops at
 * mMaxNewsSize items. Errors are logged and the items collected so far are still returned. Empty
 * input returns a NewsInfo whose items were never set.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.news.r2;

import com.draratro.csx.sagent.common.util.common.StringUtil;
import com.draratro.csx.sagent.recipe.news.api.a2.NewsInfo;
import com.draratro.csx.sagent.recipe.news.api.a2.NewsItem;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * ニュースXMLを解析するクラス
 */
public class NewsXmlParser {

    private final Logger mLogger = LoggerFactory.getLogger(NewsXmlParser.class);

    /**
     * The item expression is evaluated against the whole document. The title and body expressions
     * are evaluated against each selected node.
     */
    private AnalysisField mAnalysisField;

    /**
     * Checked only after an item is added. A limit of 0 or less therefore still yields one item
     * whenever at least one node matches.
     */
    private final int mMaxNewsSize;

    /**
     * コンストラクタ.
     *
     * @param field
     * @param maxNewsSize
     */
    public NewsXmlParser(final AnalysisField field, final int maxNewsSize) {
        mAnalysisField = field;
        mMaxNewsSize = maxNewsSize;
    }

    /**
     * 
     * @param newsXml
     *            APIから取得したNewsXML
     * @return ニュース情報
     */
    protected NewsInfo parse(final String newsXml) {
        final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        final NewsInfo info = new NewsInfo();

        if (StringUtil.isEmpty(newsXml)) {
            return info;
        }

        final List<NewsItem> returnValue = new ArrayList<NewsItem>();

        try {
            // 外部エンティティを読み込まない(未対応のパーサーでは設定しない)
            try {
                // These standard SAX feature URIs turn off loading of external general and
                // parameter entities. A parser that does not support them throws
                // ParserConfigurationException, which is only logged, and parsing continues with
                // the factory defaults.
                documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException e) {
                mLogger.debug(e.getMessage());
            }

            final DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            final InputSource inputSource = new InputSource(new StringReader(newsXml));

            // Malformed XML throws SAXException here, and the catch below logs it.
            final Document document = documentBuilder.parse(inputSource);
            final XPathFactory xPathFactory = XPathFactory.newInstance();
            final XPath xpath = xPathFactory.newXPath();

            // XPATHを用いてノード取得
            final String itemField = mAnalysisField.getItemField();
            final String titleField = mAnalysisField.getTitleField();
            final String bodyField = mAnalysisField.getBodyField();

            // NODESET makes evaluate return a NodeList. An expression matching nothing gives an
            // empty list and an empty result.
            final NodeList nodelist = (NodeList) xpath.evaluate(itemField, document, XPathConstants.NODESET);

            for (int i = 0; i < nodelist.getLength(); i++) {
                final Node node = nodelist.item(i);

                // ノードから情報を抜き出す
                final String title = xpath.evaluate(titleField, node);
                final String body = xpath.evaluate(bodyField, node);
                // The id is always read from a child element named "id", whatever the
                // AnalysisField says.
                final String id = xpath.evaluate("id", node);

                // Bodyから<img以降を除去
                String[] bodySplit = body.split("<img");
                List<String> bodys = new ArrayList<String>();
                // Only the text before the first "<img" is kept. For example, "Hi<img src=a>x"
                // splits into ["Hi", " src=a>x"] and keeps "Hi". A body that starts with "<img",
                // or an empty body, leaves "".
                bodys.add(bodySplit[0]);

                returnValue.add(new NewsItem(title, bodys, id));

                // 最大件数以上の場合ここでbreak
                if (returnValue.size() >= mMaxNewsSize) {
                    break;
                }
            }

        } catch (ParserConfigurationException e) {
            // ドキュメントビルダーファクトリの生成失敗
            mLogger.debug(e.getMessage());
        } catch (SAXException e) {
            // 解析失敗
            mLogger.debug("xml is invalid");
        } catch (IOException e) {
            mLogger.debug(e.getMessage());
        } catch (XPathExpressionException e) {
            // xpathが不正
            mLogger.debug("xpath is invalid");
        }

        // This runs after the catches, so the items gathered before an error are still returned.
        info.setNewsItems(returnValue);

        return info;
    }

    /**
     * 解析対象フィールドを表すクラス
     */
    public static class AnalysisField {
        /**
         * Holds the XPath strings. The item path selects nodes; the title and body paths are
         * relative to each selected node.
         */
        private final String mItemField;
        private final String mTitleField;
        private final String mBodyField;

        /**
         * コンストラクタ.
         *
         * @param itemField
         *            取得時の大枠
         * @param titleField
         *            取得時のタイトル
         * @param bodyField
         *            取得時のボディ
         */
        public AnalysisField(final String itemField, final String titleField, final String bodyField) {
            mItemField = itemField;
            mTitleField = titleField;
            mBodyField = bodyField;
        }

        /**
         * @return itemField
         */
        public String getItemField() {
            return mItemField;
        }

        /**
         * @return titleField
         */
        public String getTitleField() {
            return mTitleField;
        }

        /**
         * @return bodyField
         */
        public String getBodyField() {
            return mBodyField;
        }
    }
}

package com.draratro.csx.sagent.recipe.core.dialog;

import com.draratro.csx.sagent.recipe.common.api.HistoryItem;
import com.draratro.csx.sagent.recipe.common.api.RecipeHelpItemList;
import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunction;
import com.draratro.csx.sagent.recipe.common.presentation.implement.ErrorPresentation;
import com.draratro.csx.sagent.recipe.core.DialogState;
import com.draratro.csx.sagent.recipe.core.NodeMapper;
import com.draratro.csx.sagent.recipe.core.ResourceMapper;
import com.draratro.csx.sagent.recipe.core.resource.ExtraResource;
import com.draratro.csx.sagent.recipe.core.resource.ExtraResourceControl;
import com.draratro.csx.sagent.recipe.core.resource.ExtraResourceKey;
import com.draratro.csx.sagent.recipe.core.slot.TextSlot;
import com.draratro.csx.sagent.recipe.core.slot.TextSlotInstance;
import com.draratro.csx.sagent.recipe.core.slot.TextSlotResourceMapper;
import com.draratro.csx.sagent.util.common.ConfirmType;
import com.draratro.csx.sagent.util.common.ReadType;
import com.draratro.csx.sagent.util.common.TemperatureUnit;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;

/**
 * Controller,ReverseProcessInvokerによって抜き出された現在の対話状態を格納するクラス。<br>
 */
public interface DialogContext {

    /**
     * テキストスロット操作のヘルパークラスを取得する。
     * 
     * @return TextSlots
     */
    TextSlots getTextSlots();

    /**
     * スロットの中身を抜き出す。<br>
     * 
     * @param slot スロット名。クラスは各対話ごとの専用クラスが利用できる。
     * @return スロットの中身。
     */
    @Deprecated
    Object getSlot(DialogSlot slot);

    /**
     * スロットの更新に利用する。
     * 
     * @param dialogSlot スロット名。クラスは各対話ごとの専用クラスが利用できる。
     * @param value 値。使い方は対話ごとに異なるものとする。
     */
    @Deprecated
    void putSlot(DialogSlot dialogSlot, Object value);

    /**
     * スロットの値を読み出すためのメソッド。
     * 
     * @param dialogSlot 対象のスロット
     * @param defaultValue 見つからなかった時のデフォルト値
     * @return スロット値（見つからなかったときはdefaultValueを入れた値）
     */
    @Deprecated
    int getSlotInt(DialogSlot dialogSlot, int defaultValue);

    /**
     * スロットの中身を抜き出す。<br>
     * String型のスロット値を取得したいときのメソッド。
     *
     * @param dialogSlot スロット名。クラスは各対話ごとの専用クラスが利用できる。
     * @return スロットの中身（String型）
     */
    @Deprecated
    String getSlotString(DialogSlot dialogSlot);

    /**
     * 現在のステートを取得する。<br>
     * 
     * @see com.draratro.csx.sagent.recipe.core.DialogState
     * @return 現在のステート。
     */
    DialogState getState();

    /**
     * 次のステートをセットする。<br>
     * 
     * @see com.draratro.csx.sagent.recipe.core.DialogState
     * @param state ステート
     */
    void setState(DialogState state);

    /**
     * UI文章を設定する用のクラス。<br>
     * 
     * @param mapper UIに対する文章のためユーザー定義クラスを使ってリソースを出力すること。
     */
    @Deprecated
    void addSimpleMessage(ResourceMapper mapper);

    /**
     * UI文章を設定する用のクラス。<br>
     * 
     * @param mapper UIに対する文章のためユーザー定義クラスを使ってリソースを出力すること。
     * @param silenceDuration ストリームモードでWebAPIしたい場合のこえのみの雑談等。Presentation#setSilenceDuration(Long)を参照。
     * @param isRemarks メッセージが話しかけ発話かどうかを表す。trueの場合は話しかけ、falseの場合は通常発話。
     */
    @Deprecated
    void addSimpleMessage(ResourceMapper mapper, Long silenceDuration, Boolean isRemarks);

    /**
     * UI文章を設定する用のクラス。<br>
     * 
     * @param mapper UIに対する文章のためユーザー定義クラスを使ってリソースを出力すること。
     * @param args
     */
    @Deprecated
    void addSimpleMessage(ResourceMapper mapper, String... args);

    /**
     * UI文章を設定する用のクラス。<br>
     * 
     * @param mapper UIに対する文章のためユーザー定義クラスを使ってリソースを出力すること。
     * @param silenceDuration ストリームモードでWebAPIしたい場合のこえのみの雑談等。Presentation#setSilenceDuration(Long)を参照。
     * @param isRemarks メッセージが話しかけ発話かどうかを表す。trueの場合は話しかけ、falseの場合は通常発話。
     * @param args
     */
    @Deprecated
    void addSimpleMessage(ResourceMapper mapper, Long silenceDuration, Boolean isRemarks, String... args);

    /**
     * UI文章を設定する用のクラス。<br>
     * 
     * @param displayingText UIに対する文章。ハードコードしていいレシピからのメッセージについては直接書き込む。
     */
    @Deprecated
    void addSimpleMessage(String displayingText);

    /**
     * UI文章を設定する用のクラス。<br>
     * 
     * @see Presentation#setSilenceDuration(Long)
     * @param displayingText UIに対する文章。ハードコードしていいレシピからのメッセージについては直接書き込む。
     * @param silenceDuration ストリームモードでWebAPIしたい場合のこえのみの雑談等。Presentation#setSilenceDuration(Long)を参照。
     * @param isRemarks メッセージが話しかけ発話かどうかを表す。trueの場合は話しかけ、falseの場合は通常発話。
     */
    @Deprecated
    void addSimpleMessage(String displayingText, Long silenceDuration, Boolean isRemarks);

    /**
     * UI文章を設定する用のクラス。<br>
     * 
     * @see Presentation#setSilenceDuration(Long)
     * @param displayingText UIに対する文章。ハードコードしていいレシピからのメッセージについては直接書き込む。
     * @param silenceDuration ストリームモードでWebAPIしたい場合のこえのみの雑談等。Presentation#setSilenceDuration(Long)を参照。
     * @param isRemarks メッセージが話しかけ発話かどうかを表す。trueの場合は話しかけ、falseの場合は通常発話。
     * @param dispTextArgs
     */
    @Deprecated
    void addSimpleMessage(String displayingText, Long silenceDuration, Boolean isRemarks, String... dispTextArgs);

    /**
     * UI文章を設定する用のクラス。<br>
     * 
     * @param displayingText UIに対する文章。ハードコードしていいレシピからのメッセージについては直接書き込む。
     * @param dispTextArgs
     */
    @Deprecated
    void addSimpleMessage(String displayingText, String... dispTextArgs);

    /**
     * Message(hoge_key=hogeresource)のクラス、リソース用のキーからスロットを抜き出す。Optionalの対応については本クラスからは扱わないものとする。
     * Optionalは{@link TextSlotInstance#isPresent()}にて判定する。
     *
     * @param enumKeyClass
     * @return 別Message（Reductionなど）などから、同一Sentence（入力文はまとめる）で複数取り出すと思うが避けようがないので。
     *         スロットが見つからなかった場合、textIndex=0以外のすべてのTextSlotInstanceの#isPresant()がfalseとなる。<br/>
     *         スロットが見つかった場合、textIndex=0のTextSlotInstanceのisPresant()だけがtrueとなり、それ以外が#isPresant()がfalseとなる。
     *
     * @see #getTextSlots()
     * @see #extractTextSlot(TextSlot, TextSlotResourceMapper...)
     * @see #extractTextSlots(Class)
     * @see com.draratro.csx.sagent.util.slot.util.SlotUtils#extractSlotsBySlotName(Class)
     */
    @Deprecated
    List<TextSlotInstance> extractTextSlots(Class<? extends Enum<? extends TextSlot>> enumKeyClass);

    /**
     * Message(hoge_key=hogeresource)のクラス、リソース用のキーからスロットを抜き出す。Optionalの対応については本クラスからは扱わないものとする。
     * Optionalは{@link TextSlotInstance#isPresent()}にて判定する。
     * Key固定とする場合はこのメソッドで引数スロットを明示する。Mapperを複数渡す場合は出力がマージされる。
     *
     * @param slotNames KeyとなるMapper。対象のNodeで想定されるクラスを積んでください
     * @return 別Message（Reductionなど）などから、同一Sentence（入力文はまとめる）で複数取り出すと思うが避けようがないので。
     *         スロットが見つからなかった場合、textIndex=0以外のすべてのTextSlotInstanceの#isPresant()がfalseとなる。<br/>
     *         スロットが見つかった場合、textIndex=0のTextSlotInstanceのisPresant()だけがtrueとなり、それ以外が#isPresant()がfalseとなる。<br/>
     *         また、テキストインデックスは０から順に複数個となる。
     *
     * @see #getTextSlots()
     * @see #extractTextSlot(TextSlot, TextSlotResourceMapper...)
     * @see #extractTextSlots(Class)
     * @see com.draratro.csx.sagent.util.slot.util.SlotUtils#extractSlotsBySlotName(Class)
     */
    @Deprecated
    List<TextSlotInstance> extractTextSlots(TextSlotResourceMapper... slotNames);

    /**
     * Message(hoge_key=hogeresource)のクラス、リソース用のキーからスロットを抜き出す。Optionalの対応については本クラスからは扱わないものとする。
     * Optionalは{@link TextSlotInstance#isPresent()}にて判定する。
     * 引数のTextSlotResourceMapperを指定しない場合は、引数で指定されたクラスに定義されたすべての値をスロットからチェックする。
     * ただし、null値は除外される。また、getTextSlots()内にある文字列そのものが引数で指定されたクラス内に存在しない場合、そのスロットは取り出されない。
     * インスタンスが内部的に持つ文字列からスロットを取り出したい場合は、getTextSlots()メソッドが概ね適切だろう。
     *
     * @param clazz
     * @return 別Message（Reductionなど）などから、同一Sentence（入力文はまとめる）で複数取り出すと思うが避けようがないので。
     *         スロットが見つからなかった場合、textIndex=0以外のすべてのTextSlotInstanceの#isPresant()がfalseとなる。<br/>
     *         スロットが見つかった場合、textIndex=0のTextSlotInstanceのisPresant()だけがtrueとなり、それ以外が#isPresant()がfalseとなる。<br/>
     *
     * @see #getTextSlots()
     * @see #extractTextSlot(TextSlot, TextSlotResourceMapper...)
     * @see #extractTextSlots(Class)
     * @see com.draratro.csx.sagent.util.slot.util.SlotUtils#extractSlotsBySlotName(Class)
     */
    @Deprecated
    List<TextSlotInstance> extractTextSlotsAll(Class<? extends TextSlotResourceMapper> clazz);

    /**
     * 任意のユーザー辞書の抜き出しに使う。<br>
     * 
     * @param en ユーザー辞書名
     * @param erc ユーザー辞書所持ドメイン
     * @return 対応する内容のリストが利用できるもの。テスト用の商品名リストなど開発用に使う。
     */
    @Deprecated
    ExtraResource getExtraResource(ExtraResourceKey en, ExtraResourceControl erc);

    /**
     * 任意のユーザー辞書の抜き出しに使う。
     *
     * MADオモチャやコンテツ横断レシピのために使う。temporaryListsやdeveloperListsごとの辞書登録の拡張ができるようになってる。
     *
     * @deprecated MADオモチャやコンテツ横断レシピ以外では使わないようにする。
     * @param rm ResourceMapper associated with the String
     * @return String associated with the argument`rm`
     */
    @Deprecated
    String getResource(ResourceMapper rm);

    /**
     * MADオモチャやコンテツ横断レシピのために使う。
     *
     * MADオモチャやコンテツ横断レシピのそれぞれ独自実装領域に収束させるべく、こちらを呼ぶ方法をとる。開発者は自身の実装に従って、
     * いかなる方法でも構わない。
     *
     * @deprecated MADオモチャやコンテツ横断レシピ以外では使わないようにする。
     * @param rm ユーザー定義のクラスのインスタンス
     * @return 結果の文章
     */
    @Deprecated
    String getDispResource(ResourceMapper rm);

    /**
     * 任意のユーザー辞書の抜き出しに使う。マッチングルールを設定することができる。
     * 
     * MADオモチャやコンテツ横断レシピのために使う。temporaryListsやdeveloperListsごとの辞書登録の拡張ができるようになってる。
     *
     * @deprecated MADオモチャやコンテツ横断レシピ以外では使わないようにする。
     * @param rm
     * @return
     */
    @Deprecated
    Matcher getMatcher(ResourceMapper rm);

    /**
     * 任意のユーザー辞書の抜き出しに使う。マッチングルールを設定することができる。
     * 
     * MADオモチャやコンテツ横断レシピのために使う。temporaryListsやdeveloperListsごとの辞書登録の拡張ができるようになってる。
     *
     * @deprecated MADオモチャやコンテツ横断レシピ以外では使わないようにする。
     * @param rm
     * @param text
     * @return
     */
    @Deprecated
    Matcher getMatcher(ResourceMapper rm, String text);

    /**
     * 任意のユーザー辞書の抜き出しに使う。
     * 
     * MADオモチャやコンテツ横断レシピのために使う。temporaryListsやdeveloperListsごとの辞書登録の拡張ができるようになってる。
     *
     * @deprecated MADオモチャやコンテツ横断レシピ以外では使わないようにする。
     * @param en
     * @return
     */
    @Deprecated
    Properties getExtraProperties(ExtraResourceKey en);

    /**
     * Messageを取得する。<br>
     * IMEとの以下のものが内包する情報
     * 
     * @see com.draratro.csx.sagent.nlp.ime.api.messages
     * @return 対話が作成するメッセージ。
     */
    @Deprecated
    Messages getMessages();

    /**
     * Messageを取得する。自分で発したMessageを探すAPIあり。
     * 
     * @see com.draratro.csx.sagent.nlp.ime.api.messages
     * @return 対話が作成するメッセージ。
     */
    MoreMessages getMoreMessages();

    /**
     * 呼び出すNodeのKeyをセットする。<br>
     *
     * @param nextNodeKey 呼び出すNodeのキー
     */
    void setNextNodeKey(NodeMapper nextNodeKey);

    /**
     * エラーのメッセージを追加するためのAPI<br/>
     * 
     * @param error ErrorPresentation.ErrorTypeで定義されています
     */
    @Deprecated
    void addErrorMessage(ErrorPresentation.ErrorType error);

    /**
     * エラーのメッセージを追加するためのAPI<br/>
     * 
     * @param error ErrorPresentation.ErrorTypeで定義されています
     * @param sentenceMapper
     */
    @Deprecated
    void addErrorMessage(ErrorPresentation.ErrorType error, ResourceMapper sentenceMapper);

    /**
     * エラーのメッセージを追加するためのAPI<br/>
     * 
     * @param errorType ErrorPresentation.ErrorTypeで定義されています
     * @param sentenceMapper
     * @param silenceDuration
     * @param isRemarks
     * @param dispTextArgs
     */
    @Deprecated
    void addErrorMessage(ErrorPresentation.ErrorType errorType, ResourceMapper sentenceMapper, Long silenceDuration, Boolean isRemarks, String... dispTextArgs);

    /**
     * エラーのメッセージを追加するためのAPI<br/>
     * 
     * @param errorType ErrorPresentation.ErrorTypeで定義されています
     * @param message DialogMessageオブジェクト
     */
    @Deprecated
    void addErrorMessage(ErrorPresentation.ErrorType errorType, DialogMessage message);

    /**
     * 他のMessageを設定する用のクラス。<br>
     * URLからtext,voiceどちらも返す場合等に使う。
     * 
     * @param message IMEに流すSpeech出力情報
     */
    @Deprecated
    void addDialogMessage(DialogMessage message);

    /**
     * UserInputを取得する。<br>
     * 
     * @see com.draratro.csx.sagent.nlp.ime.api.UserInput
     * @return 現在のユーザー入力。
     */
    DialogInput getInput();

    /**
     * Attributesを取得する。<br>
     * 
     * @see Attributes
     * @return 現在の対話のAttributes。
     */
    Attributes getAttributes();

    /**
     * 文書アナライザの解析結果を取得する。
     * 
     * @return 解析結果
     */
    AnalyzedDocument getAnalyzedDocument();

    /**
     * クライアントから取れる端末設定（アプリ内設定の現在値は除く）を取得する。<br>
     * @see ClientCapabilities#isPhoneAvailable()
     */
    ClientCapabilities getClientCapabilities();

    /**
     * 混信吸収ダイアログの種別を取得する。
     */
    @Deprecated
    ConfirmType getConfirmType();

    /**
     * 読み上げ種別を取得する。
     */
    @Deprecated
    ReadType getReadType();

    /**
     * 温度表記の単位を取得する。
     */
    @Deprecated
    TemperatureUnit getTemperatureUnit();

    /**
     * 時間を取得する。<br>
     * DialogContextに積まれている時刻を返す。
     */
    Calendar getCurrentTime();

    /**
     * 現在時刻をミリ秒にして返す。
     */
    long getCurrentTimeInMillis();

    /**
     * SimpleDateFormatのインスタンスを使いまわすためのメソッド。
     *
     * @param formatString SimpleDateFormatに指定する文字列
     * @return SimpleDateFormatのインスタンス
     */
    @Deprecated
    SimpleDateFormat getSimpleDateFormat(String formatString);

    /**
     * タイムゾーンIDを返す。
     *
     * @return タイムゾーンID
     */
    String getTimeZoneId();

    /**
     * HelpItemを取得する。<br>
     */
    @Deprecated
    List<RecipeHelpItemList> getHelpItems();

    /**
     * 自身のモジュールの名前でHelpItemを取得する。<br>
     */
    @Deprecated
    List<RecipeHelpItemList> getMyHelpItems(String moduleName);

    /**
     * リソース操作のヘルパークラス。<br>
     *
     * @return 作成したResources。
     */
    Resources getResources();

    /**
     * コンテクスト操作のヘルパークラス。
     *
     * @return 作成したSlots。
     */
    Slots getSlots();

    /**
     * コンテクスト操作のヘルパークラス。
     *
     * @return 作成したDebugs。
     */
    Debugs getDebugs();

    /**
     * Manage some useful Normalizers.
     *
     * @return Normalizers
     */
    Normalizers getNormalizers();

    /**
     * ProcessLogsを取得する。
     *
     * @return ProcessLogs
     */
    ProcessLogs getProcessLogs();

    /**
     * 逆引きの出力を取得する。<br>
     * 
     * @return 逆引きの出力。要求操作で取得する。
     */
    @Deprecated
    Object getReverseInvokerOutput();

    /**
     * recipe functionを取得する
     * 
     * @return recipe function
     */
    @Deprecated
    RecipeFunction getRecipeFunction();

    /**
     * recipe functionをセットする
     * 
     * @param recipeFunction
     */
    @Deprecated
    void setRecipeFunction(RecipeFunction recipeFunction);

    /**
     * HistoryItemを設定する。
     * 
     * @param historyItem
     */
    @Deprecated
    void addHistoryItem(HistoryItem historyItem);

    /**
     * ReverseInvokerをセットする。
     * 
     * @param reverseInvokerInput
     */
    @Deprecated
    void setReverseInvokerInput(Object reverseInvokerInput);

    /**
     * Presentationを設定する。
     * 
     * @param presentation
     */
    @Deprecated
    void addPresentationOutput(Presentation presentation);

    /**
     * スロットを削除する。
     *
     * @param slot 削除するスロット
     */
    @Deprecated
    void removeSlot(DialogSlot slot);

    /**
     * スロットが空でないかを判定する。
     *
     * @param slot 判定するスロット
     */
    @Deprecated
    boolean isNotEmpty(DialogSlot slot);

    /**
     * 認識の抑止を設定する。
     */
    @Deprecated
    void setRecognitionInhibited(boolean inhibited);

    /**
     * メッセージリストをクリアする。複数レスポンスでメッセージをクリアしたい場合に使う。
     */
    @Deprecated
    void clearMessages();

    /**
     * TextSlotResourceMapper(hoge_key=hogeresource)のクラス、リソース用のキーから、指定のスロット名のTextSlotInstanceを抜き出す。
     *
     * IME等でマッチしなかったスロットも設定したい場合に利用する。<br/>
     * MessagekeyやTextSlotResourceMapperのnull許容がされていないので現行システムでは動作しない。<br/>
     * TextSlotKeyやTextSlotResourceMapper側が、nullを許容するようになれば動作する想定。<br/>
     * <br/>
     * * getTextSlots()とextractTextSlot(s)の使い方の目安<br/>
     * getTextSlots(): TextSlotResourceMapperが単体ですむ場合に利用する。 <br/>
     * extractTextSlot(s): TextSlotResourceMapperが複数の場合は利用が想定されていない <br/>
     * (ただし、IMEは複数扱えるので本来は可能だが、可読性を下げるため利用しない) <br/>
     *
     * @param name スロット名
     * @param mappers テンプレート文章
     * @return スロットオブジェクト
     *
     * @see #getTextSlots()
     */
    @Deprecated
    TextSlotInstance extractTextSlot(TextSlot name, TextSlotResourceMapper... mappers);
}

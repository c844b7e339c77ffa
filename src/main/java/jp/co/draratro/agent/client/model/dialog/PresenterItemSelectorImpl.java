/*
 * Maps a presentation object to the presenter item that will display it, and creates that item by
 * reflection. selectPresenterItem asks selectPresenterItemClass for a class. That method walks the
 * RecipePresenterDefinition entries in declaration order and takes the first whose presentation
 * class the object is an instance of, falling back to SimplePresenterItem. The chosen class is
 * then built through its public constructor taking a PresenterParam, and every item made by one
 * selector receives the same PresenterParam given at construction.
 */
package jp.co.draratro.agent.client.model.dialog;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.recipe.applaunch.presentation.p2.AppLaunchPresentation;
import com.draratro.csx.sagent.recipe.clock.presentation.p2.ClockPresentation;
import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.BasePresentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.ErrorPresentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.SAgentErrorPresentation;
import com.draratro.csx.sagent.recipe.common.presentation.p2.DefaultPresentation;
import com.draratro.csx.sagent.recipe.common.presentation.p2.HelpPresentation;
import com.draratro.csx.sagent.recipe.communication.presentation.p2.CommunicationPresentation;
import com.draratro.csx.sagent.recipe.findphone.presentation.p2.FindphonePresentation;
import com.draratro.csx.sagent.recipe.map.presentation.p2.MapPresentation;
import com.draratro.csx.sagent.recipe.mplayer.presentation.p2.MplayerPresentation;
import com.draratro.csx.sagent.recipe.news.presentation.p2.NewsPresentation;

import java.lang.reflect.InvocationTargetException;

import jp.co.draratro.agent.client.model.common.ErrorPresenterItem;
import jp.co.draratro.agent.client.model.common.PresenterItem;
import jp.co.draratro.agent.client.model.common.SAgentErrorPresenterItem;
import jp.co.draratro.agent.client.model.common.SimplePresenterItem;
import jp.co.draratro.agent.client.model.recipe.applaunch.AppLaunchPresenterItem;
import jp.co.draratro.agent.client.model.recipe.clock.ClockPresenterItem;
import jp.co.draratro.agent.client.model.recipe.communication.CommunicationPresenterItem;
import jp.co.draratro.agent.client.model.recipe.default_.DefaultPresenterItem;
import jp.co.draratro.agent.client.model.recipe.findphone.FindphonePresenterItem;
import jp.co.draratro.agent.client.model.recipe.help.HelpPresenterItem;
import jp.co.draratro.agent.client.model.recipe.map.MapPresenterItem;
import jp.co.draratro.agent.client.model.recipe.mplayer.MplyerPresenterItem;
import jp.co.draratro.agent.client.model.recipe.news.NewsPresenterItem;
import jp.co.draratro.agent.client.model.recipe.notification.NotificationPresenterItem;
import jp.co.draratro.agent.recipe.notification.presentation.p2.NotificationPresentation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 通知内容の種別から各表示項目を選択するクラス.
 */
public class PresenterItemSelectorImpl implements PresenterItemSelector {

    @Override
    public PresenterItem selectPresenterItem(final Presentation presentation) {
        // A null presentation fails here with NullPointerException before any lookup.
        Preconditions.checkNotNull(presentation);
        try {
            Class<? extends PresenterItem> presenterItemClass = selectPresenterItemClass(presentation);
            mLogger.debug("Presenter selected. {}", presenterItemClass);
            // Each listed item class needs a public constructor with exactly one PresenterParam
            // parameter; getConstructor finds only public ones, so a missing or non-public
            // constructor surfaces as NoSuchMethodException.
            return presenterItemClass.getConstructor(PresenterParam.class).newInstance(mPresenterParam);
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            // All reflection failures are rethrown unchecked with the cause kept, including an
            // exception thrown inside the item constructor (InvocationTargetException), so callers
            // never receive null.
            throw new RuntimeException(e);
        }
    }

    // 一致する定義がなければ SimplePresenterItem を使う
    private static Class<? extends PresenterItem> selectPresenterItemClass(Presentation presentation) {
        Class<? extends PresenterItem> selectPresenter = SimplePresenterItem.class;
        // values() returns constants in declaration order and the loop breaks on the first hit. If
        // a presentation is an instance of more than one listed class, the earlier entry wins, so
        // reordering the enum can change the result.
        for (RecipePresenterDefinition definition : RecipePresenterDefinition.values()) {
            Class<? extends BasePresentation> clazz = definition.getPresentationClass();
            // isInstance also matches subclasses, and the null check lets an entry without a
            // presentation class be skipped rather than throw.
            if (clazz != null && clazz.isInstance(presentation)) {
                selectPresenter = definition.getPresenterItemClass();
                break;
            }
        }
        return selectPresenter;
    }

    /**
     * 通知内容の種別と各通知内容を表示するための機能を関連付ける列挙型.
     */
    public enum RecipePresenterDefinition {
        /**
         * Each constant pairs a presentation type with the item class to instantiate for it; a new
         * screen needs a constant placed before any entry whose presentation class it also
         * satisfies.
         */
        ERROR(ErrorPresentation.class, ErrorPresenterItem.class),
        RECOGNITION_ERROR(SAgentErrorPresentation.class, SAgentErrorPresenterItem.class), // 音声認識エラー
        APP_LAUNCH(AppLaunchPresentation.class, AppLaunchPresenterItem.class), // アプリ起動
        COMMUNICATION(CommunicationPresentation.class, CommunicationPresenterItem.class),
        MPLAYER(MplayerPresentation.class, MplyerPresenterItem.class), // 音楽
        NEWS(NewsPresentation.class, NewsPresenterItem.class), // ニュース
        MAP(MapPresentation.class, MapPresenterItem.class),
        CLOCK(ClockPresentation.class, ClockPresenterItem.class),
        FIND_PHONE(FindphonePresentation.class, FindphonePresenterItem.class),
        HELP(HelpPresentation.class, HelpPresenterItem.class), // How to use
        NOTIFICATION(NotificationPresentation.class, NotificationPresenterItem.class), // Event notification
        DEFAULT(DefaultPresentation.class, DefaultPresenterItem.class);

        private Class<? extends BasePresentation> mPresentationClass;
        private Class<? extends PresenterItem> mPresenterItemClass;

        RecipePresenterDefinition(Class<? extends BasePresentation> presentationClass,
                      Class<? extends PresenterItem> presenterItem) {
            mPresentationClass = presentationClass;
            mPresenterItemClass = presenterItem;
        }

        public Class<? extends BasePresentation> getPresentationClass() {
            return mPresentationClass;
        }
        public Class<? extends PresenterItem> getPresenterItemClass() {
            return mPresenterItemClass;
        }
    }

    private final Logger mLogger = LoggerFactory.getLogger(PresenterItemSelectorImpl.class);
    /**
     * Shared by all items this selector creates; stored as given, with no null check.
     */
    private final PresenterParam mPresenterParam;

    public PresenterItemSelectorImpl(final PresenterParam presenterParam) {
        mPresenterParam = presenterParam;
    }

}

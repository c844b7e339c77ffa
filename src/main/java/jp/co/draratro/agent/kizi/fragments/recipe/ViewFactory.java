/*
 * Builds the Android view for one dialog-history flow: a vertical LinearLayout holding a timestamp
 * header, then one child for each user, system or notify item, with system items expanded into one
 * view per presentation type. getView walks the items in order and tracks two flags, whether a
 * system item is the first one and whether a user item has been seen. These flags decide the
 * spacer rows and, through getRecipeImage, which icon each system message shows. The shared
 * instance keeps one mutable field, the notification icon id. getView clears it for each non-empty
 * flow, a NotificationPresentation sets it, and getRecipeImage reads it for NotificationFunction
 * messages, so only presentations handled after the notification one in the same pass see it. A
 * final pass empties the whole layout when nothing but the header and spacers was produced.
 */
package jp.co.draratro.agent.kizi.fragments.recipe;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.recipe.applaunch.presentation.p2.AppLaunchFunction;
import com.draratro.csx.sagent.recipe.batterycheck.presentation.p2.BatteryCheckFunction;
import com.draratro.csx.sagent.recipe.batterycheck.presentation.p2.BatteryCheckPresentation;
import com.draratro.csx.sagent.recipe.clock.presentation.p2.ClockFunction;
import com.draratro.csx.sagent.recipe.clock.presentation.p2.ClockPresentation;
import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunction;
import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunctionState;
import com.draratro.csx.sagent.recipe.common.presentation.implement.SpeechPresentationMessage;
import com.draratro.csx.sagent.recipe.common.presentation.p2.ConfirmPresentation;
import com.draratro.csx.sagent.recipe.common.presentation.p2.DefaultFunction;
import com.draratro.csx.sagent.recipe.communication.presentation.p2.CommunicationFunction;
import com.draratro.csx.sagent.recipe.communication.presentation.p2.CommunicationPresentation;
import com.draratro.csx.sagent.recipe.core.DialogState;
import com.draratro.csx.sagent.recipe.findphone.presentation.p2.FindphoneFunction;
import com.draratro.csx.sagent.recipe.greeting.presentation.p2.GreetingFunction;
import com.draratro.csx.sagent.recipe.help.presentation.p2.HelpFunction;
import com.draratro.csx.sagent.recipe.map.presentation.p2.MapFunction;
import com.draratro.csx.sagent.recipe.mplayer.presentation.p2.MplayerFunction;
import com.draratro.csx.sagent.recipe.mplayer.presentation.p2.MplayerPresentation;
import com.draratro.csx.sagent.recipe.news.presentation.p2.NewsEmptyPresentation;
import com.draratro.csx.sagent.recipe.news.presentation.p2.NewsEndingPresentation;
import com.draratro.csx.sagent.recipe.news.presentation.p2.NewsFunction;
import com.draratro.csx.sagent.recipe.news.presentation.p2.NewsOpeningPresentation;
import com.draratro.csx.sagent.recipe.news.presentation.p2.NewsPresentation;
import com.draratro.csx.sagent.recipe.schedule.presentation.p2.ScheduleFunction;
import com.draratro.csx.sagent.recipe.schedule.presentation.p2.SchedulePresentation;
import com.draratro.csx.sagent.recipe.weather.presentation.p2.WeatherFunction;
import com.draratro.csx.sagent.recipe.weather.presentation.p2.WeatherPresentation;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import java.util.List;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.activities.BaseActivity;
import jp.co.draratro.agent.client.dialog.task.presentation.PresentationSet;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.history.DialogFlow;
import jp.co.draratro.agent.client.model.history.item.DialogItem;
import jp.co.draratro.agent.client.model.history.item.NotifyDialogItem;
import jp.co.draratro.agent.client.model.history.item.SystemDialogItem;
import jp.co.draratro.agent.client.model.notification.NotificationModel;
import jp.co.draratro.agent.client.model.notification.NotificationType;
import jp.co.draratro.agent.client.model.notification.statusbar.StatusBarNotificationObject;
import jp.co.draratro.agent.kizi.model.history.item.KiziSystemDialogItem;
import jp.co.draratro.agent.kizi.model.history.item.UserDialogItem;
import jp.co.draratro.agent.kizi.utils.ErrorUtil;
import jp.co.draratro.agent.recipe.knowledge.presentation.p2.KnowledgeFunction;
import jp.co.draratro.agent.recipe.knowledge.presentation.p2.KnowledgePresentation;
import jp.co.draratro.agent.recipe.notification.presentation.p2.NotificationFunction;
import jp.co.draratro.agent.recipe.notification.presentation.p2.NotificationPresentation;
import jp.co.draratro.agent.recipe.notification.presentation.p2.NotificationPresentationCommandType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One lazily created instance serves every caller; because mNotificationRecipeImage lives on that
 * instance, all getView calls share and overwrite the same icon field.
 */
public final class ViewFactory {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static ViewFactory sInstance;

    private final Logger mLogger = LoggerFactory.getLogger(ViewFactory.class);
    /**
     * Drawable id chosen from the last notification presentation seen; 0 means none, and
     * getRecipeImage then falls back to the generic notification icon.
     */
    private int mNotificationRecipeImage;

    private ViewFactory() {

    }

    /**
     * Returns the same instance on every call after the first.
     */
    public static ViewFactory getInstance() {
        if (sInstance == null) {
            sInstance = new ViewFactory();
        }
        return sInstance;
    }

    /**
     * Returns a vertical layout for the flow; an empty item list gives a layout with no children
     * at all, not even a timestamp header.
     */
    public View getView(final Context context, final DialogFlow dialogFlow) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(dialogFlow);

        LinearLayout parentLayout = new LinearLayout(context);
        parentLayout.setOrientation(LinearLayout.VERTICAL);

        List<DialogItem> dialogItemList = dialogFlow.getCopiedDialogItemList();
        if (dialogItemList.size() == 0) {
            return parentLayout;
        }
        // The header time comes from the first item only, so later items never add their own
        // timestamp rows.
        DialogItem item = dialogItemList.get(0);
        long timeStamp = item.getTimeStamp();
        View v = createTimeStampView(context, timeStamp);
        parentLayout.addView(v);

        // Cleared here so that an icon picked up while building an earlier flow cannot leak into
        // this flow's notification messages.
        clearNotificationRecipeImage();

        // i counts items from 1, so isLastDialogItem is true only on the final pass; with 3 items
        // it turns true when i reaches 3.
        int i = 0;
        // Stays true until the first KiziSystemDialogItem is built and then drops to false, so
        // only that first system item is treated as first when icons are chosen.
        boolean isFastSystemDialogItem = true;
        boolean hasUserDialogItem = false; // Trueの場合は2件目以降のuserDialogItemでfalseの場合は1件目かsystemのみ
        for (DialogItem dialogItem : dialogItemList) {
            View view = null;
            i++;
            boolean isLastDialogItem = (i == dialogItemList.size());
            if (UserDialogItem.class.isInstance(dialogItem)) {
                UserDialogItem uDialogItem = UserDialogItem.class.cast(dialogItem);
                // Trace for [user, system, user]: the first user item at i=1 passes false, the
                // flag then becomes true, and the second user item at i=3 passes true.
                if (i > 1) {
                    hasUserDialogItem = true;
                }
                view = createUserDialogView(context, uDialogItem, hasUserDialogItem);
                hasUserDialogItem = true;
            } else if (KiziSystemDialogItem.class.isInstance(dialogItem)) {
                // Each system item that comes before any user item gets its own spacer, so
                // [system, system, user] adds two spacers while [user, system] adds none.
                if (!hasUserDialogItem) { // 先頭がsystemの場合は上部空白
                    parentLayout.addView(createEmptyView(context));
                }
                view = createSystemDialogView(context,
                        KiziSystemDialogItem.class.cast(dialogItem), isFastSystemDialogItem,
                        isLastDialogItem);
                isFastSystemDialogItem = false;
            } else if (NotifyDialogItem.class.isInstance(dialogItem)) {
                // Any other item type leaves view null and adds nothing to the layout.
                view = createNotifyView(context, NotifyDialogItem.class.cast(dialogItem));
            }

            if (view != null) {
                parentLayout.addView(view);
            }
        }
        // Must run after the loop because it inspects the finished children and may clear the
        // whole layout, header included.
        analyzeTimeStampView(parentLayout);

        return parentLayout;
    }

    /**
     * Looks only at the last item of the flow and returns null unless it is a SystemDialogItem
     * carrying a ConfirmPresentation; otherwise it builds an ExampleView from that presentation's
     * UI document, with true as the third argument.
     */
    public View getConfirmView(final Context context, final DialogFlow dialogFlow) {
        DialogItem systemDialogItem = dialogFlow.peekLast();
        if (!(systemDialogItem instanceof SystemDialogItem)) {
            return null;
        }
        ConfirmPresentation presentation = (ConfirmPresentation) SystemDialogItem.class.cast(systemDialogItem)
                .getPresentation(ConfirmPresentation.class);
        if (presentation == null) {
            return null;
        }

        ConfirmPresentation confirmPresentation =
                ConfirmPresentation.class.cast(presentation);
        return new ExampleView(context, confirmPresentation.getUiDoc(), true);
    }

    /**
     * Wraps the flow's first timestamp in a TimeStampView; analyzeTimeStampView skips views of
     * this type when it counts content.
     */
    private View createTimeStampView(final Context context, final long timeStamp) {
        Preconditions.checkNotNull(context);

        return new TimeStampView(context, timeStamp);
    }

    /**
     * Spacer row; analyzeTimeStampView ignores it, and isEmptyViewToRaisePosition reads its
     * isRaise flag.
     */
    private View createEmptyView(final Context context) {
        Preconditions.checkNotNull(context);

        return new EmptyView(context);
    }

    /**
     * The utterance must be non-null: createUserUtteranceView checks it and throws
     * NullPointerException otherwise.
     */
    private View createUserDialogView(final Context context,
            final UserDialogItem userDialogItem, final boolean hasUserDialogItem) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(userDialogItem);

        String utterance = userDialogItem.getUtterance();
        return createUserUtteranceView(context, utterance, hasUserDialogItem);
    }

    private View createUserUtteranceView(
            final Context context, final String uttetance, final boolean hasUserDialogItem) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(uttetance);

        return new UserUtteranceView(context, uttetance, hasUserDialogItem);
    }

    /**
     * Builds one vertical container for a system item: first an optional error line, then one
     * child for each presentation that yields a view. The container can end up with no children,
     * which analyzeTimeStampView later treats as no content.
     */
    private View createSystemDialogView(
            final Context context, final KiziSystemDialogItem systemDialogItem,
            final boolean isFastSystemDialogItem, final boolean isLastDialogItem) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(systemDialogItem);

        LinearLayout parentLayout = new LinearLayout(context);
        parentLayout.setOrientation(LinearLayout.VERTICAL);

        SAgentErrorCode errorCode = systemDialogItem.getErrorCode();
        // Every error code except NO_ERROR and the speech-timeout code adds an error message line
        // with the greeting icon and DONE state; a speech timeout shows no error line.
        if (errorCode != SAgentErrorCode.NO_ERROR
                && errorCode != SAgentErrorCode.RECOGNIZER_ERROR_SPEECH_TIMEOUT) {
            String messageString = ErrorUtil.convertToErrorMessage(context, errorCode);

            int imageId = R.drawable.sagent_ic_domain_greeting;
            DialogState dialogState = DialogState.DONE;
            SystemUtteranceView systemUtteranceView =
                    new SystemUtteranceView(context, messageString, imageId, dialogState);
            parentLayout.addView(systemUtteranceView);
        }

        PresentationSet presentationSet = systemDialogItem.getPresentationSet();
        // The presentation set is dereferenced directly here, so a system item without one throws
        // before any view is built.
        mLogger.debug("presentationSet num = " + presentationSet.getPresentations().size());
        // Starts from the item-level flag and is cleared only after a presentation actually adds a
        // view, so a presentation that yields null does not use up the first-view status for the
        // one that follows.
        boolean isFirstView = isFastSystemDialogItem;
        for (Presentation presentation : presentationSet.getPresentations()) {
            View view = null;

            mLogger.debug("[{}]presentation getRecipeFunction = {} getRecipeFunctionState = {} getDialogState = {} toString()={}",
                    presentation.getPresentationUUID(),
                    presentation.getRecipeFunction(),
                    presentation.getRecipeFunctionState(),
                    presentationSet.getDialogState(),
                    presentation.toString());
            mLogger.debug("presentation getMessages.size() = {}", presentation.getMessages().size());

            // The branches are tested in this order and the first matching type wins; any
            // presentation that matches none of them falls through to the generic utterance view
            // at the end.
            if (CommunicationPresentation.class.isInstance(presentation)) {
                view = createCommunicationView(context,
                        CommunicationPresentation.class.cast(presentation),
                        presentationSet.getDialogState(), isFirstView,
                        isLastDialogItem, systemDialogItem.getTimeStamp());
            } else if (NewsOpeningPresentation.class.isInstance(presentation)) {
                view = createNewsOpeningView(context,
                        NewsOpeningPresentation.class.cast(presentation));
            } else if (NewsPresentation.class.isInstance(presentation)) {
                view = new NewsView(context,
                        NewsPresentation.class.cast(presentation));
            } else if (NewsEndingPresentation.class.isInstance(presentation)) {
                view = createNewsEndingView(context,
                        NewsEndingPresentation.class.cast(presentation));
            } else if (NewsEmptyPresentation.class.isInstance(presentation)) {
                view = createNewsEmptyView(context,
                        NewsEmptyPresentation.class.cast(presentation));
            } else if (presentation instanceof WeatherPresentation) {
                WeatherPresentation weatherPresentation = WeatherPresentation.class.cast(presentation);
                if (weatherPresentation.getWeatherReport() != null) {
                    view = new WeatherReportView(context,
                            WeatherPresentation.class.cast(presentation));
                }
            } else if (BatteryCheckPresentation.class.isInstance(presentation)) {
                BatteryCheckPresentation batteryCheckPresentation =
                        BatteryCheckPresentation.class.cast(presentation);

                view = new BatteryView(context, batteryCheckPresentation);
            } else if (MplayerPresentation.class.isInstance(presentation)) {
                view = createMusicView(context,
                        MplayerPresentation.class.cast(presentation),
                        presentationSet.getDialogState(), isFirstView,
                        isLastDialogItem);
            } else if (SchedulePresentation.class.isInstance(presentation)) {
                view = createScheduleView(context,
                        SchedulePresentation.class.cast(presentation),
                        presentationSet.getDialogState(), isFirstView,
                        isLastDialogItem);
            } else if (ClockPresentation.class.isInstance(presentation)) {
                ClockPresentation clockPresentation = ClockPresentation.class.cast(presentation);
                view = new ClockView(context, clockPresentation, isLastDialogItem);
            } else if (KnowledgePresentation.class.isInstance(presentation)) {
                view = new KnowledgeView(context, KnowledgePresentation.class.cast(presentation));
            } else if (NotificationPresentation.class.isInstance(presentation)) {
                // A notification presentation adds no view of its own; it only records an icon
                // that NotificationFunction messages handled later in this pass will use.
                analyzeNotificationRecipeImage(context, NotificationPresentation.class.cast(presentation));
            } else {
                // Generic path: the icon comes from the function, state and position, and a null
                // or empty message list yields no view.
                int imageId = getRecipeImage(
                        presentation.getRecipeFunction(),
                        presentation.getRecipeFunctionState(),
                        presentationSet.getDialogState(),
                        isFirstView,
                        isLastDialogItem);
                view = createSystemUtteranceView(
                        context,
                        presentation.getMessages(),
                        imageId,
                        presentationSet.getDialogState());
            }

            if (view != null) {
                parentLayout.addView(view);
                isFirstView = false;
            }
        }
        return parentLayout;
    }

    /**
     * Returns null for a null or empty message list, so callers add nothing instead of an empty
     * bubble.
     */
    private View createSystemUtteranceView(
            final Context context, final List<SpeechPresentationMessage> messageList,
            final int imageId, final DialogState dialogState) {
        Preconditions.checkNotNull(context);

        if (messageList == null || messageList.size() == 0) {
            return null;
        }

        return new SystemUtteranceView(context, messageList, imageId, dialogState);
    }

    /**
     * All four notify fields come straight from the item; the last constructor argument is always
     * false here.
     */
    private View createNotifyView(
            final Context context, final NotifyDialogItem notifyDialogItem) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(notifyDialogItem);

        return new NotifyView(context,
                notifyDialogItem.getNotifyId(),
                notifyDialogItem.getCaptionText(),
                notifyDialogItem.getForwardText(),
                notifyDialogItem.getForwardUrl(),
                false);
    }

    /**
     * Returns a container holding the message bubble, the communication timeline, or both, or null
     * when neither was added.
     */
    private View createCommunicationView(final Context context,
            final CommunicationPresentation presentation,
            final DialogState dialogState,
            final boolean isFastSystemDialogItem, final boolean isLastDialogItem,
            final long timeStamp) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(presentation);

        LinearLayout parentLayout = new LinearLayout(context);
        parentLayout.setOrientation(LinearLayout.VERTICAL);

        // The icon is chosen with the real dialog state, while the bubble below always gets
        // CONTINUE whatever that state is.
        int imageId = getRecipeImage(
                presentation.getRecipeFunction(),
                presentation.getRecipeFunctionState(),
                dialogState,
                isFastSystemDialogItem,
                isLastDialogItem);
        View messageView = createSystemUtteranceView(
                context, presentation.getMessages(), imageId, DialogState.CONTINUE);
        if (messageView != null) {
            parentLayout.addView(messageView);
        }

        View communicationView =
                new CommunicationView(context, presentation, isLastDialogItem, timeStamp);
        // The timeline is added only when the built view contains timeline_communication and that
        // child is VISIBLE; any other state drops the whole CommunicationView.
        if (communicationView.findViewById(R.id.timeline_communication) != null
                && communicationView.findViewById(R.id.timeline_communication).getVisibility() == View.VISIBLE) {
            parentLayout.addView(communicationView);
        }

        // Returning null instead of an empty container keeps the caller from adding a blank child
        // and from clearing isFirstView.
        if (!needsAddView(parentLayout)) {
            parentLayout.removeAllViews();
            parentLayout = null;
        }
        return parentLayout;
    }

    /**
     * Shows only the first message's display text with the news icon and CONTINUE state; a null or
     * empty list, a null first message or empty text gives null.
     */
    private View createNewsOpeningView(final Context context,
            final NewsOpeningPresentation newsOpeningPresentation) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(newsOpeningPresentation);

        LinearLayout parentLayout = new LinearLayout(context);
        parentLayout.setOrientation(LinearLayout.VERTICAL);

        List<SpeechPresentationMessage> messages = newsOpeningPresentation.getMessages();
        if (messages == null
                || messages.isEmpty()
                || messages.get(0) == null
                || messages.get(0).getDispText().isEmpty()) {
            parentLayout.removeAllViews();
            parentLayout = null;
        } else {
            SystemUtteranceView systemUtteranceView =
                    new SystemUtteranceView(context, messages.get(0).getDispText(),
                            R.drawable.sagent_ic_domain_news, DialogState.CONTINUE);
            parentLayout.addView(systemUtteranceView);
        }
        return parentLayout;
    }

    /**
     * Same rule as the opening view, but the line shows the current-speech icon and DONE state.
     */
    private View createNewsEndingView(final Context context,
            final NewsEndingPresentation newsEndingPresentation) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(newsEndingPresentation);

        LinearLayout parentLayout = new LinearLayout(context);
        parentLayout.setOrientation(LinearLayout.VERTICAL);

        List<SpeechPresentationMessage> messages = newsEndingPresentation.getMessages();
        if (messages == null
                || messages.isEmpty()
                || messages.get(0) == null
                || messages.get(0).getDispText().isEmpty()) {
            parentLayout.removeAllViews();
            parentLayout = null;
        } else {
            SystemUtteranceView systemUtteranceView =
                    new SystemUtteranceView(context, messages.get(0).getDispText(),
                            R.drawable.sagent_ic_current_speech, DialogState.DONE);
            parentLayout.addView(systemUtteranceView);
        }
        return parentLayout;
    }

    /**
     * Same rule as the opening view, with the news icon and DONE state.
     */
    private View createNewsEmptyView(final Context context,
            final NewsEmptyPresentation newsEmptyPresentation) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(newsEmptyPresentation);

        LinearLayout parentLayout = new LinearLayout(context);
        parentLayout.setOrientation(LinearLayout.VERTICAL);

        List<SpeechPresentationMessage> messages = newsEmptyPresentation.getMessages();
        if (messages == null
                || messages.isEmpty()
                || messages.get(0) == null
                || messages.get(0).getDispText().isEmpty()) {
            parentLayout.removeAllViews();
            parentLayout = null;
        } else {
            SystemUtteranceView systemUtteranceView =
                    new SystemUtteranceView(context, messages.get(0).getDispText(),
                            R.drawable.sagent_ic_domain_news, DialogState.DONE);
            parentLayout.addView(systemUtteranceView);
        }
        return parentLayout;
    }


    /**
     * Unlike the communication and schedule builders, this one always adds a MusicView, so it
     * never returns null even when there are no messages.
     */
    private View createMusicView(
            final Context context, final MplayerPresentation presentation,
            final DialogState dialogState, final boolean isFastSystemDialogItem,
            final boolean isLastDialogItem) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(presentation);

        LinearLayout parentLayout = new LinearLayout(context);
        parentLayout.setOrientation(LinearLayout.VERTICAL);

        int imageId = getRecipeImage(
                presentation.getRecipeFunction(),
                presentation.getRecipeFunctionState(),
                dialogState,
                isFastSystemDialogItem,
                isLastDialogItem);
        View messageView = createSystemUtteranceView(
                context, presentation.getMessages(), imageId, dialogState);
        if (messageView != null) {
            parentLayout.addView(messageView);
        }
        parentLayout.addView(new MusicView(context, presentation));
        return parentLayout;
    }

    /**
     * Same layout rules as createCommunicationView, but the bubble keeps the passed dialog state,
     * and the schedule view is added only when its timeline_schedule child exists and is VISIBLE.
     */
    private View createScheduleView(final Context context,
            final SchedulePresentation presentation,
            final DialogState dialogState,
            final boolean isFastSystemDialogItem, final boolean isLastDialogItem) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(presentation);

        LinearLayout parentLayout = new LinearLayout(context);
        parentLayout.setOrientation(LinearLayout.VERTICAL);

        int imageId = getRecipeImage(
                presentation.getRecipeFunction(),
                presentation.getRecipeFunctionState(),
                dialogState,
                isFastSystemDialogItem,
                isLastDialogItem);
        View messageView = createSystemUtteranceView(
                context, presentation.getMessages(), imageId, dialogState);
        if (messageView != null) {
            parentLayout.addView(messageView);
        }
        View scheduleView = new ScheduleView(context, presentation, isLastDialogItem);
        if (scheduleView.findViewById(R.id.timeline_schedule) != null
                && scheduleView.findViewById(R.id.timeline_schedule).getVisibility() == View.VISIBLE) {
            parentLayout.addView(scheduleView);
        }

        if (!needsAddView(parentLayout)) {
            parentLayout.removeAllViews();
            parentLayout = null;
        }
        return parentLayout;
    }

    /**
     * Picks the icon for a system message in two stages: first by position and state, then by
     * function type. The result is the current-speech icon when the function is null or when the
     * view is not first but is in the last item, whatever the state. It is the old-speech icon
     * when the view is neither first nor last and the state is not DONE. Only the remaining cases,
     * the first view, or a non-first, non-last view in DONE, reach the per-function icons.
     */
    private int getRecipeImage(RecipeFunction recipeFunction,
            RecipeFunctionState recipeFunctionState,
            DialogState dialogState, boolean isFastSystemDialogItem,
            boolean isLastDialogItem) {

        mLogger.debug("getRecipeImage function={} functionState={} " +
                "dialogState={} " +
                "fastSystemDialog={} " +
                "lastDialogItem={}",
                recipeFunction, recipeFunctionState,
                dialogState,
                isFastSystemDialogItem,
                isLastDialogItem);

        int imageId = R.drawable.sagent_ic_current_speech;
        if (recipeFunction == null) {
            return imageId;
        }
        else if (dialogState == DialogState.DONE
                && !isFastSystemDialogItem
                && isLastDialogItem) {
            return imageId;
        }
        else if (dialogState != DialogState.DONE
                && !isFastSystemDialogItem
                && isLastDialogItem) {
            return imageId;
        }
        else if  (dialogState != DialogState.DONE
                && !isFastSystemDialogItem) {
            imageId = R.drawable.sagent_ic_old_speech;
            return imageId;
        }

        // Reached for the first view, or for a finished middle view; a function type not listed
        // below keeps the current-speech icon.
        if (recipeFunction instanceof DefaultFunction) {
            imageId = R.drawable.sagent_ic_current_speech;
        } else if (recipeFunction instanceof BatteryCheckFunction) {
            imageId = R.drawable.sagent_ic_domain_battery;
        } else if (recipeFunction instanceof GreetingFunction) {
            imageId = R.drawable.sagent_ic_domain_greeting;
        } else if (recipeFunction instanceof WeatherFunction) {
            imageId = R.drawable.sagent_ic_domain_weather;
        } else if (recipeFunction instanceof HelpFunction) {
            imageId = R.drawable.sagent_ic_domain_help;
        } else if (recipeFunction instanceof FindphoneFunction) {
            imageId = R.drawable.sagent_ic_domain_findphone;
        } else if (recipeFunction instanceof ClockFunction) {
            ClockFunction f = ClockFunction.class.cast(recipeFunction);
            // All clock functions map to the date-time icon except timer and the alarm variants;
            // unlisted constants use the date-time default.
            switch(f) {
            case CLOCK_TIME_12H_AM:
            case CLOCK_TIME_12H_PM:
            case CLOCK_TIME_24H:
            case CLOCK_DATE:
                imageId = R.drawable.sagent_ic_domain_datetime;
                break;

            case CLOCK_SET_TIMER:
                imageId = R.drawable.sagent_ic_domain_timer;
                break;

            case CLOCK_SET_ALARM:
            case CLOCK_SET_ALARM_12H_AM:
            case CLOCK_SET_ALARM_12H_PM:
            case CLOCK_SET_ALARM_24H:
                imageId = R.drawable.sagent_ic_domain_alarm;
                break;

            default:
                imageId = R.drawable.sagent_ic_domain_datetime;
                break;
            }
        } else if (recipeFunction instanceof ScheduleFunction) {
            imageId = R.drawable.sagent_ic_domain_calendar;
        } else if (recipeFunction instanceof CommunicationFunction) {
            CommunicationFunction f = CommunicationFunction.class.cast(recipeFunction);
            // Send and check actions share icons by channel: chat apps get the chat icon, SMS and
            // mail the sms icon; callback, redial and missed-call checks get the missed-call icon,
            // and anything else gets the phone-call icon.
            switch (f) {
            case MESSAGE_SEND_FACEBOOK:
            case MESSAGE_SEND_LINE:
            case MESSAGE_SEND_WHATSAPP:
                imageId = R.drawable.sagent_ic_domain_chat;
                break;
            case MESSAGE_SEND_SMS:
            case MESSAGE_SEND_MAIL:
                imageId = R.drawable.sagent_ic_domain_sms;
                break;
            case PHONE_CALL:
                imageId = R.drawable.sagent_ic_domain_phonecall;
                break;

            case MESSAGE_CHECK_FACEBOOK:
            case MESSAGE_REPLY:
            case MESSAGE_CHECK_EVENT:
            case MESSAGE_CHECK_LINE:
            case MESSAGE_CHECK_WHATSAPP:
                imageId = R.drawable.sagent_ic_domain_chat;
                break;
            case MESSAGE_CHECK_SMS:
            case MESSAGE_CHECK_MAIL:
                imageId = R.drawable.sagent_ic_domain_sms;
                break;
            case PHONE_RETURN_CALL:
            case PHONE_RECONNECT:
            case PHONE_REDIAL:
            case PHONE_CHECK_MISSED_CALL:
                imageId = R.drawable.sagent_ic_domain_missedcall;
                break;

            default:
                imageId = R.drawable.sagent_ic_domain_phonecall;
                break;
            }
        } else if (recipeFunction instanceof MplayerFunction) {
            imageId = R.drawable.sagent_ic_domain_music;
        } else if (recipeFunction instanceof NewsFunction) {
            imageId = R.drawable.sagent_ic_domain_news;
        } else if (recipeFunction instanceof NotificationFunction) {
            // Uses the icon recorded by analyzeNotificationRecipeImage when one is set (non-zero),
            // otherwise the generic notification icon; only notification presentations handled
            // earlier in the same getView pass can have set it.
            int notificationRecipeImage = getNotificationRecipeImage();
            imageId = notificationRecipeImage > 0 ?
                    notificationRecipeImage : R.drawable.sagent_ic_domain_notification;
        } else if (recipeFunction instanceof MapFunction) {
            MapFunction f = MapFunction.class.cast(recipeFunction);
            // Route search and navigation start get the navigation icon; every other map function
            // gets the map icon.
            switch (f) {
            case MAP_SEARCH_ROUTE:
            case MAP_START_NAVIGATION:
                imageId = R.drawable.sagent_ic_domain_navigation;
                break;
            default:
                imageId = R.drawable.sagent_ic_domain_map;
            }
        } else if (recipeFunction instanceof KnowledgeFunction) {
            imageId = R.drawable.sagent_ic_domain_wikipedia;
        } else if (recipeFunction instanceof AppLaunchFunction) {
            imageId = R.drawable.sagent_ic_domain_chat;
        }

        return imageId;
    }

    /**
     * Resolves the notification behind the presentation through the activity's notification model
     * and picks an icon from the posting package's name. The context must be a BaseActivity, or
     * the cast throws ClassCastException. When no status-bar object is found, or the package
     * matches neither name, the field keeps its previous value, which is 0 right after the clear
     * in getView.
     */
    private void analyzeNotificationRecipeImage(
            final Context context, final NotificationPresentation notificationPresentation) {
        if (context == null || notificationPresentation == null) {
            return;
        }
        NotificationModel notificationModel = (NotificationModel) BaseActivity.class.cast(context)
                .getModel(ModelType.NOTIFICATION);
        NotificationPresentationCommandType commandType = notificationPresentation.getCommandType();
        String id = notificationPresentation.getEventId();
        String motifiedItem = notificationPresentation.getNotifiedItem();
        mLogger.debug("commandType = {} id = {} motifiedItem = {}", commandType, id, motifiedItem);
        StatusBarNotificationObject statusbarObject = StatusBarNotificationObject.class.cast(
                notificationModel.getNotificationObject(NotificationType.NOTIFICATION, id));
        if (statusbarObject != null) {
            final String packageName = statusbarObject.getPackageName();
            mLogger.debug("packageName = {}", packageName);
            // Only these two package names set an icon; the first maps to the news drawable and
            // the second to its own domain drawable.
            if ("com.draratro.nfx.app.sfrc".equals(packageName)) {
                mNotificationRecipeImage = R.drawable.sagent_ic_domain_news;
            } else if ("com.twitter.android".equals(packageName)) {
                mNotificationRecipeImage = R.drawable.sagent_ic_domain_twitter;
            }
        }
    }

    /**
     * Read only by getRecipeImage for NotificationFunction presentations.
     */
    private int getNotificationRecipeImage() {
        return mNotificationRecipeImage;
    }

    /**
     * Called by getView once a flow is known to be non-empty, before any item is processed.
     */
    private void clearNotificationRecipeImage() {
        mNotificationRecipeImage = 0;
    }

    /**
     * Adds up the children of every direct child except the header and spacers; when that total is
     * 0 it removes every child, header included. Example: header, spacer and one system container
     * with no children give a total of 0, so getView returns an empty layout.
     */
    private void analyzeTimeStampView(final LinearLayout parentLayout) {
        int childCount = parentLayout.getChildCount();
        mLogger.debug("analyzeTimeStampView childCount={}", childCount);
        long count = 0;
        for (int i = 0; i < childCount; i++) {
            View view = parentLayout.getChildAt(i);
            if (view instanceof TimeStampView || view instanceof EmptyView) {
                continue;
            }
            // Each counted child is treated as a ViewGroup, and the number of its own children is
            // what counts as content.
            ViewGroup group = ViewGroup.class.cast(view);
            count += group != null ? group.getChildCount() : 0;
        }
        mLogger.debug("analyzeTimeStampView count={}", count);
        if (count == 0) {
            parentLayout.removeAllViews();
        }
    }

    /**
     * True when the container has at least one child; the builders return null instead of an empty
     * container when this is false.
     */
    private boolean needsAddView(final LinearLayout parentLayout) {
        int childCount = parentLayout.getChildCount();
        mLogger.debug("needsAddView childCount={}", childCount);
        if (childCount > 0) {
            return true;
        }
        return false;
    }

    /**
     * True only when v is a LinearLayout with a direct EmptyView child whose isRaise() returns
     * true; nested views are not searched, and any other view type gives false.
     */
    public boolean isEmptyViewToRaisePosition(final View v) {
        if (v instanceof LinearLayout) {
            LinearLayout parentLayout = LinearLayout.class.cast(v);
            int childCount = parentLayout.getChildCount();
            mLogger.debug("isEmptyViewToRaisePosition childCount={}", childCount);
            boolean isRaise = false;
            // Scans every child without stopping early; the result is the same as stopping at the
            // first match, since the flag is never set back to false.
            for (int i = 0; i < childCount; i++) {
                View view = parentLayout.getChildAt(i);
                if (view instanceof EmptyView && EmptyView.class.cast(view).isRaise()) {
                    isRaise = true;
                }
            }
            return isRaise;
        }
        return false;
    }
}

/*
 * Checks how the chat screen of SAgentActivity shows dialog history and which card each
 * presentation gets. setUp builds the activity and takes its DIALOG model. One test drives that
 * model through a user act and the start and end of a foreground task, reads the ListView, then
 * builds a second model to read the history back. The other tests skip the model: turnOf, or an
 * inline DialogFlowImpl, puts a user item and a system item holding the answer's presentations
 * into one flow. ViewFactory turns that flow into a view, and find walks the view tree to count
 * and read the cards.
 */
package jp.co.draratro.agent.kizi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draratro.csx.sagent.recipe.batterycheck.presentation.p2.BatteryCheckPresentationImplement;
import com.draratro.csx.sagent.recipe.clock.presentation.p2.ClockFunction;
import com.draratro.csx.sagent.recipe.clock.presentation.p2.ClockPresentationImplement;
import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.SimplePresentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.SpeechPresentationMessage;
import com.draratro.csx.sagent.recipe.common.presentation.implement.StatePresentation;
import com.draratro.csx.sagent.recipe.mplayer.api.a2.MplayerContainerItem;
import com.draratro.csx.sagent.recipe.mplayer.api.a2.MplayerType;
import com.draratro.csx.sagent.recipe.mplayer.presentation.p2.MplayerPresentationImplement;
import com.draratro.csx.sagent.recipe.mplayer.presentation.p2.MplayerUiDocImplement;
import com.draratro.csx.sagent.recipe.news.presentation.p2.NewsEmptyPresentation;
import com.draratro.csx.sagent.recipe.news.presentation.p2.NewsEndingPresentation;
import com.draratro.csx.sagent.recipe.news.presentation.p2.NewsOpeningPresentation;
import com.draratro.csx.sagent.recipe.schedule.api.a2.PresentationScheduleType;
import com.draratro.csx.sagent.recipe.schedule.api.a2.ScheduleItem;
import com.draratro.csx.sagent.recipe.schedule.presentation.p2.SchedulePresentationImplement;
import com.draratro.csx.sagent.recipe.schedule.presentation.p2.ScheduleUiDocImplement;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherForecastItem;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherLocationItem;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherReport;
import com.draratro.csx.sagent.recipe.weather.presentation.p2.WeatherPresentationImplement;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.activities.SAgentActivity;
import jp.co.draratro.agent.client.dialog.task.recipe.RecipeResult;
import jp.co.draratro.agent.client.model.ModelFactory;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.dialog.dialog_conduct.RecipeResultWithSentence;
import jp.co.draratro.agent.client.model.dialog.user_act.UserActUtterance;
import jp.co.draratro.agent.client.model.history.DialogFlow;
import jp.co.draratro.agent.client.model.history.item.DialogItem;
import jp.co.draratro.agent.client.model.history.item.NotifyDialogItem;
import jp.co.draratro.agent.kizi.fragments.recipe.BatteryView;
import jp.co.draratro.agent.kizi.fragments.recipe.ClockView;
import jp.co.draratro.agent.kizi.fragments.recipe.KnowledgeView;
import jp.co.draratro.agent.kizi.fragments.recipe.MusicView;
import jp.co.draratro.agent.kizi.fragments.recipe.NotifyView;
import jp.co.draratro.agent.kizi.fragments.recipe.ScheduleView;
import jp.co.draratro.agent.kizi.fragments.recipe.SystemUtteranceView;
import jp.co.draratro.agent.kizi.fragments.recipe.TimeStampView;
import jp.co.draratro.agent.kizi.fragments.recipe.UserUtteranceView;
import jp.co.draratro.agent.kizi.fragments.recipe.ViewFactory;
import jp.co.draratro.agent.kizi.fragments.recipe.WeatherReportView;
import jp.co.draratro.agent.kizi.model.dialog.KiziDialogModel;
import jp.co.draratro.agent.kizi.model.history.DialogFlowImpl;
import jp.co.draratro.agent.kizi.model.history.item.KiziSystemDialogItem;
import jp.co.draratro.agent.kizi.model.history.item.UserDialogItem;
import jp.co.draratro.agent.recipe.knowledge.presentation.p2.KnowledgePresentationImplement;

/**
 * The chat screen shows a dialog turn as the dialog conductor reports it, the history survives a
 * new dialog model (a restart), and each presentation of an answer gets the card that
 * ViewFactory selects for it.
 */
@RunWith(RobolectricTestRunner.class)
public class SAgentHistoryScreenTest {

    private Application mApp;
    private SAgentActivity mActivity;
    private KiziDialogModel mModel;

    @Before
    public void setUp() {
        mApp = AgentUiTestSupport.preparePhone();
        mActivity = Robolectric.buildActivity(SAgentActivity.class).setup().get();
        AgentUiTestSupport.idle();
        mModel = mActivity.getModel(ModelType.DIALOG);
    }

    @After
    public void tearDown() {
        AgentUiTestSupport.tearDown();
    }

    /**
     * A clock presentation with the 24-hour function, the current time and one spoken message,
     * followed by a DONE state presentation. The same result object is later passed to both the
     * task start and the task end callbacks.
     */
    private static RecipeResult clockAnswer() {
        ClockPresentationImplement clock = new ClockPresentationImplement();
        clock.setRecipeFunction(ClockFunction.CLOCK_TIME_24H);
        clock.setDateTimeCalendar(Calendar.getInstance());
        clock.addMessage(new SpeechPresentationMessage("It is ten o'clock."));
        return new RecipeResultWithSentence.Builder()
                .appendPresentation(clock)
                .appendPresentation(new StatePresentation(StatePresentation.State.DONE))
                .appendRecipeFunction(ClockFunction.CLOCK_TIME_24H)
                .build();
    }

    /**
     * Walks the tree depth-first in pre-order, the root included, so a card nested at any depth is
     * found and results keep tree order.
     */
    private static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The phone's media store while its storage is unmounted: it answers no query and opens no file. */
    public static class UnmountedMediaStore extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** the chat turn that answers the question with the given presentations */
    private View turnOf(String question, Presentation... presentations) {
        RecipeResultWithSentence.Builder answer = new RecipeResultWithSentence.Builder();
        for (Presentation presentation : presentations) {
            answer.appendPresentation(presentation);
        }
        DialogFlowImpl flow = new DialogFlowImpl();
        flow.addDialogItem(new UserDialogItem(question));
        flow.addDialogItem(new KiziSystemDialogItem(SAgentErrorCode.NO_ERROR, answer.build()));
        return ViewFactory.getInstance().getView(mActivity, flow);
    }

    @Test
    public void showsADialogTurnAndKeepsItAcrossARestart() {
        ListView list = mActivity.findViewById(R.id.listView);
        // Before any dialog, the list is hidden and history_empty is shown.
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.history_empty).getVisibility());

        RecipeResult answer = clockAnswer();
        // The user act records the question, and the task start and end callbacks carry the
        // answer. idle then lets the posted list update run before the list is read.
        mModel.onUserAct(new UserActUtterance("what time is it"));
        mModel.onPresentationForegroundDialogTaskStart(SAgentErrorCode.NO_ERROR, answer);
        mModel.onPresentationForegroundDialogTaskEnd(SAgentErrorCode.NO_ERROR, answer);
        AgentUiTestSupport.idle();

        assertEquals(View.GONE, mActivity.findViewById(R.id.history_empty).getVisibility());
        // the turn, then the new empty flow the next dialog will fill
        assertEquals(2, list.getAdapter().getCount());
        View turn = list.getAdapter().getView(0, null, list);
        // Each adapter row is a FrameLayout. This one must hold one user utterance view containing
        // the question and one clock card.
        assertTrue(turn instanceof FrameLayout);
        List<UserUtteranceView> user = find(turn, UserUtteranceView.class);
        assertEquals(1, user.size());
        TextView said = user.get(0).findViewById(R.id.textview_utterance_user);
        assertTrue(said.getText().toString(), said.getText().toString().contains("what time is it"));
        assertEquals(1, find(turn, ClockView.class).size());

        // a new dialog model reads the history back from its (encrypted) store
        KiziDialogModel restarted = new KiziDialogModel(mApp, ModelFactory.createFactory(mApp, null));
        List<DialogFlow> flows = restarted.getDialogFlowHistory();
        assertEquals(2, flows.size());
        List<DialogItem> items = flows.get(0).getDialogItemList();
        assertEquals("what time is it", ((UserDialogItem) items.get(0)).getUtterance());
        assertTrue(((KiziSystemDialogItem) items.get(1)).getPresentationSet().getPresentations().get(0)
                instanceof ClockPresentationImplement);
        assertTrue(flows.get(1).getDialogItemList().isEmpty());
    }

    @Test
    public void eachPresentationGetsItsCard() {
        // The knowledge presentation takes the article link in its constructor; its spoken message
        // is added separately.
        KnowledgePresentationImplement knowledge = new KnowledgePresentationImplement("https://en.wikipedia.org/wiki/Mozart");
        knowledge.addMessage(new SpeechPresentationMessage("Mozart was a composer."));
        BatteryCheckPresentationImplement battery = new BatteryCheckPresentationImplement();
        // The battery levels 80 and 60, for the phone and the accessory, only need to produce one
        // battery card here.
        battery.setSmartPhoneBatteryLevel(80);
        battery.setAccessoryBatteryLevel(60);
        SimplePresentation other = new SimplePresentation();
        other.addMessage(new SpeechPresentationMessage("Here you are."));
        RecipeResult answer = new RecipeResultWithSentence.Builder()
                .appendPresentation(knowledge)
                .appendPresentation(battery)
                .appendPresentation(other)
                .build();

        DialogFlowImpl flow = new DialogFlowImpl();
        flow.addDialogItem(new UserDialogItem("who was Mozart"));
        flow.addDialogItem(new KiziSystemDialogItem(SAgentErrorCode.NO_ERROR, answer));
        // A notice item in the same flow must give one NotifyView whose caption is the notice's
        // title.
        flow.addDialogItem(new NotifyDialogItem(9001, "New notice", "Read more", "https://notice.example/"));
        View turn = ViewFactory.getInstance().getView(mActivity, flow);

        // One flow gives one time stamp and one user utterance view. The knowledge card's title
        // shows the spoken message, the battery presentation gets a BatteryView, and the plain
        // presentation becomes a system utterance view with its message.
        assertEquals(1, find(turn, TimeStampView.class).size());
        assertEquals(1, find(turn, UserUtteranceView.class).size());
        List<KnowledgeView> cards = find(turn, KnowledgeView.class);
        assertEquals(1, cards.size());
        assertEquals("Mozart was a composer.",
                ((TextView) cards.get(0).findViewById(R.id.knowledge_title)).getText().toString());
        assertEquals(1, find(turn, BatteryView.class).size());
        List<SystemUtteranceView> said = find(turn, SystemUtteranceView.class);
        assertEquals(1, said.size());
        assertEquals("Here you are.",
                ((TextView) said.get(0).findViewById(R.id.textview_utterance_system)).getText().toString());
        List<NotifyView> notices = find(turn, NotifyView.class);
        assertEquals(1, notices.size());
        assertEquals("New notice",
                ((TextView) notices.get(0).findViewById(R.id.timeline_notify_caption_text)).getText().toString());
    }

    @Test
    public void newsWithoutOpeningOrClosingWordsShowsNoEmptyLines() {
        View turn = turnOf("read the news", new NewsOpeningPresentation(), new NewsEndingPresentation(),
                new NewsEmptyPresentation());
        // None of the three news presentations carries a message, so no system utterance line may
        // appear.
        assertEquals(0, find(turn, SystemUtteranceView.class).size());
    }

    @Test
    public void knowledgeLinkThatCannotBeDecodedIsShownAsItIs() {
        // A % that is not followed by two hex digits is not a valid URL escape, so decoding this
        // link fails. The card's link row must then show the link unchanged.
        KnowledgePresentationImplement knowledge = new KnowledgePresentationImplement("https://en.wikipedia.org/wiki/100%");
        knowledge.addMessage(new SpeechPresentationMessage("100% is a song."));
        // Only the first knowledge card and the first row of its list are read; get(0) fails the
        // test if no card was made.
        KnowledgeView card = find(turnOf("what is 100%", knowledge), KnowledgeView.class).get(0);
        ListView list = card.findViewById(R.id.knowledge_list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("https://en.wikipedia.org/wiki/100%",
                ((TextView) row.findViewById(R.id.knowledge_link)).getText().toString());
    }

    @Test
    public void musicCardShowsTheSongWhenThePhoneHasNoMediaStore() {
        // With the media store answering every query with null, the music card must still take its
        // title from the container item.
        Robolectric.setupContentProvider(UnmountedMediaStore.class, MediaStore.AUTHORITY);
        MplayerUiDocImplement doc = new MplayerUiDocImplement(false, MplayerType.CONTROL_PLAY, 0);
        doc.setMplayerContainerItemList(new ArrayList<>(Arrays.asList(new MplayerContainerItem(
                new String[] {"Blue Train", "Blue Train", "Blue Train", "John Coltrane", "", "", "", "", "", ""}))));
        MplayerPresentationImplement music = new MplayerPresentationImplement();
        music.setMplayerUiDoc(doc);
        MusicView card = find(turnOf("play Blue Train", music), MusicView.class).get(0);
        assertEquals("Blue Train", ((TextView) card.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void weatherCardShowsDaysAcrossTheEndOfAMonth() {
        Calendar lastDay = Calendar.getInstance();
        lastDay.set(2026, Calendar.JANUARY, 31, 12, 0, 0);
        Calendar firstDay = (Calendar) lastDay.clone();
        // Adding one day to the last day of a month moves the date into the next month. Both
        // forecast days must still give a row in weather_item_list.
        firstDay.add(Calendar.DATE, 1);
        List<WeatherForecastItem> days = new ArrayList<>();
        for (Calendar day : Arrays.asList(lastDay, firstDay)) {
            WeatherForecastItem item = new WeatherForecastItem();
            item.setDate(day.getTimeInMillis());
            item.setMaxTemperature(9);
            item.setMinTemperature(1);
            days.add(item);
        }
        WeatherLocationItem tokyo = new WeatherLocationItem();
        tokyo.setCityName("Tokyo");
        WeatherPresentationImplement weather = new WeatherPresentationImplement();
        // WeatherReport gets null as its third argument, and the presentation's start and end are
        // set to the two forecast days.
        weather.setWeatherReport(new WeatherReport(tokyo, days, null));
        weather.setDateStart(lastDay.getTimeInMillis());
        weather.setDateEnd(firstDay.getTimeInMillis());
        WeatherReportView card = find(turnOf("what is the weather", weather), WeatherReportView.class).get(0);
        assertEquals(View.VISIBLE, card.findViewById(R.id.weather_view).getVisibility());
        assertEquals(2, ((ViewGroup) card.findViewById(R.id.weather_item_list)).getChildCount());
    }

    @Test
    public void scheduleRowReusedForATimedEventShowsItsTime() {
        ScheduleUiDocImplement doc = new ScheduleUiDocImplement(false, PresentationScheduleType.READ_SCHEDULE);
        Calendar start = Calendar.getInstance();
        start.set(2026, Calendar.MARCH, 2, 10, 0, 0);
        // All four items share one start and an end one hour later (3600000 ms). Only "Holiday" is
        // all-day and goes to the all-day list; the other three go to the normal list.
        for (String title : Arrays.asList("Holiday", "Dentist", "Lunch", "Meeting")) {
            ScheduleItem item = new ScheduleItem();
            item.setTitle(title);
            item.setAlldateFlag(title.equals("Holiday"));
            item.setStartDateInMillis(start.getTimeInMillis());
            item.setEndDateInMillis(start.getTimeInMillis() + 3600000L);
            if (item.getAlldateFlag()) {
                doc.addScheduleAllDayItem(item);
            } else {
                doc.addScheduleNormalItem(item);
            }
        }
        SchedulePresentationImplement schedule = new SchedulePresentationImplement();
        schedule.setScheduleUiDoc(doc);
        ScheduleView card = find(turnOf("what is on my calendar", schedule), ScheduleView.class).get(0);
        ListView list = card.findViewById(R.id.schedule_list);
        // scrolling down the list hands the all-day row back for a timed event
        View row = list.getAdapter().getView(3, list.getAdapter().getView(0, null, list), list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.textview_schedule_time).getVisibility());
    }

    @Test
    public void timeStampRowShowsTheRecordTime() {
        // The deprecated Date constructor takes the year minus 1900 and a zero-based month, and
        // reads them in the local time zone.
        long time = new Date(2024 - 1900, 2, 5, 14, 30).getTime();
        TimeStampView row = new TimeStampView(mActivity, time);
        // The expected text is the locale's date format and time format of the same instant,
        // joined by one space.
        String expected = android.text.format.DateFormat.getDateFormat(mActivity).format(new Date(time)) + " "
                + android.text.format.DateFormat.getTimeFormat(mActivity).format(new Date(time));
        List<String> texts = new ArrayList<>();
        for (TextView text : find(row, TextView.class)) {
            texts.add(text.getText().toString());
        }
        // The row must hold exactly one TextView, and its text must be the expected date and time.
        assertEquals(Arrays.asList(expected), texts);
    }
}

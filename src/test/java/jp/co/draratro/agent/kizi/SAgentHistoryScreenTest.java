package jp.co.draratro.agent.kizi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draratro.csx.sagent.recipe.batterycheck.presentation.p2.BatteryCheckPresentationImplement;
import com.draratro.csx.sagent.recipe.clock.presentation.p2.ClockFunction;
import com.draratro.csx.sagent.recipe.clock.presentation.p2.ClockPresentationImplement;
import com.draratro.csx.sagent.recipe.common.presentation.implement.SimplePresentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.SpeechPresentationMessage;
import com.draratro.csx.sagent.recipe.common.presentation.implement.StatePresentation;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import java.util.ArrayList;
import java.util.Calendar;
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
import jp.co.draratro.agent.kizi.fragments.recipe.NotifyView;
import jp.co.draratro.agent.kizi.fragments.recipe.SystemUtteranceView;
import jp.co.draratro.agent.kizi.fragments.recipe.TimeStampView;
import jp.co.draratro.agent.kizi.fragments.recipe.UserUtteranceView;
import jp.co.draratro.agent.kizi.fragments.recipe.ViewFactory;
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

    @Test
    public void showsADialogTurnAndKeepsItAcrossARestart() {
        ListView list = mActivity.findViewById(R.id.listView);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.history_empty).getVisibility());

        RecipeResult answer = clockAnswer();
        mModel.onUserAct(new UserActUtterance("what time is it"));
        mModel.onPresentationForegroundDialogTaskStart(SAgentErrorCode.NO_ERROR, answer);
        mModel.onPresentationForegroundDialogTaskEnd(SAgentErrorCode.NO_ERROR, answer);
        AgentUiTestSupport.idle();

        assertEquals(View.GONE, mActivity.findViewById(R.id.history_empty).getVisibility());
        // the turn, then the new empty flow the next dialog will fill
        assertEquals(2, list.getAdapter().getCount());
        View turn = list.getAdapter().getView(0, null, list);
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
        KnowledgePresentationImplement knowledge = new KnowledgePresentationImplement("https://en.wikipedia.org/wiki/Mozart");
        knowledge.addMessage(new SpeechPresentationMessage("Mozart was a composer."));
        BatteryCheckPresentationImplement battery = new BatteryCheckPresentationImplement();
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
        flow.addDialogItem(new NotifyDialogItem(9001, "New notice", "Read more", "https://notice.example/"));
        View turn = ViewFactory.getInstance().getView(mActivity, flow);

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
}

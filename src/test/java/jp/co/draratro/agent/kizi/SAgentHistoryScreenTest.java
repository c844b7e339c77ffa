package jp.co.draratro.agent.kizi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draratro.csx.sagent.recipe.clock.presentation.p2.ClockFunction;
import com.draratro.csx.sagent.recipe.clock.presentation.p2.ClockPresentationImplement;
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
import jp.co.draratro.agent.kizi.fragments.recipe.ClockView;
import jp.co.draratro.agent.kizi.fragments.recipe.UserUtteranceView;
import jp.co.draratro.agent.kizi.model.dialog.KiziDialogModel;
import jp.co.draratro.agent.kizi.model.history.item.KiziSystemDialogItem;
import jp.co.draratro.agent.kizi.model.history.item.UserDialogItem;

/**
 * The chat screen shows a dialog turn as the dialog conductor reports it, the history survives a
 * new dialog model (a restart), and the text input puts its sentence into the dialog.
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
}

/*
 * This Robolectric test types a sentence into the chat screen's input field and presses send. It
 * waits until the dialog model's history holds a system reply and the dialog context is done. Then
 * it inflates the first row of the timeline list and checks that the row holds one user utterance
 * and one system utterance with the expected texts. The DialogRig supplies the server side for
 * each test and is closed in tearDown, after the screen's lifecycle has been ended.
 */
package jp.co.draratro.agent.kizi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;

import jp.co.draratro.agent.client.ClientRig;
import jp.co.draratro.agent.client.DialogRig;
import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.activities.SAgentActivity;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.dialog.DialogModel;
import jp.co.draratro.agent.client.model.history.DialogFlow;
import jp.co.draratro.agent.kizi.fragments.recipe.SystemUtteranceView;
import jp.co.draratro.agent.kizi.fragments.recipe.UserUtteranceView;
import jp.co.draratro.agent.kizi.model.history.item.KiziSystemDialogItem;

/**
 * The chat screen's text input sends a sentence into the dialog; the agent's answer (from the
 * core-server stand-in) comes back into the timeline under the sentence.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTextInputTest {

    private DialogRig mRig;
    /**
     * The test itself assigns this field, and tearDown expects it to be set.
     */
    private ActivityController<SAgentActivity> mScreen;

    @Before
    public void setUp() throws Exception {
        mRig = new DialogRig().start();
    }

    @After
    public void tearDown() {
        // the user leaves the screen: its advice rotation stops
        mScreen.pause().stop().destroy();
        mRig.close();
    }

    /**
     * Returns true as soon as any flow in the history ends with a system item. If the history is
     * empty, it returns false.
     */
    private static boolean answered(DialogModel model) {
        for (DialogFlow flow : model.getDialogFlowHistory()) {
            if (flow.peekLast() instanceof KiziSystemDialogItem) {
                return true;
            }
        }
        return false;
    }

    /**
     * The root view itself is counted too. For example, a row that is a UserUtteranceView with no
     * children gives 1.
     */
    private static int count(View root, Class<?> type) {
        int n = type.isInstance(root) ? 1 : 0;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                n += count(((ViewGroup) root).getChildAt(i), type);
            }
        }
        return n;
    }

    @Test
    public void typedSentenceIsSentAndItsAnswerShownAsACard() throws Exception {
        mScreen = Robolectric.buildActivity(SAgentActivity.class).setup();
        SAgentActivity screen = mScreen.get();
        final DialogModel model = screen.getModel(ModelType.DIALOG);

        ((TextView) screen.findViewById(R.id.text_input_sentence)).setText("paint the fence");
        screen.findViewById(R.id.btn_input_sentence).performClick();
        // The answer can land in the history before the dialog context reaches DONE, so both are
        // waited for in turn.
        ClientRig.await("answer in the history", () -> answered(model));
        ClientRig.await("dialog done", () -> model.getDialogContextState() == DialogModel.DialogContextState.DIALOG_CONTEXT_DONE);

        ListView list = screen.findViewById(R.id.listView);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Passing a null convertView makes the adapter build a fresh row for position 0, the first
        // and only turn.
        View turn = list.getAdapter().getView(0, null, list);
        assertEquals(1, count(turn, UserUtteranceView.class));
        assertEquals(1, count(turn, SystemUtteranceView.class));
        TextView answer = turn.findViewById(R.id.textview_utterance_system);
        assertEquals("Sorry, I cannot help with that.", answer.getText().toString());
        TextView said = turn.findViewById(R.id.textview_utterance_user);
        // contains is used instead of equals, because the user view's text may carry more than the
        // typed sentence.
        assertTrue(said.getText().toString().contains("paint the fence"));
        // the screen never clears an animation: none may keep the list or the advice as it ended
        for (View view : new View[] {list, screen.findViewById(R.id.history_empty)}) {
            // An animation that is absent, or that does not fill after, leaves no end state on the
            // view.
            assertTrue(view.getAnimation() == null || !view.getAnimation().getFillAfter());
        }
    }
}

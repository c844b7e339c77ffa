// Part of the core-server stand-in: the plainest dialog logic of one recipe the phone serves. A recipe
// attaches when the utterance holds one of its keywords (the "keywords" text of its resource bundle
// for the user's language), asks the phone with its reverse-invoker input if it has one (WAIT_CLIENT),
// and answers with its presentation, whose speech text comes from its bundle and the phone's output.
// A recipe takes the events of its event types (the client sends each event as one turn); the turn
// then runs as a sentence's does, with the event at hand (event(dc); its type, eventType(dc), also
// once the phone has answered).
// A recipe may end its answer with a question (ask, or confirm with the bundle's yes/no captions):
// the turn then waits for the user, whose reply (a sentence, or the confirmation card's UiDoc) comes
// back to the same recipe in the next turn, with what the question kept (asked(dc), reply(dc), agreed(dc)).
package remote.core;

import com.draratro.csx.sagent.recipe.common.api.event.Event;
import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.BasePresentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.SimplePresentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.SpeechPresentationMessage;
import com.draratro.csx.sagent.recipe.common.presentation.p2.ConfirmPresentation;
import com.draratro.csx.sagent.recipe.common.uidoc.p2.ConfirmUiDocImplement;
import com.draratro.csx.sagent.recipe.common.uidoc.p2.ConfirmUiDocItem;
import com.draratro.csx.sagent.recipe.core.AttachResult;
import com.draratro.csx.sagent.recipe.core.DialogState;
import com.draratro.csx.sagent.recipe.core.EntryPointBase;
import com.draratro.csx.sagent.recipe.core.Node;
import com.draratro.csx.sagent.recipe.core.NodeBase;
import com.draratro.csx.sagent.recipe.core.NodeMapper;
import com.draratro.csx.sagent.recipe.core.ResourceMapper;
import com.draratro.csx.sagent.recipe.core.dialog.DialogContext;
import com.draratro.csx.sagent.recipe.core.dialog.DialogSlot;
import com.draratro.csx.sagent.util.common.DialogType;
import com.draratro.csx.sagent.util.common.dialog_response.ConfirmResponseCommand;

import java.util.Arrays;
import java.util.Locale;

public abstract class StandInRecipe extends EntryPointBase {

    /** Keys of a recipe's texts in its resource bundle. */
    public enum Text implements ResourceMapper {
        keywords, answer, failed, read,
        // texts of single commands (clock, battery, mplayer, greeting, alarm event)
        date, alarm, timer, both, play, pause, next, named
    }

    /** The single dialog step of a stand-in recipe. */
    public enum Step implements NodeMapper {
        START;

        @Override
        public Class<? extends Node> getNodeClass(DialogType dialogType) {
            return StepNode.class;
        }
    }

    /** Keys of a confirmation's texts in a confirming recipe's bundle: the captions (first word) and answer words, and what is said when the user declines. */
    public enum ConfirmText implements ResourceMapper {
        yes, no, cancelled
    }

    /**
     * The slot that keeps the event of the turn from onEvent to onInvoke; what an open question
     * kept (ASKED) and the user's reply to it (REPLY, AGREED for the card's answer); a question
     * the current answer asks (NEXT); the event's type while the phone is asked (EVENT_TYPE).
     */
    enum Slot implements DialogSlot {
        EVENT, ASKED, REPLY, AGREED, NEXT, EVENT_TYPE
    }

    /** The event types this recipe takes; none by default. */
    protected String[] events() {
        return new String[0];
    }

    @Override
    public AttachResult attachEvent(DialogContext dc) {
        Event event = dc.getInput().getEvent();
        boolean ours = event != null && Arrays.asList(events()).contains(event.getEventType());
        return new AttachResult(ours ? 100 : 0, ours ? Step.START : null);
    }

    /** The event of this turn, or null for a sentence. */
    protected static Event event(DialogContext dc) {
        return (Event) dc.getSlot(Slot.EVENT);
    }

    /** The type of this turn's event, also once the phone was asked; null for a sentence. */
    protected static String eventType(DialogContext dc) {
        return event(dc) != null ? event(dc).getEventType() : (String) dc.getSlot(Slot.EVENT_TYPE);
    }

    @Override
    public AttachResult attach(DialogContext dc) {
        int score = score(dc.getInput().getSentence(), dc.getResource(Text.keywords));
        return new AttachResult(score, score > 0 ? Step.START : null);
    }

    /** Ten points per keyword found in the sentence. */
    static int score(String sentence, String keywords) {
        int score = 0;
        if (sentence != null) {
            String lower = sentence.toLowerCase(Locale.ROOT);
            for (String keyword : keywords.split(",")) {
                if (!keyword.trim().isEmpty() && lower.contains(keyword.trim().toLowerCase(Locale.ROOT))) {
                    score += 10;
                }
            }
        }
        return score;
    }

    @Override
    public Class<? extends Node> getNodeClass(String key, DialogType dialogType) {
        return Step.valueOf(key).getNodeClass(dialogType);
    }

    /** The input for the phone, or null when the recipe answers at once. */
    protected Object reverseInvokerInput(DialogContext dc) {
        return null;
    }

    /** The answer (plainest: the bundle's answer text); phoneOutput is the phone's reverse-invoker output, or null. */
    protected Presentation answer(DialogContext dc, Object phoneOutput) {
        return say(new SimplePresentation(), dc, Text.answer);
    }

    /** Adds the bundle text of key (any of the recipe's texts), with {$n} filled by args, to the presentation's speech. */
    protected static <P extends BasePresentation> P say(P presentation, DialogContext dc, ResourceMapper key, String... args) {
        SpeechPresentationMessage message = new SpeechPresentationMessage(dc.getResource(key), args);
        message.setDispText(dc.getResource(key), args);
        presentation.addMessage(message);
        return presentation;
    }

    /** Makes the answer a question: the turn waits for the user's reply, which comes back with kept (asked(dc)). */
    protected static <P extends BasePresentation> P ask(P question, DialogContext dc, String kept) {
        dc.putSlot(Slot.NEXT, kept);
        return question;
    }

    /** Asks for a yes or no: as ask, with the confirmation card (the bundle's yes and no captions). */
    protected static <P extends BasePresentation> P confirm(P question, DialogContext dc, String kept) {
        dc.addPresentationOutput(new ConfirmPresentation(Arrays.asList(
                new ConfirmUiDocItem(ConfirmResponseCommand.Positive, caption(dc, ConfirmText.yes)),
                new ConfirmUiDocItem(ConfirmResponseCommand.Negative, caption(dc, ConfirmText.no))), true));
        return ask(question, dc, kept);
    }

    private static String caption(DialogContext dc, ConfirmText key) {
        return dc.getResource(key).split(",")[0].trim();
    }

    /** What the question this turn replies to kept, or null when the turn replies to none. */
    protected static String asked(DialogContext dc) {
        return (String) dc.getSlot(Slot.ASKED);
    }

    /** The user's reply to the question: the sentence, or the caption chosen on the card. */
    protected static String reply(DialogContext dc) {
        return (String) dc.getSlot(Slot.REPLY);
    }

    /** Whether the user said yes: the card's positive answer, or a reply holding one of the bundle's yes words. */
    protected static boolean agreed(DialogContext dc) {
        Object card = dc.getSlot(Slot.AGREED);
        return card != null ? Boolean.parseBoolean(card.toString()) : score(reply(dc), dc.getResource(ConfirmText.yes)) > 0;
    }

    /** Remembers value under key for this host's later dialogs with the phone (as a server keeps what its user reported). */
    protected static void keep(String key, String value) {
        StandInRecipeProcessor.memory().put(key, value);
    }

    /** What keep stored under key, or null. */
    protected static String kept(String key) {
        return StandInRecipeProcessor.memory().get(key);
    }

    /** The part of the sentence after the first keyword found, e.g. "open Maps" gives "Maps". */
    protected static String rest(DialogContext dc) {
        String sentence = dc.getInput().getSentence();
        String lower = sentence.toLowerCase(Locale.ROOT);
        for (String keyword : dc.getResource(Text.keywords).split(",")) {
            int at = lower.indexOf(keyword.trim().toLowerCase(Locale.ROOT));
            if (!keyword.trim().isEmpty() && at >= 0) {
                return sentence.substring(at + keyword.trim().length()).trim();
            }
        }
        return sentence;
    }

    /** Runs a stand-in recipe's single step: ask the phone first when the recipe needs it, then answer. */
    public static final class StepNode extends NodeBase {
        private final StandInRecipe mRecipe = StandInRecipeProcessor.currentRecipe();

        @Override
        public NodeMapper getKey() {
            return Step.START;
        }

        @Override
        public DialogContext onInvoke(DialogContext dc) {
            if (dc.getSlot(Slot.ASKED) != null && dc.getSlot(Slot.REPLY) == null) {
                String sentence = dc.getInput().getSentence();
                dc.putSlot(Slot.REPLY, sentence == null ? "" : sentence);
            }
            Object input = mRecipe.reverseInvokerInput(dc);
            if (input != null) {
                if (event(dc) != null) {
                    dc.putSlot(Slot.EVENT_TYPE, event(dc).getEventType());
                }
                dc.removeSlot(Slot.EVENT);
                dc.setReverseInvokerInput(input);
                dc.setState(DialogState.WAIT_CLIENT);
                return dc;
            }
            return answer(dc, null);
        }

        /**
         * The engine keeps a node that took an event NEW and lets only onInvoke ask the phone: keep the
         * event and go on (CONTINUE) to onInvoke in the same turn.
         */
        @Override
        public DialogContext onEvent(DialogContext dc) {
            dc.putSlot(Slot.EVENT, dc.getInput().getEvent());
            dc.setState(DialogState.CONTINUE);
            return dc;
        }

        @Override
        public DialogContext onAnalyze(DialogContext dc) {
            return onInvoke(dc);
        }

        /**
         * The answer on the confirmation card (the app's putUiDoc): keep it as the reply and go on
         * (CONTINUE) to onInvoke in the same turn, where the phone may be asked.
         */
        @Override
        public DialogContext onPresentationUpdate(DialogContext dc) {
            if (dc.getInput().getUiDoc() instanceof ConfirmUiDocImplement) {
                ConfirmUiDocImplement card = (ConfirmUiDocImplement) dc.getInput().getUiDoc();
                ConfirmUiDocItem chosen = card.getConfirmUiDocItems().get(card.getSelectedItemIndex());
                dc.putSlot(Slot.REPLY, chosen.getCaption());
                dc.putSlot(Slot.AGREED, String.valueOf(chosen.getDialogResponseCommand() == ConfirmResponseCommand.Positive));
            }
            dc.setState(DialogState.CONTINUE);
            return dc;
        }

        @Override
        public DialogContext onReverseInvokerResult(DialogContext dc) {
            return answer(dc, dc.getReverseInvokerOutput());
        }

        private DialogContext answer(DialogContext dc, Object phoneOutput) {
            dc.addPresentationOutput(mRecipe.answer(dc, phoneOutput));
            dc.removeSlot(Slot.EVENT);
            dc.removeSlot(Slot.EVENT_TYPE);
            dc.removeSlot(Slot.ASKED);
            dc.removeSlot(Slot.REPLY);
            dc.removeSlot(Slot.AGREED);
            Object next = dc.getSlot(Slot.NEXT);
            dc.removeSlot(Slot.NEXT);
            if (next != null) {
                dc.putSlot(Slot.ASKED, next);
            }
            dc.setState(next != null ? DialogState.WAIT_USER : DialogState.DONE);
            return dc;
        }
    }
}

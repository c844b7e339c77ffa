// Stand-in for the dialog logic of the core server's recipes (the tree holds the engine but no
// EntryPoint/Node). Each recipe is the plainest one: it is both the EntryPoint (named in
// stubs/host/remote/core/resources/default.list) and its single Node. It attaches when the keyword
// pattern of its phrase bundle (per locale, stubs/host/remote/core/resources) finds the utterance,
// asks the phone with its reverse-invoker input when it has one (WAIT_CLIENT), and turns the phone's
// output into its presentation, with the speech text made from that output by its phrases.
package remote.core.recipe;

import com.draratro.csx.sagent.recipe.common.api.event.Event;
import com.draratro.csx.sagent.recipe.common.api.event.EventUtils;
import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunction;
import com.draratro.csx.sagent.recipe.common.presentation.implement.BasePresentation;
import com.draratro.csx.sagent.recipe.core.AttachResult;
import com.draratro.csx.sagent.recipe.core.DialogState;
import com.draratro.csx.sagent.recipe.core.EntryPoint;
import com.draratro.csx.sagent.recipe.core.HelpKey;
import com.draratro.csx.sagent.recipe.core.Node;
import com.draratro.csx.sagent.recipe.core.NodeBase;
import com.draratro.csx.sagent.recipe.core.NodeMapper;
import com.draratro.csx.sagent.recipe.core.ResourceMapper;
import com.draratro.csx.sagent.recipe.core.dialog.DialogContext;
import com.draratro.csx.sagent.recipe.core.dialog.DialogMessageBuilder;
import com.draratro.csx.sagent.recipe.core.dialog.impl.DialogContextBase;
import com.draratro.csx.sagent.recipe.semantics.Frame;
import com.draratro.csx.sagent.util.common.DialogType;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItemId;

import java.util.Calendar;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.regex.Matcher;

public abstract class StandInRecipe extends NodeBase implements EntryPoint {

    /** The recipes' one node: the recipe itself. */
    public enum Step implements NodeMapper {
        ANSWER;

        /** The recipe's EntryPoint names the node class; the key alone does not. */
        @Override
        public Class<? extends Node> getNodeClass(DialogType dialogType) {
            return null;
        }
    }

    /** A key of the recipe's phrase bundle: "&lt;recipe code&gt;.&lt;name&gt;". */
    protected static final class Phrase implements ResourceMapper {
        private final String mKey;

        Phrase(String key) {
            mKey = key;
        }

        @Override
        public String toString() {
            return mKey;
        }
    }

    private final String mCode;

    protected StandInRecipe(String code) {
        mCode = code;
    }

    /** The reverse-invoker input to ask the phone with, or null to answer at once. */
    protected abstract Object ask(DialogContext dc);

    /** Adds the presentation made from the phone's output (null when the recipe asked nothing). */
    protected abstract void answer(DialogContext dc, Object output);

    protected final Phrase phrase(String name) {
        return new Phrase(mCode + "." + name);
    }

    /** The sentence of the utterance ("" for an event). */
    protected static String sentence(DialogContext dc) {
        final String sentence = dc.getInput().getSentence();
        return sentence == null ? "" : sentence;
    }

    /** The first group of the phrase pattern found in the utterance (or the whole match), or null. */
    protected final String find(DialogContext dc, String patternName) {
        final Matcher m = dc.getResources().matcher(phrase(patternName), sentence(dc));
        if (!m.find()) {
            return null;
        }
        return m.groupCount() > 0 && m.group(1) != null ? m.group(1).trim() : m.group().trim();
    }

    /** Adds the presentation with the phrase as its speech and display text, {$n} filled from args. */
    protected final void say(DialogContext dc, BasePresentation presentation, RecipeFunction function, String phraseName,
            String... args) {
        if (function != null) {
            presentation.setRecipeFunction(function);
            dc.setRecipeFunction(function);
        }
        dc.getMessages().add(presentation, new DialogMessageBuilder().addResourceMapper(phrase(phraseName))
                .addSentenceArgs(args).addDispTextArgs(args).build());
    }

    /** the language the user speaks */
    protected static Locale locale(DialogContext dc) {
        return ((DialogContextBase) dc).getContainer().getClientAppInfo().getLocaleForUserSpeech();
    }

    /** "h:mm" of the time in the dialog's time zone */
    protected static String time(DialogContext dc, long millis) {
        final Calendar c = (Calendar) dc.getCurrentTime().clone();
        c.setTimeInMillis(millis);
        return String.format("%d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    // EntryPoint

    /** Scores by the length of the keyword match, so the most specific recipe wins. */
    @Override
    public AttachResult attach(DialogContext dc) {
        try {
            final Matcher m = dc.getResources().matcher(phrase("keywords"), sentence(dc));
            return m.find() ? new AttachResult(10 + m.group().length(), Step.ANSWER) : new AttachResult(0, null);
        } catch (MissingResourceException noKeywords) {
            return new AttachResult(0, null);
        }
    }

    /** An event whose type names this recipe ("&lt;code&gt;_...") starts it. */
    @Override
    public AttachResult attachEvent(DialogContext dc) {
        final Event event = dc.getInput().getEvent();
        return event != null && EventUtils.isEventRecipe(ComponentConfigItemId.valueOf(mCode), event.getEventType())
                ? new AttachResult(10, Step.ANSWER) : new AttachResult(0, null);
    }

    @Override
    public AttachResult attach(DialogContext dc, Frame parent) {
        return new AttachResult(0, null);
    }

    @Override
    public Class<? extends Node> getNodeClass(String key, DialogType dialogType) {
        return Step.valueOf(key) == Step.ANSWER ? getClass() : null;
    }

    @Override
    public HelpKey getHelpKey() {
        return null;
    }

    // Node

    @Override
    public NodeMapper getKey() {
        return Step.ANSWER;
    }

    @Override
    public DialogContext onInvoke(DialogContext dc) {
        final Object input = ask(dc);
        if (input != null) {
            dc.setReverseInvokerInput(input);
            dc.setState(DialogState.WAIT_CLIENT);
        } else {
            answer(dc, null);
            dc.setState(DialogState.DONE);
        }
        return dc;
    }

    @Override
    public DialogContext onAnalyze(DialogContext dc) {
        return onInvoke(dc);
    }

    @Override
    public DialogContext onEvent(DialogContext dc) {
        return onInvoke(dc);
    }

    @Override
    public DialogContext onReverseInvokerResult(DialogContext dc) {
        answer(dc, dc.getReverseInvokerOutput());
        dc.setState(DialogState.DONE);
        return dc;
    }
}

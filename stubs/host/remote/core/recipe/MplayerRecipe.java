// Stand-in dialog logic of the core server's music player recipe: a control word (pause, next, ...)
// is answered at once; otherwise it asks the phone to find the music the utterance names, or any
// music (mplayer r2), and hands what was found to the phone's player.
package remote.core.recipe;

import com.draratro.csx.sagent.recipe.core.dialog.DialogContext;
import com.draratro.csx.sagent.recipe.mplayer.api.a2.MplayerContainerItem;
import com.draratro.csx.sagent.recipe.mplayer.api.a2.MplayerType;
import com.draratro.csx.sagent.recipe.mplayer.presentation.p2.MplayerFunction;
import com.draratro.csx.sagent.recipe.mplayer.presentation.p2.MplayerPresentationImplement;
import com.draratro.csx.sagent.recipe.mplayer.presentation.p2.MplayerUiDocImplement;
import com.draratro.csx.sagent.recipe.mplayer.reverse_invoker.r2.MplayerReverseInvokerCommand;
import com.draratro.csx.sagent.recipe.mplayer.reverse_invoker.r2.MplayerReverseInvokerInput;
import com.draratro.csx.sagent.recipe.mplayer.reverse_invoker.r2.MplayerReverseInvokerOutput;

import java.util.Locale;

public class MplayerRecipe extends StandInRecipe {

    /** the player version the phone's target is asked to respect */
    private static final int WALKMAN_LIMIT_VERSION = 0;

    public MplayerRecipe() {
        super("mplayer");
    }

    @Override
    protected Object ask(DialogContext dc) {
        if (control(dc) != null) {
            return null;
        }
        final String title = find(dc, "title");
        if (title == null || title.matches("(?i)(some |any )?music")) {
            return new MplayerReverseInvokerInput(MplayerReverseInvokerCommand.ANY_MUSIC, new MplayerContainerItem(), WALKMAN_LIMIT_VERSION);
        }
        return new MplayerReverseInvokerInput(MplayerReverseInvokerCommand.SEARCH_MUSIC,
                new MplayerContainerItem(new String[] {title, title, "", "", "", "", "", "", "", ""}), WALKMAN_LIMIT_VERSION);
    }

    @Override
    protected void answer(DialogContext dc, Object output) {
        final MplayerPresentationImplement p = new MplayerPresentationImplement();
        final MplayerType control = control(dc);
        if (control != null) {
            p.setMplayerUiDoc(new MplayerUiDocImplement(false, control, WALKMAN_LIMIT_VERSION));
            say(dc, p, MplayerFunction.CONTROL_MUSIC, "controlled");
            return;
        }
        final MplayerReverseInvokerOutput music = (MplayerReverseInvokerOutput) output;
        final String title = find(dc, "title");
        if (music == null || music.getMplayerReverseInvokerContainerList() == null || music.getMplayerReverseInvokerContainerList().isEmpty()) {
            p.setMplayerUiDoc(new MplayerUiDocImplement(false, MplayerType.PLAY_MUSIC, WALKMAN_LIMIT_VERSION));
            say(dc, p, MplayerFunction.PLAY_MUSIC, "not_found", title == null ? "" : title);
            return;
        }
        final MplayerUiDocImplement uiDoc = new MplayerUiDocImplement(false, MplayerType.PLAY_MUSIC, WALKMAN_LIMIT_VERSION);
        uiDoc.setMplayerContainerItemList(music.getMplayerReverseInvokerContainerList());
        p.setMplayerUiDoc(uiDoc);
        final String found = music.getMplayerReverseInvokerContainerList().get(0).getTitle();
        if (found == null || found.isEmpty()) {
            say(dc, p, MplayerFunction.PLAY_MUSIC, "playing_any");
        } else {
            say(dc, p, MplayerFunction.PLAY_MUSIC, "playing", found);
        }
    }

    /** the player control the utterance asks for, or null */
    private MplayerType control(DialogContext dc) {
        final String word = find(dc, "control");
        if (word == null) {
            return null;
        }
        switch (word.toLowerCase(Locale.ROOT)) {
            case "pause": case "stop": case "一時停止": case "停止":
                return MplayerType.CONTROL_PAUSE;
            case "next": case "skip": case "次":
                return MplayerType.CONTROL_SKIP;
            case "previous": case "前":
                return MplayerType.CONTROL_PREV;
            case "louder": case "大きく":
                return MplayerType.CONTROL_VOL_UP;
            default:
                return MplayerType.CONTROL_VOL_DOWN;
        }
    }
}

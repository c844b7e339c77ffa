package jp.co.draratro.agent.client.model.media_player;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import jp.co.draratro.agent.client.model.media_player.sysres.Action;

/**
 * Class containing the playback actions.
 */
public class PlayerAction {

    /**
     * A single Random is shared by every instance.
     */
    private static final Random sRandom = new Random();
    private final List<Action> mActions = new ArrayList<>();

    public PlayerAction(Action action) {
        addAction(action);
    }

    /**
     * Add the playback action.
     *
     * @param action Action object.
     */
    public void addAction(Action action) {
        Preconditions.checkNotNull(action);
        mActions.add(action);
    }

    /**
     * If the action that can select a plurality of each action,
     * one of which will be picked out at random.
     *
     * @return instance of the Action
     */
    Action getAction() {
        // A single choice is returned without drawing a random number.
        if (mActions.size() == 1) {
            return mActions.get(0);
        }

        // Picks an index from 0 to size minus 1; with 3 actions that is 0, 1 or 2. The constructor
        // adds one action, so the list is never empty.
        int number = sRandom.nextInt(mActions.size());
        return mActions.get(number);
    }
}

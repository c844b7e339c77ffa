/*
 * Presentation that carries an ordered, growable list of agent motions, filled either at
 * construction or one at a time through addMotion.
 */
package com.draratro.csx.sagent.recipe.common.presentation.implement.agentmotion;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.draratro.csx.sagent.recipe.common.presentation.implement.BasePresentation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AgentMotionPresentation extends BasePresentation {

    private List<AgentMotion> mMotionList = new ArrayList<AgentMotion>();

    public AgentMotionPresentation() {
    }

    /**
     * Motions keep the order they are given in, and with no arguments the list starts empty.
     */
    public AgentMotionPresentation(AgentMotion... motions) {
        mMotionList.addAll(Arrays.asList(motions));
    }

    public void addMotion(AgentMotion motion) {
        mMotionList.add(motion);
    }

    /**
     * Returns the live internal list, so any change a caller makes to it shows up in this
     * presentation.
     */
    public List<AgentMotion> getMotionList() {
        return mMotionList;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).addValue(mMotionList).toString();
    }
}

package com.draratro.csx.sagent.recipe.core;

import com.draratro.csx.sagent.util.common.DialogType;

/**
 * Node用キー。
 */
public interface NodeMapper {

    /**
     * DialogTypeに対応するNodeのclassを返す。
     *
     * @param dialogType
     * @return
     */
    Class<? extends Node> getNodeClass(DialogType dialogType);
}

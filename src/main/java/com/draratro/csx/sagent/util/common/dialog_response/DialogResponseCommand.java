package com.draratro.csx.sagent.util.common.dialog_response;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * A command the user gives in answer to the agent (e.g. a button on the headset).
 */
public interface DialogResponseCommand extends Transportable {
}

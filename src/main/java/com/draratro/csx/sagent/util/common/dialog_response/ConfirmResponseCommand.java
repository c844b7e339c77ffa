package com.draratro.csx.sagent.util.common.dialog_response;

/**
 * Answer to a confirmation.
 */
public enum ConfirmResponseCommand implements DialogResponseCommand {
    Positive,
    Negative,
    Neutral,
}

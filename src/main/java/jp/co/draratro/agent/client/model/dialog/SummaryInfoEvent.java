package jp.co.draratro.agent.client.model.dialog;

import jp.co.draratro.agent.client.model.event.ModelEventObject;

/**
 * Events of the summary info (greeting) presentation.
 */
public enum SummaryInfoEvent implements ModelEventObject {
    /** summary info presentation started. */
    SUMMARY_INFO_STARTED,
    /** summary info presentation finished. */
    SUMMARY_INFO_FINISHED
}

/*
 * Contract for one presenter item: present a single presentation within its context and report the
 * result code through the listener.
 */
package jp.co.draratro.agent.client.model.common;

import com.draratro.csx.sagent.recipe.common.presentation.Presentation;

import jp.co.draratro.agent.client.dialog.task.presentation.PresentationContext;

/**
 * Super type, executes a presenter
 */
public interface PresenterItem {

    void runPresentation(Presentation presentation, PresentationContext presentationContext, PresenterItemListener listener) throws InterruptedException;
}

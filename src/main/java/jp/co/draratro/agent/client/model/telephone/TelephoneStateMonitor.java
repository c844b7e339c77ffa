package jp.co.draratro.agent.client.model.telephone;

import java.io.Closeable;

/**
 * Watches the telephone state and reports it to the {@link TelephoneModel} until closed.
 */
public interface TelephoneStateMonitor extends Closeable {
}

/*
 * Marker interface with no methods; it is the bound for the element type of BtListenerList.
 */
package jp.co.draratro.agent.client.audio.bt;

public interface BtListener {
}

package com.velnenor.hdl.core.accessory;

/**
 * Passed with a posted message to hear about its sending; no sender reports through it yet.
 */
public interface SendStatusListener {
}

/*
 * Listener type for changes of a Bluetooth profile, given as (profile, connection state) pairs.
 */
package com.velnenor.profiles;

import com.velnenor.hdl.core.utils.ChangeListener;

import java.util.Map;

public interface ProfileConnectionStateListener extends ChangeListener<Map.Entry<ProfilesController.Profile, ProfilesController.ConnectionState>>{
}

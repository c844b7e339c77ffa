/*
 * Expiration store for invitation access IDs, which passes its own preferences file name to
 * ExpirationManager.
 */
package com.velnenor.anytimetalk.core;

import android.content.Context;
import android.support.annotation.NonNull;

class InviteAccessIdExpireManager extends ExpirationManager {
    private static final String FILE_NAME = "com.velnenor.anytimetalk.core_invite_aid_expires";

    InviteAccessIdExpireManager(@NonNull Context context) {
        super(context, FILE_NAME);
    }
}

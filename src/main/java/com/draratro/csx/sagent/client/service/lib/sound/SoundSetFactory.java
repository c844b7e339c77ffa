package com.draratro.csx.sagent.client.service.lib.sound;

import java.util.Locale;

public final class SoundSetFactory {

    private SoundSetFactory() {
    }

    /**
     * Exact, case-sensitive match. Any other product, including null, gets the default set.
     */
    public static SoundSet createSoundSet(String product, Locale locale) {
        if ("CROFT".equals(product)) {
            return new SoundSetForCroft(locale);
        }
        return new SoundSetForDefault(locale);
    }

}

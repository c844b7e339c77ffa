package com.draratro.csx.sagent.client.service.lib.sound;

import java.util.ArrayList;

/**
 * The class specifies a {@link SoundDescription} set.
 */
public abstract class SoundSet extends ArrayList<SoundDescription> {
}

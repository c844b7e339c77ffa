package jp.co.draratro.agent.client.publicapi.tts;

import android.content.Context;

import com.google.common.base.Preconditions;

import jp.co.draratro.agent.client.apps.ApplicationController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory class to get a SAgentTts.
 */
public final class SAgentTtsFactory {

  private static final Logger LOGGER = LoggerFactory.getLogger(SAgentTtsFactory.class.getSimpleName());

  /**
   * This is shared by every later createTts call. Calling initialize again replaces it, but
   * instances created earlier keep the dialog controller they already took from the old one.
   */
  private static ApplicationController sApplicationController;

  /**
   * ctor.
   */
  private SAgentTtsFactory() {
    LOGGER.debug("<{}>ctor() enter", Thread.currentThread().getId());
    LOGGER.debug("<{}>ctor() leave", Thread.currentThread().getId());
  }

  /**
   * Initialize the library. It must be called before getting a TTS instance.
   *
   * @param applicationController an ApplicationInstance
   */
  public static void initialize(ApplicationController applicationController) {
    LOGGER.debug("<{}>initialize({}) enter", Thread.currentThread().getId(), applicationController);
    // A null argument throws IllegalArgumentException before the field is assigned, so any
    // controller set earlier stays in place.
    Preconditions.checkArgument(applicationController != null);
    sApplicationController = applicationController;
    LOGGER.debug("<{}>initialize() leave", Thread.currentThread().getId());
  }
  /**
   * Get the new instance of SAgentTts.
   *
   * @param context application's context.
   * @return tts instance
   */
  public static SAgentTts createTts(Context context) {
    try {
      LOGGER.debug("<{}>createTts() enter", Thread.currentThread().getId());
      // This throws IllegalStateException until initialize has run. The finally block still logs
      // the leave line when it throws.
      Preconditions.checkState(sApplicationController != null);
      return new SAgentTtsImpl(context, sApplicationController);
    } finally {
      LOGGER.debug("<{}>createTts() leave", Thread.currentThread().getId());
    }
  }
}

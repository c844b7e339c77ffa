package com.draratro.csx.sagent.common.util.common.apacheprj;

import org.apache.commons.codec.EncoderException;

/**
 * <p>Front-end for various String encoders.</p>
 */
public interface Encoder
{

  /**
   * Encodes an "Object" using the Object encoding rules.
   *
   * @param source
   *          An object to "encode" using an Object based rule.
   *
   * @return The "encoded" Object.
   *
   * @exception EncoderException
   *              An encoder exception is thrown if the encoder encounters a
   *              failure condition during the encoding process.
   */
  public Object encode(final Object source) throws EncoderException;

}

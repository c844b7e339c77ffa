package com.draratro.csx.sagent.common.util.common.apacheprj;

import org.apache.commons.codec.EncoderException;

/**
 * Adds a String-typed encode overload alongside the Object-based one inherited from Encoder.
 */
public interface StringEncoder extends Encoder {

    /**
     * Encodes a String using the defined encoding rules.
     * 
     * @param source
     *            A String to "encode".
     * 
     * @return A "encoded" String representing the supplied String.
     * @throws EncoderException
     *             Thrown if encoding (during the encoding process) performed
     *             internally by the encoding function can not complete normally.
     */
    public String encode(final String source) throws EncoderException;

}

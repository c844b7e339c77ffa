/*
 * Checked exception for messaging failures, classified by a Type whose code string equals its
 * constant name. It can carry the failing message and a cause, and it reports the type's code
 * through CodeProvider.
 */
package com.draratro.csx.sagent.fw.messaging;

import com.draratro.csx.sagent.fw.common.CodeProvider;
import com.draratro.csx.sagent.fw.util.Assertions;

import org.apache.commons.lang3.ObjectUtils;

public class SAgentMessageException extends Exception implements CodeProvider {

	public enum Type implements CodeProvider {
		NOT_ACCEPTABLE_MESSAGE_TYPE("NOT_ACCEPTABLE_MESSAGE_TYPE"),
		MALFORMED_MESSAGE("MALFORMED_MESSAGE"),
		DISPATCH_FAILED("DISPATCH_FAILED"),
		INTERNAL_ERROR("INTERNAL_ERROR");

		private final String mCode;

		private Type(String code) {
			mCode = code;
		}

		@Override
		public String getCode() {
			return mCode;
		}
	}

	private static final long serialVersionUID = 494942470234725162L;

	private final Type mType;

	private final SAgentMessage mMessage;

	public SAgentMessageException(Type t) {
		this(t, null);
	}

	public SAgentMessageException(Type t, SAgentMessage m) {
		this(t, m, null);
	}

	public SAgentMessageException(Type t, SAgentMessage m, Throwable e) {
		// The text is the type name followed by the message's toString. ObjectUtils.toString gives
		// "" for null, so new SAgentMessageException(Type.DISPATCH_FAILED) has the text
		// "DISPATCH_FAILED".
		super(String.valueOf(Assertions.notNull(t, "SAgentMessageException.Type")) + ObjectUtils.toString(m), e);
		mType = t;
		mMessage = m;
	}

	@Override
	public String getCode() {
		// Delegates to the type, so the exception's code always matches its Type.
		return mType.getCode();
	}

	public Type getErrorType() {
		return mType;
	}

	public SAgentMessage getSAgentMessage() {
		return mMessage;
	}
}

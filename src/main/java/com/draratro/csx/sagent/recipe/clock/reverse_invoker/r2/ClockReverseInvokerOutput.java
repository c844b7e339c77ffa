/*
 * Carries one millisecond time value as reverse invoker output, fixed at construction because the
 * class has no setter.
 */
package com.draratro.csx.sagent.recipe.clock.reverse_invoker.r2;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * Output Data.
 */
public class ClockReverseInvokerOutput implements Transportable {

	private Long mTimeInMillis;

	/**
	 * Being private, this keeps outside code from creating an output without giving a time.
	 */
	private ClockReverseInvokerOutput() {

	}

	public ClockReverseInvokerOutput(Long timeInMillis) {
		this.mTimeInMillis = timeInMillis;
	}

	public Long getTimeInMillis() {
		return mTimeInMillis;
	}

}

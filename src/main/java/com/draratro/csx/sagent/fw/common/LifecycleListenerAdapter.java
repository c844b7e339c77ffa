/*
 * Gives empty init and destory bodies, so subclasses override only the callback they need.
 * toString reports the optional delegate object, or the default form when the delegate is null.
 */
package com.draratro.csx.sagent.fw.common;

public abstract class LifecycleListenerAdapter implements LifecycleListener {

	private final Object mToStringDelegate;

	public LifecycleListenerAdapter() {
		this(null);
	}

	public LifecycleListenerAdapter(Object toStringDelegate) {
		mToStringDelegate = toStringDelegate;
	}

	@Override
	public String toString() {
		return mToStringDelegate == null ? super.toString() : mToStringDelegate.toString();
	}

	@Override
	public void init() {
	}

	@Override
	public void destory() {
	}

}

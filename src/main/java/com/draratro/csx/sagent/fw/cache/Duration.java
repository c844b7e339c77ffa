package com.draratro.csx.sagent.fw.cache;

import com.google.common.base.Preconditions;
import com.google.common.primitives.Longs;

import java.io.Serializable;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * A Duration class represents the milli-second granularity. Each value holds the
 * period. There are several handy functions which represent frequently using
 * periods. They are defined as static constants or static functions. There are
 * conversion functions to {@link Date}.
 */
public final class Duration implements Comparable<Duration>, Serializable
{

	/**
	 * Long.MAX_VALUE stands for "no expiry". addTo() maps it to the latest possible Date instead
	 * of adding it.
	 */
	private static final long serialVersionUID = -6538756151294687274L;

	public static final Duration ETERNAL = new Duration(Long.MAX_VALUE);

	public static final Duration ZERO = new Duration(0);

	private static final Date ETERNAL_FUTURE_DATE = new Date(Long.MAX_VALUE);

	private final long mMillisecond;

	/**
	 * Constructs a duration object.
	 * 
	 * @param millisecond the duration of specified time value.
	 */
	private Duration(final long millisecond)
	{
		// Negative spans are rejected, so every Duration is in 0..Long.MAX_VALUE ms.
		Preconditions.checkArgument(millisecond >= 0L, "Duration must be grater than or equal to 0");
		mMillisecond = millisecond;
	}

	/**
	 * Constructs a duration object.
	 * 
	 * @param amount The duration of the {@code TimeUnit}.
	 * @param unit  {@code TimeUnit} of the specified duration.
	 * @return Duration object.
	 */
	public static Duration of(final long amount, final TimeUnit unit)
	{
		// Units finer than MILLISECONDS are rejected. MILLISECONDS and coarser units pass.
		Preconditions.checkArgument(TimeUnit.MICROSECONDS.compareTo(unit) < 0, "Minimum unit is TimeUnit.MILLISECONDS");
		// TimeUnit.convert saturates on overflow. For example, Long.MAX_VALUE DAYS becomes
		// Long.MAX_VALUE ms and so yields ETERNAL.
		return ofMillisecond(TimeUnit.MILLISECONDS.convert(amount, unit));
	}

	/**
	 * Represents millisecond time.
	 * 
	 * @param millisecond The duration of {@code TimeUnit.MILLISECONDS}.
	 */
	public static Duration ofMillisecond(final long millisecond)
	{
		// The two boundary values reuse the shared constants. equals() compares values, so
		// identity is never required.
		if (millisecond == Long.MAX_VALUE)
		{
			return ETERNAL;
		}
		if (millisecond == 0)
		{
			return ZERO;
		}
		return new Duration(millisecond);
	}

	/**
	 * Returns the absolute duration between two dates.
	 * 
	 * @param after afterwards
	 * @param before beforehand
	 * @return Duration
	 */
	public static Duration between(final Date after, final Date before)
	{
		// Argument order does not change the result: (10, 25) and (25, 10) both give 15 ms.
		final long abs = Math.abs(after.getTime() - before.getTime());
		return ofMillisecond(abs);
	}

	/**
	 * Converts long type duration of specified {@code unit} of this duration.
	 * 
	 * @param unit Specified {@code TimeUnit}.
	 * @return PeriodAmount of the specified {@code unit}.
	 */
	public long getValue(final TimeUnit unit)
	{
		// Converting to a coarser unit truncates: 1500 ms gives 1 SECONDS.
		return unit.convert(mMillisecond, TimeUnit.MILLISECONDS);
	}

	/**
	 * {@link #getValue(TimeUnit)} with {@link TimeUnit#MILLISECONDS}
	 * 
	 * @return The duration of milli-second from origin.
	 */
	public long getValueMilliSecond()
	{
		return getValue(TimeUnit.MILLISECONDS);
	}

	/**
	 * Converts a {@link Date} to new {@link Date} which is replaced by the
	 * duration of this object. It refers {@link #isEternal()} and
	 * {@link #isZero()}.
	 * 
	 * @param date the date to be added.
	 * @return the date to which this Duration is added.
	 */
	public Date addTo(final Date date)
	{
		if (isEternal())
		{
			// Returned without adding, because date + Long.MAX_VALUE would overflow.
			return ETERNAL_FUTURE_DATE;
		}
		else if (isZero())
		{
			// The caller's own Date instance is returned, not a copy.
			return date;
		}
		else
		{
			return new Date(date.getTime() + getValueMilliSecond());
		}
	}

	/**
	 * Determines this is eternal or not.
	 * 
	 * @return {@code true} if this duration have value {@link Long#MAX_VALUE}
	 *         otherwise {@code false}.
	 */
	public boolean isEternal()
	{
		return equals(ETERNAL);
	}

	/**
	 * Determines this is zero or not.
	 * 
	 * @return {@code true} if this duration have value {@code 0} otherwise
	 *         {@code false}.
	 */
	public boolean isZero()
	{
		return equals(ZERO);
	}

	@Override
	public int compareTo(final Duration o)
	{
		return Longs.compare(mMillisecond, o.mMillisecond);
	}

	@Override
	public boolean equals(final Object obj)
	{
		return obj instanceof Duration && mMillisecond == ((Duration) obj).mMillisecond;
	}

	@Override
	public int hashCode()
	{
		return Longs.hashCode(mMillisecond);
	}

	@Override
	public String toString()
	{
		return "Duration-" + mMillisecond + "[ms]"; //$NON-NLS-1$ //$NON-NLS-2$
	}

}

package jp.co.draratro.agent.client.model.dialog.arbitrator.param;

import com.google.common.base.Preconditions;

/**
 * Date-based ExpireCondition implementation.
 * </p>
 * Any state can be treated as {@code Expired} once the expiration time (in milliseconds) has passed.
 */
public final class DateExpireCondition implements ExpireCondition {

    /**
     * Wall-clock epoch millis from System.currentTimeMillis, so a change to the device clock moves
     * the expiry.
     */
    private final long mExpiredTimeMillis;

    private DateExpireCondition(long expiredTimeMillis) {
        mExpiredTimeMillis = expiredTimeMillis;
    }

    /**
     * Creates {@code DateExpireCondition} with time (in milliseconds) when expiration occurs (such as 'epoch').
     * @param expiredTimeMillis time (in milliseconds) when expiration occurs (such as 'epoch')
     * @return instance
     */
    public static DateExpireCondition createWithAbsMillis(long expiredTimeMillis) {
        // Any value is accepted; a time already past gives a condition that is expired from the
        // start.
        return new DateExpireCondition(expiredTimeMillis);
    }

    /**
     * Creates {@code DateExpireCondition} with time period (in milliseconds) from now.
     * @param expiredDurationTimeMillis time period (in milliseconds) from
     *                                  {@code System.currentTimeMillis()}
     * @return instance
     */
    public static DateExpireCondition createWithDurationMillis(long expiredDurationTimeMillis) {
        // Zero or a negative duration throws IllegalArgumentException.
        Preconditions.checkArgument(expiredDurationTimeMillis > 0);
        // For example, now = 1000 and duration = 500 give an expiry at 1500. A duration near
        // Long.MAX_VALUE wraps the sum negative and reads as already expired.
        return new DateExpireCondition(System.currentTimeMillis() + expiredDurationTimeMillis);
    }

    @Override
    public boolean isExpired() {
        // Inclusive: at exactly the expiry millisecond the condition is already expired.
        return mExpiredTimeMillis <= System.currentTimeMillis();
    }
}

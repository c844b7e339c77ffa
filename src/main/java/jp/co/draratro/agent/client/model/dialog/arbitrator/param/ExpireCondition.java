package jp.co.draratro.agent.client.model.dialog.arbitrator.param;

/**
 * Tells whether an interaction has expired.
 */
public interface ExpireCondition {

    /**
     * A condition which never expires.
     */
    ExpireCondition NOT_EXPIRED = new ExpireCondition() {
        @Override
        public boolean isExpired() {
            return false;
        }

        @Override
        public String toString() {
            return "NOT_EXPIRED";
        }
    };

    /**
     * @return true if expired
     */
    boolean isExpired();
}

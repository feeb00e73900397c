// Stand-in for the Zendesk support SDK (not the real SDK, no server here): for each ticket id with
// unread replies, how many there are.
package zendesk.support;

import java.util.Map;

/**
 * The SDK's class also offers totalUpdates and isRequestUnread; this one does not.
 */
public final class RequestUpdates {
    private final Map<String, Integer> requestUpdates;

    RequestUpdates(Map<String, Integer> requestUpdates) {
        this.requestUpdates = requestUpdates;
    }

    public boolean hasUpdatedRequests() {
        return !requestUpdates.isEmpty();
    }

    /** Ticket id to number of updates. */
    public Map<String, Integer> getRequestUpdates() {
        return requestUpdates;
    }
}

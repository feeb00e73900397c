// Stand-in for the Zendesk support SDK (not the real SDK, no server here): for each ticket id with
// unread replies, how many there are.
package zendesk.support;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RequestUpdates {
    private final Map<String, Integer> requestUpdates;

    public RequestUpdates(Map<String, Integer> requestUpdates) {
        Map<String, Integer> copy = new LinkedHashMap<>();
        if (requestUpdates != null) {
            for (Map.Entry<String, Integer> e : requestUpdates.entrySet()) {
                if (e.getKey() != null && e.getValue() != null && e.getValue() > 0) {
                    copy.put(e.getKey(), e.getValue());
                }
            }
        }
        this.requestUpdates = Collections.unmodifiableMap(copy);
    }

    public boolean hasUpdatedRequests() {
        return !requestUpdates.isEmpty();
    }

    /** Ticket id to number of updates (only ids with at least one); unmodifiable. */
    public Map<String, Integer> getRequestUpdates() {
        return requestUpdates;
    }

    @Override
    public String toString() {
        return "RequestUpdates" + requestUpdates;
    }
}

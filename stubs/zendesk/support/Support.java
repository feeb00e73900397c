// Stand-in for the Zendesk support SDK (not the real SDK, no server here). init(Zendesk) makes
// Support ready when that Zendesk is initialised. The request provider answers at once on the
// caller's thread from what Support holds: tickets and unread-update counts that a test adds
// (addRequest / addRequestUpdate). Before Support is ready, or while Zendesk has no identity to ask
// as, it answers onError with an ErrorResponse.
package zendesk.support;

import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import zendesk.core.Zendesk;

public enum Support {
    INSTANCE;

    private static final ErrorResponse NOT_READY = new ErrorResponse() {
        @Override
        public String toString() {
            return "ErrorResponse{status=0, reason=Support SDK is not initialised}";
        }
    };

    private boolean initialized;
    private Zendesk zendesk;
    private final List<Request> requests = new ArrayList<>();
    private final Map<String, Integer> updates = new LinkedHashMap<>();
    private final RequestProvider requestProvider = new RequestProvider() {
        @Override
        public void getAllRequests(ZendeskCallback<List<Request>> callback) {
            List<Request> result;
            synchronized (Support.this) {
                result = ready() ? new ArrayList<>(requests) : null;
            }
            // The SDK answers later, on the main thread, after a network call; this stub calls
            // back before returning.
            answer(callback, result);
        }

        @Override
        public void getUpdatesForDevice(ZendeskCallback<RequestUpdates> callback) {
            RequestUpdates result;
            synchronized (Support.this) {
                result = ready() ? new RequestUpdates(new LinkedHashMap<>(updates)) : null;
            }
            answer(callback, result);
        }
    };
    private final ProviderStore providerStore = () -> requestProvider;

    public synchronized void init(Zendesk zendesk) {
        this.initialized = zendesk.isInitialized();
        this.zendesk = zendesk;
    }

    private boolean ready() {
        return initialized && zendesk.getIdentity() != null;
    }

    public synchronized boolean isInitialized() {
        return initialized;
    }

    /** Never null here; its provider reports errors while Support is not initialised. */
    public ProviderStore provider() {
        // The SDK returns null here before init; this stub always returns the same store.
        return providerStore;
    }

    // ---- test hooks -------------------------------------------------------------------------

    /** Test hook: adds a ticket that getAllRequests will list. */
    public synchronized void addRequest(String id, String subject) {
        requests.add(new Request());
    }

    /** Test hook: adds count unread updates to the ticket id, as getUpdatesForDevice reports them. */
    public synchronized void addRequestUpdate(String requestId, int count) {
        updates.merge(requestId, count, Integer::sum);
    }

    /** Test hook: not initialised, no tickets, no updates. */
    public synchronized void resetForTest() {
        initialized = false;
        requests.clear();
        updates.clear();
    }

    private static <T> void answer(ZendeskCallback<T> callback, T result) {
        if (result == null) {
            callback.onError(NOT_READY);
        } else {
            callback.onSuccess(result);
        }
    }
}

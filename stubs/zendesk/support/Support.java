// Stand-in for the Zendesk support SDK (not the real SDK, no server here). init(Zendesk) makes
// Support ready when that Zendesk is initialised. The request provider answers at once on the
// caller's thread from what Support holds: tickets and unread-update counts that a test adds
// (addRequest / addRequestUpdate). Before Support is ready, or without an identity, it answers
// onError with an ErrorResponse.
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

    private Zendesk zendesk;
    private boolean initialized;
    private final List<Request> requests = new ArrayList<>();
    private final Map<String, Integer> updates = new LinkedHashMap<>();
    private final ProviderStore providerStore = new ProviderStore() {
        @Override
        public RequestProvider requestProvider() {
            return requestProvider;
        }
    };
    private final RequestProvider requestProvider = new RequestProvider() {
        @Override
        public void getAllRequests(ZendeskCallback<List<Request>> callback) {
            ErrorResponse error;
            List<Request> result;
            synchronized (Support.this) {
                error = notReady();
                result = new ArrayList<>(requests);
            }
            answer(callback, error, result);
        }

        @Override
        public void getUpdatesForDevice(ZendeskCallback<RequestUpdates> callback) {
            ErrorResponse error;
            RequestUpdates result;
            synchronized (Support.this) {
                error = notReady();
                result = new RequestUpdates(updates);
            }
            answer(callback, error, result);
        }
    };

    public synchronized void init(Zendesk zendesk) {
        this.zendesk = zendesk;
        this.initialized = zendesk != null && zendesk.isInitialized();
    }

    public synchronized boolean isInitialized() {
        return initialized;
    }

    /** Never null here; its provider reports errors while Support is not initialised. */
    public ProviderStore provider() {
        return providerStore;
    }

    // ---- test hooks -------------------------------------------------------------------------

    /** Test hook: adds a ticket that getAllRequests will list; returns it. */
    public synchronized Request addRequest(String id, String subject) {
        Request request = new Request(id, subject);
        requests.add(request);
        return request;
    }

    /** Test hook: adds count unread updates to the ticket id, as getUpdatesForDevice reports them. */
    public synchronized void addRequestUpdate(String requestId, int count) {
        if (requestId == null) {
            throw new IllegalArgumentException("requestId is null");
        }
        Integer old = updates.get(requestId);
        updates.put(requestId, (old == null ? 0 : old) + count);
    }

    /** Test hook: not initialised, no tickets, no updates. */
    public synchronized void resetForTest() {
        zendesk = null;
        initialized = false;
        requests.clear();
        updates.clear();
    }

    // ---- internals --------------------------------------------------------------------------

    private ErrorResponse notReady() {
        if (!initialized || zendesk == null) {
            return new SupportError("Support SDK is not initialised");
        }
        if (zendesk.getIdentity() == null) {
            return new SupportError("No identity is set");
        }
        return null;
    }

    private static <T> void answer(ZendeskCallback<T> callback, ErrorResponse error, T result) {
        if (callback == null) {
            return;
        }
        if (error != null) {
            callback.onError(error);
        } else {
            callback.onSuccess(result);
        }
    }

    private static final class SupportError implements ErrorResponse {
        private final String reason;

        SupportError(String reason) {
            this.reason = reason;
        }

        @Override
        public String getReason() {
            return reason;
        }

        @Override
        public int getStatus() {
            return 0;
        }

        @Override
        public String toString() {
            return "ErrorResponse{status=0, reason=" + reason + "}";
        }
    }
}

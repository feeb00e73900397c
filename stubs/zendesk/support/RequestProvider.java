// Stand-in for the Zendesk support SDK (not the real SDK, no server here): reads the user's
// tickets and their unread updates from what Support holds.
package zendesk.support;

import com.zendesk.service.ZendeskCallback;

import java.util.List;

/**
 * The SDK's provider also creates tickets, reads comments and marks tickets read; this one only
 * lists.
 */
public interface RequestProvider {
    void getAllRequests(ZendeskCallback<List<Request>> callback);

    void getUpdatesForDevice(ZendeskCallback<RequestUpdates> callback);
}

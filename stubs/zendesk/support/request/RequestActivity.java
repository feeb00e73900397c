// Stand-in for the Zendesk support SDK (not the real SDK, no server here): the new-ticket screen.
// builder().withTags(...).config() makes the Configuration other screens pass on to it.
package zendesk.support.request;

import android.app.Activity;

import zendesk.configurations.Configuration;

/**
 * Empty in this stub, so no ticket form appears, whereas the real screen lets the user write and
 * submit a ticket.
 */
public class RequestActivity extends Activity {

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String[] tags = new String[0];

        /** Tags the new ticket will carry. */
        public Builder withTags(String... tags) {
            this.tags = tags;
            return this;
        }

        public Configuration config() {
            return new RequestConfiguration(tags);
        }
    }

    /** The settings for a new ticket: its tags. */
    public static final class RequestConfiguration implements Configuration {
        private final String[] tags;

        RequestConfiguration(String[] tags) {
            this.tags = tags;
        }

        public String[] getTags() {
            return tags;
        }
    }
}

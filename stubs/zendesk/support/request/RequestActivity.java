// Stand-in for the Zendesk support SDK (not the real SDK, no server here): the new-ticket screen.
// builder().withTags(...).config() makes the Configuration other screens pass on to it.
package zendesk.support.request;

import android.app.Activity;

import java.util.Arrays;

import zendesk.configurations.Configuration;

public class RequestActivity extends Activity {

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String[] tags = new String[0];

        Builder() {
        }

        /** Tags the new ticket will carry. */
        public Builder withTags(String... tags) {
            this.tags = tags == null ? new String[0] : tags.clone();
            return this;
        }

        public Configuration config() {
            return new RequestConfiguration(tags);
        }
    }

    /** The settings for a new ticket: its tags. */
    public static final class RequestConfiguration implements Configuration {
        private static final long serialVersionUID = 1L;
        private final String[] tags;

        RequestConfiguration(String[] tags) {
            this.tags = tags.clone();
        }

        public String[] getTags() {
            return tags.clone();
        }

        @Override
        public String toString() {
            return "RequestConfiguration{tags=" + Arrays.toString(tags) + "}";
        }
    }
}

// Stand-in for the Zendesk support SDK (not the real SDK, no server here): the list of the user's
// tickets. builder()...show(context, configs...) starts an Intent for this Activity class with the
// options as extras: the contact-us flag and the tags of every RequestActivity configuration given.
package zendesk.support.requestlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import zendesk.configurations.Configuration;
import zendesk.support.request.RequestActivity;

/**
 * Empty in this stub, so nothing is listed, whereas the real screen fetches and shows the user's
 * tickets.
 */
public class RequestListActivity extends Activity {
    public static final String EXTRA_CONTACT_US_BUTTON_VISIBLE =
            "zendesk.support.requestlist.EXTRA_CONTACT_US_BUTTON_VISIBLE";
    public static final String EXTRA_TAGS = "zendesk.support.requestlist.EXTRA_TAGS";

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private boolean contactUsButtonVisible = true;

        public Builder withContactUsButtonVisible(boolean visible) {
            this.contactUsButtonVisible = visible;
            return this;
        }

        public void show(Context context, Configuration... configurations) {
            List<String> tags = new ArrayList<>();
            for (Configuration c : configurations) {
                if (c instanceof RequestActivity.RequestConfiguration) {
                    Collections.addAll(tags, ((RequestActivity.RequestConfiguration) c).getTags());
                }
            }
            context.startActivity(new Intent(context, RequestListActivity.class)
                    .putExtra(EXTRA_CONTACT_US_BUTTON_VISIBLE, contactUsButtonVisible)
                    .putExtra(EXTRA_TAGS, tags.toArray(new String[0])));
        }
    }
}

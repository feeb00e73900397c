// Stand-in for the Zendesk support SDK (not the real SDK, no server here): the list of the user's
// tickets. builder()...show(context, configs...) starts an Intent for this Activity class with the
// options as extras: the contact-us flag, the configurations (Serializable ArrayList) and, for
// convenience, the tags of every RequestActivity configuration among them.
package zendesk.support.requestlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import zendesk.configurations.Configuration;
import zendesk.support.request.RequestActivity;

public class RequestListActivity extends Activity {
    public static final String EXTRA_CONTACT_US_BUTTON_VISIBLE =
            "zendesk.support.requestlist.EXTRA_CONTACT_US_BUTTON_VISIBLE";
    public static final String EXTRA_CONFIGURATIONS = "zendesk.support.requestlist.EXTRA_CONFIGURATIONS";
    public static final String EXTRA_TAGS = "zendesk.support.requestlist.EXTRA_TAGS";

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private boolean contactUsButtonVisible = true;

        Builder() {
        }

        public Builder withContactUsButtonVisible(boolean visible) {
            this.contactUsButtonVisible = visible;
            return this;
        }

        /** The Intent show() starts. */
        public Intent intent(Context context, Configuration... configurations) {
            if (context == null) {
                throw new IllegalArgumentException("context is null");
            }
            ArrayList<Configuration> configs = new ArrayList<>();
            List<String> tags = new ArrayList<>();
            if (configurations != null) {
                for (Configuration c : configurations) {
                    if (c == null) {
                        continue;
                    }
                    configs.add(c);
                    if (c instanceof RequestActivity.RequestConfiguration) {
                        for (String tag : ((RequestActivity.RequestConfiguration) c).getTags()) {
                            tags.add(tag);
                        }
                    }
                }
            }
            Intent intent = new Intent(context, RequestListActivity.class);
            intent.putExtra(EXTRA_CONTACT_US_BUTTON_VISIBLE, contactUsButtonVisible);
            intent.putExtra(EXTRA_CONFIGURATIONS, configs);
            intent.putExtra(EXTRA_TAGS, tags.toArray(new String[0]));
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            return intent;
        }

        public void show(Context context, Configuration... configurations) {
            context.startActivity(intent(context, configurations));
        }
    }
}

// Stand-in for the Zendesk support SDK (not the real SDK, no server here): the help centre
// screen. builder()...show(context) starts an Intent for this Activity class with the chosen
// options as extras (EXTRA_* below).
package zendesk.support.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * The Activity body is empty in this stub, so nothing is shown, whereas the real help centre
 * screen loads and lists articles.
 */
public class HelpCenterActivity extends Activity {
    public static final String EXTRA_CATEGORY_IDS = "zendesk.support.guide.EXTRA_CATEGORY_IDS";
    public static final String EXTRA_CONTACT_US_BUTTON_VISIBLE =
            "zendesk.support.guide.EXTRA_CONTACT_US_BUTTON_VISIBLE";

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private long[] categoryIds = new long[0];
        private boolean contactUsButtonVisible = true;

        /** Show only the articles of these categories. */
        public Builder withArticlesForCategoryIds(long... ids) {
            this.categoryIds = ids;
            return this;
        }

        public Builder withContactUsButtonVisible(boolean visible) {
            this.contactUsButtonVisible = visible;
            return this;
        }

        public void show(Context context) {
            context.startActivity(new Intent(context, HelpCenterActivity.class)
                    .putExtra(EXTRA_CATEGORY_IDS, categoryIds)
                    .putExtra(EXTRA_CONTACT_US_BUTTON_VISIBLE, contactUsButtonVisible));
        }
    }
}

package mine.ui.activity;

import com.welnetra.common.ui.activity.BrowserActivity;

/**
 * The older Me tab's collected goods: the web shop's collect page (its "intent_string" URL), in the
 * app's browser page.
 */
public class CollectBrowserActivity extends BrowserActivity {
}

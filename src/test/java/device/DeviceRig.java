package device;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welnetra.common.home.HomeRig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Finding and using the older device screens' controls by what they show. */
final class DeviceRig {

    private DeviceRig() {
    }

    /** The shown view whose text (or description) is text. */
    static View shown(Activity activity, String text) {
        View v = find(activity.getWindow().getDecorView(), text, false);
        assertNotNull("nothing shows " + text, v);
        return v;
    }

    /** Taps what shows text as a finger would: the nearest view that takes clicks. */
    static void tap(Activity activity, String text) {
        HomeRig.tap(HomeRig.shownRow(shown(activity, text)));
    }

    /** Taps what shows text within a dialog's (or any) view tree. */
    static void tap(View root, String text) {
        View v = find(root, text, false);
        assertNotNull("nothing shows " + text, v);
        HomeRig.tap(HomeRig.shownRow(v));
    }

    /** Types into the shown field whose hint is hint. */
    static void type(Activity activity, String hint, String text) {
        View field = find(activity.getWindow().getDecorView(), hint, true);
        assertNotNull("no field " + hint, field);
        ((EditText) field).setText(text);
    }

    /** The screen an activity started (it must be the class given), opened as the host would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        HomeRig.awaitOnMain(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return HomeRig.open(type, intent);
    }

    /** The first shown view with the text or description (a field: with the hint), depth first. */
    private static View find(View view, String text, boolean field) {
        if (!view.isShown()) return null;
        if (field) {
            if (view instanceof EditText && ((EditText) view).getHint() != null && text.contentEquals(((EditText) view).getHint())) return view;
        } else if (view instanceof TextView && text.contentEquals(((TextView) view).getText())
                || text.contentEquals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View hit = find(group.getChildAt(i), text, field);
                if (hit != null) return hit;
            }
        }
        return null;
    }
}

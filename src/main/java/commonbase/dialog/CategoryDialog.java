/*
 * Builds a single-choice list dialog from the category names. It pre-checks the entry whose name
 * equals the current one, and hands the tapped category to the listener after closing the dialog.
 */
package commonbase.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.selvomex.live.bean.GoodBean;

import java.util.List;

/** Picks one category (goods category or store type) from a list; the current one is checked. */
public class CategoryDialog {

    public interface OnCategorySelected {
        void onSelected(GoodBean category);
    }

    private final AlertDialog.Builder builder;

    public CategoryDialog(Context context, List<GoodBean> categories, GoodBean current, OnCategorySelected listener) {
        String[] names = new String[categories.size()];
        // -1 leaves no entry checked when current is null or no name matches; with duplicate names
        // the last match wins because the loop keeps going.
        int checked = -1;
        for (int i = 0; i < names.length; i++) {
            names[i] = categories.get(i).getName();
            if (current != null && names[i] != null && names[i].equals(current.getName())) checked = i;
        }
        builder = new AlertDialog.Builder(context).setSingleChoiceItems(names, checked, (dialog, which) -> {
            dialog.dismiss();
            listener.onSelected(categories.get(which));
        });
    }

    public void show() {
        builder.show();
    }
}

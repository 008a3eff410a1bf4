/*
 * Starts the multi-image selector for a result as soon as it is created. When the selector
 * returns, it copies the picked paths into ImageSelectCache and finishes. maxCount is static, so
 * setMaxCount must be called before this activity starts, and the value also holds for every later
 * start.
 */
package mall.imageloader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * The older album pick: asks the image selector for up to the maximum less the pictures the caller
 * already has ("intent_string"), and leaves the picked paths in ImageSelectCache.
 */
public class ImageListActivity extends Activity {
    /**
     * Shared by every instance; it stays 9 until setMaxCount changes it.
     */
    private static int maxCount = 9;

    public static void setMaxCount(int count) {
        maxCount = count;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // At least one picture can always be picked. With maxCount 9 and 4 already held, the
        // selector allows 5; with 9 or more held, it still allows 1.
        int left = Math.max(1, maxCount - getIntent().getIntExtra("intent_string", 0));
        startActivityForResult(new Intent(this, MultiImageSelectorActivity.class)
                .putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, 1)
                .putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, left), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled selector may return no Intent, so data is checked before the list is read.
        List<String> picked = data == null ? null : data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
        if (resultCode == RESULT_OK && picked != null && !picked.isEmpty()) {
            // The cache is replaced only when something was picked; a cancel or an empty pick
            // keeps the previous paths.
            ImageSelectCache.selectedPaths.clear();
            ImageSelectCache.selectedPaths.addAll(picked);
            setResult(RESULT_OK);
        }
        // Finishes in every case, so the caller gets RESULT_CANCELED unless paths were stored.
        finish();
    }
}

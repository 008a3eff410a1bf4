/*
 * Adapts map items to rows built from the adapter_voice layout; convert sets no view, so each row
 * shows the layout's own content, whatever the item holds.
 */
package com.welnetra.common.adapter;

import android.app.Activity;

import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.recycler.UniversalRecyclerAdapter;
import com.welnetra.common.R;

import java.util.Map;

public class VoiceAdapter extends UniversalRecyclerAdapter<Map<String, Object>> {
    /**
     * Host activity, whose resources the constructor reads.
     */
    private Activity activity;

    public VoiceAdapter(Activity activity, String temperatureUnit) {
        super(activity, R.layout.adapter_voice);
        this.activity = activity;
        activity.getResources().getStringArray(R.array.week);
    }

    @Override
    protected void convert(ItemViewHolder holder, Map<String, Object> item, final int position) {

    }

    public interface OnVoiceListener {
    }

    public void setListener(OnVoiceListener listener) {
    }
}

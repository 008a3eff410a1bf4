package commonbase.adapter;

import android.content.Context;

import com.norbenia.projectframe.holder.ItemViewHolder;
import com.norbenia.projectframe.holder.list.UniversalListAdapter;
import com.lanmenex.commonbase.R;
import com.welnetra.common.widget.EmptyLayout;

import java.util.Map;

/**
 * The one row a UniversalListView shows when it has nothing to list: the empty view of the
 * EmptyLayout.EmptyType under "Type" (EmptyAdapter's row, for a ListView).
 */
public class EmptyListAdapter extends UniversalListAdapter<Map<String, Object>> {

    public EmptyListAdapter(Context context) {
        super(context, R.layout.list_empty_adapte);
    }

    @Override
    protected void convert(ItemViewHolder holder, Map<String, Object> item) {
        EmptyLayout emptyLayout = holder.getView(R.id.emptyItemLayout);
        emptyLayout.setType((EmptyLayout.EmptyType) item.get("Type"));
    }
}

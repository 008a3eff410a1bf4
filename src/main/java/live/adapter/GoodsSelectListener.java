package live.adapter;

import com.selvomex.live.bean.Goods;

import java.util.ArrayList;

/** Told of the goods ticked in a goods picker. */
public interface GoodsSelectListener {
    void onSelectChanged(ArrayList<Goods> goods);
}

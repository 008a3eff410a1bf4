/*
 * Lists the city names from CityUtil in a plain ListView; tapping one returns RESULT_OK with that
 * CityInfo under "picked_city" and closes the screen.
 */
package live.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

import commonbase.bean.CityInfo;
import commonbase.data.CityUtil;

/** Picks the city the store page shows; answers it as "picked_city". */
public class CityActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<CityInfo> cities = CityUtil.getInstance(this).getCities();
        String[] names = new String[cities.size()];
        // names follows the order of cities, so a tapped position indexes straight back into
        // cities.
        for (int i = 0; i < names.length; i++) names[i] = cities.get(i).getName();
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The CityInfo object itself is put in the Intent; FindItemTabFragment reads it back
            // with getSerializable.
            setResult(RESULT_OK, new Intent().putExtra("picked_city", cities.get(position)));
            finish();
        });
        setContentView(list);
    }
}

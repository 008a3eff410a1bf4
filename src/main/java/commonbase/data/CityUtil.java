package commonbase.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import commonbase.bean.CityInfo;

/** The cities a store search can be narrowed to, with the map's city codes. */
public class CityUtil {
    private static CityUtil instance;
    private final List<CityInfo> cities = new ArrayList<>();

    private CityUtil() {
        add("Beijing", "131");
        add("Shanghai", "289");
        add("Guangzhou", "257");
        add("Shenzhen", "340");
    }

    private void add(String name, String code) {
        CityInfo city = new CityInfo();
        city.setName(name);
        city.setCode(code);
        cities.add(city);
    }

    public static synchronized CityUtil getInstance(Context context) {
        if (instance == null) instance = new CityUtil();
        return instance;
    }

    public List<CityInfo> getCities() { return cities; }

    /** The city of that name (a trailing "市" ignored), or an empty one. */
    public CityInfo findByName(String name) {
        for (CityInfo city : cities) {
            if (name != null && city.getName().equals(name.replaceFirst("市$", ""))) return city;
        }
        return new CityInfo();
    }
}

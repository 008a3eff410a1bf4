package mall.data;

import java.io.Serializable;

/**
 * A store's address as the address and map screens pass it on: the map's address, area, city code,
 * position, the picked place's name and the typed detail line.
 */
public class StoreAddress implements Serializable {
    public String address;
    public String province;
    public String city;
    public String cityCode;
    public String district;
    public String lat;
    public String lon;
    public String description;
    public String fromAddress;
    public String addressLL;
}

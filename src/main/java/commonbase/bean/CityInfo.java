package commonbase.bean;

import java.io.Serializable;

/** A city: name, the map's city code and a position in it. */
public class CityInfo implements Serializable {
    private String name;
    private String code;
    private double lat;
    private double lon;

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getCode() { return code; }

    public void setCode(String code) { this.code = code; }

    public void setLat(double lat) { this.lat = lat; }

    public void setLon(double lon) { this.lon = lon; }
}

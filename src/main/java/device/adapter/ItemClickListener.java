package device.adapter;

import java.util.Map;

/** A row of an older device list was tapped. */
public interface ItemClickListener {
    void onClick(Map<String, Object> item);
}

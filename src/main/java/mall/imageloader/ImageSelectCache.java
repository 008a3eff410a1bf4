package mall.imageloader;

import java.util.ArrayList;
import java.util.List;

/** The paths the last album pick chose; the screen that asked reads and clears them. */
public class ImageSelectCache {
    public static final List<String> selectedPaths = new ArrayList<>();
}

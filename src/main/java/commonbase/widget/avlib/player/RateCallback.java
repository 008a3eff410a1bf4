package commonbase.widget.avlib.player;

import com.galsania.avlib.widget.VideoDefinition;

/** How a change of the stream's definition (rate) went, for the older device page. */
public interface RateCallback {

    void onRateApplied(VideoDefinition definition);

    void onRateFailed(VideoDefinition definition);
}

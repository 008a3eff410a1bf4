package commonbase.widget.avlib.player;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

class BaseVideoPlayer$3 implements Animation.AnimationListener {
    final BaseVideoPlayer player;
    final ImageView view;

    BaseVideoPlayer$3(BaseVideoPlayer player, ImageView view) {
        this.player = player;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Hides the thumbnail; without this it would reappear at full size when the animation
        // ends.
        view.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}

// Stand-in for the Umeng share / social login SDK (com.umeng.socialize): shares and logs in through the platform apps installed here.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.ShareBoardConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One share: the media, the platform and the listener. share() sends it to the platform's app
 * with ACTION_SEND; open() first lets the user pick a platform from a share board.
 */
public class ShareAction {
    private final Activity activity;
    private BaseMediaObject media;
    private SHARE_MEDIA platform;
    private List<SHARE_MEDIA> displayList = new ArrayList<>();
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(BaseMediaObject media) {
        this.media = media;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        this.displayList = new ArrayList<>(Arrays.asList(platforms));
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    /** Sends the media to the platform's app; onError when no platform or app is there. */
    public void share() {
        SHARE_MEDIA target = platform;
        if (listener != null) {
            listener.onStart(target);
        }
        if (target == null || media == null) {
            fail(target, "nothing to share: platform " + target + ", media " + media);
            return;
        }
        if (!UMShareAPI.isInstalled(activity, target)) {
            fail(target, "2008: " + target + " app is not installed (" + target.getAppPackage() + ")");
            return;
        }
        // Unlike the Umeng SDK, which passes a share to each platform's own SDK, this stub sends a
        // plain ACTION_SEND intent to the platform app's package. The app's activity result then
        // reaches UMShareAPI.onActivityResult, which calls onResult or onCancel.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(target.getAppPackage());
        StringBuilder text = new StringBuilder();
        if (media.getTitle() != null) {
            text.append(media.getTitle()).append('\n');
        }
        if (media.getDescription() != null) {
            text.append(media.getDescription()).append('\n');
        }
        if (media instanceof UMImage) {
            intent.setType("image/*");
            if (media.toUrl() != null) {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(media.toUrl()));
            }
        } else {
            intent.setType("text/plain");
            if (media.toUrl() != null) {
                text.append(media.toUrl());
            }
        }
        intent.putExtra(Intent.EXTRA_TEXT, text.toString().trim());
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            fail(target, target + " app cannot receive a share");
            return;
        }
        UMShareAPI api = UMShareAPI.get(activity);
        api.sharePlatform = target;
        api.shareListener = listener;
        activity.startActivityForResult(intent, UMShareAPI.REQUEST_SHARE);
    }

    /** Shows the share board with the display list (or the chosen platform) and shares the pick. */
    public void open() {
        open(null);
    }

    public void open(ShareBoardConfig config) {
        final List<SHARE_MEDIA> choices = new ArrayList<>(displayList);
        if (choices.isEmpty() && platform != null) {
            choices.add(platform);
        }
        String[] names = new String[choices.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = choices.get(i).name();
        }
        // This stub lists the platforms in a plain AlertDialog, where the Umeng SDK shows its own
        // share board panel. It reads only the title and cancel settings of the config.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setItems(names, (dialog, which) -> {
                    platform = choices.get(which);
                    share();
                });
        if (config != null && config.titleVisible && config.titleText != null) {
            builder.setTitle(config.titleText);
        }
        if (config == null || config.cancelVisible) {
            builder.setNegativeButton(config != null && config.cancelText != null ? config.cancelText : "Cancel",
                    (dialog, which) -> {
                        if (listener != null) {
                            listener.onCancel(platform);
                        }
                    });
        }
        builder.show();
    }

    private void fail(SHARE_MEDIA target, String message) {
        if (listener != null) {
            listener.onError(target, new Throwable(message));
        }
    }
}

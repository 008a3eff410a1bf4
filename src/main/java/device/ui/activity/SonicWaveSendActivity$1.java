package device.ui.activity;

import device.R;

import voice.encoder.VoicePlayer;
import voice.encoder.VoicePlayerListener;

class SonicWaveSendActivity$1 implements VoicePlayerListener {
    final SonicWaveSendActivity activity;

    SonicWaveSendActivity$1(SonicWaveSendActivity sonicWaveSendActivity) {
        activity = sonicWaveSendActivity;
    }

    @Override
    public void onPlayStart(VoicePlayer voicePlayer) {
        activity.runOnUiThread(() -> {
            activity.viewHolder.setVisible(R.id.SonicWare_Send, false);
            activity.viewHolder.setVisible(R.id.SonicWare_GV, true);
            activity.viewHolder.setEnabled(R.id.SonicWare_Next, false);
        });
    }

    @Override
    public void onPlayEnd(VoicePlayer voicePlayer) {
        activity.runOnUiThread(() -> {
            activity.viewHolder.setText(R.id.hintTv1, activity.getString(R.string.SonicWareSend_Text_3));
            activity.viewHolder.setText(R.id.hintTv2, activity.getString(R.string.SonicWareSend_Text_4));
            activity.viewHolder.setVisible(R.id.SonicWare_Send, true);
            activity.viewHolder.setVisible(R.id.SonicWare_GV, false);
            activity.viewHolder.setEnabled(R.id.SonicWare_Next, true);
        });
    }
}

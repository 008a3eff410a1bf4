/*
 * Builds a dialog with a text box taking all spare width beside a Send button. A tap on Send trims
 * the text, hands it to the listener set with setOnSendListener, and empties the box.
 */
package live.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/** The chat input of a live: a text box and a send button; the text goes to the listener. */
public class InputDialog extends Dialog {

    private final EditText input;
    private GoodsListListener listener;

    public InputDialog(Context context, int theme) {
        super(context, theme);
        LinearLayout root = new LinearLayout(context);
        input = new EditText(context);
        input.setHint("Say something");
        Button send = new Button(context);
        send.setText("Send");
        send.setOnClickListener(v -> {
            String text = input.getText().toString().trim();
            // Blank text, or no listener yet, sends nothing and leaves the box as it is.
            if (text.isEmpty() || listener == null) return;
            listener.onSendMessage(text);
            // The box is emptied only after a send and the dialog stays open for the next message;
            // hideDialog closes it.
            input.setText("");
        });
        root.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(send);
        setContentView(root);
    }

    public void setOnSendListener(GoodsListListener listener) { this.listener = listener; }

    public void hideDialog() { dismiss(); }
}

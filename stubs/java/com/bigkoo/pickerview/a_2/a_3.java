// Stand-in for Android-PickerView (com.bigkoo.pickerview): a date/time picker dialog built from the platform pickers.
package com.bigkoo.pickerview.a_2;

import android.content.Context;

import com.bigkoo.pickerview.view.TimePickerView;

/** Builder of a time picker (TimePickerBuilder): M text colour, L button colour, N type, K build. */
public class a_3 {
    final Context context;
    final b_2 listener;
    int textColor = 0xFF000000;
    int buttonColor = 0xFF000000;
    c_2 type = c_2.ALL;

    public a_3(Context context, b_2 listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Colour of the picked values. */
    public a_3 M(int color) {
        this.textColor = color;
        return this;
    }

    /** Colour of the confirm / cancel buttons. */
    public a_3 L(int color) {
        this.buttonColor = color;
        return this;
    }

    /** Fields shown. */
    public a_3 N(c_2 type) {
        this.type = type;
        return this;
    }

    /** Builds the picker. */
    public TimePickerView K() {
        return new TimePickerView(context, listener, type, buttonColor);
    }
}

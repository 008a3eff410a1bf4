// Stand-in for Android-PickerView (com.bigkoo.pickerview): a date/time picker dialog built from the platform pickers.
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

/** Builder of a time picker: M text colour, L button colour, setType, build. */
public class TimePickerBuilder {
    final Context context;
    final OnTimeSelectListener listener;
    int textColor = 0xFF000000;
    int buttonColor = 0xFF000000;
    TimePickerView.Type type = TimePickerView.Type.ALL;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Colour of the picked values. */
    public TimePickerBuilder M(int color) {
        this.textColor = color;
        return this;
    }

    /** Colour of the confirm / cancel buttons. */
    public TimePickerBuilder L(int color) {
        this.buttonColor = color;
        return this;
    }

    /** Fields shown. */
    public TimePickerBuilder setType(TimePickerView.Type type) {
        this.type = type;
        return this;
    }

    /** Builds the picker. */
    public TimePickerView build() {
        return new TimePickerView(context, listener, type, buttonColor);
    }
}

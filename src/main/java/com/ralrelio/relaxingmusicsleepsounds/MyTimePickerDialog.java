/*
 * Shows a dialog with hour and minute number pickers and a set button, passes the picked values to
 * an OnTimeSetListener, and then dismisses itself. The constructors store the starting hour and
 * minute. onCreate builds the views, applies the Lato-Black asset font and loads those values into
 * the pickers. setTitle writes to the title view when it exists and also stores the text, so
 * onCreate can apply it later.
 */
package com.ralrelio.relaxingmusicsleepsounds;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.shawnlin.numberpicker.NumberPicker;

public class MyTimePickerDialog extends Dialog {

    public interface OnTimeSetListener {
        /**
         * @param hour the hour that was set
         * @param minute the minute that was set
         */
        void onTimeSet(int hour, int minute);
    }

    private OnTimeSetListener listener;
    private NumberPicker hourPicker, minutePicker;
    private int hour, minute;

    Context context= null;
    /**
     * Title text that onCreate puts on the title view; it stays empty until setTitle is called.
     */
    private String title= "";

    public MyTimePickerDialog(@NonNull Context context, @NonNull OnTimeSetListener listener, int hour, int minutes) {
        super(context, R.style.transparentDialogTheme);
        this.context= context;
        this.listener = listener;
        this.hour = hour;
        this.minute = minutes;
    }

    public MyTimePickerDialog(@NonNull Context context, @NonNull OnTimeSetListener listener, int hour, int minutes, String title) {
        super(context, R.style.baseDialogTheme);
        this.context= context;
        this.listener = listener;
        this.hour = hour;
        this.minute = minutes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The context is cast to Activity to get its layout inflater, so the dialog must be built
        // with an Activity context, or this cast throws ClassCastException.
        Activity a = (Activity)context;
        setContentView(a.getLayoutInflater().inflate(R.layout.timer_picker_dlg, null));

        // The font is loaded from the app's assets each time onCreate runs.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "Lato-Black.ttf" );

        TextView h= (TextView)findViewById(R.id.hr);
        h.setTypeface(typeface);
        TextView m= (TextView)findViewById(R.id.min);
        m.setTypeface(typeface);

        TextView titleTW= (TextView)findViewById(R.id.time_picker_title);
        titleTW.setTypeface(typeface);
        titleTW.setText(title);

        hourPicker = (NumberPicker) findViewById(R.id.number_picker_hr);
        hourPicker.setTypeface(typeface);
        // Starts the pickers at the hour and minute passed to the constructor.
        hourPicker.setValue(this.hour);

        minutePicker = (NumberPicker) findViewById(R.id.number_picker_min);
        minutePicker.setTypeface(typeface);
        minutePicker.setValue(this.minute);

        Button btn = (Button)findViewById(R.id.promptDlgButtonSet);
        btn.setTypeface(typeface);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pickers are read when the button is pressed, so the listener receives
                // whatever the user scrolled to. The dialog closes whether or not a listener is
                // set.
                if(MyTimePickerDialog.this.listener!=null) MyTimePickerDialog.this.listener.onTimeSet(
                        hourPicker.getValue(), minutePicker.getValue());
                MyTimePickerDialog.this.dismiss();
            }
        });
    }

    @Override
    public void setTitle(@Nullable CharSequence title) {

        // Before onCreate has built the views the lookup can find nothing; the stored text is then
        // applied when onCreate runs.
        TextView titleTW= (TextView)findViewById(R.id.time_picker_title);
        if(titleTW!=null) titleTW.setText( title );
        // A null title is stored as empty text.
        this.title = (title != null) ? title.toString() : "";
    }

}

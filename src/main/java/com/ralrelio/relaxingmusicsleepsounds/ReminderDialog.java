/*
 * Shows and edits the bedtime reminder: an on/off switch, seven weekday toggles and a time of day.
 * onCreate reads the stored settings, and updateView inflates the layout, then binds the values
 * into the views. Day views keep their state in the view's selected flag, while the chosen time
 * lives in hourOfDay and minute. The confirm view writes everything to "RMpreferences", then
 * enables the reminder receiver and schedules its next alarm or disables the receiver, shows a
 * toast and closes. The context must be an Activity, and a BaseActivity for the toasts, since it
 * is cast to both.
 */
package com.ralrelio.relaxingmusicsleepsounds;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;

import java.util.Calendar;

/**
 * Stores the Context so it can reach preferences, assets, strings and the owning Activity.
 */
public class ReminderDialog extends Dialog {
	private Context context = null;

	SwitchCompat reminderSwitch;
	TextView mondayView;
	TextView tuesdayView;
	TextView wednesdayView;
    TextView thursdayView;
    TextView fridayView;
    TextView saturdayView;
    TextView sundayView;
	TextView timeView;
    LinearLayout setTimeLayout;
    AppCompatImageView bedSetTimeView;
    AppCompatImageView selectView;

	int hourOfDay = 0;
	int minute = 0;
	
	public ReminderDialog(Context context) {

		super(context, R.style.quitDialogTheme);
		this.context = context;
	}
	
	/**
	 * Days and time controls follow the switch, but selectView stays enabled so the choice can
	 * still be confirmed while the switch is off.
	 */
	private void updateEnabledState() {
		boolean enabled = reminderSwitch.isChecked();
		mondayView.setEnabled(enabled);
		tuesdayView.setEnabled(enabled);
		wednesdayView.setEnabled(enabled);
        thursdayView.setEnabled(enabled);
        fridayView.setEnabled(enabled);
        saturdayView.setEnabled(enabled);
        sundayView.setEnabled(enabled);
        setTimeLayout.setEnabled(enabled);
        bedSetTimeView.setEnabled(enabled);
		timeView.setEnabled(enabled);
        selectView.setEnabled(true);
	}

	/**
	 * Zero-pads both parts: hour 7, minute 5 becomes "07:05".
	 */
	private String formatTime() {
		return String.format("%02d:%02d", hourOfDay, minute);
	}
	
	/**
	 * Must run after setContentView, because findViewById searches the current content; updateView
	 * keeps that order.
	 */
	private void initViews(ReminderSettingsHolder holder) {
		this.reminderSwitch = (SwitchCompat) findViewById(R.id.reminder_switch);
		// Flipping the switch at once greys out or re-enables the day and time controls.
		reminderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				updateEnabledState();
			}
		});

		this.mondayView = (TextView) findViewById(R.id.reminder_day_1);
        mondayView.setOnClickListener(clickListener);
		this.tuesdayView = (TextView) findViewById(R.id.reminder_day_2);
        tuesdayView.setOnClickListener(clickListener);
		this.wednesdayView = (TextView) findViewById(R.id.reminder_day_3);
        wednesdayView.setOnClickListener(clickListener);
		this.thursdayView = (TextView) findViewById(R.id.reminder_day_4);
        thursdayView.setOnClickListener(clickListener);
		this.fridayView = (TextView) findViewById(R.id.reminder_day_5);
        fridayView.setOnClickListener(clickListener);
		this.saturdayView = (TextView) findViewById(R.id.reminder_day_6);
        saturdayView.setOnClickListener(clickListener);
		this.sundayView = (TextView) findViewById(R.id.reminder_day_7);
        sundayView.setOnClickListener(clickListener);

        this.setTimeLayout = (LinearLayout) findViewById(R.id.reminder_set_time_layout);
        setTimeLayout.setOnClickListener(clickListener);
        this.bedSetTimeView = (AppCompatImageView) findViewById(R.id.bed_remind_set_time_view);
        bedSetTimeView.setOnClickListener(clickListener);

        this.selectView = (AppCompatImageView) findViewById(R.id.reminder_select);
        selectView.setOnClickListener(clickListener);

		this.timeView = (TextView) findViewById(R.id.reminder_time);
        timeView.setOnClickListener(clickListener);
        
		// The font is loaded from the assets folder on each call.
		Typeface typeface = Typeface.createFromAsset(this.context.getAssets(), "Lato-Black.ttf");
		
		// Apply the font to all text views.
		((TextView) findViewById(R.id.reminder_time)).setTypeface(typeface);
		((TextView) findViewById(R.id.reminder_title)).setTypeface(typeface);
		((TextView) findViewById(R.id.reminder_time_title)).setTypeface(typeface);
		((TextView) findViewById(R.id.reminder_repeat)).setTypeface(typeface);
		((TextView) findViewById(R.id.reminder_day_1)).setTypeface(typeface);
		((TextView) findViewById(R.id.reminder_day_2)).setTypeface(typeface);
		((TextView) findViewById(R.id.reminder_day_3)).setTypeface(typeface);
		((TextView) findViewById(R.id.reminder_day_4)).setTypeface(typeface);
		((TextView) findViewById(R.id.reminder_day_5)).setTypeface(typeface);
		((TextView) findViewById(R.id.reminder_day_6)).setTypeface(typeface);
		((TextView) findViewById(R.id.reminder_day_7)).setTypeface(typeface);
				
		// The values are bound last, when every view field has been found.
		bindHolder(holder);
	}
	
	/**
	 * Assigned at construction, so it already exists when initViews attaches it to the views.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View clickedView) {
			// Each day view toggles its own selected flag, and that flag is what saveSettings
			// later reads.
			switch (clickedView.getId()) {
			case R.id.reminder_day_1:
				mondayView.setSelected(!mondayView.isSelected());
				break;
			case R.id.reminder_day_2:
				tuesdayView.setSelected(!tuesdayView.isSelected());
				break;
			case R.id.reminder_day_3:
				wednesdayView.setSelected(!wednesdayView.isSelected());
				break;
			case R.id.reminder_day_4:
                thursdayView.setSelected(!thursdayView.isSelected());
				break;
			case R.id.reminder_day_5:
                fridayView.setSelected(!fridayView.isSelected());
				break;
			case R.id.reminder_day_6:
                saturdayView.setSelected(!saturdayView.isSelected());
				break;
			case R.id.reminder_day_7:
                sundayView.setSelected(!sundayView.isSelected());
				break;
			case R.id.reminder_set_time_layout:
            case R.id.bed_remind_set_time_view:
            case R.id.reminder_time:
				showTimePicker();
				break;
            case R.id.reminder_select:
                saveSettings();
                // saveSettings has already committed synchronously, so preferences hold the new
                // values before the receiver methods run.
                if (ReminderDialog.this.reminderSwitch.isChecked()) {
                    ReminderBroadcastReceiver.enableReceiver(ReminderDialog.this.context);
                    ReminderBroadcastReceiver.setNextAlarm(ReminderDialog.this.context);
                    ((BaseActivity) ReminderDialog.this.context).toastBottom(context.getString(R.string.set_successfully), (byte) 2);
                } else {
                    ReminderBroadcastReceiver.disableReceiver(ReminderDialog.this.context);
                    ((BaseActivity) ReminderDialog.this.context).toastBottom(context.getString(R.string.off), (byte) 3);
                }
                // The dialog closes whichever way the switch is set.
                dismiss();
                break;
			}
		}
	};
	
	/**
	 * Time fields are set before formatTime runs, and the enabled state is applied last so it
	 * reflects the switch just set.
	 */
	private void bindHolder(ReminderSettingsHolder holder) {
		reminderSwitch.setChecked(holder.switchOnOff);
		mondayView.setSelected(holder.Mo);
		tuesdayView.setSelected(holder.Tu);
		wednesdayView.setSelected(holder.We);
		thursdayView.setSelected(holder.Th);
		fridayView.setSelected(holder.Fr);
		saturdayView.setSelected(holder.Sa);
		sundayView.setSelected(holder.Su);
		hourOfDay = holder.hourOfDay;
		minute = holder.minute;
        selectView.setSelected(true);

		timeView.setText(formatTime());
		updateEnabledState();
	}
	
	/**
	 * Writes the switch, seven day flags, time and one-shot target; returns the commit() result.
	 */
	private boolean saveSettings() {
		SharedPreferences mPrefs = this.context.getSharedPreferences("RMpreferences", 0);
    	SharedPreferences.Editor mPrefsEditor = mPrefs.edit();
    	
    	// Remains 0 whenever any repeat day is selected.
    	long futureOneShot = 0;
    	
    	// No repeat day selected: schedule a one-shot reminder at the next occurrence of the chosen time
    	if( !this.mondayView.isSelected() && !this.tuesdayView.isSelected() && !this.wednesdayView.isSelected() && !this.thursdayView.isSelected() &&
    			!this.fridayView.isSelected() && !this.saturdayView.isSelected() && !this.sundayView.isSelected()) {
        	Calendar targetCalendar = Calendar.getInstance();
        	long currentTimeInMillis = System.currentTimeMillis();
        	targetCalendar.setTimeInMillis(currentTimeInMillis);
        	targetCalendar.set(Calendar.SECOND, 0);
        	targetCalendar.set(Calendar.MILLISECOND, 0);
        	targetCalendar.set(Calendar.HOUR_OF_DAY, this.hourOfDay);
        	targetCalendar.set(Calendar.MINUTE, this.minute);
        	futureOneShot = targetCalendar.getTimeInMillis();
        	// A time already passed today moves to tomorrow: at 22:30, choosing 07:00 gives today
        	// 07:00, which is not after now, so one day is added. Choosing the current minute also
        	// moves to tomorrow, because seconds are zeroed.
        	if( futureOneShot <= currentTimeInMillis ) {
        		futureOneShot += ReminderSettingsHolder.ONE_DAY_IN_MILLIS; 
        	}
    	}
    	
    	mPrefsEditor.putBoolean("switchOnOff", this.reminderSwitch.isChecked());
    	mPrefsEditor.putBoolean("Mo", this.mondayView.isSelected());
    	mPrefsEditor.putBoolean("Tu", this.tuesdayView.isSelected());
    	mPrefsEditor.putBoolean("We", this.wednesdayView.isSelected());
    	mPrefsEditor.putBoolean("Th", this.thursdayView.isSelected());
    	mPrefsEditor.putBoolean("Fr", this.fridayView.isSelected());
    	mPrefsEditor.putBoolean("Sa", this.saturdayView.isSelected());
    	mPrefsEditor.putBoolean("Su", this.sundayView.isSelected());
    	mPrefsEditor.putInt("hourOfDay", this.hourOfDay);
    	mPrefsEditor.putInt("minute", this.minute);
    	mPrefsEditor.putLong("oneShot", futureOneShot);
    	
    	return mPrefsEditor.commit();
	}
	
	/**
	 * The listener updates both the fields and the label, so a confirmed pick is visible before
	 * saving.
	 */
	private void showTimePicker() {
		MyTimePickerDialog.OnTimeSetListener callBack = new MyTimePickerDialog.OnTimeSetListener() {
			
			@Override
			public void onTimeSet(int hourOfDay, int minute) {
				ReminderDialog.this.hourOfDay = hourOfDay;
				ReminderDialog.this.minute = minute;
				ReminderDialog.this.timeView.setText(formatTime());
			}
		};
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		
		MyTimePickerDialog dialog = new MyTimePickerDialog(this.context, callBack, hourOfDay, minute, null);
		
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
			}
		});
		dialog.setTitle(this.context.getString(R.string.reminder_time));
		dialog.setOwnerActivity((Activity) this.context);
		dialog.show();
		
		// The button is looked up after show(), when the dialog's content has been created.
		Button btn = (Button) dialog.findViewById(R.id.promptDlgButtonSet);
		btn.setText(this.context.getString(R.string.buttonOK));

	}
	
	/**
	 * Snapshot of the current on-screen state; oneShotInMillis is left at its default of 0.
	 */
	private ReminderSettingsHolder buildHolderFromViews() {
		ReminderSettingsHolder res = new ReminderSettingsHolder();
		
		res.switchOnOff = this.reminderSwitch.isChecked();
		res.Mo = this.mondayView.isSelected();
		res.Tu = this.tuesdayView.isSelected();
		res.We = this.wednesdayView.isSelected();
		res.Th = this.thursdayView.isSelected();
		res.Fr = this.fridayView.isSelected();
		res.Sa = this.saturdayView.isSelected();
		res.Su = this.sundayView.isSelected();
		res.hourOfDay = hourOfDay;
		res.minute = minute;
		
		return res;
	}
	
	/**
	 * Keys missing from preferences fall back to the holder's own field defaults, so a first run
	 * gets those values.
	 */
	public static ReminderSettingsHolder restoreReminderSettings(Context c) {
		SharedPreferences mPrefs = c.getSharedPreferences("RMpreferences", 0);
		ReminderSettingsHolder more = new ReminderSettingsHolder();
		
		more.switchOnOff = mPrefs.getBoolean("switchOnOff", more.switchOnOff);
		more.Mo = mPrefs.getBoolean("Mo", more.Mo);
		more.Tu = mPrefs.getBoolean("Tu", more.Tu);
		more.We = mPrefs.getBoolean("We", more.We);
		more.Th = mPrefs.getBoolean("Th", more.Th);
		more.Fr = mPrefs.getBoolean("Fr", more.Fr);
		more.Sa = mPrefs.getBoolean("Sa", more.Sa);
		more.Su = mPrefs.getBoolean("Su", more.Su);
		more.hourOfDay = mPrefs.getInt("hourOfDay", more.hourOfDay);
		more.minute = mPrefs.getInt("minute", more.minute);
		more.oneShotInMillis = mPrefs.getLong("oneShot", more.oneShotInMillis);
		
		return more;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Works on a copy of the restored settings.
		ReminderSettingsHolder reminderSettings = new ReminderSettingsHolder(restoreReminderSettings(context));
		
		updateView(reminderSettings);
	}

	/**
	 * With null, the values come from the existing views, so it must not be called with null
	 * before views exist.
	 */
	public void updateView(ReminderSettingsHolder reminderSettings) {
		
		if (reminderSettings == null) {
			// This read must happen before setContentView replaces the views it reads from.
			reminderSettings = buildHolderFromViews();
		}
		
		// Inflating a new layout discards the old views, so initViews finds and binds all of them
		// again.
		setContentView(((Activity) this.context).getLayoutInflater().inflate(R.layout.reminder_dlg, null));
		initViews(reminderSettings);
	}
}

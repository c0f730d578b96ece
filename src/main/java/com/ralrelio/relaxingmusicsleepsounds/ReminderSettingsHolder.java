/*
 * Plain value holder for the reminder settings; its field defaults act as fallbacks when
 * preferences lack a key.
 */
package com.ralrelio.relaxingmusicsleepsounds;

public class ReminderSettingsHolder {
	/**
	 * 86,400,000 fits in an int; one-shot times are pushed forward by this amount.
	 */
	public static final int ONE_DAY_IN_MILLIS = 24 * 60 * 60 * 1000;
	
	public boolean switchOnOff = false; 
	
	public boolean Mo = true;
	public boolean Tu = true;
	public boolean We = true;
	public boolean Th = true;
	public boolean Fr = false;
	public boolean Sa = false;
	public boolean Su = true;
	
	public int hourOfDay = 0;
	public int minute = 0;
	public long oneShotInMillis = 0;
	
	ReminderSettingsHolder() {
		super();
	}
	
	/**
	 * Copies every field, including the one-shot target.
	 */
	ReminderSettingsHolder(ReminderSettingsHolder other) {
		super();
		
		this.switchOnOff = other.switchOnOff; 
		
		this.Mo = other.Mo;
		this.Tu = other.Tu;
		this.We = other.We;
		this.Th = other.Th;
		this.Fr = other.Fr;
		this.Sa = other.Sa;
		this.Su = other.Su;
		
		this.hourOfDay = other.hourOfDay;
		this.minute = other.minute;
		this.oneShotInMillis = other.oneShotInMillis;

	}
}

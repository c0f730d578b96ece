/*
 * Builds the entries of a menu, each pairing a drawable id with a styled label, and lets a caller
 * remove one entry by its drawable id. The context constructor adds a fixed set of entries in
 * display order. It then appends a battery-optimization entry only when Utilities reports that
 * optimizations are on. MenuListAdapter reads menuListArray directly to draw its rows, so the
 * order in this list is the order on screen.
 */
package com.ralrelio.relaxingmusicsleepsounds;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import com.medio.myutilities.Utilities;

import java.util.ArrayList;

public class ListMenu {

	public ArrayList<menuItem> menuListArray;

	public static class menuItem {

		public int listItemImage;
		public SpannableString listItemName;

		public menuItem() {
			// -1 marks an entry that has no image.
			listItemImage = -1;
			listItemName = new SpannableString("");
		}

		public menuItem(int image, SpannableString name) {
			listItemImage = image;
			listItemName = name;
		}
	}

	/**
	 * An empty menu, for a caller that brings its own entries.
	 */
	public ListMenu() {
		menuListArray = new ArrayList<menuItem>();
	}

	public ListMenu(Context context) {

		menuListArray= new ArrayList<menuItem>();

		menuListArray.add(new menuItem
				(R.drawable.ic_button_menu_more_apps, new SpannableString(context.getString(R.string.otherAppsTitle))));
		menuListArray.add(new menuItem
				(R.drawable.ic_button_menu_clock_reminder, new SpannableString(context.getString(R.string.bedtime_reminder))));
		menuListArray.add(new menuItem
				(R.drawable.ic_button_menu_language, new SpannableString(context.getString(R.string.jezyk))));
		menuListArray.add(new menuItem
				(R.drawable.ic_button_menu_like, new SpannableString(context.getString(R.string.rateBtnTxt))));
		menuListArray.add(new menuItem
				(R.drawable.ic_button_menu_share, new SpannableString(context.getString(R.string.shareApp))));
		menuListArray.add(new menuItem
				(R.drawable.ic_button_menu_message, new SpannableString(context.getString(R.string.errorReport))));
		menuListArray.add(new menuItem
				(R.drawable.ic_button_menu_licences, new SpannableString(context.getString(R.string.licence))));
		menuListArray.add(new menuItem
				(R.drawable.ic_button_menu_termofuse, new SpannableString(context.getString(R.string.terms_of_use))));

		// The extra entry's label has two lines: a title, then a description after the newline.
		if(Utilities.checkIfBatteryOptimizationsIsOn(context)) {
			String tmpMenuItemName = context.getString(R.string.battery_optimization_settings)+"\n";
			SpannableString menuItemName = new SpannableString(tmpMenuItemName + context.getString(R.string.battery_optimization_description));
			// Both spans run from the end of the title plus its newline to the end of the text, so
			// only the description is drawn at half size and in red. For example, with the title
			// "T\n" (length 2) and the description "abc", the spans cover characters 2 to 5.
			menuItemName.setSpan(new RelativeSizeSpan(0.5f), tmpMenuItemName.length(), menuItemName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			menuItemName.setSpan(new ForegroundColorSpan(Color.RED), tmpMenuItemName.length(), menuItemName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			menuListArray.add(new menuItem
					(R.drawable.button_menu_battery_opt, menuItemName));
		}
	}

	/**
	 * Scans in order and removes only the first entry whose image id matches, so the drawable id
	 * acts as the entry's key. Nothing happens when no entry matches.
	 */
	public void removeItem(int image_id) {

		if(menuListArray!=null) {
			for(int i=0;i<menuListArray.size();i++) {
				if(menuListArray.get(i).listItemImage==image_id) {
					menuListArray.remove(i);
					return;
				}
			}
		}
		else {
			return;
		}
	}

}

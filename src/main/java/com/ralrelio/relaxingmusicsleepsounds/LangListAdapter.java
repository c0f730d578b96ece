/*
 * Shows a Languages object as a list of radio rows, each with a flag, the language name and a
 * check on selectedItem. Count and items come from languages.langList, not from ArrayAdapter's own
 * storage.
 */
package com.ralrelio.relaxingmusicsleepsounds;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.medio.myutilities.LanguagesBase;

public class LangListAdapter extends ArrayAdapter<LanguagesBase.language> {
				
	Languages languages = null;
	Context context;
	int layoutRes;

	public LangListAdapter(Context context, int textViewResourceId, Languages langObj) {
		
		super(context, textViewResourceId);
		layoutRes = textViewResourceId;
		this.context = context;
		languages = langObj;
	}

	@Override
	public int getCount(){
		
		// A null Languages gives an empty list, so getView is not asked for rows.
		if(languages == null)
			return 0;
		
		return languages.langList.size(); 
	}
	
	@Override
	public LanguagesBase.language getItem(int position){
		
		if(languages == null || position >= languages.langList.size())
			return null;
		
		return languages.langList.get(position); 
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		        
		ViewHolder holder;
		// New rows store their child views in a ViewHolder tag, and recycled rows reuse it without
		// new lookups.
		if (convertView == null) {
			LayoutInflater inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			convertView = inflater.inflate(layoutRes, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.langListItemImage);
			holder.label = (TextView) convertView.findViewById(R.id.langListItemName);
			holder.checkBox = (RadioButton) convertView.findViewById(R.id.langListItemChecked);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if(position < languages.langList.size()){
			holder.icon.setImageResource(languages.langList.get(position).langListItemImage);
			// getDisplayLanguage names the language in the device's default locale, not in the
			// language itself.
			holder.label.setText(languages.langList.get(position).langListLocale.getDisplayLanguage());
			// Exactly one row is checked: the one whose position equals selectedItem.
			holder.checkBox.setChecked(languages.selectedItem == position);
		}
		
		return convertView;
	}

	static class ViewHolder {	// Keeps the views of a list row
		
		ImageView icon;
		TextView label;
		RadioButton checkBox;
	}
}

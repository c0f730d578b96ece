/*
 * Adapts a ListMenu for a list view. The count and the items come straight from the menu's
 * menuListArray, not from the ArrayAdapter's own storage, and each row shows an entry's image and
 * styled label. Rows are recycled, and a ViewHolder caches the two child views so findViewById
 * runs only when a row is first inflated.
 */
package com.ralrelio.relaxingmusicsleepsounds;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

public class MenuListAdapter  extends ArrayAdapter<ListMenu.menuItem> {

	private static class ViewHolder {
		AppCompatImageView image;
		TextView name;
	}

	Context context;
	int layoutResource;
	ListMenu menu= null;

	public MenuListAdapter(Context context, int layoutResource, ListMenu menu) {
		// The superclass gets no objects; getCount and getItem are overridden, so its own list is
		// never used.
		super(context, layoutResource);
		this.layoutResource= layoutResource;
		this.context = context;
		this.menu= menu;
	}

	@Override
	public int getCount() {
		return this.menu.menuListArray.size();
	}

	@Override
	public ListMenu.menuItem getItem(int position) {
		// A missing menu or an out-of-range position yields null instead of throwing.
		if(menu!=null && position<menu.menuListArray.size()) {
			return menu.menuListArray.get(position);
		}
		return null;
	}




	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;

		if(v == null) {
			LayoutInflater vi;
			vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(layoutResource, null);

			holder = new ViewHolder();
			holder.image = v.findViewById(R.id.menuListItemImage);
			holder.name = v.findViewById(R.id.menuListItemName);

			// The holder is kept in the view's tag so a recycled convertView can reuse its
			// looked-up children.
			v.setTag(holder);
		} else {
			holder = (ViewHolder)v.getTag();
		}

		// Skips binding for a position past the end, as when the list has shrunk; the recycled row
		// then keeps its previous content.
		if(position<menu.menuListArray.size()) {
			holder.image.setImageResource(menu.menuListArray.get(position).listItemImage);
			holder.name.setText(menu.menuListArray.get(position).listItemName);
		}

		return v;
	}

}

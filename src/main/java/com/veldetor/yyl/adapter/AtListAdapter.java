/*
 * Shows a list of AtUserInfo entries as rows that read "@" plus the username. getView inflates
 * at_list_adapter_item only when no recycled row is given, and caches its TextView in a HoldeView
 * kept as the row's tag.
 */
package com.veldetor.yyl.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldetor.yyl.R;
import com.veldetor.yyl.model.AtUserInfo;

import java.util.List;

public class AtListAdapter extends BaseAdapter {
	private Context context;
	private List<AtUserInfo> listInfo;
	
	public AtListAdapter(Context context,List<AtUserInfo> listInfo){
		this.listInfo = listInfo;
		this.context = context;
	}
	@Override
	public int getCount() {
		return listInfo.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final HoldeView hv;
		// Without a row to reuse, a new one is inflated and its holder attached. Otherwise the
		// holder is read back, so only the text is reset.
		if (convertView == null) {
			hv = new HoldeView();
			convertView=LinearLayout.inflate(context, R.layout.at_list_adapter_item, null);
			hv.at_list_text = (TextView) convertView.findViewById(R.id.at_list_text);
			convertView.setTag(hv);
		}else{
			hv = (HoldeView) convertView.getTag();
		}
		hv.at_list_text.setText("@"+listInfo.get(position).getUsername());
		return convertView;
	}
	class HoldeView { 
		TextView at_list_text;
	}
}

/*
 * Shows a fixed menu built from three parallel arrays: for each row, an icon resource, a name and
 * a count text. The row count comes from the icon array, so the name and count arrays must have at
 * least as many entries. Otherwise binding a row throws ArrayIndexOutOfBoundsException.
 */
package com.veldetor.yyl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldetor.yyl.R;

public class MessageAdapter extends BaseAdapter {
    private String[] menuArrays;
    private String[] menuArraysNumer;
    /**
     * Its length sets the number of rows, and each entry is a drawable resource id.
     */
    private int[] iconArrays;
    private Context context;

    public MessageAdapter(String[] menuArrays, String[] menuArraysNumer, int[] iconArrays, Context context) {
        this.menuArrays = menuArrays;
        this.menuArraysNumer = menuArraysNumer;
        this.iconArrays = iconArrays;
        this.context = context;
    }

    @Override
    public int getCount() {
        return iconArrays.length;

    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Each row's id is its position, so ids stay stable only while the arrays keep their
        // order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
        // A holder is built only when a new row is inflated; recycled rows read it back from the
        // tag.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.message_home_item, null);

            holder.menuIcon = (ImageView) convertView.findViewById(R.id.menuIcon);
            holder.textName = (TextView) convertView.findViewById(R.id.textName);
            holder.textNumer = (TextView) convertView.findViewById(R.id.textNumer);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // All three views are set on every bind, so a recycled row never shows a previous row's
        // icon, name or count.
        holder.menuIcon.setImageResource(iconArrays[position]);
        holder.textName.setText(menuArrays[position]);
        holder.textNumer.setText(menuArraysNumer[position]);
        return convertView;
    }

    private class ViewHolder {
        ImageView menuIcon;
        TextView textName;
        TextView textNumer;
    }
}

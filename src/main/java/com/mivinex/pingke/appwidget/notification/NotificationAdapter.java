/*
 * Binds a list of Notification records to rows with a description and a check box, and writes each
 * box's state back into the record's flag. Rows are recycled through a ViewHolder kept in the
 * view's tag, and each bind attaches a new NotificationCheckListener for that position's record.
 * Flag changes land in the same objects the caller's list holds.
 */
package com.mivinex.pingke.appwidget.notification;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirara.call.R;
import com.mivinex.pingke.model.vo.Notification;

import java.util.List;

public class NotificationAdapter extends BaseAdapter {

    class ViewHolder {
        ImageView thumbnail;
        ImageView typeIcon;
        TextView describeText;
        CheckBox checkBox;
    }

    private LayoutInflater inflater = null;

    private List<Notification> notifications = null;

    public NotificationAdapter(Context context, List<Notification> notifications) {
        inflater = LayoutInflater.from(context);
        this.notifications = notifications;
    }

    /**
     * The list given at construction must not be null; every count and lookup reads it directly.
     */
    public int getCount() {
        return notifications.size();
    }

    public Object getItem(int position) {
        return notifications.get(position);
    }

    public long getItemId(int position) {
        // The record's aId serves as the row id.
        return notifications.get(position).aId;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.notification_list_item, null);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.image);
            holder.typeIcon = (ImageView) convertView.findViewById(R.id.img_msg_type);
            holder.describeText = (TextView) convertView.findViewById(R.id.describe);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.ckb_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Notification data = notifications.get(position);
        // The listener of the row this view showed before goes first, or setting the box would
        // write to that row's notification.
        holder.checkBox.setOnCheckedChangeListener(null);
        // Flag 0 shows unchecked; any other value, e.g. 1 or 2, shows checked.
        if (data.flag == 0) {
            holder.checkBox.setChecked(false);
        } else {
            holder.checkBox.setChecked(true);
        }
        
        // Attached after setChecked, so restoring the state above fires no listener.
        holder.checkBox.setOnCheckedChangeListener(new NotificationCheckListener(this, data));
        
        holder.describeText.setText(data.aContent);

        return convertView;
    }

}

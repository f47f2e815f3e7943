/*
 * Shows a list of notification models, and each row gets an icon chosen by the notification type,
 * the text, a formatted timestamp and a background that marks it as read or unread. Row views are
 * recycled with a Holder stored in the view tag, so the child views are looked up only once for
 * each inflated row. The list is kept by reference and is read again on every getCount and
 * getView.
 */
package com.melnoren.android.UI.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnoren.android.API.CPAAPIConstants;
import com.melnoren.android.API.Model.NotificationModel;
import com.melnoren.android.API.Utils.DateTimeFormatter;
import com.melnoren.android.R;

import java.util.List;

public class NotificationListAdapter extends BaseAdapter implements CPAAPIConstants
{

    private LayoutInflater mInflater;
    List<NotificationModel> notifications;
    Context context;

    public NotificationListAdapter(Context context, List<NotificationModel> notifications)
    {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.notifications = notifications;
    }

    @Override
    public int getCount()
    {
        // A null list counts as zero rows. getItem and getView index the list directly, so they
        // rely on this count to stay in range.
        return notifications == null ? 0 : notifications.size();
    }

    @Override
    public Object getItem(int i)
    {
        return notifications.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        return 0;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent)
    {
        Holder h;
        if (v == null)
        {
            v = mInflater.inflate(R.layout.notification_layout, null);
            h = new Holder(v);
            // The tag carries the Holder, so a recycled view reuses it below. The cast assumes
            // every view passed back was created by this method.
            v.setTag(h);
        }
        else
        {
            h = (Holder) v.getTag();
        }

        NotificationModel n = notifications.get(position);
        // notification push types
        switch (n.getType())
        {
            case 0:
            case 1:
            case 3:
            case 5:
            case 6:
            case 9:
            case 10:
            case 11:
            case 21:
                h.imageView.setImageResource(R.drawable.icon_chatnotification_accept);
                break;

            case 2:
            case 4:
            case 7:
            case 8:
                h.imageView.setImageResource(R.drawable.icon_chatnotification_decline);
                break;
        }
        h.textView.setText(n.getText());
        // The pattern gives the day without a leading zero, the abbreviated month, a four-digit
        // year and the time on a 24-hour clock.
        h.dateTextView.setText(DateTimeFormatter.format("d MMM yyyy HH:mm", n.getTimestamp()));
        // Both branches set the background, so a recycled row always matches the current item's
        // read state.
        if (n.isReaded())
        {
            v.setBackgroundResource(R.color.cpa_white);
        }
        else
        {
            v.setBackgroundResource(R.color.cpa_gray_light);
        }
        return v;
    }

    /**
     * Caches the three child views that are found once for each inflated row.
     */
    class Holder
    {

        TextView textView, dateTextView;
        ImageView imageView;

        public Holder(View v)
        {
            textView = (TextView) v.findViewById(R.id.notificationTextView);
            dateTextView = (TextView) v.findViewById(R.id.notificationDateTextView);
            imageView = (ImageView) v.findViewById(R.id.notificationImageView);
        }
    }
}

/*
 * Lists saved cards, and each row shows the card's last digits and expiry along with a delete
 * control that reports the row position to a listener. A null card list is replaced by an empty
 * one, so counting and indexing need no null checks. Rows are recycled through a ViewHolder kept
 * in the view tag.
 */
package com.melnoren.android.UI.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnoren.android.API.Model.CardModel;
import com.melnoren.android.R;
import com.melnoren.android.UI.Interfaces.OnListItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class PaymentEditListAdapter extends BaseAdapter
{

    Context context;
    /**
     * This empty default is kept when the constructor receives null.
     */
    List<CardModel> cardModels = new ArrayList<>();
    LayoutInflater inflater;
    OnListItemClickListener listener;

    public PaymentEditListAdapter(Context c, List<CardModel> cardModels, OnListItemClickListener listener)
    {
        context = c;
        if (cardModels != null)
        {
            this.cardModels = cardModels;
        }
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        return cardModels.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Positions out of range return null instead of throwing; for example, position 2 with two
        // cards gives null.
        return position >= 0 && position < cardModels.size() ? cardModels.get(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent)
    {
        ViewHolder holder;
        if (v == null)
        {
            v = inflater.inflate(R.layout.payment_edit_list_item, null);
            holder = new ViewHolder();
            holder.cardTextView = (TextView) v.findViewById(R.id.cardTextView);
            holder.deleteView = v.findViewById(R.id.deleteCardView);
            v.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) v.getTag();
        }
        // rebound on every call so recycled rows report their current position
        holder.deleteView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (listener != null)
                {
                    // Only the position is passed, and the listener can find the matching card
                    // with getItem.
                    listener.onItemClick(position);
                }
            }
        });
        CardModel card = cardModels.get(position);
        // The last digits follow eight x characters, then " | Exp. " and the expiry as the card
        // model stores it.
        holder.cardTextView.setText(String.format("xxxxxxxx%s | Exp. %s", card.getLastNumbers(), card.getExpiration()));
        return v;
    }

    /**
     * Holds the card text view and the delete view, which are found once for each inflated row.
     */
    class ViewHolder
    {

        TextView cardTextView;
        View deleteView;
    }
}

/*
 * Lists payment cards for a spinner, one row per CardModel. Each row shows a masked number built
 * from the card's last digits, followed by its expiration.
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

import java.util.List;

public class CardSpinnerAdapter extends BaseAdapter {

    LayoutInflater inflater;
    List<CardModel> cardModelList;
    Context context;


    public CardSpinnerAdapter(Context context, List<CardModel> cardModelList) {
        this.cardModelList = cardModelList;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return cardModelList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null for every position, so the selected card has to be taken by position from
        // the list passed to the constructor.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // There is only one row layout, so a recycled view can be rebound directly.
        if (view == null)
            view = inflater.inflate(R.layout.card_spinner_item,null);

        // The format fills the first %s with the last numbers and the second with the expiration;
        // for example, last numbers 1234 give xxxxxxxx1234 | Exp. followed by the expiration.
        CardModel cardModel = cardModelList.get(i);

        ((TextView)view.findViewById(R.id.cardTextView)).setText(String.format("xxxxxxxx%s | Exp. %s", cardModel.getLastNumbers(),cardModel.getExpiration()));

        return view;
    }
}

/*
 * Lists credit transactions with alternating row backgrounds and a style chosen by transaction
 * type: icon, label, colours and an amount with a plus or minus format. Row views are recycled
 * through a ViewHolder in the tag. getView reads the transaction at the position, sets the stripe
 * by position parity, applies the type's style and then sets the date. The list is used as given
 * and is not guarded against null.
 */
package com.melnoren.android.UI.Adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnoren.android.API.CPAAPIConstants;
import com.melnoren.android.API.Model.TransactionModel;
import com.melnoren.android.API.Utils.CPAUtils;
import com.melnoren.android.API.Utils.DateTimeFormatter;
import com.melnoren.android.R;

import java.util.List;

public class UserCreditsListAdapter extends BaseAdapter implements CPAAPIConstants
{
    /**
     * The list is kept by reference, so later changes to it show up on the next getCount and
     * getView.
     */
    List<TransactionModel> transactions;
    Context context;
    LayoutInflater inflater;

    public UserCreditsListAdapter(Context context, List<TransactionModel> transactions)
    {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.transactions = transactions;
    }

    @Override
    public int getCount()
    {
        // There is no null guard here, so the constructor must receive a non-null list.
        return transactions.size();
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent)
    {
        ViewHolder holder;
        if (v == null)
        {
            v = inflater.inflate(R.layout.user_credits_list_item, null);
            holder = new ViewHolder();
            holder.amountTextView = (TextView) v.findViewById(R.id.amountTextView);
            holder.dateTextView = (TextView) v.findViewById(R.id.dateTextView);
            holder.typeTextView = (TextView) v.findViewById(R.id.typeTextView);
            holder.typeImageView = (ImageView) v.findViewById(R.id.typeImageView);
            // The stripe colour goes on this inner background view rather than on the row view
            // itself.
            holder.background = v.findViewById(R.id.background);
            v.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) v.getTag();
        }
        TransactionModel t = transactions.get(position);
        Resources res = context.getResources();

        // Even positions (0, 2, 4 …) get the credits background and odd positions get white. Both
        // branches set a colour, so recycled rows always show the correct stripe.
        if (position % 2 == 0)
        {
            holder.background.setBackgroundResource(R.color.cpa_credits_background);
        }
        else
        {
            holder.background.setBackgroundResource(R.color.cpa_white);
        }

        // amounts are stored in fils, shown in whole AED
        switch (t.getType())
        {
            // Each case sets all five properties, so a row of a known type fully replaces any
            // recycled state.
            case "cash":
                holder.typeImageView.setImageResource(R.drawable.icon_cash_darkgrey);
                holder.typeTextView.setTextColor(res.getColor(R.color.cpa_credits_light_text));
                holder.typeTextView.setText(R.string.cpa_credit_type_cash);
                holder.amountTextView.setTextColor(res.getColor(R.color.cpa_credits_light_text));
                // All four cases use the same amount expression. Only the format string and the
                // colours differ between types.
                holder.amountTextView.setText(CPAUtils.format(res.getString(R.string.cpa_plus_aed_label_format), t.getAmount() / 100));
                break;

            case "cash_out":
                holder.typeImageView.setImageResource(R.drawable.icon_cashout_red);
                holder.typeTextView.setTextColor(res.getColor(R.color.cpa_red));
                holder.typeTextView.setText(R.string.cpa_credit_type_cash_out);
                holder.amountTextView.setTextColor(res.getColor(R.color.cpa_red));
                // cash_out is the only type that uses the minus format; the other three use the
                // plus format.
                holder.amountTextView.setText(CPAUtils.format(res.getString(R.string.cpa_minus_aed_label_format), t.getAmount() / 100));
                break;

            case "credit":
                holder.typeImageView.setImageResource(R.drawable.icon_add_darkgrey);
                holder.typeTextView.setTextColor(res.getColor(R.color.cpa_dark_text));
                holder.typeTextView.setText(R.string.cpa_credit_type_credit);
                holder.amountTextView.setTextColor(res.getColor(R.color.cpa_dark_text));
                holder.amountTextView.setText(CPAUtils.format(res.getString(R.string.cpa_plus_aed_label_format), t.getAmount() / 100));
                break;

            // This differs from credit only in its green icon and green text colour.
            case "bonus_credit":
                holder.typeImageView.setImageResource(R.drawable.icon_add_green);
                holder.typeTextView.setTextColor(res.getColor(R.color.cpa_green_credits));
                holder.typeTextView.setText(R.string.cpa_credit_type_bonus_credit);
                holder.amountTextView.setTextColor(res.getColor(R.color.cpa_green_credits));
                holder.amountTextView.setText(CPAUtils.format(res.getString(R.string.cpa_plus_aed_label_format), t.getAmount() / 100));
                break;
        }
        // The date is set after the switch and does not depend on the type, so every row shows its
        // own transaction's date.
        holder.dateTextView.setText(DateTimeFormatter.format("LLL dd, yyyy", t.getTimestamp()));
        return v;
    }

    /**
     * Caches the five child views, which are found once for each inflated row.
     */
    class ViewHolder
    {

        TextView amountTextView, dateTextView, typeTextView;
        ImageView typeImageView;
        View background;

    }


}

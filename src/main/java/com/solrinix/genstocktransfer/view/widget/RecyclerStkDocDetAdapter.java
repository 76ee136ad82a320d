/*
 * Lists STKDocDetail lines of a stock document, each showing a code and description, a units value
 * and a quantity, with edit and delete buttons. onBindViewHolder builds the texts from one list
 * item, wires both buttons to the ActionListener with the position from that bind, and resets
 * visibility and text colours. mContext supplies the colour resources and the toast shown when
 * binding fails. The listener must be set with setOnActionListener before any edit or delete
 * press, because the button handlers call it directly.
 */
package com.solrinix.genstocktransfer.view.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.STKDocDetail;
import com.solrinix.genstocktransfer.R;
import com.solrinix.genstocktransfer.control.UserMessage;

import java.util.List;

public class RecyclerStkDocDetAdapter extends RecyclerView.Adapter<RecyclerStkDocDetAdapter.CustomViewHolder> {

    private final List<STKDocDetail> feedItemList;
    private ActionListener actionListener;

    /**
     * Used on every bind to read colours, and by the error toast, which has no view to take a
     * context from.
     */
    private final Context mContext;

    public RecyclerStkDocDetAdapter(Context ctx, List<STKDocDetail> feedItemList) {
        this.feedItemList   = feedItemList;
        this.mContext       = ctx;
    }

    @NonNull
    @Override
    public RecyclerStkDocDetAdapter.CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        //Inflate the layout, initialize the View Holder
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.trolley_item_till, viewGroup, false);

        return new CustomViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerStkDocDetAdapter.CustomViewHolder customViewHolder, int i) {
        // The same final position is given to both button callbacks below.
        final int pos = i;
        try
        {
            //Get the current item and process it
            STKDocDetail item = feedItemList.get(i);

            // Units are formatted with Utils.formatWeight, while Quantity below uses
            // Utils.formatDecimal.
            String sQty = "Unit " + Utils.formatWeight(item.Units);
            String sCode = item.StockCode;
            String sLinkCode  = "";

            // LinkCode is shown when it is non-empty, with StockCode as the fallback. For example,
            // an empty LinkCode, StockCode "A100" and Description1 " Bolt " give "<b>A100</b> -
            // Bolt" after the trim. A null LinkCode throws here and ends in the catch below.
            if(!item.LinkCode.isEmpty()) sLinkCode = item.LinkCode;
            if(sLinkCode.isEmpty())
                sLinkCode = sCode;

            customViewHolder.edtQty.setText(Utils.fromHtml(sQty));
            String sDesc = item.Description1.trim();
            customViewHolder.edtDesc.setText(Utils.fromHtml("<b>" + sLinkCode + "</b>" + " - " + sDesc ));
            // The quantity goes into the view bound to txtCost.
            customViewHolder.edtCost.setText(Utils.fromHtml(Utils.formatDecimal(item.Quantity)));

            // The captured position is current only until the list changes, so the adapter must be
            // notified after it changes for edit and delete to hit the right line.
            customViewHolder.btnDelete.setOnClickListener((v) -> {
                actionListener.onDelete(v, pos);
            });

            customViewHolder.btnEdit.setOnClickListener((v) -> {
                actionListener.onEdit(v, pos);
            });

            // Buttons and text colours are set on every bind so that a reused holder looks the
            // same whatever row it showed before.
            customViewHolder.btnDelete.setVisibility(View.VISIBLE);
            customViewHolder.btnEdit.setVisibility(View.VISIBLE);

            customViewHolder.edtDesc.setTextColor(mContext.getResources().getColor(R.color.colorBlack));
            customViewHolder.edtCost.setTextColor(mContext.getResources().getColor(R.color.colorBlack));
            customViewHolder.edtQty.setTextColor(mContext.getResources().getColor(R.color.colorBlack));
        }
        catch (Exception e)
        {
            // Any binding failure shows a long toast built by UserMessage.friendly from the
            // exception and a fallback text.
            Toast.makeText(mContext, UserMessage.friendly(e, "Unable to display this item."), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows.
        return (feedItemList != null) ? feedItemList.size() : 0;
    }

    public static class CustomViewHolder extends RecyclerView.ViewHolder {

        TextView edtDesc;
        TextView edtCost;
        TextView edtQty;

        ImageButton btnEdit;
        ImageButton btnDelete;

        /**
         * Each child view is looked up once per inflated row and reused on later binds.
         */
        CustomViewHolder(View v) {

            super(v);
            edtCost = v.findViewById(R.id.txtCost);
            edtDesc = v.findViewById(R.id.txtDesc);
            edtQty  = v.findViewById(R.id.txtQty);

            btnDelete = v.findViewById(R.id.btnDelete);
            btnEdit   = v.findViewById(R.id.btnEdit);
        }
    }

    /**
     * onEdit and onDelete receive the position of the row whose button was pressed.
     */
    public interface ActionListener
    {
        void onEdit(View view, int position);
        void onDelete(View view, int position);
        void onItemView(View view, int position);
    }

    public void setOnActionListener(ActionListener listener)
    {
        actionListener = listener;
    }

}

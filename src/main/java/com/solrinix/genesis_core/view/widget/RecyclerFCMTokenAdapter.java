/*
 * Binds a list of APPFCMTokens records to SysItemCardAdapter rows. Clicks go to one
 * ClickListener with the row position; setOnClickListner must be called before rows are tapped.
 */
package com.solrinix.genesis_core.view.widget;

import android.view.View;

import androidx.annotation.NonNull;

import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.APPFCMTokens;

import java.util.List;

public class RecyclerFCMTokenAdapter extends SysItemCardAdapter<APPFCMTokens> {
    private ClickListener clickListener;

    public RecyclerFCMTokenAdapter(List<APPFCMTokens> feedItemList) {
        super(feedItemList);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
        APPFCMTokens i = feedItemList.get(position);
        holder.txtTitle.setText(Utils.fromHtml("<b>" + i.DEVICEID + "</b>"));
        holder.txtBody.setText(Utils.fromHtml(""));
        holder.btnEdit.setVisibility(View.GONE);
        holder.btnDelete.setVisibility(View.GONE);
        holder.itemView.setOnClickListener(v -> clickListener.onItemClick(v, position));
    }

    public void setOnClickListner(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener {
        void onItemClick(View view, int position);
    }
}

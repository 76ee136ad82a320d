/*
 * Binds a list of SysAppImage records to SysItemCardAdapter rows. Clicks go to one
 * ClickListener with the row position; setOnClickListner must be called before rows are tapped.
 */
package com.solrinix.genesis_core.view.widget;

import android.view.View;

import androidx.annotation.NonNull;

import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.SysAppImage;

import java.util.List;

public class RecyclerSysAppImageAdapter extends SysItemCardAdapter<SysAppImage> {
    private ClickListener clickListener;

    public RecyclerSysAppImageAdapter(List<SysAppImage> feedItemList) {
        super(feedItemList);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
        SysAppImage i = feedItemList.get(position);
        // The title reads, for example, "LOGO / 01 - <b>Main logo</b>" for CODE LOGO, SUBCODE 01
        // and DESCRIPTION Main logo.
        holder.txtTitle.setText(Utils.fromHtml(i.CODE + " / " + i.SUBCODE + " - <b>" + i.DESCRIPTION + "</b>"));
        holder.txtBody.setText(Utils.fromHtml("Folder <b>" + i.FOLDER + "</b>"));
        // Only delete stays visible; edit is hidden on every bind, so a recycled holder cannot
        // bring it back.
        holder.btnEdit.setVisibility(View.GONE);
        holder.itemView.setOnClickListener(v -> clickListener.onItemClick(v, position));
        // The long-press handler returns true to consume the press, so no plain click follows it.
        holder.itemView.setOnLongClickListener(v -> { clickListener.onItemLongClick(v, position); return true; });
        holder.btnDelete.setOnClickListener(v -> clickListener.onItemDeleteClick(v, position));
    }

    /**
     * The listener is read when a row is tapped, so it may be set before or after the rows are
     * bound.
     */
    public void setOnClickListner(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * The row tap, the long press and the delete button each call their own method, with the view
     * and the bound position.
     */
    public interface ClickListener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
        void onItemDeleteClick(View view, int position);
    }
}

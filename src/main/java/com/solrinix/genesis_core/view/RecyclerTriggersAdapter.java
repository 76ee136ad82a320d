/*
 * Binds a list of AppTrigger records to SysItemCardAdapter rows. Clicks go to one
 * ClickListener with the row position; setOnClickListner must be called before rows are tapped.
 */
package com.solrinix.genesis_core.view;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.AppTrigger;
import com.solrinix.genesis_core.view.widget.SysItemCardAdapter;

import java.util.List;

public class RecyclerTriggersAdapter extends SysItemCardAdapter<AppTrigger> {
    private ClickListener clickListener;

    /**
     * Only the list goes to the base class, which keeps that same list; the activity argument is
     * not stored.
     */
    public RecyclerTriggersAdapter(Activity activity, List<AppTrigger> feedItemList) {
        super(feedItemList);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
        // The title reads, for example, "#12 TRANSFER - <b>DONE</b>" for RecID 12, TASK TRANSFER
        // and STATUS DONE.
        AppTrigger i = feedItemList.get(position);
        holder.txtTitle.setText(Utils.fromHtml("#" + i.RecID + " " + i.TASK + " - <b>" + i.STATUS + "</b>"));
        // The response message gets its own line only when RES_MSG is neither null nor empty;
        // otherwise the body ends at the requesting user.
        holder.txtBody.setText(Utils.fromHtml("Stock <b>" + i.STOCKCODE + "</b> Doc <b>" + i.DOCNO + "</b><br/>Requested " + i.REQ_DATE + " " + i.REQ_TIME + " by " + i.REQ_USER + (i.RES_MSG == null || i.RES_MSG.isEmpty() ? "" : "<br/>" + i.RES_MSG)));
        // Each lambda captures the position at bind time. The list must be rebound after it
        // changes, or a tap reports the old index.
        holder.itemView.setOnClickListener(v -> clickListener.onItemClick(v, position));
        holder.btnEdit.setOnClickListener(v -> clickListener.onEditClick(v, position));
        holder.btnDelete.setOnClickListener(v -> clickListener.onDeleteClick(v, position));
    }

    /**
     * The field is read when a row is tapped, not when it is bound, so a listener set after
     * binding still reaches the rows already shown.
     */
    public void setOnClickListner(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * The delete button, the edit button and the row itself each call their own method, with the
     * tapped view and the row's bound position.
     */
    public interface ClickListener {
        void onDeleteClick(View view, int position);
        void onEditClick(View view, int position);
        void onItemClick(View view, int position);
    }
}

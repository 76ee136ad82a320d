/*
 * Binds a list of AppTrigger records to sys_item_card rows: a title, an HTML body, and edit/delete
 * buttons. Clicks go to one ClickListener with the row position; setOnClickListner must be
 * called before rows are tapped.
 */
package com.solrinix.genesis_core.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solrinix.genesis_core.R;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.AppTrigger;

import java.util.List;

public class RecyclerTriggersAdapter extends RecyclerView.Adapter<RecyclerTriggersAdapter.CustomViewHolder> {
    static class CustomViewHolder extends RecyclerView.ViewHolder {
        protected final TextView txtTitle, txtBody;
        protected final ImageButton btnEdit, btnDelete;

        public CustomViewHolder(View view) {
            super(view);
            txtTitle = view.findViewById(R.id.txtTitle);
            txtBody = view.findViewById(R.id.txtBody);
            btnEdit = view.findViewById(R.id.btnEdit);
            btnDelete = view.findViewById(R.id.btnDelete);
        }
    }
    private final List<AppTrigger> feedItemList;
    private ClickListener clickListener;

    public RecyclerTriggersAdapter(Activity activity, List<AppTrigger> feedItemList) {
        this.feedItemList = feedItemList;
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CustomViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sys_item_card, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
        AppTrigger i = feedItemList.get(position);
        holder.txtTitle.setText(Utils.fromHtml("#" + i.RecID + " " + i.TASK + " - <b>" + i.STATUS + "</b>"));
        holder.txtBody.setText(Utils.fromHtml("Stock <b>" + i.STOCKCODE + "</b> Doc <b>" + i.DOCNO + "</b><br/>Requested " + i.REQ_DATE + " " + i.REQ_TIME + " by " + i.REQ_USER + (i.RES_MSG == null || i.RES_MSG.isEmpty() ? "" : "<br/>" + i.RES_MSG)));
        holder.itemView.setOnClickListener(v -> clickListener.onItemClick(v, position));
        holder.btnEdit.setOnClickListener(v -> clickListener.onEditClick(v, position));
        holder.btnDelete.setOnClickListener(v -> clickListener.onDeleteClick(v, position));
    }

    @Override
    public int getItemCount() {
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    public void setOnClickListner(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener {
        void onDeleteClick(View view, int position);
        void onEditClick(View view, int position);
        void onItemClick(View view, int position);
    }
}

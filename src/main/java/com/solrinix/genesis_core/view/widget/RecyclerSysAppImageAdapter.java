/*
 * Binds a list of SysAppImage records to sys_item_card rows: a title, an HTML body, and edit/delete
 * buttons. Clicks go to one ClickListener with the row position; setOnClickListner must be
 * called before rows are tapped.
 */
package com.solrinix.genesis_core.view.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solrinix.genesis_core.R;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.SysAppImage;

import java.util.List;

public class RecyclerSysAppImageAdapter extends RecyclerView.Adapter<RecyclerSysAppImageAdapter.CustomViewHolder> {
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
    private final List<SysAppImage> feedItemList;
    private ClickListener clickListener;

    public RecyclerSysAppImageAdapter(List<SysAppImage> feedItemList) {
        this.feedItemList = feedItemList;
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CustomViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sys_item_card, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
        SysAppImage i = feedItemList.get(position);
        holder.txtTitle.setText(Utils.fromHtml(i.CODE + " / " + i.SUBCODE + " - <b>" + i.DESCRIPTION + "</b>"));
        holder.txtBody.setText(Utils.fromHtml("Folder <b>" + i.FOLDER + "</b>"));
        holder.btnEdit.setVisibility(View.GONE);
        holder.itemView.setOnClickListener(v -> clickListener.onItemClick(v, position));
        holder.itemView.setOnLongClickListener(v -> { clickListener.onItemLongClick(v, position); return true; });
        holder.btnDelete.setOnClickListener(v -> clickListener.onItemDeleteClick(v, position));
    }

    @Override
    public int getItemCount() {
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    public void setOnClickListner(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
        void onItemDeleteClick(View view, int position);
    }
}

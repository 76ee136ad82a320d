/*
 * The base of the core's list adapters: it keeps the list it is given (not a copy), inflates one
 * sys_item_card per row (title, HTML body, edit and delete buttons) and leaves the binding to each
 * adapter.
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

import java.util.List;

public abstract class SysItemCardAdapter<T> extends RecyclerView.Adapter<SysItemCardAdapter.CustomViewHolder> {
    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        public final TextView txtTitle, txtBody;
        public final ImageButton btnEdit, btnDelete;

        public CustomViewHolder(View view) {
            super(view);
            txtTitle = view.findViewById(R.id.txtTitle);
            txtBody = view.findViewById(R.id.txtBody);
            btnEdit = view.findViewById(R.id.btnEdit);
            btnDelete = view.findViewById(R.id.btnDelete);
        }
    }
    protected final List<T> feedItemList;

    protected SysItemCardAdapter(List<T> feedItemList) {
        this.feedItemList = feedItemList;
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CustomViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sys_item_card, parent, false));
    }

    @Override
    public int getItemCount() {
        return (null != feedItemList ? feedItemList.size() : 0);
    }
}

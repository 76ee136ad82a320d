/*
 * Binds a list of AppProfile records to profile_card views. Each profile's fields become an HTML
 * summary, and clicks on the card and on its delete, edit and database buttons go to one
 * ClickListener along with the row position. The adapter keeps the list it was given, not a copy,
 * so changes the owner makes appear once the adapter is notified. setOnClickListner must be called
 * before rows are tapped, because the bound lambdas call clickListener directly.
 */
package com.solrinix.genesis_core.view;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solrinix.genesis_core.R;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.AppProfile;

import java.util.List;

public class RecyclerProfilesAdapter extends RecyclerView.Adapter<RecyclerProfilesAdapter.CustomViewHolder> {
    /**
     * Looks up each card's child views once when it is inflated, so rebinding only updates their
     * contents.
     */
    static class CustomViewHolder extends RecyclerView.ViewHolder
    {
        protected final View myView;
        protected final TextView textDesc;
        protected final TextView lblName;
        protected final TextView lblAcc;
        protected final Button btnDelete;
        protected final Button btnEdit;
        protected final Button btnDB;

        public CustomViewHolder(View view)
        {
            super(view);
            this.myView = view.findViewById(R.id.myView);
            this.textDesc = view.findViewById(R.id.description);
            this.lblName = view.findViewById(R.id.lblName);
            this.lblAcc = view.findViewById(R.id.lblAcc);
            this.btnDelete = view.findViewById(R.id.btnDelete);
            this.btnEdit = view.findViewById(R.id.btnEdit);
            this.btnDB = view.findViewById(R.id.btnDB);
        }
    }
    private final List<AppProfile> feedItemList;
    private ClickListener clickListener;

    public RecyclerProfilesAdapter(List<AppProfile> feedItemList) {
        this.feedItemList = feedItemList;
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_card, null);
        return new CustomViewHolder(view);
    }
    /**
     * Builds one HTML line per field, with the value in bold and a <br/> at the end. Optional
     * fields are skipped when null or empty, while Customer Number and Pick Branch are always
     * written. For example, Name "Main" with an empty Account starts "Name:
     * <b>Main</b><br/>Customer Number: …". Any exception is swallowed, leaving the holder's views
     * unchanged.
     */
    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, @SuppressLint("RecyclerView") final int position)
    {
        try
        {
            final AppProfile i = feedItemList.get(position);
            StringBuilder msg = new StringBuilder();
            if (i != null)
            {
                if (i.Name != null && !i.Name.isEmpty()) msg.append("Name: <b>").append(i.Name).append("</b><br/>");
                if (i.Account != null && !i.Account.isEmpty()) msg.append("Debtor Account: <b>").append(i.Account).append("</b><br/>");
                msg.append("Customer Number: <b>").append(i.ServerCode).append("</b><br/>");
                // Only the exact value "Y" shows Yes; anything else shows No.
                msg.append("Pick Branch On Auth.: <b>").append("Y".equals(i.SelectBranch) ? "Yes" : "No").append("</b><br/>");
                if (i.DefaultCO != null && !i.DefaultCO.isEmpty()) msg.append("Default CO.: <b>").append(i.DefaultCO).append("</b><br/>");
                if (i.DefaultBranch != null && !i.DefaultBranch.isEmpty()) msg.append("Default Branch: <b>").append(i.DefaultBranch).append("</b><br/>");
                if (i.Primary_DB_HOST != null && !i.Primary_DB_HOST.isEmpty()) msg.append("Primary: <b>").append(i.Primary_DB_HOST).append("</b><br/>");
                if (i.Primary_DB_NAME != null && !i.Primary_DB_NAME.isEmpty()) msg.append("Database: <b>").append(i.Primary_DB_NAME).append("</b><br/>");
                // ServerProtocol is written directly before ServerHost with no separator added.
                if (i.ServerHost != null && !i.ServerHost.isEmpty()) msg.append("Server: <b>").append(i.ServerProtocol).append(i.ServerHost).append("</b><br/>");
            }
            holder.textDesc.setText(Utils.fromHtml(msg.toString()));
            String displayName = "Genesis Profile";
            // A missing or empty name falls back to "Genesis Profile".
            if (i != null && i.Name != null) displayName = !i.Name.isEmpty() ? i.Name : "Genesis Profile";
            holder.lblName.setText(Utils.fromHtml(displayName));
            // The account label is always cleared, because the account appears in the description
            // instead.
            holder.lblAcc.setText(Utils.fromHtml(""));
            // The position captured at bind time is what every listener call receives.
            holder.itemView.setOnClickListener(v -> clickListener.onItemClick(v, position));
            holder.btnDelete.setOnClickListener(v -> clickListener.onDeleteClick(v, position));
            holder.btnEdit.setOnClickListener(v -> clickListener.onEditClick(v, position));
            holder.btnDB.setOnClickListener(v -> clickListener.onDBClick(v, position));
        }
        catch (Exception ex) { ex.fillInStackTrace(); }
    }
    @Override
    public int getItemCount()
    {
        // A null list counts as zero rows.
        return (null != feedItemList ? feedItemList.size() : 0);
    }
    /**
     * Replaces any earlier listener, so only one receiver of clicks exists at a time.
     */
    public void setOnClickListner(ClickListener clickListener)
    {
        this.clickListener = clickListener;
    }
    /**
     * The owner implements this interface and receives the clicked view and the row index from
     * onBindViewHolder.
     */
    public interface ClickListener
    {
        void onDeleteClick(View view, int position);
        void onEditClick(View view, int position);
        void onDBClick(View view, int position);
        void onItemClick(View view, int position);
    }
}

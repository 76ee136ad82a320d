/*
 * Shows SysBranch records as rows with a title, a contact body and a Select button, and passes
 * Select presses to an ActionListener. onCreateViewHolder inflates the shared select_item_button
 * layout for each new holder, and onBindViewHolder fills a holder from the record at one list
 * position. The constructor keeps the caller's list as given, so the caller must notify the
 * adapter after changing it. setOnActionListener should be called before rows appear, because a
 * press without a listener only produces an error toast.
 */
package com.solrinix.genstocktransfer.view.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.SysBranch;
import com.solrinix.genstocktransfer.R;
import com.solrinix.genstocktransfer.control.UserMessage;

import java.util.List;

public class RecyclerBranchAdapter extends RecyclerView.Adapter<RecyclerBranchAdapter.CustomViewHolder> {

    private final List<SysBranch> feedItemList;
    private ActionListener actionListener;
    /**
     * When false, every bound row hides its Select button and takes no space for it.
     */
    private final boolean isSelectable;

    public RecyclerBranchAdapter(List<SysBranch> feedItemList, boolean isSelectable) {
        this.feedItemList    = feedItemList;
        this.isSelectable = isSelectable;
    }

    @NonNull
    @Override
    public RecyclerBranchAdapter.CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        //Inflate the layout, initialize the View Holder
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.select_item_button, viewGroup, false);

        return new CustomViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerBranchAdapter.CustomViewHolder customViewHolder, int i) {
        try
        {
            //Get the current item and process it
            SysBranch item = feedItemList.get(i);

            String sHtml = "";
            StringBuilder sb = new StringBuilder();

            // Each non-empty contact field adds one labelled line, so a branch with neither
            // telephone nor email gets an empty body. For example, BRTel "555" with an empty
            // BREmail gives the markup "Telephone <b>555</b><br>". A null field throws here, and
            // the catch at the end stops binding that row.
            if(!item.BRTel.isEmpty())
            {
                sHtml = "Telephone <b>" + item.BRTel + "</b><br>";
                sb.append(sHtml);
            }

            if(!item.BREmail.isEmpty())
            {
                sHtml = "Email <b>" + item.BREmail + "</b><br>";
                sb.append(sHtml);
            }

            customViewHolder.edtBody.setText(Utils.fromHtml(sb.toString()));

            // The title puts the branch code first and the branch name after " - ".
            sHtml = item.Branch + " - <b>" + item.BRName + "<b>";
            customViewHolder.edtTitle.setText(Utils.fromHtml(sHtml));

            //Buttons
            if(isSelectable)
                customViewHolder.btnSelect.setVisibility(View.VISIBLE);
            else customViewHolder.btnSelect.setVisibility(View.GONE);

            // The lambda captures the position from this bind, so the list must be rebound after
            // items move for the reported position to match the row. Any exception from the
            // listener, including one from a listener that was never set, becomes a long toast.
            customViewHolder.btnSelect.setOnClickListener((v) -> {
                try
                {
                    actionListener.onItemView(v, i);
                }
                catch (Exception e)
                {
                    Toast.makeText(v.getContext(), UserMessage.friendly(e, "Unable to select this branch. Please try again."), Toast.LENGTH_LONG).show();
                }
            });
        }
        catch (Exception e)
        {
            UserMessage.friendly(e, "Unable to display this branch row");
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows.
        return (feedItemList != null) ? feedItemList.size() : 0;
    }

    public static class CustomViewHolder extends RecyclerView.ViewHolder {

        protected TextView edtTitle, edtBody;
        protected Button btnSelect;

        public CustomViewHolder(View v) {

            super(v);
            edtTitle = v.findViewById(R.id.txtTitle);
            edtBody = v.findViewById(R.id.txtBody);
            //Buttons
            btnSelect = v.findViewById(R.id.btnSelect);
            // The caption is set once per inflated view, not on every bind.
            btnSelect.setText("Select");
        }
    }

    /**
     * The Select button reports through onItemView with the row's position.
     */
    public interface ActionListener
    {
        void onEdit(View view, int position);
        void onItemView(View view, int position);
    }

    public void setOnActionListener(ActionListener listener)
    {
        actionListener = listener;
    }

}

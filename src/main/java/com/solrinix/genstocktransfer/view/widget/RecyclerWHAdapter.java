/*
 * Shows SYSWH warehouse records as rows with the code and name as the title, the telephone and
 * first address line as the body, and a Select button that reports through the ActionListener.
 * onCreateViewHolder inflates the shared select_item_button layout, and onBindViewHolder fills one
 * holder per position. Unlike the branch list, the contact fields are checked for null before use,
 * so missing values only leave lines out. Changes to the list must be followed by a notify call,
 * and the listener must be set before a press.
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
import com.solrinix.genesis_core.model.SYSWH;
import com.solrinix.genstocktransfer.R;
import com.solrinix.genstocktransfer.control.UserMessage;

import java.util.List;

public class RecyclerWHAdapter extends RecyclerView.Adapter<RecyclerWHAdapter.CustomViewHolder> {

    private final List<SYSWH> feedItemList;
    private ActionListener actionListener;
    /**
     * When false, rows hide the Select button.
     */
    private final boolean isSelectable;

    public RecyclerWHAdapter(List<SYSWH> feedItemList, boolean isSelectable) {
        this.feedItemList    = feedItemList;
        this.isSelectable = isSelectable;
    }

    @NonNull
    @Override
    public RecyclerWHAdapter.CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        //Inflate the layout, initialize the View Holder
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.select_item_button, viewGroup, false);

        return new CustomViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerWHAdapter.CustomViewHolder customViewHolder, int i) {
        try
        {
            //Get the current item and process it
            SYSWH item = feedItemList.get(i);

            String sHtml = "";
            StringBuilder sb = new StringBuilder();

            // Null and empty are treated alike and drop the line. For example, TELEPHONE "021"
            // with a null ADDRESS1 gives the markup "Telephone <b>021</b><br>".
            if(item.TELEPHONE != null)
            {
                if(!item.TELEPHONE.isEmpty())
                {
                    sHtml = "Telephone <b>" + item.TELEPHONE + "</b><br>";
                    sb.append(sHtml);
                }
            }

            if(item.ADDRESS1 != null)
            {
                if(!item.ADDRESS1.isEmpty())
                {
                    sHtml = "ADDRESS <b>" + item.ADDRESS1 + "</b><br>";
                    sb.append(sHtml);
                }
            }

            customViewHolder.edtBody.setText(Utils.fromHtml(sb.toString()));

            // WH and WHNAME are joined with plain string concatenation, so a null shows as the
            // text "null" rather than throwing.
            sHtml = item.WH+ " - <b>" + item.WHNAME+ "<b>";
             customViewHolder.edtTitle.setText(Utils.fromHtml(sHtml));

            //Buttons
            if(isSelectable)
                customViewHolder.btnSelect.setVisibility(View.VISIBLE);
            else customViewHolder.btnSelect.setVisibility(View.GONE);

            // The lambda keeps this bind's position. Listener failures, including a missing
            // listener, are shown as a long toast.
            customViewHolder.btnSelect.setOnClickListener((v) -> {
                try
                {
                    actionListener.onItemView(v, i);
                }
                catch (Exception e)
                {
                    Toast.makeText(v.getContext(), UserMessage.friendly(e, "Unable to select this warehouse. Please try again."), Toast.LENGTH_LONG).show();
                }
            });
        }
        catch (Exception e)
        {
            UserMessage.friendly(e, "Unable to display this warehouse row");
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
            // The caption is set once when the holder is created.
            btnSelect.setText("Select");
        }
    }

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

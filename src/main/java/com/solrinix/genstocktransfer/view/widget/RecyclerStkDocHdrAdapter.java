/*
 * Lists STKDocHead document headers as rows. Each row has the document number and details as its
 * title, and a body with the reference, the notes and a readable status, plus a Select button.
 * onCreateViewHolder inflates the shared select_item_button layout, onBindViewHolder builds the
 * markup for one position, and a Select press calls the listener's onItemView. The list is kept as
 * passed in, so the caller must notify the adapter after changing it. The listener must be set
 * before a press, or the press only shows an error toast.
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
import com.solrinix.genesis_core.model.STKDocHead;
import com.solrinix.genstocktransfer.R;
import com.solrinix.genstocktransfer.control.UserMessage;

import java.util.List;

public class RecyclerStkDocHdrAdapter extends RecyclerView.Adapter<RecyclerStkDocHdrAdapter.CustomViewHolder> {

    private final List<STKDocHead> feedItemList;
    private ActionListener actionListener;
    /**
     * When false, rows hide Select, which makes the list display-only.
     */
    private final boolean isSelectable;

    public RecyclerStkDocHdrAdapter(List<STKDocHead> feedItemList, boolean isSelectable) {
        this.feedItemList    = feedItemList;
        this.isSelectable = isSelectable;
    }

    @NonNull
    @Override
    public RecyclerStkDocHdrAdapter.CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        //Inflate the layout, initialize the View Holder
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.select_item_button, viewGroup, false);

        return new CustomViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerStkDocHdrAdapter.CustomViewHolder customViewHolder, int i) {
        try
        {
            //Get the current item and process it
            STKDocHead item = feedItemList.get(i);

            String sHtml = "";
            StringBuilder sb = new StringBuilder();

            // Reference and notes each add a labelled line only when they are non-empty. A null
            // value throws and the outer catch stops binding that row.
            if(!item.Reference.isEmpty())
            {
                sHtml = "Reference <b>" + item.Reference + "</b><br>";
                sb.append(sHtml);
            }

            if(!item.Notes.isEmpty())
            {
                sHtml = "Notes <b>" + item.Notes + "</b><br>";
                sb.append(sHtml);
            }

            // Status is matched as a string, and only codes 0, 4, 5, 7, 8 and 9 add a line. For
            // example, "7" appends "Status <b>Transmitted</b><br>", while "6" or any other value
            // adds nothing. A null Status throws from the string switch and lands in the outer
            // catch.
            switch (item.Status)
            {
                case "0":
                    sb.append("Status <b>Captured</b><br>");
                    break;
                case "4":
                    sb.append("Status <b>Range Err: Source</b><br>");
                    break;
                case "5":
                    sb.append("Status <b>Range Err: Target</b><br>");
                    break;
                case "7":
                    sb.append("Status <b>Transmitted</b><br>");
                    break;
                case "8":
                    sb.append("Status <b>Pend.Authorisation</b><br>");
                    break;
                case "9":
                    sb.append("Status <b>Authorised</b><br>");
                    break;
            }

            // A header with empty reference and notes and an unlisted status gets an empty body.
            customViewHolder.edtBody.setText(Utils.fromHtml(sb.toString()));

            // The title puts the document number first and the details after " - ".
            sHtml = item.DocNo + " - <b>" + item.Details + "<b>";
             customViewHolder.edtTitle.setText(Utils.fromHtml(sHtml));

            //Buttons
            if(isSelectable)
                customViewHolder.btnSelect.setVisibility(View.VISIBLE);
            else customViewHolder.btnSelect.setVisibility(View.GONE);

            // The position is captured when the row is bound. Listener exceptions, including a
            // press with no listener set, become a long toast instead of a crash.
            customViewHolder.btnSelect.setOnClickListener((v) -> {
                try
                {
                    actionListener.onItemView(v, i);
                }
                catch (Exception e)
                {
                    Toast.makeText(v.getContext(), UserMessage.friendly(e, "Unable to open this document. Please try again."), Toast.LENGTH_LONG).show();
                }
            });
        }
        catch (Exception e)
        {
            UserMessage.friendly(e, "Unable to display this document row");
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
            // The caption is set once per inflated holder, and binding only toggles its
            // visibility.
            btnSelect.setText("Select");
        }
    }

    /**
     * Select presses arrive through onItemView with the row's position.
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

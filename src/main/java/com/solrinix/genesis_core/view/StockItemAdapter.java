/*
 * A ListView adapter for stock search results: each row is a select_item_button card with the
 * stock code and description as title, the link code, barcode and on-hand quantity as body, and
 * a Select button whose clicks go to the listener with the row position. With showPrice the
 * body also shows the invoice price.
 */
package com.solrinix.genesis_core.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.solrinix.genesis_core.R;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.StkMaster;

import java.util.List;

public class StockItemAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<StkMaster> items;
    private final boolean showPrice;
    private OnBtnClickListener btnClickListener;

    public StockItemAdapter(Activity activity, List<StkMaster> items, boolean showPrice) {
        this.activity = activity;
        this.items = items;
        this.showPrice = showPrice;
    }

    @Override
    public int getCount() { return items != null ? items.size() : 0; }

    @Override
    public Object getItem(int position) { return items.get(position); }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.select_item_button, parent, false);
        StkMaster item = items.get(position);
        ((TextView) row.findViewById(R.id.txtTitle)).setText(Utils.fromHtml(item.StockCode + " - <b>" + item.Description1 + "</b>"));
        String body = "Link <b>" + item.LinkCode + "</b> Barcode <b>" + item.Barcode + "</b><br>On hand <b>" + item.OnHand + "</b>";
        if (showPrice) body += "<br>Price <b>" + item.INVOICE_PRICE + "</b>";
        ((TextView) row.findViewById(R.id.txtBody)).setText(Utils.fromHtml(body));
        Button btnSelect = row.findViewById(R.id.btnSelect);
        btnSelect.setOnClickListener(v -> { if (btnClickListener != null) btnClickListener.onBtnClick(v, position); });
        return row;
    }

    public void setOnBtnClickListener(OnBtnClickListener listener) { btnClickListener = listener; }

    public interface OnBtnClickListener {
        void onBtnClick(View view, int position);
    }
}

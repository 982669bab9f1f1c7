/*
 * Adapts StoreItems to two-line rows: the base ArrayAdapter inflates or reuses each row, then both
 * lines are overwritten with the item's own fields.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The store's rows: a product's name, its respect points and its price.
 */
public class StoreAdapter extends ArrayAdapter<StoreItem> {
    public final ImageLoader imageLoader;

    public StoreAdapter(Context context, ArrayList<StoreItem> items, ImageLoader imageLoader) {
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, items);
        this.imageLoader = imageLoader;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter first writes item.toString() into text1; it is replaced next, with
        // productId shown until SKU details supply a name.
        View row = super.getView(position, convertView, parent);
        StoreItem item = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(item.name != null ? item.name : item.productId);
        ((TextView) row.findViewById(android.R.id.text2)).setText(String.format(Locale.US, "%d Respect Points  %s",
                item.respectPoints, item.price != null ? item.price : ""));
        return row;
    }
}

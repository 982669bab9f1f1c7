/*
 * Renders a list of ContactItem entries as contact rows in a list view. getView reuses recycled
 * rows through a ViewHolder stored as the row's tag, so findViewById runs only when a row is first
 * inflated. It then sets the name, and shows a selection marker whose visibility and colors follow
 * the item's selectionState.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solrito.turfwars.R;

import java.util.ArrayList;

public class ContactAdapter extends ArrayAdapter<ContactItem> {
    public final Context context;
    public final ArrayList<ContactItem> items;

    public ContactAdapter(Context context, ArrayList<ContactItem> values) {
        super(context, R.layout.contact_item_layout, values);
        this.context = context;
        this.items = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TextView textView, selectedView;
        // A null convertView means no recycled row is available. Inflating with attachToRoot false
        // leaves attaching the row to the list itself.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.contact_item_layout, parent, false);

            // configure view holder
            textView = (TextView) convertView.findViewById(R.id.contact_item_name);
            selectedView = (TextView) convertView.findViewById(R.id.contact_item_selected);
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.nameView = textView;
            viewHolder.selectedView = selectedView;
            convertView.setTag(viewHolder);
        } else {
            // view already defined, retrieve view holder
            final ViewHolder holder = (ViewHolder) convertView.getTag();
            textView = holder.nameView;
            selectedView = holder.selectedView;
        }

        ContactItem entry = items.get(position);
        textView.setText(entry.name);
        // State 2 shows the marker and greys the name. State 1 shows the marker in another color
        // with a black name. Any other value hides the marker.
        if (entry.selectionState == 2) {
            selectedView.setTextColor(0xFF648B1E);
            selectedView.setVisibility(View.VISIBLE);
            textView.setTextColor(0xFF808080);
        } else if (entry.selectionState == 1) {
            selectedView.setVisibility(View.VISIBLE);
            textView.setTextColor(Color.BLACK);
            selectedView.setTextColor(0xFFFF2909);
        } else {
            // INVISIBLE rather than GONE keeps the marker's space, so every row has the same
            // layout. The name color is reset to black because a recycled row may still carry
            // state 2's grey.
            selectedView.setVisibility(View.INVISIBLE);
            textView.setTextColor(Color.BLACK);
        }


        return convertView;
    }

    public static class ViewHolder {
        public TextView nameView;
        public TextView selectedView;
    }
}

/*
 * Builds item_type_signboard rows from SignboardType: the type id picks a marker drawable and a
 * colour for the short name, then the short name and full name are written. Unlike the other
 * adapters here, the three views are used without null checks, so the layout must contain ivType,
 * tvShortCut and tvName.
 */
package com.alnerix.mStation.customAdapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnerix.mStation.R;
import com.alnerix.mStation.subActivities.SignboardType;

import java.util.List;

/**
 * The legend of the signboard map: one row per kind of signboard with the marker the map draws
 * for it, its short name in the marker's colour, and its full name.
 */
public class SignboardTypeDialogAdapter extends ArrayAdapter<SignboardType> {

    public SignboardTypeDialogAdapter(Activity context, int resource, List<SignboardType> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflated only when no recycled row is passed; since every branch of the switch sets both
        // icon and colour, a reused row never keeps the previous type's look.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.item_type_signboard, null);
        }

        SignboardType item = getItem(position);
        if (item != null) {
            ImageView ivType = convertView.findViewById(R.id.ivType);
            TextView tvShortCut = convertView.findViewById(R.id.tvShortCut);
            TextView tvName = convertView.findViewById(R.id.tvName);

            // Same marker and colour per type id as the signboard map; any other id is "other".
            int typeId = item.getSignBoardTypeId() == null ? 0 : (int) item.getSignBoardTypeId().longValue();
            // Ids 1 to 6 each have their own drawable and marker colour; a null id becomes 0 and
            // lands in default, as do 7 and negative ids. The long is narrowed to int, so only its
            // low 32 bits decide the case.
            switch (typeId) {
                case 1:
                    ivType.setImageResource(R.drawable.ic_marker_signboard_street);
                    tvShortCut.setTextColor(getContext().getResources().getColor(R.color.marker1));
                    break;
                case 2:
                    ivType.setImageResource(R.drawable.ic_marker_signboard);
                    tvShortCut.setTextColor(getContext().getResources().getColor(R.color.marker2));
                    break;
                case 3:
                    ivType.setImageResource(R.drawable.ic_marker_signboard_pos);
                    tvShortCut.setTextColor(getContext().getResources().getColor(R.color.marker3));
                    break;
                case 4:
                    ivType.setImageResource(R.drawable.ic_marker_signboard_billboard);
                    tvShortCut.setTextColor(getContext().getResources().getColor(R.color.marker4));
                    break;
                case 5:
                    ivType.setImageResource(R.drawable.ic_marker_signboard_light);
                    tvShortCut.setTextColor(getContext().getResources().getColor(R.color.marker5));
                    break;
                case 6:
                    ivType.setImageResource(R.drawable.ic_marker_signboard_banner);
                    tvShortCut.setTextColor(getContext().getResources().getColor(R.color.marker6));
                    break;
                default:
                    ivType.setImageResource(R.drawable.ic_marker_signboard_other);
                    tvShortCut.setTextColor(getContext().getResources().getColor(R.color.marker7));
                    break;
            }
            // The text is set after the colour, but the order does not matter, because the colour
            // applies to whatever text the view holds.
            tvShortCut.setText(item.getShortCut());
            tvName.setText(item.getSignBoardName());
        }

        return convertView;
    }
}

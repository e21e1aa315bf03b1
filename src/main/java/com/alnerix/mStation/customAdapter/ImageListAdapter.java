/*
 * Fills image_list_list_adapter rows from Image entries with the entry's number, image type and
 * upload time, using view ids shared with ImageHeaderListAdapter so both lists keep the same
 * column positions.
 */
package com.alnerix.mStation.customAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alnerix.mStation.R;
import com.alnerix.mStation.ws.Image;

import java.util.List;

/**
 * Rows of the image list of a point: order number, image type and upload time.
 */
public class ImageListAdapter extends ArrayAdapter<Image> {

    public ImageListAdapter(Context context, int resource, List<Image> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already has this layout, so inflation runs only for new slots and the
        // three texts are rewritten below.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.image_list_list_adapter, null);
        }

        Image item = getItem(position);
        // A null entry returns the row unchanged, possibly still showing a previous image's
        // values.
        if (item != null) {
            TextView no = convertView.findViewById(R.id.textView_no);
            TextView type = convertView.findViewById(R.id.textView_image_type);
            TextView time = convertView.findViewById(R.id.textView_time_upload);
            if (no != null) {
                no.setText(item.getNo());
            }
            if (type != null) {
                type.setText(item.getImgType());
            }
            if (time != null) {
                time.setText(item.getTimeUpload());
            }
        }

        return convertView;
    }
}

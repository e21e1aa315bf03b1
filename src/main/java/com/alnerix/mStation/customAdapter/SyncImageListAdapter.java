/*
 * Lists SyncImageBean entries in rows of the sync_image_list_adapter layout, each with a staff
 * code, an image type, a status icon and text, and a preview of the image the entry points to.
 * getView maps the bean's status code to an icon and message. It then passes the parsed image Uri
 * to decodeUri, which reads the image through the content resolver twice: once for its size and
 * once at a reduced scale.
 */
package com.alnerix.mStation.customAdapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnerix.mStation.R;
import com.alnerix.mStation.bean.SyncImageBean;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;

public class SyncImageListAdapter extends ArrayAdapter<SyncImageBean> {
	/**
	 * Status codes compared against SyncImageBean.getStatus(): "1" in progress, "2" done, "3" no
	 * data found, "4" no image found.
	 */
	private String STATUS_PROGRESS = "1";
	private String STATUS_DONE = "2";
	private String STATUS_NOT_FOUND = "3";
	private String STATUS_NOT_FOUND_IMAGE = "4";

	public SyncImageListAdapter(Context context, int resource) {
		super(context, resource);
	}

	public SyncImageListAdapter(Context context, int resource, List<SyncImageBean> items) {
		super(context, resource, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;

		if (v == null) {
			LayoutInflater vi;
			vi = LayoutInflater.from(getContext());
			v = vi.inflate(R.layout.sync_image_list_adapter, null);
		}

		SyncImageBean p = getItem(position);

		if (p != null) {
			TextView tt2 = (TextView) v.findViewById(R.id.textView_status);
			ImageView tt3 = (ImageView) v.findViewById(R.id.imageView);
			ImageView image = (ImageView) v.findViewById(R.id.show_image);
			TextView tt5 = (TextView) v.findViewById(R.id.textView_staff_code);// staffCode
			TextView tt6 = (TextView) v.findViewById(R.id.textView_type_image);// imageType

			tt5.setText(p.getStaffCode());
			tt6.setText(p.getImageType());

			// Each comparison is called on the constant, so a null status falls through to the
			// final branch rather than throwing. That branch also takes any code other than the
			// four listed and shows the error icon with the system error message.
			if (STATUS_DONE.equals(p.getStatus())) {
				tt3.setImageDrawable(v.getResources().getDrawable(R.drawable.done_icon));
				tt2.setText(getContext().getString(R.string.done));
			} else if (STATUS_PROGRESS.equals(p.getStatus())) {
				tt3.setImageDrawable(v.getResources().getDrawable(R.drawable.progressing_icon));
				tt2.setText(getContext().getString(R.string.processing));
			} else if (STATUS_NOT_FOUND.equals(p.getStatus())) {
				tt3.setImageDrawable(v.getResources().getDrawable(R.drawable.errorl_icon));
				tt2.setText(getContext().getString(R.string.no_data_found));
			} else if (STATUS_NOT_FOUND_IMAGE.equals(p.getStatus())) {
				tt3.setImageDrawable(v.getResources().getDrawable(R.drawable.errorl_icon));
				tt2.setText(getContext().getString(R.string.no_image_found));
			} else {
				tt3.setImageDrawable(v.getResources().getDrawable(R.drawable.errorl_icon));
				tt2.setText(getContext().getString(R.string.system_error));
			}
			// decodeUri returns null when the image cannot be read, and the preview is then
			// cleared.
			Uri uri = Uri.parse(p.getUrlImage());
			try {
				Bitmap bitmap = decodeUri(uri);
				image.setImageBitmap(bitmap);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return v;
	}

	/**
	 * Either returns a bitmap scaled down by a power of two or, when opening or decoding fails,
	 * logs the failure and returns null.
	 */
	private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException {
		// Target bound in pixels: halving stops as soon as either side would drop below this.
		int IMAGE_MAX_SIZE = 500;
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			// This first pass fills only outWidth and outHeight, so the full image is not loaded
			// into memory just to learn its size.
			o.inJustDecodeBounds = true;
			InputStream in = getContext().getContentResolver().openInputStream(selectedImage);
			try {
				BitmapFactory.decodeStream(in, null, o);
			} finally {
				in.close();
			}
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;

			// Example: a 3000x2000 image halves to 1500x1000 (scale 2), then to 750x500 (scale 4).
			// The next halving would make 375 fall below 500, so the loop stops with scale 4.
			while (true) {
				if (width_tmp / 2 < IMAGE_MAX_SIZE || height_tmp / 2 < IMAGE_MAX_SIZE) {
					break;
				}
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}
			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			// The first stream has been read and closed, so the image is opened again for the real
			// decode.
			InputStream in2 = getContext().getContentResolver().openInputStream(selectedImage);
			try {
				// With inSampleSize 4, a 3000x2000 source comes out at about 750x500.
				return BitmapFactory.decodeStream(in2, null, o2);
			} finally {
				in2.close();
			}
		} catch (Exception e) {
			Log.e("error: ", e.toString());
		}
		return null;
	}
}

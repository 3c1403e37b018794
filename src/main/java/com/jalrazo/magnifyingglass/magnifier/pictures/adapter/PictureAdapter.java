/*
 * Supplies the cells of the saved-pictures grid. setPictures stores the list and triggers a
 * redraw, and getCount and getItem read that list, treating null as empty. getView inflates a new
 * cell or reuses a recycled one, then has Glide load the picture into its ImageView. On Android 10
 * (Q) and later the image comes from the picture's content URI, and on older versions from its
 * file path, which matches the fields PictureLoader fills on each version.
 */
package com.jalrazo.magnifyingglass.magnifier.pictures.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalrazo.magnifyingglass.magnifier.MagnifierApplication;
import com.jalrazo.magnifyingglass.magnifier.R;
import com.jalrazo.magnifyingglass.magnifier.util.screen.ScreenUtils;
import com.jalrazo.magnifyingglass.magnifier.pictures.bean.Picture;
import com.bumptech.glide.Glide;

import java.util.List;

public class PictureAdapter extends BaseAdapter {

    private List<Picture> pictures;
    private LayoutInflater inflater;
    private int itemHeight;

    /**
     * Example: on a 1080px-wide screen where dpToPx(15) is 45 and dpToPx(10) is 30, itemHeight is
     * (1080 - 90 - 90) / 4 = 225 px, and integer division drops any remainder.
     */
    public PictureAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        // Four columns: 15dp outer margins on both sides and three 10dp gaps
        itemHeight = (ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(15) * 2 - ScreenUtils.dpToPx(10) * 3) / 4;
    }

    @Override
    public Picture getItem(int position) {
        // Returns null only when no list has been set; a position outside a set list throws from
        // List.get.
        return pictures == null ? null : pictures.get(position);
    }

    public void setPictures(List<Picture> pictures) {
        this.pictures = pictures;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pictures == null ? 0 : pictures.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Passing parent with attachToRoot false gives the view layout params from the grid,
            // which the next lines resize.
            convertView = inflater.inflate(R.layout.pictures_item, parent, false);

            // Height is set only on inflation, and recycled views keep it.
            ViewGroup.LayoutParams params = convertView.getLayoutParams();
            params.height = itemHeight;
            convertView.setLayoutParams(params);

            holder = new ViewHolder(convertView);
            // Storing the holder in the tag lets recycled cells skip findViewById.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Picture picture = getItem(position);
        // The branch must match how the Picture was built, since only uri is set on Android 10+
        // and only path before.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Glide
                    .with(MagnifierApplication.getInstance())
                    .load(Uri.parse(picture.getUri()))
                    .into(holder.imageView);
        } else {
            Glide
                    .with(MagnifierApplication.getInstance())
                    .load(picture.getPath())
                    .into(holder.imageView);
        }
        return convertView;
    }

    /**
     * Caches the ImageView of one cell for reuse across recycling.
     */
    private class ViewHolder {
        ImageView imageView;

        public ViewHolder(View root) {
            imageView = root.findViewById(R.id.picture_view);
        }
    }
}

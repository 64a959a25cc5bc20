/*
 * Supplies the cells of a photo grid or gallery from the items list held by
 * UploadPhotoContentMultiActivity: one cell per photo, plus a trailing add cell while that list is
 * below UploadPhotoTakeActivity.COUNT_MAX. Each photo cell loads its thumbnail with Glide and
 * carries a check mark wired to a PhotoClickListener. Remote photos load from their URI string,
 * with a fallback drawable; local ones load from the URI itself. Cell size follows the parent: a
 * Gallery gets square thumbnails of the activity's itemWidth, and any other parent gets three
 * columns. isEnabled keeps the add cell out of item clicks.
 */
package com.calvirio.kr.upload;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.igaworks.adbrix.internal.widget.PhotoClickListener;
import com.igaworks.adbrix.internal.upload.UploadPhoto;
import com.calvirio.kr.R;

public final class UploadPhotoContentMultiAdapter extends BaseAdapter {

    public final UploadPhotoContentMultiActivity activity;
    /**
     * The only constructor sets this to true, so the check mark on photo cells is always shown,
     * clickable and tagged with its photo.
     */
    public final boolean checkable;

    public UploadPhotoContentMultiAdapter(final UploadPhotoContentMultiActivity activity) {
        this.activity = activity;
        this.checkable = true;
    }

    public final int getCount() {
        // Below the limit one extra cell is counted: the add cell at position items.size().
        return activity.items.size() < UploadPhotoTakeActivity.COUNT_MAX ? activity.items.size() + 1 : activity.items.size();
    }

    public final long getItemId(final int position) {
        return position;
    }

    public final Object getItem(final int position) {
        // Indexes items directly, so it is valid only for photo positions; the add cell's position
        // equals items.size() and lies outside the list.
        return activity.items.get(position);
    }

    public final View getView(final int position, View view, ViewGroup parent) {
        ImageView thumb, checkbox, addImage, frame;

        final UploadPhotoContentMultiActivity act = this.activity;
        if (view == null) {
            view = act.getLayoutInflater().inflate(R.layout.griditem_image, null);
            thumb = view.findViewById(R.id.imageView1);
            checkbox = view.findViewById(R.id.imageView2);
            addImage = view.findViewById(R.id.imageView3);
            frame = view.findViewById(R.id.frame);
        } else {
            thumb = view.findViewById(R.id.imageView1);
            checkbox = view.findViewById(R.id.imageView2);
            addImage = view.findViewById(R.id.imageView3);
            frame = view.findViewById(R.id.frame);
        }
        checkbox.setVisibility(checkable ? View.VISIBLE : View.GONE);

        // The add cell is inflated fresh instead of reusing the recycled view, so a recycled photo
        // cell never brings its thumbnail or check mark listener into it.
        if (position == act.items.size()) {
            System.out.println(position + " / " + act.items.size());
            view = act.getLayoutInflater().inflate(R.layout.griditem_image, null);
            thumb = view.findViewById(R.id.imageView1);
            checkbox = view.findViewById(R.id.imageView2);
            addImage = view.findViewById(R.id.imageView3);
            checkbox.setVisibility(View.GONE);
            addImage.setVisibility(View.VISIBLE);
        } else {
            addImage.setVisibility(View.GONE);
            UploadPhoto item = (UploadPhoto) act.adapterGrid.getItem(position);
            if (checkable) {
                checkbox.setClickable(true);
                checkbox.setTag(item);

                checkbox.setOnClickListener(new PhotoClickListener(2, this, item));
            }

            if (item.remote) {
                Glide.with(act.mContext).load(item.getUri().toString()).error(R.drawable.btn_bg)
                        .placeholder(R.drawable.btn_bg).into(thumb);
            } else {
                Glide.with(act.mContext).load(item.getUri()).dontAnimate().into(thumb);
            }
        }
        thumb.setScaleType(ImageView.ScaleType.FIT_XY);
        if (parent instanceof Gallery) {
            thumb.setLayoutParams(new RelativeLayout.LayoutParams(act.itemWidth, act.itemWidth));
        } else {
            // Three columns less a small gap: a 1080-pixel parent gives 360, and if dpToPx(2f)
            // returns 6 the frame is 354 pixels square, while the row height comes from the
            // activity's viewWidth / 3.
            final int width = (int) (parent.getWidth() / 3.0f) - act.dpToPx(2f);
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, act.viewWidth / 3));
            frame.setLayoutParams(new RelativeLayout.LayoutParams(width, width));

        }
        return view;
    }

    public final void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public final void notifyDataSetInvalidated() {
        super.notifyDataSetInvalidated();
    }

    public final boolean isEnabled(int position) {
        // Keeps a tap on the add cell from reaching the grid's item click listener.
        if (position == activity.items.size()) return false;
        return super.isEnabled(position);
    }
}

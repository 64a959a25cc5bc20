/*
 * Backs the photo picker grid of UploadPhotoTakeActivity with a list of GalleryItem entries and
 * toggles which ones are selected. getView binds each cell through an ItemViewHolder stored as the
 * view's tag, and it writes the cell's position into the check box and thumbnail ids. The
 * ItemClickListener instances created there hold the holder, and toggleSelection reads the
 * position back from the check box id to find the item. Selection lives in each GalleryItem's
 * selected flag, so a redrawn cell shows it again. Multi-upload mode caps the selection at
 * COUNT_MAX and refreshes the OK button; single mode keeps one selection and redraws the grid.
 */
package com.calvirio.kr.upload;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.igaworks.adbrix.internal.upload.GalleryItem;
import com.igaworks.adbrix.internal.upload.ItemViewHolder;
import com.igaworks.adbrix.internal.upload.ItemClickListener;
import com.calvirio.kr.R;

import java.util.ArrayList;

public final class UploadPhotoTakeAdapter extends BaseAdapter {
    public final UploadPhotoTakeActivity activity;
    public final LayoutInflater inflater;
    /**
     * Raw list of GalleryItem entries; the constructor leaves it empty, so it is filled from
     * outside this adapter before cells can show.
     */
    public ArrayList items;

    public UploadPhotoTakeAdapter(final UploadPhotoTakeActivity activity) {
        this.items = new ArrayList();
        this.activity = activity;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public static void toggleSelection(final UploadPhotoTakeAdapter adapter, final ItemViewHolder holder) {
        CheckBox checkBox = holder.checkBox;
        // This id is the position getView wrote into the check box, and it picks the entry in
        // adapter.items.
        final int id = checkBox.getId();
        // In single-upload mode every other selection is cleared first, so at most one item is
        // selected; the tapped item keeps its state, so tapping it again deselects it.
        if (!adapter.activity.isMultiUpload) {
            for (final GalleryItem item : (ArrayList<GalleryItem>) adapter.items) {
                if (item.selected && item != adapter.items.get(id)) {
                    item.selected = false;
                }
            }
        }

        if (((GalleryItem) adapter.items.get(id)).selected) {
            checkBox.setChecked(false);
            holder.badge.setVisibility(View.INVISIBLE);
            holder.root.setVisibility(View.INVISIBLE);
            ((GalleryItem) adapter.items.get(id)).selected = false;
        } else {
            // Counts the selections already made before adding this one. Once the count reaches
            // COUNT_MAX, a dialog states the limit and nothing changes: with a cap of 10 and 10
            // selected, an eleventh tap is refused.
            int count = 0;
            for (GalleryItem item : (ArrayList<GalleryItem>) adapter.items) {
                if (item.selected) count++;
            }

            if (count >= UploadPhotoTakeActivity.COUNT_MAX) {
                new AlertDialog.Builder(adapter.activity.mContext).setMessage("사진은 " + UploadPhotoTakeActivity.COUNT_MAX + "장까지 선택 가능합니다").setPositiveButton(android.R.string.ok, null).create().show();
                return;
            }
            checkBox.setChecked(true);
            holder.badge.setVisibility(View.VISIBLE);
            ((GalleryItem) adapter.items.get(id)).selected = true;
        }

        // Multi mode has already updated the tapped cell in place, so it only refreshes the OK
        // button; single mode redraws every cell so that cleared selections disappear.
        if (adapter.activity.isMultiUpload) {
            adapter.activity.updateOkButton();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public final int getCount() {
        return items.size();
    }

    public final long getItemId(final int position) {
        return position;
    }

    public final Object getItem(final int position) {
        // Returns the position itself, not the GalleryItem.
        return position;
    }

    public final View getView(final int position, View view, final ViewGroup viewGroup) {
        ItemViewHolder holder;
        final UploadPhotoTakeActivity act = this.activity;
        if (view == null) {
            holder = new ItemViewHolder();
            view = inflater.inflate(R.layout.galleryitem, null);
            holder.thumbnail = view.findViewById(R.id.thumbImage);
            holder.checkBox = view.findViewById(R.id.itemCheckBox);
            holder.badge = view.findViewById(R.id.frame);
            holder.root = view.findViewById(R.id.frameSelected);

            // The column width is measured from the parent only when a cell is first inflated, and
            // it is stored on the activity. For example, a 1080-pixel grid gives 360, minus
            // dpToPx(2f).
            act.columnWidth = (int) (viewGroup.getWidth() / 3.0f);
            act.columnWidth -= act.dpToPx(2f);
            holder.thumbnail.setLayoutParams(new RelativeLayout.LayoutParams(act.columnWidth, act.columnWidth));
            holder.badge.setLayoutParams(new RelativeLayout.LayoutParams(act.columnWidth, act.columnWidth));
            holder.root.setLayoutParams(new RelativeLayout.LayoutParams(act.columnWidth, act.columnWidth));
            view.setTag(holder);
        } else {
            holder = (ItemViewHolder) view.getTag();
        }

        // A recycled view may still show another item's state, so the badge, check box and overlay
        // are reset before binding.
        holder.badge.setVisibility(View.INVISIBLE);
        holder.checkBox.setVisibility(View.VISIBLE);
        holder.root.setVisibility(View.INVISIBLE);
        view.setBackgroundColor(Color.BLACK);
        final GalleryItem item = (GalleryItem) items.get(position);
        // The ids double as positions for toggleSelection, and the listeners are rebuilt on each
        // bind so they refer to this holder and its current position.
        holder.checkBox.setId(position);
        holder.thumbnail.setId(position);
        holder.checkBox.setOnClickListener(new ItemClickListener(this, holder, 0));
        holder.thumbnail.setOnClickListener(new ItemClickListener(this, holder, 1));

        Glide.with(act.mContext).load(item.path).dontAnimate().into(holder.thumbnail);
        holder.checkBox.setChecked(item.selected);
        holder.badge.setVisibility(item.selected ? View.VISIBLE : View.INVISIBLE);
        return view;
    }
}

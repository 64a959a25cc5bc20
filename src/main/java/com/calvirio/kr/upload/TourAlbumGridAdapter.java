/*
 * Backs the album photo grid with activity.items and adds an extra "add" tile while the list holds
 * fewer than UploadPhotoTakeActivity.COUNT_MAX entries. getView reuses or inflates griditem_image
 * for each tile. Remote photos load through Glide, and local photos show as downsampled bitmaps
 * cached through a weak reference on the photo. The notify overrides also enable the add and edit
 * buttons from the list size, so those buttons follow each data change.
 */
package com.calvirio.kr.upload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import java.lang.ref.WeakReference;

/**
 * GridView에서 사용할 adapter
 */
public final class TourAlbumGridAdapter extends BaseAdapter {

	public final UploadTourAlbumActivity activity;
	public final boolean editable;
	public TourAlbumGridAdapter(UploadTourAlbumActivity activity) {
		this.activity = activity;
		editable = true;
	}

	@Override
	public int getCount() {
		// With 3 items under the limit, the count is 4: positions 0 to 2 are photos and position 3
		// is the add tile.
		if (activity.items.size() < UploadPhotoTakeActivity.COUNT_MAX)
			return activity.items.size() + 1;
		return activity.items.size();
	}
	@Override
	public Object getItem(int position) { return activity.items.get(position);}
	@Override
	public long getItemId(int position) { return position; }

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View itemView = convertView;
		ImageView imageView, ivDelete, ivAdd;
		if(convertView == null) {
			itemView = activity.getLayoutInflater().inflate(R.layout.griditem_image, null);
			imageView = itemView.findViewById(R.id.imageView1);
			ivDelete = itemView.findViewById(R.id.imageView2);
			ivAdd = itemView.findViewById(R.id.imageView3);
		} else {
			imageView = convertView.findViewById(R.id.imageView1);
			ivDelete = convertView.findViewById(R.id.imageView2);
			ivAdd = convertView.findViewById(R.id.imageView3);
		}
		ivDelete.setVisibility(editable ? ImageView.VISIBLE : ImageView.GONE);

		// The add tile is always inflated fresh instead of reusing convertView. A recycled photo
		// view therefore brings neither its image nor its delete icon, and only the add icon
		// shows.
		if (position == activity.items.size()) {
			System.out.println(position + " / " + activity.items.size());
			itemView = activity.getLayoutInflater().inflate(R.layout.griditem_image, null);
			imageView = itemView.findViewById(R.id.imageView1);
			final ImageView tileDelete = itemView.findViewById(R.id.imageView2);
			final ImageView tileAdd = itemView.findViewById(R.id.imageView3);
			tileDelete.setVisibility(ImageView.GONE);
			tileAdd.setVisibility(ImageView.VISIBLE);
		} else {
			ivAdd.setVisibility(ImageView.GONE);
			// The lookup goes through the activity's adapterGrid, which is expected to be this
			// adapter.
			final UploadPhoto item = (UploadPhoto) activity.adapterGrid.getItem(position);
			if(editable) {
				ivDelete.setClickable(true);
				ivDelete.setTag(item);
				// The listener gets this adapter and the photo, and the photo is also stored as
				// the delete icon's tag.
				ivDelete.setOnClickListener(new PhotoClickListener(3, this, item));
			}
			if(item.remote) {
				Glide.with(activity.mContext)
						.load(item.getUri().toString())
						.error(R.drawable.btn_bg)
						.placeholder(R.drawable.btn_bg)
						.into(imageView);
			} else {
				// A local photo is decoded again only after its bitmap is collected. inSampleSize
				// 4 quarters the width and height, so a 4000x3000 file becomes 1000x750, about
				// 1/16 of the memory.
				if(item.viewRef == null || item.viewRef.get() == null) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 4;
					Bitmap bmp = BitmapFactory.decodeFile(item.path, options);
					item.viewRef = new WeakReference<Bitmap> (bmp);
				}
				imageView.setImageBitmap((Bitmap) item.viewRef.get());
			}
		}

		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// In a Gallery, the image is a square of itemWidth. Otherwise the whole tile fills its
		// column and is viewWidth/3 tall, so a viewWidth of 900 gives 300-pixel rows.
		if (parent instanceof Gallery)
			imageView.setLayoutParams(new RelativeLayout.LayoutParams(activity.itemWidth, activity.itemWidth));
		else
			itemView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (activity.viewWidth / 3) ));

		return itemView;
	}

	@Override
	public boolean isEnabled(int position) {
		// The add tile's position reports as disabled, so the grid does not treat it as a
		// selectable photo.
		if(position == activity.items.size())
			return false;
		else
			return super.isEnabled(position);
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Add stays enabled below 10 items and edit only when at least one exists. This limit is
		// the literal 10, not the COUNT_MAX used in getCount.
		activity.findViewById(R.id.btn_add).setEnabled(activity.items.size() < 10);
		activity.findViewById(R.id.btn_edit).setEnabled(activity.items.size() > 0);
	}
	@Override
	public void notifyDataSetInvalidated() {
		super.notifyDataSetInvalidated();
		// The same button rules apply here, so an invalidation leaves the buttons consistent as
		// well.
		activity.findViewById(R.id.btn_add).setEnabled(activity.items.size() < 10);
		activity.findViewById(R.id.btn_edit).setEnabled(activity.items.size() > 0);
	}
}

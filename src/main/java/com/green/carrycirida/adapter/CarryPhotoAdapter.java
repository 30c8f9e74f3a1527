/*
 * Shows a grid of photos from the given list, optionally followed by an add tile. The add tile
 * starts a photo picker through the owning fragment with request code 201. Paths that contain
 * "http" load by URI and the rest load as local files, each through Glide with a tenth-size
 * thumbnail. Edit mode shows delete badges, hides the add tile and turns off the full-screen
 * viewer; otherwise a tap opens PhotoPagerActivity at that index. The list passed to the
 * constructor is used as is, so deletions here change the caller's list.
 */
package com.green.carrycirida.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.green.carrycirida.R;
import com.green.carrycirida.fragment.CarryPhotoFragment;
import com.green.carrycirida.fragment.CarryPhotoFragment.CarryPicItem;
import com.green.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;

import me.iwf.photopicker.PhotoPagerActivity;
import me.iwf.photopicker.utils.PhotoPickerIntent;

public class CarryPhotoAdapter extends RecyclerView.Adapter<CarryPhotoAdapter.PhotoViewHolder> {

	private ArrayList<CarryPicItem> photoPaths = new ArrayList<CarryPicItem>();
	private Context mContext;
	private LayoutInflater inflater;
	boolean edit = false;
	CarryPhotoFragment mCarryPhotoFragment;
	/**
	 * Becomes true once any remote path has been bound and is never reset, so it affects every
	 * later bind.
	 */
	boolean preview;

	public CarryPhotoAdapter(Context mContext, ArrayList<CarryPicItem> paths, CarryPhotoFragment f) {
		super();
		this.photoPaths = paths;
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
		this.mCarryPhotoFragment = f;
	}

	public void setEditMode(boolean b){
		edit = b;
		notifyDataSetChanged();
	}

	@Override
	public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = inflater.inflate(R.layout.item_photo, parent, false);
		PhotoViewHolder holder = new PhotoViewHolder(itemView);
		return holder;
	}

	@Override
	public void onBindViewHolder(PhotoViewHolder holder, final int position) {
		// This position exists only when getItemCount added the add tile.
		if(position == photoPaths.size()){
			holder.vDeleted.setVisibility(View.GONE);
			holder.ivPhoto.setImageResource(R.drawable.guoji_addphoto_bt);
			holder.ivPhoto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int asize = photoPaths.size();
					// The limit is nine in total: with 6 photos, the picker allows 3 more.
					if (asize >= 9) {
						ToastUtil.showMessage("最多选择9张图片哦");
					} else {
						PhotoPickerIntent intent = new PhotoPickerIntent(mContext);
						intent.setPhotoCount(9-asize);
						intent.setShowCamera(false); // 是否显示拍照
						mCarryPhotoFragment.startActivityForResult(intent, 201);
					}

				}
			});
		}else {
			String picUrl = photoPaths.get(position).pic;
			Uri uri = null;
			// Any path containing "http" counts as remote; every other path is treated as a local
			// file path.
			if (picUrl.contains("http")) {
				uri = Uri.parse(picUrl);
				preview = true;
			} else {
				uri = Uri.fromFile(new File(picUrl));
			}
			Glide.with(mContext)
					.load(uri)
					.thumbnail(0.1f)
					.into(holder.ivPhoto);
			holder.ivPhoto.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (!edit) {
						Intent intent = new Intent(mContext, PhotoPagerActivity.class);
						// Passes the tapped index and every path in list order, so the pager opens
						// on the same photo.
						intent.putExtra("current_item", position);
						ArrayList<String> pics = new ArrayList<>();
						for (CarryPicItem i : photoPaths) {
							pics.add(i.pic);
						}
						intent.putExtra("photos", pics);
						mContext.startActivity(intent);
					}
				}
			});


			// The position is kept as the tag; after a removal, notifyDataSetChanged rebinds every
			// row, so the tags match the shorter list again.
			holder.vDeleted.setTag(position);
			holder.vDeleted.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int pos = (int) v.getTag();
					photoPaths.remove(pos);
					notifyDataSetChanged();
				}
			});
			if (edit) {
				holder.vDeleted.setVisibility(View.VISIBLE);
			} else {
				holder.vDeleted.setVisibility(View.GONE);
			}
			// The send flag needs both a remote bind having set preview and an item of type 1.
			if (preview&&photoPaths.get(position).type == 1) {
				holder.vSendFlag.setVisibility(View.VISIBLE);
			} else {
				holder.vSendFlag.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public int getItemCount() {
		int n =0;
		// If the first path is remote, no add tile is shown; otherwise one is added unless in edit
		// mode, so 3 local photos give 4 cells in view mode and 3 in edit mode.
		if(photoPaths.size()>0&&photoPaths.get(0).pic.contains("http")){
			n = photoPaths.size();
		}else{
			n = edit?0:1;
			n += photoPaths.size();
		}
		return n;
	}

	public static class PhotoViewHolder extends RecyclerView.ViewHolder {

		private ImageView ivPhoto;
		private View vSelected,vDeleted, vSendFlag;

		public PhotoViewHolder(View itemView) {
			super(itemView);
			ivPhoto = (ImageView) itemView.findViewById(R.id.iv_photo);
			vSelected = itemView.findViewById(R.id.v_selected);
			vDeleted = itemView.findViewById(R.id.v_to_delete);
			vSendFlag = itemView.findViewById(R.id.v_send_flag);
			// vSelected is hidden here and nothing in this adapter shows it again.
			vSelected.setVisibility(View.GONE);
			vSendFlag.setVisibility(View.GONE);
		}
	}
}

/*
 * Stand-in for the PhotoPicker library (me.iwf.photopicker), which no registry serves: a grid of the
 * device's pictures; a tap selects or unselects one, up to the count asked for, and "done" returns
 * the paths as "SELECTED_PHOTOS". Not the library's code.
 */
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.green.photopicker.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Reads every image path in the media store, newest first, into a three-column grid. A tap adds a
 * path to the selected list or removes it, up to maxCount (9 by default). A tap past that count
 * shows a toast and changes nothing. The done label shows the selected count against maxCount and
 * returns the list.
 */
public class PhotoPickerActivity extends Activity {
    public static final String EXTRA_MAX_COUNT = "MAX_COUNT";
    /**
     * This stub never reads SHOW_CAMERA, so no camera cell appears, unlike the library, which
     * offers one first when the flag is set.
     */
    public static final String EXTRA_SHOW_CAMERA = "SHOW_CAMERA";
    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";

    private ArrayList<String> photos = new ArrayList<String>();
    private ArrayList<String> selected = new ArrayList<String>();
    private int maxCount;
    private TextView done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_picker);
        maxCount = getIntent().getIntExtra(EXTRA_MAX_COUNT, 9);
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                photos.add(cursor.getString(0));
            }
            cursor.close();
        }
        done = (TextView) findViewById(R.id.finish);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putStringArrayListExtra(KEY_SELECTED_PHOTOS, selected);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        updateDone();
        RecyclerView grid = (RecyclerView) findViewById(R.id.rv_photos);
        grid.setLayoutManager(new GridLayoutManager(this, 3));
        grid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo, parent, false);
                return new RecyclerView.ViewHolder(item) {
                };
            }

            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
                final String path = photos.get(position);
                ImageView photo = (ImageView) holder.itemView.findViewById(R.id.iv_photo);
                Glide.with(PhotoPickerActivity.this).load(new File(path)).into(photo);
                holder.itemView.findViewById(R.id.v_selected).setSelected(selected.contains(path));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selected.contains(path)) {
                            selected.remove(path);
                        } else if (selected.size() >= maxCount) {
                            Toast.makeText(PhotoPickerActivity.this,
                                    getString(R.string.over_max_count_tips, maxCount), Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            selected.add(path);
                        }
                        notifyItemChanged(holder.getAdapterPosition());
                        updateDone();
                    }
                });
            }

            @Override
            public int getItemCount() {
                return photos.size();
            }
        });
    }

    private void updateDone() {
        done.setText(getString(R.string.done_with_count, selected.size(), maxCount));
    }
}

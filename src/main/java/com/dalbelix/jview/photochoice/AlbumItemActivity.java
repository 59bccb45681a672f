/*
 * Shows the images of one album bucket in a grid and lets the user pick up to a limit sent by the
 * caller. initializeViews reads the bucket, the limit and a caller tag from the launching intent.
 * It binds the bucket's image list to the adapter and installs the tap handler. Each tap flips an
 * image's selected flag and keeps selectImages and the picNum counter in step with it. The quxiao
 * button passes the picked images on to ApplyShouhouActivity, but only when the caller tag is
 * "activity_shouhou".
 */
package com.dalbelix.jview.photochoice;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalbelix.activity.my.ApplyShouhouActivity;
import com.dalteza.activity.BaseActivity;
import com.dalteza.utils.T;

import java.util.ArrayList;

public class AlbumItemActivity extends BaseActivity implements
        View.OnClickListener {

    private GridView gridView;
    private PhotoUpImageBucket photoUpImageBucket;
    private AlbumItemAdapter adapter;
    private ArrayList<PhotoUpImageItem> selectImages;
    /**
     * Number of images now in selectImages. It is compared with photoNumber to decide whether
     * another pick is allowed.
     */
    private int picNum = 0;
    //限制选择的照片数量
    private int photoNumber;
    /**
     * Caller tag read from the intent. Only the value "activity_shouhou" gives the quxiao button
     * any effect.
     */
    private String activityType;

    private View ztlview;

    @Override
    protected void setContentview() {
        setContentView(R.layout.album_item_images);
        setImmerseLayout();
        SysApplication.getInstance().addActivity(this, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ac_menu_left:
                finish();
                break;
            case R.id.quxiao:
                if (activityType.equals("activity_shouhou")) {
                    Intent intent = new Intent(getApplicationContext(), ApplyShouhouActivity.class);
                    // An ArrayList resolves to the Serializable overload of putExtra, so the whole
                    // selection travels as one extra.
                    intent.putExtra("selectIma", selectImages);
                    startActivity(intent);
                    // exitPic is called on the same SysApplication instance that this activity
                    // registered with in setContentview.
                    SysApplication.getInstance().exitPic();
                }

                break;
        }
    }


    @Override
    protected void initializeViews() {
        ztlview = findViewById(R.id.ztlview);
        // The spacer view is sized to the status bar height only from KitKat on. On earlier
        // versions it keeps its size from the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ztlview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        }
        activityType = getIntent().getStringExtra("activityType");
        // Defaults to 0 when no limit is sent. With a limit of 0, picNum already equals
        // photoNumber at the start, so each tap on an unchecked image only shows the limit toast.
        photoNumber = getIntent().getIntExtra("photoNumber", 0);
        gridView = (GridView) findViewById(R.id.album_item_gridv);
        selectImages = new ArrayList<PhotoUpImageItem>();
        photoUpImageBucket = (PhotoUpImageBucket) getIntent().getSerializableExtra(
                "imagelist");
        // The adapter and the tap handler share the bucket's image list, so flag changes made here
        // show up after notifyDataSetChanged.
        adapter = new AlbumItemAdapter(photoUpImageBucket.getImageList(), this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Below the limit, an image can be picked or cleared freely. Example: with
                // photoNumber 3 and picNum 2, tapping an unchecked image selects it and picNum
                // becomes 3. From then on the else-if branch applies.
                if (picNum < photoNumber) {
                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.check);
                    photoUpImageBucket.getImageList().get(position)
                            .setSelected(!checkBox.isChecked() ? true : false);
                    adapter.notifyDataSetChanged();
                    if (photoUpImageBucket.getImageList().get(position).isSelected()) {
                        // The contains check stops the same item from being added twice, which
                        // would also push picNum too high.
                        if (!selectImages.contains(photoUpImageBucket.getImageList()
                                .get(position))) {
                            selectImages.add(photoUpImageBucket.getImageList().get(
                                    position));
                            picNum++;
                        }
                    } else {
                        if (selectImages.contains(photoUpImageBucket.getImageList()
                                .get(position))) {
                            selectImages.remove(photoUpImageBucket.getImageList()
                                    .get(position));
                            picNum--;
                        }
                    }
                } else if (picNum == photoNumber) {
                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.check);
                    if (checkBox.isChecked()) {
                        photoUpImageBucket.getImageList().get(position)
                                .setSelected(!checkBox.isChecked() ? true : false);
                        adapter.notifyDataSetChanged();

                        if (selectImages.contains(photoUpImageBucket.getImageList()
                                .get(position))) {
                            selectImages.remove(photoUpImageBucket.getImageList()
                                    .get(position));
                            picNum--;
                        }
                    } else {
                        T.showShort(getApplicationContext(), "亲，一次最多选择" + photoNumber + "张图片！");
                    }
                }

            }
        });

    }

    @Override
    protected void initializeonclick() {
        findViewById(R.id.quxiao).setOnClickListener(this);
        findViewById(R.id.ac_menu_left).setOnClickListener(this);

    }

    @Override
    protected void initializeData() {

    }

}

/*
 * Shows the album buckets supplied by PhotoUpAlbumHelper in a grid and opens AlbumItemActivity for
 * the bucket that is tapped. initializeViews reads the selection limit and the caller tag from the
 * intent. The tap handler forwards both to the next screen, along with the chosen bucket.
 * initializeData registers a callback with the helper. That callback fills the adapter and stores
 * the same list in the list field, which the tap handler indexes by grid position.
 */
package com.dalbelix.jview.photochoice;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalteza.activity.BaseActivity;

import java.io.Serializable;
import java.util.List;

public class AlbumsActivity extends BaseActivity {
    private ImageView im_back;
    //限制选择的照片数量
    private int photoNumber;
    private String activityType;
    /**
     * Assigned only inside the helper's callback. It is the same list given to the adapter, so
     * grid positions map directly to buckets.
     */
    private List<PhotoUpImageBucket> list;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private PhotoUpAlbumHelper photoUpAlbumHelper;
    private GridView gridView;
    private AlbumsAdapter adapter;
    private View ztlview;

    @Override
    protected void setContentview() {
        setContentView(R.layout.albums_gridview);
        setImmerseLayout();
        SysApplication.getInstance().addActivity(this, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initializeViews() {
        ztlview = findViewById(R.id.ztlview);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ztlview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        }
        activityType = getIntent().getStringExtra("activityType");
        // Defaults to 0 when the caller sends no limit. The value is passed on unchanged.
        photoNumber = getIntent().getIntExtra("photoNumber", 0);
        im_back = (ImageView) findViewById(R.id.ac_menu_left);
        im_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }

        });
        gridView = (GridView) findViewById(R.id.album_gridv);
        adapter = new AlbumsAdapter(this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent(AlbumsActivity.this,
                        AlbumItemActivity.class);
                // The cast picks the Serializable overload of putExtra. AlbumItemActivity reads
                // the bucket back with getSerializableExtra under the same "imagelist" key.
                intent.putExtra("imagelist", (Serializable) list.get(position));
                intent.putExtra("photoNumber", photoNumber);
                intent.putExtra("activityType", activityType);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void initializeData() {

        photoUpAlbumHelper = PhotoUpAlbumHelper.getHelper();
        // The helper is given this activity before its listener is set and before execute is
        // called.
        photoUpAlbumHelper.init(this);
        photoUpAlbumHelper
                .setGetAlbumList(new PhotoUpAlbumHelper.GetAlbumList() {
                    @Override
                    public void getAlbumList(List<PhotoUpImageBucket> ablist) {
                        // notifyDataSetChanged makes the grid redraw with the delivered buckets.
                        adapter.setArrayList(ablist);
                        adapter.notifyDataSetChanged();
                        list = ablist;
                    }
                });
        // The listener above is registered before this call, so it is in place when the helper
        // reports the album list.
        photoUpAlbumHelper.execute(false);

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initializeonclick() {

    }

}

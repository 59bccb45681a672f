/*
 * Composes and publishes a community post made of text and up to three local photos. A "mid" extra
 * switches the title and is sent along with the post. Photos picked from the camera or gallery go
 * into photoURLs, whose trailing blank entry the grid renders as the add cell. Send checks login
 * and text, then uploads the photos one by one to cloud storage with a cached token and collects
 * their remote URLs. It then posts uid, mid, content and those URLs as JSON. A success resets the
 * form, shows the share popup, broadcasts ACTION locally and closes the screen.
 */
package com.dalbelix.activity.community;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalbelix.net.HttpManger;
import com.dalbelix.net.PublicNet;
import com.dalbelix.net.qiniu.http.ResponseInfo;
import com.dalbelix.net.qiniu.storage.UpCompletionHandler;
import com.dalbelix.net.qiniu.storage.UploadManager;
import com.dalbelix.util.LoginDialog;
import com.dalteza.activity.BaseHidesoftActivity;
import com.dalteza.adapter.BaseListAdapter;
import com.dalteza.utils.GetMediaPath;
import com.dalteza.utils.GlideUtils;
import com.dalteza.utils.T;
import com.dalteza.utils.TextUtil;
import com.dalteza.utils.ViewHolder;
import com.dalteza.view.ActionSheetDialog;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布晒单/动态页面
 */
public class PublicOrderActivity extends BaseHidesoftActivity {
    //广播Action
    public static final String ACTION="com.dalbelix.activity.community.PublicOrderActivity";

    private EditText ed_content;//发布内容
    //发送按钮、返回按钮
    private Button bt_send;
    private ImageButton ib_back;
    private TextView tv_title;
    //拍照请求码
    private static final int TAKE_PICTURE = 110;
    //从相册选取图片请求码
    private static final int SELECT_PICTURE=105;
    private GridView gv_photo;
    private PopupWindow photoPop;

    //待上传图片的本地路径集合
    private List<String> photoURLs=new ArrayList<>();
    /**
     * Initial value only, null when nobody is logged in; onResume reads it again because the login
     * state can change while this screen is in the background.
     */
    private String uid=(MyApplication.getmLogingBean()!=null?MyApplication.getmLogingBean().id:null);
    /**
     * Filled from the "mid" extra in setContentview; a non-blank value selects the order title and
     * is sent as the mid parameter.
     */
    private String mid=null;

    private String content;
    private String imgJSON;
    /**
     * Remote URLs of the photos uploaded during the current send, in upload order; communityAdd
     * serializes it as the imgJSON parameter.
     */
    private List<String> uploadUrl=new ArrayList<>();
    private BaseListAdapter<String> photoAdapter=new BaseListAdapter<String>(null) {
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if(convertView==null){
                convertView=getLayoutInflater().inflate(R.layout.photo_gv_item,null);
            }
            ImageView imageView=ViewHolder.get(convertView,R.id.im_pic);
            ImageButton im_delete=ViewHolder.get(convertView,R.id.ib_delete);
            // A real path gets a delete button and its picture; the blank entry gets the add icon
            // and no delete button.
            if(TextUtil.isValidate(getDatas().get(position))){
                im_delete.setVisibility(View.VISIBLE);
                GlideUtils.disPlayimageDrawable(PublicOrderActivity.this, Uri.parse("file://"+getDatas().get(position)),imageView,R.drawable.app_icon);
            }else{
                im_delete.setVisibility(View.GONE);
                GlideUtils.disPlayimageDrawable(PublicOrderActivity.this,"android.resource://com.dalbelix/drawable/" + R.drawable.ic_add,imageView,R.drawable.app_icon);
            }
            // Positions 3 and above hide their image, so with three photos ahead of the trailing
            // add cell the add cell disappears, capping the picks at three.
            if(position>=3){
                imageView.setVisibility(View.GONE);
            }else{
                imageView.setVisibility(View.VISIBLE);
            }
            // The caption appears only on the add cell and copies its image visibility, so it also
            // hides once the add cell reaches position 3.
            ViewHolder.get(convertView,R.id.tv_add).setVisibility(TextUtil.isValidate(getDatas().get(position))?View.GONE:imageView.getVisibility());//添加图片的格子显示文字
            im_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes by the position captured when this row was bound; the redraw then
                    // rebinds every row so later entries move up one place.
                    photoURLs.remove(position);
                    notifyDataSetChanged();
                }
            });
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the blank add cell opens the picker sheet; tapping a chosen photo does
                    // nothing.
                    if(!TextUtil.isValidate(getDatas().get(position))){
                        new ActionSheetDialog(PublicOrderActivity.this).builder()
                                .setCancelable(true).setCanceledOnTouchOutside(true)
                                .addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue, sheetItemListener)
                                .addSheetItem("从相册中选择", ActionSheetDialog.SheetItemColor.Blue, sheetItemListener)
                                .show();

                    }
                }
            });
            return convertView;
        }
    };

    /**
     * Both sheet items share this listener, which branches on the item text, so these strings must
     * match the ones given to addSheetItem.
     */
    private ActionSheetDialog.OnSheetItemClickListener sheetItemListener=new ActionSheetDialog.OnSheetItemClickListener() {
        @Override
        public void onClick(int which, String text) {
            //从相册中选择
            if(text.equals("从相册中选择")){
                Intent innerIntent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                innerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(innerIntent,SELECT_PICTURE);
            }else if(text.equals("拍照")){
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // No output file is passed to the camera, so the result arrives as a small bitmap
                // in the "data" extra, which onActivityResult saves to a file.
                startActivityForResult(intent, TAKE_PICTURE);
            }
        }
    };
    private View ztlview;
    private PopupWindow sharePop;
    /**
     * Creates the share API object and registers the app ID with it; setContentview calls this, so
     * api is set before any share button runs.
     */
    private void regToWx() {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        // 将该app注册到微信
        api.registerApp("YOUR_WX_APP_ID");
    }

    @Override
    public void onResume() {
        super.onResume();
        uid = MyApplication.getmLogingBean() != null ? MyApplication.getmLogingBean().id : null;
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void setContentview() {
        setContentView(R.layout.public_order_ac);
        mid=getIntent().getStringExtra("mid");
        setImmerseLayout();
        SysApplication.getInstance().addActivity(this);
        regToWx();
        // Requests the upload token early so it is usually cached by send time; uploadPictures
        // asks for it again if it is still missing.
        PublicNet.getQntoken();//获取上传七牛token
    }
    private IWXAPI api;
    //分享消息到微信
    void shareWXcontent(){
        // 初始化一个WXTextObject对象
        WXTextObject textObj = new WXTextObject();
        textObj.text = "这里是首逛信息平台，好多东子在这里等你";//内容
        // 用WXTextObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = "这里是首逛信息平台";
        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction tag of this request.
        req.transaction =  String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // The timeline scene posts the message to the user's feed rather than to a single chat.
        req.scene=SendMessageToWX.Req.WXSceneTimeline;
        // 调用api接口发送数据到微信
        api.sendReq(req);
    }
    //分享消息带图
    void shareWXcontentImageVew(){
        // Index 0 holds the most recently picked photo, because picks are inserted at the front of
        // photoURLs.
        Bitmap bmp = BitmapFactory.decodeFile(photoURLs.get(0));  //根据路径创建出Bitmap对象
        WXImageObject imgObj = new WXImageObject(bmp);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        msg.description="这是一个图片";
        // A 200x200 scaled copy is encoded into thumbData as the preview, while the full bitmap is
        // the shared image.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 200, 200, true);
        msg.thumbData = Bitmap2Bytes(thumbBmp);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene=SendMessageToWX.Req.WXSceneTimeline;

        api.sendReq(req);
    }
    public byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the output bytes.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }
    @Override
    protected void initializeViews() {
        // From KitKat on, the spacer view is sized to the status bar height so the content starts
        // below the status bar under the immersive layout.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            findViewById(R.id.ztlview).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        }
        ib_back=(ImageButton) findViewById(R.id.ib_back);
        bt_send=(Button) findViewById(R.id.bt_send);
        ed_content=(EditText) findViewById(R.id.ed_content);
        gv_photo=(GridView) findViewById(R.id.gv_photo);

        tv_title= (TextView) findViewById(R.id.tv_title);
        initPop();

        gv_photo.setAdapter(photoAdapter);
        // A non-blank mid means the post is tied to an order and gets the order title; otherwise
        // it is a general post.
        if(TextUtil.isValidate(mid)){
            tv_title.setText("发布晒单");
        }else{
            tv_title.setText("发布动态");
        }
    }

    @Override
    protected void initializeData() {
        // Seeds the blank add cell. Later picks are inserted before it, so it always stays last.
        photoURLs.add("");
        photoAdapter.setList(photoURLs);

    }

    @Override
    protected void initializeonclick() {
        ib_back.setOnClickListener(this);
        bt_send.setOnClickListener(this);
    }
    //分享弹窗
    private void initPop() {
        Log.i("fistShop","发送广播");
        //分享弹窗设计
        View shareView=getLayoutInflater().inflate(R.layout.pw_share,null);
        ImageButton ib_share_wx= (ImageButton) shareView.findViewById(R.id.ib_share_friends);
        ImageButton ib_share_wxhy= (ImageButton) shareView.findViewById(R.id.ib_share_weixin);
        ib_share_wx.setOnClickListener(this);
        sharePop = new PopupWindow(this);
        sharePop.setContentView(shareView);
        sharePop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        sharePop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        sharePop.setOutsideTouchable(true);
        // Focusable and outside-touchable with a background drawable, the popup closes on a tap
        // outside it or on back.
        sharePop.setFocusable(true);
        sharePop.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ib_back:
                finish();
                break;
            case R.id.bt_send:
                // Send goes ahead only when initDialog returns true and the text is not blank;
                // otherwise a prompt is shown.
                if(new LoginDialog(this).initDialog()){
                    if(TextUtil.isValidate(ed_content.getText().toString())){
                        // clear() passes a copy without the blank add cell, so only real file
                        // paths are uploaded.
                        uploadPictures(clear());
                    }else{
                        T.showShort(PublicOrderActivity.this,"说点什么吧！");
                    }
                }
                break;
            case R.id.ib_share_friends:
                shareWXcontent();
                break;
            case R.id.ib_share_weixin:
                shareWXcontentImageVew();
                break;
            default:
                break;
        }
    }
    //弹出窗体背景暗淡
    public void backgroundAlpha(float bgAlpha)
    {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The window alpha runs from 0.0, fully transparent, to 1.0, fully opaque.
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 取得相机相册内容
        if (requestCode == TAKE_PICTURE) {
            if (data != null) {
                if ((data != null) && (data.getExtras() != null)) {
                    // The shot is saved only when external storage is mounted; otherwise it is
                    // dropped and nothing is added to the grid.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        // 判断存储卡是否可以用，可用进行存储
                        DateFormat df = new DateFormat();
                        // The file name is the local time in the pattern yyyyMMdd_hhmmss plus
                        // ".jpg", where hh is the 12-hour clock.
                        final String filepath = df.format("yyyyMMdd_hhmmss",
                                Calendar.getInstance(Locale.CHINA))
                                + ".jpg";
                        String vDirPath = "/sdcard/myImage/";
                        Bundle bundle = data.getExtras();
                        Bitmap bitmap = (Bitmap) bundle.get("data");
                        FileOutputStream out = null;
                        // 为了判断保存路径是否存在
                        File file = new File(vDirPath);
                        // Creates the folder if it is missing and does nothing when it already
                        // exists.
                        file.mkdirs();// 创建文件夹
                        String fileName = vDirPath+filepath;
                        try {
                            out = new FileOutputStream(fileName);
                            // Writes the bitmap from the "data" extra as a full-quality JPEG, and
                            // the finally block flushes and closes the stream.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                if (out != null) {
                                    out.flush();
                                    out.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }
                        // Inserting at index 0 keeps the add cell last and shows the newest photo
                        // first.
                        photoURLs.add(0,fileName);
                        photoAdapter.notifyDataSetChanged();
                    }
                }
            }

        } else if(requestCode==SELECT_PICTURE&&data!=null){
            // The gallery Uri is turned into a file path because both the adapter and the uploader
            // work with paths.
            photoURLs.add(0, GetMediaPath.getPath(getApplicationContext(),data.getData()));
            photoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 用作访问云服务器，发布当前动态
     */
    void communityAdd(){
        RequestParams params=new RequestParams();
        // The remote URLs are sent as one JSON array of strings, one entry per uploaded photo in
        // upload order, or an empty array when there are none.
        String imgJSON= JSON.toJSONString(uploadUrl);
        String content=ed_content.getText().toString();
        params.put("uid",uid);
        params.put("mid",mid);
        params.put("content", content);
        params.put("imgJSON", imgJSON);
        HttpManger.getIns().post("http://203.0.113.10:8081/souguangApp/community/add",params,new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("fistShop",response.toString());
                try {
                    // Only reCode "201" counts as success; any other code shows the codeTxt text
                    // from the reply.
                    if(response.getString("reCode").equals("201")){
                        Log.i("fistShop","数据成功返回:"+response.toString());
                        T.showShort(PublicOrderActivity.this,"发布成功");
                        ed_content.setText("");
                        // Resets the upload index, the picked photos (restoring the add cell) and
                        // the collected URLs, so a later send starts from scratch.
                        uploadIndex=0;
                        photoURLs.clear();
                        photoURLs.add("");
                        uploadUrl.clear();
                        photoAdapter.notifyDataSetChanged();
                        sharePop.showAtLocation(bt_send, Gravity.BOTTOM, 0, 0);
                        LocalBroadcastManager lbManager=LocalBroadcastManager.getInstance(PublicOrderActivity.this);
                        Intent intent=new Intent();
                        intent.setAction(ACTION);
                        // The local broadcast with ACTION lets other screens in the app react to
                        // the new post.
                        lbManager.sendBroadcast(intent);
                        finish();
                    }else{
                        T.showShort(getApplicationContext(),response.getString("codeTxt"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                T.showLong(getApplicationContext(),"网络不稳定，请稍后重试！");
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after both success and failure, so the loading dialog opened by
                // uploadPictures is closed either way.
                closeLoadingDialog();
            }
        });
    }

    /**
     * Index of the next photo to upload from the list given to uploadPictures. It is set back to 0
     * only after a successful post.
     */
    int  uploadIndex=0;
    /**
     * 上传图片到七牛
     * @param urList
     */
    void uploadPictures(List<String> urList){
        // This method runs again for each photo, so the loading dialog is shown once per step.
        showLoadingDialog();
        // Base case: with no photos, or once every photo is uploaded, the post is sent. For
        // example, with two photos, index 0 uploads, then index 1, then index 2 equals the size
        // and communityAdd runs.
        if(!TextUtil.isValidate(urList)||uploadIndex>=urList.size()){
            //提交到服务器
            communityAdd();
        }else{
            //上传到七牛
            final String picpath=urList.get(uploadIndex);
            if(TextUtil.isValidate(MyApplication.getQITOKEN())){
                UploadManager uploadManager = new UploadManager();
                UUID uuid=UUID.randomUUID();
                // The remote key is a random UUID plus the second dot-separated piece of the path:
                // "/sdcard/myImage/x.jpg" splits into "/sdcard/myImage/x" and "jpg", giving
                // "<uuid>.jpg".
                uploadManager.put(picpath, uuid.toString()+"."+picpath.split("\\.")[1], MyApplication.getQITOKEN(),
                        new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject res) {
                                //res包含hash、key等信息，具体字段取决于上传策略的设置
                                Log.i("fistShop", key + ",\r\n " + info + ",\r\n " + res);
                                try {
                                    // getString throws JSONException when the reply has no "key",
                                    // which stops the chain, closes the dialog and shows the
                                    // error.
                                    res.getString("key");
                                    // The public URL is the image host followed by the key the
                                    // storage returned.
                                    uploadUrl.add("http://images.example/" + key);
                                    uploadIndex++;
                                    // Recursing from the completion callback uploads the photos
                                    // one at a time in list order; communityAdd runs only after
                                    // the last one.
                                    uploadPictures(urList);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    closeLoadingDialog();
                                    T.showLong(getApplicationContext(),"网络不稳定，请稍后重试！");
                                }
                            }
                        }, null);
            }else{
                // With no cached token the send stops and a new token is requested, so a later tap
                // on send can succeed.
                closeLoadingDialog();
                T.showLong(getApplicationContext(),"网络不稳定，请稍后重试！");
                PublicNet.getQntoken();//重新获取上传七牛token
            }
        }
    }
    /**
     * 去除空的图片路径
     * @return
     */
    List<String> clear(){
        // Works on a copy so that the adapter's list keeps its blank add cell.
        List<String> mUrls=new ArrayList<>();
        mUrls.addAll(photoURLs);
        if(TextUtil.isValidate(mUrls)){
            for(int i=0;i<mUrls.size();i++){
                if(!TextUtil.isValidate(mUrls.get(i))){
                    mUrls.remove(i);
                    // Stepping back after a removal rechecks the entry that moved into slot i. For
                    // example, ["", "a.jpg"] removes index 0, i goes to -1 and then 0, and "a.jpg"
                    // is kept.
                    i--;
                }
            }
        }
        return mUrls;
    }
}

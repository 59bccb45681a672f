/*
 * Collects a refund request for an order (amount, points, reason, description and up to nine
 * photos), uploads the photos one at a time to Qiniu storage, and then posts the request. listData
 * is the shared state. Photos from the album screen (read from the intent in onResume), from the
 * camera, or from a gallery result are inserted at index 0. This keeps the "addpic" placeholder
 * added in initializeViews last, where the adapter renders it as the add button. Submitting
 * validates the fields, then either posts at once when only the placeholder is present or starts
 * the upAvder chain, whose upload callbacks advance picnum and call postShouhuo after the last
 * real photo.
 */
package com.dalbelix.activity.my;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalbelix.activity.home.MessageActivity;
import com.dalbelix.bean.MyorderBean;
import com.dalbelix.jview.photochoice.AlbumsActivity;
import com.dalbelix.jview.photochoice.PhotoUpImageItem;
import com.dalbelix.net.HttpManger;
import com.dalbelix.net.PublicNet;
import com.dalbelix.net.qiniu.http.ResponseInfo;
import com.dalbelix.net.qiniu.storage.UpCompletionHandler;
import com.dalbelix.net.qiniu.storage.UploadManager;
import com.dalteza.activity.BaseHidesoftActivity;
import com.dalteza.adapter.BaseListAdapter;
import com.dalteza.utils.BitmapUtils;
import com.dalteza.utils.FileUtil;
import com.dalteza.utils.GetMediaPath;
import com.dalteza.utils.GlideUtils;
import com.dalteza.utils.T;
import com.dalteza.utils.TextUtil;
import com.dalteza.utils.ViewHolder;
import com.dalteza.view.ActionSheetDialog;
import com.dalteza.view.HorizontalListView;
import com.dalteza.view.water.WaterButton;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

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
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyShouhouActivity extends BaseHidesoftActivity {
	private View ztlview;


	/**
	 * Per the parameter mapping in postShouhuo, jine is the refund amount, jifen the points,
	 * tkreson the reason and speak the details.
	 */
	private EditText jine,jifen,tkreson,speak;

	/**
	 * Selected photos followed by one placeholder, so size()-1 is the count of real photos. The
	 * cap of 10 checked when adding therefore allows at most nine.
	 */
	private List<PhotoUpImageItem> listData=new ArrayList<PhotoUpImageItem>();
	private HorizontalListView horizlistview;
	private MyorderBean orderinfo;
	/**
	 * Index of the photo currently uploading; it is reset to 0 on each submit and advanced from
	 * the upload callback.
	 */
	private int picnum=0;
	/**
	 * Comma-separated URLs of the photos uploaded so far, sent as the pics parameter; it stays
	 * empty when there are no photos.
	 */
	private String picUri="";
	
    @Override
    protected void setContentview() {
        setContentView(R.layout.applyshouhou_ac_layout);
        setImmerseLayout();
        
        SysApplication.getInstance().addActivity(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so onResume reads the selectIma extra from the latest
        // delivery, not from the intent that first started the activity.
        setIntent(intent);

    }
    @Override
    protected void initializeViews() {
    	// Requests an upload token early so one can be cached by the time upAvder runs; upAvder
    	// requests again when it finds none.
    	PublicNet.getQntoken();
    	jifen=(EditText)findViewById(R.id.jifen);
    	jine=(EditText)findViewById(R.id.jine);
    	// keep the amount to at most two decimals and without leading zeros
    	jine.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().contains(".")) {
					// Example: "1.234" has its dot at index 1 and length 5, so 5-1-1=3 digits
					// follow; it is cut to index 1+3, giving "1.23", with the cursor at the end.
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString().subSequence(0,
								s.toString().indexOf(".") + 3);
						// setText re-enters this listener, but the shortened text passes every
						// check unchanged.
						jine.setText(s);
						jine.setSelection(s.length());
					}
				}
				// A lone "." becomes "0." with the cursor placed after the dot.
				if (s.toString().trim().substring(0).equals(".")) {
					s = "0" + s;
					jine.setText(s);
					jine.setSelection(2);
				}

				// A leading 0 may only be followed by a dot: "05" is cut back to "0", while "0.5"
				// is left alone.
				if (s.toString().startsWith("0")
						&& s.toString().trim().length() > 1) {
					if (!s.toString().substring(1, 2).equals(".")) {
						jine.setText(s.subSequence(0, 1));
						jine.setSelection(1);
					}
				}
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});
    	tkreson=(EditText)findViewById(R.id.tkreson);
    	speak=(EditText)findViewById(R.id.speak);
    	orderinfo=(MyorderBean)getIntent().getSerializableExtra("orderinfo");
    	// The placeholder is added before any photo; later inserts go to index 0, so it stays at
    	// the end where getView and upAvder expect it.
    	PhotoUpImageItem imageItem=new PhotoUpImageItem();
    	imageItem.setImagePath("addpic");
    	listData.add(imageItem);
        ztlview=findViewById(R.id.ztlview);
        // On KitKat and later the spacer view takes the status bar's height.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
       	    ztlview.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  getStatusBarHeight()));}
       horizlistview=(HorizontalListView)findViewById(R.id.piclist);
       horizlistview.setAdapter(adapter);
    }

    @Override
    protected void initializeData() {
       adapter.setList(listData);
    }

    @Override
    protected void initializeonclick() {
    	findViewById(R.id.back).setOnClickListener(this);
    	findViewById(R.id.xinxi).setOnClickListener(this);
    	findViewById(R.id.pos).setOnClickListener(this);
    	
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.back:
            	finish();
                break;
              case R.id.xinxi:
            	  startActivity(MessageActivity.class);
                  break;
                  case R.id.pos:
                	// Reset so that a repeated tap restarts the upload chain from the first photo
                	// and builds a fresh URL list.
                	picnum=0;
                	picUri="";
                	if(!TextUtil.isValidate(jine.getText().toString())){
                       T.showShort(getApplicationContext(), "请输入退款金额！");
                       return;	}
                	// Only these exact spellings count as zero; "0.01" passes, and the watcher
                	// already prevents forms like "00".
                	if(jine.getText().toString().equals("0")||jine.getText().toString().equals("0.")||jine.getText().toString().equals("0.0")||jine.getText().toString().equals("0.00")){
                        T.showShort(getApplicationContext(), "退款金额不能为0！");
                        return;	}
                	if(!TextUtil.isValidate(tkreson.getText().toString())){
                        T.showShort(getApplicationContext(), "请输入退款原因！");
                        return;	}
                	if(!TextUtil.isValidate(speak.getText().toString())){
                        T.showShort(getApplicationContext(), "请输入退款说明！");
                        return;	}
                	// Size 1 means only the placeholder remains, so the request is posted with an
                	// empty pics value and no upload.
                	if(listData.size()==1){
                		showLoadingDialog();
                		postShouhuo(orderinfo.orderId,jine.getText().toString(),jifen.getText().toString(),tkreson.getText().toString(),speak.getText().toString(),picUri);
                		return;
                	}
                	
                	showLoadingDialog();
                	// The dialog stays open across the whole chain and is closed by postShouhuo's
                	// onFinish or by an upload failure.
                	upAvder();
                      break;
                 
                  default:
                break;
        }
    }

    /**
     * Uploads listData[picnum] and, from its completion callback, either moves to the next photo
     * or posts the request, so the chain runs strictly in order. Without a token it closes the
     * dialog, shows an error and requests a new token, so the user must submit again.
     */
    private void upAvder() {
        if(TextUtil.isValidate(MyApplication.getQITOKEN())){
        	// picnum at the placeholder's index means no real photo is left to upload.
        	if(picnum==listData.size()-1){return;}
        	UploadManager uploadManager=new UploadManager();
   			UUID uuid=UUID.randomUUID();
 			// The extension is the text after the first dot of the path, so "abc.jpg" gives "jpg".
 			// The local copy is named by the current time and the stored key by a random UUID.
 			final String savename=System.currentTimeMillis()+"."+listData.get(picnum).getImagePath().split("\\.")[1];
 			try {
			// The image is resized by BitmapUtils.revitionImageSize and written to savename, and
			// that file is uploaded with the cached token.
			uploadManager.put(FileUtil.savePic(BitmapUtils.revitionImageSize(listData.get(picnum).getImagePath()),savename), uuid.toString()+"."+listData.get(picnum).getImagePath().split("\\.")[1], MyApplication.getQITOKEN(),
				               new UpCompletionHandler() {

							@Override
							public void complete(String key,
									ResponseInfo info, JSONObject response) {
								Log.i("qiniu",key + ",\r\n "+ info+ ",\r\n "+ response);
								if(!TextUtil.isValidate(response.toString())){
								  T.showShort(getApplicationContext(), "图片无法访问！");
								  return;}
		                         try {
		                        	        // Deletes the temporary file named savename once the
		                        	        // upload has answered.
		                        	        File path = new File(savename);
				 	                	    path.delete(); 
		                        	  // The public URL is the fixed host prefix plus the key
		                        	  // returned by the storage service.
		                        	  String  filepath= "http://images.example/" + response.getString("key");
                                     if(TextUtil.isValidate(picUri)){
				   	                	picUri=picUri+","+filepath;
				   	                }else{
				                	picUri=filepath;}
		                        // Example: with [A, B, addpic], size is 3. A at picnum 0 is not
		                        // size-2, so picnum becomes 1 and B uploads; at 1 == size-2 the
		                        // request is posted with "urlA,urlB".
		                        if(picnum==listData.size()-2){
				   	                    	postShouhuo(orderinfo.orderId,jine.getText().toString(),jifen.getText().toString(),tkreson.getText().toString(),speak.getText().toString(),picUri);
				   	                    return;	}else{
				   	                    	   picnum++;
						   	                   upAvder();   	}
							} catch (JSONException e1) {
									e1.printStackTrace();
									// A failure closes the dialog and stops the chain; picnum and
									// picUri are reset on the next submit.
									closeLoadingDialog();
									T.showShort(getApplicationContext(), "上传失败，请稍后重试！");}}
							   },null);
 			} catch (IOException e) {
 				e.printStackTrace();
 				closeLoadingDialog();
 				T.showShort(getApplicationContext(), "上传失败，请稍后重试！");
 			}
        	     return;
            }
     	closeLoadingDialog();
     	T.showShort(getApplicationContext(), "上传失败，请稍后重试！");
     	PublicNet.getQntoken();//重新获取上传七牛token
     	return;
     }
    /**
     * Posts the refund form with the logged-in user's id; the loading dialog opened by onClick
     * closes in onFinish whatever the outcome.
     */
    private void postShouhuo(String orderId,String returnMoney,String returnScore,String returnReason,String returnDetails,String pics) {
    	RequestParams params = new RequestParams();
    	params.put("orderId", orderId);
    	params.put("returnMoney", returnMoney);
    	params.put("returnScore", returnScore);
    	params.put("returnReason", returnReason);
    	params.put("returnDetails", returnDetails);
    	params.put("pics", pics);
    	params.put("userId", MyApplication.getmLogingBean().id);
    	HttpManger.getIns().post("http://203.0.113.10:8081/shopApp/orders/refundOrder",params, new JsonHttpResponseHandler() {
    		@Override
    		public void onStart() {
    			super.onStart();
    		}
    		
    		@Override
    		public void onFinish() {
    			super.onFinish();
    			closeLoadingDialog();
    		}
    		@Override
    		public void onSuccess(int statusCode, Header[] headers,org.json.JSONObject response) {
    			super.onSuccess(statusCode, headers, response);
    			try {
    				// reCode 201 marks acceptance: a toast confirms it and the screen closes.
    				// Other codes show the server's codeTxt, and a missing field only logs the
    				// stack trace.
    				if(response.getInt("reCode")==201){
    					 T.showShort(getApplicationContext(),"退款申请已提交！");
    					finish();
    					}else{
    					T.showShort(getApplicationContext(), response.getString("codeTxt"));	}
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
    		}
    	});
    }
    /**
     * Handles the sheet opened by the add button. The album choice starts AlbumsActivity with
     * activityType and a photoNumber of 3; the camera choice starts the system capture intent with
     * request code 110, which onActivityResult handles.
     */
    private ActionSheetDialog.OnSheetItemClickListener sheetItemListener = new ActionSheetDialog.OnSheetItemClickListener() {
         @Override
         public void onClick(int which, String itemName) {
        	if(itemName.equals("从相册中选择")){
               startActivity(new Intent(getApplicationContext(), AlbumsActivity.class).putExtra("activityType", "activity_shouhou")
               .putExtra("photoNumber", 3));
        	}else if(itemName.equals("拍照")){
        		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        		startActivityForResult(intent, 110);
        	}
         }
     };
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        
        // Photos chosen in the album screen arrive as the selectIma extra. Each is inserted at
        // index 0, which reverses their order and keeps the placeholder last.
        ArrayList<PhotoUpImageItem> im=(ArrayList<PhotoUpImageItem>)getIntent().getSerializableExtra("selectIma");
        if(TextUtil.isValidate(im)){
      	  // Example: with 2 photos plus the placeholder (size 3), adding 7 gives 10 and is
      	  // allowed, while adding 8 is refused whole; nothing is added partially.
      	  if(listData.size()+im.size()<=10){
      	   for(int i=0;i<im.size();i++){
        	  listData.add(0, im.get(i));}
          adapter.setList(listData);
          }else{
            T.showShort(getApplicationContext(), "最多上传9张图片！");
          }
          // The extra is removed so the same selection is not added again on the next resume.
          getIntent().removeExtra("selectIma");
        }
        
    }

    
    @SuppressLint("SdCardPath") @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Code 110 is the camera: the thumbnail Bitmap in the "data" extra is saved as a JPEG at
        // quality 100 under /sdcard/myImage/ with a timestamp name, then added to the list.
        if (requestCode == 110 && data != null && data.getExtras() != null) {
        	if (data != null) {
				// Without mounted external storage the photo is dropped.
				if (!Environment.getExternalStorageState()
						.equals(Environment.MEDIA_MOUNTED)) {
					 return;
				}	
				DateFormat df = new DateFormat();
				String name = df.format("yyyyMMdd_hhmmss", 
						Calendar.getInstance(Locale.CHINA))+".jpg";
				Bitmap bitmap = (Bitmap) data.getExtras().get("data");
				FileOutputStream fileOutStr = null;
				File path = new File("/sdcard/myImage/");
				path.mkdirs();
				String fileName = "/sdcard/myImage/"+name;
				try {
				  fileOutStr = new FileOutputStream(fileName);
				} catch (FileNotFoundException e) {
				  e.printStackTrace();
				}
				// If the file could not be opened, the photo is dropped without a message.
				if (null == fileOutStr) {
				    return;
				}
				try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutStr);
				} finally {
				try {
				   fileOutStr.flush();
				   fileOutStr.close();
				  }catch (IOException e) {
				    e.printStackTrace();
				}}
     	 // The same cap as in onResume: a tenth real photo is refused.
     	 if(listData.size()+1>10){
             T.showShort(getApplicationContext(), "最多上传9张图片！");
	     }else{
		 PhotoUpImageItem imageItem=new PhotoUpImageItem();
		  imageItem.setImagePath(fileName);
		  listData.add(0, imageItem);
		  adapter.setList(listData);
		 }
        	}
       }else if (requestCode == 105 ) {
    	   // Code 105 carries a content Uri, which GetMediaPath resolves to a file path before the
    	   // item is added.
    	   if(data == null){return;}
    	   if(listData.size()+1>10){
             T.showShort(getApplicationContext(), "最多上传9张图片！");
	   }else{
		 PhotoUpImageItem imageItem=new PhotoUpImageItem();
		  imageItem.setImagePath(GetMediaPath.getPath(getApplicationContext(), data.getData()));
		  listData.add(0, imageItem);
		  adapter.setList(listData);
		  }
      }
  }
    
    /**
     * Renders listData in a horizontal list; each row shows either the add button or a photo with
     * a delete icon.
     */
    private BaseListAdapter<PhotoUpImageItem> adapter=new BaseListAdapter<PhotoUpImageItem>(null) {
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.choicepic_item, null);
			}
			final WaterButton addpic=ViewHolder.get(convertView, R.id.addpic);
		    ImageView edit_pic=ViewHolder.get(convertView, R.id.edit_pic);
            ImageView edit_delate=ViewHolder.get(convertView, R.id.edit_delate); 
            final PhotoUpImageItem  imageItem= this.mAdapterDatas.get(position);
            // the last item is the "add picture" button
            if(this.mAdapterDatas.size()-1==position){
            	addpic.setVisibility(View.VISIBLE);
            	edit_delate.setVisibility(View.GONE);
            	edit_pic.setVisibility(View.GONE);
            	GlideUtils.disPlayimageDrawable(ApplyShouhouActivity.this, R.drawable.add_pic, edit_pic,R.drawable.app_icon);
	           }else{
	           addpic.setVisibility(View.GONE);
	           edit_delate.setVisibility(View.VISIBLE);
	           edit_pic.setVisibility(View.VISIBLE);
	           if(TextUtil.isValidate(imageItem.getImagePath())){
		           if(imageItem.getImagePath().indexOf("http")!=-1){
		        	   GlideUtils.disPlayimageDrawable(ApplyShouhouActivity.this, imageItem.getImagePath(), edit_pic,R.drawable.app_icon);}else{
		               GlideUtils.disPlayimageDrawable(ApplyShouhouActivity.this, Uri.parse("file://" + imageItem.getImagePath()), edit_pic,R.drawable.app_icon);
	                   }
           }else{
                   GlideUtils.disPlayimageDrawable(ApplyShouhouActivity.this, Uri.parse("file://" + imageItem.getImagePath()), edit_pic,R.drawable.app_icon);
	           }
	           	 edit_delate.setVisibility(View.VISIBLE);
	           }
            edit_delate.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
		        	  // Removes by the position captured when this row was bound, then rebinds all
		        	  // rows so the positions match the list again.
		        	  listData.remove(position);
		        	  adapter.setList(listData);
		        		
				}
			});
            addpic.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Rechecked at click time so that only the last row opens the photo source
					// sheet.
					if(position==mAdapterDatas.size()-1){
					        new ActionSheetDialog(ApplyShouhouActivity.this)
					        .builder()
					        .setCancelable(true)
					        .setCanceledOnTouchOutside(true)
					        .addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue,sheetItemListener)
					        .addSheetItem("从相册中选择", ActionSheetDialog.SheetItemColor.Blue,sheetItemListener).show();
					 }
				}
			});

			return convertView;
		}
	};
	

}

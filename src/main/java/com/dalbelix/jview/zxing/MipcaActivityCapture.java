/*
 * Scans QR codes from the back camera. The camera opens only while the preview surface exists, the
 * activity is resumed and camera permission is granted, and it is closed on pause or when the
 * surface goes away. One preview frame at a time is copied to the decode HandlerThread; a failed
 * decode asks for the next frame, and a hit closes the camera, beeps and routes the text by its
 * content and by whether a caller waits for a result. camera and the focus task are only touched
 * on the main thread, and the decode thread hands results back through handler.
 */
package com.dalbelix.jview.zxing;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.URLUtil;

import com.dalbelix.R;
import com.dalbelix.SysApplication;
import com.dalbelix.activity.home.ErweimaActivity;
import com.dalbelix.activity.merchants.ScanPayActivity;
import com.dalbelix.bean.ScanPayBean;
import com.dalteza.activity.BaseActivity;
import com.dalteza.utils.T;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.umeng.analytics.MobclickAgent;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫一扫：相机预览逐帧解码二维码。
 * 商家收款码（JSON：{"type":"scanPay","id":"收款方id","phone":"收款方手机号"}）进入扫码付款页面，
 * 其它内容以 "result" 返回（RESULT_OK）；没有页面等结果时，网址打开网页，其它内容直接显示。
 */
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * Request code for the camera permission, checked in onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA = 101;
    private SurfaceHolder holder;
    /**
     * Tracks whether the preview surface exists, since onResume can run before surfaceCreated and
     * the camera needs a surface to preview on.
     */
    private boolean hasSurface;
    private Camera camera;
    /**
     * Copied when the camera opens and read by onPreviewFrame to tell the decoder the frame size.
     */
    private int previewWidth, previewHeight;
    /**
     * True only when the camera supports auto focus but not continuous picture focus, so
     * autoFocusTask has to trigger focusing.
     */
    private boolean autoFocus;
    private HandlerThread decodeThread;
    /**
     * Runs decoding off the main thread so a slow frame does not freeze the screen.
     */
    private Handler decodeHandler;
    /**
     * Bound to the main thread, where the focus task and the decode results run.
     */
    private Handler handler = new Handler();

    /** 不支持连续对焦时每2秒对焦一次 */
    private Runnable autoFocusTask = new Runnable() {
        @Override
        public void run() {
            // Stops rescheduling once closeCamera has cleared camera; closeCamera also removes the
            // pending post.
            if (camera != null) {
                try {
                    // autoFocus can throw while the camera is busy or closing, so a failure only
                    // skips this round.
                    camera.autoFocus(null);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                handler.postDelayed(this, 2000);
            }
        }
    };

    @Override
    protected void setContentview() {
        setContentView(R.layout.activity_capture);
        SysApplication.getInstance().addActivity(this);
    }

    @Override
    protected void initializeViews() {
        // The camera opens from surfaceCreated through this callback once the surface is ready.
        holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        holder.addCallback(this);
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        // The handler must be created after start(), because getLooper waits for the thread to
        // have its looper.
        decodeHandler = new Handler(decodeThread.getLooper());
    }

    @Override
    protected void initializeData() {

    }

    @Override
    protected void initializeonclick() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Reopens after a pause only if the surface is still alive; otherwise surfaceCreated opens
        // it later.
        if (hasSurface) {
            openCamera();
        }
    }

    @Override
    public void onPause() {
        // The camera is released before super.onPause so other apps can use it while this screen
        // is hidden.
        closeCamera();
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // quit drops decode tasks still queued, so no decode result arrives after the activity is
        // destroyed.
        decodeThread.quit();
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Closes the camera because its preview display is gone.
        hasSurface = false;
        closeCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 允许后由 onResume 打开相机
        if (requestCode == REQUEST_CAMERA
                && (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            // An empty result array, as when the request is cancelled, counts as a denial.
            T.showShort(this, "没有相机权限，无法扫描");
            finish();
        }
    }

    private void openCamera() {
        // Skips a second open and any open after finish has been called, such as after a
        // permission denial.
        if (camera != null || isFinishing()) {
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Returns after requesting; the grant path reopens from onResume, and a denial
            // finishes the activity.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        int cameraId = -1;
        // Picks the first back-facing camera; a device with only a front camera gets cameraId -1.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        if (cameraId == -1) {
            T.showShort(this, "没有找到摄像头");
            finish();
            return;
        }
        try {
            camera = Camera.open(cameraId);
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Reset on every open so a previous camera's focus mode does not carry over.
            autoFocus = false;
            // Continuous picture focus is preferred because the camera then focuses by itself;
            // plain auto focus is the fallback, and with neither the default mode is kept.
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                autoFocus = true;
            }
            camera.setParameters(parameters);
            // Read after setParameters so the size matches what the camera will deliver.
            Camera.Size size = camera.getParameters().getPreviewSize();
            previewWidth = size.width;
            previewHeight = size.height;
            // Surface.ROTATION_0..270 为 0..3
            int degrees = getWindowManager().getDefaultDisplay().getRotation() * 90;
            // For a sensor mounted at 90 degrees: display rotation 0 gives (90 - 0 + 360) % 360 =
            // 90, and rotation 1 gives degrees 90 and an orientation of 0.
            camera.setDisplayOrientation((info.orientation - degrees + 360) % 360);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            // A one-shot callback delivers a single frame, so only one frame is decoded at a time;
            // the next is requested after each decode.
            camera.setOneShotPreviewCallback(this);
            if (autoFocus) {
                handler.post(autoFocusTask);
            }
        } catch (Exception e) {
            // Any failure from open through startPreview releases whatever was opened, tells the
            // user and finishes.
            e.printStackTrace();
            closeCamera();
            T.showShort(this, "无法打开摄像头");
            finish();
        }
    }

    private void closeCamera() {
        // Removed first so a queued focus call cannot run after release.
        handler.removeCallbacks(autoFocusTask);
        if (camera != null) {
            // The callback is cleared before release so no frame arrives for a released camera.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        // The size is copied into locals because the fields can change if the camera is reopened
        // before the decode task runs.
        final int width = previewWidth;
        final int height = previewHeight;
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the decode thread with the frame buffer the camera delivered.
                final String text = decode(data, width, height);
                // The result goes back to the main thread, where camera is read and changed.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The camera may have closed during decoding, for example on pause; then
                        // the result is dropped and no new frame is requested.
                        if (camera == null) {
                            return;
                        }
                        if (text == null) {
                            // No code in this frame, so one more frame is requested, which keeps
                            // the decode loop going.
                            camera.setOneShotPreviewCallback(MipcaActivityCapture.this);
                        } else {
                            handleResult(text);
                        }
                    }
                });
            }
        });
    }

    /**
     * 解码一帧预览数据（NV21/YUV，取亮度平面），没有二维码时返回 null
     */
    public static String decode(byte[] data, int width, int height) {
        // The full frame is used with no crop and no mirroring; only the first width times height
        // bytes, the luminance plane, are read.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // Decodes the code's bytes as UTF-8, so non-ASCII content in the code comes out intact.
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
        } catch (ReaderException e) {
            // ReaderException covers both no code found and a code that failed its checks; both
            // give null and the next frame is tried.
            return null;
        }
    }

    private void handleResult(String text) {
        // Closing first stops further frames, so a result is handled once.
        closeCamera();
        // MediaPlayer.create returns null when the sound cannot be loaded, and scanning then goes
        // on silently.
        MediaPlayer player = MediaPlayer.create(getApplicationContext(), R.raw.beep);
        if (player != null) {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Released on completion, because the local player is not kept anywhere else.
                    mp.release();
                }
            });
            player.start();
        }
        ScanPayBean scanPayBean = parsePayCode(text);
        // A payment code always opens ScanPayActivity, even when a caller is waiting for a result.
        if (scanPayBean != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("scanPayBean", scanPayBean);
            // The receiving page reads the ScanPayBean from this bundle under the "bunddd" extra.
            startActivity(new Intent(this, ScanPayActivity.class).putExtra("bunddd", bundle));
        } else if (getCallingActivity() == null) {
            // 没有页面等结果（首页、商品详情）：网址打开网页，其它内容直接显示
            if (URLUtil.isNetworkUrl(text)) {
                // Only http and https URLs open in ErweimaActivity; other schemes are shown as
                // text.
                startActivity(new Intent(this, ErweimaActivity.class).putExtra("muri", text));
            } else {
                T.showShort(getApplicationContext(), text);
            }
        } else {
            // A caller that used startActivityForResult gets the raw text under "result" with
            // RESULT_OK.
            Intent intent = new Intent();
            intent.putExtra("result", text);
            setResult(RESULT_OK, intent);
        }
        // Every branch ends the scanner; after a back press or a failed scan nothing calls
        // setResult, so a waiting caller gets RESULT_CANCELED.
        finish();
    }

    /** 商家收款码：{"type":"scanPay","id":"...","phone":"..."}，否则返回 null */
    private static ScanPayBean parsePayCode(String text) {
        try {
            // Text that is not a JSON object throws here and is treated as ordinary content.
            JSONObject json = new JSONObject(text);
            // Both type "scanPay" and an id are needed; for example {"type":"scanPay","phone":"1"}
            // has no id and returns null.
            if ("scanPay".equals(json.optString("type")) && json.has("id")) {
                ScanPayBean bean = new ScanPayBean();
                bean.setId(json.getString("id"));
                // optString gives an empty string when phone is missing, so the bean's phone is
                // never null.
                bean.setPhone(json.optString("phone"));
                return bean;
            }
        } catch (JSONException e) {
            // 不是 JSON，按普通内容返回
        }
        return null;
    }
}

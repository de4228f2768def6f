/*
 * Serves as the start menu. Its buttons open the camera, the system image picker, the collage and
 * material screens, or the platform login. Any image that comes back from the camera or the picker
 * is handed to MtbbActivity by file path, as the "path" extra. The camera target path lives in
 * cameraFile and survives recreation through the saved-instance Bundle under that same key. On
 * create it queues a version-update check and hides the splash view a second later, and the back
 * key exits the whole application rather than just this screen.
 */
package com.nd.android.mtbb.app;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.nd.android.mtbb.R;
import com.nd.android.mtbb.files.FileManager;
import com.nd.android.mtbb.image.core.ImageProcessor;
import com.nd.android.mtbb.net.NetWorkTool;
import com.nd.android.mtbb.net.SharePreferencesManager;
import com.nd.android.mtbb.sdk91.AppPreferences;
import com.nd.android.mtbb.sdk91.SDKManager;
import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.NdMiscCallbackListener;

import java.io.File;
import java.util.Arrays;

import org.zhy.fhz.Yyr;

public class MenuActivity extends BaseActivity {

    /**
     * Request codes that tell the two results apart in onActivityResult.
     */
    private final static int REQ_CAMERA = 0;
    private final static int REQ_CHOOSE = 1;

    /**
     * Path handed to the camera screen. It stays empty until the camera button is pressed and is
     * written back from saved state, so a recreated activity keeps it.
     */
    private String cameraFile = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏顶部状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // setContentView must stay after requestWindowFeature above, because Android throws if a
        // window feature is requested once content exists.
        setContentView(R.layout.view_menu);

        // Runs synchronously on every create and only writes to the log.
        testBitmap();

        // The version check is queued on mHandler instead of being called directly here.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                updateVersion();
            }
        });
        // The loadingView splash stays up for 1000 ms after create and is then removed from layout
        // with GONE.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //隐藏闪屏
            	findViewById(R.id.loadingView).setVisibility(View.GONE);
            }
        }, 1000);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        System.out.println("onRestoreInstanceState");
        if (savedInstanceState != null) {
            // If the bundle has no "path" entry, getString yields null, so cameraFile may be null
            // rather than empty after a restore.
            cameraFile = savedInstanceState.getString("path");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved under the same "path" key that onRestoreInstanceState reads back.
        outState.putString("path", cameraFile);
        System.out.println("onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    /**
     * Builds a 4x5 RGB_565 bitmap with even columns (0 and 2) opaque red and odd columns (1 and 3)
     * opaque black. It reads the pixels back into a 20-int array and logs them under tag "may",
     * first as a whole and then value by value.
     */
    private void testBitmap() {
        int width = 4;
        int height = 5;
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        for (int i = 0; i < height; i++) {
            for (int k = 0; k < width; k++) {
                if (k % 2 == 0) {
                    bmp.setPixel(k, i, 0xffff0000);
                } else {
                    bmp.setPixel(k, i, 0xff000000);
                }
            }
        }

        int[] pixels = new int[20];
        // With stride equal to width, getPixels fills the array row by row at index y*4+x, so
        // pixels[0..3] is row 0: red, black, red, black.
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        Log.d("may", Arrays.toString(pixels));

        for (int i = 0; i < width; i++) {
            for (int k = 0; k < height; k++) {
                // i*5+k counts up by one as k runs 0..4 inside i 0..3, so the 20 values are logged
                // once each in array order 0 to 19.
                Log.d("may", pixels[i * height + k] + "");
            }
        }
    }

    public void onClick(View v) {
        // Dispatches on the clicked view's id; ids not listed do nothing.
        switch (v.getId()) {
            case R.id.btnCamera:
                // The camera gets only the working folder with a trailing separator, not a file
                // name; the final file path comes back in the result's "path" extra.
                cameraFile = Constants.WORKING_FOLDER + File.separator;
            	//打开照相
            	Intent it = new Intent(this, MtbbCameraActivity.class);
                it.putExtra("path", cameraFile);
                startActivityForResult(it, REQ_CAMERA);
                break;
            case R.id.btnGallery:
                //打开图库相册并显示
                Intent chooseIntent = new Intent();
                chooseIntent.setAction(Intent.ACTION_PICK);
                chooseIntent.setType("image/*");
                startActivityForResult(chooseIntent, REQ_CHOOSE);
                break;
            case R.id.btnPintu:
                Intent intent = new Intent(MenuActivity.this, LoadImagesFromSDCardActivity.class);
                startActivity(intent);
                break;
            case R.id.btnSucai:
                Intent intent1 = new Intent(MenuActivity.this, SucaiActivity.class);
                startActivity(intent1);
                break;
            case R.id.btnSDKLogin:
                SDKLogin();
                break;
            default:
                break;
        }
    }

    private void SDKLogin() {
        //检查网络
        int networkState = NetWorkTool.checkNetWork();
        // Login proceeds only when checkNetWork returns 3; any other value shows the no-network
        // toast.
        if (networkState == 3) {
            // A user who is already logged in goes straight to the platform screen. Otherwise
            // login runs first and the platform is entered from its callback.
            if (NdCommplatform.getInstance().isLogined()) {
                NdCommplatform.getInstance().ndEnterPlatform(0, this);
                System.out.println("isLogined");
            } else {
                SDKManager.getInstance().ndLogin(this, new NdMiscCallbackListener.OnLoginProcessListener() {
                    @Override
                    public void finishLoginProcess(int code) {
                        // Only code 0 stores the session and enters the platform; any other code
                        // does nothing.
                        if (code == 0) {
                            String sessionId = NdCommplatform.getInstance().getSessionId();
                            String loginUin = NdCommplatform.getInstance().getLoginUin();
                            String nickName = NdCommplatform.getInstance().getLoginNickName();
                            // The session data is kept twice: in static AppPreferences fields for
                            // this process, and through SharePreferencesManager under the "91…"
                            // keys so it is written to storage.
                            AppPreferences.SDK_LOGIN_NIKE_NAME = nickName;
                            AppPreferences.SDK_SESSION_ID = sessionId;
                            AppPreferences.SDK_LOGIN_UIN = loginUin;
                            SharePreferencesManager.writeString("91nickName", nickName);
                            SharePreferencesManager.writeString("91sessionId", sessionId);
                            SharePreferencesManager.writeString("91loginUin", loginUin);
                            NdCommplatform.getInstance().ndEnterPlatform(0, MenuActivity.this);
                        }
                    }
                });
                System.out.println("ndLogin");
            }
        } else {
            Toast.makeText(this, R.string.noNetWork, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored for both request codes.
        if (resultCode == RESULT_OK) {
            System.out.println("onActivityResult");
            switch (requestCode) {
                case REQ_CAMERA:
                    // The camera result must carry its file path in the "path" extra; a null
                    // Intent skips the editor.
                    if (data != null) {
                        String path = data.getStringExtra("path");
                        // ImageProcessor.filename is set from the path before MtbbActivity starts,
                        // so it matches the image being opened.
                        ImageProcessor.filename = FileManager.getFilename(path);
                        //进入编辑模式
                        Intent it = new Intent(this, MtbbActivity.class);
                        it.putExtra("path", path);
                        startActivity(it);
                    }
                    break;
                case REQ_CHOOSE:
                    Uri uri = data.getData();

                    Log.d("may", "uri=" + uri + ", authority=" + uri.getAuthority());
                    if (!TextUtils.isEmpty(uri.getAuthority())) {
                        //查询选择图片
                        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                        //返回 没找到选择图片
                        if (null == cursor) {
                            Toast.makeText(this, R.string.no_found, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        //光标移动至开头 获取图片路径
                        int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        // An empty cursor and a missing DATA column both end with the no_found
                        // toast and no editor start.
                        if (!cursor.moveToFirst() || column < 0) {
                            cursor.close();
                            Toast.makeText(this, R.string.no_found, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String path = cursor.getString(column);
                        Log.d("may", "path=" + path);
                        ImageProcessor.filename = FileManager.getFilename(path);
                        //进入编辑模式
                        Intent it = new Intent(this, MtbbActivity.class);
                        it.putExtra("path", path);
                        startActivity(it);
                    } else {
                        Log.d("may", "path=" + uri.getPath());
                        ImageProcessor.filename = FileManager.getFilename(uri.getPath());
                        //进入编辑模式
                        Intent it = new Intent(this, MtbbActivity.class);
                        it.putExtra("path", uri.getPath());
                        startActivity(it);
                    }
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and ends the whole application through BaseApplication.exit; other
        // keys go to the default handling.
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //退出整个程序
            ((BaseApplication) getApplication()).exit();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    private void updateVersion() {
        NdCommplatform.getInstance().ndAppVersionUpdate(this, new NdCallbackListener<Integer>() {
            @Override
            public void callback(int code, Integer info) {
                // On code 0, only an info value of 1 shows the no-SD-card toast and every other
                // value shows nothing; any nonzero code shows the no-network toast.
                if (code == 0) {
                    switch (info) {
                        case 1:
                            //没有SD卡
                            Toast.makeText(MenuActivity.this, R.string.notSDExist, Toast.LENGTH_LONG).show();

                            break;

                        default:
                            break;
                    }
                }
                else {
                    //检查更新失败
                	Toast.makeText(MenuActivity.this, R.string.noNetWork,Toast.LENGTH_LONG).show();
                	
                }
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        Yyr.Mwf(newBase);
    }

}

/*
 * Lets the user compose a post, either type 1 or any other type, from a picture and a short text,
 * then hands it to the preview screen. onCreate wires the views and asks the server for a list of
 * tag images, and the first of those is shown; onResume loads the profile that fills the header.
 * The picture can then be cycled through the server images or replaced by a camera or gallery
 * photo cropped to 5:4. Two fields, lastImage and isServerImage, hold the current picture: every
 * server image sets the flag true, and only a finished crop sets it false along with a local file
 * path. previewShaiCao reads these fields and passes them on as intent extras.
 */
package com.example.secretchat.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.constant.AppConstants;
import com.example.secretchat.entity.HttpError;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.entity.MyInfo;
import com.example.secretchat.entity.User;
import com.example.secretchat.http.SecretChatBaseJsonHttpResponseHandler;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.ui.chat.utils.DateUtils;
import com.example.secretchat.utils.BitmapUtils;
import com.example.secretchat.utils.Toaster;
import com.example.secretchat.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;

/**
 * 屎晒编辑页
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class ShitBaskActivity extends SwipeBackActivity implements
        View.OnClickListener, MenuItem.OnMenuItemClickListener {
    // 标题栏
    private ActionBar mActionBar;
    // 内容编辑
    private EditText shitContent;
    // 图片
    private ImageView picture;
    // 切换
    private LinearLayout changePage;
    // 照相
    private LinearLayout mTakePhoto;
    // image rl
    RelativeLayout mImageRl;
    // 屎或晒
    private ImageView shitOrBask;
    // 类型 1：屎，其他：晒
    private Integer type;
    // 图片下标
    private Integer figure = 0;
    // 临时文件名
    private String tempFileName = "shaicaotmp.png";
    // 是否是服务器中已有图片
    private boolean isServerImage = true;
    // 最后一个图片名
    private String lastImage;
    // 保存路径
    private String tempPath = "file:///sdcard/temp.jpg";

    /**
     * Output target for the system crop intent started by startPhotoZoom, which asks for the
     * cropped image to be written here rather than returned as data.
     */
    private String zoomPath = "file:///sdcard/zoom.jpg";
    private Uri zoomUri = Uri.parse(zoomPath);
    // 头像
    private String headUrl;
    // image
    private String[] images;
    // max sizw
    TextView maxSizeTv;

    // crop
    private static final int NONE = 0;
    /**
     * Request codes for startActivityForResult. NONE is 0, the same value as
     * Activity.RESULT_CANCELED, so onActivityResult skips every cancelled result by comparing
     * against it.
     */
    private static final int PHOTO_GRAPH = 1;// 拍照
    private static final int PHOTO_ZOOM = 2; // 缩放
    private static final int PHOTO_RESOULT = 3;// 结果
    private static final String IMAGE_UNSPECIFIED = "image/*";

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shit_bask_edit);
        setActionBar();
        mImageRl = (RelativeLayout) findViewById(R.id.image_rl);
        // Fixes the picture area to AppConstants.IMAGE_HIGH; the preview page sets the same
        // height, so both pages show the image at one size.
        mImageRl.getLayoutParams().height = AppConstants.IMAGE_HIGH;
        picture = (ImageView) findViewById(R.id.shit_bask_photo);

        changePage = (LinearLayout) findViewById(R.id.change_page_shit);
        changePage.setOnClickListener(this);
        // mTakePhoto 寻找图片的控件。
        mTakePhoto = (LinearLayout) findViewById(R.id.id_publish_take_photo_shit);
        mTakePhoto.setOnClickListener(this);
        shitContent = (EditText) findViewById(R.id.shit_bask_content);

        // 设置回车键为完成
        shitContent.setImeOptions(EditorInfo.IME_ACTION_DONE);
        shitContent.setHint("输入此刻心情");
        shitContent.setHintTextColor(getResources().getColor(android.R.color.white));
        // The launching intent chooses the post type: 1 selects the shit icon here and hides name
        // and time in initViewValue, and any other value selects the bask icon.
        type = getIntent().getExtras().getInt("type");
        shitOrBask = (ImageView) findViewById(R.id.shit_or_bask);
        if (type == 1)
            shitOrBask.setImageResource(R.drawable.id_picture_shit);
        else
            shitOrBask.setImageResource(R.drawable.id_picture_bask);

        setOutsideTouchListener();
        maxSizeTv = (TextView) findViewById(R.id.max_size);
        // 监听edittext的输入
        shitContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Under 100 characters only the counter changes, e.g. "42/100". At 100 or more the
                // counter still shows the real count, e.g. "103/100", and a warning toast appears
                // at most once every 3000 ms. Example: lastToast 0, a keystroke at 5000 ms shows
                // the toast and sets lastToast to 5000; a keystroke at 7000 ms is only 2000 ms
                // later, so no toast.
                if (s.length()<100)
                    maxSizeTv.setText(s.length()+"/100");
                else{
                    long now = System.currentTimeMillis();
                    if (now - lastToast > 3000) {
                        Toast.makeText(
                                ShitBaskActivity.this,
                                ShitBaskActivity.this.getResources().getString(
                                        R.string.number_too_much),
                                Toast.LENGTH_SHORT).show();
                        lastToast = now;
                    }
                    maxSizeTv.setText(s.length()+"/100");
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Tapping the picture opens the same camera/gallery chooser as the take-photo button. The
        // delete and add icons start hidden, and their handlers only show a toast.
        picture.setOnClickListener(new PhotoClickListener());
        deleteIv = (ImageView) findViewById(R.id.delete);
        addIv = (ImageView) findViewById(R.id.add);
        deleteIv.setVisibility(View.GONE);
        addIv.setVisibility(View.GONE);
        deleteIv.setOnClickListener(new PhotoClickListener());
        addIv.setOnClickListener(new PhotoClickListener());
        // The server's images: the first shows by default, the switch button cycles them.
        getShaiCaoTagImage();
    }

    /**
     * Time of the last length warning in milliseconds. Starting at 0 lets the first over-limit
     * keystroke show the toast.
     */
    long lastToast = 0;
    ImageView deleteIv;
    ImageView addIv;

    private class PhotoClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // One listener class serves the picture and the delete and add icons, so the view id
            // picks the action.
            switch (v.getId()) {
                case R.id.shit_bask_photo:
                    takePhoto();
                    break;
                case R.id.delete:
                    Toast.makeText(ShitBaskActivity.this, "我是删除", Toast.LENGTH_SHORT).show();
                    break;
                case R.id.add:
                    Toast.makeText(ShitBaskActivity.this, "我是添加", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    //不做处理
            }

        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        User u = SecretChatApplication.sUser;
        // Role 0 loads personal info; any other role loads company info. Both send the same
        // request, but headUrl is taken from the head field for role 0 and from the logo field
        // otherwise.
        if (u.getRole() == 0) {
            getUserInfo();
        } else
            getCompanyInfo();

    }

    /**
     * 获取单位个人信息
     */
    private void getCompanyInfo() {
        RequestParams params = new RequestParams();
        User user = SecretChatApplication.sUser;
        params.put("tel", user.getTel());
        params.put("token", user.getToken());
        // The same four fields, tel, token, current time in milliseconds and role, are sent with
        // every request on this page.
        params.put("time", System.currentTimeMillis());
        params.put("role", user.getRole());
        SecretChatRestClient.post("app/info/getUserInfo.php", params,
                new BaseJsonHttpResponseHandler<MyInfo>() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, String rawJsonData, MyInfo info) {
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
                                          MyInfo info) {
                        // The body is parsed with Gson into MyInfo in parseResponse below. A null
                        // result is ignored, and the empty failure handler leaves the header as
                        // the layout defines it.
                        if (info != null) {
                            initViewValue(info);
                            // headUrl is a path relative to BASE_URL + "app". It is passed to the
                            // preview page, which builds the avatar URL the same way.
                            headUrl = info.getLogo();
                        }
                    }

                    @Override
                    protected MyInfo parseResponse(String rawJsonData, boolean isFailure)
                            throws Throwable {
                        return new Gson().fromJson(rawJsonData, MyInfo.class);
                    }

                });
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        RequestParams params = new RequestParams();
        User user = SecretChatApplication.sUser;
        params.put("tel", user.getTel());
        params.put("token", user.getToken());
        params.put("time", System.currentTimeMillis());
        params.put("role", user.getRole());
        SecretChatRestClient.post("app/info/getUserInfo.php", params,
                new BaseJsonHttpResponseHandler<MyInfo>() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, String rawJsonData, MyInfo info) {
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
                                          MyInfo info) {
                        if (info != null) {
                            headUrl = info.getHead();
                            initViewValue(info);
                        }
                    }

                    @Override
                    protected MyInfo parseResponse(String rawJsonData, boolean isFailure)
                            throws Throwable {
                        return new Gson().fromJson(rawJsonData, MyInfo.class);
                    }
                });
    }

    private void initViewValue(MyInfo info) {
        User user = SecretChatApplication.sUser;
        // The avatar URL is BASE_URL + "app" + a relative path. The role check repeats the one in
        // onResume so that a company shows its logo and a person shows their head image.
        ImageLoader.getInstance().displayImage(
                SecretChatRestClient.BASE_URL + "app"
                        + (user.getRole() == 0 ? info.getHead() : info
                        .getLogo()), (ImageView) findViewById(R.id.head));
        TextView mNameTv = (TextView) findViewById(R.id.name);
        TextView mTimeTv = (TextView) findViewById(R.id.time);
        mTimeTv.setText(DateUtils.getSimpleTimeString());
        mNameTv.setText(info.getName());
        // A type 1 post shows no name or time in the header.
        if (type == 1) {
            mNameTv.setVisibility(View.GONE);
            mTimeTv.setVisibility(View.GONE);
        } else {
            mNameTv.setVisibility(View.VISIBLE);
            mTimeTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches the list of tag image paths, copies them into images, shows the first one and marks
     * it as the current server image. This is the starting state that change() cycles from and
     * that previewShaiCao refuses to preview.
     */
    private void getShaiCaoTagImage() {
        RequestParams params = new RequestParams();
        User user = SecretChatApplication.sUser;
        params.put("tel", user.getTel());
        params.put("token", user.getToken());
        params.put("time", System.currentTimeMillis());
        params.put("role", user.getRole());
        SecretChatRestClient.post("app/publish/getShaiCaoTagImage.php", params,
                new SecretChatBaseJsonHttpResponseHandler<List<String>, HttpError>() {

                    @Override
                    public void onSuccess(JsonRet<List<String>> ret) {
                        List<String> data = ret.getData();
                        // An array is kept so change() can index it by figure modulo its length.
                        images = new String[data.size()];
                        for (int i = 0; i < images.length; i++) {
                            images[i] = data.get(i);
                        }
                        ImageLoader.getInstance().displayImage(
                                SecretChatRestClient.BASE_URL + "app" + images[0],
                                picture);
                        lastImage = images[0];
                        isServerImage = true;
                    }

                    @Override
                    public void onFailure(JsonRet<HttpError> ret) {
                        Toaster.showShort(getApplicationContext(),
                                ret.getMessage() + "");
                    }

                    @Override
                    public Type getRightType() {
                        return new TypeToken<JsonRet<List<String>>>() {
                        }.getType();
                    }

                    @Override
                    public Type getErrorType() {
                        return new TypeToken<JsonRet<HttpError>>() {
                        }.getType();
                    }

                });
    }

    /**
     * Shows the exit icon as the home button with a custom title view; a tap on home reaches
     * onOptionsItemSelected, which finishes the page.
     */
    private void setActionBar() {
        mActionBar = getSupportActionBar();
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setIcon(R.drawable.ic_exit);
        mActionBar.setCustomView(R.layout.custom_title_text);
        mActionBar.setHomeButtonEnabled(true);
        TextView mTitleTv = (TextView) mActionBar.getCustomView()
                .findViewById(R.id.title_tv);
        mTitleTv.setText("状态编辑");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.preview_menu, menu);
        MenuItem save = menu.findItem(R.id.preview);
        save.setOnMenuItemClickListener(this);
        return super.onCreateOptionsMenu(menu);
    }

    private String content;

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.preview:
                previewShaiCao();
                break;
            default:
                break;
        }
        return true;
    }

    private void previewShaiCao() {
        // Preview needs non-empty text and a picture produced by cropping. While a server image is
        // current, a toast asks the user to edit the picture first.
        content = shitContent.getText().toString();
        if (content == null || content.isEmpty()) {
            Toaster.showShort(getApplicationContext(), "请输入内容");
        } else {
            if (!isServerImage){
                Intent intent = new Intent(this, ShitBaskPreviewActivity.class);
                intent.putExtra("type", type);
                intent.putExtra("tag", "我很勤奋**我很认真");
                intent.putExtra("image", lastImage);
                intent.putExtra("content", content);
                // In this branch isServerImage is false, so the preview page decodes lastImage as
                // a local file and uploads it before publishing.
                intent.putExtra("isServerImage", isServerImage);
                intent.putExtra("headUrl", headUrl);
                startActivity(intent);
            }else {
                Toaster.showShort(getApplicationContext(),"请先编辑图片");
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in Action Bar clicked
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_page_shit:
                change();
                break;
            case R.id.id_publish_take_photo_shit:
                takePhoto();
                break;
            default:
                break;
        }
    }

    /**
     * Each tap moves to the next server image and wraps round. figure is increased before use, so
     * the first tap shows index 1; with 3 images, taps show 1, 2, 0, 1 and so on. A cropped photo
     * chosen earlier is replaced, because isServerImage goes back to true.
     */
    private void change() {
        // 尚未获取到服务器图片时不切换
        if (images == null || images.length == 0) {
            return;
        }
        figure++;
        int cur = figure % images.length;
        ImageLoader.getInstance().displayImage(
                SecretChatRestClient.BASE_URL + "app" + images[cur], picture);
        lastImage = images[cur];
        isServerImage = true;
    }

    /**
     * Item 0 starts the camera and has it write the photo to tempPath; item 1 opens the gallery
     * picker through Crop.pickImage. Both results come back to onActivityResult.
     */
    private void takePhoto() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择");
        CharSequence[] items = {"相机", "图库"};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == 0) {
                    Intent intent = new Intent(
                            "android.media.action.IMAGE_CAPTURE");
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse(tempPath));
                    startActivityForResult(intent, PHOTO_GRAPH);
                } else {
                    //打开图库
                    Crop.pickImage(ShitBaskActivity.this);
                }
            }
        });
        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent result) {
        //判断照片是拍照照片还是选中的照片
        if (resultCode != NONE) {
            if (requestCode == PHOTO_GRAPH) {
                // The photo is read from tempPath, which was passed as EXTRA_OUTPUT, so this
                // branch does not use the result intent and comes before the null check.
                beginCrop(Uri.parse(tempPath));
            }
            if (result != null) {
                if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
                    beginCrop(result.getData());
                } else if (requestCode == Crop.REQUEST_CROP) {
                    if (resultCode == RESULT_OK) {
                        Uri output = Crop.getOutput(result);
                        String savePath = output.getPath();
                        // If the cropped file cannot be decoded, the method returns and the
                        // earlier picture and flags stay as they were.
                        Bitmap bitmap = BitmapUtils.getSmallBitmap(savePath);
                        if (bitmap == null) {
                            return;
                        }
                        picture.setImageBitmap(bitmap);
                        Utils.saveBitmapToFile(bitmap,AppConstants.Config.BASE_FILE_PATH,tempFileName);
                        // lastImage now holds the path of the saved file, not a server path, so
                        // preview and upload go through the local-image branch.
                        lastImage = AppConstants.Config.BASE_FILE_PATH + tempFileName;
                        isServerImage = false;
                    } else if (resultCode == Crop.RESULT_ERROR) {
                        Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                super.onActivityResult(requestCode, resultCode, result);
            }
        }
    }

    Uri outputUri;

    private void beginCrop(Uri source) {
        // Every crop is written to the same cache file "cropped" and overwrites the previous one.
        // The 5:4 aspect matches the picture area.
        outputUri = Uri.fromFile(new File(getCacheDir(), "cropped"));
        new Crop(source).output(outputUri).withAspect(5, 4).start(this);
    }

    /**
     * 裁剪图片的方法
     *
     * @param uri 照片的uri地址
     */
    private void startPhotoZoom(Uri uri) {
        // Asks the system crop activity for a 5:4 crop with output size IMAGE_WIDTH by IMAGE_WIDTH
        // * 4 / 5; for example, 500 gives 500 by 400. The crop is written to zoomUri, since
        // return-data is false, and the activity is started with request code PHOTO_RESOULT.
        Intent intent = new Intent("com.android.camera.action.CROP");// 打开系统自带的剪切图片的intent
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");// 设置开启可裁剪
        intent.putExtra("aspectX", 5);// 裁剪的宽比例
        intent.putExtra("aspectY", 4);// 裁剪的高比例
        intent.putExtra("outputX", AppConstants.IMAGE_WIDTH);// 设置裁剪后显示图片大小
        intent.putExtra("outputY", AppConstants.IMAGE_WIDTH * 4 / 5);
        // 等比例缩放
        intent.putExtra("scale",true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, zoomUri);
        intent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, PHOTO_RESOULT);
    }

    /**
     * 设置触摸ScrollView时隐藏软键盘
     */
    private void setOutsideTouchListener() {
        // Any touch on the scroll view hides the keyboard on ACTION_DOWN. Returning false lets the
        // ScrollView still handle the touch and scroll.
        ScrollView scrollview = (ScrollView) findViewById(R.id.id_global_sv);
        scrollview.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Utils.hideSoftInput(v);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

}

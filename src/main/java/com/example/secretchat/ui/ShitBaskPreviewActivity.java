/*
 * Shows a read-only preview of a post built from the editor's intent extras, and publishes it from
 * the menu. A server image is published straight away. A local image is first uploaded through
 * SecretChatImagePost; the returned URL then replaces image, the flag is switched to server, and
 * the same publish request is sent. A successful publish restarts MainActivity in a cleared task
 * with showType 2.
 */
package com.example.secretchat.ui;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.constant.AppConstants;
import com.example.secretchat.entity.HttpError;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.entity.PublishCompanyPin;
import com.example.secretchat.entity.User;
import com.example.secretchat.http.PostImageListener;
import com.example.secretchat.http.SecretChatBaseJsonHttpResponseHandler;
import com.example.secretchat.http.SecretChatImagePost;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.ui.chat.utils.DateUtils;
import com.example.secretchat.utils.Toaster;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;

/**
 * 发布屎晒预览页面
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class ShitBaskPreviewActivity extends SwipeBackActivity implements
        MenuItem.OnMenuItemClickListener {
    private android.support.v7.app.ActionBar mActionBar;

    private Integer type;
    private String content;
    private String tag;
    private String image;
    // 是否是服务器中已有图片
    private boolean isServerImage = true;
    private String headUrl;
    // image rl
    RelativeLayout mImageRL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shit_bask_preview);
        setActionBar();
        getIntentDatas();
        initViewValue();
    }

    private void setActionBar() {
        mActionBar = getSupportActionBar();
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setIcon(R.drawable.ic_exit);
        mActionBar.setCustomView(R.layout.custom_title_text);
        mActionBar.setHomeButtonEnabled(true);
        TextView mTitleTv = (TextView) mActionBar.getCustomView()
                .findViewById(R.id.title_tv);
        mTitleTv.setText("发布预览");
    }

    /**
     * Without these extras, type becomes 0, which shows the bask icon, and isServerImage becomes
     * true, which treats image as a server path.
     */
    private void getIntentDatas() {
        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getIntExtra("type", 0);
            content = intent.getStringExtra("content");
            tag = intent.getStringExtra("tag");
            image = intent.getStringExtra("image");
            isServerImage = intent.getBooleanExtra("isServerImage", true);
            headUrl = intent.getStringExtra("headUrl");
        }
    }

    private void initViewValue() {
        mImageRL = (RelativeLayout) findViewById(R.id.image_rl);
        // Uses the same height as the editor's picture area so the preview matches what was
        // edited.
        mImageRL.getLayoutParams().height = AppConstants.IMAGE_HIGH;
        // A server image is loaded from BASE_URL + "app" + its relative path; a local image is
        // decoded from its file path.
        if (isServerImage) {
            ImageLoader
                    .getInstance()
                    .displayImage(
                            SecretChatRestClient.BASE_URL + "app" + image,
                            (ImageView) findViewById(R.id.shit_bask_photo));
        } else {
            ((ImageView) findViewById(R.id.shit_bask_photo))
                    .setImageBitmap(BitmapFactory.decodeFile(image));
        }
        ((TextView) findViewById(R.id.shit_bask_content)).setText(content);
        if (type == 1)
            ((ImageView) findViewById(R.id.shit_or_bask))
                    .setImageResource(R.drawable.id_picture_shit);
        else
            ((ImageView) findViewById(R.id.shit_or_bask))
                    .setImageResource(R.drawable.id_picture_bask);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The header is refreshed on each resume. The name falls back to the anonymous name when
        // the user's name is empty, and the time shown is the current time.
        User user = SecretChatApplication.sUser;
        ImageLoader.getInstance().displayImage(
                SecretChatRestClient.BASE_URL + "app" + headUrl,
                (ImageView) findViewById(R.id.head));
        ((TextView) findViewById(R.id.name)).setText(user.getName().isEmpty() ?
                user.getAnonyname() : user.getName());
        ((TextView) findViewById(R.id.time)).setText(DateUtils
                .getSimpleTimeString());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.publish_menu, menu);
        MenuItem save = menu.findItem(R.id.publish_menu);
        save.setOnMenuItemClickListener(this);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.publish_menu:
                // A local image must be uploaded before the publish request can refer to it by a
                // server path.
                if (isServerImage)
                    postPublishShaiCao();
                else
                    uploadImage();
                break;
            default:
                break;
        }
        return true;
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

    /**
     * Sends the usual tel, token, time and role fields together with type, tag, image and content.
     * At this point image must be a server path, either passed in or returned by uploadImage.
     */
    private void postPublishShaiCao() {
        RequestParams params = new RequestParams();
        User user = SecretChatApplication.sUser;
        params.put("tel", user.getTel());
        params.put("token", user.getToken());
        params.put("time", System.currentTimeMillis());
        params.put("role", user.getRole());
        params.put("type", type);
        params.put("tag", tag);
        params.put("image", image);
        params.put("content", content);
        // The handler's onStart shows the dialog, and onResponse dismisses it whether the request
        // succeeds or fails.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("正在发布..");
        SecretChatRestClient
                .post("app/publish/publishShaiCao.php",
                        params,
                        new SecretChatBaseJsonHttpResponseHandler<PublishCompanyPin, HttpError>() {

                            @Override
                            public void onSuccess(JsonRet<PublishCompanyPin> ret) {
                                Toaster.showShort(getApplicationContext(),
                                        ret.getMessage());
                                Intent intent = new Intent(
                                        ShitBaskPreviewActivity.this,
                                        MainActivity.class);
                                // NEW_TASK together with CLEAR_TASK removes the editor and this
                                // preview from the back stack, so Back from MainActivity does not
                                // return to them.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.putExtra("showType", 2);
                                startActivity(intent);
                                finish();
                            }

                            @Override
                            public void onFailure(JsonRet<HttpError> ret) {
                                // On failure the page stays open so publish can be tried again. If
                                // an upload already succeeded, image and isServerImage were
                                // updated, so the retry skips the upload.
                                Toaster.showShort(getApplicationContext(),
                                        ret.getMessage() + "");
                            }

                            @Override
                            public void onStart() {
                                super.onStart();
                                dialog.show();
                            }

                            @Override
                            public void onResponse() {
                                super.onResponse();
                                dialog.dismiss();
                            }

                            @Override
                            public Type getRightType() {
                                return new TypeToken<JsonRet<PublishCompanyPin>>() {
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
     * Uploads the local file at image with a progress dialog. On success the returned URL replaces
     * the file path and the flag is set before postPublishShaiCao runs, because that request sends
     * image as a server path.
     */
    private void uploadImage() {
        new SecretChatImagePost(image)
                .setListener(new PostImageListener() {

                    @Override
                    public void onSuccess(String imageUrl, String msg) {
                        image = imageUrl;
                        isServerImage = true;
                        postPublishShaiCao();
                    }

                    @Override
                    public void onFailure(String msg) {
                        Toaster.showShort(getApplicationContext(), msg);
                    }

                    @Override
                    public void onError(Exception e) {
                        Toaster.showShort(getApplicationContext(), "图片上传失败");
                    }

                })
                .setProgressDialog(ShitBaskPreviewActivity.this, "正在上传图片..")
                .run();

    }
}

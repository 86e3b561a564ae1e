/*
 * Lets the signed-in user view the company's photo album and add photos to it. On start it records
 * the screen width, posts the user's credentials to the album endpoint, and appends one image plus
 * a divider to the vertical list for each path returned. Adding a photo runs through a chain of
 * activity results: a camera shot or gallery pick, then a 200 by 200 crop, then an upload of the
 * cropped bitmap, then a second request that records the uploaded URL in the album before the
 * image is shown. The request codes and the width field are the state shared along this chain.
 */
package com.example.secretchat.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.constant.AppConstants;
import com.example.secretchat.entity.HttpError;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.entity.User;
import com.example.secretchat.http.PostImageListener;
import com.example.secretchat.http.SecretChatBaseJsonHttpResponseHandler;
import com.example.secretchat.http.SecretChatImagePost;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.utils.DensityUtils;
import com.example.secretchat.utils.Toaster;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

public class CompanyAlbumActivity extends SwipeBackActivity implements View.OnClickListener
{
	/**
	 * Request codes that onActivityResult uses to tell the camera, gallery and crop steps apart.
	 */
	private static final int PHOTO_GRAPH=1;//拍照
	private static final int PHOTO_ZOOM=2;// 缩放
	private static final int PHOTO_RESOULT=3;// 结果
	/**
	 * Compared with resultCode; 0 is Activity.RESULT_CANCELED, so cancelling any step ends the
	 * chain there.
	 */
	private static final int NONE = 0;
	private static final String IMAGE_UNSPECIFIED = "image/*";
	private LinearLayout listview;
	/**
	 * Receives the crop result's extras; nothing in this class reads it back.
	 */
	private Bundle bundle = new Bundle();
	/**
	 * Screen width in pixels, used as the max width of every album image; it stays zero until
	 * getScreenWidth runs.
	 */
	private int width;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBar();
		
		setContentView(R.layout.company_album);
		// Runs before getAlbum, whose callback builds image views capped at width.
		getScreenWidth();
		initView();
		getAlbum();
	}
	/**
	 * Display.getSize needs API level 13, hence the lint suppression; it writes size.x into width,
	 * e.g. 1080 on a 1080-pixel-wide portrait screen.
	 */
	@SuppressLint("NewApi")
	private void getScreenWidth()
	{
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		width = size.x;
	}
	
	private void setActionBar() {
		ActionBar mActionBar = getSupportActionBar();
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setCustomView(R.layout.actionbar_return);
		TextView tv = (TextView) mActionBar.getCustomView().findViewById(R.id.id_title_tv);
		tv.setText("企业相册");
		mActionBar.getCustomView().findViewById(R.id.id_rollback_ib).setOnClickListener(this);
	}

	private void initView() {
		Button addImage = (Button)findViewById(R.id.add_image);
		addImage.setOnClickListener(this);
		listview = (LinearLayout)findViewById(R.id.image_list);
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.id_rollback_ib:
				finish();
				break;
			case R.id.add_image: 
				Toaster.showShort(getApplicationContext(), "添加图片");
				takePhoto();
				break;
			default:
		}
	}
	
	/**
	 * Item 0 starts the camera with PHOTO_GRAPH and any other item opens the gallery with
	 * PHOTO_ZOOM; nothing fires until an item is tapped, and the dialog then closes.
	 */
	private void takePhoto() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);  
		final String[] array={"相机","图库"};
        builder.setTitle("请选择").setSingleChoiceItems(array, 0, new DialogInterface.OnClickListener() { 

            @Override
            public void onClick(DialogInterface dialog, int which) 
            {
        			if(which==0){
        				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera saves the full image to this file, and onActivityResult reads
						// it back from the same path.
						cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
        	    		startActivityForResult(cameraIntent, PHOTO_GRAPH);
        	    	}
        	    	else
        	    	{
        	    		Intent galleryIntent = new Intent(Intent.ACTION_PICK, null);
						galleryIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
						startActivityForResult(galleryIntent, PHOTO_ZOOM);
        	    	}
                dialog.dismiss(); 
            }
        }).setNegativeButton("返回", null).show();  
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==NONE)
			return;
		// Checked before the null test below because a camera given EXTRA_OUTPUT may return no
		// data Intent, so the photo is found by its file path instead.
		if (requestCode==PHOTO_GRAPH) {
			File file=new File(Environment.getExternalStorageDirectory()+"/temp.jpg");
			startPhotoZoom(Uri.fromFile(file));
		}
		
		// A gallery or crop result without an Intent has no URI or bitmap to go on with.
		if(data==null)
			return;
		if (requestCode==PHOTO_ZOOM) {
			startPhotoZoom(data.getData());
		}
		// The crop was started with return-data true, so the cropped bitmap comes back in the
		// extras under "data".
		if (requestCode==PHOTO_RESOULT) {
			Bundle extras=data.getExtras();
			if (extras != null) {
				Bitmap photo=extras.getParcelable("data");
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				photo.compress(Bitmap.CompressFormat.JPEG, 00, stream);
				bundle.putAll(extras);
				// Uploads the cropped bitmap while a progress dialog shows; myListener handles the
				// outcome.
				new SecretChatImagePost(photo,AppConstants.Config.BASE_FILE_PATH,"companyAlbum.png")
				.setListener(myListener)
				.setProgressDialog(this, "正在上传图片..")
				.run();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Only a successful upload with a non-empty URL goes on to addImageToAlbum; errors and
	 * failures just show a toast.
	 */
	private PostImageListener myListener = new PostImageListener()
	{

		@Override
		@SuppressLint("NewApi")
		public void onSuccess(String url, String msg) {
			Toaster.showShort(getApplicationContext(), msg);
			if((url!=null)&&(!url.isEmpty()))
			{
				addImageToAlbum(url);
			}
		}

		@Override
		public void onError(Exception e) {
			Toaster.showShort(getApplicationContext(), "图片上传失败");
		}

		@Override
		public void onFailure(String msg) {
			Toaster.showShort(getApplicationContext(), msg);
		}
		
	};
	
	/**
	 * Opens the system crop activity on uri, asking for a 200 by 200 bitmap returned inline; the
	 * result arrives as PHOTO_RESOULT.
	 */
	private void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		//按裁剪框的比例即可
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 9999);
		intent.putExtra("aspectY", 10000);
		//设置图片输出的尺寸
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_RESOULT);
	}
	/**
	 * Registers the uploaded URL with the server using the same credential fields as getAlbum. The
	 * image joins the list only after the server accepts it, and on the UI thread because only
	 * that thread may change the view tree.
	 */
	private void addImageToAlbum(String url)
	{
		RequestParams params = new RequestParams();
		User user = SecretChatApplication.sUser;
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("role",user.getRole());
		params.put("image", url);
		SecretChatRestClient.post("app/info/addImageToAlbum.php", params, 
				  new SecretChatBaseJsonHttpResponseHandler<String,HttpError>()
				  {
						//成功调用此方法
					@Override
					public void onSuccess(JsonRet<String> ret) {
						runOnUiThread(new Runnable() {
				            public void run() {
				            	// url is effectively final, so the anonymous Runnable can capture
				            	// it.
				            	addImage(url);
				            }
				        });
					}
	
					@Override
					public void onFailure(JsonRet<HttpError> ret) {
						Toaster.showShort(getApplicationContext(), ret.getMessage()+"");
					}
					
					@Override
					public Type getRightType() {
						return new TypeToken<JsonRet<String>>(){}.getType();
					}
					
					@Override
					public Type getErrorType() {
						return new TypeToken<JsonRet<HttpError>>(){}.getType();
					}
					
				  });
	} 
	/**
	 * The view fills its row; adjustViewBounds keeps the image's aspect ratio while width caps its
	 * size.
	 */
	private ImageView getItem()
	{
		ImageView view = new ImageView(this);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		view.setAdjustViewBounds(true);
		view.setMaxWidth(width);
		return view;
	}
	/**
	 * Appends the image and then a divider, so the list alternates image and divider. The path is
	 * joined to the base URL with "app" between, e.g. "/a.jpg" becomes BASE_URL + "app/a.jpg", and
	 * ImageLoader fetches it asynchronously.
	 */
	private void addImage(String url) {
		ImageView imgView = getItem();
		listview.addView(imgView);
		listview.addView(getDiv());
		ImageLoader.getInstance().displayImage(SecretChatRestClient.BASE_URL + "app"+url, imgView);
	}
	private View getDiv() {
		View v = new View(this);
		v.setBackgroundColor(Color.WHITE);
		// The 10 dp divider height is converted to pixels for the current screen density.
		v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(this, 10)));
		return v;
	}
	/**
	 * Sends tel, token, role and the current time in epoch milliseconds; each image is added in
	 * the order the server lists it.
	 */
	private void getAlbum()
	{
		RequestParams params = new RequestParams();
		User user = SecretChatApplication.sUser;
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("role",user.getRole());
		SecretChatRestClient.post("app/info/getCompanyAlbum.php", params, 
				  new SecretChatBaseJsonHttpResponseHandler<List<String>,HttpError>()
				  {
						//成功调用此方法
					@Override
					public void onSuccess(JsonRet<List<String>> ret) {
						List<String> albumList = ret.getData();
						for(int i=0;i<albumList.size();i++)
						{
							addImage(albumList.get(i).toString());
						}
					}
	
					@Override
					public void onFailure(JsonRet<HttpError> ret) {
						Toaster.showShort(getApplicationContext(), ret.getMessage()+"");
					}
					
					@Override
					public Type getRightType() {
						return new TypeToken<JsonRet<List<String>>>(){}.getType();
					}
					
					@Override
					public Type getErrorType() {
						return new TypeToken<JsonRet<HttpError>>(){}.getType();
					}
					
				  });
	}
}

/*
 * Downloads the file attached to a chat file message and then opens it. The FileMessageBody
 * arrives as the "msgbody" Parcelable extra. Its remote URL is fetched to its local path through
 * EMChatManager.downloadFile, with the message secret sent as a "share-secret" header when
 * present. Each callback switches to runOnUiThread before touching views, then updates the
 * progress bar, opens the file and finishes, or deletes the local file, shows an error toast and
 * finishes.
 */
package com.example.secretchat.ui.chat.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.FileMessageBody;
import com.easemob.util.FileUtils;
import com.example.secretchat.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ShowNormalFileActivity extends BaseActivity{
    private ProgressBar progressBar;
    private File file;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_file);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        FileMessageBody fileMessageBody = (FileMessageBody) getIntent().getParcelableExtra("msgbody");
        // Kept as a field so that the success path can open it and the error path can delete it.
        file = new File(fileMessageBody.getLocalUrl());
        Map<String, String> maps = new HashMap<String, String>();
        // A null or empty secret adds no header, so the map is passed empty.
        if(!TextUtils.isEmpty(fileMessageBody.getSecret())){
            maps.put("share-secret", fileMessageBody.getSecret());
        }
        EMChatManager.getInstance().downloadFile(fileMessageBody.getRemoteUrl(), fileMessageBody.getLocalUrl(), maps, new EMCallBack() {
            
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        FileUtils.openFile(ShowNormalFileActivity.this.file, ShowNormalFileActivity.this);
                        ShowNormalFileActivity.this.finish();
                        
                    }});
                
            }
            
            @Override
            public void onProgress(int progress, String status) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                    	progressBar.setProgress(progress);
                        
                    }});
            }
            
            @Override
            public void onError(int error, String msg) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                    	// Deletes only a regular file at the local path and leaves a directory
                    	// there untouched.
                    	if(file != null && file.exists() && file.isFile())
                    		file.delete();
                        String failedText = getResources().getString(R.string.Failed_to_download_file);
                        // The SDK's error text is appended directly after the localized prefix.
                        Toast.makeText(ShowNormalFileActivity.this, failedText + msg, Toast.LENGTH_SHORT).show();
                        ShowNormalFileActivity.this.finish();
                        
                    }});
                
            }
        });
        
    }
}

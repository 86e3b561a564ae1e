/*
 * Finishes registration: it checks that two password entries are non-empty and match, then posts
 * the role, phone number and hashed password to the server. If the server accepts them, it creates
 * a chat-SDK account named after the phone number with the same hashed password. The pwd1 field
 * set in sumbit is read again by register, so sumbit must run first. The SDK call runs on a worker
 * thread; the progress dialog, the stored user name and the closing of the screen are handled back
 * on the UI thread.
 */
package com.example.secretchat.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EaseMobException;
import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.entity.User;
import com.example.secretchat.http.SecretChatBaseJsonHttpResponseHandler;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.utils.Rsa;
import com.example.secretchat.utils.Toaster;
import com.example.secretchat.utils.Utils;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;

public class RegisterSecondActivity extends SwipeBackActivity implements View.OnTouchListener {
    private EditText password1;
    private EditText password2;
    /**
     * Trimmed password text kept in a field because register hashes it again after the server
     * reply.
     */
    private String pwd1;
    private String pwd2;
    private LinearLayout mWholeLl;
    private int role;
    private String tel;
    private ActionBar mActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_second);
        setActionBar();

        // Both extras come from RegisterFirstActivity; tel serves as the server phone number and
        // as the chat user name.
        role = getIntent().getExtras().getInt("role");
        tel = getIntent().getStringExtra("tel");
        mWholeLl = (LinearLayout) findViewById(R.id.id_ll_whole_register);
        password1 = (EditText) findViewById(R.id.password_one);
        password2 = (EditText) findViewById(R.id.password_two);
        mWholeLl.setOnTouchListener(this);

        Button registerFinishBtn = (Button) findViewById(R.id.id_register_finish);
        registerFinishBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sumbit();
            }
        });

    }

    private void setActionBar() {
        mActionBar = getSupportActionBar();
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setCustomView(R.layout.actionbar_return);
        ((TextView) mActionBar.getCustomView().findViewById(R.id.id_title_tv)).setText("注册");
        View mRollbackBtn = mActionBar.getCustomView().findViewById(
                R.id.id_rollback_ib);
        mRollbackBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.hideSoftInput(v);
                RegisterSecondActivity.this.finish();
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.id_ll_whole_register) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Utils.hideSoftInput(v);
                    break;
            }
        }
        return false;
    }

    private void sumbit() {
        pwd1 = password1.getText().toString().trim();
        pwd2 = password2.getText().toString().trim();
        // Inputs are trimmed, so passwords made only of spaces count as empty.
        if (pwd1 == null || pwd2 == null || "".equals(pwd1) || "".equals(pwd2)) {
            Toaster.showShort(getApplicationContext(), "请输入密码");
        } else if (!pwd1.equals(pwd2)) {
            Toaster.showShort(getApplicationContext(), "两次输入的密码不一致");
        } else {
            RequestParams params = new RequestParams();
            params.put("role", role);
            params.put("tel", tel);
            // The raw password is never sent; the server gets Rsa.getMD5(pwd1), the same value
            // later used for the chat account.
            params.put("password", Rsa.getMD5(pwd1));
            SecretChatRestClient.post("app/login/regeister.php", params,
                    new SecretChatBaseJsonHttpResponseHandler<User, String>() {

                        @Override
                        public void onSuccess(JsonRet<User> ret) {
                            // The chat account is created only after the server registration
                            // succeeds, with the phone number as the user name.
                            register(tel);
                        }

                        @Override
                        public void onFailure(JsonRet<String> ret) {
                            Toaster.showShort(getApplicationContext(), ret.getMessage() + "");
                        }

                        @Override
                        public Type getRightType() {
                            return new TypeToken<JsonRet<User>>() {
                            }.getType();
                        }

                        @Override
                        public Type getErrorType() {
                            return new TypeToken<JsonRet<String>>() {
                            }.getType();
                        }

                    });

        }
    }

    /**
     * Shows a blocking progress dialog and creates the chat account on a new thread. On success it
     * saves the user name, shows a toast and closes the screen; on an EaseMobException it keeps
     * the screen open and shows the error message so the user can retry. Nothing happens if the
     * user name is empty.
     */
    public void register(String username) {
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(Rsa.getMD5(pwd1))) {
            final ProgressDialog pd = new ProgressDialog(this);
            pd.setMessage("正在注册");
            pd.show();

            // The SDK account call runs off the main thread; every view change inside is posted
            // back through runOnUiThread, because views may only be touched on the main thread.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // 调用sdk注册方法
                        EMChatManager.getInstance().createAccountOnServer(username,
                                Rsa.getMD5(pwd1));

                        runOnUiThread(new Runnable() {
                            public void run() {
                                // The dialog is dismissed only while the activity is not
                                // finishing, so it is not dismissed after its window has started
                                // to close.
                                if (!RegisterSecondActivity.this.isFinishing())
                                    pd.dismiss();
                                // 保存用户名
                                SecretChatApplication.getInstance().setUserName(username);
                                Toast.makeText(getApplicationContext(), "注册成功", Toast.LENGTH_SHORT)
                                        .show();
                                // getCurrentFocus can be null when no view has focus, hence the
                                // check before hiding the keyboard.
                                if (RegisterSecondActivity.this.getCurrentFocus() != null)
                                    Utils.hideSoftInput(RegisterSecondActivity.this.getCurrentFocus());
                                RegisterSecondActivity.this.finish();
                            }
                        });
                    } catch (final EaseMobException e) {
                        // On failure the activity stays open, so the user can press finish again
                        // and repeat the whole submission.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (!RegisterSecondActivity.this.isFinishing())
                                    pd.dismiss();
                                Toaster.showShort(getApplicationContext(), "注册失败：" + e.getMessage());
                            }
                        });
                    }
                }
            }).start();
        }
    }

}

/*
 * Runs the first registration step: it takes a phone number, asks the server to send a
 * verification code, then posts the typed code for checking and, if the server accepts it, opens
 * RegisterSecondActivity. httpGetCode stores the phone number and the server's "key" in fields,
 * and hhtpVerifyCode reads both of them. The get-code request must therefore succeed before the
 * code can be verified. A 60-second countdown locks the get-code button after each request.
 * Touching the root layout hides the soft keyboard.
 */
package com.example.secretchat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.entity.HttpError;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.http.SecretChatBaseJsonHttpResponseHandler;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.utils.Toaster;
import com.example.secretchat.utils.Utils;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;

import org.apache.http.Header;
import org.json.JSONObject;

public class RegisterFirstActivity extends SwipeBackActivity implements View.OnClickListener,
        View.OnTouchListener {

    private EditText mTelEt;
    private Button mRegisterNext;
    private Button mGetCodeBtn;
    private LinearLayout mWholeLl;
    private long lastToast = 0;
    private EditText mCodeEt;
    /**
     * Set by httpGetCode from the trimmed input; it is also the "tel" sent for verification and
     * passed on to the next screen.
     */
    private String phone;
    /**
     * Action id taken from the get-code response body; hhtpVerifyCode sends it back as "actionid"
     * so the server can match the code.
     */
    private String key;
    private EditText mInviteCodeEt;
    /**
     * Registration role taken from the launching intent and passed through unchanged to
     * RegisterSecondActivity.
     */
    private int role;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_first);
        // The launching intent must carry extras, or getExtras() returns null here; a missing
        // "role" key yields 0 from getInt.
        role = getIntent().getExtras().getInt("role");
        setActionBar();
        initView();
        initEvent();
    }

    private void initEvent() {
        mRegisterNext.setOnClickListener(this);
        mGetCodeBtn.setOnClickListener(this);
        mWholeLl.setOnTouchListener(this);
    }

    private void initView() {
        mTelEt = (EditText) findViewById(R.id.id_register_tel_et);
        mRegisterNext = (Button) findViewById(R.id.id_register_next);
        mGetCodeBtn = (Button) findViewById(R.id.id_register_get_code_btn);
        mWholeLl = (LinearLayout) findViewById(R.id.id_ll_whole_register);
        mCodeEt = (EditText) findViewById(R.id.id_code_et);
        mInviteCodeEt = (EditText) findViewById(R.id.invite_code);
    }

    private void setActionBar() {
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setCustomView(R.layout.actionbar_return);
        ((TextView) mActionBar.getCustomView().findViewById(R.id.id_title_tv)).setText("注册");
        View mRollbackBtn = mActionBar.getCustomView().findViewById(
                R.id.id_rollback_ib);
        mRollbackBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.hideSoftInput(v);
                RegisterFirstActivity.this.finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both buttons share this listener, so dispatch is by view id.
            case R.id.id_register_get_code_btn:
                httpGetCode();
                break;
            case R.id.id_register_next:
                hhtpVerifyCode();
                break;

            default:
                break;
        }
    }

    private void hhtpVerifyCode() {
        RequestParams params = new RequestParams();
        String code = mCodeEt.getText().toString().trim();
        // The input is trimmed first, so a code of only spaces is treated as empty and nothing is
        // sent.
        if (code.equals("")) {
            Toaster.showShort(this, "请输入验证码");
        } else {
            params.put("tel", phone);
            params.put("actionid", key);
            params.put("code", code);
            SecretChatRestClient.post("app/login/checkVeriCode.php", params,
                    new SecretChatBaseJsonHttpResponseHandler<String, HttpError>() {

                        @Override
                        public void onSuccess(JsonRet<String> ret) {
                            Intent registerSecondIntent = new Intent(RegisterFirstActivity.this,
                                    RegisterSecondActivity.class);
                            // CLEAR_TOP removes any activities above an existing
                            // RegisterSecondActivity in the task; finishing this screen next means
                            // Back does not return to the code step.
                            registerSecondIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            registerSecondIntent.putExtra("role", role);
                            registerSecondIntent.putExtra("tel", phone);
                            RegisterFirstActivity.this.startActivity(registerSecondIntent);
                            RegisterFirstActivity.this.finish();
                        }

                        @Override
                        public void onFailure(JsonRet<HttpError> ret) {
                            // Concatenating with "" shows the text "null" instead of throwing when
                            // the server sent no message.
                            Toaster.showShort(getApplication(), ret.getMessage() + "");
                        }

                        @Override
                        public Type getRightType() {
                            return new TypeToken<JsonRet<String>>() {
                            }.getType();
                        }

                        @Override
                        public Type getErrorType() {
                            return new TypeToken<JsonRet<HttpError>>() {
                            }.getType();
                        }

                    });
        }
    }

    // 点击获取验证码后的倒计时
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {
        // Fires about once a second for 60 s. Integer division drops the remainder, so 59987 ms
        // left shows as "59秒重试". The button stays disabled on every tick.
        @Override
        public void onTick(long millisUntilFinished) {
            mGetCodeBtn.setText(millisUntilFinished / 1000 + "秒重试");
            mGetCodeBtn.setClickable(false);
            mGetCodeBtn.setEnabled(false);
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the original label comes back and the button can be pressed
            // again.
            mGetCodeBtn.setText("获取验证码");
            mGetCodeBtn.setClickable(true);
            mGetCodeBtn.setEnabled(true);
            mGetCodeBtn.setText("获取验证码");
        }

    };

    private void httpGetCode() {
        RequestParams params = new RequestParams();
        phone = mTelEt.getText().toString().trim();
        if (phone.equals("")) {
            Toaster.showShort(this, "请输入手机号");
        } else if (!phone.matches("^[1][3-9]\\d{9}$")) {
            Toaster.showShort(getApplicationContext(), "请填写正确的手机号");
        } else {
            params.put("tel", phone);
            // The countdown starts as soon as the request is sent, whatever the server later
            // replies.
            timer.start();
            SecretChatRestClient.post("app/login/getVeriCode.php", params,
                    new BaseJsonHttpResponseHandler<Object>() {

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                String responseString, Object errorResponse) {
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                String responseString, Object response) {
                        }

                        // The body is parsed for both success and failure responses, and parsing
                        // is the only place the key field gets set. A body that is not JSON or has
                        // no "key" makes JSONObject throw.
                        @Override
                        protected Object parseResponse(String responseString, boolean isFailure)
                                throws Throwable {
                            JSONObject json = new JSONObject(responseString);
                            key = json.getString("key");
                            return key;
                        }
                    });
        }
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
        // Returning false leaves the touch unconsumed, so the layout's own touch handling still
        // runs after the keyboard is hidden.
        return false;
    }

}

/*
 * Logs a user in with a mobile number and an SMS verification code. Each button click reads both
 * fields, then either requests a code or, when the agreement toggle is on, submits the login
 * through a fresh UserModel that reports back to OnMessageResponse. A successful code request
 * starts a 60-second countdown on a background thread that updates the button through a Handler,
 * and verifyCodeState stops a second countdown from starting until the first ends. A successful
 * login sets the push alias from the session uid and opens MainActivity.
 */
package net.galtenex.ecx.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.BeeFramework.model.BusinessResponse;
import com.BeeFramework.view.ToastView;
import com.androidquery.callback.AjaxStatus;

import net.galtenex.ecx.EcxApplication;
import net.galtenex.ecx.Model.UserModel;
import net.galtenex.ecx.Protocol.commonResponse;
import net.galtenex.ecx.R;
import net.galtenex.ecx.SESSION;

import org.json.JSONException;
import org.json.JSONObject;

public class ShortMessageLoginActivity extends Activity implements
        View.OnClickListener,BusinessResponse {

    /**
     * Agreement toggle: login is submitted only while this is true, and taps on imageView3 flip
     * it.
     */
    boolean isChanged = false; // 协议状态

    /**
     * Used both as the countdown length in seconds and as the Handler message code for a tick, so
     * it must differ from AGAIN.
     */
    private static final int DOWNTIME = 60;
    private static final int AGAIN = 801;
    private Button btn_next;
    private EditText et_mobile, et_verify_code;
    private String code;// 验证码
    private Button btn_get_verify_code_agai;
    private UserModel mUserModel;
    private ImageView imageView1, imageView3;
    private String mobile;
    private LinearLayout mStatement;

    /**
     * -1 means no countdown is running and 0 means one is. It becomes 0 on a successful code
     * request and returns to -1 when the AGAIN message is handled.
     */
    private int verifyCodeState = -1;
    /**
     * Seconds left; written by the countdown thread and read by the Handler on the main thread.
     */
    int currentTime = DOWNTIME;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.text_login);
        init();
    }

    private void init() {
        mStatement = (LinearLayout) findViewById(R.id.ll_statement);
        et_mobile = (EditText) findViewById(R.id.et_mobile);
        et_mobile.setInputType(InputType.TYPE_CLASS_NUMBER);
        et_verify_code = (EditText) findViewById(R.id.et_verify_code);
        et_verify_code.setInputType(InputType.TYPE_CLASS_NUMBER);

        imageView1 = (ImageView) findViewById(R.id.imageView1);
        imageView1.setOnClickListener(this);
        btn_get_verify_code_agai = (Button) findViewById(R.id.btn_get_verify_code_agai);
        btn_get_verify_code_agai.setOnClickListener(this);
        btn_next = (Button) findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
        imageView3 = (ImageView) findViewById(R.id.imageView3);
        imageView3.setOnClickListener(this);
        mStatement.setOnClickListener(this);
    }

    public void onClick(View v) {

        // Both fields are read on every click, so each request sends whatever is typed at that
        // moment.
        mobile = et_mobile.getText().toString();
        code = et_verify_code.getText().toString();
        switch (v.getId()) {
            case R.id.imageView1:
                startActivity(new Intent(this, SigninActivity.class));
                break;
            case R.id.btn_next:
                if (isChanged) {
                    mUserModel = new UserModel(this);
                    mUserModel.addResponseListener(this);

                    mUserModel.Text_login(mobile, code);
                    System.out.println("----mobile----" + mobile);
                }if (!isChanged){
                    Toast.makeText(this, "请阅读相关协议", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.imageView3:
                if (v == imageView3) {
                    // The image is swapped before the flag flips, so q2 shows when the agreement
                    // becomes accepted and q1 when it is cleared.
                    if (isChanged) {
                        imageView3.setImageDrawable(getResources().getDrawable(
                                R.drawable.q1));

                    } else {
                        imageView3.setImageDrawable(getResources().getDrawable(
                                R.drawable.q2));

                    }
                    isChanged = !isChanged;
                }
                break;
            case R.id.ll_statement:

                startActivity(new Intent(this, StatementActivity.class));
                break;
            case R.id.btn_get_verify_code_agai:
                // Each code request makes a new model with this activity as its listener.
                mUserModel = new UserModel(this);
                mUserModel.addResponseListener(this);

                mUserModel.Message_authentication_code(mobile);
                System.out.print("-------mobile-------" + mobile);

                break;

        }

    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // One tick: shows the remaining seconds, from 60 on the first tick down to 1 on
                // the last.
                case DOWNTIME:
                    btn_get_verify_code_agai.setText(currentTime
                            + "秒后重新获取");
                    break;
                case AGAIN:
                    btn_get_verify_code_agai.setText("重新获取");
                    // Allows the next successful code request to start a new countdown.
                    verifyCodeState = -1;
                    break;
            }
        }
    };


    /**
     * Counts down from currentTime, posting a tick then sleeping one second, so 60 ticks cover 60
     * down to 1. It then posts AGAIN and resets currentTime to 60 for the next run.
     */
    private void downTime() {
        new Thread() {
            @Override
            public void run() {
                while (currentTime > 0) {
                    handler.sendEmptyMessage(DOWNTIME);
                    SystemClock.sleep(1000);
                    currentTime--;
                }
                handler.sendEmptyMessage(AGAIN);
                currentTime = DOWNTIME;
            }
        }.start();
    }


    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // Responses are routed by the suffix of the request URL.
        if (url.endsWith("/user/sendverifycode")) {

            commonResponse response = new commonResponse();
            response.fromJson(jo);
            if (response.succeed == 1) {

                // A countdown starts only when none is running, so a repeated successful request
                // during the countdown starts no second thread.
                if (verifyCodeState == -1) {
                    verifyCodeState = 0;
                    downTime();

                }
            } else {
                ToastView toast = new ToastView(this, response.error_desc);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        } else if (url.endsWith("/user/siginviasms")) { // 短信登录

            commonResponse response = new commonResponse();
            response.fromJson(jo);
            if (response.succeed == 1) {
                EcxApplication.context().setJpushAlias("" + SESSION.getInstance().uid);
                Intent intent = new Intent(this,MainActivity.class);
                startActivity(intent);
            } else {
                ToastView toast = new ToastView(this, response.error_desc);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }

    }
}

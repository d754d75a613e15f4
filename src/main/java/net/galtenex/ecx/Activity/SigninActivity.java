/*
 * Password login screen that also links to signup, SMS login and password recovery. A login click
 * validates the typed mobile and password locally, then sends them through a new UserModel whose
 * reply comes back to OnMessageResponse. On success it posts a SIGN_IN_SUCCESS message on
 * EventBus, which every registered instance of this activity receives in onEvent and finishes on,
 * then sets the push alias from the user id and opens MainActivity. Back needs two presses within
 * three seconds, tracked by isExit and a delayed Handler message that resets it.
 */
package net.galtenex.ecx.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.BeeFramework.view.ToastView;
import com.androidquery.callback.AjaxStatus;
import de.greenrobot.event.EventBus;

import java.util.HashSet;

import net.galtenex.ecx.EcxApplication;
import net.galtenex.ecx.MessageConstant;
import net.galtenex.ecx.Model.UserModel;
import net.galtenex.ecx.Protocol.usersigninResponse;
import net.galtenex.ecx.R;
import net.galtenex.ecx.SESSION;
import net.galtenex.ecx.Utils.TLog;

import org.json.JSONException;
import org.json.JSONObject;

public class SigninActivity extends BaseActivity implements BusinessResponse,
        View.OnClickListener {
	private static final HashSet<String> tagSet = new HashSet<>();
	private Button mLogin;
	private EditText mMobile, mPassword;
	private TextView tv_signup;
	private TextView textView2,textView3;
	private UserModel mUserModel;

	static {
		tagSet.add("member");
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.b0_signin);
		mMobile=(EditText)findViewById(R.id.et_mobile);
		mMobile.setInputType(InputType.TYPE_CLASS_NUMBER);
		mPassword = (EditText)findViewById(R.id.et_password);
		tv_signup=(TextView)findViewById(R.id.tv_signup);
        mMobile=(EditText)findViewById(R.id.et_mobile);
		mLogin = (Button)findViewById(R.id.btn_login);
		
		tv_signup.setOnClickListener(this);
		mLogin.setOnClickListener(this);

        textView2 = (TextView)findViewById(R.id.textView2);
        textView2.setOnClickListener(this);
        // Registered here and unregistered in onDestroy, so onEvent runs only while this screen
        // exists.
        EventBus.getDefault().register(this);

        textView3 = (TextView)findViewById(R.id.textView3);
        textView3.setOnClickListener(this);
	}

	public void onClick(View v) {
		// Read before the switch, so every branch sees the values typed at click time.
		String mobile = mMobile.getText().toString();
		String password = mPassword.getText().toString();
		
		switch (v.getId()) {
		case R.id.tv_signup:
			Intent signupintent=new Intent(this,SignupVerifyActivity.class);
			startActivity(signupintent);
			CloseKeyBoard();
			break;
		case R.id.btn_login:
			 // Checks run in order and stop at the first failure, each showing a toast and
			 // focusing the field at fault: empty mobile, empty password, mobile shorter than 11
			 // characters, password outside 6 to 20 characters. For example a 10-digit mobile
			 // fails the third check and a 21-character password fails the fourth.
			 if("".equals(mobile)){
				ToastView toast = new ToastView(this, getString(R.string.please_input_mobile_phone));
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				 mMobile.requestFocus();
				 return;
			}

			if("".equals(password)){
				ToastView toast = new ToastView(this, getString(R.string.please_input_password));
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				 mPassword.requestFocus();
				 return;
			}

            // Only a minimum length is checked here; onCreate limits the field to numeric input.
            if (mobile.length()<11) {
                ToastView toast = new ToastView(this, getString(R.string.wrong_mobile_phone));
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                mMobile.requestFocus();
                return;
            }

            // Both bounds are inclusive: 6 and 20 characters pass.
            if (password.length() < 6 || password.length() > 20) {// 判断密码长度是否符合要求
                ToastView toast = new ToastView(this, getString(R.string.please_enter_correct_password_format));
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                mPassword.requestFocus();
                return;
            }



			// The keyboard is hidden only once every check has passed.
			CloseKeyBoard();

			mUserModel = new UserModel(this);
			mUserModel.addResponseListener(this);

			mUserModel.login(mobile, password);

			break;
            case R.id.textView2: {
            startActivity(new Intent(this,ShortMessageLoginActivity.class));
        }
        break;

            case R.id.textView3:{
                startActivity(new Intent(this,ForgetPasswordActivity.class));

            }

		}
		
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Only the account sign-in URL is handled; other responses are ignored.
		if (url.endsWith("/user/signin")) {// 账号登录
			usersigninResponse response = new usersigninResponse();
			response.fromJson(jo);
			if (response.succeed == 1) {

                // Every registered instance of this activity receives the SIGN_IN_SUCCESS message
                // in onEvent and finishes.
                Message msg = new Message();
                msg.what = MessageConstant.SIGN_IN_SUCCESS;
                EventBus.getDefault().post(msg);//EventBus
                TLog.log(""+ response.user.id);
                EcxApplication.context().setJpushAlias(""+response.user.id);
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    finish();

			} else {
				// Any non-success shows the same mobile-or-password error, and focus returns to
				// the password field.
				ToastView toast = new ToastView(this, getString(R.string.mobile_phone_or_password_error));
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				mPassword.requestFocus();
			}
		}
		
	}
	
    private void CloseKeyBoard(){
        InputMethodManager imm =  (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mMobile.getWindowToken(),0);
    }


    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();

    }
    public void onEvent(Object event) {
        // The event is cast to Message; only SIGN_IN_SUCCESS closes the screen.
        Message message = (Message)event;
        if(message.what == MessageConstant.SIGN_IN_SUCCESS){
            finish();
        }
    }

    /**
     * Runs 3000 ms after the first Back press and clears isExit, so a press after that counts as a
     * first press again.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        };
    };
    private boolean isExit = false;

    /**
     * Double-back to exit. The first press shows a toast and returns true; the second leaves and
     * returns false. Other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            if (!isExit) {
                isExit = true;
                ToastView toast = new ToastView(getApplicationContext(), getString(R.string.exit_again));
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                handler.sendEmptyMessageDelayed(0, 3000);
            } else {


                // With no signed-in uid (0) the screen simply closes; otherwise Main1Activity is
                // opened with FLAG_ACTIVITY_CLEAR_TOP and this screen closes.
                if (SESSION.getInstance().uid == 0) {
                    finish();
                } else {
                    Intent intent = new Intent(this, Main1Activity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }


                flag = false;


            }

        }
        return keyCode == KeyEvent.KEYCODE_BACK ? flag : super.onKeyDown(keyCode, event);
    }

}

/*
 * Real-name verification screen where the user enters a name and an ID card number and submits
 * them. On start it asks the user model for the current certification state and shows pending,
 * passed or rejected from the reply; pending and passed disable the submit action. Submitting
 * needs both fields to be non-empty and sends them as real_name and identity_card. Replies to both
 * requests arrive in OnMessageResponse and are told apart by URL suffix.
 */
package net.galtenex.ecx.Activity;

import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.BeeFramework.view.ToastView;
import com.androidquery.callback.AjaxStatus;

import net.galtenex.ecx.Model.UserModel;
import net.galtenex.ecx.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AutonymActivity extends BaseActivity implements View.OnClickListener,BusinessResponse{
    private ImageView mBack;
    private TextView  mTitle;
    private TextView mRight;
    private EditText mName;
    private EditText mNum;
    private TextView mStatus;
    private UserModel mUserModel;
    String name;
    String num="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autonym);
        mUserModel=new UserModel(this);
        mUserModel.addResponseListener(this);
        initview();
    }
    private void initview(){
        mBack=(ImageView)findViewById(R.id.iv_back);
        mBack.setOnClickListener(this);
        mTitle=(TextView)findViewById(R.id.tv_title);
        mTitle.setText("实名认证");
        mRight=(TextView)findViewById(R.id.tv_right);
        mRight.setText("提交");
        mRight.setVisibility(View.VISIBLE);
        mRight.setOnClickListener(this);
        mName=(EditText)findViewById(R.id.et_name);
        mName.setInputType(InputType.TYPE_CLASS_TEXT);
        mNum=(EditText)findViewById(R.id.et_num);
        mStatus=(TextView)findViewById(R.id.tv_status);
        // Loads the existing application state so the status text and the submit button reflect it
        // before any input.
        mUserModel.certification(1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_right:
                name=mName.getText().toString();
                num=mNum.getText().toString();
                // Whitespace counts as content; only zero-length fields trigger the not-null
                // toast.
                if(name.length()==0||num.length()==0){
                    ToastView toast = new ToastView(this,getString(R.string.notnull));
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }else{
                    JSONObject jsonParam = new JSONObject();
                    try {
                        jsonParam.put("real_name", name);
                        jsonParam.put("identity_card",num );
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mUserModel.autonym(1,jsonParam);
                }
                break;
            default:
                break;

        }
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        if (url.endsWith("/user/apply-certify")){
            ToastView toast = new ToastView(this,getString(R.string.apply_certify_success));
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            // Disabling submit after a successful apply stops a second submission from this
            // screen.
            mRight.setEnabled(false);
        }
        if (url.endsWith("/user/my-certification")){
            // getJSONObject throws JSONException if apply_certify is absent. A missing state
            // defaults to 0 through optInt and shows as pending.
            int state=jo.getJSONObject("apply_certify").optInt("state");
            if (state==0){
                mStatus.setText("审核中，请等待");
                mRight.setEnabled(false);
            }else if (state==1){
                mStatus.setText("已通过");
                mRight.setEnabled(false);
                 // A passed state also triggers a further call on the user model.
                 mUserModel.certificationforupdate();
            }else if (state==2){
                mStatus.setText("未通过");
            }

        }
    }
}

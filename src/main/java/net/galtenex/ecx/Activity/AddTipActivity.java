/*
 * Lets the user type a tip amount and hands it back to the screen that started it. Tapping the
 * right-hand title action checks the field. When the field is not empty, the text goes back under
 * the key "tip" with result code 2 and the screen closes. The back icon closes the screen without
 * setting a result.
 */
package net.galtenex.ecx.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.BeeFramework.activity.BaseActivity;

import net.galtenex.ecx.R;

public class AddTipActivity extends BaseActivity  {
    private ImageView mBack;
    private TextView mTitle;
    private TextView mRight;
    private EditText mTip;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addtip);
        initview();
    }

    private void initview(){
        mBack=(ImageView)findViewById(R.id.iv_back);
        mTitle=(TextView)findViewById(R.id.tv_title);
        mRight=(TextView)findViewById(R.id.tv_right);
        mTip=(EditText)findViewById(R.id.et_tip);
        // The number input class brings up a numeric keyboard, but the value is still returned as
        // text and never parsed.
        mTip.setInputType(InputType.TYPE_CLASS_NUMBER);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitle.setText("添加小费");
        mRight.setText("添加");
        mRight.setVisibility(View.VISIBLE);
        mRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a zero-length field is rejected; any other text, such as "0", is returned
                // unchanged.
                if (mTip.getText().toString().equals("")){
                    Toast.makeText(AddTipActivity.this,"输入金额不能为空",Toast.LENGTH_SHORT).show();
                }else {
                    Intent intent=new Intent();
                    intent.putExtra("tip",mTip.getText().toString());
                    setResult(2,intent);
                    finish();
                }
            }
        });
        }

    }

/*
 * Shows the signed-in user's profile and lets the user edit the nickname, age, gender and avatar,
 * start a mobile-number change after a password check, or open the two certification screens. The
 * profile comes from a JSON string stored under "user" in the "user_info" preferences. initdata
 * re-reads that string on create, on resume and after each successful change response. Edits go
 * out through UserModel or UserBalanceModel, whose results come back to OnMessageResponse and are
 * told apart by URL suffix. The avatar flow runs camera or gallery, then the system crop screen,
 * then a resized upload, carrying file paths in fields that are saved across recreation.
 */
package net.galtenex.ecx.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BeeFramework.Utils.ImageUtil;
import com.BeeFramework.Utils.Utils;
import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.BeeFramework.view.RoundedWebImageView;
import com.BeeFramework.view.ToastView;
import com.androidquery.callback.AjaxStatus;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import net.galtenex.ecx.AppConst;
import net.galtenex.ecx.EcxApplication;
import net.galtenex.ecx.Model.UserBalanceModel;
import net.galtenex.ecx.Model.UserModel;
import net.galtenex.ecx.Protocol.ENUM_CERTIFY_TYPE;
import net.galtenex.ecx.Protocol.USER;
import net.galtenex.ecx.R;
import net.galtenex.ecx.Utils.TLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every profile row routes its click to the single onClick below, and both models report to
 * OnMessageResponse.
 */
public class MyInfromationActivity extends BaseActivity implements
        BusinessResponse, OnClickListener {
    @ViewInject(R.id.layout_mobile)
    private LinearLayout mLayout_mobile;
    @ViewInject(R.id.layout_sex)
    private LinearLayout mLayout_sex;
    @ViewInject(R.id.layout_age)
    private LinearLayout mLayout_age;
    @ViewInject(R.id.layout_name)
    private LinearLayout mLayout_name;
    @ViewInject(R.id.layout_headimg)
    private LinearLayout mLayout_headimg;
    @ViewInject(R.id.iv_back)
    private ImageView mBack;
    @ViewInject(R.id.iv_avatar)
    private RoundedWebImageView mAvatar;
    /**
     * Shared by the name and age edits; its EditText, hint, input type and confirm listener are
     * reconfigured each time it is opened.
     */
    private AlertDialog mChangedialog;
    private EditText mEtdialog;
    private Button dialog_btn_sure;
    private ImageView dialog_man_img;
    private ImageView dialog_women_img;
    private LinearLayout dialog_man;
    private LinearLayout dialog_women;
    private AlertDialog sexdialog;
    @ViewInject(R.id.tv_title)
    private TextView mTitle;
    @ViewInject(R.id.tv_name)
    private TextView mUserName;
    @ViewInject(R.id.tv_mobile)
    private TextView mMobile;
    @ViewInject(R.id.tv_autonym)
    private TextView mtv_autonym;
    @ViewInject(R.id.tv_age)
    private TextView mAge;
    @ViewInject(R.id.tv_sex)
    private TextView mSex;
    @ViewInject(R.id.layout_autonym)
    private LinearLayout mLayout_autonym;
    @ViewInject(R.id.tv_owner)
    private TextView mtv_owner;
    @ViewInject(R.id.layout_owner)
    private LinearLayout mLayout_owner;
    private UserModel mUserModel;
    private UserBalanceModel mUserBalance;
    private Dialog mDialog;
    /**
     * Path the camera is asked to write to; empty until the camera option is picked, and restored
     * from saved state.
     */
    private String mFileName = "";
    private File mFileDir;
    private File mFileZoomDir;
    private File mFile;
    /**
     * Path the crop screen writes to; set before the crop result arrives and read when it does.
     */
    private String mImagePath;
    /**
     * These three codes tell camera, gallery and crop results apart in onActivityResult.
     */
    private final int REQUEST_CAMERA = 1;
    private final int REQUEST_PHOTO = 2;
    private final int REQUEST_PHOTOZOOM = 3;
    protected ImageLoader publicImageLoader = ImageLoader.getInstance();
    private AlertDialog verifydialog;
    private EditText mPassword;
    /**
     * Last password entered in the verify dialog, kept so the check-password response can hand it
     * to the next screen.
     */
    private String pwd = "";
    private Button mCommit;
    private USER mUser;
    private SharedPreferences mShared;

    /**
     * Views must be injected before anything touches them, and the models must exist before
     * initdata, which calls mUserModel.checkMyCertification.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myinformation);
        ViewUtils.inject(this);
        // The camera and crop screens may outlast this activity; their output paths come back here.
        if (savedInstanceState != null) {
            mFileName = savedInstanceState.getString("file_name", "");
            mImagePath = savedInstanceState.getString("image_path");
        }
        mTitle.setText("个人信息");
        // One builder serves all three dialogs; setView is called before each create, so each
        // dialog gets the view set at that moment.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_change, null);
        builder.setView(view);
        mChangedialog = builder.create();
        mEtdialog = (EditText) view.findViewById(R.id.et_changemessage);
        dialog_btn_sure = (Button) view.findViewById(R.id.btn_changemessage_sure);
        View sexView = inflater.inflate(R.layout.dialog_sex, null);
        builder.setView(sexView);
        sexdialog = builder.create();
        dialog_man = (LinearLayout) sexView.findViewById(R.id.dialog_man);
        dialog_women = (LinearLayout) sexView.findViewById(R.id.dialog_women);
        dialog_man_img = (ImageView) sexView.findViewById(R.id.dialog_man_img);
        dialog_women_img = (ImageView) sexView
                .findViewById(R.id.dialog_women_img);
        // 输入密码
        View verifyView = inflater.inflate(R.layout.dialog_vercify, null);
        builder.setView(verifyView);
        verifydialog = builder.create();
        mPassword = (EditText) verifyView.findViewById(R.id.et_password);
        mCommit = (Button) verifyView.findViewById(R.id.btn_commit);
        // Registering this activity as listener is what routes request results to
        // OnMessageResponse.
        mUserBalance = new UserBalanceModel(this);
        mUserBalance.addResponseListener(this);
        mUserModel = new UserModel(this);
        mUserModel.addResponseListener(this);
        initview();
        initdata();
    }

    /**
     * Fills the views from the stored user each time it runs, so the screen shows whatever is
     * stored at that moment.
     */
    private void initdata() {
        mShared = getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        String encoded = mShared.getString("user", "");
        JSONObject user_info;
        if (encoded != null) {
            try {
                // With nothing stored, the default string fails to parse, the JSONException is
                // caught, and the views keep their previous text.
                user_info = new JSONObject(encoded);
                mUser = new USER();
                mUser.fromJson(user_info);

                publicImageLoader.displayImage(mUser.avatar.thumb, mAvatar,
                        EcxApplication.options_head);
                mUserName.setText(Utils.replaceBlank(mUser.nickname));
                mMobile.setText(Utils.replaceBlank(mUser.mobile_phone));
                mAge.setText(Utils.replaceBlank(mUser.age));
                TLog.log(mUser.my_certification.toString());
                // A certification counts as passed if either the model check or the name match in
                // the loop below finds it. Passing disables the row, so a tap no longer opens that
                // certification screen. Nothing here turns a passed state back off on a later run.
                if (mUserModel.checkMyCertification(ENUM_CERTIFY_TYPE.AUTONYM)) {
                    mtv_autonym.setText("已通过");
                    mLayout_autonym.setEnabled(false);
                }
                if (mUserModel.checkMyCertification(ENUM_CERTIFY_TYPE.OWENER)) {
                    mtv_owner.setText("已通过");
                    mLayout_owner.setEnabled(false);
                }
                for (int i = 0; i < mUser.my_certification.size(); i++) {
                    if (mUser.my_certification.get(i).name.equals("实名认证")) {
                        mtv_autonym.setText("已通过");
                        mLayout_autonym.setEnabled(false);
                    }
                    if (mUser.my_certification.get(i).name.equals("车主认证")) {
                        mtv_owner.setText("已通过");
                        mLayout_owner.setEnabled(false);
                    }
                }
                // 0 shows 女 and 1 shows 男; any other value leaves the previous text in place.
                if (mUser.gender == 0) {
                    mSex.setText("女");
                } else if (mUser.gender == 1) {
                    mSex.setText("男");
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

        }
    }

    private void initview() {
        mBack.setOnClickListener(this);
        mLayout_headimg.setOnClickListener(this);
        mLayout_name.setOnClickListener(this);
        mLayout_age.setOnClickListener(this);
        mLayout_sex.setOnClickListener(this);
        mLayout_mobile.setOnClickListener(this);
        mLayout_autonym.setOnClickListener(this);
        mLayout_owner.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.layout_headimg:
                showDialog();
                break;
            case R.id.layout_name:
                mChangedialog.show();
                // The dialog is cleared and reconfigured because the age row reuses it. Replacing
                // the confirm listener makes the same button send the nickname here and the age
                // there.
                mEtdialog.setText("");
                mEtdialog.setHint("请输入姓名");
                mEtdialog.setInputType(InputType.TYPE_CLASS_TEXT);
                dialog_btn_sure.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Empty input shows a toast and leaves the dialog open. Otherwise the
                        // change is sent and the dialog closes; the shown name updates only when
                        // the change-profile response triggers initdata.
                        if (mEtdialog.getText().toString().equals("")) {
                            ToastView toast = new ToastView(
                                    MyInfromationActivity.this,
                                    getString(R.string.please_input_nickname));
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        } else {
                            mUserModel.changeNickname(mEtdialog.getText()
                                    .toString());
                            mChangedialog.dismiss();
                        }

                    }
                });
                break;

            case R.id.layout_age:
                mChangedialog.show();
                mEtdialog.setText("");
                mEtdialog.setHint("请输入年龄");
                // The phone keypad makes digit entry easy, but the text is still sent as typed,
                // without numeric checks.
                mEtdialog.setInputType(InputType.TYPE_CLASS_PHONE);
                dialog_btn_sure.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mEtdialog.getText().toString().equals("")) {
                            ToastView toast = new ToastView(
                                    MyInfromationActivity.this,
                                    getString(R.string.notnull));
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        } else {
                            mUserModel.changeAge(mEtdialog.getText().toString());
                            mChangedialog.dismiss();
                        }
                    }
                });
                break;
            case R.id.layout_sex:
                sexdialog.show();
                // A fixed 600x410 pixel window, set after show: the first show sizes a floating
                // window to its content.
                sexdialog.getWindow().setLayout(600, 410);
                // The check mark is preselected from the label on screen: only 男 marks male, and
                // any other text, including empty, marks female.
                if (mSex.getText().toString().equals("男")) {
                    dialog_man_img.setVisibility(View.VISIBLE);
                    dialog_women_img.setVisibility(View.GONE);
                } else {
                    dialog_women_img.setVisibility(View.VISIBLE);
                    dialog_man_img.setVisibility(View.GONE);
                }
                dialog_man.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // "1" for male and "0" for female, matching the gender codes initdata
                        // reads back.
                        mUserModel.changeGender("1");
                        sexdialog.dismiss();
                    }
                });
                dialog_women.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mUserModel.changeGender("0");
                        sexdialog.dismiss();
                    }
                });
                break;
            case R.id.layout_mobile:
                // The dialog stays open after commit; only the check-password response closes it
                // and moves on.
                verifydialog.show();
                mPassword.setText("");
                mCommit.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pwd = mPassword.getText().toString();
                        if (pwd.length() == 0) {
                            ToastView toast = new ToastView(
                                    MyInfromationActivity.this,
                                    getString(R.string.notnull));
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        } else {
                            mUserModel.getVerifypassword(pwd);
                        }
                    }
                });
                break;
            case R.id.layout_autonym:
                startActivity(new Intent(this, AutonymActivity.class));
                break;
            case R.id.layout_owner:
                startActivity(new Intent(this, OwnerActivity.class));
            default:
                break;
        }
    }

    /**
     * Builds a fresh dialog on each tap, offering the camera or the gallery as the avatar source.
     */
    private void showDialog() {
        View v = LayoutInflater.from(this)
                .inflate(R.layout.photo_dialog, null);
        mDialog = new Dialog(this, R.style.dialog);
        mDialog.setContentView(v);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();

        LinearLayout requsetCameraLayout = (LinearLayout) v
                .findViewById(R.id.register_camera);
        LinearLayout requestPhotoLayout = (LinearLayout) v
                .findViewById(R.id.register_photo);

        requsetCameraLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // The image directory is created if missing, once per activity instance.
                if (mFileDir == null) {
                    mFileDir = new File(
                            AppConst.FILEPATH + "img/");
                    if (!mFileDir.exists()) {
                        mFileDir.mkdirs();
                    }
                }
                // A fixed name, so each capture overwrites the previous temp file.
                mFileName = AppConst.FILEPATH + "img/"
                        + "temp.jpg";
                mFile = new File(mFileName);
                Uri imageuri = Uri.fromFile(mFile);
                Intent intent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                // With EXTRA_OUTPUT the camera writes to this file, so onActivityResult reads
                // mFileName instead of the result intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageuri);
                intent.putExtra("return-data", false);
                startActivityForResult(intent, REQUEST_CAMERA);
            }
        });
        requestPhotoLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                Intent picture = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(picture, REQUEST_PHOTO);
            }
        });
    }

    /**
     * Saves both paths, because the camera or crop screen can cause this activity to be recreated
     * before their results arrive.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("file_name", mFileName);
        outState.putString("image_path", mImagePath);
    }

    /**
     * Only RESULT_OK is handled, and a cancelled step does nothing. Camera and gallery results
     * both lead to the crop screen; the crop result leads to the upload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == REQUEST_CAMERA) {
                // mFileName may come from saved state if the activity was recreated while the
                // camera ran.
                File f = new File(mFileName);
                if (f.exists()) {
                    mImagePath = mFileName;
                    // The crop output path is the same img/temp.jpg, so the crop replaces the
                    // captured photo in place.
                    mImagePath = startPhotoZoom(Uri.fromFile(new File(mImagePath)));
                }

            } else if (requestCode == REQUEST_PHOTO) {
                // The gallery returns the chosen image as a content URI, which goes straight to
                // the crop screen.
                Uri selectedImage = data.getData();
                mImagePath = startPhotoZoom(selectedImage);

            } else if (requestCode == REQUEST_PHOTOZOOM) {
                File f = new File(mImagePath);
                if (f.exists()) {
                    // The upload sends the file at the path ImageUtil.zoomImage returns, not the
                    // crop output itself.
                    final File file = new File(ImageUtil.zoomImage(mImagePath,
                            350));
                    mUserBalance.changeAvatar(file);
                } else {
                    // If the crop file is absent, the user gets a toast and nothing is uploaded.
                    ToastView toast = new ToastView(MyInfromationActivity.this,
                            getString(R.string.photo_not_exsit));
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        }
    }

    /**
     * Starts the system crop activity on the given image and returns the file it will write to.
     * The caller stores that path in mImagePath before the crop result arrives.
     */
    private String startPhotoZoom(Uri uri) {
        if (mFileZoomDir == null) {
            mFileZoomDir = new File(AppConst.FILEPATH + "img/");
            if (!mFileZoomDir.exists()) {
                mFileZoomDir.mkdirs();
            }
        }
        String fileName = "temp.jpg";
        final String filePath = mFileZoomDir + "/" + fileName;
        File loadingFile = new File(filePath);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // Equal X and Y values ask for a square, 1:1 crop.
        intent.putExtra("aspectX", 400);
        intent.putExtra("aspectY", 400);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(loadingFile));
        intent.putExtra("outputFormat", "PNG");
        intent.putExtra("noFaceDetection", true);
        // The cropped image is delivered through the EXTRA_OUTPUT file, not as a bitmap in the
        // result intent.
        intent.putExtra("return-data", false);
        startActivityForResult(intent, REQUEST_PHOTOZOOM);
        return filePath;
    }

    /**
     * Each branch is chosen by the request URL's suffix. The avatar and profile branches toast and
     * then rerun initdata. The password branch opens the mobile-change flow.
     */
    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
            throws JSONException {
        if (url.endsWith("/user/change-avatar")) {
            ToastView toast = new ToastView(MyInfromationActivity.this,
                    getString(R.string.change_avatar_success));
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            initdata();
        }
        if (url.endsWith("/user/change-profile")) {
            ToastView toast = new ToastView(MyInfromationActivity.this,
                    getString(R.string.edit_success));
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            initdata();
        }
        if (url.endsWith("/user/check-password")) {
            ToastView toast = new ToastView(MyInfromationActivity.this,
                    getString(R.string.verify_success));
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            // Closes the password dialog only now, after the server accepted the password.
            verifydialog.dismiss();
            // Hands the current number and the verified password to the first mobile-change
            // screen.
            Intent intent = new Intent(this, ChangeMobileOneActivity.class);
            intent.putExtra("mobile", mUser.mobile_phone);
            intent.putExtra("password", pwd);
            startActivity(intent);
        }
    }

    /**
     * Rerunning initdata here refreshes the screen when the user returns from the certification or
     * mobile-change screens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initdata();
    }
}

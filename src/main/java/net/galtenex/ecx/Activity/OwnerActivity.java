/*
 * Lets the user photograph or pick five certification images and submit them, and reflects the
 * server's current review state. Each image slot has a number from 0 to 4 and an ImageView, and
 * picFiles maps slot numbers to the chosen files. A request code packs the source and the slot as
 * source*10+slot, so onActivityResult can recover both. The map and the file being replaced
 * survive activity recreation through the saved instance state. Submission goes through
 * UserModel.owner only once all five slots are filled. Answers from UserModel arrive in
 * OnMessageResponse, which either closes the screen after an apply or locks the controls according
 * to the review state.
 */
package net.galtenex.ecx.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.BeeFramework.view.ToastView;
import com.androidquery.callback.AjaxStatus;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.galtenex.ecx.AppConst;
import net.galtenex.ecx.EcxApplication;
import net.galtenex.ecx.Model.UserModel;
import net.galtenex.ecx.Protocol.USER;
import net.galtenex.ecx.R;
import net.galtenex.ecx.Utils.ImageUtils;
import net.galtenex.ecx.Utils.TLog;

import org.json.JSONException;
import org.json.JSONObject;

public class OwnerActivity extends BaseActivity implements View.OnClickListener,BusinessResponse{
	@ViewInject(R.id.iv_back)
	private ImageView mBack;
	@ViewInject(R.id.tv_title)
	private TextView mTitle;
	@ViewInject(R.id.iv_driving)
	private ImageView mDriving;
	@ViewInject(R.id.iv_travel) 
	private ImageView mTravel;
	@ViewInject(R.id.iv_front)
	private ImageView mFront;
	@ViewInject(R.id.iv_flank) 
	private ImageView mFlank;
	@ViewInject(R.id.iv_cab)
	private ImageView mCab;
	@ViewInject(R.id.tv_status) 
	private TextView mStatus;
	@ViewInject(R.id.btn_commit) 
	private Button mCommit;
	private USER mUser;
	private UserModel mUserModel;
	public SharedPreferences.Editor editor;
	private Dialog mDialog;// 打开相机或相册的dialog
	private File mFileDir;
	private Map<Integer, File> picFiles = new HashMap<Integer, File>();
	/** The slot's file before the camera was opened, given back when the capture is cancelled. */
	private File mPreviousFile;
	/**
	 * Both values are multiplied by 10 in request codes, leaving the units digit for the slot
	 * number.
	 */
	private final int REQUEST_CAMERA = 1;// 请求拍照
	private final int REQUEST_PHOTO = 2;// 请求相册
	private ImageView[] mImageViews;
	
	protected ImageLoader publicImageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activiy_owner);
		ViewUtils.inject(this);
		mUserModel=new UserModel(this);
		mUserModel.addResponseListener(this);
		// The camera and gallery may outlast this activity; the slots' files come back here.
		if (savedInstanceState != null) {
			// These keys are written by onSaveInstanceState below, which stores a HashMap and a
			// File.
			picFiles = (Map<Integer, File>) savedInstanceState.getSerializable("pic_files");
			mPreviousFile = (File) savedInstanceState.getSerializable("previous_file");
		}
		initview();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// putSerializable needs a Serializable value, and copying into a HashMap gives one
		// whatever picFiles' declared Map type holds.
		outState.putSerializable("pic_files", new HashMap<Integer, File>(picFiles));
		outState.putSerializable("previous_file", mPreviousFile);
	}

	private void initview() {
		mTitle.setText("上传证件");
		mBack.setOnClickListener(this);
		mCommit.setOnClickListener(this);
		mDriving.setOnClickListener(this);
		mTravel.setOnClickListener(this);
		mFront.setOnClickListener(this);
		mFlank.setOnClickListener(this);
		mCab.setOnClickListener(this);
		// The array order must match the slot numbers used in onClick (driving 0, travel 1, front
		// 2, flank 3, cab 4), because onActivityResult picks the view by slot number.
		mImageViews=new ImageView[] {mDriving,mTravel,mFront,mFlank,mCab};
		// Asks for the current certification state. The "/user/my-certification" branch of
		// OnMessageResponse then decides whether the controls stay usable.
		mUserModel.certification(2);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_driving:
			showSelectDialog(0);
			break;
		case R.id.iv_travel:
			showSelectDialog(1);
			break;
		case R.id.iv_front:
			showSelectDialog(2);
			break;
		case R.id.iv_flank:
			showSelectDialog(3);
			break;
		case R.id.iv_cab:
			showSelectDialog(4);
			break;
		case R.id.btn_commit:
			// Keys are only ever 0 to 4, so a size of 5 means every slot has a file.
			if (picFiles.size()==5) {
				mUserModel.owner(2, picFiles);
			}else {
				ToastView toast = new ToastView(this, getString(R.string.please_input_image));
		        toast.setGravity(Gravity.CENTER, 0, 0);
		        toast.show();
			}
			break;
		default:
			break;
		}
	}
	private void showSelectDialog(final int index) {
		View view = LayoutInflater.from(this).inflate(R.layout.photo_dialog,
				null);
		mDialog = new Dialog(this, R.style.dialog);
		mDialog.setContentView(view);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.show();
		LinearLayout requsetCameraLayout = (LinearLayout) view
				.findViewById(R.id.register_camera);
		LinearLayout requestPhotoLayout = (LinearLayout) view
				.findViewById(R.id.register_photo);
		requsetCameraLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				if (mFileDir == null) {
					// The directory is resolved and created once per activity instance; mkdirs
					// runs only when it is absent.
					mFileDir = new File(AppConst.FILEPATH + "img/");
					if (!mFileDir.exists()) {
						mFileDir.mkdirs();
					}
				}
				// Each slot reuses one fixed name, so slot 2 always writes to img/2temp.jpg under
				// AppConst.FILEPATH.
				String mFileName = AppConst.FILEPATH + "img/" + index
						+ "temp.jpg";
				File mFile = new File(mFileName);
				// put returns the slot's earlier file, or null for an empty slot. The new file is
				// recorded before the capture succeeds, so a cancel needs this value to undo it.
				mPreviousFile = picFiles.put(index, mFile);
				Uri imageuri = Uri.fromFile(mFile);
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageuri);
				intent.putExtra("return-data", false);
				// For example, the camera for slot 3 uses request code 13.
				startActivityForResult(intent, (REQUEST_CAMERA * 10) + index);
			}
		});
		requestPhotoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				Intent picture = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(picture, (REQUEST_PHOTO * 10) + index);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			File file = null;
			Uri uri = null;
			// For example, code 23 gives slot 3, and 23/10 = 2 selects the gallery branch.
			int index = requestCode % 10;
			if ((requestCode / 10) == (REQUEST_CAMERA)) {// 相机
				file = picFiles.get(index);
				uri = Uri.fromFile(file);
			} else if ((requestCode / 10) == (REQUEST_PHOTO)) {// 相册
				uri = data.getData();
				// A gallery pick is resolved to a filesystem path, and the slot then points at the
				// picked image itself rather than a copy.
				file = new File(ImageUtils.getPath(this, uri));
				picFiles.put(index, file);
			}
			TLog.log(file.getAbsolutePath() + "++++++++++");
			// A retaken photo keeps its slot's file name, so the copies cached under that address go first.
			String imageUri = "file://"+ ImageUtils.getPath(this, uri);
			MemoryCacheUtils.removeFromCache(imageUri, publicImageLoader.getMemoryCache());
			DiskCacheUtils.removeFromCache(imageUri, publicImageLoader.getDiskCache());
			publicImageLoader.displayImage(imageUri, mImageViews[index], EcxApplication.options);
		} else if ((requestCode / 10) == (REQUEST_CAMERA)) {
			// A cancelled capture leaves the slot as it was before the camera opened.
			if (mPreviousFile == null) {
				// With no earlier file the slot is emptied again, so the commit check still sees
				// it as missing.
				picFiles.remove(requestCode % 10);
			} else {
				picFiles.put(requestCode % 10, mPreviousFile);
			}
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo,AjaxStatus status) throws JSONException {
		// A successful apply shows a toast and closes the screen without reading the body.
		if (url.endsWith("/user/apply-certify")) {
			ToastView toast = new ToastView(this, getString(R.string.apply_certify_success));
	        toast.setGravity(Gravity.CENTER, 0, 0);
	        toast.show();
			finish();
		}
		if (url.endsWith("/user/my-certification")) {

			// optInt yields 0 when "state" is absent, which takes the pending branch. Pending and
			// approved both disable every slot and the commit button. Rejected (2) only changes
			// the text and leaves everything enabled for a new upload.
			int state= jo.getJSONObject("apply_certify").optInt("state");
			if (state==0) {
				mCommit.setEnabled(false);
				mTravel.setEnabled(false);
				mDriving.setEnabled(false);
				mFront.setEnabled(false);
				mFlank.setEnabled(false);
				mCab.setEnabled(false);
				mStatus.setText("审核中，请等待");
			}else if (state==1) {
				mStatus.setText("已通过");
				mCommit.setEnabled(false);
				mTravel.setEnabled(false);
				mDriving.setEnabled(false);
				mFront.setEnabled(false);
				mFlank.setEnabled(false);
				mCab.setEnabled(false);
				// An approved state also makes the model request certificationforupdate.
				mUserModel.certificationforupdate();
			}else if (state==2) {
				mStatus.setText("未通过");
			}
		}
	}

}

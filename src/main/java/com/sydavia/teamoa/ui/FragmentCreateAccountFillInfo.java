/*
 * Collects the avatar, sex, real name and birthday for a new account, checks them, and stores them
 * in the shared RegisteHelper.Instance. On submit, a create-team registration moves on to the team
 * info page. Any other registration posts a "reg" request with those values plus the phone,
 * password and invite code already held in RegisteHelper.Instance. On success it records the
 * reply, queries the login user's info, then on a background thread uploads the avatar and runs
 * the post-login pulls before entering the home activity. The avatar comes from PhotoCaptureHelper
 * through a two-item menu and onActivityResult, and hasHeadPhoto gates submission.
 */
package com.sydavia.teamoa.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydavia.teamoa.R;
import com.sydavia.teamoa.control.CircleImageView;
import com.sydavia.teamoa.data.DataHelper;
import com.sydavia.teamoa.data.DateHelper;
import com.sydavia.teamoa.data.PostLoginActions;
import com.sydavia.teamoa.data.RegisteHelper;
import com.sydavia.teamoa.data.ShadingApp;
import com.sydavia.teamoa.data.UserInfo;
import com.sydavia.teamoa.input.CustomTextEditor;
import com.sydavia.teamoa.input.SelectMenuView;
import com.sydavia.teamoa.uitool.PhotoCaptureHelper;
import com.sydavia.teamoa.uitool.VarInputHost;
import com.sydavia.teamoa.util.HttpPostUtil;
import com.sydavia.teamoa.util.IDispatcher;

import org.json.JSONObject;

public class FragmentCreateAccountFillInfo extends FragmentWithAni implements
		View.OnClickListener, VarInputHost.InputVisibleListener {
	public static int LayoutID = R.layout.fragment_fill_accountinfo;
	private TextView mSex = null;
	private EditText mRealNam = null;
	private TextView mBirthday = null;
	private Button mSubmit = null;
	private Button mBack = null;
	private ImageView mCamera = null;
	private CircleImageView mHeadViewImg = null;
	private SelectMenuView mMenuView = null;

	/**
	 * Set only by setImageToHeadView, and checkInput refuses to submit while it is false. It is
	 * cleared on every onCreateView and after back or submit, so a returning user must pick a
	 * photo again even though RegisteHelper.Instance.AvatarBitmap still holds the previous one.
	 */
	private boolean hasHeadPhoto = false;
	VarInputHost mInputHost = new VarInputHost();
	/**
	 * Handed to PostLoginActions.Instance.Do after registration. It checks IsFinish on each call,
	 * so calls made before all pulls are done do nothing. Once finished, it hides the waiting
	 * dialog and either toasts FailedMsg or enters the home activity.
	 */
	IDispatcher mPostJoinTeamProc = new IDispatcher(ShadingApp.Dispatcher) {
		@Override
		public void OnAction(Object _arg) {
			PostLoginActions.PullActionResult result = (PostLoginActions.PullActionResult) _arg;
			if (PostLoginActions.Instance.IsFinish()) {
				ShadingApp.Instance.hideWaitingDlg();
				if (PostLoginActions.Instance.FailedMsg != null) {
					// A pull the home page needs failed: stay on this page and show why.
					Toast.makeText(getActivity(), PostLoginActions.Instance.FailedMsg, Toast.LENGTH_SHORT).show();
					return;
				}

				StartActivity _sa = (StartActivity) getActivity();
				_sa.EnterHomeActivity();
			}
		}
	};
	PhotoCaptureHelper mPhotoCaptureHelper = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here because it needs the activity; OnPhotoMenuSelect and onActivityResult both
		// rely on this same instance.
		mPhotoCaptureHelper = new PhotoCaptureHelper(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();

		this.BeginAnimation();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reset whenever the view is rebuilt, because the new CircleImageView shows no chosen
		// photo.
		hasHeadPhoto = false;
		View _view = inflater.inflate(R.layout.fragment_fill_accountinfo,
				container, false);
		initView(_view);
		ShadingApp.setDefaultFont(_view);
		return _view;
	}

	@Override
	public void onInputVisibleChange(View _trigger, View _contentView,
			boolean isVisible, VarInputHost.InputTriggerReason _reason) {
		// When the sex or date editor opens, the name field gives up focus.
		if (true == isVisible) {
			mRealNam.clearFocus();
		}
	}

	private void initView(View _view) {
		ViewGroup contentRoot = (ViewGroup) _view
				.findViewById(R.id.ContentRoot);
		AddChildControl(contentRoot);

		contentRoot = (ViewGroup) _view.findViewById(R.id.ContentRoot2);
		AddChildControl(contentRoot);

		mInputHost.OnInit(getActivity(), _view);
		mInputHost.setOnInputVisibleChange(this);

		mSubmit = (Button) _view.findViewById(R.id.BtnCommit);
		mBack = (Button) _view.findViewById(R.id.BtnCancel);

		mRealNam = (EditText) _view.findViewById(R.id.register_real_name);
		mBirthday = (TextView) _view.findViewById(R.id.register_birthday);
		mSex = (TextView) _view.findViewById(R.id.register_sex);

		mHeadViewImg = (CircleImageView) _view
				.findViewById(R.id.register_avatar);
		mCamera = (ImageView) _view.findViewById(R.id.button_camera);

		mMenuView = (SelectMenuView) _view.findViewById(R.id.photo_take_menu);
		// The album item is added first (index 0) and the camera item second (index 1), the order
		// OnPhotoMenuSelect tests.
		mMenuView.addMenuItem(getResources().getString(R.string.from_album));
		mMenuView.addMenuItem(getResources().getString(R.string.from_camera));
		mMenuView.buildMenu();
		mMenuView
				.setOnMenuSelect(new SelectMenuView.OnMenuSelectListener() {
					@Override
					public void OnMenuSelect(int _iMen, String _menuItem) {
						OnPhotoMenuSelect(_iMen);
					}
				});

		mSubmit.setOnClickListener(this);
		mBack.setOnClickListener(this);
		mCamera.setOnClickListener(this);

		mInputHost.OnInit(getActivity(), _view);

		// Sex and birthday are not typed in: each view is registered as both the trigger and the
		// target of a VarInputHost editor of the given type.
		mInputHost.RegisteClickInput(mSex, mSex, CustomTextEditor.InputType.Sex, null);
		mInputHost.RegisteClickInput(mBirthday, mBirthday, CustomTextEditor.InputType.Date, null);
	}

	public void OnPhotoMenuSelect(int _iMen) {
		// Any index other than 0 goes to camera capture.
		if (_iMen == 0)
			mPhotoCaptureHelper.choseHeadImageFromAlbum(getActivity(), this); // 本地相册
		else
			mPhotoCaptureHelper.choseHeadImageFromCameraCapture(getActivity(), this); // 拍照
	}

	/**
	 * Checks run in a fixed order and only the first failure is toasted: photo, sex chosen, name
	 * from 2 to 10 characters, then a birthday text of at least 2 characters. For example, a
	 * 1-character name stops at the third check and an 11-character name at the fourth. Only when
	 * every check passes are Gender, BirthDay and Name written into RegisteHelper.Instance and
	 * true returned.
	 */
	private boolean checkInput() {
		boolean valid = false;
		String _strSex = mSex.getText().toString();
		String _strRealNam = mRealNam.getText().toString();
		String _strBirthday = mBirthday.getText().toString();

		if (!hasHeadPhoto) {
			Toast.makeText(getActivity().getApplicationContext(),
					"请设置头像", Toast.LENGTH_SHORT)
					.show();
		} else if (_strSex.length() == 0) {
			Toast.makeText(getActivity().getApplicationContext(),
					"请选择性别", Toast.LENGTH_SHORT)
					.show();
		} else if (_strRealNam.length() < 2) {
			Toast.makeText(getActivity().getApplicationContext(),
					"请输入正确的姓名", Toast.LENGTH_SHORT).show();
		} else if (_strRealNam.length() > 10) {
			Toast.makeText(getActivity().getApplicationContext(),
					"名字最多不能超过十个字符", Toast.LENGTH_SHORT)
					.show();
		} else if (_strBirthday.length() < 2) {
			Toast.makeText(getActivity().getApplicationContext(),
					"请选择生日", Toast.LENGTH_SHORT).show();
		} else {
			// Gender is 1 for the female option text and 0 for anything else.
			if (_strSex.equals("女"))
				RegisteHelper.Instance.Gender = 1;
			else
				RegisteHelper.Instance.Gender = 0;

			RegisteHelper.Instance.BirthDay = DateHelper
					.strToDate(_strBirthday);
			RegisteHelper.Instance.Name = _strRealNam;
			valid = true;
		}

		return valid;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.BtnCancel:
			onBackClick();
			break;

		case R.id.BtnCommit:
			onSubmitClick();
			break;
		case R.id.button_camera:
			onCameraClick();
			break;
		default:
			break;
		}
	}

	private void onCameraClick() {
		mMenuView.show();
	}

	/**
	 * Builds the "reg" JSON body, passing the password through DataHelper.EncryptPwd first. The
	 * reply is handled on ShadingApp.Dispatcher: a nonzero result from CheckHttpResult is toasted,
	 * and zero continues to onJoinTeamOk. If building the body throws, the waiting dialog is
	 * hidden so it is not left on screen.
	 */
	private void joinTeamImpl() {
		ShadingApp.Instance.showWaitingDlg();

		try {
			JSONObject _params = new JSONObject();

			_params.put("BirthDay",
					DateHelper.dateToString(RegisteHelper.Instance.BirthDay));
			_params.put("Gender", RegisteHelper.Instance.Gender);
			_params.put("Name", RegisteHelper.Instance.Name);
			_params.put("TelNo", RegisteHelper.Instance.TelNo);
			_params.put("Password",
					DataHelper.EncryptPwd(RegisteHelper.Instance.Password));
			_params.put("InvitCode", RegisteHelper.Instance.InvitCode);
			_params.put("appver", ShadingApp.Instance.GetFullVersion());
			_params.put("devicetoken", ShadingApp.Instance.DeviceToken());

			ShadingApp.Instance.showWaitingDlg();
			HttpPostUtil.Instance.Invoke("reg", _params.toString(),
					new IDispatcher(ShadingApp.Dispatcher) {
						@Override
						public void OnAction(Object _arg) {
							ShadingApp.Instance.hideWaitingDlg();

							DataHelper.HttpPostError _error = DataHelper
									.CheckHttpResult((String) _arg);
							if (_error.result != 0) // http returncode error
							{
								ShadingApp.Instance.hideWaitingDlg();
								Toast.makeText(getActivity(), _error.msg,
										Toast.LENGTH_SHORT).show();
							} else
								onJoinTeamOk(_error);
						}
					});
		} catch (Exception _ex) {
			_ex.printStackTrace();
			ShadingApp.Instance.hideWaitingDlg();
		}
	}

	/**
	 * Create-team registrations defer the request to FragmentCreateTeamInfo; every other type
	 * registers from this page.
	 */
	private void onSubmitClick() {
		if (checkInput()) {
			if (RegisteHelper.Instance.ActionType == RegisteHelper.RegisteType.REGISTE_USER_CREATE_TEAM) {
				StartActivity _sa = (StartActivity) getActivity();
				_sa.EnterPage(false, "下一步",
						FragmentCreateTeamInfo.LayoutID,
						FragmentCreateTeamInfo.class);
				hasHeadPhoto = false;
			} else {
				joinTeamImpl();
				hasHeadPhoto = false;
			}
		}
	}

	private void onBackClick() {
		getFragmentManager().popBackStack();
		hasHeadPhoto = false;
	}

	/**
	 * Changes the waiting dialog's text instead of closing it, then lets RegisteHelper record the
	 * reply before querying user info with its EchoToken. After that query returns, a new thread
	 * uploads the avatar first and then starts the post-login pulls, which report back through
	 * mPostJoinTeamProc.
	 */
	private void onJoinTeamOk(DataHelper.HttpPostError _error) {
		ShadingApp.Instance
				.setWaitingDlgContent("请稍候，正在登入...");

		RegisteHelper.Instance.onRegisteReturn(_error);

		UserInfo.QueryLoginUserInfo(RegisteHelper.Instance.EchoToken,
				new IDispatcher(ShadingApp.Dispatcher) {
					@Override
					public void OnAction(Object _arg) {
						Thread _postThread = new Thread() {
							@Override
							public void run() {
								RegisteHelper.Instance.uploadHeadSync();

								PostLoginActions.Instance
										.Do(mPostJoinTeamProc);
							}
						};

						_postThread.start();
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent _argIntent) {
		// A cancelled pick or capture only shows a toast and never reaches checkResult or super.
		if (resultCode == Activity.RESULT_CANCELED) {
			Toast.makeText(getActivity(), "取消",
					Toast.LENGTH_LONG).show();
			return;
		} else {
			// checkResult decides whether this result completes a photo request. A null bitmap
			// leaves both the head view and hasHeadPhoto unchanged.
			if (true == mPhotoCaptureHelper.checkResult(requestCode, resultCode, _argIntent, getActivity(), this)) {
				Bitmap selectImg = mPhotoCaptureHelper.getResult();
				if (selectImg != null)
					setImageToHeadView(selectImg);
			}

			super.onActivityResult(requestCode, resultCode, _argIntent);
		}
	}

	/**
	 * Swaps the new bitmap into RegisteHelper.Instance.AvatarBitmap and the head view. The
	 * previous bitmap is recycled only after the view already shows its replacement.
	 */
	private void setImageToHeadView(Bitmap photo) {
		
		Bitmap _oldPhoto = RegisteHelper.Instance.AvatarBitmap;
		hasHeadPhoto = true;

		if (photo != null) {
			RegisteHelper.Instance.AvatarBitmap = photo;

			mHeadViewImg.setImageBitmap(photo);

			if ( null!=_oldPhoto )
				_oldPhoto.recycle();
		}
	}
}

/*
 * Shows a settings screen whose single content container is swapped between several sub-layouts:
 * company, user and product info, account login, phone change and VCI change. inflate builds the
 * chosen layout, binds its widgets to fields and wires their click listeners. The listeners copy
 * the typed values into string fields, validate them and send Retrofit requests. The request
 * callbacks update the shared ActiveObject instance, swap the layout again or finish the activity.
 * Changing the phone takes two steps, the old phone's code first and then the new phone's, and
 * every button that requests a code runs a one-second Rx countdown held in the shared interval and
 * subscriber fields.
 */
package com.obvefen.app.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.briravo.entity.ReqResponse;
import com.briravo.utils.DateUtils;
import com.briravo.utils.DeviceInfo;
import com.briravo.utils.ObjectUtils;
import com.briravo.utils.RegexUtils;
import com.briravo.utils.SharedPreferencesHelper;
import com.briravo.utils.ToastUtil;
import com.obvefen.app.LinyingApplication;
import com.obvefen.app.LinyingConfig;
import com.obvefen.app.R;
import com.obvefen.app.activity.base.BaseActivity;
import com.obvefen.app.entity.ActiveObject;
import com.obvefen.app.entity.ProductInfo;
import com.obvefen.app.entity.SettingCompanyInfo;
import com.obvefen.app.entity.SettingLayoutTypeEnum;
import com.obvefen.app.entity.SettingUserInfo;
import com.obvefen.app.entity.ValidateEnt;
import com.obvefen.app.net.HttpMethods;
import com.obvefen.app.utils.CharUitls;
import com.obvefen.app.utils.LogUtils;
import com.obvefen.app.weight.DialogBluetooth;
import com.obvefen.app.weight.DialogExit;
import com.obvefen.app.weight.DialogXiuCeWuYouInfo;
import com.obvefen.bluetooth.DiscoveryCallback;
import com.obvefen.gui.BluetoothCom;
import com.obvefen.gui.UsbCom;

import java.io.File;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Activity whose sections are built on demand: the widget fields of each section stay null until
 * inflate has shown that section once, and the section's listeners are only set after those fields
 * are assigned.
 */
public class SettingActivity2 extends BaseActivity {
    /**
     * Container that inflate empties and refills, so it holds only the sub-layout most recently
     * added by inflate.
     */
    @BindView(R.id.setting_content_lay_lin)
    LinearLayout setting_content_lay_lin;
    /**
     * Its label depends on the account type: type 2 shows the switch-account text, any other type
     * the login text, and the CHANGE_ACCOUNT title follows the same rule.
     */
    @BindView(R.id.act_setting_bt_change_account)
    TextView actSettingBtChangeAccount;

    ProductInfo productInfo;
    /**
     * Account state obtained from ActiveObject.getInstance(); the VCI, phone, email, type, end
     * date and md5 code read and written throughout this class all live in this object.
     */
    ActiveObject activeObject;
    /**
     * Created fresh in onCreate; saveUserData writes into it and the USER_INFO section reads from
     * it, so values kept here belong to this activity instance.
     */
    SettingUserInfo settingUserInfo;
    /**
     * Starts empty and is replaced by the server result in reqCompanyInfo; the COMPANY_INFO
     * section skips every field whose value is empty, so the layout's own texts stay until data
     * arrives.
     */
    SettingCompanyInfo settingCompanyInfo;

    /**
     * Intent extra key read in initData; its value must be a Serializable SettingLayoutTypeEnum
     * naming the section to show first, and when the extra is absent the company section is shown.
     */
    public static final String SETTING_LAYOUT_TYPE = "layoutType";
    SettingLayoutTypeEnum enumSettingLayoutType;

    /**
     * The objects are created before initView because initView goes on to initData and inflate,
     * which read settingUserInfo, settingCompanyInfo and activeObject; moving those assignments
     * below initView would leave the fields null when they are read.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ButterKnife.bind(this);
        productInfo = new ProductInfo();
        activeObject = ActiveObject.getInstance();
        settingUserInfo = new SettingUserInfo();
        settingCompanyInfo = new SettingCompanyInfo();
        setTitle(getString(R.string.act_setting_system_setting));
        hidePrevNextBt();
        initView();
    }

    @Override
    public void initView() {
        // Type 2 is the value userLoginReqValidate stores after a successful login, so a logged-in
        // account sees the switch wording.
        if (activeObject.getType() != 2) {
            actSettingBtChangeAccount.setText(R.string.act_setting_login_account);
        } else {
            actSettingBtChangeAccount.setText(R.string.act_setting_switch_account);
        }
        initData();
    }

    @Override
    public void initData() {
        // getSerializableExtra returns null when the extra is missing, which selects the company
        // section below.
        enumSettingLayoutType = (SettingLayoutTypeEnum) getIntent().getSerializableExtra(SETTING_LAYOUT_TYPE);
        if (enumSettingLayoutType != null) {
            inflate(enumSettingLayoutType);
        } else {
            inflate(SettingLayoutTypeEnum.COMPANY_INFO);
        }
        // Company data is requested only when a VCI is stored; with an empty VCI the company
        // section keeps its layout's default texts.
        if (activeObject.getVci().isEmpty()) return;
        vciValue = activeObject.getVci();
        if (vciValue == null)
            return;
        // The request is sent after the company section is already on screen; its callback
        // inflates that section again once the data arrives.
        reqCompanyInfo();
    }

    /**
     * Runs showVCI again on every resume, so a login section built earlier picks up the current
     * VCI; before that section exists showVCI does nothing.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            showVCI();
            // The view with id setting is hidden on every resume, not only when the activity is
            // created.
            findViewById(R.id.setting).setVisibility(View.INVISIBLE);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copy of the stored VCI taken in initData; reqCompanyInfo uses it both as the request
     * argument and inside the signature.
     */
    String vciValue;
    /**
     * Seconds timestamp of the latest company-info request; the same string goes into the request
     * and into its signature, so the two agree.
     */
    String times;

    /**
     * Requests the company details for vciValue asynchronously, signing them with the MD5 of the
     * VCI, the timestamp and a fixed suffix concatenated in that order.
     */
    private void reqCompanyInfo() {
        Log.v("Settings", "reqCompanyInfo " + vciValue);
        // Dividing milliseconds by 1000 gives whole seconds, so a clock reading of 1234567890123
        // ms sends "1234567890".
        times = String.valueOf(System.currentTimeMillis() / 1000);
        Call<ReqResponse<SettingCompanyInfo>>
                call = HttpMethods.getServerApi().reqCompanyInfo(vciValue, times, CharUitls.toMD5(vciValue + times + "SIGN_SALT_PLACEHOLDER"));
        call.enqueue(new Callback<ReqResponse<SettingCompanyInfo>>() {
            @Override
            public void onResponse(Call<ReqResponse<SettingCompanyInfo>> call, Response<ReqResponse<SettingCompanyInfo>> response) {
                Log.v("Settings", "onResponse");
                // A response that is not HTTP-successful is dropped with no message; only a
                // successful response reaches the code check.
                if (response.isSuccessful()) {
                    // Code 1 is success. A company view already on screen is shown again with
                    // the new values.
                    if (response.body().getCode() == 1) {
                        settingCompanyInfo = response.body().getData();
                        settingCompanyInfo.setAllData();
                        if (findViewById(R.id.set_company) != null) inflate(SettingLayoutTypeEnum.COMPANY_INFO);
                    } else {
                        // Any code other than 1 shows the server's message as a toast and keeps
                        // the company values already held.
                        ToastUtil.show(response.body().getMessage());
                    }
                }
            }

            // A network failure only prints the stack trace, leaving the company texts on screen
            // as they are.
            @Override
            public void onFailure(Call<ReqResponse<SettingCompanyInfo>> call, Throwable t) {
                Log.v("Settings", "onFailure");
                t.printStackTrace();
            }
        });
    }

    /**
     * One handler for the buttons bound through ButterKnife. Most cases only call inflate to swap
     * the content, the exit case asks for confirmation first, and the two list entries open other
     * activities.
     */
    @OnClick({R.id.act_setting_bt_change_account, R.id.act_setting_bt_change_phone, R.id.act_setting_bt_change_vci
            , R.id.act_setting_bt_exit_account, R.id.info_bt_company, R.id.info_bt_user, R.id.info_bt_product, R.id.view_imgs, R.id.view_km_jl})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.act_setting_bt_change_account:
                inflate(SettingLayoutTypeEnum.CHANGE_ACCOUNT);
                break;

            case R.id.act_setting_bt_change_phone:
                // Changing the phone or the VCI needs an account of type 2 or 3; any other type
                // gets the activation tips dialog instead of the section.
                if (activeObject.getType() == 2 || activeObject.getType() == 3) {
                    inflate(SettingLayoutTypeEnum.VERIFY_OLD_PHONE);
                } else {
                    showActiveDialog(getString(R.string.act_setting_active_tips));
                }
                break;

            case R.id.act_setting_bt_change_vci:
                if (activeObject.getType() == 2 || activeObject.getType() == 3) {
                    inflate(SettingLayoutTypeEnum.CHANGE_VCI);
                } else {
                    showActiveDialog(getString(R.string.act_setting_active_tips));
                }
                break;

            case R.id.act_setting_bt_exit_account:
                showDia(new DialogExit(this, getString(R.string.act_setting_exit_account_tips), new DialogExit.ClickCallback() {
                    @Override
                    public void viewClick(int id) {
                        // Only the confirm button logs out: the account state is cleared, the
                        // config file is removed, the Bluetooth and USB links are closed and the
                        // activity finishes. Any other id from the dialog leaves everything as it
                        // was.
                        if (id == R.id.prompt_ok) {
                            activeObject.clear();
                            // This is the same path that userLoginReqValidate passes to
                            // spMirrorBackupTogether after a login; File.delete simply returns
                            // false when the file is absent.
                            File file = new File(LinyingConfig.BASE_PATH + "config" + File.separator + "obvefen.xml");
                            file.delete();
                            BluetoothCom.instance(SettingActivity2.this).breakOffConnect();
                            UsbCom.instance().close();
                            finish();
                        }
                    }
                }));
                break;

            case R.id.info_bt_company:
                inflate(SettingLayoutTypeEnum.COMPANY_INFO);
                break;

            case R.id.info_bt_user:
                inflate(SettingLayoutTypeEnum.USER_INFO);
                break;

            case R.id.info_bt_product:
                inflate(SettingLayoutTypeEnum.PRODUCT_INFO);
                break;

            // The two list buttons open RequestListActivity and ImgsActivity without touching the
            // content container.
            case R.id.view_km_jl:
                startActivity(new Intent(this, RequestListActivity.class));
                break;
            case R.id.view_imgs:
                startActivity(new Intent(this, ImgsActivity.class));
                break;

        }
    }

    /**
     * Hook inherited from BaseActivity. The refresh is posted with runOnUiThread, so the EditText
     * is changed on the UI thread whichever thread calls this method.
     */
    @Override
    public void reflashVci() {
        super.reflashVci();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    showVCI();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Updates the login section's VCI field only when that section has been built. The value is
     * worked out the same way as in the CHANGE_ACCOUNT case of inflate, and userLoginVci is
     * overwritten with it.
     */
    private void showVCI() throws RemoteException {
        if (etUserLoginVci != null) {
            userLoginVci = ObjectUtils.convertToStr(activeObject.getVciTemp(), activeObject.getVci());
            etUserLoginVci.setText(userLoginVci);
        }
    }

    //ProductInfo
    TextView tvProductVci, tvProductHardware, tvProductSoftware, tvProductDeadlineTime, tvProductPhone;

    /**
     * Builds the section for the given type from its layout with a null parent, assigns that
     * section's widget fields, fills them, sets the listeners and then replaces whatever the
     * container held. Each call inflates a new view, so a section's fields point at its newest
     * copy, while the fields of other sections still point at views that have been removed.
     */
    public void inflate(SettingLayoutTypeEnum enumSettingLayoutType) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View inflateView = null;
        switch (enumSettingLayoutType) {
            case USER_INFO:
                setTitle(getString(R.string.act_setting_user_info));
                // The user fields are filled from settingUserInfo, which holds whatever
                // saveUserData last wrote during this activity's life, or the values the object
                // was created with in onCreate.
                inflateView = inflater.inflate(R.layout.layout_info_user, null);
                userCompany = (EditText) inflateView.findViewById(R.id.user_company);
                userNickname = (EditText) inflateView.findViewById(R.id.user_nickname);
                userTel = (EditText) inflateView.findViewById(R.id.user_tel);
                userEmail = (EditText) inflateView.findViewById(R.id.user_email);
                userQq = (EditText) inflateView.findViewById(R.id.user_qq);

                userCompany.setText(settingUserInfo.getUserComany());
                userNickname.setText(settingUserInfo.getUserName());
                userTel.setText(settingUserInfo.getUserPhone());
                userEmail.setText(settingUserInfo.getUserEmail());
                userQq.setText(settingUserInfo.getUserQQ());

                // The save button is wired on every inflation because each call discards the old
                // view together with its listener.
                inflateView.findViewById(R.id.user_save).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveUserData();
                    }
                });

                break;

            case VERIFY_OLD_PHONE:
                setTitle(getString(R.string.act_setting_verify_cur_phone));
                inflateView = inflater.inflate(R.layout.layout_verify_old_phone, null);

                tvVerifyOldReqAuthCode = (TextView) inflateView.findViewById(R.id.layout_verify_old_phone_bt_req_code);
                tvVerifyOldReqLogin = (TextView) inflateView.findViewById(R.id.layout_verify_old_phone_bt_sure);
                etVerifyOldAuthCode = (EditText) inflateView.findViewById(R.id.layout_verify_old_phone_et_auth_code);
                tvVerifyOldPhone = (EditText) inflateView.findViewById(R.id.layout_verify_old_phone_et_phone);

                // When a phone is stored, the field is prefilled and made unfocusable, so the code
                // request and the verification use the stored number; with no stored phone the
                // user types one.
                if (!activeObject.getUserPhone().isEmpty()) {
                    tvVerifyOldPhone.setFocusable(false);
                    tvVerifyOldPhone.setText(activeObject.getUserPhone());
                }
                tvVerifyOldReqAuthCode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each listener reads the field again at click time and stores it in the
                        // string field, because the validation and request methods read those
                        // strings, not the widgets.
                        verifyOldPhone = tvVerifyOldPhone.getText().toString().trim();
                        verifyOldPhoneAttmptReqSms();
                    }
                });
                tvVerifyOldReqLogin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        verifyOldPhone = tvVerifyOldPhone.getText().toString().trim();
                        verifyOldAuthCode = etVerifyOldAuthCode.getText().toString().trim();
                        verifyOldPhoneAttemptVerify();
                    }
                });
                break;

            case VERIFY_NEW_PHONE:
                setTitle(getString(R.string.act_setting_verify_new_phone));
                inflateView = inflater.inflate(R.layout.layout_verify_new_phone, null);

                // The new-phone section has no prefill, so the user must type the new number. It
                // is reached from verifyOldPhoneReqVerifyOldPhone once the old phone's code is
                // accepted, or through the intent extra.
                tvVerifyNewPhoneReqAuthCode = (TextView) inflateView.findViewById(R.id.layout_verify_new_phone_bt_req_code);
                tvVerifyNewPhoneReqLogin = (TextView) inflateView.findViewById(R.id.layout_verify_new_phone_bt_sure);
                etVerifyNewPhoneAuthCode = (EditText) inflateView.findViewById(R.id.layout_verify_new_phone_et_auth_code);
                tvVerifyNewPhone = (EditText) inflateView.findViewById(R.id.layout_verify_new_phone_et_phone);

                tvVerifyNewPhoneReqAuthCode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        verifyNewPhone = tvVerifyNewPhone.getText().toString().trim();
                        verifyNewPhoneAttmpReqSms();
                    }
                });
                tvVerifyNewPhoneReqLogin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        verifyNewPhone = tvVerifyNewPhone.getText().toString().trim();
                        verifyNewAuthCode = etVerifyNewPhoneAuthCode.getText().toString().trim();
                        verifyNewPhoneAttemptVerify();
                    }
                });
                break;

            case COMPANY_INFO:
                setTitle(getString(R.string.act_setting_company_info));
                inflateView = inflater.inflate(R.layout.layout_info_company, null);
                // Each company field is set only when its value is non-empty, so a section built
                // before reqCompanyInfo answers keeps the layout's default texts.
                if (!TextUtils.isEmpty(settingCompanyInfo.getCompanyName()))
                    ((TextView) inflateView.findViewById(R.id.set_company)).setText(settingCompanyInfo.getCompanyName());
                if (!TextUtils.isEmpty(settingCompanyInfo.getTongXun()))
                    ((TextView) inflateView.findViewById(R.id.set_addr)).setText(settingCompanyInfo.getTongXun());
                if (!TextUtils.isEmpty(settingCompanyInfo.getCompanyTel()))
                    ((TextView) inflateView.findViewById(R.id.set_tel)).setText(settingCompanyInfo.getCompanyTel());
                if (!TextUtils.isEmpty(settingCompanyInfo.getCompanyUrl()))
                    ((TextView) inflateView.findViewById(R.id.set_website)).setText(settingCompanyInfo.getCompanyUrl());
                break;

            case PRODUCT_INFO:
                setTitle(getString(R.string.act_setting_product_info));
                inflateView = inflater.inflate(R.layout.layout_info_product, null);

                tvProductVci = (TextView) inflateView.findViewById(R.id.setting_item_vci_tv);
                tvProductHardware = (TextView) inflateView.findViewById(R.id.set_hardware);
                tvProductSoftware = (TextView) inflateView.findViewById(R.id.set_software);
                tvProductDeadlineTime = (TextView) inflateView.findViewById(R.id.set_deadline_tv);
                tvProductPhone = (TextView) inflateView.findViewById(R.id.item_product_info_tv_phone);

                // The hardware text comes from the shared-preferences key hardWare, and the
                // software text from the app's version name.
                tvProductHardware.setText(SharedPreferencesHelper.getSpp().getValue("hardWare"));
                tvProductSoftware.setText(DeviceInfo.getAppVersionName(this));
                tvProductVci.setText(activeObject.getVci() == null ? "" : activeObject.getVci());
                if (activeObject.getEndUseDate() <= System.currentTimeMillis()) {
                    getString(R.string.act_setting_device_not_acvtive_hints);
                } else {
                    DateUtils.formatStr(new Date(activeObject.getEndUseDate()));
                }
                // The deadline view shows the activation-state string stored at login, not the
                // end-use date.
                tvProductDeadlineTime.setText(activeObject.getActivate_state());
                tvProductPhone.setText(ObjectUtils.convertToStr(activeObject.getUserPhone(), ""));

                break;

            case CHANGE_VCI:
                setTitle(getString(R.string.act_setting_change_vci));
                inflateView = inflater.inflate(R.layout.layout_change_vci, null);

                // Before the change request only the phone and the code are validated; the VCI
                // field is read as typed, without trimming, and sent as it is.
                tvChangeVciPhone = (EditText) inflateView.findViewById(R.id.login_act_et_phone);
                etChangeVciAuthCode = (EditText) inflateView.findViewById(R.id.ed_auth_code);
                etChangeVciVci = (EditText) inflateView.findViewById(R.id.act_change_vci_et_device_vci);
                tvChangeVciReqCode = (TextView) inflateView.findViewById(R.id.req_code);
                tvChangeVciReqLogin = (TextView) inflateView.findViewById(R.id.layout_change_vci_bt_login_sure);
                tvChangeVciSelectDevice = (TextView) inflateView.findViewById(R.id.act_change_device_select);

                if (!activeObject.getUserPhone().isEmpty()) {
                    tvChangeVciPhone.setFocusable(false);
                    tvChangeVciPhone.setText(activeObject.getUserPhone());
                }
                tvChangeVciReqCode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeVciPhone = tvChangeVciPhone.getText().toString().trim();
                        // The VCI is read here too, although the SMS request does not send it; the
                        // change request uses the value read again when the user confirms.
                        changeVciVci = etChangeVciVci.getText().toString();
                        changeVciAttmpReqSms();
                    }
                });

                tvChangeVciReqLogin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeVciPhone = tvChangeVciPhone.getText().toString().trim();
                        changeVciVci = etChangeVciVci.getText().toString();
                        changeVciAuthCode = etChangeVciAuthCode.getText().toString();
                        changeVciAttemptLogin();
                    }
                });
                tvChangeVciSelectDevice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Device selection opens a Bluetooth dialog. Only the paired callback
                        // acts: it copies the paired device's name into the VCI field, so that
                        // name is sent as the new VCI when the user confirms.
                        new DialogBluetooth(SettingActivity2.this, new DiscoveryCallback() {
                            @Override
                            public void onDeviceFound(BluetoothDevice device) {

                            }

                            @Override
                            public void onDevicePaired(BluetoothDevice device) {
                                etChangeVciVci.setText(device.getName());
                            }

                            @Override
                            public void onDeviceUnpaired(BluetoothDevice device) {

                            }

                            @Override
                            public void onError(String errorMsg) {

                            }

                            @Override
                            public void onDiscoveryStarted() {

                            }

                            @Override
                            public void onDiscoveryFinished() {

                            }
                        }).show();
                    }
                });
                break;

            case CHANGE_ACCOUNT:
                if (activeObject.getType() != 2) {
                    setTitle(getString(R.string.act_setting_login_account));
                } else {
                    setTitle(getString(R.string.act_setting_switch_account));
                }
                inflateView = inflater.inflate(R.layout.layout_user_login2, null);
                tvUserLoginReqAuthCode = (TextView) inflateView.findViewById(R.id.layout_login_bt_req_code);
                tvUserLoginReqLogin = (TextView) inflateView.findViewById(R.id.layout_login_bt_sure);
                etUserLoginVci = (EditText) inflateView.findViewById(R.id.layout_login_et_vci);
                etUserLoginAuthCode = (EditText) inflateView.findViewById(R.id.layout_login_et_auth_code);
                tvUserLoginPhone = (EditText) inflateView.findViewById(R.id.layout_login_et_phone);

                // The VCI field starts from convertToStr called with the temporary VCI and the
                // stored VCI as second argument, the same value showVCI writes on resume.
                userLoginVci = ObjectUtils.convertToStr(activeObject.getVciTemp(), activeObject.getVci());
                etUserLoginVci.setText(userLoginVci);
                // The field named for a phone is prefilled with the stored email, and the login
                // checks treat its text as an email address.
                userLoginPhone = ObjectUtils.convertToStr(activeObject.getUserEmail(), "");
                tvUserLoginPhone.setText(userLoginPhone);
                tvUserLoginReqAuthCode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        userLoginPhone = tvUserLoginPhone.getText().toString().trim();
                        userLoginAttmptReqSms();
                    }
                });

                tvUserLoginReqLogin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        userLoginPhone = tvUserLoginPhone.getText().toString().trim();
                        userLoginAuthcode = etUserLoginAuthCode.getText().toString().trim();
                        // The VCI is read again from its field when the user confirms, so a hand
                        // edit or a refresh from showVCI is the value that gets sent.
                        userLoginVci = etUserLoginVci.getText().toString().trim();
                        userLoginAttemptLogin();
                    }
                });
                break;
        }

        // A type with no case here leaves inflateView null, and the container keeps its current
        // section.
        if (inflateView != null) {
            setting_content_lay_lin.removeAllViews();
            setting_content_lay_lin.addView(inflateView);
        }
    }

    //UserInfo
    EditText userCompany, userNickname, userTel, userEmail, userQq;

    /**
     * Copies the trimmed user fields into settingUserInfo and shows a saved toast; the values are
     * kept only in that object and no request is sent. It needs the USER_INFO section to have been
     * built, since the EditText fields are assigned there.
     */
    public void saveUserData() {
        settingUserInfo.setUserComany(userCompany.getText().toString().trim());
        settingUserInfo.setUserName(userNickname.getText().toString().trim());
        settingUserInfo.setUserPhone(userTel.getText().toString().trim());
        settingUserInfo.setUserQQ(userQq.getText().toString().trim());
        settingUserInfo.setUserEmail(userEmail.getText().toString().trim());
        ToastUtil.show(getString(R.string.act_setting_save_suss_tips));
    }

    //layout_change_vci.xml
    EditText tvChangeVciPhone, etChangeVciAuthCode, etChangeVciVci;
    /**
     * Widgets and typed values of the VCI-change section; the strings are set by its click
     * listeners just before the matching attempt method runs.
     */
    TextView tvChangeVciReqCode, tvChangeVciReqLogin, tvChangeVciSelectDevice;
    String changeVciPhone, changeVciAuthCode, changeVciVci;

    /**
     * Validates the typed code and phone for the VCI change, marking each field that fails, and
     * sends the change request only when none has failed.
     */
    private void changeVciAttemptLogin() {
        tvChangeVciPhone.setError(null);
        etChangeVciAuthCode.setError(null);
        boolean cancel = false;
        View focusView = null;
        // The code is checked before the phone, so when both fail the phone check sets focusView
        // last. For example, an empty code and an empty phone mark both fields and put the focus
        // on the phone.
        if (TextUtils.isEmpty(changeVciAuthCode)) {
            etChangeVciAuthCode.setError(getString(R.string.empty_auth_code));
            focusView = etChangeVciAuthCode;
            cancel = true;
        } else if (!isAuthCodeValid(changeVciAuthCode)) {
            etChangeVciAuthCode.setError(getString(R.string.error_invalid_code));
            focusView = etChangeVciAuthCode;
            cancel = true;
        }
        if (TextUtils.isEmpty(changeVciPhone)) {
            tvChangeVciPhone.setError(getString(R.string.error_field_required));
            focusView = tvChangeVciPhone;
            cancel = true;
        } else if (!isPhoneValid(changeVciPhone)) {
            tvChangeVciPhone.setError(getString(R.string.error_invalid_phone));
            focusView = tvChangeVciPhone;
            cancel = true;
        }
        // focusView is non-null whenever cancel is true, because every branch that sets cancel
        // also sets focusView.
        if (cancel) {
            focusView.requestFocus();
        } else
            changeVciReqChangeVci();
    }

    /**
     * The phone format is decided entirely by RegexUtils.isChinaPhoneLegal.
     */
    private boolean isPhoneValid(String phone) {
        return RegexUtils.isChinaPhoneLegal(phone);
    }

    /**
     * Accepts codes of exactly 4 or 6 characters of any kind: 1234 and abcdef pass, 12345 fails.
     * Every caller has already rejected an empty code.
     */
    private boolean isAuthCodeValid(String password) {
        return password.length() == 4 || password.length() == 6;
    }

    /**
     * Validates only the phone before asking for an SMS code, and clears the code field's error as
     * well, so no earlier error stays on screen.
     */
    private void changeVciAttmpReqSms() {
        tvChangeVciPhone.setError(null);
        etChangeVciAuthCode.setError(null);
        boolean cancel = false;
        View focusView = null;
        if (TextUtils.isEmpty(changeVciPhone)) {
            tvChangeVciPhone.setError(getString(R.string.error_field_required));
            focusView = tvChangeVciPhone;
            cancel = true;
        } else if (!isPhoneValid(changeVciPhone)) {
            tvChangeVciPhone.setError(getString(R.string.error_invalid_phone));
            focusView = tvChangeVciPhone;
            cancel = true;
        }
        if (cancel) {
            focusView.requestFocus();
        } else {
            // The countdown starts before the request is sent, so the button is locked while the
            // request is in flight and stays locked for the whole countdown, even when the request
            // fails.
            changeVciResetSendSms();
            changeVcireqSms();
        }
    }

    /**
     * Requests an SMS code for the VCI change; it returns at once on an empty phone, a case its
     * caller has already rejected.
     */
    public void changeVcireqSms() {
        if (changeVciPhone.isEmpty()) return;
        // The last argument sets the flow: 3 here, while the old-phone and new-phone requests pass
        // 1 and 2.
        Call<ReqResponse<Object>> call = HttpMethods.getServerApi().reqReplaceSms(activeObject.getVci(), changeVciPhone, 3);
        call.enqueue(new Callback<ReqResponse<Object>>() {
            @Override
            public void onResponse(Call<ReqResponse<Object>> call, Response<ReqResponse<Object>> response) {
                if (!response.isSuccessful()) {
                    showActiveDialog(getString(R.string.comm_http_req_error), 3);
                    // When the response is not successful, changeVciResetSendSms runs a second
                    // time, which builds a new interval and starts a second 60-second countdown
                    // beside the first; each countdown stops itself at its end.
                    changeVciResetSendSms();
                    return;
                }
                // Code 1 means the server accepted the request; any other code shows the server's
                // message in a dialog.
                if (response.body().getCode() == 1) {
                    ToastUtil.show(getString(R.string.act_setting_req_auth_code_suss));
                } else {
                    showActiveDialog(response.body().getMessage(), 3);
                }
            }

            @Override
            public void onFailure(Call<ReqResponse<Object>> call, Throwable t) {
                ToastUtil.show(getString(R.string.comm_http_req_error));
                t.printStackTrace();
            }
        });
    }

    /**
     * Shared by all four countdowns. Each reset method overwrites both fields, so they refer only
     * to the most recent timer, and a timer started earlier keeps running until it stops itself.
     */
    Observable<Long> interval;
    Subscriber<Long> subscriber;

    /**
     * Locks the VCI code button and counts down once per second on the main thread, restoring the
     * button and its label once the count passes zero.
     */
    private void changeVciResetSendSms() {
        tvChangeVciReqCode.setClickable(false);
        tvChangeVciReqCode.setFocusable(false);
        // interval(1, 1, SECONDS) emits 0 after one second, then 1, 2 and so on, one value each
        // second.
        interval = Observable.interval(1, 1, TimeUnit.SECONDS);
        subscriber = new Subscriber<Long>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Long aLong) {
                // Worked ticks: 0 shows 60 and tick 60 shows 0. Tick 61 gives -1 and ends the
                // countdown, so the button is unlocked about 62 seconds after the start.
                if (60 - aLong >= 0) {
                    tvChangeVciReqCode.setText(String.valueOf(60 - aLong) + getString(R.string.comm_second));
                } else {
                    tvChangeVciReqCode.setText(getString(R.string.comm_bt_verify_code));
                    // This is the subscriber's own unsubscribe, which ends this timer; without it
                    // the interval would keep emitting and would apply the restored label and the
                    // unlock again on every later tick.
                    unsubscribe();
                    tvChangeVciReqCode.setClickable(true);
                    tvChangeVciReqCode.setFocusable(true);
                }
            }
        };
        // observeOn the main thread makes onNext run where the TextView may be changed; RxJava's
        // interval otherwise emits on its computation scheduler.
        interval.subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    /**
     * Sends the typed VCI, phone and code as the change request. On code 1 the new VCI is stored
     * in activeObject before the activity finishes; any other outcome leaves the stored VCI as it
     * was.
     */
    public void changeVciReqChangeVci() {
        Call<ReqResponse<Object>> call = HttpMethods.getServerApi().reqChangeVci(changeVciVci, changeVciPhone, changeVciAuthCode);
        call.enqueue(new Callback<ReqResponse<Object>>() {
            @Override
            public void onResponse(Call<ReqResponse<Object>> call, Response<ReqResponse<Object>> response) {
                if (!response.isSuccessful()) {
                    showActiveDialog(getString(R.string.comm_http_req_error), 3);
                    return;
                }
                if (response.body().getCode() == 1) {
                    ToastUtil.show(ObjectUtils.convertToStr(response.body().getMessage(), ""));
                    activeObject.setVci(changeVciVci);
                    routeToMainActivity();
                } else {
                    showActiveDialog(response.body().getMessage(), 3);
                }
            }

            @Override
            public void onFailure(Call<ReqResponse<Object>> call, Throwable t) {
                ToastUtil.show(getString(R.string.comm_http_req_error));
                t.printStackTrace();
            }
        });
    }

    /**
     * Returns by finishing this activity; it starts nothing itself, so the screen below it in the
     * back stack is shown.
     */
    public void routeToMainActivity() {
        finish();
    }

    //alter_old_phone 修改旧手机
    EditText tvVerifyOldPhone, etVerifyOldAuthCode;
    /**
     * Widgets and typed values of the first phone-change step, in which the current phone receives
     * a code.
     */
    TextView tvVerifyOldReqAuthCode, tvVerifyOldReqLogin;
    String verifyOldPhone, verifyOldAuthCode;

    /**
     * Applies the same checks and focus order as changeVciAttemptLogin to the old-phone fields,
     * then sends the verification.
     */
    private void verifyOldPhoneAttemptVerify() {
        tvVerifyOldPhone.setError(null);
        etVerifyOldAuthCode.setError(null);
        boolean cancel = false;
        View focusView = null;
        if (TextUtils.isEmpty(verifyOldAuthCode)) {
            etVerifyOldAuthCode.setError(getString(R.string.empty_auth_code));
            focusView = etVerifyOldAuthCode;
            cancel = true;
        } else if (!isAuthCodeValid(verifyOldAuthCode)) {
            etVerifyOldAuthCode.setError(getString(R.string.error_invalid_code));
            focusView = etVerifyOldAuthCode;
            cancel = true;
        }
        if (TextUtils.isEmpty(verifyOldPhone)) {
            tvVerifyOldPhone.setError(getString(R.string.error_field_required));
            focusView = tvVerifyOldPhone;
            cancel = true;
        } else if (!isPhoneValid(verifyOldPhone)) {
            tvVerifyOldPhone.setError(getString(R.string.error_invalid_phone));
            focusView = tvVerifyOldPhone;
            cancel = true;
        }
        if (cancel) {
            focusView.requestFocus();
        } else
            verifyOldPhoneReqVerifyOldPhone();
    }

    /**
     * Validates the old phone, starts the countdown and then requests the code with flow value 1.
     */
    private void verifyOldPhoneAttmptReqSms() {
        tvVerifyOldPhone.setError(null);
        etVerifyOldAuthCode.setError(null);
        boolean cancel = false;
        View focusView = null;
        if (TextUtils.isEmpty(verifyOldPhone)) {
            tvVerifyOldPhone.setError(getString(R.string.error_field_required));
            focusView = tvVerifyOldPhone;
            cancel = true;
        } else if (!isPhoneValid(verifyOldPhone)) {
            tvVerifyOldPhone.setError(getString(R.string.error_invalid_phone));
            focusView = tvVerifyOldPhone;
            cancel = true;
        }
        if (cancel) {
            focusView.requestFocus();
        } else {
            verifyOldPhoneResetSendSms();
            verifyOldPhonReqSms();
        }
    }

    public void verifyOldPhonReqSms() {
        if (verifyOldPhone.isEmpty())
            return;
        // On success the server's message is shown; the "" + prefix turns a null message into the
        // text null instead of passing null to the toast.
        Call<ReqResponse<Object>> call = HttpMethods.getServerApi().reqReplaceSms(activeObject.getVci(), verifyOldPhone, 1);
        call.enqueue(new Callback<ReqResponse<Object>>() {
            @Override
            public void onResponse(Call<ReqResponse<Object>> call, Response<ReqResponse<Object>> response) {
                if (!response.isSuccessful()) {
                    showActiveDialog(getString(R.string.comm_http_req_error), 3);
                    return;
                }
                if (response.body().getCode() == 1) {
                    ToastUtil.show("" + response.body().getMessage());
                } else {
                    showActiveDialog(response.body().getMessage(), 3);
                }
            }

            @Override
            public void onFailure(Call<ReqResponse<Object>> call, Throwable t) {
                showActiveDialog(getString(R.string.comm_http_req_error), 3);
                t.printStackTrace();
            }
        });
    }

    /**
     * Same 60-second countdown as changeVciResetSendSms, but for the old-phone button: the locking
     * goes through setVerifyOldPhoneAuthCodeBt, and the label goes back to the request-code text.
     */
    private void verifyOldPhoneResetSendSms() {
        setVerifyOldPhoneAuthCodeBt(false);
        interval = Observable.interval(1, 1, TimeUnit.SECONDS);
        subscriber = new Subscriber<Long>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Long aLong) {
                if (60 - aLong >= 0) {
                    tvVerifyOldReqAuthCode.setText(String.valueOf(60 - aLong) + getString(R.string.comm_second));
                } else {
                    tvVerifyOldReqAuthCode.setText(getString(R.string.comm_bt_req_auth_code));
                    unsubscribe();
                    setVerifyOldPhoneAuthCodeBt(true);
                }
            }
        };
        interval.subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    /**
     * Clickable and focusable are always set together, so the button is either fully usable or
     * fully locked.
     */
    public void setVerifyOldPhoneAuthCodeBt(boolean clickable) {
        tvVerifyOldReqAuthCode.setClickable(clickable);
        tvVerifyOldReqAuthCode.setFocusable(clickable);
    }

    /**
     * Checks the old phone's code with the server. Code 1 goes straight to the VERIFY_NEW_PHONE
     * section, which replaces the old-phone section in the container, and nothing about the old
     * phone is saved locally.
     */
    public void verifyOldPhoneReqVerifyOldPhone() {
        Call<ReqResponse<Object>> call = HttpMethods.getServerApi().reqUsedPhone(activeObject.getVci(), verifyOldPhone, verifyOldAuthCode);
        call.enqueue(new Callback<ReqResponse<Object>>() {
            @Override
            public void onResponse(Call<ReqResponse<Object>> call, Response<ReqResponse<Object>> response) {
                if (!response.isSuccessful()) {
                    showActiveDialog(getString(R.string.comm_http_req_error), 3);
                    return;
                }
                if (response.body().getCode() == 1) {
                    ToastUtil.show("" + response.body().getMessage());
                    inflate(SettingLayoutTypeEnum.VERIFY_NEW_PHONE);
                } else {
                    showActiveDialog(response.body().getMessage(), 3);
                }
            }

            @Override
            public void onFailure(Call<ReqResponse<Object>> call, Throwable t) {
                showActiveDialog(getString(R.string.comm_http_req_error), 3);
                t.printStackTrace();
            }
        });
    }

    //settingVerifyNewPhone .xml 账号设置里的修改手机号
    EditText tvVerifyNewPhone, etVerifyNewPhoneAuthCode;
    /**
     * Widgets and typed values of the second phone-change step.
     */
    TextView tvVerifyNewPhoneReqAuthCode, tvVerifyNewPhoneReqLogin;
    String verifyNewPhone, verifyNewAuthCode;

    /**
     * Same checks and focus order as the old-phone step, applied to the new number and its code.
     */
    private void verifyNewPhoneAttemptVerify() {
        tvVerifyNewPhone.setError(null);
        etVerifyNewPhoneAuthCode.setError(null);
        boolean cancel = false;
        View focusView = null;
        if (TextUtils.isEmpty(verifyNewAuthCode)) {
            etVerifyNewPhoneAuthCode.setError(getString(R.string.empty_auth_code));
            focusView = etVerifyNewPhoneAuthCode;
            cancel = true;
        } else if (!isAuthCodeValid(verifyNewAuthCode)) {
            etVerifyNewPhoneAuthCode.setError(getString(R.string.error_invalid_code));
            focusView = etVerifyNewPhoneAuthCode;
            cancel = true;
        }
        if (TextUtils.isEmpty(verifyNewPhone)) {
            tvVerifyNewPhone.setError(getString(R.string.error_field_required));
            focusView = tvVerifyNewPhone;
            cancel = true;
        } else if (!isPhoneValid(verifyNewPhone)) {
            tvVerifyNewPhone.setError(getString(R.string.error_invalid_phone));
            focusView = tvVerifyNewPhone;
            cancel = true;
        }
        if (cancel) {
            focusView.requestFocus();
        } else
            verifyNewPhoneReqVerifyNewPhone();
    }

    /**
     * Validates the new phone, starts the countdown and then requests a code with flow value 2.
     */
    private void verifyNewPhoneAttmpReqSms() {
        tvVerifyNewPhone.setError(null);
        etVerifyNewPhoneAuthCode.setError(null);
        boolean cancel = false;
        View focusView = null;
        if (TextUtils.isEmpty(verifyNewPhone)) {
            tvVerifyNewPhone.setError(getString(R.string.error_field_required));
            focusView = tvVerifyNewPhone;
            cancel = true;
        } else if (!isPhoneValid(verifyNewPhone)) {
            tvVerifyNewPhone.setError(getString(R.string.error_invalid_phone));
            focusView = tvVerifyNewPhone;
            cancel = true;
        }
        if (cancel) {
            focusView.requestFocus();
        } else {
            verifyNewPhoneResetSendSms();
            verifyNewPhoneReqSms();
        }
    }

    /**
     * Same countdown as the old-phone step, driving the new-phone code button through
     * setVerifyNewPhoneAuthCodeBt.
     */
    private void verifyNewPhoneResetSendSms() {
        setVerifyNewPhoneAuthCodeBt(false);
        interval = Observable.interval(1, 1, TimeUnit.SECONDS);
        subscriber = new Subscriber<Long>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Long aLong) {
                if (60 - aLong >= 0) {
                    tvVerifyNewPhoneReqAuthCode.setText(String.valueOf(60 - aLong) + getString(R.string.comm_second));
                } else {
                    tvVerifyNewPhoneReqAuthCode.setText(getString(R.string.comm_bt_req_auth_code));
                    unsubscribe();
                    setVerifyNewPhoneAuthCodeBt(true);
                }
            }
        };
        interval.subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    public void setVerifyNewPhoneAuthCodeBt(boolean clickable) {
        tvVerifyNewPhoneReqAuthCode.setClickable(clickable);
        tvVerifyNewPhoneReqAuthCode.setFocusable(clickable);
    }

    public void verifyNewPhoneReqSms() {
        if (verifyNewPhone.isEmpty()) return;
        Call<ReqResponse<Object>> call = HttpMethods.getServerApi().reqReplaceSms(activeObject.getVci(), verifyNewPhone, 2);
        call.enqueue(new Callback<ReqResponse<Object>>() {
            @Override
            public void onResponse(Call<ReqResponse<Object>> call, Response<ReqResponse<Object>> response) {
                if (!response.isSuccessful()) {
                    showActiveDialog(getString(R.string.comm_http_req_error), 3);
                    return;
                }
                if (response.body().getCode() == 1) {
                    ToastUtil.show("" + response.body().getMessage());
                } else {
                    showActiveDialog(response.body().getMessage(), 3);
                }
            }

            @Override
            public void onFailure(Call<ReqResponse<Object>> call, Throwable t) {
                showActiveDialog(getString(R.string.comm_http_req_error), 3);
                t.printStackTrace();
            }
        });
    }

    /**
     * Submits the new phone and its code; only code 1 changes local state, and the activity
     * finishes right after it.
     */
    public void verifyNewPhoneReqVerifyNewPhone() {
        Call<ReqResponse<Object>> call = HttpMethods.getServerApi().reqNewPhone(activeObject.getVci(), verifyNewPhone, verifyNewAuthCode);
        call.enqueue(new Callback<ReqResponse<Object>>() {
            @Override
            public void onResponse(Call<ReqResponse<Object>> call, Response<ReqResponse<Object>> response) {
                if (!response.isSuccessful()) {
                    showActiveDialog(getString(R.string.comm_http_req_error), 3);
                    return;
                }
                if (response.body().getCode() == 1) {
                    ToastUtil.show("" + response.body().getMessage());
                    activeObject.setUserPhone(verifyNewPhone);
                    // md5Code is rebuilt from the VCI followed by the new phone, the same
                    // concatenation that userLoginReqValidate uses with the login email.
                    activeObject.setMd5Code(CharUitls.md5Upper32(activeObject.getVci() + verifyNewPhone));
                    routeToMainActivity();
                } else {
                    showActiveDialog(response.body().getMessage(), 3);
                }
            }

            @Override
            public void onFailure(Call<ReqResponse<Object>> call, Throwable t) {
                showActiveDialog(getString(R.string.comm_http_req_error), 3);
                t.printStackTrace();
            }
        });
    }

    //账号登录绑定----------------------------------------------------------------------------------------
    EditText tvUserLoginPhone, etUserLoginAuthCode, etUserLoginVci;
    /**
     * Widgets and typed values of the login section; userLoginPhone holds an email address,
     * whatever its name says.
     */
    TextView tvUserLoginReqAuthCode, tvUserLoginReqLogin;
    String userLoginPhone, userLoginAuthcode, userLoginVin, userLoginVci;

    /**
     * Checks the code, the email and the VCI in that order, and sends the login only if all three
     * pass; unlike the other flows, the code's length is not checked here. With every field empty,
     * all three show errors and the VCI field gets the focus because it is checked last.
     */
    private void userLoginAttemptLogin() {
        // Reset errors.
        tvUserLoginPhone.setError(null);
        etUserLoginAuthCode.setError(null);
        boolean cancel = false;
        View focusView = null;
        if (TextUtils.isEmpty(userLoginAuthcode)) {
            etUserLoginAuthCode.setError(getString(R.string.empty_auth_code));
            focusView = etUserLoginAuthCode;
            cancel = true;
        }
        if (TextUtils.isEmpty(userLoginPhone)) {
            tvUserLoginPhone.setError(getString(R.string.error_field_email));
            focusView = tvUserLoginPhone;
            cancel = true;
        } else if (!isEmailValid(userLoginPhone)) {
            tvUserLoginPhone.setError(getString(R.string.error_invalid_email));
            focusView = tvUserLoginPhone;
            cancel = true;
        }
        if (TextUtils.isEmpty(userLoginVci)) {
            etUserLoginVci.setError(getString(R.string.act_setting_connect_tips));
            focusView = etUserLoginVci;
            cancel = true;
        }
        if (cancel) {
            focusView.requestFocus();
        } else
            userLoginReqValidate();
    }

    /**
     * Checks the email and the VCI field before sending the code request, even though the request
     * itself reads the stored VCI from activeObject.
     */
    private void userLoginAttmptReqSms() {
        // Reset errors.
        tvUserLoginPhone.setError(null);
        etUserLoginAuthCode.setError(null);

        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(userLoginPhone)) {
            tvUserLoginPhone.setError(getString(R.string.error_field_email));
            focusView = tvUserLoginPhone;
            cancel = true;
        } else if (!isEmailValid(userLoginPhone)) {
            tvUserLoginPhone.setError(getString(R.string.error_invalid_email));
            focusView = tvUserLoginPhone;
            cancel = true;
        }

        if (TextUtils.isEmpty(userLoginVci)) {
            etUserLoginVci.setError(getString(R.string.act_setting_connect_tips));
            focusView = etUserLoginVci;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else
            userLoginReqSms();
    }

    /**
     * The email format is decided by the RegexUtils class of the blankj utilcode library, a
     * different class from the one imported for phones.
     */
    private boolean isEmailValid(String email) {
        return com.blankj.utilcode.util.RegexUtils.isEmail(email);
    }

    /**
     * Asks the server to send a code to the email in the current locale. Unlike the other flows,
     * the countdown starts only after the server returns code 1, so a failed request leaves the
     * button usable.
     */
    public void userLoginReqSms() {
        if (userLoginPhone.isEmpty()) return;
        Call<ReqResponse<Object>> call = HttpMethods.getServerApi().sendEmail(activeObject.getVci(), userLoginPhone, LinyingApplication.instance().getLocaleType());
        call.enqueue(new Callback<ReqResponse<Object>>() {
            @Override
            public void onResponse(Call<ReqResponse<Object>> call, Response<ReqResponse<Object>> response) {
                if (!response.isSuccessful()) {
                    showActiveDialog(getString(R.string.comm_http_req_error), 3);
                    return;
                }
                if (response.body().getCode() == 1) {
                    ToastUtil.show("" + response.body().getMessage());
                    userLoginResetSendSms();
                } else {
                    showActiveDialog(response.body().getMessage(), 3);
                }
            }

            @Override
            public void onFailure(Call<ReqResponse<Object>> call, Throwable t) {
                showActiveDialog(getString(R.string.comm_http_req_error), 3);
                t.printStackTrace();
            }
        });
    }

    /**
     * Same 60-second countdown as the others, applied to the login code button.
     */
    private void userLoginResetSendSms() {
        tvUserLoginReqAuthCode.setClickable(false);
        tvUserLoginReqAuthCode.setFocusable(false);
        interval = Observable.interval(1, 1, TimeUnit.SECONDS);
        subscriber = new Subscriber<Long>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Long aLong) {
                if (60 - aLong >= 0) {
                    tvUserLoginReqAuthCode.setText(String.valueOf(60 - aLong) + getString(R.string.comm_second));
                } else {
                    tvUserLoginReqAuthCode.setText(getString(R.string.comm_bt_req_auth_code));
                    unsubscribe();
                    tvUserLoginReqAuthCode.setClickable(true);
                    tvUserLoginReqAuthCode.setFocusable(true);
                }
            }
        };
        interval.subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    /**
     * Sends the login with the VCI, the email, the locale and the code. Code 0 only toasts the
     * message, code 1 stores the account and finishes, and any other code shows a dialog.
     */
    public void userLoginReqValidate() {
        CharUitls.toMD5(String.valueOf(System.currentTimeMillis() / 1000) + userLoginPhone + userLoginVci + "SIGN_SALT_PLACEHOLDER");
        Call<ReqResponse<ValidateEnt>> call = HttpMethods.getServerApi().anLogin(userLoginVci, userLoginPhone, LinyingApplication.instance().getLocaleType(), userLoginAuthcode);
        call.enqueue(new Callback<ReqResponse<ValidateEnt>>() {
            @Override
            public void onResponse(Call<ReqResponse<ValidateEnt>> call, Response<ReqResponse<ValidateEnt>> response) {
                if (!response.isSuccessful()) {
                    showActiveDialog(getString(R.string.comm_http_req_error), 3);
                    return;
                }
                // Code 0 is handled apart from the other failures: it shows a toast instead of a
                // dialog and leaves the screen as it is.
                if (response.body().getCode() == 0) {
                    ToastUtil.show(response.body().getMessage());
                } else if (response.body().getCode() == 1) {
                    ToastUtil.show(ObjectUtils.convertToStr(response.body().getMessage(), ""));
                    ValidateEnt validateEnt = response.body().getData();

                    // Local state changes only when the server returns a non-empty time; without
                    // one the activity still finishes below, but nothing is stored.
                    if (activeObject != null && !TextUtils.isEmpty(validateEnt.getTime())) {
                        activeObject.setUserEmail(userLoginPhone);
                        activeObject.setVci(userLoginVci);
                        // The time string is parsed with Long.parseLong, so it must be a string of
                        // decimal digits.
                        activeObject.setEndUseDate(Long.parseLong(validateEnt.getTime()));
                        // Type 2 marks the account as logged in, which unlocks the phone and VCI
                        // changes in onClick and switches the wording of the account button.
                        activeObject.setType(2);
                        // md5Code is built from the new VCI followed by the email.
                        activeObject.setMd5Code(CharUitls.md5Upper32(activeObject.getVci() + userLoginPhone));
                        if (!TextUtils.isEmpty(validateEnt.getActivate_date())) {
                            activeObject.setActivate_state(validateEnt.getActivate_date());
                        }

                        // The preferences are handed to spMirrorBackupTogether with the same
                        // config path that logging out deletes.
                        SharedPreferencesHelper.spMirrorBackupTogether(SettingActivity2.this, LinyingConfig.BASE_PATH + "config" + File.separator + "obvefen.xml");
                    }
                    LogUtils.logNet("onResponse=" + response + " validatetime=" + validateEnt.getTime() + " userLoginVci=" + userLoginVci + " userLoginPhone=" + userLoginPhone + " " + activeObject.getType());
                    // A subscribe value of 0 first shows an info dialog, and any click in it
                    // finishes the activity; any other value finishes the activity at once.
                    if (ObjectUtils.convertToInt(validateEnt.getSubscribe(), 0) == 0) {
                        showDia(new DialogXiuCeWuYouInfo(SettingActivity2.this, new DialogXiuCeWuYouInfo.ClickCallback() {
                            @Override
                            public void viewClick(int id) {
                                routeToMainActivity();
                            }
                        }));
                    } else {
                        routeToMainActivity();
                    }
                } else {
                    showActiveDialog(ObjectUtils.convertToStr(response.body().getMessage(), ""), 3);
                }
            }

            @Override
            public void onFailure(Call<ReqResponse<ValidateEnt>> call, Throwable t) {
                // A network failure shows the generic request-error text in a dialog and keeps the
                // login section open.
                showActiveDialog(ObjectUtils.convertToStr(getString(R.string.comm_http_req_error), ""), 3);
                t.printStackTrace();
            }
        });
    }
}

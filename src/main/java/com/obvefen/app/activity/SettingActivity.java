/*
 * Hosts a settings screen that swaps one of several inflated sub-layouts into a single
 * LinearLayout container. The layout is chosen from an intent extra at start and then by button
 * clicks. Besides the company, user and product pages, there are server-backed forms for logging
 * in or switching account, for changing the bound VCI, and for a two-step phone change that
 * verifies the old number before the new one. In each form a click copies EditText text into
 * string fields, an attempt method validates them and marks errors, and only then is an
 * HttpMethods request enqueued; its callback updates the shared ActiveObject singleton and usually
 * finishes the activity. The send-code buttons are locked by a one-second RxJava countdown, and a
 * form's views are bound only when inflate builds that form.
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
 * Every sub-page shares this one activity and its container, so the view fields below point at
 * whichever layout inflate built most recently for that form.
 */
public class SettingActivity extends BaseActivity {

    /**
     * Intent extra key read in initData; its value is a SettingLayoutTypeEnum that picks the first
     * page shown, and COMPANY_INFO is used when it is absent.
     */
    public static final String SETTING_LAYOUT_TYPE = "layoutType";
    /**
     * Container whose children are replaced on every inflate call; only one sub-layout is attached
     * at a time.
     */
    @BindView(R.id.setting_content_lay_lin)
    LinearLayout setting_content_lay_lin;
    /**
     * Label reads login or switch account depending on activeObject.getType(), set in initView.
     */
    @BindView(R.id.act_setting_bt_change_account)
    TextView actSettingBtChangeAccount;
    /**
     * Created in onCreate; none of the shown methods reads it afterwards.
     */
    ProductInfo productInfo;
    /**
     * Starts empty in onCreate and is replaced by the server data in reqCompanyInfo; the
     * COMPANY_INFO page reads it each time it is inflated.
     */
    SettingCompanyInfo settingCompanyInfo;
    /**
     * Held only in memory by this activity: filled from the user page by saveUserData and read
     * back when USER_INFO is inflated again.
     */
    SettingUserInfo settingUserInfo;
    /**
     * Page requested through the intent extra; it may be null when the extra is missing.
     */
    SettingLayoutTypeEnum enumSettingLayoutType;
    // 手机号更换UI
    // 原手机
    EditText tvVerifyOldPhone, etVerifyOldAuthCode;
    /**
     * Send-code and confirm buttons of the old-phone step; bound only after VERIFY_OLD_PHONE has
     * been inflated.
     */
    TextView tvVerifyOldReqAuthCode, tvVerifyOldReqLogin;
    /**
     * Copied from the old-phone inputs at click time, so validation and requests see what was
     * typed at that moment.
     */
    String verifyOldPhone, verifyOldAuthCode;
    // 新手机
    EditText tvVerifyNewPhone, etVerifyNewPhoneAuthCode;
    /**
     * Send-code and confirm buttons of the new-phone step, bound when VERIFY_NEW_PHONE is inflated
     * after the old phone has been confirmed.
     */
    TextView tvVerifyNewPhoneReqAuthCode, tvVerifyNewPhoneReqLogin;
    /**
     * Trimmed new phone number and code; the phone is written into activeObject once the server
     * confirms it.
     */
    String verifyNewPhone, verifyNewAuthCode;
    // 产品信息
    TextView tvProductVci, tvProductHardware, tvProductSoftware, tvProductDeadlineTime, tvProductPhone;
    // 登录
    EditText tvUserLoginPhone, etUserLoginVci, etUserLoginAuthCode;
    /**
     * Buttons of the login form; the send-code button is locked by userLoginResetSendSms only
     * after the server accepts the SMS request.
     */
    TextView tvUserLoginReqAuthCode, tvUserLoginReqLogin;
    /**
     * Login inputs captured on click; userLoginVin is never assigned or read in the shown methods.
     */
    String userLoginAuthcode, userLoginPhone, userLoginVci, userLoginVin;
    // 套牌
    EditText tvChangeVciPhone, etChangeVciAuthCode, etChangeVciVci;
    /**
     * The select-device button opens a Bluetooth dialog that fills the VCI field with the paired
     * device's name.
     */
    TextView tvChangeVciReqCode, tvChangeVciReqLogin, tvChangeVciSelectDevice;

    /**
     * The VCI value is not trimmed, unlike the phone number, so it is sent exactly as typed.
     */
    String changeVciPhone, changeVciAuthCode, changeVciVci;
    // 保存用户数据输入框
    EditText userCompany, userNickname, userTel, userEmail, userQq;
    /**
     * Shared by all four countdowns; each start overwrites it with a new one-second interval.
     */
    Observable<Long> interval;
    /**
     * Holds the most recently started countdown subscriber; an earlier one keeps running on its
     * own until it unsubscribes itself.
     */
    Subscriber<Long> subscriber;

    // 激活信息
    ActiveObject activeObject;
    /**
     * vciValue is the VCI that reqCompanyInfo sends; times holds the seconds timestamp used to
     * sign that request.
     */
    String vciValue, times;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ButterKnife.bind(this);
        productInfo = new ProductInfo();
        // Singleton shared with the rest of the app; writes made here, such as the VCI, phone or
        // type, are seen outside this screen.
        activeObject = ActiveObject.getInstance();
        settingUserInfo = new SettingUserInfo();
        settingCompanyInfo = new SettingCompanyInfo();

        setTitle(getString(R.string.act_setting_system_setting));
        hidePrevNextBt();
        // initView also calls initData, so this single call chooses the first page and may start
        // the company-info request.
        initView();
    }

    /**
     * Picks the account button label from the type: only type 2, the value set after a successful
     * login below, gets the switch-account text, and every other type gets the login text.
     */
    @Override
    public void initView() {
        if (activeObject.getType() != 2) {
            actSettingBtChangeAccount.setText(R.string.act_setting_login_account);
        } else {
            actSettingBtChangeAccount.setText(R.string.act_setting_switch_account);
        }
        initData();
    }

    /**
     * Shows a page at once with whatever data is held locally, then refreshes company data from
     * the server when a VCI is known.
     */
    @Override
    public void initData() {
        enumSettingLayoutType = (SettingLayoutTypeEnum) getIntent().getSerializableExtra(SETTING_LAYOUT_TYPE);
        // Without the extra the company page is shown, so the activity never opens with an empty
        // container.
        if (enumSettingLayoutType != null) {
            inflate(enumSettingLayoutType);
        } else {
            inflate(SettingLayoutTypeEnum.COMPANY_INFO);
        }
        // With no stored VCI the company request is skipped, because the request is keyed and
        // signed by that VCI.
        if (activeObject.getVci().isEmpty()) {
            return;
        }
        vciValue = activeObject.getVci();
        if (vciValue == null) return;
        reqCompanyInfo();
    }

    /**
     * Refreshes the login form's VCI field each time the screen comes back, so a device connected
     * elsewhere shows up here.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 刷新UI
        try {
            // showVCI declares RemoteException; it is only logged, so the screen stays up when the
            // refresh fails.
            showVCI();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求公司信息
     */
    private void reqCompanyInfo() {
        // Fetches company contact data for the stored VCI and, on success, redraws the company
        // page if it is the one on screen.
        Log.v("Settings", "reqCompanyInfo " + vciValue);
        // Timestamp in whole seconds, obtained by integer division of the epoch milliseconds by
        // 1000; it is kept in the field so the exact same value is both signed and sent.
        times = String.valueOf(System.currentTimeMillis() / 1000);
        // The order of the signed text is VCI, then the seconds timestamp, then a fixed key. The
        // login request further down signs in a different order, so each must match what the
        // server expects.
        String signText = vciValue + times + "YOUR_SIGN_KEY";
        // The MD5 digest of that text goes as the sign parameter next to the VCI and timestamp.
        String sign = CharUitls.toMD5(signText);

        HttpMethods.getServerApi().reqCompanyInfo(vciValue, times, sign).enqueue(new Callback<ReqResponse<SettingCompanyInfo>>() {
            @Override
            public void onResponse(Call<ReqResponse<SettingCompanyInfo>> call, Response<ReqResponse<SettingCompanyInfo>> response) {
                Log.v("Settings", "onResponse");
                // A non-2xx HTTP response is ignored silently, and the company page keeps showing
                // what it had.
                if (!response.isSuccessful()) {
                    return;
                }
                // A code of 1 is the only success value; any other code shows the server message
                // as a toast and leaves settingCompanyInfo unchanged.
                if (!(response.body().getCode() == 1)) {
                    ToastUtil.show(response.body().getMessage());
                    return;
                }
                settingCompanyInfo = response.body().getData();
                // setAllData is called on the new object before any page reads it, so the company
                // page always renders it after this step.
                settingCompanyInfo.setAllData();
                // The company page may already show what was stored before; show it again.
                if (findViewById(R.id.set_company) != null) inflate(SettingLayoutTypeEnum.COMPANY_INFO);

            }

            // Network failures are only logged here, with no toast or dialog, unlike the form
            // requests below.
            @Override
            public void onFailure(Call<ReqResponse<SettingCompanyInfo>> call, Throwable t) {
                Log.v("Settings", "onFailure");
                t.printStackTrace();
            }
        });
    }

    /**
     * One handler covers the tab buttons, the account actions, the image viewer and exit; each
     * page button calls inflate, which swaps the container's content.
     */
    @OnClick({R.id.info_bt_company, R.id.info_bt_user, R.id.info_bt_product,
            R.id.act_setting_bt_change_account, R.id.act_setting_bt_change_phone, R.id.act_setting_bt_change_vci, R.id.view_imgs, R.id.act_setting_bt_exit_account})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.info_bt_company:
                inflate(SettingLayoutTypeEnum.COMPANY_INFO);
                break;
            case R.id.info_bt_user:
                inflate(SettingLayoutTypeEnum.USER_INFO);
                break;
            case R.id.info_bt_product:
                inflate(SettingLayoutTypeEnum.PRODUCT_INFO);
                break;
            case R.id.act_setting_bt_change_account:
                inflate(SettingLayoutTypeEnum.CHANGE_ACCOUNT);
                break;
            case R.id.act_setting_bt_change_phone:
                // Only types 2 and 3 may change the phone; any other type gets an activation
                // prompt instead of the form.
                if ((activeObject.getType() == 2 || activeObject.getType() == 3)) {
                    inflate(SettingLayoutTypeEnum.VERIFY_OLD_PHONE);
                } else {
                    showActiveDialog(getString(R.string.act_setting_active_tips));
                }
                break;
            case R.id.act_setting_bt_change_vci:
                // The same type 2 or 3 rule guards the change-VCI form.
                if (activeObject.getType() == 2 || activeObject.getType() == 3) {
                    inflate(SettingLayoutTypeEnum.CHANGE_VCI);
                } else {
                    showActiveDialog(getString(R.string.act_setting_active_tips));
                }
                break;
            case R.id.view_imgs:
                startActivity(new Intent(this, ImgsActivity.class));
                break;
            case R.id.act_setting_bt_exit_account:
                // The exit runs only when the dialog reports the OK button; any other id closes
                // nothing.
                showDia(new DialogExit(this, getString(R.string.act_setting_exit_account_tips), new DialogExit.ClickCallback() {
                    @Override
                    public void viewClick(int id) {
                        if (id == R.id.prompt_ok) {
                            // Clears the shared ActiveObject first, so any later reads in this
                            // process no longer see the old account.
                            activeObject.clear();
                            // This is the same config file that userLoginReqValidate writes
                            // through spMirrorBackupTogether; deleting it removes that saved copy.
                            File file = new File(LinyingConfig.BASE_PATH + "config" + File.separator + "obvefen.xml");
                            file.delete();

                            // Both the Bluetooth and the USB links are closed before finish so no
                            // device connection outlives the account.
                            BluetoothCom.instance(SettingActivity.this).breakOffConnect();
                            UsbCom.instance().close();
                            finish();
                        }
                    }
                }));
                break;

        }
    }


    /**
     * Called through the base class when the VCI changes; the refresh is posted to the UI thread
     * because it touches an EditText.
     */
    @Override
    public void reflashVci() {
        super.reflashVci();

        SettingActivity.this.runOnUiThread(new Runnable() {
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
     * Has an effect only after the login layout has been inflated at least once; before that
     * etUserLoginVci is null and nothing happens.
     */
    private void showVCI() throws RemoteException {
        if (etUserLoginVci != null) {
            // The value comes from the temporary VCI and the stored VCI through
            // ObjectUtils.convertToStr, the same way the CHANGE_ACCOUNT page fills this field.
            userLoginVci = ObjectUtils.convertToStr(activeObject.getVciTemp(), activeObject.getVci());
            etUserLoginVci.setText(userLoginVci);
        }
    }


    /**
     * Builds a fresh view for the requested page, rebinds that page's view fields, wires its
     * listeners and finally replaces the container's content. A null view, which only an enum
     * value with no case would give, leaves the current page in place.
     */
    public void inflate(SettingLayoutTypeEnum layout) {

        // A null parent is passed to inflate, so the new root is not attached until the addView at
        // the end.
        LayoutInflater inflaterDl = LayoutInflater.from(this);
        View view = null;
        switch (layout) {
            // Change-VCI form: phone, SMS code and new VCI, with a Bluetooth picker that can fill
            // in the VCI.
            case CHANGE_VCI:
                setTitle(getString(R.string.act_setting_change_vci));
                view = inflaterDl.inflate(R.layout.layout_change_vci, null);
                tvChangeVciPhone = view.findViewById(R.id.login_act_et_phone);
                etChangeVciAuthCode = view.findViewById(R.id.ed_auth_code);
                etChangeVciVci = view.findViewById(R.id.act_change_vci_et_device_vci);
                tvChangeVciReqCode = view.findViewById(R.id.req_code);
                tvChangeVciReqLogin = view.findViewById(R.id.layout_change_vci_bt_login_sure);
                tvChangeVciSelectDevice = view.findViewById(R.id.act_change_device_select);
                // A stored phone is shown and locked against focus, so the code is sent to the
                // bound number; an empty stored phone leaves the field editable.
                if (!activeObject.getUserPhone().isEmpty()) {
                    tvChangeVciPhone.setFocusable(false);
                    tvChangeVciPhone.setText(activeObject.getUserPhone());
                }
                // get comfirm code
                tvChangeVciReqCode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the phone and VCI are captured here; the code is read later, when
                        // the confirm button is clicked.
                        changeVciPhone = tvChangeVciPhone.getText().toString().trim();
                        changeVciVci = etChangeVciVci.getText().toString();
                        changeVciAttmpReqSms();
                    }
                });
                // Captures all three inputs at click time, then validates them; the request is
                // sent only when every check passes.
                tvChangeVciReqLogin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeVciPhone = tvChangeVciPhone.getText().toString().trim();
                        changeVciVci = etChangeVciVci.getText().toString();
                        changeVciAuthCode = etChangeVciAuthCode.getText().toString();
                        changeVciAttemptLogin();
                    }
                });
                // A paired device's name becomes the VCI text; the other discovery callbacks are
                // left empty and change nothing.
                tvChangeVciSelectDevice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new DialogBluetooth(SettingActivity.this, new DiscoveryCallback() {
                            @Override
                            public void onDevicePaired(BluetoothDevice device) {
                                etChangeVciVci.setText(device.getName());
                            }

                            @Override
                            public void onDeviceUnpaired(BluetoothDevice device) {

                            }

                            @Override
                            public void onError(String err) {

                            }

                            @Override
                            public void onDeviceFound(BluetoothDevice device) {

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
            // Login and account switch share one form; only the title depends on whether the type
            // is 2.
            case CHANGE_ACCOUNT:
                // 账号切换跟登陆没区别
                if (!(activeObject.getType() == 2)) {
                    setTitle(getString(R.string.act_setting_login_account));
                } else {
                    setTitle(getString(R.string.act_setting_switch_account));
                }
                // The login views are bound here, so showVCI and the login methods work only once
                // this case has run.
                view = inflaterDl.inflate(R.layout.layout_user_login, null);
                tvUserLoginReqAuthCode = view.findViewById(R.id.layout_login_bt_req_code);
                tvUserLoginReqLogin = view.findViewById(R.id.layout_login_bt_sure);
                etUserLoginVci = view.findViewById(R.id.layout_login_et_vci);
                etUserLoginAuthCode = view.findViewById(R.id.layout_login_et_auth_code);
                tvUserLoginPhone = view.findViewById(R.id.layout_login_et_phone);
                // Prefills the VCI from the temporary and stored values and the phone from the
                // stored phone or an empty string.
                userLoginVci = ObjectUtils.convertToStr(activeObject.getVciTemp(), activeObject.getVci());
                etUserLoginVci.setText(userLoginVci);
                userLoginPhone = ObjectUtils.convertToStr(activeObject.getUserPhone(), "");
                tvUserLoginPhone.setText(userLoginPhone);
                // get comfirm code
                tvUserLoginReqAuthCode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        userLoginPhone = tvUserLoginPhone.getText().toString().trim();
                        userLoginAttmptReqSms();
                    }
                });
                // All three fields are trimmed and captured before validation; the VCI can also be
                // overwritten earlier by showVCI.
                tvUserLoginReqLogin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        userLoginPhone = tvUserLoginPhone.getText().toString().trim();
                        userLoginAuthcode = etUserLoginAuthCode.getText().toString().trim();
                        userLoginVci = etUserLoginVci.getText().toString().trim();
                        userLoginAttemptLogin();
                    }
                });
                break;
            // User page: five fields filled from settingUserInfo, so values saved earlier reappear
            // while this activity lives.
            case USER_INFO:
                setTitle(getString(R.string.act_setting_user_info));
                view = inflaterDl.inflate(R.layout.layout_info_user, null);
                userCompany = view.findViewById(R.id.user_company);
                userNickname = view.findViewById(R.id.user_nickname);
                userTel = view.findViewById(R.id.user_tel);
                userEmail = view.findViewById(R.id.user_email);
                userQq = view.findViewById(R.id.user_qq);
                // These values come from memory only, so after the activity is recreated the
                // fields start from a new, empty SettingUserInfo.
                userCompany.setText(settingUserInfo.getUserComany());
                userNickname.setText(settingUserInfo.getUserName());
                userTel.setText(settingUserInfo.getUserPhone());
                userEmail.setText(settingUserInfo.getUserEmail());
                userQq.setText(settingUserInfo.getUserQQ());
                // save datas
                view.findViewById(R.id.user_save).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveUserData();
                    }
                });

                break;
            // Company page: each field is set only when the fetched text is non-empty, so the
            // layout's own default text stays otherwise.
            case COMPANY_INFO:
                setTitle(getString(R.string.act_setting_company_info));
                view = inflaterDl.inflate(R.layout.layout_info_company, null);
                // company data
                if (!TextUtils.isEmpty(settingCompanyInfo.getCompanyName()))
                    ((TextView) view.findViewById(R.id.set_company)).setText(settingCompanyInfo.getCompanyName());
                // getTongXun fills the address view and getCompanyUrl fills the website view.
                if (!TextUtils.isEmpty(settingCompanyInfo.getTongXun()))
                    ((TextView) view.findViewById(R.id.set_addr)).setText(settingCompanyInfo.getTongXun());
                if (!TextUtils.isEmpty(settingCompanyInfo.getCompanyTel()))
                    ((TextView) view.findViewById(R.id.set_tel)).setText(settingCompanyInfo.getCompanyTel());
                if (!TextUtils.isEmpty(settingCompanyInfo.getCompanyUrl()))
                    ((TextView) view.findViewById(R.id.set_website)).setText(settingCompanyInfo.getCompanyUrl());
                break;
            // Product page built from local data only: preference, app version and ActiveObject,
            // with no network call.
            case PRODUCT_INFO:
                setTitle(getString(R.string.act_setting_product_info));
                view = inflaterDl.inflate(R.layout.layout_info_product, null);
                // product information
                tvProductVci = view.findViewById(R.id.setting_item_vci_tv);
                tvProductHardware = view.findViewById(R.id.set_hardware);
                tvProductSoftware = view.findViewById(R.id.set_software);
                tvProductDeadlineTime = view.findViewById(R.id.set_deadline_tv);
                tvProductPhone = view.findViewById(R.id.item_product_info_tv_phone);
                // Hardware text is read from shared preferences under the key hardWare.
                tvProductHardware.setText(SharedPreferencesHelper.getSpp().getValue("hardWare"));
                // Software text is the installed app's version name.
                tvProductSoftware.setText(DeviceInfo.getAppVersionName(this));
                // A null VCI shows as an empty string rather than the text "null".
                tvProductVci.setText(activeObject.getVci() == null ? "" : activeObject.getVci());
                // The string results of both branches are thrown away; the deadline field is
                // filled from activate_state just below instead.
                if (activeObject.getEndUseDate() > System.currentTimeMillis()) {
                    DateUtils.formatStr(new Date(activeObject.getEndUseDate()));
                } else {
                    getString(R.string.act_setting_device_not_acvtive_hints);
                }
                // 直接显示用户激活日期
                tvProductDeadlineTime.setText(activeObject.getActivate_state());
                // 显示用户手机号
                tvProductPhone.setText(ObjectUtils.convertToStr(activeObject.getUserPhone(), ""));
                break;
            // Step one of two: once the old number and its code are confirmed,
            // verifyOldPhoneReqVerifyOldPhone inflates VERIFY_NEW_PHONE.
            case VERIFY_OLD_PHONE:
                // 修改手机号为2步骤
                // 1. 验证旧手机号->跳转到第2步
                // 2. 验证新手机号
                setTitle(getString(R.string.act_setting_verify_cur_phone));
                // Binds the old-phone views; the send-code and confirm methods below need these
                // fields set.
                view = inflaterDl.inflate(R.layout.layout_verify_old_phone, null);
                tvVerifyOldReqAuthCode = view.findViewById(R.id.layout_verify_old_phone_bt_req_code);
                tvVerifyOldReqLogin = view.findViewById(R.id.layout_verify_old_phone_bt_sure);
                etVerifyOldAuthCode = view.findViewById(R.id.layout_verify_old_phone_et_auth_code);
                tvVerifyOldPhone = view.findViewById(R.id.layout_verify_old_phone_et_phone);
                // When a phone is stored it is prefilled and locked, so step one verifies the
                // bound number.
                if (!activeObject.getUserPhone().isEmpty()) {
                    tvVerifyOldPhone.setFocusable(false);
                    tvVerifyOldPhone.setText(activeObject.getUserPhone());
                }
                // get comfirm code
                tvVerifyOldReqAuthCode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 发送验证码
                        verifyOldPhone = tvVerifyOldPhone.getText().toString().trim();
                        verifyOldPhoneAttmptReqSms();
                    }
                });
                // Phone and code are trimmed before the 4-or-6 length check and the phone regex.
                tvVerifyOldReqLogin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 校验码,旧手机号
                        verifyOldPhone = tvVerifyOldPhone.getText().toString().trim();
                        verifyOldAuthCode = etVerifyOldAuthCode.getText().toString().trim();
                        verifyOldPhoneAttemptVerify();
                    }
                });
                break;
            // Step two: the new number is always typed by the user, and a success here replaces
            // the stored phone.
            case VERIFY_NEW_PHONE:
                setTitle(getString(R.string.act_setting_verify_new_phone));
                view = inflaterDl.inflate(R.layout.layout_verify_new_phone, null);
                // 新手机号
                tvVerifyNewPhoneReqAuthCode = view.findViewById(R.id.layout_verify_new_phone_bt_req_code);
                tvVerifyNewPhoneReqLogin = view.findViewById(R.id.layout_verify_new_phone_bt_sure);
                etVerifyNewPhoneAuthCode = view.findViewById(R.id.layout_verify_new_phone_et_auth_code);
                tvVerifyNewPhone = view.findViewById(R.id.layout_verify_new_phone_et_phone);
                // get comfirm code
                tvVerifyNewPhoneReqAuthCode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 发送验证码
                        verifyNewPhone = tvVerifyNewPhone.getText().toString().trim();
                        verifyNewPhoneAttmpReqSms();
                    }
                });
                // Captures the new phone and code, then validates before any request is sent.
                tvVerifyNewPhoneReqLogin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 校验码,新手机号
                        verifyNewPhone = tvVerifyNewPhone.getText().toString().trim();
                        verifyNewAuthCode = etVerifyNewPhoneAuthCode.getText().toString().trim();
                        verifyNewPhoneAttemptVerify();
                    }
                });

                break;
        }
        // The old page is removed only when a new view exists, so the container never ends up
        // empty.
        if (view != null) {
            setting_content_lay_lin.removeAllViews();
            setting_content_lay_lin.addView(view);
        }

    }

    /**
     * Copies the trimmed fields into the in-memory settingUserInfo and shows a success toast; this
     * method sends no request. It needs the USER_INFO views, which exist only after that page has
     * been inflated.
     */
    public void saveUserData() {
        settingUserInfo.setUserComany(userCompany.getText().toString().trim());
        settingUserInfo.setUserName(userNickname.getText().toString().trim());
        settingUserInfo.setUserPhone(userTel.getText().toString().trim());
        settingUserInfo.setUserQQ(userQq.getText().toString().trim());
        settingUserInfo.setUserEmail(userEmail.getText().toString().trim());
        // The toast is shown without any check of the entered values.
        ToastUtil.show(getString(R.string.act_setting_save_suss_tips));
    }

    /**
     * 套牌
     */

    private void changeVciAttemptLogin() {
        // Reset errors.
        tvChangeVciPhone.setError(null);
        // Errors left from a previous attempt are cleared first, so only the current problems are
        // marked.
        etChangeVciAuthCode.setError(null);
        // Every check runs, so several fields can show errors at once; focusView ends on the last
        // failing field checked.
        boolean cancel = false;
        View focusView = null;
        // Check for a valid auth_code, if the user entered one.
        if (TextUtils.isEmpty(changeVciAuthCode)) {
            etChangeVciAuthCode.setError(getString(R.string.empty_auth_code));
            focusView = etChangeVciAuthCode;
            cancel = true;
        } else if (!isAuthCodeValid(changeVciAuthCode)) {
            etChangeVciAuthCode.setError(getString(R.string.error_invalid_code));
            focusView = etChangeVciAuthCode;
            cancel = true;
        }
        // Check for a valid phone number.
        if (TextUtils.isEmpty(changeVciPhone)) {
            tvChangeVciPhone.setError(getString(R.string.error_field_required));
            focusView = tvChangeVciPhone;
            cancel = true;
        } else if (!RegexUtils.isChinaPhoneLegal(changeVciPhone)) {
            tvChangeVciPhone.setError(getString(R.string.error_invalid_phone));
            focusView = tvChangeVciPhone;
            cancel = true;
        }
        // Because the phone is checked after the code, a bad code plus an empty phone marks both
        // fields but focuses the phone field.
        if (cancel) {
            // There was an error; don't attempt login and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            changeVciReqChangeVci();
        }
    }

    // 验证码有效
    private boolean isAuthCodeValid(String auth_code) {
        // Only the length is checked, not the digits: "1234" and "123456" pass, "12345" fails, and
        // an empty string is handled before this is called.
        return auth_code.length() == 4 || auth_code.length() == 6;
    }

    /**
     * Validates only the phone, then starts the countdown before the SMS request, so the button
     * locks even when the request later fails.
     */
    private void changeVciAttmpReqSms() {
        // Reset errors.
        tvChangeVciPhone.setError(null);
        etChangeVciAuthCode.setError(null);
        boolean cancel = false;
        View focusView = null;
        // Check for a valid phone number.
        if (TextUtils.isEmpty(changeVciPhone)) {
            tvChangeVciPhone.setError(getString(R.string.error_field_required));
            focusView = tvChangeVciPhone;
            cancel = true;
        } else if (!RegexUtils.isChinaPhoneLegal(changeVciPhone)) {
            tvChangeVciPhone.setError(getString(R.string.error_invalid_phone));
            focusView = tvChangeVciPhone;
            cancel = true;
        }

        // Either an error is focused or both steps run; there is no partial path.
        if (cancel) {
            // There was an error; don't attempt login and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            // The countdown must start first: it locks the button so a second tap cannot send
            // another request while this one is pending.
            changeVciResetSendSms();
            changeVcireqSms();
        }
    }

    /**
     * 获取验证码
     */
    public void changeVcireqSms() {
        // Request-type value 3 goes to reqReplaceSms for this flow; the old-phone and new-phone
        // flows send 1 and 2 on the same endpoint.
        final int RESET_SMS = 3;
        // Repeats the empty check as a guard for direct callers, since this method is public.
        if (changeVciPhone.isEmpty()) {
            return;
        }
        // The code is requested for the currently stored VCI, not the new VCI typed in the form.
        HttpMethods.getServerApi().reqReplaceSms(activeObject.getVci(), changeVciPhone, RESET_SMS)
                .enqueue(new Callback<ReqResponse<Object>>() {
                    @Override
                    public void onResponse(Call<ReqResponse<Object>> call, Response<ReqResponse<Object>> response) {
                        // A non-2xx reply shows the error dialog and calls changeVciResetSendSms
                        // again, which starts a new timer on the same button.
                        if (!response.isSuccessful()) {
                            showActiveDialog(getString(R.string.comm_http_req_error), 3);
                            changeVciResetSendSms();
                            return;
                        }
                        // Code 1 gives a fixed success toast; any other code shows the server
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

    // 获取验证码按钮60秒倒计时
    private void changeVciResetSendSms() {
        // Unclickable and unfocusable until the countdown runs out, so taps during the wait do
        // nothing.
        tvChangeVciReqCode.setClickable(false);
        tvChangeVciReqCode.setFocusable(false);
        // Emits 0, 1, 2 and so on, the first one second after subscribe and then every second
        // after that.
        interval = Observable.interval(1, 1, TimeUnit.SECONDS);
        // Subscriber for the change-VCI button; onCompleted and onError are empty, so an interval
        // error would leave the button locked.
        subscriber = new Subscriber<Long>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Long aLong) {
                // For tick n the label shows 60 - n: it reads 60 at n = 0 (one second in) and 0 at
                // n = 60, which makes 61 labelled ticks.
                if (60 - aLong >= 0) {
                    tvChangeVciReqCode.setText(String.valueOf(60 - aLong) + getString(R.string.comm_second));
                } else {
                    // At n = 61, about 62 seconds after the start, the default label returns and
                    // the button unlocks.
                    tvChangeVciReqCode.setText(getString(R.string.comm_bt_verify_code));
                    // Unsubscribing here is the only thing that stops this timer; without it the
                    // tick would keep firing every second.
                    unsubscribe();
                    tvChangeVciReqCode.setClickable(true);
                    tvChangeVciReqCode.setFocusable(true);
                }
            }
        };
        // Ticks are observed on the main thread, because onNext changes the button text.
        interval.subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 请求套牌
     */
    public void changeVciReqChangeVci() {
        // Sends the typed new VCI, the phone and the SMS code; the stored VCI is replaced only
        // after the server confirms.
        HttpMethods.getServerApi().reqChangeVci(changeVciVci, changeVciPhone, changeVciAuthCode)
                .enqueue(new Callback<ReqResponse<Object>>() {
                    @Override
                    public void onResponse(Call<ReqResponse<Object>> call, Response<ReqResponse<Object>> response) {
                        if (!response.isSuccessful()) {
                            showActiveDialog(getString(R.string.comm_http_req_error), 3);
                            return;
                        }
                        // Success writes the new VCI into the shared ActiveObject and then closes
                        // the activity; a failure shows the server message and keeps the form
                        // open.
                        if (response.body().getCode() == 1) {
                            ToastUtil.show(ObjectUtils.convertToStr(response.body().getMessage(), ""));
                            // 套牌成功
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
     * Calls only finish(), so every success path here closes this activity without starting
     * another one.
     */
    public void routeToMainActivity() {
        finish();
    }


    /**
     * 旧手机验证
     */

    private void verifyOldPhoneAttemptVerify() {
        // Reset errors.
        tvVerifyOldPhone.setError(null);
        // Same order as the other forms: clear the errors, check the code, check the phone, and
        // the focus goes to the last failing field.
        etVerifyOldAuthCode.setError(null);
        // Nothing is sent unless both the code length and the phone regex pass.
        boolean cancel = false;
        View focusView = null;
        // Check for a valid auth_code, if the user entered one.
        if (TextUtils.isEmpty(verifyOldAuthCode)) {
            etVerifyOldAuthCode.setError(getString(R.string.empty_auth_code));
            focusView = etVerifyOldAuthCode;
            cancel = true;
        } else if (!isAuthCodeValid(verifyOldAuthCode)) {
            etVerifyOldAuthCode.setError(getString(R.string.error_invalid_code));
            focusView = etVerifyOldAuthCode;
            cancel = true;
        }
        // Check for a valid phone number.
        if (TextUtils.isEmpty(verifyOldPhone)) {
            tvVerifyOldPhone.setError(getString(R.string.error_field_required));
            focusView = tvVerifyOldPhone;
            cancel = true;
        } else if (!RegexUtils.isChinaPhoneLegal(verifyOldPhone)) {
            tvVerifyOldPhone.setError(getString(R.string.error_invalid_phone));
            focusView = tvVerifyOldPhone;
            cancel = true;
        }
        // On success the server check of the old phone runs; on failure the request is skipped and
        // focus moves to the bad field.
        if (cancel) {
            // There was an error; don't attempt login and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            // 校验手机号
            verifyOldPhoneReqVerifyOldPhone();
        }
    }

    /**
     * Validates the old phone; the countdown starts before the SMS request, and here it is not
     * restarted on failure.
     */
    private void verifyOldPhoneAttmptReqSms() {
        // Reset errors.
        tvVerifyOldPhone.setError(null);
        etVerifyOldAuthCode.setError(null);
        boolean cancel = false;
        View focusView = null;
        // Check for a valid phone number.
        if (TextUtils.isEmpty(verifyOldPhone)) {
            tvVerifyOldPhone.setError(getString(R.string.error_field_required));
            focusView = tvVerifyOldPhone;
            cancel = true;
        } else if (!RegexUtils.isChinaPhoneLegal(verifyOldPhone)) {
            tvVerifyOldPhone.setError(getString(R.string.error_invalid_phone));
            focusView = tvVerifyOldPhone;
            cancel = true;
        }

        // Focus moves to the phone field on error; otherwise the lock starts before the request is
        // enqueued.
        if (cancel) {
            // There was an error; don't attempt login and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            // 倒计时并获取验证码
            verifyOldPhoneResetSendSms();
            // The lock is already in place when this is enqueued, so a pending request cannot be
            // repeated by tapping.
            verifyOldPhonReqSms();
        }
    }

    /**
     * 获取验证码
     */
    public void verifyOldPhonReqSms() {
        // Request-type value 1 is sent with the old phone to the shared reqReplaceSms endpoint.
        final int RESET_SMS = 1;
        if (verifyOldPhone.isEmpty()) {
            return;
        }
        // Keyed by the stored VCI and the phone typed in the form.
        HttpMethods.getServerApi().reqReplaceSms(activeObject.getVci(), verifyOldPhone, RESET_SMS)
                .enqueue(new Callback<ReqResponse<Object>>() {
                    @Override
                    public void onResponse(Call<ReqResponse<Object>> call, Response<ReqResponse<Object>> response) {
                        if (!response.isSuccessful()) {
                            showActiveDialog(getString(R.string.comm_http_req_error), 3);
                            return;
                        }
                        // On success the server's message is prefixed with "" so a null message
                        // shows as "null" instead of failing.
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

    // 获取验证码按钮60秒倒计时
    private void verifyOldPhoneResetSendSms() {
        // 设置button不可用
        setVerifyOldPhoneAuthCodeBt(false);
        // Same timing as the change-VCI countdown: the label runs from 60 down to 0, then resets
        // on the 62nd second.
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
                // The label here is the number followed by a literal seconds suffix, not the
                // string resource used in the change-VCI flow.
                if (60 - aLong >= 0) {
                    tvVerifyOldReqAuthCode.setText(String.valueOf(60 - aLong) + "秒");
                } else {
                    tvVerifyOldReqAuthCode.setText(getString(R.string.comm_bt_req_auth_code));
                    unsubscribe();
                    setVerifyOldPhoneAuthCodeBt(true);
                }
            }
        };
        interval.subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Toggles clickable and focusable together for the old-phone send-code button; it is called
     * with false at the start of the countdown and with true at the end.
     */
    public void setVerifyOldPhoneAuthCodeBt(boolean isEnable) {
        tvVerifyOldReqAuthCode.setClickable(isEnable);
        tvVerifyOldReqAuthCode.setFocusable(isEnable);
    }

    /**
     * 确认旧手机号
     */
    public void verifyOldPhoneReqVerifyOldPhone() {
        // Sends the stored VCI with the old phone and code; a success is what moves the user on to
        // step two.
        HttpMethods.getServerApi().reqUsedPhone(activeObject.getVci(), verifyOldPhone, verifyOldAuthCode)
                .enqueue(new Callback<ReqResponse<Object>>() {
                    @Override
                    public void onResponse(Call<ReqResponse<Object>> call, Response<ReqResponse<Object>> response) {
                        if (!response.isSuccessful()) {
                            showActiveDialog(getString(R.string.comm_http_req_error), 3);
                            return;
                        }
                        // On code 1 the new-phone page replaces this one; any other code shows a
                        // dialog and keeps step one open.
                        if (response.body().getCode() == 1) {
                            ToastUtil.show("" + response.body().getMessage());
                            // The verified old phone stays in verifyOldPhone but is not sent again
                            // in step two.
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


    /**
     * 新建手机号验证
     */

    private void verifyNewPhoneAttemptVerify() {
        // Reset errors.
        tvVerifyNewPhone.setError(null);
        // Same validation as the old-phone step, but on the new-phone fields.
        etVerifyNewPhoneAuthCode.setError(null);
        boolean cancel = false;
        View focusView = null;
        // Check for a valid auth_code, if the user entered one.
        if (TextUtils.isEmpty(verifyNewAuthCode)) {
            etVerifyNewPhoneAuthCode.setError(getString(R.string.empty_auth_code));
            focusView = etVerifyNewPhoneAuthCode;
            cancel = true;
        } else if (!isAuthCodeValid(verifyNewAuthCode)) {
            etVerifyNewPhoneAuthCode.setError(getString(R.string.error_invalid_code));
            focusView = etVerifyNewPhoneAuthCode;
            cancel = true;
        }
        // Check for a valid phone number.
        if (TextUtils.isEmpty(verifyNewPhone)) {
            tvVerifyNewPhone.setError(getString(R.string.error_field_required));
            focusView = tvVerifyNewPhone;
            cancel = true;
        } else if (!RegexUtils.isChinaPhoneLegal(verifyNewPhone)) {
            tvVerifyNewPhone.setError(getString(R.string.error_invalid_phone));
            focusView = tvVerifyNewPhone;
            cancel = true;
        }
        // The new number is saved only after the server request below succeeds, never on local
        // validation alone.
        if (cancel) {
            // There was an error; don't attempt login and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            // 校验手机号
            verifyNewPhoneReqVerifyNewPhone();
        }
    }

    /**
     * Validates the new phone, then locks the button and requests a code for that new number.
     */
    private void verifyNewPhoneAttmpReqSms() {
        // Reset errors.
        tvVerifyNewPhone.setError(null);
        etVerifyNewPhoneAuthCode.setError(null);
        boolean cancel = false;
        View focusView = null;
        // Check for a valid phone number.
        if (TextUtils.isEmpty(verifyNewPhone)) {
            tvVerifyNewPhone.setError(getString(R.string.error_field_required));
            focusView = tvVerifyNewPhone;
            cancel = true;
        } else if (!RegexUtils.isChinaPhoneLegal(verifyNewPhone)) {
            tvVerifyNewPhone.setError(getString(R.string.error_invalid_phone));
            focusView = tvVerifyNewPhone;
            cancel = true;
        }

        // Focus moves to the bad field on error; otherwise the countdown and request run in that
        // order.
        if (cancel) {
            // There was an error; don't attempt login and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            // 倒计时并获取验证码
            verifyNewPhoneResetSendSms();
            // Runs after the lock, as in the other flows where the countdown starts first.
            verifyNewPhoneReqSms();
        }
    }

    // 获取验证码按钮60秒倒计时
    private void verifyNewPhoneResetSendSms() {
        // Disables the send-code button for the whole 61-tick countdown.
        setVerifyNewPhoneAuthCodeBt(false);
        // Overwrites the shared interval field; any earlier timer keeps running until its own
        // unsubscribe.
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
                    tvVerifyNewPhoneReqAuthCode.setText(String.valueOf(60 - aLong) + "秒");
                } else {
                    tvVerifyNewPhoneReqAuthCode.setText(getString(R.string.comm_bt_req_auth_code));
                    unsubscribe();
                    setVerifyNewPhoneAuthCodeBt(true);
                }
            }
        };
        interval.subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Toggles clickable and focusable together for the new-phone send-code button, just like the
     * old-phone helper.
     */
    public void setVerifyNewPhoneAuthCodeBt(boolean isEnable) {
        tvVerifyNewPhoneReqAuthCode.setClickable(isEnable);
        tvVerifyNewPhoneReqAuthCode.setFocusable(isEnable);
    }

    /**
     * 新手机号
     * 获取验证码
     */
    public void verifyNewPhoneReqSms() {
        // Request-type value 2 is sent for the new phone to the same reqReplaceSms endpoint.
        final int RESET_SMS = 2;
        if (verifyNewPhone.isEmpty()) {
            return;
        }
        // Keyed by the stored VCI, while the code goes to the number typed on the new-phone page.
        HttpMethods.getServerApi().reqReplaceSms(activeObject.getVci(), verifyNewPhone, RESET_SMS)
                .enqueue(new Callback<ReqResponse<Object>>() {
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
     * 确认新手机号
     */
    public void verifyNewPhoneReqVerifyNewPhone() {
        // Confirms the new number with its code; the stored phone and the derived code change only
        // when the server returns code 1.
        HttpMethods.getServerApi().reqNewPhone(activeObject.getVci(), verifyNewPhone, verifyNewAuthCode)
                .enqueue(new Callback<ReqResponse<Object>>() {
                    @Override
                    public void onResponse(Call<ReqResponse<Object>> call, Response<ReqResponse<Object>> response) {
                        if (!response.isSuccessful()) {
                            showActiveDialog(getString(R.string.comm_http_req_error), 3);
                            return;
                        }
                        // Code 1 saves the phone, recomputes the code from it and closes the
                        // activity; any other code shows a dialog and stays on the page.
                        if (response.body().getCode() == 1) {
                            ToastUtil.show("" + response.body().getMessage());
                            // The phone is stored before the md5 line so that ActiveObject holds
                            // the new number along with the new hash.
                            activeObject.setUserPhone(verifyNewPhone);
                            // The stored code is the upper-case 32-character MD5 of the VCI
                            // followed by the new phone, the same rule the login flow uses.
                            activeObject.setMd5Code(CharUitls.md5Upper32(activeObject.getVci() + verifyNewPhone));
                            // Closes this activity once the phone change is done.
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


    /**
     * 登录
     */

    private void userLoginAttemptLogin() {
        // Reset errors.
        tvUserLoginPhone.setError(null);
        // Clears the phone and code errors; the VCI field's error is not cleared here.
        etUserLoginAuthCode.setError(null);
        // Checks run in the order code, phone, VCI, so a missing VCI takes the focus whenever it
        // fails along with the others.
        boolean cancel = false;
        View focusView = null;
        // Check for a valid auth_code, if the user entered one.
        if (TextUtils.isEmpty(userLoginAuthcode)) {
            etUserLoginAuthCode.setError(getString(R.string.empty_auth_code));
            focusView = etUserLoginAuthCode;
            cancel = true;
        } else if (!isAuthCodeValid(userLoginAuthcode)) {
            etUserLoginAuthCode.setError(getString(R.string.error_invalid_code));
            focusView = etUserLoginAuthCode;
            cancel = true;
        }
        // Check for a valid phone number.
        if (TextUtils.isEmpty(userLoginPhone)) {
            tvUserLoginPhone.setError(getString(R.string.error_field_required));
            focusView = tvUserLoginPhone;
            cancel = true;
        } else if (!isPhoneValid(userLoginPhone)) {
            tvUserLoginPhone.setError(getString(R.string.error_invalid_phone));
            focusView = tvUserLoginPhone;
            cancel = true;
        }
        // An empty VCI blocks the login, and the error asks the user to connect the device first.
        if (TextUtils.isEmpty(userLoginVci)) {
            etUserLoginVci.setError(getString(R.string.act_setting_connect_tips));
            focusView = etUserLoginVci;
            cancel = true;
        }
        // All three checks must pass before the signed validate request is sent.
        if (cancel) {
            // There was an error; don't attempt login and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            // userLoginReqValidate signs and sends phone, VCI and code together.
            userLoginReqValidate();
        }
    }

    /**
     * Checks the phone and the VCI, but not the code; no countdown starts here, because this flow
     * locks the button only after the server accepts the request.
     */
    private void userLoginAttmptReqSms() {
        // Reset errors.
        tvUserLoginPhone.setError(null);
        etUserLoginAuthCode.setError(null);
        boolean cancel = false;
        View focusView = null;
        // Check for a valid phone number.
        if (TextUtils.isEmpty(userLoginPhone)) {
            tvUserLoginPhone.setError(getString(R.string.error_field_required));
            focusView = tvUserLoginPhone;
            cancel = true;
        } else if (!isPhoneValid(userLoginPhone)) {
            tvUserLoginPhone.setError(getString(R.string.error_invalid_phone));
            focusView = tvUserLoginPhone;
            cancel = true;
        }
        // An empty VCI blocks the code request, because reqSendSms is keyed by the VCI.
        if (TextUtils.isEmpty(userLoginVci)) {
            etUserLoginVci.setError("请先连接设备");
            focusView = etUserLoginVci;
            cancel = true;
        }
        // With no errors the SMS request is sent; on any error focus goes to the last failing
        // field.
        if (cancel) {
            // There was an error; don't attempt login and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            // 获取验证码
            userLoginReqSms();
        }
    }

    /**
     * Delegates to RegexUtils.isChinaPhoneLegal, the same check the other forms call directly.
     */
    private boolean isPhoneValid(String phone) {
        return RegexUtils.isChinaPhoneLegal(phone);
    }

    /**
     * 获取验证码
     */
    public void userLoginReqSms() {
        // Guard for direct callers; the attempt method has already rejected an empty phone.
        if (userLoginPhone.isEmpty()) {
            return;
        }
        // The typed VCI is used, not the stored one, since the login may be binding a new device.
        HttpMethods.getServerApi().reqSendSms(userLoginVci, userLoginPhone)
                .enqueue(new Callback<ReqResponse<Object>>() {
                    @Override
                    public void onResponse(Call<ReqResponse<Object>> call, Response<ReqResponse<Object>> response) {
                        if (!response.isSuccessful()) {
                            showActiveDialog(getString(R.string.comm_http_req_error), 3);
                            return;
                        }
                        // Unlike the other flows, the button is locked only after code 1, so a
                        // failed request leaves it usable at once.
                        if (response.body().getCode() == 1) {
                            ToastUtil.show("" + response.body().getMessage());
                            // The countdown starts from inside the HTTP callback, so its first
                            // label appears one second after the reply arrives.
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

    // 获取验证码按钮60秒倒计时
    private void userLoginResetSendSms() {
        // The button stays locked until tick 61 of the interval below.
        tvUserLoginReqAuthCode.setClickable(false);
        tvUserLoginReqAuthCode.setFocusable(false);
        // Reuses the shared timer fields like the other three flows.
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
                // Shows 60 down to 0, one value per second, with a literal seconds suffix.
                if (60 - aLong >= 0) {
                    tvUserLoginReqAuthCode.setText(String.valueOf(60 - aLong) + "秒");
                } else {
                    // The default label returns on the tick after 0, and the button can be pressed
                    // again.
                    tvUserLoginReqAuthCode.setText(getString(R.string.comm_bt_req_auth_code));
                    unsubscribe();
                    tvUserLoginReqAuthCode.setClickable(true);
                    tvUserLoginReqAuthCode.setFocusable(true);
                }
            }
        };
        interval.subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Sends the signed login request; on success it saves the account into ActiveObject and the
     * config file, then closes the screen, possibly after an information dialog.
     */
    public void userLoginReqValidate() {
        // The epoch seconds, obtained by integer division of the milliseconds by 1000, are signed
        // and sent as this exact string.
        String curret_time = String.valueOf(System.currentTimeMillis() / 1000);
        // The signed text here is time, phone, VCI, then the fixed key, an order that differs from
        // the company request above.
        String codes = CharUitls.toMD5(curret_time + userLoginPhone + userLoginVci + "YOUR_SIGN_KEY");
        // Sends the VCI, phone, code, timestamp and signature together in one validate call.
        HttpMethods.getServerApi().reqValidate(userLoginVci, userLoginPhone, userLoginAuthcode, curret_time, codes)
                .enqueue(new Callback<ReqResponse<ValidateEnt>>() {
                    @Override
                    public void onResponse(Call<ReqResponse<ValidateEnt>> call, Response<ReqResponse<ValidateEnt>> response) {
                        if (!response.isSuccessful()) {
                            showActiveDialog(getString(R.string.comm_http_req_error), 3);
                            return;
                        }
                        // Code 1 toasts the message, or an empty string when the message is null,
                        // and then reads the ValidateEnt data.
                        if (response.body().getCode() == 1) {
                            ToastUtil.show(ObjectUtils.convertToStr(response.body().getMessage(), ""));
                            ValidateEnt validateEnt = response.body().getData();
                            // The account is saved only when the server returns a non-empty time;
                            // without it the login still closes the screen but stores nothing.
                            if (activeObject != null && !TextUtils.isEmpty(validateEnt.getTime())) {
                                activeObject.setUserPhone(userLoginPhone); // 激活后才保存用户手机号
                                activeObject.setVci(userLoginVci); // 激活后才保存用户VCI
                                // Long.parseLong throws NumberFormatException when the time is not
                                // a plain decimal number, and that stops this callback before any
                                // routing.
                                activeObject.setEndUseDate(Long.parseLong(validateEnt.getTime()));

                                // Type 2 is the value that initView and the CHANGE_ACCOUNT title
                                // check to show the switch-account wording.
                                activeObject.setType(2);
                                // 绑定用户手机号
                                activeObject.setMd5Code(CharUitls.md5Upper32(activeObject.getVci() + userLoginPhone));
                                // The activation date is overwritten only when one is returned, so
                                // an earlier value stays otherwise; the product page shows this
                                // value.
                                if (!TextUtils.isEmpty(validateEnt.getActivate_date())) {
                                    activeObject.setActivate_state(validateEnt.getActivate_date());
                                }
                                // 保存数据
                                SharedPreferencesHelper.spMirrorBackupTogether(SettingActivity.this, LinyingConfig.BASE_PATH + "config" + File.separator + "obvefen.xml");
                            }

                            // Logs the response together with the time, the VCI, the phone and the
                            // resulting type.
                            LogUtils.logNet("onResponse=" + response + " validatetime=" + validateEnt.getTime()
                                    + " userLoginVci=" + userLoginVci + " userLoginPhone=" + userLoginPhone + " " + activeObject.getType());
                            // A missing or zero subscribe value shows an information dialog first,
                            // and any click in it closes the activity; any other value closes it
                            // at once.
                            if (ObjectUtils.convertToInt(validateEnt.getSubscribe(), 0) == 0) {
                                // The callback ignores which view was clicked: every id leads to
                                // routeToMainActivity.
                                showDia(new DialogXiuCeWuYouInfo(SettingActivity.this, new DialogXiuCeWuYouInfo.ClickCallback() {
                                    @Override
                                    public void viewClick(int id) {
                                        routeToMainActivity(); // 用户登录成功后
                                    }
                                }));
                            } else {
                                // 用户登录成功
                                routeToMainActivity();
                            }


                        } else {
                            // A server rejection shows its message in a dialog, with an empty
                            // string for null, and keeps the form open for another try.
                            showActiveDialog(ObjectUtils.convertToStr(response.body().getMessage(), ""), 3);
                        }
                    }

                    // On a network failure the generic request-error text is shown in a dialog and
                    // the stack trace is printed.
                    @Override
                    public void onFailure(Call<ReqResponse<ValidateEnt>> call, Throwable t) {
                        showActiveDialog(ObjectUtils.convertToStr(getString(R.string.comm_http_req_error), ""), 3);
                        t.printStackTrace();
                    }
                });
    }

}

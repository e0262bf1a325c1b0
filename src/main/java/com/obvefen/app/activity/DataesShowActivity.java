/*
 * Hosts a diagnosis task run by a remote service and draws whatever screens that service asks for.
 * onStart starts the task and registers DataesCallBack. The service then drives the list through
 * Init, Add and Show callbacks: Init clears mainDatas and sets the mode, Add appends or updates
 * rows, and Show splits the rows into pages and posts a refresh to the main-thread handler. User
 * input goes back to the service through its setters (setMenuValue, setDtcValue, setMenuCtrlValue
 * and others) or as the buttonId returned by the next ActShow. mainDatas, totalList, selectedList,
 * pageDataList, curPage and homeFlag are shared between the callbacks and the click handlers. The
 * inner DataFlow class handles search, saved item groups stored as XML, and CSV recording;
 * ReflashDataAsyncTask writes downloaded flash data.
 */
package com.obvefen.app.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.briravo.entity.ReqResponse;
import com.briravo.utils.MGLog;
import com.briravo.utils.SharedPreferencesHelper;
import com.obvefen.ITaskBinder;
import com.obvefen.ITaskCallback;
import com.obvefen.app.Interface.DiaDismissInfo;
import com.obvefen.app.LinyingApplication;
import com.obvefen.app.LinyingConfig;
import com.obvefen.app.R;
import com.obvefen.app.activity.base.BaseActivity;
import com.obvefen.app.adapter.MainDataAdapter;
import com.obvefen.app.entity.ActiveObject;
import com.obvefen.app.entity.DataLength;
import com.obvefen.app.entity.MainData;
import com.obvefen.app.entity.MainDataLength;
import com.obvefen.app.entity.Model;
import com.obvefen.app.entity.Model.RadioModel;
import com.obvefen.app.entity.Model.TextModel;
import com.obvefen.app.entity.PageMainList;
import com.obvefen.app.entity.reflashFileInfo;
import com.obvefen.app.net.HttpMethods;
import com.obvefen.app.utils.CharUitls;
import com.obvefen.app.utils.ContinueShowOnes;
import com.obvefen.app.utils.DataFlowCsvFile;
import com.obvefen.app.utils.FileUtils;
import com.obvefen.app.utils.HLog;
import com.obvefen.app.utils.LogUtils;
import com.obvefen.app.utils.NetUtils;
import com.obvefen.app.utils.TextWatcherAdapter;
import com.obvefen.app.weight.DialogDelFile;
import com.obvefen.app.weight.DialogFileInput;
import com.obvefen.app.weight.DialogFileOutput;
import com.obvefen.app.weight.DialogImageInfo;
import com.obvefen.app.weight.DialogInfo;
import com.obvefen.app.weight.DialogInput;
import com.obvefen.app.weight.DialogInput2;
import com.obvefen.app.weight.DialogLineChart;
import com.obvefen.app.weight.DialogListSelect;
import com.obvefen.app.weight.DialogListSelectConfirm;
import com.obvefen.app.weight.DialogOpenSettingPage;
import com.obvefen.app.weight.DialogProgress;
import com.obvefen.app.weight.DialogScreenShoot;
import com.obvefen.app.weight.DialogVersion;
import com.obvefen.gui.ComJni;
import com.obvefen.gui.ConnDevices;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.apache.commons.io.output.XmlStreamWriter;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Builds each screen from callback data. mainDatas is the adapter's backing list and holds only
 * the visible page; the full set is kept in totalList and pageDataList.
 */
public class DataesShowActivity extends BaseActivity {
    /**
     * homeFlag values that name the screen being shown. The back button uses them to choose which
     * service setter gets -1; MENUEX and MENUCTRL are the two other values homeFlag can take.
     */
    private static final int setActValue = 6;
    private static final int setCdsSelectValue = 4;
    private static final int setCdsValue = 5;
    private static final int setDtcValue = 2;
    private static final int setMenuValue = 1;
    private static final int setVerValue = 3;
    /**
     * Left-hand bottom bar. setLayoutButton(true) hides it for menu screens and
     * setLayoutButton(false) shows it again for action screens.
     */
    @BindView(R.id.bottom_layout)
    LinearLayout bottom_layout;
    /**
     * Right-hand bottom controls, shown only while setLayoutButton(true) is in effect.
     */
    @BindView(R.id.layout_bottom_right)
    LinearLayout layoutBottomRight;
    @BindView(R.id.re_layout)
    RelativeLayout re_layout;
    /**
     * Container for the search input and the group spinner. CdsSelectShow shows it when the list
     * needs more than one page; MenuShow and CdsInit hide it.
     */
    @BindView(R.id.search_item)
    ViewGroup search_item;
    @BindView(R.id.search_input)
    EditText search_input;
    /**
     * Lists saved item groups. Position 0 is the "select all" entry that refreshList adds before
     * the file names.
     */
    @BindView(R.id.search_groups)
    Spinner search_groups;

    @BindView(R.id.search_create_group)
    View search_create_group;
    @BindView(R.id.search_delete_group)
    View search_delete_group;

    @BindView(R.id.im_status)
    ImageView imStatus;
    /**
     * Holds the prompt text that ActAddPrompt sets on action screens.
     */
    @BindView(R.id.text_value)
    TextView textValue;
    @BindView(R.id.line)
    View viewLine;
    /**
     * The eighth action slot. actReflash labels it from index 7 of lastactAddList, and a click on
     * it makes the next ActShow return 7.
     */
    @BindView(R.id.nemu_back)
    Button menuBack;

    @BindView(R.id.cdsSelect_bt)
    View cdsSelectBt;

    /**
     * Public so that code outside the activity can reach the list through the static
     * dataesShowActivity reference.
     */
    @BindView(R.id.rv_list_one)
    public RecyclerView rvList;
    /**
     * Action buttons 1 to 7. They map to buttonId values 0 to 6 in onClick and to indices 0 to 6
     * of lastactAddList in actReflash.
     */
    @BindView(R.id.button1)
    Button button1;
    @BindView(R.id.button2)
    Button button2;
    @BindView(R.id.button3)
    Button button3;
    @BindView(R.id.button4)
    Button button4;
    @BindView(R.id.button5)
    Button button5;
    @BindView(R.id.button6)
    Button button6;
    @BindView(R.id.button7)
    Button button7;

    @BindView(R.id.layout_button)
    LinearLayout layoutButton;
    /**
     * The "ble" bundle from the launching intent. It supplies selectName, command and filePath.
     */
    private Bundle bundle;
    /**
     * Task id as a hexadecimal string without the "0x" prefix. onStart parses it base 16; it also
     * names the saved-group folder and serves as the preference key for the chosen group.
     */
    private String command;
    /**
     * Grid layout manager. setSpanCount changes its column count: 1 for most screens, nColumns for
     * multi-column fault lists.
     */
    GridLayoutManager linearLayoutManager;
    /**
     * Rows currently bound to the adapter. Callbacks append to it, then dataPage trims it to one
     * page after copying the full list to totalList.
     */
    List<MainData<Model, Model, Model>> mainDatas = new ArrayList<>();
    /**
     * Longest text in each of the three columns. handlerData recomputes it so the adapter can size
     * columns.
     */
    MainDataLength mainDataLength = new MainDataLength();
    MainDataAdapter mainDataAdapter;

    //cdsAdd2List用来存放数据流
    List<MainData<Model, Model, Model>> cdsAdd2List = new ArrayList<>();
    //totalList;当切换分页的时候用来保存全部的数据
    //selectedList;需要切换的数据集
    public boolean cdsAdd2Flag = false;
    /**
     * Real screen size in pixels, set by handleHighScreen before initView. Only the width is
     * passed to the adapter.
     */
    int screenWidth, screenHeidth;
    Dialog dialogSelectFile;
    public DialogInfo dialogInfo;
    DialogProgress dialogProgress;
    DialogFileInput dialogFileInput;
    DialogInput dialogInput;
    DialogFileOutput dialogFileOutput;
    DialogImageInfo dialogImageInfo;
    DialogVersion dialogVersion;
    DialogLineChart dialogLineChart;
    /**
     * Index on the current page of the row last clicked. File, input and message dialogs highlight
     * that row and clear it again; each use is bounds-checked because mainDatas can shrink in the
     * meantime.
     */
    int selcectPosition = 0;
    Context context;
    /**
     * Set to 1 by DtcAdd and VerAdd, and reset to 0 by MenuInit and MenuExInit. While it is
     * nonzero, a row click only moves the highlight and nothing is sent to the service.
     */
    public int ver_Fault = 0;
    /**
     * Running row index. Each Add callback stamps it into the new row's line and then increments
     * it; each Init resets it. CdsAdd2 increments it once per call and CdsShow uses it to count
     * rounds.
     */
    private Integer line = 0;
    /**
     * Which screen is showing. 0 before the first Show callback, so the back button then finishes
     * the activity.
     */
    private int homeFlag = 0;
    /**
     * True from CdsSelectInit until CdsInit. While it is true, a row click adds the row to
     * selectedList or removes it, and nothing is sent to the service.
     */
    private boolean CdsSelectFlag = false;
    /**
     * Set by CdsSelectGetItem once the chosen lines have been handed to the service. CdsAdd1 then
     * updates existing rows instead of creating new ones, and paging first sends setCdsUpdate(0).
     */
    private boolean CdsStreamFlag = false;
    /**
     * Action button pressed since the last ActShow: 0 to 6 for buttons 1 to 7, 7 for menuBack, -2
     * for none. ActShow returns it to the service and then resets it to -2.
     */
    private byte buttonId = -2;
    /**
     * Line numbers of the selected data items, accumulated by CdsSelectGetItem and cleared by each
     * Init that starts a new selection.
     */
    private List<Byte> listTobyte = new ArrayList<>();
    /**
     * Counts Show passes since the last menu. A menu show sets it to 1. ActShow clears the rows
     * only when it is 1 and then increments it, so ActAdd appends rows only while it equals 2 and
     * rewrites rows in place by index on later passes.
     */
    private Integer actionFlag = 1;
    /**
     * Counts ActInit calls since the last menu init. Only the first one switches the bottom area
     * to action mode, so repeated action rounds do not flicker the layout.
     */
    private int ActInitValue = 0;
    /**
     * Extra note: dataPage, dataAddPage and the search code fill it before mainDatas is trimmed to
     * one page. The commit button reads every row from it, so edits on other pages are still sent.
     */
    private List<MainData<Model, Model, Model>> totalList = new ArrayList<>();
    final int MENUEX = 100;
    final int MENUCTRL = 101;
    /**
     * Scratch lists of each row's text length per column. handlerData refills them on every call
     * and takes the maximum of each.
     */
    private List<Integer> name1Length = new ArrayList<>();
    private List<Integer> name2Length = new ArrayList<>();
    private List<Integer> name3Length = new ArrayList<>();

    /**
     * Message codes for the main-thread handler: Reflash notifies the adapter, actReflash redraws
     * the action buttons, and handleData reruns handlerData on the main thread.
     */
    private final int Reflash = 0x01;
    private final int actReflash = 0x02;
    private final int handleData = 0x03;
    /**
     * True from the time ActShow queues actReflash until the handler has drawn the buttons. While
     * it is set, ActShow does not queue another redraw and sends only a data refresh.
     */
    AtomicBoolean ButtonInDraw = new AtomicBoolean(false);
    /**
     * Rows chosen on the data-selection screen, either by click, from a saved group, or as every
     * row in CdsSelectGetItem when nothing was picked. It is the source for pages while values
     * stream in.
     */
    private List<MainData<Model, Model, Model>> selectedList = new ArrayList<>();
    /**
     * Increased by every ActInit and reset to 0 by the menu inits.
     */
    private Integer ActAddButtonLine = 0;
    /**
     * Button labels collected by ActAddButton since the last ActInit. LinkedHashSet keeps them in
     * arrival order and drops repeats.
     */
    private Set<String> actAddList = new LinkedHashSet<>();
    /**
     * Labels the buttons currently show. ActShow compares actAddList against it to decide whether
     * a redraw is needed.
     */
    private List<String> lastactAddList = new ArrayList<>();
    /**
     * Row names of the last menu that was shown. MenuShow keeps the current page when the new
     * menu's names are all in this list.
     */
    private List<String> lastMenuNames = new ArrayList<>();
    /**
     * Kind of screen shown last (Menu, Act, Dtc, Ver or Cds). An Act remembers the page number so
     * that MenuShow can go back to it.
     */
    Page page;
    /**
     * 1-based index of the page shown; pageDataList.get(curPage - 1) is the visible slice.
     */
    private int curPage = 1;
    private int pageTotals;
    /**
     * The current list split into pages of LinyingConfig.pageSizeList rows. Index 0 is page 1.
     */
    List<PageMainList> pageDataList;
    PageMainList pageDatas;
    /**
     * Measured height of re_layout, known only after the first layout pass. Row height is this
     * divided by pageSizeList, for example 1120 / 8 = 140 px, or 1120 / 14 = 80 px in the compact
     * layout.
     */
    private int layoutHeight;
    /**
     * Names and values collected between ListInit and ListShow. ListShow hands both lists to the
     * version dialog.
     */
    private List<String> diaVerNameList = new ArrayList<>();
    private List<String> diaVerValueList = new ArrayList<>();
    public static DataesShowActivity dataesShowActivity;
    AsyncTask<Void, Long, String> execute;
    /**
     * False from onPause until onStart or onResume. handlerData skips the adapter refresh while it
     * is false.
     */
    private boolean dataflag = true;
    /**
     * Snapshot of the rows shown when the chart was opened. CdsShow feeds each row's current value
     * into the open chart.
     */
    LinkedHashSet<MainData<Model, Model, Model>> mainDataChartTemp = new LinkedHashSet<>();
    /**
     * Lets onStart start the task only once per activity instance. It drops from 1 to 0 on the
     * first start, and onDestroy sets it back.
     */
    int loadTime = 1;
    ITaskCallback mCallback = new DataesCallBack();
    /**
     * CSV writer used while DataFlow is recording. startRecording creates the file, CdsShow
     * appends rows and stopRecording saves.
     */
    DataFlowCsvFile csvAccessFile = new DataFlowCsvFile();

    /**
     * Looks the service binder up through ConnDevices on every call instead of caching it, so a
     * restarted service is picked up.
     */
    public ITaskBinder getmService() {
        return ConnDevices.instance(DataesShowActivity.this).getmService();
    }


    /**
     * Posts to the main-thread handler so it can be called from service callbacks. It clears both
     * label lists, hides all eight slots and re-enables them, so the next ActShow sees a change
     * and redraws from scratch.
     */
    private void clearActButtonNow() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                actAddList.clear();
                lastactAddList.clear();

                button1.setVisibility(View.INVISIBLE);
                button2.setVisibility(View.INVISIBLE);
                button3.setVisibility(View.INVISIBLE);
                button4.setVisibility(View.INVISIBLE);
                button5.setVisibility(View.INVISIBLE);
                button6.setVisibility(View.INVISIBLE);
                button7.setVisibility(View.INVISIBLE);
                menuBack.setVisibility(View.INVISIBLE);

                button1.setEnabled(true);
                button2.setEnabled(true);
                button3.setEnabled(true);
                button4.setEnabled(true);
                button5.setEnabled(true);
                button6.setEnabled(true);
                button7.setEnabled(true);
                menuBack.setEnabled(true);

            }
        });
    }

    /**
     * Same clearing as clearActButtonNow, but run 100 ms later on the main thread, and without
     * restoring enabled state. The clicked button stays disabled until actReflash enables the
     * buttons it redraws.
     */
    private void cliearActButtonList() {
        Log.v("ITaskCallback", "清除actAddList ");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                actAddList.clear();
                lastactAddList.clear();

                button1.setVisibility(View.INVISIBLE);
                button2.setVisibility(View.INVISIBLE);
                button3.setVisibility(View.INVISIBLE);
                button4.setVisibility(View.INVISIBLE);
                button5.setVisibility(View.INVISIBLE);
                button6.setVisibility(View.INVISIBLE);
                button7.setVisibility(View.INVISIBLE);
                menuBack.setVisibility(View.INVISIBLE);
            }
        }, 100);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v("ZDEPSREMOTE", "onCreate");
        //输入法窗口不遮挡菜单栏
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Keeps the screen on for the whole diagnosis session; addFlags on the next line sets the
        // same flag again.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        // Every later use of bundle assumes this extra is present; a launch without "ble" fails at
        // the first bundle.getString.
        bundle = getIntent().getBundleExtra("ble");
        context = this;
        // A false or missing "loadso" extra shows a screenshot-style warning with recovery steps;
        // the activity still continues to load.
        if (!getIntent().getExtras().getBoolean("loadso", false)) {
            new DialogScreenShoot(this, "诊断功能暂时没被调用!，" +
                    "尝试以下方法来激活诊断功能\n" +
                    "第一步：退出软件重新启动软件，若无法解决尝试第二步操作\n" +
                    "第二步：退出APP，诊断盒完全断电再上电，重新启动APP即可解决!!!"
            ).show();
        }
        // Static reference through which other code can reach the live activity. It is overwritten
        // by each new instance.
        dataesShowActivity = this;
        setContentView(R.layout.activity_data_three_list);
        mainDataLength = new MainDataLength();
        pageDataList = new ArrayList<>();
        ButterKnife.bind(this);
        // A selectName from the launcher replaces the brand header with that title.
        if (bundle.getString("selectName") != null) {
            hideBrand();
            setTitle(bundle.getString("selectName"));
        }
        // Row height depends on the measured height of re_layout, so initView waits for the first
        // global layout. The listener removes itself first, which makes the setup run once.
        findViewById(R.id.re_layout).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                re_layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                layoutHeight = re_layout.getMeasuredHeight();
                handleHighScreen();
                initView();
            }
        });

        // Normalises the task id. For example " 0x1A2B / Engine " becomes "0x1A2B" through
        // handCommand, then "1A2B" once the two-character prefix is cut, which onStart parses as
        // 6699.
        command = bundle.getString("command").trim();
        command = handCommand(command);
        if (command.length() > 2 && ((command.charAt(0) == '0' && command.charAt(1) == 'X') || command.charAt(1) == 'x'))
            command = command.substring(2);
    }

    @Override
    protected void onPause() {
        // Stops UI refreshes while hidden. Dropping every pending handler message also discards
        // queued button redraws and refreshes; the next Show callback sends new ones.
        super.onPause();
        setDataFlag(false);
        handler.removeCallbacksAndMessages(null);
        if (mainDataAdapter != null) {
            mainDataAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Synchronized because onPause and onStart write the flag on the main thread while handlerData
     * reads it from callback threads.
     */
    private synchronized void setDataFlag(boolean dataflag) {
        this.dataflag = dataflag;
    }

    private synchronized boolean getDataFlag() {
        return this.dataflag;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.v("ZDEPSREMOTE", "onStart");
        // Refreshes resume here. onResume sets the flag again for the case where only pause and
        // resume happen.
        setDataFlag(true);
        if (rvList != null && mainDataAdapter != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // Only the first start after creation launches the task; later starts, such as returning
        // from a file picker, reuse the running task.
        if (loadTime < 1) return;
        loadTime--;
        // Shows the "loading diagnosis" dialog; later service messages reuse it through
        // dialogInfo.
        showDia(dialogInfo = new ContinueShowOnes(this, "正在加载诊断...", (byte) 3, ConnDevices.instance(this)));
        // The remote calls below block and sleep, so they run on the ConnDevices IO queue instead
        // of the main thread.
        ConnDevices.instance(this).runIOTaskQuene(new Runnable() {

            @Override
            public void run() {
                try {
                    // If the remote service cannot be restarted, the task is not started and the
                    // loading dialog stays up.
                    if (!ConnDevices.instance(DataesShowActivity.this).restartRemoteSync(DataesShowActivity.this)) {
                        return;
                    }
                    // Registers the callback before run() so that no early Init or Show callback
                    // is missed.
                    getmService().registerCallback(mCallback);
                    getmService().setCurrentPath(bundle.getString("filePath"));
                    getmService().run(bundle.getString("filePath"));
                    // Waits one second after run() before setting the task id; the service
                    // receives the id only after this pause.
                    SystemClock.sleep(1000);
                    // Parses the normalised command as hexadecimal. A command that is not valid
                    // hex throws here and is only logged below.
                    getmService().setTaskID(Long.parseLong(command, 16));
                    LogUtils.logVci("TASKID:" + command);
                } catch (Throwable e) {
                    Log.v("ZDEPSREMOTE", "" + Log.getStackTraceString(e));
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        setDataFlag(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker gives null data. Nothing is updated, and super is not called in that
        // case either.
        if (data == null) {
            return;
        }
        String path = data.getStringExtra("return_string");
        switch (requestCode) {
            // Request 0 is the file picker opened by the input-file dialog and request 1 the one
            // opened by the output-file dialog; each gets the path from the "return_string" extra.
            case 0: {
                if (path != null) {
                    Log.d("Path: ", path);
                    dialogFileInput.setInputFilePath(path);
                }
            }
            break;
            case 1: {
                if (path != null) {
                    Log.d("Path: ", path);
                    dialogFileOutput.setOutFileFilePath(path);
                }
            }
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void initView() {
        // Runs after layout, so layoutHeight is set. initData must create the adapter before
        // anything calls handlerData, and initSearchBar needs command, which onCreate has already
        // set.
        super.initView();
        showHelp();
        initData();
        dataFlow.initSearchBar();
    }

    /**
     * Keeps the text before the first '/', trimmed. "12AB / Engine" gives "12AB"; a command with
     * no '/' is only trimmed.
     */
    public String handCommand(String command) {
        if (command.indexOf("/") != -1) {
            command = command.substring(0, command.indexOf("/")).trim();
        }
        return command.trim();
    }


    @Override
    public void onBackPressed() {
        // Back is handled like the on-screen back button, so it steps back through the service's
        // screens instead of finishing directly.
        onClick(findViewById(R.id.back));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds from the service and kills it. loadTime and the static page size go back to
        // defaults for the next screen of this kind.
        getBasePersoner().unBindService();
        LinyingApplication.instance.killService();
        loadTime = 1;
        LinyingConfig.pageSizeList = 8;
    }

    /**
     * The adapter learns the column count at once on the calling thread, while the layout
     * manager's span is changed on the main thread. A callback can therefore set it safely.
     */
    private void setSpanCount(final int i) {
        mainDataAdapter.setColumns(i);
        handler.post(new Runnable() {

            @Override
            public void run() {
                linearLayoutManager.setSpanCount(i);
            }
        });
    }

    @Override
    public void initData() {
        // Row height is the list area divided by the rows per page. For example 960 / 8 = 120 px
        // per row.
        mainDataAdapter = new MainDataAdapter(this, R.layout.item_data_layout, mainDatas, layoutHeight / LinyingConfig.pageSizeList);
        mainDataAdapter.setScreenWidth(screenWidth);
        // Any Throwable thrown during layout is caught and dropped, so a failed layout pass leaves
        // the list as it was instead of ending the activity.
        linearLayoutManager = new GridLayoutManager(this, 1) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (Throwable e) {
                }
            }
        };
        rvList.setLayoutManager(linearLayoutManager);
        rvList.setAdapter(mainDataAdapter);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        rvList.setMinimumWidth(width);
        rvList.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mainDataAdapter.setOnItemClickLitener(new MainDataAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // position is an index into the visible page (mainDatas), not into the full list.
                MainData<Model, Model, Model> mainData = mainDatas.get(position);
                Log.v("DateesShowActivity", "onItemClick " + position + " ver_Fault="+ver_Fault+" CdsSelectFlag="+ CdsSelectFlag);
                // Fault and version lists: every highlight is cleared before the check, so the
                // else branch runs and the clicked row becomes the only highlighted row and is
                // appended to selectedList.
                if (ver_Fault != 0) {
                    for (MainData<Model, Model, Model> model : mainDatas) {
                        model.setBgFlag(false);
                    }
                    if (mainData.isBgFlag()) {
                        mainData.setBgFlag(false);
                        selectedList.remove(mainData);
                    } else {
                        mainData.setBgFlag(true);
                        selectedList.add(mainData);
                    }
                    handlerData();
                    return;
                }
                selcectPosition = position;
                // Data-selection screen: the click flips the row in or out of selectedList, and
                // the look, three and four bottom buttons are updated to match.
                if (CdsSelectFlag) {
                    if (mainData.isBgFlag()) {
                        mainData.setBgFlag(false);
                        selectedList.remove(mainData);
                    } else {
                        mainData.setBgFlag(true);
                        selectedList.add(mainData);
                    }
                    showLook(1);
                    hideThreeButton();
                    hideFourButton();
                    handlerData();
                } else {
                    try {
                        getmService().setMenuValue((byte) mainData.getLine());
                    } catch (RemoteException e) {
                        Log.v("DateesShowActivity", "onItemClick " + position + " ", e);
                        e.printStackTrace();
                    }
                }
            }
        });
        rvList.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    /**
     * Called on the main thread, for example by ReflashDataAsyncTask. It reuses the current info
     * dialog when there is one and creates it the first time.
     */
    public void msgShowMessage(final String pszMessage, final byte bMode) {
        if (dialogInfo != null) {
            if (dialogInfo.isShowing()) {
                dialogInfo.setValueData(pszMessage, bMode);
            } else {
                dialogInfo.setValueData(pszMessage, bMode);
                showDia(dialogInfo);
            }
        } else {
            showDia(dialogInfo = new DialogInfo(context, pszMessage, bMode,
                    ConnDevices.instance(context)));
        }
    }

    /**
     * Two-step asynchronous download. The first request returns data that contains a file key, the
     * second downloads the body, and ReflashDataAsyncTask writes it. Every failure path calls
     * setReflashDataDownload("") so the service learns that no file arrived.
     */
    private void reqDataDownload(String pType, String pFileName) {
        HLog.toV("-----reqDataDownload-----");
        // Destination folder on external storage; the async task appends the file name to it.
        String localPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/reflashData/";
        // pType must be a decimal number string; Integer.parseInt throws on anything else.
        HttpMethods.getServerApi().reqReflashData(Integer.parseInt(pType), pFileName).enqueue(new Callback<ReqResponse<Object>>() {
            @Override
            public void onResponse(Call<ReqResponse<Object>> call, Response<ReqResponse<Object>> response) {
                // An HTTP error status returns without telling the service, unlike the other
                // failure paths.
                if (!response.isSuccessful()) {
                    return;
                }
                //请求成功
                if (response.body().getCode() == 1) {
                    HLog.toI(response.body().getData().toString());
                    String str = response.body().getData().toString();
                    // Empty data means the server has no download link. The service gets an empty
                    // path and the user sees an error dialog.
                    if (str.equals("")) {
                        try {
                            ConnDevices.instance(context).getmService().setReflashDataDownload("");
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        showActiveDialog("下载链接不存在", Integer.valueOf(3));
                        return;
                    }
                    // The key is cut from the data's toString form as the text after the first '='
                    // up to the next '}'. For example "{key=ab12}" splits into "{key" and "ab12}",
                    // which gives "ab12".
                    String[] split = str.split("=");
                    String fileKey = split[1].substring(0, split[1].indexOf("}"));

                    HttpMethods.getServerApi().reqReflashDataDownload(fileKey).enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                // The response body is handed to the task, which reads it on a
                                // background thread and reports the local path to the service.
                                execute = new ReflashDataAsyncTask(pType, pFileName, localPath, response, DataesShowActivity.this).execute();
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            try {
                                ConnDevices.instance(context).getmService().setReflashDataDownload("");
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            showActiveDialog(getString(R.string.comm_http_req_error), Integer.valueOf(3));

                        }
                    });
                } else {
                    try {
                        ConnDevices.instance(context).getmService().setReflashDataDownload("");
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ReqResponse<Object>> call, Throwable t) {
                try {
                    ConnDevices.instance(context).getmService().setReflashDataDownload("");
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                showActiveDialog(DataesShowActivity.this.getString(R.string.comm_http_req_error), Integer.valueOf(3));
                t.printStackTrace();
            }
        });


    }

    /**
     * Blocking variant that returns the local path of the chosen file, or "" on any failure. It
     * waits on a monitor for the user's choice, so it must run on a callback thread and not the
     * main thread; every dialog change is posted with runOnUiThread.
     */
    private String reqDataDownload2(final String keyword, final String path) {
        // Without a network connection it shows a dialog and returns "" without calling the
        // server.
        if (!NetUtils.isConnected(this)) {
            //网络异常
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showActiveDialog("当前网络异常,请保持设备网络通畅", Integer.valueOf(3));
                }
            });
            return "";
        }
        Call<ReqResponse<List<reflashFileInfo>>> call = HttpMethods.getServerApi().reqReflashData(path, keyword);
        //显示请求文件列表的进度框
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialogProgress == null) {
                    dialogProgress = new DialogProgress(context);
                }
                dialogProgress.setDes("正在请求文件列表", "");
                showDia(dialogProgress);
            }
        });
        Response<ReqResponse<List<reflashFileInfo>>> execute;
        try {
            // Synchronous Retrofit call on the current thread; an IOException closes the progress
            // dialog and ends with "".
            execute = call.execute();
        } catch (IOException e) {
            runOnUiThread(() -> {
                dialogProgress.dismiss();
                new DialogScreenShoot(this, "当前网络异常,请保持设备网络通畅").show();
            });
            return "";
        }
        if (execute == null || !execute.isSuccessful()) {
            //被拒绝了
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showActiveDialog("请求服务器失败", Integer.valueOf(3));
                    dialogProgress.dismiss();
                }
            });
            return "";
        }
        // A successful response with no entries falls through to the "file not found" dialog at
        // the end.
        if (execute.body() != null && execute.body().getData().size() > 0) {
            //关闭进度框
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialogProgress.dismiss();
                }
            });
            List<reflashFileInfo> data = execute.body().getData();
            // Holds the chosen index. It starts at -1, which means nothing was chosen; only
            // select() changes it.
            final AtomicInteger pos = new AtomicInteger(-1);
            ArrayList<String> datatmp = new ArrayList<>();
            for (int i = 0; i < data.size(); i++) {
                datatmp.add(data.get(i).getFileName());
            }
            //选择文件
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialogSelectFile = new DialogListSelectConfirm(context, "请选择一个刷写文件", datatmp, new DialogListSelectConfirm.onSelected() {

                        @Override
                        public void select(int pos2) {
                            dialogSelectFile.dismiss();
                            // The waiting thread is blocked on this same monitor; notifyAll wakes
                            // it once the index has been stored.
                            synchronized (pos){
                                pos.set(pos2);
                                pos.notifyAll();
                            }
                        }

                        // Delete and cancel only wake the waiting thread. pos stays -1, so the
                        // method returns "".
                        @Override
                        public void delete(int index) {
                            dialogSelectFile.dismiss();
                            synchronized (pos){
                                pos.notifyAll();
                            }
                        }

                        @Override
                        public void cancel() {
                            dialogSelectFile.dismiss();
                            synchronized (pos){
                                pos.notifyAll();
                            }
                        }

                    });
                    showDia(dialogSelectFile);
                }
            });
            // Blocks the calling thread until one of the three dialog callbacks calls notifyAll.
            synchronized (pos){
                try {
                    pos.wait();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            // A negative index means the dialog ended without a selection.
            if(pos.get()<0){
                return "";
            }
            final reflashFileInfo reflashFileInfo = data.get(pos.get());
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialogProgress.setDes("正在下载文件,请稍后", "");
                        showDia(dialogProgress);
                    }
                });
                URL url = new URL(reflashFileInfo.getUrl());
                URLConnection connection = url.openConnection();
                InputStream inputStream = connection.getInputStream();
                String localPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/reflashData/";
                byte[] bytes = new byte[1024];
                // The first chunk is read before the destination file is checked or created; the
                // loop below writes it first.
                int read = inputStream.read(bytes);
                File file = new File(localPath + "/" + reflashFileInfo.getFileName());
                // The server-supplied name must resolve inside reflashData. A name such as
                // "../x.bin" ends with an IOException, which leads to "" below.
                if (!isInsideFolder(new File(localPath), file)) {
                    inputStream.close();
                    throw new IOException("invalid file name: " + reflashFileInfo.getFileName());
                }
                // Creates missing parent folders. An existing file of the same name is overwritten
                // by the FileOutputStream.
                if (!file.exists()) {
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                }
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                // Copies in 1 KB chunks until read returns -1 at end of stream.
                while (read > 0) {
                    fileOutputStream.write(bytes, 0, read);
                    read = inputStream.read(bytes);
                }
                fileOutputStream.close();
                inputStream.close();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialogProgress.dismiss();
                    }
                });
                String absolutePath = file.getAbsolutePath();
                Log.v("ITaskCallback", "ReflashDataDownload2 download ok" + "=" + absolutePath);
                return absolutePath;
            } catch (Throwable e) {
                runOnUiThread(() -> {
                    dialogProgress.dismiss();
                    new DialogScreenShoot(this, "当前网络异常,请保持设备网络通畅").show();
                });
                return "";
            }
        } else {
            //没有搜寻到数据
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showActiveDialog("服务器搜不到此文件 " + path + " " + keyword, Integer.valueOf(3));
                    dialogProgress.dismiss();
                }
            });
            return "";
        }
    }


    /**
     * Compares canonical paths, which resolves "." and ".." segments. The separator is appended to
     * the base so that a sibling such as "/sd/reflashData2/x" is not taken as inside
     * "/sd/reflashData".
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * Chooses the rows for CdsShow when values come by name (CdsAdd2). Equal sizes mean
     * cdsAdd2List was not trimmed, so the page slice is used when paging exists, or else the whole
     * list. A longer cdsAdd2List uses the current page, and a short one is shown whole.
     */
    private void dataAddPageShow() {
        mainDatas.clear();
        if (cdsAdd2List.size() == totalList.size()) {
            if (pageDataList.size() > 0) {
                mainDatas.addAll(pageDataList.get(curPage - 1).getDieseDatas());
            } else {
                mainDatas.addAll(cdsAdd2List);
            }
        } else if (cdsAdd2List.size() > LinyingConfig.pageSizeList) {
            mainDatas.addAll(pageDataList.get(curPage - 1).getDieseDatas());
        } else {
            mainDatas.addAll(cdsAdd2List);
        }
        handlerData();
    }

    /**
     * Chooses the rows for CdsShow when values come by line (CdsAdd1). A full or multi-page
     * selection shows the current page slice; a selection of one page or less is shown whole.
     * Highlights left over from the selection screen are cleared.
     */
    private void dataPageShow() {
        HLog.toV("-----dataPageShow-----");
        mainDatas.clear();
        if (selectedList.size() == totalList.size()) {
            mainDatas.addAll(pageDataList.get(curPage - 1).getDieseDatas());
        } else if (selectedList.size() > LinyingConfig.pageSizeList) {
            mainDatas.addAll(pageDataList.get(curPage - 1).getDieseDatas());
        } else {
            mainDatas.addAll(selectedList);
        }
        for (MainData<Model, Model, Model> model : mainDatas) {
            model.setBgFlag(false);
        }
        handlerData();
        MGLog.i("mainDatas.size" + mainDatas.size());
    }

    /**
     * Splits selectedList into pages and appends the current page to mainDatas, which the caller
     * has already cleared. It runs later on the main thread, so a handlerData called right after
     * it by the caller still sees the list before the page was added.
     */
    public void dataPageSelected() {
        HLog.toV("-----dataPageSelected-----");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (selectedList.size() > LinyingConfig.pageSizeList) {
                    clickAbleNext(true);
                    clickAblePre(false);
                } else {
                    clickAbleNext(false);
                    clickAblePre(false);
                }
                pageDataList.clear();
                int pagesize = LinyingConfig.pageSizeList;
                // Page count rounds up. For example 19 items with 14 per page give 2 pages: items
                // 0 to 13 and 14 to 18.
                pageTotals = (int) Math.ceil(selectedList.size() / (double) pagesize);

                for (int i = 0; i < pageTotals; i++) {
                    pageDatas = new PageMainList();
                    pageDatas.setPage(i);
                    List<MainData<Model, Model, Model>> tmp = new ArrayList<>();
                    tmp.addAll(selectedList.subList(i * pagesize, (i + 1) * pagesize > selectedList.size() ? selectedList.size() : (i + 1) * pagesize));
                    pageDatas.setDieseDatas(tmp);
                    pageDataList.add(pageDatas);
                }
                if (pageDataList.size() > 0) {
                    mainDatas.addAll(pageDataList.get(curPage - 1).getDieseDatas());
                }

            }
        });
    }

    /**
     * Copies the full mainDatas into totalList, sets the page arrows for pageTmpIndex, builds
     * pageDataList, and then cuts mainDatas down to that page's rows. For example, 20 rows with
     * pagesize 8 and page 2 give 3 pages, both arrows enabled, and rows 8 to 15 kept.
     */
    private void dataPage(final int pagesize, final int pageTmpIndex) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                totalList.clear();
                totalList.addAll(mainDatas);
                // Middle page: the page's end lies beyond the first page and before the last row,
                // so both arrows are on.
                if (pageTmpIndex * pagesize > pagesize && pageTmpIndex * pagesize < mainDatas.size()) {
                    clickAbleNext(true);
                    clickAblePre(true);
                } else if (pageTmpIndex == 1) {
                    if (mainDatas.size() > pagesize) {
                        clickAbleNext(true);
                        clickAblePre(false);
                    } else {
                        clickAbleNext(false);
                        clickAblePre(false);

                    }

                } else if (pageTmpIndex * pagesize >= mainDatas.size()) {
                    clickAbleNext(false);
                    clickAblePre(true);
                }
                pageDataList.clear();
                // Page count rounds up. For example 20 rows / 8 gives 3 pages of 8, 8 and 4.
                pageTotals = (int) Math.ceil(mainDatas.size() / (double) pagesize);

                for (int i = 0; i < pageTotals; i++) {
                    pageDatas = new PageMainList();
                    pageDatas.setPage(i);
                    List<MainData<Model, Model, Model>> tmp = new ArrayList<>();
                    tmp.addAll(mainDatas.subList(i * pagesize, (i + 1) * pagesize > mainDatas.size() ? mainDatas.size() : (i + 1) * pagesize));
                    pageDatas.setDieseDatas(tmp);
                    pageDataList.add(pageDatas);
                }
                setCurPage(pageTmpIndex);
                Log.v("dataPage", "mainDatas.size=" + mainDatas.size() + " pageTmpIndex*pagesize=" + (pageTmpIndex - 1) * pagesize + " pageIndex=" + pageTmpIndex);
                if (mainDatas.size() <= pagesize) {
                    Log.v("dataPage", "不需要分页");
                } else {
                    if (pageTmpIndex == 1) {
                        Log.v("dataPage", "留第一页");
                        // First page: drops everything from index pagesize onward.
                        mainDatas.subList(pagesize, mainDatas.size()).clear();
                    } else if (pageTmpIndex > 1 && mainDatas.size() > pageTmpIndex * pagesize) {
                        Log.v("dataPage", "留中间页");
                        // Middle page: drops the rows before this page, and then everything after
                        // the next pagesize rows of what is left.
                        mainDatas.subList(0, (pageTmpIndex - 1) * pagesize).clear();
                        mainDatas.subList(pagesize, mainDatas.size()).clear();
                    } else if (pageTmpIndex > 1 && mainDatas.size() <= (pageTmpIndex) * pagesize) {
                        Log.v("dataPage", "留最后一页");
                        // Last page: drops only the earlier rows, so the 4 rows 16 to 19 of the
                        // 20-row example remain.
                        mainDatas.subList(0, (pageTmpIndex - 1) * pagesize).clear();
                    } else {
                        Log.v("dataPage", "页面起始下标不对 " + pageTmpIndex);
                    }
                }
                handlerData();
            }
        });
    }

    /**
     * Pages the name-keyed data once the first round has finished. totalList gets the full
     * cdsAdd2List, pageDataList gets its slices, and cdsAdd2List itself is cut down to the first
     * page's rows. If everything fits on one page, only the arrows are disabled.
     */
    private void dataAddPage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                totalList.clear();
                totalList.addAll(cdsAdd2List);
                if (cdsAdd2List.size() > LinyingConfig.pageSizeList) {
                    clickAbleNext(true);
                    clickAblePre(false);
                    pageDataList.clear();
                    resetPage();
                    pageTotals = (int) Math.ceil(cdsAdd2List.size() / (double) LinyingConfig.pageSizeList);
                    for (int i = 0; i < pageTotals; i++) {
                        pageDatas = new PageMainList();
                        pageDatas.setPage(i);
                        List<MainData<Model, Model, Model>> tmp = new ArrayList<>();
                        tmp.addAll(cdsAdd2List.subList(i * LinyingConfig.pageSizeList, (i + 1) * LinyingConfig.pageSizeList > cdsAdd2List.size() ? cdsAdd2List.size() : LinyingConfig.pageSizeList * (i + 1)));
                        pageDatas.setDieseDatas(tmp);
                        pageDataList.add(pageDatas);
                    }
                    cdsAdd2List.subList(LinyingConfig.pageSizeList, cdsAdd2List.size()).clear();
                    handlerData();
                } else {
                    clickAbleNext(false);
                    clickAblePre(false);
                }
            }
        });

    }

    /**
     * Single click handler for the bottom bar, the paging arrows and the action buttons;
     * onBackPressed sends the back button here as well.
     */
    @OnClick({R.id.back, R.id.comit, R.id.next, R.id.buttom_three, R.id.buttom_four, R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6, R.id.button7, R.id.nemu_back, R.id.prev, R.id.cdsSelect_bt})
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.comit:
                try {
                    // Editable control menu: sends every row's current value from totalList,
                    // including rows on other pages, each followed by "@*@", together with the
                    // code 127.
                    if (homeFlag == MENUCTRL) {

                        List<String> getselect = new ArrayList<>();
                        for (int i = 0; i < totalList.size(); i++) {
                            getselect.add(totalList.get(i).getName2().getSelect().toString() + "@*@");
                        }
                        String[] valueMentCtrl = getselect.toArray(new String[0]);
                        for (String s : valueMentCtrl) {
                            Log.v("DataesShowActivity", "addselect=" + s);
                        }
                        getmService().setMenuCtrlValue((byte) 127, valueMentCtrl);
                    } else if (homeFlag == MENUEX) {
                        byte[] getselect = new byte[totalList.size()];
                        for (int i = 0; i < totalList.size(); i++) {
                            getselect[i] = totalList.get(i).getName2().getSelect().toString().getBytes()[0];
                        }
                        for (byte b : getselect) {
                            Log.v("DataesShowActivity", "addselect=" + b);
                        }

                        getmService().setMenuExValue((byte) 127, getselect);
                    }


                } catch (RemoteException e) {
                }
                break;
            // Like the numbered buttons: disables itself, clears the labels after 100 ms, and
            // leaves 7 for the next ActShow to return.
            case R.id.nemu_back:
                menuBack.setEnabled(false);
                cliearActButtonList();
                buttonId = 0x07;
                break;
            case R.id.back:
                // Leaving any screen goes back to 8 rows per page and resizes rows to match,
                // undoing the compact 14-row layout.
                LinyingConfig.pageSizeList = 8;
                mainDataAdapter.setLayoutHeight(layoutHeight / LinyingConfig.pageSizeList);
                try {
                    // Tells the service to step back from the current screen by sending -1 to the
                    // setter for homeFlag. With no screen yet (homeFlag 0) the activity simply
                    // finishes.
                    switch (homeFlag) {
                        case setMenuValue:
                            getmService().setMenuValue((byte) -1);
                            break;
                        case setDtcValue:
                            getmService().setDtcValue((byte) -1);
                            break;
                        case setVerValue:
                            getmService().setVerValue((byte) -1);
                            break;
                        case setCdsSelectValue:
                            // Choosing group 0 first restores the full item list, highlights and
                            // search, so the next selection screen starts clean.
                            dataFlow.onSelected(0);
                            getmService().setCdsSelectValue((byte) -1);
                            hideThreeButton();
                            hideFourButton();
                            break;
                        case setCdsValue:
                            getmService().setCdsValue((byte) -1);
                            // Leaving the live data screen ends any running CSV recording and
                            // saves it.
                            if (dataFlow.isRecording()) {
                                dataFlow.stopRecording();
                                hideFourButton();
                            }
                            break;
                        case setActValue:
                            getmService().setActValue((byte) -1);
                            break;
                        case MENUCTRL:
                            setComitInvisible();
                            getmService().setMenuCtrlValue((byte) -1, new String[0]);
                            break;
                        case MENUEX:
                            setComitInvisible();
                            getmService().setMenuExValue((byte) -1, new byte[0]);
                            break;
                        default:
                            finish();
                            break;
                    }
                    Log.v("ONCLICK", "homeFlag=" + homeFlag);
                } catch (RemoteException e) {
                    Log.v("ONCLICK", "homeFlag=" + homeFlag, e);
                    e.printStackTrace();
                }
                break;
            // Toggles recording. Stopping happens at once; starting first asks for confirmation in
            // a dialog.
            case R.id.buttom_three:
                if (dataFlow.isRecording()) {
                    dataFlow.stopRecording();
                } else {
                    try {

                        new DialogOpenSettingPage(this, "本次保存将使用实时采样保存,采样保存期间请勿进行其他操作!如果需要停止采样，请点击【停止】按钮，是否开始采样保存?", new DialogOpenSettingPage.CallBack() {
                            @Override
                            public void onOk(Dialog dia) {
                                dataFlow.startRecording();
                                dia.dismiss();
                            }

                            @Override
                            public void onCancel(Dialog dia) {
                                dia.dismiss();
                            }
                        }).show();
                    } catch (Throwable e) {
                        Log.v("ONCLICK", "", e);
                    }
                }
                break;
            // Switches to the compact layout of 14 rows per page and rebuilds pages from the
            // selection, then sends -3 through setDtcValue. With nothing selected, every row of
            // the current pages becomes the selection.
            case R.id.buttom_four:
                dataFlow.reSetList();
                view.setVisibility(View.INVISIBLE);
                LinyingConfig.pageSizeList = 14;
                mainDataAdapter.setLayoutHeight(layoutHeight / LinyingConfig.pageSizeList);
                resetPage();
                if (selectedList.size() == 0) {
                    for (PageMainList data : pageDataList) {
                        selectedList.addAll(data.getDieseDatas());
                    }
                }
                mainDatas.clear();
                dataPageSelected();
                handlerData();
                try {
                    getmService().setDtcValue((byte) -3);
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                }
                // After resetPage curPage is 1 here, so only the next arrow is enabled, even when
                // all rows fit on one page.
                if (curPage == 1) {
                    clickAbleNext(true);
                    clickAblePre(false);
                } else {
                    clickAbleNext(true);
                    clickAblePre(true);
                }
                break;
            case R.id.cdsSelect_bt:
                // getIndexTwoBtnState picks the action: state 1 clears the search and group state
                // and sends -3, state 2 opens a line chart of the rows now on screen.
                if (getIndexTwoBtnState() == 1) {
                    dataFlow.reSetList();
                    hideFourButton();
                    try {
                        resetPage();
                        getmService().setDtcValue((byte) -3);
                    } catch (RemoteException ex) {
                        ex.printStackTrace();
                    }
                } else if (getIndexTwoBtnState() == 2) {
                    // The chart keeps this snapshot of row objects; CdsShow later reads their
                    // current values and adds them as new chart points.
                    mainDataChartTemp.clear();
                    for (MainData<Model, Model, Model> data : mainDatas) {
                        mainDataChartTemp.add(data);
                    }
                    dialogLineChart = new DialogLineChart(this, mainDataChartTemp);
                    dialogLineChart.show();
                }
                break;
            // Each action button disables itself so it cannot be pressed twice, schedules the
            // labels to clear, and stores its index for the next ActShow to return.
            case R.id.button1:
                button1.setEnabled(false);
                cliearActButtonList();
                buttonId = 0x00;
                break;
            case R.id.button2:
                button2.setEnabled(false);
                cliearActButtonList();
                buttonId = 0x01;
                break;
            case R.id.button3:
                button3.setEnabled(false);
                cliearActButtonList();
                buttonId = 0x02;
                break;
            case R.id.button4:
                button4.setEnabled(false);
                cliearActButtonList();
                buttonId = 0x03;
                break;
            case R.id.button5:
                button5.setEnabled(false);
                cliearActButtonList();
                buttonId = 0x04;
                break;
            case R.id.button6:
                button6.setEnabled(false);
                cliearActButtonList();
                buttonId = 0x05;
                break;
            case R.id.button7:
                button7.setEnabled(false);
                cliearActButtonList();
                buttonId = 0x06;
                break;

            case R.id.next:
                // No-op on the last page. While values are streaming, setCdsUpdate(0) is sent
                // before the page changes.
                if (curPage >= pageTotals) {
                    return;
                } else {
                    if (CdsStreamFlag) {
                        try {

                            getmService().setCdsUpdate((byte) 0);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    curPage++;

                    mainDatas.clear();
                    // pageDataList is 0-based while curPage is 1-based, hence curPage - 1.
                    mainDatas.addAll(pageDataList.get(curPage - 1).getDieseDatas());
                    handlerData();
                    if (curPage >= pageTotals) {
                        clickAbleNext(false);
                        clickAblePre(true);
                    } else {
                        clickAbleNext(true);
                        clickAblePre(true);
                    }
                }
                break;
            case R.id.prev:
                // No-op on the first page. Otherwise it mirrors next: moves back one page and sets
                // the arrows for the new position.
                if (curPage <= 1) {
                    return;
                } else {
                    if (CdsStreamFlag) {
                        try {
                            getmService().setCdsUpdate((byte) 0);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    curPage--;
                    mainDatas.clear();
                    mainDatas.addAll(pageDataList.get(curPage - 1).getDieseDatas());
                    handlerData();
                    if (curPage == 1) {
                        clickAbleNext(true);
                        clickAblePre(false);
                    } else {
                        clickAbleNext(true);
                        clickAblePre(true);
                    }
                }
                break;
        }
        Log.v("ONCLICK", "click=" + buttonId);

    }

    /**
     * Switches the bottom area. true is menu mode (right-hand controls, no prompt, all action
     * buttons hidden); false is action mode (prompt text, divider line and button row shown).
     * Posted, so it can be called from callbacks.
     */
    public void setLayoutButton(final boolean flag) {
        Log.v("DataesShowActivity", "setLayoutButton=" + flag);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (flag) {
                    bottom_layout.setVisibility(View.GONE);
                    layoutBottomRight.setVisibility(View.VISIBLE);
                    textValue.setVisibility(View.GONE);
                    viewLine.setVisibility(View.GONE);
                    layoutButton.setVisibility(View.INVISIBLE);
                    button1.setVisibility(View.INVISIBLE);
                    button2.setVisibility(View.INVISIBLE);
                    button3.setVisibility(View.INVISIBLE);
                    button4.setVisibility(View.INVISIBLE);
                    button5.setVisibility(View.INVISIBLE);
                    button6.setVisibility(View.INVISIBLE);
                    button7.setVisibility(View.INVISIBLE);
                    menuBack.setVisibility(View.INVISIBLE);
                } else {
                    layoutBottomRight.setVisibility(View.INVISIBLE);
                    textValue.setVisibility(View.VISIBLE);
                    viewLine.setVisibility(View.VISIBLE);
                    bottom_layout.setVisibility(View.VISIBLE);
                    layoutButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Dismisses whichever dialogs are showing. Closing an input, file-input or file-output dialog
     * also clears the highlight that was set on the clicked row when it opened.
     */
    public void hideDialog() {
        if (dialogInfo != null && dialogInfo.isShowing()) {
            dialogInfo.dismiss();
        }
        if (dialogProgress != null && dialogProgress.isShowing()) {
            dialogProgress.dismiss();
        }
        if (dialogFileInput != null && dialogFileInput.isShowing()) {
            if (selcectPosition < mainDatas.size()) mainDatas.get(selcectPosition).setBgFlag(false);
            dialogFileInput.dismiss();
        }
        if (dialogInput != null && dialogInput.isShowing()) {
            if (selcectPosition < mainDatas.size()) mainDatas.get(selcectPosition).setBgFlag(false);
            dialogInput.dismiss();
        }
        if (dialogFileOutput != null && dialogFileOutput.isShowing()) {
            if (selcectPosition < mainDatas.size()) mainDatas.get(selcectPosition).setBgFlag(false);
            dialogFileOutput.dismiss();
        }
        if (dialogImageInfo != null && dialogImageInfo.isShowing()) {
            dialogImageInfo.dismiss();
        }
        if (dialogVersion != null && dialogVersion.isShowing()) {
            dialogVersion.dismiss();
        }
    }

    /**
     * Tells whether a row with the given name already exists. Names are compared after trimming
     * both sides, so "RPM " matches "RPM".
     */
    public boolean isExitAdd2(List<MainData<Model, Model, Model>> tmpCdsAdd2List, String szCdsName) {
        HLog.toV("-----isExitAdd2-----");
        if (tmpCdsAdd2List.size() <= 0) {
            return false;
        }
        for (MainData data : tmpCdsAdd2List) {
            if (data.getName1().getSelect().toString().trim().equals(szCdsName.trim().toString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Recomputes the longest text per column over the visible rows, then asks the main thread to
     * refresh the adapter. The synchronized block keeps concurrent calls from the main thread and
     * from callbacks from mixing their length lists.
     */
    public void handlerData() {
        synchronized (this) {
            if (name1Length != null) {
                name1Length.clear();
            }
            if (name2Length != null) {
                name2Length.clear();
            }
            if (name3Length != null) {
                name3Length.clear();
            }
            // Each row counts its select text length per column, with 0 for a missing column. For
            // example rows ("RPM","850") and ("Speed",null) give maxima 5, 3 and 0.
            for (int i = 0; i < mainDatas.size(); i++) {
                MainData data = mainDatas.get(i);
                if (data.getName1() != null) {
                    name1Length.add(data.getName1().getSelect().length());
                } else {
                    name1Length.add(0);
                }
                if (data.getName2() != null) {
                    name2Length.add(data.getName2().getSelect().length());
                } else {
                    name2Length.add(0);
                }
                if (data.getName3() != null) {
                    name3Length.add(data.getName3().getSelect().length());
                } else {
                    name3Length.add(0);
                }
            }
            if (name1Length != null && name1Length.size() > 0) {
                mainDataLength.setName1Length(Collections.max(name1Length));
            }
            if (name2Length != null && name2Length.size() > 0) {
                mainDataLength.setName2Length(Collections.max(name2Length));
            }
            if (name3Length != null && name3Length.size() > 0) {
                mainDataLength.setName3Length(Collections.max(name3Length));
            }
            mainDataAdapter.setMainDataLength(mainDataLength);
            mainDataAdapter.setMainDataSize(mainDatas.size());
        }
        // While paused the column lengths are still updated, but no refresh is posted.
        if (!getDataFlag()) {
            Log.v("MENU", "发送刷新MENU消息失败");
            return;
        }
        Log.v("MENU", "发送刷新MENU消息");
        handler.sendEmptyMessage(Reflash);
    }

    /**
     * Bound to the main looper, so the UI work sent from callback threads happens on the main
     * thread.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Reflash:
                    Log.v("MENU", "刷新MENU");
                    mainDataAdapter.notifyDataSetChanged();
                    break;
                // Draws the labels saved by ActShow. An empty list only releases ButtonInDraw.
                case actReflash:
                    if (lastactAddList.size() <= 0) {
                        ButtonInDraw.set(false);
                        break;
                    }
                    // Eight slots: index 0 to 6 map to button1 to button7 and index 7 to menuBack.
                    // Slots past the end of the list are hidden, so 3 labels show buttons 1 to 3
                    // and hide the other five; an empty label leaves its slot as it was.
                    for (int i = 0; i < 8; i++) {
                        if (lastactAddList.size() > i) {
                            String label = lastactAddList.get(i);
                            if (TextUtils.isEmpty(label)) {
                                continue;
                            }
                            switch (i) {
                                case 0:
                                    button1.setVisibility(View.VISIBLE);
                                    button1.setEnabled(true);
                                    button1.setText(label);
                                    break;
                                case 1:
                                    button2.setVisibility(View.VISIBLE);
                                    button2.setEnabled(true);
                                    button2.setText(label);
                                    break;
                                case 2:
                                    button3.setVisibility(View.VISIBLE);
                                    button3.setEnabled(true);
                                    button3.setText(label);
                                    break;
                                case 3:
                                    button4.setVisibility(View.VISIBLE);
                                    button4.setEnabled(true);
                                    button4.setText(label);
                                    break;
                                case 4:
                                    button5.setVisibility(View.VISIBLE);
                                    button5.setEnabled(true);
                                    button5.setText(label);
                                    break;
                                case 5:
                                    button6.setVisibility(View.VISIBLE);
                                    button6.setEnabled(true);
                                    button6.setText(label);
                                    break;
                                case 6:
                                    button7.setVisibility(View.VISIBLE);
                                    button7.setEnabled(true);
                                    button7.setText(label);
                                    break;
                                case 7:
                                    menuBack.setVisibility(View.VISIBLE);
                                    menuBack.setEnabled(true);
                                    menuBack.setText(label);
                                    break;
                            }
                        } else {
                            switch (i) {
                                case 0:
                                    button1.setVisibility(View.INVISIBLE);
                                    break;
                                case 1:
                                    button2.setVisibility(View.INVISIBLE);
                                    break;
                                case 2:
                                    button3.setVisibility(View.INVISIBLE);
                                    break;
                                case 3:
                                    button4.setVisibility(View.INVISIBLE);
                                    break;
                                case 4:
                                    button5.setVisibility(View.INVISIBLE);
                                    break;
                                case 5:
                                    button6.setVisibility(View.INVISIBLE);
                                    break;
                                case 6:
                                    button7.setVisibility(View.INVISIBLE);
                                    break;
                                case 7:
                                    menuBack.setVisibility(View.INVISIBLE);
                                    break;
                            }

                        }
                    }
                    // Releases the draw guard so the next changed label set can queue another
                    // redraw, then refreshes the rows shown with the buttons.
                    ButtonInDraw.set(false);
                    handlerData();
                    Log.v("MENU", "刷新底部按钮" + actAddList.size() + " ");
                    break;
                case handleData:
                    handlerData();
                    break;
            }

        }
    };


    /**
     * getRealMetrics includes the system bars, so these are the full panel size, not the app
     * window.
     */
    public void handleHighScreen() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeidth = metrics.heightPixels;
    }

    /**
     * Keeps the part after the last backslash. A path without "obvefen" is resolved under the
     * task's bmp folder; for example "C:\img\a.bmp" becomes filePath + "/bmp/a.bmp".
     */
    public String handleImagePath(String szPath) {
        String imagePath = szPath.substring(szPath.lastIndexOf("\\") + 1, szPath.length());
        if (szPath.indexOf("obvefen") == -1) {
            imagePath = bundle.getString("filePath") + File.separator + "bmp" + File.separator + imagePath;
        }
        return imagePath;
    }

    /**
     * Marks the kind of screen shown last. Only Act uses pageIndex, to carry the menu page across
     * an action screen.
     */
    abstract class Page {
        int pageIndex;
    }

    /**
     * Page numbers start at 1; this is the page that new or filtered lists open on.
     */
    void resetPage() {
        setCurPage(1);
    }


    void setCurPage(int pageIndex) {
        curPage = pageIndex;
    }

    int getCurPage() {
        return curPage;
    }

    class Menu extends Page {
        public Menu() {
        }
    }

    class Act extends Page {
    }

    class Dtc extends Page {
    }

    class Ver extends Page {
    }

    class Cds extends Page {
    }

    /**
     * Receives the service's calls. Screens are built as Init, one or more Add calls, then Show.
     * Add callbacks change mainDatas directly, while dialogs and views are changed only through
     * runOnUiThread or the handler.
     */
    class DataesCallBack extends ITaskCallback.Stub {
        @Override
        public void MsgReflashProgress(final String msg) throws RemoteException {
            // Reuses one progress dialog. When it is not already visible, the other dialogs are
            // closed first so only the progress is shown.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (dialogProgress == null) {
                        dialogProgress = new DialogProgress(context);
                    }
                    dialogProgress.setDes(msg, "");
                    if (!dialogProgress.isShowing()) {
                        hideDialog();
                        showDia(dialogProgress);
                    }
                }
            });
        }

        @Override
        public void FileParam(String szP, String szV, String szHP, String szMemo) throws RemoteException {
            Log.v("NeedSupport", "FileParam " + szP + " " + szHP + " " + szMemo);
        }

        /**
         * Uploads a finished file with its name, MD5 and the connected device's serial number.
         * Returns 118 when the local file is missing or the upload fails, and 127 when it succeeds
         * or when offline, in which case the file is queued with saveFile2Upload.
         */
        @Override
        public byte FileHandleFinish2(String szLocalPath, String szFilePath) {
            Log.v("NeedSupport", "FileHandleFinish2 " + szLocalPath + " " + szFilePath);
            File f = new File(new String(szLocalPath));
            if (!f.exists()) {
                Log.v("NeedSupport", "file not exist " + szLocalPath + " " + szFilePath);
                return (byte) 118;
            }
            if (!NetUtils.isConnected(DataesShowActivity.this)) {
                saveFile2Upload(f, szFilePath);
                return 127;
            }
            String vin = ConnDevices.instance(DataesShowActivity.this).getNowSerialNo();
            String md5 = FileUtils.getFileMd5(f);

            RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), f);
            MultipartBody.Part body = MultipartBody.Part.createFormData("file", f.getName(), requestFile);
            RequestBody vinBody = RequestBody.create(MediaType.parse("text/plain"), vin);
            RequestBody needSupportName = RequestBody.create(MediaType.parse("text/plain"), szFilePath);
            RequestBody md5body = RequestBody.create(MediaType.parse("text/plain"), md5);
            Call<ReqResponse<Object>> call = HttpMethods.getServerApi().reqUploadFlashFile(needSupportName, body, md5body, vinBody);
            try {
                // Synchronous upload on the calling thread. A non-1 code or an HTTP error queues
                // the file for later and falls through to 118.
                Response<ReqResponse<Object>> execute = call.execute();
                if (execute.isSuccessful()) {
                    ReqResponse<Object> respons = execute.body();
                    if (respons.getCode() == 1) {
                        Log.v("NeedSupport", "up load finish " + md5 + " " + vin + " " + szLocalPath + " " + szFilePath + " " + respons.getMessage());
                        return 127;
                    } else {
                        saveFile2Upload(f, szFilePath);
                        Log.v("NeedSupport", "up load fail " + execute.body());
                    }
                } else {
                    saveFile2Upload(f, szFilePath);
                }
            } catch (IOException e) {
            }
            Log.v("NeedSupport", "up load fail " + szLocalPath + " " + szFilePath);
            return 118;
        }

        @Override
        public boolean FileHandleFinish(int finishtmpFlag, String szPath) throws RemoteException {
            Log.v("NeedSupport", "FileHandleFinish " + finishtmpFlag + " " + szPath);
            return true;
        }

        /**
         * Returns false when the file already exists or cannot be created; a missing parent folder
         * is not created.
         */
        @Override
        public boolean CreateFileByPath(String szPath) throws RemoteException {
            HLog.toV("-----CreateFileByPath-----");
            Log.v("NeedSupport", "CreateFileByPath " + szPath);
            File mFile = new File(szPath);
            boolean b = false;
            try {
                b = mFile.createNewFile();
            } catch (IOException e) {
            }
            return b;
        }

        @Override
        public boolean GetLowerMachineInformationInit(int nType) throws RemoteException {
            HLog.toV("-----GetLowerMachineInformationInit-----");
            Log.v("NeedSupport", "GetLowerMachineInformationInit " + nType);
            return true;
        }

        /**
         * Starts the asynchronous download and returns false at once. The local path reaches the
         * service later through setReflashDataDownload; szLocalPath is only logged.
         */
        @Override
        public boolean ReflashDataDownload(String pType, String pFileName, String szLocalPath) throws RemoteException {
            HLog.toV("-----ReflashDataDownload-----");
            HLog.toI("ReflashDataDownload " + pType + " " + pFileName + " 位置" + szLocalPath);
            reqDataDownload(pType, pFileName);
            return false;
        }

        /**
         * Blocks until the user has chosen a file and it has been downloaded, then returns its
         * path, or "" on any failure.
         */
        @Override
        public String ReflashDataDownload2(String ketword, String path) throws RemoteException {
            Log.v("ITaskCallback", "ReflashDataDownload2 " + ketword + " " + path);
            return reqDataDownload2(ketword, path);
        }

        @Override
        public void MsgTitleText(String pszTitleText) throws RemoteException {
            Log.v("ITaskCallback", "MsgTitleText " + pszTitleText);
            setTitle(pszTitleText);
        }

        @Override
        public void MsgTitleText1(int dwTaskId) throws RemoteException {
            Log.v("ITaskCallback", "MsgTitleText1 " + dwTaskId);
            setTitle(dwTaskId + "");
        }

        @Override
        public void MsgTitleText2(int dwTaskId) throws RemoteException {
            Log.v("ITaskCallback", "MsgTitleText2 " + dwTaskId);
            setTitle(dwTaskId + "");
        }

        /**
         * The colour argument is logged but not used; the message is shown as in the two-argument
         * version.
         */
        @Override
        public byte MsgShowMessage(String pszMessage, byte bMode, long dwColor) throws RemoteException {
            Log.v("ITaskCallback", "MsgShowMessage " + pszMessage + " " + dwColor + " " + bMode + " " + dwColor);
            return MsgShowMessage(pszMessage, bMode);
        }

        /**
         * Starts an extended menu. It resets every mode flag and the action state, labels the
         * commit button, and switches to menu mode with a single column.
         */
        @Override
        public boolean MenuExInit(int nMenuNum) throws RemoteException {
            HLog.toV("-----MenuExInit-----");
            setComitInfo("执行", R.drawable.zhixing);
            homeFlag = MENUEX;
            setSpanCount(1);
            Log.v("ITaskCallback", "MenuExInit " + nMenuNum);
            ver_Fault = 0;
            buttonId = -2;
            CdsSelectFlag = false;
            listTobyte.clear();
            CdsStreamFlag = false;
            mainDatas.clear();
            line = 0;
            ActInitValue = 0;
            setLayoutButton(true);
            ActAddButtonLine = 0;
            actAddList.clear();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cdsSelectBt.setVisibility(View.GONE);
                }
            });
            return false;
        }

        @Override
        public boolean MenuExAdd(String[] vecpszMenu, long nType) throws RemoteException {
            HLog.toV("-----MenuExAdd-----");
            for (String s : vecpszMenu) {
                Log.v("ITaskCallback", "MenuExAdd " + s);
            }
            Log.v("ITaskCallback", "MenuExAdd " + nType + " " + vecpszMenu.length);

            // Type 1 adds a labelled row stamped with the next line number. Type 2 gives the row
            // added last a list of options; if the row has no control yet, a radio model with
            // value "1" is created first.
            if (nType == 0x01) {
                MainData data = new MainData();
                data.setDataLength(DataLength.TEXT_COMBOX);
                TextModel model = new Model.TextModel();
                model.setSelect(new SpannableString(vecpszMenu[0]));
                data.setName1(model);
                data.setLine(line);
                ++line;
                mainDatas.add(data);
            } else if (nType == 0x02) {
                if (line > 0) {
                    MainData data = mainDatas.get(line - 1);
                    if (data != null) {
                        Model name2 = data.getName2();
                        if (name2 == null) {
                            RadioModel model = new Model.RadioModel();
                            model.setSelect(new SpannableString("1"));
                            data.setName2(model);
                        }
                        name2 = data.getName2();
                        name2.setData(vecpszMenu);
                    }
                }
            }
            return false;
        }

        /**
         * actionFlag 1 makes the next ActShow clear the rows. All rows are copied to totalList so
         * that commit sends every row.
         */
        @Override
        public boolean MenuExShow() throws RemoteException {
            actionFlag = 0x01;
            dataPage(LinyingConfig.pageSizeList, 1);
            actAddList.clear();
            Log.v("MENU", "MenuShow  " + mainDatas.size());
            page = new Menu();
            return false;
        }

        /**
         * Starts a control menu whose rows are edited in place and sent together with the commit
         * button, labelled for calibration.
         */
        @Override
        public boolean MenuCtrlInit() throws RemoteException {
            HLog.toV("-----MenuCtrlInit-----");
            homeFlag = MENUCTRL;
            setComitInfo("标定", R.drawable.biaoding);
            setSpanCount(1);
            mainDatas.clear();
            return false;
        }

        @Override
        public boolean MenuCtrlAdd(String pszMenu, long nCtrlFlag) throws RemoteException {
            HLog.toV("-----MenuCtrlAdd-----");
            Log.v("ITaskCallback", "MenuCtrlAdd " + pszMenu + " " + nCtrlFlag);
            MainData data = new MainData();
            TextModel model = new Model.TextModel();
            model.setSelect(new SpannableString(pszMenu));
            data.setName1(model);
            mainDatas.add(data);
            return false;
        }

        /**
         * Adds the control of row nRow, which must be a row already added by MenuCtrlAdd. A text
         * control gets the first string as its value, an input control gets it as data, and the
         * other controls get the whole array. The type also chooses the row layout; other type
         * numbers keep the row's previous layout.
         */
        @Override
        public boolean MenuCtrlAdd1(long nRow, long nColumn, long nCtrlType, long[] vecColumnWidthRatio, String[] vecShowText, long nCtrlFlag) throws RemoteException {
            HLog.toV("-----MenuCtrlAdd1-----");
            for (String s : vecShowText) {
                Log.v("ITaskCallback", "MenuCtrlAdd1 " + nRow + " " + nColumn + " " + nCtrlType + " " + nCtrlFlag + " " + s);
            }
            for (long l : vecColumnWidthRatio) {
                Log.v("ITaskCallback", "MenuCtrlAdd1 " + nRow + " " + nColumn + " " + nCtrlType + " " + nCtrlFlag + " " + l);
            }
            MainData<Model, Model, Model> data = mainDatas.get((int) nRow);
            if (data != null) {
                Model model = Model.produce((int) nCtrlType);
                String text = vecShowText.length > 0 ? vecShowText[0] : "";
                if (model instanceof TextModel) {
                    model.setSelect(new SpannableString(text));
                } else if (model instanceof Model.TnputTextModel) {
                    model.setData(text);
                } else {
                    model.setData(vecShowText);
                }
                data.setName2(model);

                if (nCtrlType == 1) {//label：标签，uPosY列为表格中的名称
                    data.setDataLength(DataLength.TEXT_BUTTON);
                } else if (nCtrlType == 2) {//RadioBox:单选按钮
                    data.setDataLength(DataLength.TEXT_RADIO2);
                } else if (nCtrlType == 5) {//ComboBox:下拉列表框
                    data.setDataLength(DataLength.TEXT_COMBOX);
                } else if (nCtrlType == 6) {//TextBox:单行输入框
                    data.setDataLength(DataLength.INPUT_TEXT);
                } else if (nCtrlType == 7) {//TextBoxExSend:单行输入框带发送按钮
                    data.setDataLength(DataLength.TEXT_INPUT_TEXT);
                } else if (nCtrlType == 8) {//TextFileBtn:文件输入框
                    data.setDataLength(DataLength.TEXT_INPUT);
                }
            }
            return false;
        }

        /**
         * Sets the current value of row nRow's control to the first string; a row without a
         * control is left unchanged.
         */
        @Override
        public boolean MenuCtrlAdd2(long nRow, long nColumn, String[] vecShowText, long nCtrlFlag) throws RemoteException {
            HLog.toV("-----MenuCtrlAdd2-----");
            MainData<Model, Model, Model> data = mainDatas.get((int) nRow);
            if (data != null) {
                Model name2 = data.getName2();
                if (name2 != null) {
                    name2.setSelect(new SpannableString(vecShowText[0]));
                    Log.v("ITaskCallback", "MenuCtrlAdd2 setSelect= " + vecShowText[0] + " " + name2);
                }
            }
            return false;
        }

        /**
         * Pages from page 1 and records the control-menu mode that commit and back depend on.
         */
        @Override
        public boolean MenuCtrlShow() throws RemoteException {
            HLog.toV("-----MenuCtrlShow-----");
            Log.v("ITaskCallback", "MenuCtrlShow ");
            actionFlag = 0x01;
            dataPage(LinyingConfig.pageSizeList, 1);
            homeFlag = MENUCTRL;
            page = new Menu();
            return false;
        }

        /**
         * Starts a fault-code list. line restarts so each code gets its own index from 0.
         */
        @Override
        public boolean DtcInit() {
            HLog.toV("-----DtcInit-----");
            setComitInvisible();
            setSpanCount(1);
            Log.v("ITaskCallback", "DtcInit  ");
            mainDatas.clear();
            line = 0;
            return false;
        }

        /**
         * Adds a two-column fault row. ver_Fault = 1 means that clicks on this screen only move
         * the highlight.
         */
        @Override
        public boolean DtcAdd(String pszId, String pszDtc) {
            Log.v("ITaskCallback", "DtcAdd  " + pszId + " " + pszDtc);
            ver_Fault = 1;
            mainDataAdapter.setDataLength(DataLength.FAULTCODE);
            MainData data = new MainData();
            TextModel model = new Model.TextModel();
            model.setSelect(new SpannableString(pszId));
            data.setName1(model);
            TextModel model2 = new Model.TextModel();
            model2.setSelect(new SpannableString(pszDtc));
            data.setName2(model2);
            data.setLine(line);
            data.setDataLength(DataLength.FAULTCODE);
            mainDatas.add(data);
            ++line;
            return false;
        }

        /**
         * Only logs the item count and column width, sets one column and starts the list like
         * DtcInit.
         */
        @Override
        public boolean DtcInit1(int nItem, int nColumnWidth) throws RemoteException {
            HLog.toV("-----DtcInit1-----");
            Log.v("ITaskCallback", "DtcInit1 " + nItem + " " + nColumnWidth);
            setSpanCount(1);
            return DtcInit();
        }

        /**
         * DtcAdd appends the row first, so the last element of mainDatas is the row that gets the
         * third column and the three-column layout.
         */
        @Override
        public boolean DtcAdd1(String pszId, String pszDtc, String pszContent) throws RemoteException {
            HLog.toV("-----DtcAdd1-----");
            Log.v("ITaskCallback", "DtcAdd1 " + pszId + " " + pszDtc+" "+pszContent);
            boolean b = DtcAdd(pszId, pszDtc);
            MainData data = mainDatas.get(mainDatas.size() - 1);
            TextModel model3 = new Model.TextModel();
            model3.setSelect(new SpannableString(pszContent));
            data.setName3(model3);
            data.setDataLength(DataLength.FAULTCODE2);
            return b;
        }

        /**
         * Shows the fault list from page 1 and makes back send setDtcValue(-1).
         */
        @Override
        public boolean DtcShow() {
            HLog.toV("-----DtcShow-----");
            Log.v("ITaskCallback", "DtcShow  ");
            homeFlag = setDtcValue;
            dataPage(LinyingConfig.pageSizeList, 1);
            page = new Dtc();
            return false;
        }

        /**
         * Multi-column fault list: the grid gets nColumns spans and every later add becomes one
         * cell. The width ratios are only logged.
         */
        @Override
        public boolean DtcMultiInit(int nColumns, int[] vecColumnWidthRatio) throws RemoteException {
            HLog.toV("-----DtcMultiInit-----");
            setComitInvisible();
            mainDatas.clear();
            setSpanCount(nColumns);
            Log.v("ITaskCallback", "DtcMultiInit " + nColumns + " " + vecColumnWidthRatio.length);
            return false;
        }

        @Override
        public boolean DtcMultiAdd(int nCurColumn, int nMenuRow) throws RemoteException {
            HLog.toV("-----DtcMultiAdd-----");
            Log.v("ITaskCallback", "DtcMultiAdd ");
            return false;
        }

        /**
         * Adds a title cell that occupies one grid cell like the others.
         */
        @Override
        public boolean DtcMultiAdd1(String pszContent, int row) throws RemoteException {
            HLog.toV("-----DtcMultiAdd1-----");
            Log.v("ITaskCallback", "DtcMultiAdd1 " + pszContent + " " + row);
            MainData data = new MainData();
            data.setDataLength(DataLength.MULTI_TITLE);
            TextModel model = new Model.TextModel();
            model.setSelect(new SpannableString(pszContent));
            data.setName1(model);
            mainDatas.add(data);
            return false;
        }

        @Override
        public boolean DtcMultiAdd2(String pszId, String pszDtc, int nCurColumn) throws RemoteException {
            HLog.toV("-----DtcMultiAdd2-----");
            Log.v("ITaskCallback", "DtcMultiAdd2 " + pszId + " " + pszDtc + " " + nCurColumn);
            // In column 1 both the id and the text get their own cells; in any other column only
            // the id is added.
            if (nCurColumn == 1) {
                MainData data = new MainData();
                TextModel model = new Model.TextModel();
                model.setSelect(new SpannableString(pszId));
                data.setName1(model);
                data.setDataLength(DataLength.MULTI_TEXT);
                mainDatas.add(data);
                MainData data2 = new MainData();
                TextModel model2 = new Model.TextModel();
                model2.setSelect(new SpannableString(pszDtc));
                data2.setDataLength(DataLength.MULTI_TEXT);
                data2.setName1(model2);
                mainDatas.add(data2);
            } else {
                MainData data = new MainData();
                data.setDataLength(DataLength.MULTI_TEXT);
                TextModel model = new Model.TextModel();
                model.setSelect(new SpannableString(pszId));
                data.setName1(model);
                mainDatas.add(data);
            }
            return false;
        }

        /**
         * Uses the whole list as one page with index 0, so dataPage keeps every cell and enables
         * no arrows. The extra Reflash also refreshes when handlerData skips while paused.
         */
        @Override
        public boolean DtcMulitShow() throws RemoteException {
            HLog.toV("-----DtcMulitShow-----");
            Log.v("ITaskCallback", "DtcMulitShow " + mainDatas.size());
            homeFlag = setDtcValue;
            dataPage(mainDatas.size(), 0);
            handler.sendEmptyMessage(Reflash);
            page = new Dtc();
            return false;
        }

        /**
         * The next three selection and data inits are acknowledged with false and only logged.
         */
        @Override
        public boolean CdsSelectInit1(boolean initSort, int isShowItem) throws RemoteException {
            HLog.toV("-----CdsSelectInit1-----");
            Log.v("NeedSupport", "CdsSelectInit1 ");
            return false;
        }

        @Override
        public boolean CdsSelectInit2(boolean initSort, int nMaxChannel, int isShowItem) throws RemoteException {
            HLog.toV("-----CdsSelectInit2-----");
            Log.v("NeedSupport", "CdsSelectInit2 ");
            return false;
        }

        @Override
        public boolean CdsInit1(int max) throws RemoteException {
            HLog.toV("-----CdsInit1-----");
            Log.v("NeedSupport", "CdsInit1 ");
            return false;
        }

        @Override
        public boolean GuiOpen() {
            Log.v("ITaskCallback", "GuiOpen ");
            return false;
        }

        @Override
        public boolean GuiClose() {
            HLog.toV("-----GuiClose-----");
            Log.v("ITaskCallback", "GuiClose ");
            return false;
        }

        /**
         * Starts a plain menu. It resets every mode flag, clears the commit button, the rows and
         * the action buttons at once, and switches to menu mode.
         */
        @Override
        public boolean MenuInit() {
            mainDatas.clear();
            setComitInvisible();
            clearActButtonNow();
            setSpanCount(1);
            Log.v("ITaskCallback", "MenuInit " + mainDatas.size());
            ver_Fault = 0;
            buttonId = -2;
            CdsSelectFlag = false;
            listTobyte.clear();
            CdsStreamFlag = false;
            line = 0;
            ActInitValue = 0;
            setLayoutButton(true);
            ActAddButtonLine = 0;
            actAddList.clear();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cdsSelectBt.setVisibility(View.GONE);
                }
            });
            return false;
        }

        /**
         * Adds a one-line menu row. Its line is the index sent by setMenuValue when the row is
         * clicked.
         */
        @Override
        public boolean MenuAdd(String szMenu) {
            mainDataAdapter.setDataLength(DataLength.ONELINE);
            Log.v("ITaskCallback", "MenuAdd" + szMenu);
            MainData data = new MainData();
            TextModel model = new Model.TextModel();
            model.setSelect(new SpannableString(szMenu));
            data.setName1(model);
            data.setLine(line);
            data.setDataLength(DataLength.ONELINE);
            ++line;
            mainDatas.add(data);
            return false;
        }

        @Override
        public boolean MenuShow() {
            // Chooses the page to open: the page saved by the last action screen, the current page
            // when the row names all appear in lastMenuNames, or page 1 for a new menu or any
            // other previous screen. With page still null, the current page is kept.
            if (page != null) {
                if (page instanceof Act) {
                    setCurPage(page.pageIndex);
                } else if (page instanceof Menu) {
                    boolean sameMenu = true;
                    for (MainData mainData : mainDatas) {
                        SpannableString select = mainData.getName1().getSelect();
                        // Uses contains, so a menu whose names are all in the previous menu's
                        // names counts as the same menu even if it has fewer rows.
                        if (!lastMenuNames.contains(select == null ? "" : select.toString())) {
                            sameMenu = false;
                            break;
                        }
                    }
                    if (!sameMenu) {
                        setCurPage(1);
                        lastMenuNames.clear();
                        for (MainData mainData : mainDatas) {
                            lastMenuNames.add(mainData.getName1().getSelect().toString());
                        }
                    }
                } else {
                    setCurPage(1);
                }
            }

            actionFlag = 1;
            // Pages the menu at the chosen page; dataPage runs on the main thread after the mode
            // flags below are set.
            dataPage(LinyingConfig.pageSizeList, getCurPage());
            homeFlag = setMenuValue;
            actAddList.clear();
            Log.v("ITaskCallback", "MenuShow  " + mainDatas.size() + " " + getCurPage() + " pagesize=" + LinyingConfig.pageSizeList);
            dataFlow.hideSearchBar();
            page = new Menu();
            return false;
        }

        /**
         * Starts a name and value list that ListShow shows in a dialog instead of in the list.
         */
        @Override
        public boolean ListInit() throws RemoteException {
            HLog.toV("-----ListInit-----");
            setComitInvisible();
            setSpanCount(1);
            Log.v("ITaskCallback", "ListInit  ");
            diaVerNameList.clear();
            diaVerValueList.clear();
            return false;
        }

        @Override
        public boolean Listadd(String szName, String szValue) throws RemoteException {
            HLog.toV("-----Listadd-----");
            diaVerNameList.add(szName);
            diaVerValueList.add(szValue);
            return false;

        }

        /**
         * Opens the version dialog with the collected lists and the service binder, on the main
         * thread.
         */
        @Override
        public boolean ListShow() throws RemoteException {
            HLog.toV("-----ListShow-----");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialogVersion = new DialogVersion(DataesShowActivity.this, diaVerNameList, diaVerValueList, getmService());
                    dialogVersion.show();
                }
            });
            return false;
        }


        @Override
        public boolean VerInit() {
            HLog.toV("-----VerInit-----");
            setComitInvisible();
            setSpanCount(1);
            MGLog.i("VerInit");
            mainDatas.clear();
            line = 0;
            return false;
        }

        /**
         * Adds a two-column version row and sets ver_Fault, so clicks only move the highlight.
         */
        @Override
        public boolean VerAdd(String szName, String szValue) {
            HLog.toV("-----VerAdd-----");
            mainDataAdapter.setDataLength(DataLength.VERSIONINFO);
            Log.v("ITaskCallback", "VerAdd  " + szName + " " + szValue);
            ver_Fault = 1;
            MainData data = new MainData();
            TextModel model = new Model.TextModel();
            model.setSelect(new SpannableString(szName));
            data.setName1(model);
            TextModel model2 = new Model.TextModel();
            model2.setSelect(new SpannableString(szValue));
            data.setName2(model2);
            data.setLine(line);
            data.setDataLength(DataLength.VERSIONINFO);
            mainDatas.add(data);
            ++line;
            return false;
        }

        /**
         * Shows from page 1 and makes back send setVerValue(-1).
         */
        @Override
        public boolean VerShow() {
            HLog.toV("-----VerShow-----");
            dataPage(LinyingConfig.pageSizeList, 1);
            homeFlag = setVerValue;
            page = new Ver();
            return false;
        }


        /**
         * Starts data-item selection. The previous selection and line list are cleared and clicks
         * now toggle items; the stream argument is not read.
         */
        @Override
        public boolean CdsSelectInit(boolean stream) {
            setComitInvisible();
            setSpanCount(1);
            Log.v("ITaskCallback", "CdsSelectInit  ");
            CdsSelectFlag = true;
            CdsStreamFlag = false;
            listTobyte.clear();
            selectedList.clear();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLook(1);
                    showMultLineView();
                    hideThreeButton();
                }
            });
            mainDatas.clear();
            line = 0;
            return false;
        }

        /**
         * Adds a selectable item with its name in column 1 and its szMin text in column 3; line is
         * the id later returned by CdsSelectGetItem.
         */
        @Override
        public boolean CdsSelectAdd(String szName, String szMin) {
            Log.v("ITaskCallback", "CdsSelectAdd  " + szName + " " + szMin);
            setLayoutButton(true);
            mainDataAdapter.setDataLength(DataLength.DATAFLOW2);
            MainData data = new MainData();
            TextModel model = new Model.TextModel();
            model.setSelect(new SpannableString(szName));
            data.setName1(model);
            data.setDataLength(DataLength.DATAFLOW2);
            TextModel model2 = new Model.TextModel();
            model2.setSelect(new SpannableString(szMin));
            data.setName3(model2);
            data.setLine(line);
            mainDatas.add(data);
            ++line;
            return false;
        }

        /**
         * A list longer than one page gets the search bar, and DataFlow keeps a full copy in
         * backup for searching and groups.
         */
        @Override
        public boolean CdsSelectShow() {
            Log.v("ITaskCallback", "CdsSelectShow  ");
            if (mainDatas.size() > LinyingConfig.pageSizeList) {
                dataFlow.showSearchBar();
                dataFlow.listMirro(mainDatas);
            }
            dataPage(LinyingConfig.pageSizeList, 1);
            ActInitValue = 0;
            homeFlag = setCdsSelectValue;
            page = new Cds();
            return false;
        }

        /**
         * Starts streaming and returns the line numbers the service should send, for the current
         * page only. For example 20 items with 8 per page on page 2 return lines of items 8 to 15.
         * With nothing picked, every item is selected.
         */
        @Override
        public byte[] CdsSelectGetItem() throws RemoteException {
            Log.v("ITaskCallback", "CdsSelectGetItem");
            CdsStreamFlag = true;
            if (selectedList.size() > 0) {
                for (MainData message : selectedList) {
                    // Each line is cast to a byte, so line numbers above 127 wrap to negative
                    // values.
                    listTobyte.add((byte) message.getLine());
                }
            } else {
                selectedList.addAll(totalList);
                for (MainData mainData : totalList) {
                    listTobyte.add((byte) mainData.getLine());
                }
            }
            int pagesize = LinyingConfig.pageSizeList;
            return CharUitls.listTobyte(listTobyte.subList((curPage - 1) * pagesize, curPage * pagesize > selectedList.size() ? selectedList.size() : pagesize * curPage));
        }

        /**
         * Switches to the live value screen. The view work is posted, while the lists are cleared
         * here so that CdsAdd1 or CdsAdd2 start from empty; dataPageSelected then pages the
         * selection on the main thread.
         */
        @Override
        public boolean CdsInit() {
            setComitInvisible();
            setSpanCount(1);
            mainDataAdapter.setLayoutHeight(layoutHeight / LinyingConfig.pageSizeList);
            Log.v("ITaskCallback", "CdsInit");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mainDataAdapter.setLayoutHeight(layoutHeight / LinyingConfig.pageSizeList);
                    showLook(1);
                    showWave();
                    showSaveDataFlow();
                    hideFourButton();
                }
            });
            dataFlow.hideSearchBar();
            CdsSelectFlag = false;
            mainDatas.clear();
            line = 0;
            cdsAdd2List.clear();
            totalList.clear();
            resetPage();
            dataPageSelected();
            cdsAdd2Flag = false;
            return false;
        }

        /**
         * Value for one item, identified by the low byte of wIndex. Without streaming it adds a
         * plain row. With streaming and a subset selected, the matching selected row gets the
         * value and is appended for CdsShow. With everything selected, only rows of the current
         * page are updated and true is returned.
         */
        @Override
        public boolean CdsAdd1(final int wIndex, String Value, String szUnit) {
            mainDataAdapter.setDataLength(DataLength.DATAFLOW3);
            Log.v("ITaskCallback", "CdsAdd1 wIndex:" + (wIndex & 0xff) + ";pszValue:" + Value + ";pszUnit:" + szUnit + " " + CdsStreamFlag);
            if (CdsStreamFlag) {
                if (selectedList.size() != totalList.size()) {
                    for (MainData<Model, Model, Model> obj : selectedList) {
                        if (obj.getLine() == (wIndex & 0xff)) {
                            obj.setDataLength(DataLength.DATAFLOW3);
                            TextModel model = new Model.TextModel();
                            model.setSelect(new SpannableString(Value));
                            obj.setName2(model);
                            mainDatas.add(obj);
                        }
                    }
                } else {
                    List<MainData<Model, Model, Model>> dieseDatas = pageDataList.get(curPage - 1).getDieseDatas();
                    for (MainData<Model, Model, Model> obj : dieseDatas) {
                        if (obj.getLine() == (wIndex & 0xff)) {
                            obj.setDataLength(DataLength.DATAFLOW3);
                            TextModel model = new Model.TextModel();
                            model.setSelect(new SpannableString(Value));
                            obj.setName2(model);
                        }

                    }
                    return true;
                }
            } else {
                MainData data = new MainData();
                TextModel model = new Model.TextModel();
                model.setSelect(new SpannableString(Value));
                data.setName1(model);
                TextModel model2 = new Model.TextModel();
                model2.setSelect(new SpannableString(szUnit));
                data.setName3(model2);
                data.setBgFlag(false);
                data.setLine(line);
                data.setDataLength(DataLength.DATAFLOW3);
                mainDatas.add(data);
                ++line;
            }
            return false;
        }

        /**
         * Value for a named item. New names become rows in both cdsAdd2List and mainDatas, while a
         * known name updates its value and unit. The first known name marks the end of the first
         * round and pages the list once.
         */
        @Override
        public boolean CdsAdd2(String szCdsName, String pszValue, String pszUnit) {
            mainDataAdapter.setDataLength(DataLength.DATAFLOW3);
            Log.v("ITaskCallback", "CdsAdd2" + szCdsName + "+" + pszValue + "+" + pszUnit);
            // Counts every call since CdsInit, so CdsShow can tell when a full round of names has
            // arrived.
            ++DataesShowActivity.this.line;
            if (cdsAdd2List.size() > 0) {
                if (isExitAdd2(cdsAdd2List, szCdsName.trim())) {
                    for (MainData obj : cdsAdd2List) {
                        if (obj.getName1().getSelect().toString().trim().equals(szCdsName.trim().toString())) {
                            if (!cdsAdd2Flag) {
                                dataAddPage();
                                cdsAdd2Flag = true;
                            }
                            TextModel model = new Model.TextModel();
                            model.setSelect(new SpannableString(pszValue));
                            obj.setName2(model);
                            TextModel model2 = new Model.TextModel();
                            model2.setSelect(new SpannableString(pszUnit));
                            obj.setName3(model2);
                            return false;
                        }
                    }
                } else {
                    MainData data = new MainData();
                    data.setDataLength(DataLength.DATAFLOW3);
                    TextModel model = new Model.TextModel();
                    model.setSelect(new SpannableString(szCdsName));
                    data.setName1(model);
                    TextModel model2 = new Model.TextModel();
                    model2.setSelect(new SpannableString(pszValue));
                    data.setName2(model2);
                    TextModel model3 = new Model.TextModel();
                    model3.setSelect(new SpannableString(pszUnit));
                    data.setName3(model3);
                    data.setLine(DataesShowActivity.this.line);
                    cdsAdd2List.add(data);
                    mainDatas.add(data);
                    return false;
                }
            } else {
                MainData data = new MainData();
                TextModel model = new Model.TextModel();
                model.setSelect(new SpannableString(szCdsName));
                data.setDataLength(DataLength.DATAFLOW3);
                data.setName1(model);
                TextModel model2 = new Model.TextModel();
                model2.setSelect(new SpannableString(pszValue));
                data.setName2(model2);
                TextModel model3 = new Model.TextModel();
                model3.setSelect(new SpannableString(pszUnit));
                data.setName3(model3);
                data.setLine(DataesShowActivity.this.line);
                cdsAdd2List.add(data);
                mainDatas.add(data);
            }
            return false;
        }

        /**
         * Shows a round of values. Name-keyed data is shown only when the call count is a multiple
         * of the item count; for example 10 items after 30 calls show, after 25 they return 0
         * without drawing. While recording, each shown round becomes one CSV line.
         */
        @Override
        public synchronized byte CdsShow() {
            homeFlag = setCdsValue;
            Log.v("ITaskCallback", "CdsShow " + cdsAdd2Flag);
            if (cdsAdd2List.size() <= 0 || !cdsAdd2Flag) {
                dataPageShow();

            } else {
                if (line % cdsAdd2List.size() == 0) {
                    dataAddPageShow();
                } else {
                    return 0;
                }
            }

            if (dataFlow.isRecording()) {
                try {
                    MainData first = mainDatas.get(0);
                    List<String> values = new ArrayList<>();
                    for (MainData data : mainDatas) {
                        values.add(data.getName2().getSelect().toString());
                        Log.v("ITaskCallback", "CdsShow savedata " + data.getName1().getSelect() + " " + data.getName2().getSelect());
                    }
                    List<String> names = new ArrayList<>();
                    for (MainData data : mainDatas) {
                        names.add(data.getName1().getSelect().toString());
                    }
                    // A different set of names on screen, for example after paging, starts a new
                    // title row in the same CSV file.
                    if (!csvAccessFile.isSameTitle(names)) {
                        csvAccessFile.addNames(names);
                        csvAccessFile.writeFirstTitle();
                    }
                    csvAccessFile.addLineValueByName(first.getName1().getSelect().toString(), values);
                } catch (Throwable e) {
                    Log.v("ITaskCallback", "" + Log.getStackTraceString(e));
                }
            }

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (layoutButton.getVisibility() != View.VISIBLE)
                        layoutButton.setVisibility(View.VISIBLE);
                    // Takes the current value of each charted row in set order and adds it as one
                    // point per series to the open chart.
                    String linesingleCjf[] = new String[mainDataChartTemp.size()];
                    int index = 0;
                    for (MainData<Model, Model, Model> mainData : mainDataChartTemp) {
                        linesingleCjf[index] = mainData.getName2().getSelect().toString();
                        index++;
                    }
                    if (dialogLineChart != null && dialogLineChart.isShowing()) {
                        dialogLineChart.addEntry(linesingleCjf);
                    }
                }
            });
            return 0;
        }

        /**
         * Collects the button id pbId as the label; the display text pszText is only logged.
         * Repeated ids appear once because actAddList is a LinkedHashSet.
         */
        @Override
        public boolean ActAddButton(String pbId, String pszText, byte bStatus) {
            mainDataAdapter.setDataLength(DataLength.DATAFLOW3);
            Log.v("ITaskCallback", "ActAddButton" + pbId + " -- " + pszText + " ++ " + bStatus + " -- " + Arrays.toString(actAddList.toArray()));
            actAddList.add(pbId);
            ActAddButtonLine.intValue();
            return false;
        }

        /**
         * Sets the action prompt. The literal two characters backslash and n become line breaks;
         * the first prompt after the bar was hidden also clears the rows.
         */
        @Override
        public boolean ActAddPrompt(final String pszText) {
            HLog.toV("-----ActAddPrompt-----");
            Log.v("ITaskCallback", "ActAddPrompt" + pszText);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (bottom_layout.getVisibility() != View.VISIBLE) {
                        bottom_layout.setVisibility(View.VISIBLE);
                        viewLine.setVisibility(View.VISIBLE);
                        mainDatas.clear();
                    }
                    textValue.setText(pszText.replace("\\n", "\r\n"));

                }

            });
            return false;
        }

        /**
         * Starts one action round. The current page is saved for the return to the menu, and only
         * the first round since a menu switches to action mode.
         */
        @Override
        public boolean ActInit() {
            if (page != null)
                page.pageIndex = curPage;
            setComitInvisible();
            line = 0;
            setSpanCount(1);
            ActAddButtonLine++;
            if (ActInitValue == 0) {
                setLayoutButton(false);
            }
            ActInitValue++;
            if (cdsSelectBt.getVisibility() != View.GONE)
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        cdsSelectBt.setVisibility(View.GONE);
                    }
                });
            actAddList.clear();
            Log.v("ITaskCallback", "ActInit " + actAddList.size() + " ");
            return false;
        }

        /**
         * In the first action round (actionFlag 2) each call appends a three-column row. In later
         * rounds the row at index line is rewritten in place, so later rounds must send rows in
         * the same order and count as the first.
         */
        @Override
        public boolean ActAdd(final String id, final String pszValue, final String pszUnit) {
            mainDataAdapter.setDataLength(DataLength.DATAFLOW3);
            Log.v("ITaskCallback", " ActAdd" + id + " pszValue=" + pszValue + " pszUnit=" + pszUnit + " line=" + String.valueOf(line));
            if (actionFlag == 2) {
                MainData data = new MainData();
                data.setDataLength(DataLength.DATAFLOW3);
                TextModel model = new Model.TextModel();
                model.setSelect(new SpannableString(id));
                data.setName1(model);
                TextModel model2 = new Model.TextModel();
                model2.setSelect(new SpannableString(pszValue));
                data.setName2(model2);
                TextModel model3 = new Model.TextModel();
                model3.setSelect(new SpannableString(pszUnit));
                data.setName3(model3);
                data.setLine(line);
                mainDatas.add(data);
            } else {
                mainDatas.get(line).getName1().setSelect(new SpannableString(id));
                mainDatas.get(line).getName2().setSelect(new SpannableString(pszValue));
                mainDatas.get(line).getName3().setSelect(new SpannableString(pszUnit));
            }
            ++line;
            return false;
        }

        /**
         * Ends an action round. The button labels are redrawn only when they differ from those on
         * screen and no redraw is pending; otherwise just the rows are refreshed. Returns the
         * button pressed since the previous call, or -2.
         */
        @Override
        public byte ActShow() {
            if (actionFlag == 1) {
                mainDatas.clear();
            }
            ++actionFlag;
            homeFlag = setActValue;
            final byte postId = buttonId;
            buttonId = -2;
            boolean isSame = false;
            if (actAddList.size() == lastactAddList.size()) {
                isSame = true;
                String[] lastactAddStrings = actAddList.toArray(new String[0]);
                // Compares in order with the drawn labels, skipping empty labels; a different
                // count has already left isSame false.
                for (int i = 0; i < lastactAddStrings.length; i++) {
                    if (TextUtils.isEmpty(lastactAddStrings[i])) {
                        continue;
                    }
                    if (!lastactAddStrings[i].equals(lastactAddList.get(i))) {
                        isSame = false;
                        break;
                    }
                }
            }
            //isSame == true 表示相等
            if (!isSame && !ButtonInDraw.get()) {
                ButtonInDraw.set(true);
                lastactAddList.clear();
                lastactAddList.addAll(actAddList);
                handler.sendEmptyMessage(actReflash);
            } else {
                handler.sendEmptyMessage(handleData);
            }
            Log.v("ITaskCallback", ButtonInDraw.get() + " " + !isSame + " ActShow " + actAddList.size() + " " + Arrays.toString(lastactAddList.toArray()) + Arrays.toString(actAddList.toArray()) + " postId=" + postId);
            Act act = new Act();
            // no page yet when the engine opens on this screen: the current one
            act.pageIndex = page != null ? page.pageIndex : curPage;
            page = act;


            return postId;
        }

        /**
         * Shows or updates the single info dialog on the main thread and returns 0 at once,
         * without waiting for the user.
         */
        public byte MsgShowMessage(final String pszMessage, final byte bMode) {
            HLog.toV("-----MsgShowMessage-----");
            runOnUiThread(
                    new Runnable() {

                        @Override
                        public void run() {
                            if (dialogInfo != null) {
                                if (dialogInfo.isShowing()) {
                                    dialogInfo.setValueData(pszMessage, bMode);
                                } else {
                                    hideDialog();
                                    dialogInfo.setValueData(pszMessage, bMode);
                                    showDia(dialogInfo);
                                }
                            } else {
                                hideDialog();
                                dialogInfo = new DialogInfo(context, pszMessage, bMode, ConnDevices.instance(context));
                                showDia(dialogInfo);
                            }
                        }
                    });
            return 0;
        }

        @Override
        public byte MsgShowMessageImage(final String pnMessage, final String pnImageID, final byte bMode) {
            HLog.toV("-----MsgShowMessageImage-----");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialogImageInfo = new DialogImageInfo(DataesShowActivity.this, pnMessage,
                            handleImagePath(pnImageID), bMode, getmService());
                    showDia(dialogImageInfo);
                }
            });
            return 0;
        }


        @Override
        public byte MsgInputBox(final String pszMsg, final String pszTip, final byte bMode, final String pszMin, final String pszMax) {
            HLog.toV("-----MsgInputBox-----");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The new dialog is not showing yet, so the hideDialog call after it closes
                    // only older dialogs.
                    dialogInput = new DialogInput(context, bMode, pszMsg, pszTip, pszMin, pszMax, getmService());
                    hideDialog();
                    dialogInput.show();
                }
            });
            return 0;
        }

        /**
         * hideDialog is posted through h, so it runs later and not on the calling thread.
         */
        @Override
        public void CloseDialogWait() throws RemoteException {
            HLog.toV("-----CloseDialogWait-----");
            Log.v("ITaskCallback", "CloseDialogWait");
            h.post(new Runnable() {

                @Override
                public void run() {
                    hideDialog();
                }
            });
        }

        @Override
        public void TaskStatus(boolean state) throws RemoteException {
            HLog.toV("-----TaskStatus-----");
            Log.v("ITaskCallback", "TaskStatus " + state);
            // A false task state closes the activity on the main thread.
            if (!state) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }

        }

        /**
         * Highlights the row that triggered the file request and opens an input or output file
         * dialog. The output dialog removes the highlight when it is dismissed; hideDialog does
         * the same for input dialogs.
         */
        @Override
        public byte FileDialog(final boolean bOpen, final String pnFilter, final String szPath)
                throws RemoteException {
            Log.v("ITaskCallback", "FileDialog " + bOpen + " " + pnFilter + " " + szPath + " " + selcectPosition + " "
                    + mainDatas.size());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideDialog();
                    if (selcectPosition >= 0 && selcectPosition < mainDatas.size()) {
                        mainDatas.get(selcectPosition).setBgFlag(true);
                    }

                    mainDataAdapter.notifyDataSetChanged();
                    if (bOpen) {
                        dialogFileInput = new DialogFileInput(context, bOpen,
                                szPath, pnFilter, getmService());
                        showDia(dialogFileInput);
                    } else {
                        dialogFileOutput = new DialogFileOutput(context, bOpen, szPath, pnFilter, getmService(), new DiaDismissInfo() {
                            @Override
                            public void onDismiss() {
                                if (selcectPosition >= 0 && selcectPosition < mainDatas.size()) {
                                    mainDatas.get(selcectPosition).setBgFlag(false);
                                }
                                mainDataAdapter.notifyDataSetChanged();
                            }
                        });
                        dialogFileOutput.show();
                    }

                }

            });

            return 0;
        }

        @Override
        public boolean SendDiagnoseQuitMsg2Display() throws RemoteException {
            HLog.toV("-----SendDiagnoseQuitMsg2Display-----");
            return false;
        }

        @Override
        public int MessageBox(final String szText, final String szCaption, final long uType) throws RemoteException {
            HLog.toV("-----MessageBox-----");
            Log.v("ITaskCallback", "MessageBox");
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Creating the dialog before hideDialog means the new dialog is not dismissed;
                    // the triggering row stays highlighted while it is shown.
                    dialogInfo = new DialogInfo(context, szText, szCaption, uType, ConnDevices.instance(DataesShowActivity.this));
                    hideDialog();
                    if (selcectPosition < mainDatas.size()) mainDatas.get(selcectPosition).setBgFlag(true);
                    showDia(dialogInfo);
                }
            });
            return 0;
        }

        @Override
        public int getProductType() throws RemoteException {
            return 65539;
        }

        /**
         * Forwards the requested baud rate to the service and returns its answer.
         */
        @Override
        public boolean setBaudRate(int rate) throws RemoteException {
            HLog.toV("-----setBaudRate-----");
            Log.v("ITaskCallback", "setBaudRate " + rate);
            return getmService().setBaudRate(rate);
        }

        /**
         * A failed load shows recovery steps; any error while showing the dialog is ignored.
         */
        @Override
        public void LoadVdiStatus(boolean state) throws RemoteException {
            Log.v("ITaskCallback", "LoadVdiStatus " + state);
            if (!state) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            new DialogScreenShoot(DataesShowActivity.this, "VDI加载失败，尝试以下方法来激活诊断功能\n" +
                                    "第一步：退出软件重新启动软件，若无法解决尝试第二步操作\n" +
                                    "第二步：退出APP，诊断盒完全断电再上电，重新启动APP即可解决").show();
                        } catch (Throwable e) {
                        }
                    }
                });
            }

        }
    }

    /**
     * Writes a downloaded body to szLocalPath + pFileName on a background thread and tells the
     * service the path. Result codes: "2" written, "3" already present, "1" failed. context must
     * be a DataesShowActivity because the progress and result messages cast it.
     */
    static class ReflashDataAsyncTask extends AsyncTask<Void, Long, String> {
        private String pType;

        private String pFileName;

        private String szLocalPath;
        Context context;

        Response<ResponseBody> response;

        public ReflashDataAsyncTask(String pType, String pFileName, String szLocalPath, Response<ResponseBody> response, Context context) {
            this.pType = pType;
            this.pFileName = pFileName;
            this.szLocalPath = szLocalPath;
            this.response = response;
            this.context = context;
        }

        @Override
        protected String doInBackground(Void... params) {
            publishProgress(0L);
            try {
                // The whole body is read into memory before the existence check, so an existing
                // file is not overwritten and the body is discarded.
                byte[] bytes = response.body().bytes();
                if (FileUtils.isFileExist(szLocalPath, pFileName)) {
                    HLog.toI("doInBackground: 文件已存在");
                    ConnDevices.instance(context).getmService().setReflashDataDownload(szLocalPath + pFileName);

                    return "3";
                } else {
                    File file = FileUtils.writeSDFromInput(szLocalPath, pFileName, bytes);
                    HLog.toI("file:正在下载" + file.getAbsolutePath());
                    ConnDevices.instance(context).getmService().setReflashDataDownload(szLocalPath + pFileName);

                    return "2";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any exception, including a service call failure, ends up here and is reported as a
            // failed download.
            return "1";
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            ((DataesShowActivity) context).msgShowMessage("正在下载刷写数据...", (byte) 3);
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if ("1".equals(s)) {
                HLog.toI("下载失败");
                ((DataesShowActivity) context).msgShowMessage("下载失败", (byte) 1);

            } else if ("2".equals(s)) {
                HLog.toI("下载成功");
                ((DataesShowActivity) context).msgShowMessage("下载成功", (byte) 1);
            } else if ("3".equals(s)) {
                HLog.toI("此文件已完成下载");
                ((DataesShowActivity) context).msgShowMessage("此文件已完成下载", (byte) 1);
            }


        }


    }


    /**
     * Search, saved groups and CSV recording for the data-selection and value screens. backup
     * holds the full item list that searches and groups filter into pages; recording state is read
     * by CdsShow and by the back and save buttons.
     */
    class DataFlow {
        private boolean isRecording;

        /**
         * Full copy of the selection list made by listMirro. Filters read from it, so the complete
         * list can be restored after a search.
         */
        List<MainData<Model, Model, Model>> backup = new ArrayList<>();

        TextWatcherAdapter searchWatcher = new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the search restores every item in black and rebuilds the pages from
                // backup, with the arrows set by page count. Otherwise the items are filtered by
                // the typed text.
                if (TextUtils.isEmpty(s)) {
                    ArrayList<MainData<Model, Model, Model>> list = new ArrayList<>();
                    int index = 0;
                    pageDataList.clear();
                    for (MainData mainData : backup) {
                        list.add(mainData);
                        SpannableString name1 = mainData.getName1().getSelect();
                        name1.setSpan(new ForegroundColorSpan(Color.BLACK), 0, name1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        index++;
                        // Closes a page every pageSizeList items, for example after items 8 and 16
                        // with 8 per page; the remainder becomes the last page below.
                        if (index % LinyingConfig.pageSizeList == 0) {
                            PageMainList pageMainList = new PageMainList();
                            pageMainList.setPage(pageDataList.size());
                            pageMainList.setDieseDatas(list);
                            pageDataList.add(pageMainList);
                            list.clear();
                        }
                    }
                    if (list.size() > 0) {
                        PageMainList pageMainList = new PageMainList();
                        pageMainList.setPage(pageDataList.size());
                        pageMainList.setDieseDatas(list);
                        pageDataList.add(pageMainList);
                    }
                    if (pageDataList.size() > 0) {
                        resetPage();
                        mainDatas.clear();
                        totalList.clear();
                        totalList.addAll(backup);
                        mainDatas.addAll(pageDataList.get(0).getDieseDatas());
                        if (pageDataList.size() <= 1) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    clickAblePre(false);
                                    clickAbleNext(false);
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    clickAblePre(false);
                                    clickAbleNext(true);
                                }
                            });

                        }
                    }
                    mainDataAdapter.setMainDataSize(mainDatas.size());
                    mainDataAdapter.notifyDataSetChanged();
                    Log.v("DataFlow", "afterTextChanged2:" + pageDataList.size() + " " + mainDatas.size() + " " + backup.size());
                } else {
                    dataFlow.sortByKey(s.toString());
                    mainDataAdapter.setMainDataSize(mainDatas.size());
                    mainDataAdapter.notifyDataSetChanged();
                }
            }
        };


        /**
         * Replaces backup only when given a non-empty list, so an empty list keeps the previous
         * copy.
         */
        public void listMirro(List<MainData<Model, Model, Model>> list) {
            if (list != null && list.size() > 0) {
                backup.clear();
                backup.addAll(list);
            }
        }


        /**
         * Empties the search box with the watcher detached, so no filter runs, then puts it back
         * and resets every item's name colour to black.
         */
        public void reSetList() {
            search_input.removeTextChangedListener(searchWatcher);
            search_input.setText("");
            search_input.addTextChangedListener(searchWatcher);
            for (MainData<Model, Model, Model> mainData : backup) {
                SpannableString name1 = mainData.getName1().getSelect();
                name1.setSpan(new ForegroundColorSpan(Color.BLACK), 0, name1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        /**
         * Keeps items whose name contains key and colours the first match red. For example key
         * "temp" in "Coolant temp" turns characters 8 to 12 red. Matching is case-sensitive, and
         * when nothing matches, pages and lists stay as they were.
         */
        public void sortByKey(String key) {
            ArrayList<MainData<Model, Model, Model>> list = new ArrayList<>();
            int index = 0;
            boolean found = false;
            for (MainData mainData : backup) {
                SpannableString name1 = mainData.getName1().getSelect();
                int matchStart = name1.toString().indexOf(key);
                if (matchStart >= 0) {
                    name1.setSpan(new ForegroundColorSpan(Color.BLACK), 0, matchStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    name1.setSpan(new ForegroundColorSpan(Color.RED), matchStart, matchStart + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    name1.setSpan(new ForegroundColorSpan(Color.BLACK), matchStart + key.length(), name1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Log.v("DataFlow", "sortByKey:" + index + "  " + key + " find=" + matchStart + " last=");
                    list.add(mainData);
                    if (!found) {
                        pageDataList.clear();
                        found = true;
                    }
                    index++;
                    if (index % LinyingConfig.pageSizeList == 0) {
                        Log.v("DataFlow", "splite page :" + (index - 1) + " " + pageDataList.size());
                        PageMainList pageMainList = new PageMainList();
                        pageMainList.setPage(pageDataList.size());
                        pageMainList.setDieseDatas(list);
                        list.clear();
                        pageDataList.add(pageMainList);
                    }
                }
            }
            if (list.size() > 0) {
                PageMainList pageMainList = new PageMainList();
                pageMainList.setPage(pageDataList.size());
                pageMainList.setDieseDatas(list);
                pageDataList.add(pageMainList);
            }
            // totalList is rebuilt from the filtered pages, so commit and paging work on the
            // search result until the search is cleared.
            if (found && pageDataList.size() > 0) {
                resetPage();
                totalList.clear();
                mainDatas.clear();
                for (PageMainList pageMainList : pageDataList) {
                    totalList.addAll(pageMainList.getDieseDatas());
                }
                mainDatas.addAll(pageDataList.get(0).getDieseDatas());
                if (pageDataList.size() <= 1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            clickAblePre(false);
                            clickAbleNext(false);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            clickAblePre(false);
                            clickAbleNext(true);
                        }
                    });
                }
            }
            Log.v("DataFlow", "sortByKey:" + pageDataList.size() + " " + key);
        }

        /**
         * Folder of saved groups for this task id, set in initSearchBar.
         */
        File ctsfolder;

        public File getCtsPacketFolder() {
            return ctsfolder;
        }

        ArrayList<String> ctslist = new ArrayList<>();

        /**
         * Rebuilds the group list: first the "select all" entry, then the file names found in the
         * folder, creating it first if needed. File.list gives no fixed order.
         */
        public ArrayList<String> refreshList() {
            ctslist.clear();
            ctslist.add("默认全选");
            File ctsPacketFolder = getCtsPacketFolder();
            if (!ctsPacketFolder.exists()) {
                ctsPacketFolder.mkdirs();
            }
            String[] list = getCtsPacketFolder().list();
            if (list.length > 0)
                ctslist.addAll(Arrays.asList(list));
            return ctslist;
        }

        public ArrayList<String> getCtslist() {
            return ctslist;
        }

        DialogListSelect.onSelected onSelected = new DialogListSelect.onSelected() {
            @Override
            public void select(int pos) {
                // Loads a group. Position 0 means every item; any other position parses that XML
                // file and collects the items whose name exactly matches an item element's name
                // attribute. The result becomes selectedList and is paged from page 1.
                search_groups.setSelection(pos);
                List<MainData<Model, Model, Model>> tmpList = new ArrayList<>();
                for (MainData mainData : backup) {
                    mainData.setBgFlag(false);
                }
                if (pos == 0) {
                    tmpList.clear();
                    search_input.setText("");
                    tmpList.addAll(backup);
                } else if (pos >= 1) {
                    try {
                        String filename = getCtslist().get(pos);
                        File ctsPacket = getCtsPacketFolder();
                        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                        XmlPullParser xmlPullParser = factory.newPullParser();
                        FileReader fis = new FileReader(new File(ctsPacket.getAbsolutePath() + "/" + filename));
                        xmlPullParser.setInput(fis);//设置输入流
                        int eventType = xmlPullParser.getEventType();
                        while (eventType != XmlPullParser.END_DOCUMENT) {
                            String nodeName = xmlPullParser.getName();
                            switch (eventType) {
                                case XmlPullParser.START_DOCUMENT:
                                case XmlPullParser.END_DOCUMENT:
                                    break;
                                case XmlPullParser.START_TAG:
                                    if ("dataflow".equals(nodeName)) {
                                    } else if ("item".equals(nodeName)) {
                                        String name = xmlPullParser.getAttributeValue(null, "name");
                                        if (!TextUtils.isEmpty(name)) {
                                            for (MainData mainData : backup) {
                                                SpannableString name1 = mainData.getName1().getSelect();
                                                name1.setSpan(new ForegroundColorSpan(Color.BLACK), 0, name1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                                if (!TextUtils.isEmpty(name1) && name.equals(name1.toString())) {
                                                    Log.v("DataFlow", "xml:" + name1 + " " + name);
                                                    tmpList.add(mainData);
                                                }
                                            }
                                        }
                                    }
                                    break;
                                case XmlPullParser.END_TAG:
                                    break;
                            }
                            eventType = xmlPullParser.next();
                        }
                        fis.close();
                    } catch (Throwable e) {
                        Log.v("DataFlow", "setInputBox:" + Log.getStackTraceString(e));
                        e.printStackTrace();
                    }
                }
                int pagesize = LinyingConfig.pageSizeList;
                // An empty result keeps the old pages, while selectedList is still emptied below.
                if (tmpList.size() > 0) pageDataList.clear();
                pageTotals = (int) Math.ceil(tmpList.size() / (double) pagesize);
                for (int i = 0; i < pageTotals; i++) {
                    PageMainList pageMainList = new PageMainList();
                    pageMainList.setPage(i);
                    pageMainList.setDieseDatas(tmpList.subList(i * pagesize, (i + 1) * pagesize > tmpList.size() ? tmpList.size() : (i + 1) * pagesize));
                    Log.v("DataFlow", "page=" + i + " " + pageMainList.getDieseDatas().size());
                    pageDataList.add(pageMainList);
                }

                if (pageDataList.size() > 0) {
                    mainDatas.clear();
                    mainDatas.addAll(pageDataList.get(0).getDieseDatas());
                    resetPage();
                    if (tmpList.size() <= pagesize) {
                        clickAbleNext(false);
                        clickAblePre(false);
                    } else {
                        clickAbleNext(true);
                        clickAblePre(false);
                    }
                }
                selectedList.clear();
                selectedList.addAll(tmpList);
                mainDataAdapter.setMainDataSize(mainDatas.size());
                mainDataAdapter.notifyDataSetChanged();

                Log.v("DataFlow", "selectedList=" + tmpList.size() + " " + mainDatas.size());

            }

            // Deletes the group file and refreshes the names. Deleting the selected group falls
            // back to "select all"; deleting one above it moves the selection up one so the same
            // group stays selected.
            @Override
            public void delete(int pos) {
                File ctsPacket = getCtsPacketFolder();
                String filename = getCtslist().get(pos);
                File file = new File(ctsPacket.getAbsolutePath() + "/" + filename);
                file.delete();
                refreshList();
                if (pos == search_groups.getSelectedItemPosition()) {
                    for (MainData mainData : backup) {
                        mainData.setBgFlag(false);
                    }
                    selectedList.clear();
                    search_groups.setSelection(0);
                    mainDataAdapter.notifyDataSetChanged();
                } else if (pos < search_groups.getSelectedItemPosition()) {
                    int selectedItemPosition = search_groups.getSelectedItemPosition();
                    BaseAdapter adapter = ((BaseAdapter) search_groups.getAdapter());
                    search_groups.setSelection(selectedItemPosition - 1);
                    adapter.notifyDataSetChanged();

                } else {
                    BaseAdapter adapter = ((BaseAdapter) search_groups.getAdapter());
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void cancel() {

            }
        };

        public void onSelected(int pos) {
            onSelected.select(pos);
        }

        DialogInput2 dialogInput2;

        /**
         * Saves every highlighted item of backup as <item name="...">line</item> inside a dataflow
         * element with product, device, path, task id and title attributes. It then selects the
         * new group, found by its file name minus the 4-character ".xml".
         */
        private void createXml(File file, String filename) {
            try {
                XmlPullParserFactory factory = XmlPullParserFactory
                        .newInstance();
                XmlSerializer serializer = factory.newSerializer();
                serializer.setOutput(new XmlStreamWriter(file));
                serializer.startDocument("utf-8", null);
                serializer.startTag(null, "dataflow");
                serializer.attribute(null, "product", ComJni.instance().getProductTypeStr());
                serializer.attribute(null, "sn", ActiveObject.getInstance().getVci());
                serializer.attribute(null, "path", bundle.getString("filePath"));
                serializer.attribute(null, "taskid", command);
                serializer.attribute(null, "title", getMyTitle());
                serializer.attribute(null, "filename", filename);
                for (MainData data : backup) {
                    if (data.isBgFlag()) {
                        serializer.startTag(null, "item");
                        serializer.attribute(null, "name", data.getName1().getSelect().toString());
                        serializer.text(data.getLine() + "");
                        serializer.endTag(null, "item");
                    }
                }
                serializer.endTag(null, "dataflow");
                serializer.endDocument();
                refreshList();
                List<String> ctslist = getCtslist();
                for (int pos = 0; pos < ctslist.size(); pos++) {
                    String s = ctslist.get(pos);
                    if (filename.equals(s.substring(0, s.length() - 4))) {
                        onSelected(pos);
                        break;
                    }
                }
            } catch (Throwable e) {
                Log.v("DataFlow", "setInputBox:" + Log.getStackTraceString(e));
                e.printStackTrace();
            }
        }

        public void initSearchBar() {
            // Groups are stored per task id, for example BASE_PATH/config/ctspacket/1A2B.
            ctsfolder = new File(LinyingConfig.BASE_PATH + "/config/ctspacket/" + command);
            search_input.setFilters(new InputFilter[]{new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    // Drops input that is exactly one newline or one space; text with spaces
                    // inside, such as pasted text, still passes.
                    if (TextUtils.isEmpty(source)) {
                        return "";
                    }
                    if (source.toString().matches("\n")) {
                        return "";
                    }
                    if (source.toString().matches(" ")) {
                        return "";
                    }
                    return source;
                }
            }});
            search_input.addTextChangedListener(searchWatcher);
            search_create_group.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Saving needs at least one highlighted item. The current group's name without
                    // ".xml" is offered as the default, and an existing name asks before
                    // overwriting; declining reopens the name dialog.
                    if (backup != null && backup.size() > 0) {
                        boolean check = false;
                        for (MainData data : backup) {
                            check = data.isBgFlag();
                            if (check) {
                                break;
                            }
                        }
                        if (!check) {
                            new DialogScreenShoot(v.getContext(), "请先选中条目").show();
                            return;
                        }
                        final int pos = search_groups.getSelectedItemPosition();
                        //获取默认的文件名 没有后缀的
                        String filename = getCtslist().get(pos);
                        String showname = "默认全选".equals(filename) ? "" : filename.substring(0, filename.length() - 4);
                        //是否覆盖 相同的分组名
                        dialogInput2 = new DialogInput2(v.getContext(), showname, "请输入分组名", "保存的分组只会在当前系统中使用", new DialogInput2.OnInputListner() {
                            @Override
                            public void onInput(final String inputText) {
                                Log.v("CTSPACKET", "onInput=" + inputText);
                                File ctsPacketFolder = getCtsPacketFolder();
                                ctsPacketFolder.mkdirs();
                                final File file = new File(ctsPacketFolder.getAbsolutePath() + "/" + inputText + ".xml");
                                if (file.exists()) {
                                    //弹窗询问
                                    new DialogDelFile(v.getContext(), "当前配置 '" + inputText + "' 已经存在，是否覆盖?", new DialogDelFile.OnclickLisenter() {
                                        @Override
                                        public void onsure() {
                                            createXml(file, inputText);
                                        }

                                        @Override
                                        public void oncancle() {
                                            dialogInput2.show();
                                        }
                                    }).show();
                                } else {
                                    createXml(file, inputText);
                                }
                            }
                        });
                        dialogInput2.show();
                    }
                    //弹窗输入文件名字 确定后保存文件

                }
            });
            // Shows names without the ".xml" extension, while getCtslist keeps the full names used
            // to open the files.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(search_groups.getContext(), android.R.layout.simple_spinner_item,
                    refreshList()) {
                @Override
                public String getItem(int position) {
                    String item = super.getItem(position);
                    if (item.endsWith(".xml")) {
                        item = item.substring(0, item.length() - 4);
                    }
                    return item;
                }
            };
            adapter.setDropDownViewResource(R.layout.item_spinner_text);
            search_groups.setAdapter(adapter);
            search_groups.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Remembers the chosen group's file name under the task id as preference key.
                    String uids = getCtslist().get(position);
                    SharedPreferencesHelper.getSpp().putValue(command, uids);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            search_groups.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View v, MotionEvent event) {
                    // A touch opens the group list dialog, or a notice when only "select all"
                    // exists, and clears any search first. It returns false so the spinner still
                    // gets the event.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        //查询文件名

                        if (getCtslist().size() <= 1) {
                            new DialogScreenShoot(v.getContext(), "当前没有分组，请先新建分组").show();
                            return false;
                        }
                        if (!TextUtils.isEmpty(search_input.getText())) {
                            search_input.setText("");
                        }
                        new DialogListSelect(DataesShowActivity.this, "请选择一个分组", getCtslist(), onSelected).show();
                        return false;
                    } else {
                        return false;
                    }
                }
            });
        }

        public void showSearchBar() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (search_item != null) {
                        search_item.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        public void hideSearchBar() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (search_item != null) {
                        search_item.setVisibility(View.GONE);
                    }
                }
            });
        }


        /**
         * Stops adding CSV lines, puts the save button back and writes the file.
         */
        public void stopRecording() {
            isRecording = false;
            showSaveDataFlow();
            csvAccessFile.saveToFile();
        }

        public void startRecording() {
            String myTitle = getMyTitle();
            isRecording = true;
            showStopSaveDataFlow();
            // File name is the title without spaces, a yyyy-MM-dd-hh-mm-ss stamp (12-hour hour
            // field), "_" and epoch milliseconds, under BASE_PATH/save with a .csv extension.
            String saveFileName = new SimpleDateFormat("yyyy-MM-dd-hh-mm-ss").format(new Date()) + "_" + new Date().getTime();
            String filename = myTitle.replaceAll(" ", "");
            File file = new File(LinyingConfig.BASE_PATH + "/save/" + filename + saveFileName + ".csv");
            csvAccessFile.createFile(file);
            csvAccessFile.writeFirstTitle();
        }

        public boolean isRecording() {
            return isRecording;
        }

    }

    /**
     * Created with the activity. initView calls initSearchBar once views are bound, and other
     * members call it from then on.
     */
    DataFlow dataFlow = new DataFlow();
}

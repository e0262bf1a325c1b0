/*
 * Lists the requests that the server returns for the current device and colours each by status.
 * onCreate sets up a RecyclerView with an inner adapter and starts a background thread that calls
 * getDataUrl. getDataUrl makes a blocking OnlineExamine call with the VCI from ActiveObject, turns
 * the "data" array of a code-1 reply into KMRequestBean objects, swaps them into mDataList and
 * asks the adapter to redraw on the UI thread. Any other code shows the reply's "msg" in a
 * DialogScreenShoot; the adapter reads mDataList on every bind and count.
 */
package com.obvefen.app.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.briravo.utils.ToastUtil;
import com.obvefen.app.R;
import com.obvefen.app.activity.base.BaseActivity;
import com.obvefen.app.entity.ActiveObject;
import com.obvefen.app.entity.KMRequestBean;
import com.obvefen.app.net.HttpMethods;
import com.obvefen.app.weight.DialogScreenShoot;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class RequestListActivity extends BaseActivity{
    private MyAdapter myAdapter;
    /**
     * Backing list read by the adapter; getDataUrl replaces the reference with the parsed list
     * rather than filling it.
     */
    private List<KMRequestBean> mDataList = new ArrayList<>();
    /**
     * Created only by loadFileThread; getDataUrl dismisses it on the error path if it is still
     * showing.
     */
    ProgressDialog waitingDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView (R.layout.activity_km_list);
        ButterKnife.bind (this);
        myAdapter = new MyAdapter();
        // The listener does nothing, but it has to be set because every bound row calls it on tap.
        myAdapter.setOnClickListener (new MyClickListener () {
            @Override
            public void onItemClickListener(int position, View view) {
            }
        });
        RecyclerView recyclerView = findViewById (R.id.recyclerView);
        recyclerView.setAdapter (myAdapter);

        // getDataUrl uses a synchronous execute(), which Android does not allow on the main
        // thread, so it runs on its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                RequestListActivity.this.getDataUrl();
            }
        }).start();
    }

    @Override
    public void initView() {
        super.initView ();
    }


    /**
     * 显示等待对话框并在后台重新加载请求列表
     */
    private void loadFileThread(String fileName,String urlPath){
        System.out.println("下载文件");
        waitingDialog = new ProgressDialog(this);
        waitingDialog.setTitle("正在下载故障码文件，请稍等！");
        waitingDialog.setMessage("下载中...");
        waitingDialog.setIndeterminate(true);
        // Indeterminate and not cancellable, so back presses and outside taps leave it on screen.
        waitingDialog.setCancelable(false);
        waitingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                RequestListActivity.this.getDataUrl();
            }
        }).start();
    }

    //图片的下载按钮和返回按钮
    protected void showDownload(View view) {
        // Turns the given title-bar view into a download button with an HTML label, white text and
        // the help icon; the divider help_v_line is looked up on the activity, not inside view.
        view.setVisibility (View.VISIBLE);
        TextView textView = view.findViewById (R.id.tv_vertical_2len);
        textView.setText (Html.fromHtml (getString (R.string.sl_download)));
        textView.setTextColor (ContextCompat.getColor (this, R.color.white));
        ImageView left_range_single = view.findViewById (R.id.left_img);
        left_range_single.setImageResource (R.drawable.helpcenter);
        View v = findViewById (R.id.help_v_line);
        v.setVisibility (View.VISIBLE);
    }

    protected void showBack(View view) {
        // Only shows the view and whitens its label; text and icon are left as they are.
        view.setVisibility (View.VISIBLE);
        TextView textView = view.findViewById (R.id.tv_vertical_2len);
        textView.setTextColor (ContextCompat.getColor (this, R.color.white));
    }


    /**
     * Caches the three text views of one row so binding does not search the row again.
     */
    class MyViewHoder extends RecyclerView.ViewHolder {
        TextView tv_time;
        TextView tv_state;
        TextView tv_fileName;

        public MyViewHoder(View itemView) {
            super(itemView);
            tv_time =  itemView.findViewById(R.id.tv_time);
            tv_state =  itemView.findViewById(R.id.tv_state);
            tv_fileName=itemView.findViewById (R.id.tv_fileName);
        }
    }

    class MyAdapter extends RecyclerView.Adapter<MyViewHoder> {
        MyClickListener myClickListener;

        public void setOnClickListener(MyClickListener clickListener) {
            this.myClickListener = clickListener;
        }

        @Override
        public MyViewHoder onCreateViewHolder(ViewGroup parent, int viewType) {
            //装载item布局
            View inflate = View.inflate(RequestListActivity.this, R.layout.item_request, null);
            return new MyViewHoder(inflate);
        }

        @Override
        public void onBindViewHolder(MyViewHoder holder, int position) {
            KMRequestBean mKmRequestBean =mDataList.get (position);
            holder.tv_time.setText(mKmRequestBean.getCreate_time());
            holder.tv_state.setText(mKmRequestBean.getType_name());
            holder.tv_fileName.setText(mKmRequestBean.getData_name());
            // Green for the four passed or downloaded strings, in Chinese or English, red for any
            // other value including null; for example "Passed" is green and "Pending" red.
            if("已通过".equals(mKmRequestBean.getType_name())||"已下载".equals(mKmRequestBean.getType_name())||"Passed".equals(mKmRequestBean.getType_name())||"Downloaded".equals(mKmRequestBean.getType_name())){
                holder.tv_state.setTextColor(ContextCompat.getColor(RequestListActivity.this,R.color.green));
            }else{
                holder.tv_state.setTextColor (ContextCompat.getColor(RequestListActivity.this,R.color.red));
            }
            // The listener captures the position given to this bind; each rebind of the row
            // replaces it with a new listener.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myClickListener.onItemClickListener(position, v);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mDataList.size();
        }
    }


    /**
     * Callback for row taps, receiving the adapter position captured at bind time and the tapped
     * row view.
     */
    public interface MyClickListener {
        void onItemClickListener(int position, View view);
    }



    private void getDataUrl(){
        Response<JsonObject> response = null;
        try {
            String vci=ActiveObject.getInstance().getVci();
            // Blocking call on the current thread; it returns once the reply arrives or throws
            // IOException.
            response = HttpMethods.getServerApi().OnlineExamine(vci).execute();//同步
            // Only a successful HTTP status goes on; any other status leaves the list as it was.
            if(response.isSuccessful ()) {
                int code = response.body().get("code").getAsInt();
                // Code 1 means the data array is usable; any other code sends the server's msg to
                // a dialog.
                if(code==1){
                    //得到data 转换成item
                    String jsonStr=response.body().get("data").toString();
                    System.out.println(jsonStr);
                    // TypeToken keeps the generic element type so Gson builds KMRequestBean
                    // objects instead of maps.
                    Type type = new TypeToken<List<KMRequestBean>>() {}.getType();
                    List<KMRequestBean> codeBeans = new Gson().fromJson(jsonStr, type);
                    System.out.println("得到结果="+codeBeans.size());
                    mDataList.clear();
                    mDataList=codeBeans;
                    // Adapter updates and toasts must run on the main thread, so both are posted;
                    // an empty result shows the d_hint_112 toast and still refreshes the list.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(codeBeans.size ()==0){
                                ToastUtil.show(getString(R.string.d_hint_112));
                            }
                            myAdapter.notifyDataSetChanged();
                        }
                    });
                }else {
                    // The Runnable can capture only effectively final locals, and response is
                    // assigned twice, so a final copy is needed.
                    final Response<JsonObject> finalResponse = response;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (waitingDialog!=null && waitingDialog.isShowing()) {
                                waitingDialog.dismiss();
                            }
                            new DialogScreenShoot(RequestListActivity.this, finalResponse.body().get("msg").getAsString()).show();
                        }
                    });
                }
            }
        } catch (IOException e) {
            // Network failures are only printed; the list keeps its previous contents.
            e.printStackTrace();
        }
    }
}

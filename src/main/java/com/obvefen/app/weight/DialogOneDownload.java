/*
 * Modal dialog that starts a file download through UPModel each time it is shown, then reports on
 * it. Progress goes to a bar and a percent label, messages go to a toast, and log lines are added
 * to a scrolling hint text. UPModel hands results to three Consumers, and each one moves its view
 * update onto the UI thread through the MainActivity passed in as context. A global-layout
 * listener keeps the scroll view at its bottom as the log grows.
 */
package com.obvefen.app.weight;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.util.Consumer;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.briravo.utils.ToastUtil;
import com.obvefen.app.LinyingApplication;
import com.obvefen.app.R;
import com.obvefen.app.activity.mainActivity.MainActivity;
import com.obvefen.app.activity.mainActivity.UPModel;

public class DialogOneDownload extends BaseDialog {

    @BindView(R.id.input_title)
    TextView inputTitle;
    @BindView(R.id.prompt_ok)
    TextView ok;
    @BindView(R.id.prompt_cal)
    TextView cancle;
    @BindView(R.id.hint)
    TextView hint;
    ClickCallback clickCallback;
    /**
     * This view is not bound by ButterKnife; onCreate looks it up with findViewById.
     */
    ScrollView scrollView;
    private String data;
    Context context;
    @BindView(R.id.progressBarHint)
    TextView progressBarHint;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    /**
     * The context must be a MainActivity, because every download callback casts it to reach
     * runOnUiThread.
     */
    public DialogOneDownload(Context context, String lpText, ClickCallback clickCallback) {
        super(context);
        this.context = context;
        this.data = lpText;
        this.clickCallback = clickCallback;
    }

    public DialogOneDownload(Context context, String lpText) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_one_download);
        ButterKnife.bind(this);
        // Touching outside does not close the dialog, so the running log stays visible until a
        // button is tapped.
        setCanceledOnTouchOutside(false);

        // This lookup works only after setContentView, which is why it comes after it.
        scrollView = findViewById(R.id.scrollView);

        // Keep the log scrolled to the bottom whenever the layout changes
        ViewTreeObserver treeObserver = scrollView.getViewTreeObserver();
        treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Posting defers the scroll until the current layout pass ends, so fullScroll
                // measures the text's new height.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });

            }
        });
    }


    @OnClick({R.id.prompt_ok, R.id.prompt_cal})
    public void onClick(View view) {
        switch (view.getId()) {
            // Both buttons only dismiss the dialog.
            case R.id.prompt_cal:
                this.dismiss();
                break;
            case R.id.prompt_ok:
                this.dismiss();
                break;
            default:
                break;
        }
    }

    public interface ClickCallback {
        void viewClick(int id);
    }


    @Override
    public void show() {
        // Dialog.show runs onCreate on its first call, so the bound views exist before download()
        // can touch them; each call to show starts another download.
        super.show();
        download();
    }

    private void download() {
        UPModel model = new UPModel();
        // The consumers receive, in order: progress percent, messages for the user, and individual
        // log lines. Each one moves to the UI thread before it touches any view.
        model.downloadFile(context, new Consumer<Integer>() {
            @Override
            public void accept(final Integer percent) {
                ((MainActivity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // For example, a percent of 42 sets the bar to 42 and the label to "42%".
                        progressBar.setProgress(percent);
                        progressBarHint.setText(String.valueOf(percent) + "%");
                        // Every report of 100 or more adds the completion string to the hint, so
                        // repeated final reports add it again.
                        if (percent >= 100) {
                            String string = hint.getText().toString();
                            hint.setText(string + "\n" + LinyingApplication.instance().getString(R.string.d_hint_107) + "\n");
                        }
                    }
                });

            }
        }, new Consumer<String>() {
            @Override
            public void accept(final String message) {
                ((MainActivity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each message becomes a toast.
                        ToastUtil.show(message);
                    }
                });

            }
        }, new Consumer<String>() {
            @Override
            public void accept(final String line) {
                ((MainActivity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String string = hint.getText().toString();
                        // Each line is added after a newline, so the hint only grows, and the
                        // resulting layout change scrolls it into view.
                        hint.setText(string + "\n" + line);
                    }
                });

            }
        });
    }
}

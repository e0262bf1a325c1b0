package com.obvefen.app.weight;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.obvefen.app.R;

/**
 * 正在连接VCI: a progress message shown while a link comes up. Outside touches do not close it;
 * it is dismissed when the connection succeeds or fails.
 */
public class DialogConnect extends BaseDialog {
    private String data;
    TextView inputTitle;

    public DialogConnect(Context context, String lpText) {
        super(context);
        this.data = lpText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_connect);
        inputTitle = findViewById(R.id.input_title);
        inputTitle.setText(data);
        setCanceledOnTouchOutside(false);
    }
}

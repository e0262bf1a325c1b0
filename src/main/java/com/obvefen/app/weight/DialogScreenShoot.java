/*
 * Shows a message whose text and alignment are passed in, closed only by its single ok image. The
 * constructor stores the alignment, and onCreate applies it to the title view after binding.
 */
package com.obvefen.app.weight;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obvefen.app.R;

public class DialogScreenShoot extends BaseDialog {
    private String data;
    /**
     * Centered unless the three-argument constructor supplies another Gravity value.
     */
    int gravity = Gravity.CENTER;
    @BindView(R.id.input_title)
    TextView inputTitle;
    @BindView(R.id.prompt_ok)
    ImageView promptOk;
    Context context;

    public DialogScreenShoot(Context context, String lpText) {
        super(context);
        data = lpText;
        this.context = context;
    }

    public DialogScreenShoot(Context context, String lpText, int gravity) {
        super(context);
        data = lpText;
        this.context = context;
        this.gravity = gravity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_screen_shoot);
        ButterKnife.bind(this);
        // The bound views exist only after ButterKnife.bind, so the text and gravity cannot be
        // applied in the constructor.
        inputTitle.setGravity(gravity);
        inputTitle.setText(data);
        this.setCanceledOnTouchOutside(false);
    }

    @OnClick({R.id.prompt_ok})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.prompt_ok:
                dismiss();
                break;
        }
    }

}

/*
 * Connects DataesShowActivity to its inflated layout. The constructor looks up each required id
 * under source, writes the views into the activity's fields and hangs a debounced listener on
 * every clickable one, which forwards to target.onClick. It keeps each clicked view in its own
 * field so that unbind can remove the listener again. unbind must run at most once after the
 * constructor: it clears the activity's fields, detaches every listener and then lets the base
 * binding clear its own views.
 */
package com.obvefen.app.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obvefen.app.R;
import com.obvefen.app.activity.base.BaseActivity_ViewBinding;

/**
 * Binds DataesShowActivity's list, bottom bars, data-stream search bar and actuator buttons. The
 * clicks of back, comit, prev, next, the bottom buttons and button1..7/nemu_back go to the
 * activity's onClick; back's listener replaces the one the base binding set.
 */
public class DataesShowActivity_ViewBinding extends BaseActivity_ViewBinding {
    /**
     * Set in the constructor and nulled by unbind; unbind uses null here to spot a second call.
     */
    private DataesShowActivity target;
    /**
     * The views that got a click listener, kept only so unbind can remove it. Of these, nemu_back,
     * cdsSelect_bt and button1..7 are also stored in activity fields, while the bar buttons live
     * only here.
     */
    private View backView;
    private View comitView;
    private View nextView;
    private View buttomThreeView;
    private View buttomFourView;
    private View button1View;
    private View button2View;
    private View button3View;
    private View button4View;
    private View button5View;
    private View button6View;
    private View button7View;
    private View nemuBackView;
    private View prevView;
    private View cdsSelectBtView;

    /**
     * Uses the window's decor view as the search root, so every id is looked up across the whole
     * activity window. The layout must already be set, or the first lookup throws.
     */
    public DataesShowActivity_ViewBinding(DataesShowActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public DataesShowActivity_ViewBinding(final DataesShowActivity target, View source) {
        // The base binding runs first, so the shared title and bottom-bar views are bound before
        // this class's views.
        super(target, source);
        this.target = target;

        View view;
        // findRequiredViewAsType throws IllegalStateException if the id is missing or the view has
        // another type. The quoted text names the field in that message.
        target.bottom_layout = Utils.findRequiredViewAsType(source, R.id.bottom_layout, "field 'bottom_layout'", LinearLayout.class);
        target.layoutBottomRight = Utils.findRequiredViewAsType(source, R.id.layout_bottom_right, "field 'layoutBottomRight'", LinearLayout.class);
        target.re_layout = Utils.findRequiredViewAsType(source, R.id.re_layout, "field 're_layout'", RelativeLayout.class);
        target.search_item = Utils.findRequiredViewAsType(source, R.id.search_item, "field 'search_item'", ViewGroup.class);
        target.search_input = Utils.findRequiredViewAsType(source, R.id.search_input, "field 'search_input'", EditText.class);
        target.search_groups = Utils.findRequiredViewAsType(source, R.id.search_groups, "field 'search_groups'", Spinner.class);
        // These two are bound as plain View with no type check, as viewLine is below.
        target.search_create_group = Utils.findRequiredView(source, R.id.search_create_group, "field 'search_create_group'");
        target.search_delete_group = Utils.findRequiredView(source, R.id.search_delete_group, "field 'search_delete_group'");
        target.imStatus = Utils.findRequiredViewAsType(source, R.id.im_status, "field 'imStatus'", ImageView.class);
        target.textValue = Utils.findRequiredViewAsType(source, R.id.text_value, "field 'textValue'", TextView.class);
        target.viewLine = Utils.findRequiredView(source, R.id.line, "field 'viewLine'");
        // The field is named menuBack while the id is nemu_back. The view is found once, then cast
        // to Button for the field and kept uncast in nemuBackView for unbind.
        view = Utils.findRequiredView(source, R.id.nemu_back, "field 'menuBack' and method 'onClick'");
        target.menuBack = Utils.castView(view, R.id.nemu_back, "field 'menuBack'", Button.class);
        nemuBackView = view;
        // ButterKnife's debouncing listener drops a click that comes, on this or any other
        // debounced view, before the main thread has run the re-enable posted by the previous
        // click. A fast double tap therefore reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Every button gets the same handler, so onClick must tell the buttons apart by
                // p0's id.
                target.onClick(p0);
            }
        });
        // cdsSelectBt is kept as a plain View, so any view type in the layout is accepted.
        view = Utils.findRequiredView(source, R.id.cdsSelect_bt, "field 'cdsSelectBt' and method 'onClick'");
        target.cdsSelectBt = view;
        cdsSelectBtView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The list comes from rv_list_one, not rv_list as in the other screens.
        target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list_one, "field 'rvList'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.button1, "field 'button1' and method 'onClick'");
        target.button1 = Utils.castView(view, R.id.button1, "field 'button1'", Button.class);
        button1View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.button2, "field 'button2' and method 'onClick'");
        target.button2 = Utils.castView(view, R.id.button2, "field 'button2'", Button.class);
        button2View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.button3, "field 'button3' and method 'onClick'");
        target.button3 = Utils.castView(view, R.id.button3, "field 'button3'", Button.class);
        button3View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.button4, "field 'button4' and method 'onClick'");
        target.button4 = Utils.castView(view, R.id.button4, "field 'button4'", Button.class);
        button4View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.button5, "field 'button5' and method 'onClick'");
        target.button5 = Utils.castView(view, R.id.button5, "field 'button5'", Button.class);
        button5View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.button6, "field 'button6' and method 'onClick'");
        target.button6 = Utils.castView(view, R.id.button6, "field 'button6'", Button.class);
        button6View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.button7, "field 'button7' and method 'onClick'");
        target.button7 = Utils.castView(view, R.id.button7, "field 'button7'", Button.class);
        button7View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // layoutButton is only bound; its children button1..7 carry the listeners.
        target.layoutButton = Utils.findRequiredViewAsType(source, R.id.layout_button, "field 'layoutButton'", LinearLayout.class);
        // back gets no activity field, only a listener. This assignment replaces whatever listener
        // the view had before.
        view = Utils.findRequiredView(source, R.id.back, "method 'onClick'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.comit, "method 'onClick'");
        comitView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.next, "method 'onClick'");
        nextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.buttom_three, "method 'onClick'");
        buttomThreeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.buttom_four, "method 'onClick'");
        buttomFourView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // prev is bound last; unbind clears it among the others, and the order there does not
        // matter.
        view = Utils.findRequiredView(source, R.id.prev, "method 'onClick'");
        prevView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        // The field is read into a local and nulled before any view is touched, so a second unbind
        // fails fast at the check below.
        DataesShowActivity target = this.target;
        // Calling unbind twice throws instead of clearing views that are already gone.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the activity's references to the views. After this, code in the
        // activity that still uses them will hit null.
        target.bottom_layout = null;
        target.layoutBottomRight = null;
        target.re_layout = null;
        target.search_item = null;
        target.search_input = null;
        target.search_groups = null;
        target.search_create_group = null;
        target.search_delete_group = null;
        target.imStatus = null;
        target.textValue = null;
        target.viewLine = null;
        target.menuBack = null;
        target.cdsSelectBt = null;
        target.rvList = null;
        target.button1 = null;
        target.button2 = null;
        target.button3 = null;
        target.button4 = null;
        target.button5 = null;
        target.button6 = null;
        target.button7 = null;
        target.layoutButton = null;

        // Each listener captured target, so removing it stops a view that outlives the screen from
        // keeping the activity reachable.
        backView.setOnClickListener(null);
        backView = null;
        comitView.setOnClickListener(null);
        comitView = null;
        nextView.setOnClickListener(null);
        nextView = null;
        buttomThreeView.setOnClickListener(null);
        buttomThreeView = null;
        buttomFourView.setOnClickListener(null);
        buttomFourView = null;
        button1View.setOnClickListener(null);
        button1View = null;
        button2View.setOnClickListener(null);
        button2View = null;
        button3View.setOnClickListener(null);
        button3View = null;
        button4View.setOnClickListener(null);
        button4View = null;
        button5View.setOnClickListener(null);
        button5View = null;
        button6View.setOnClickListener(null);
        button6View = null;
        button7View.setOnClickListener(null);
        button7View = null;
        nemuBackView.setOnClickListener(null);
        nemuBackView = null;
        prevView.setOnClickListener(null);
        prevView = null;
        cdsSelectBtView.setOnClickListener(null);
        cdsSelectBtView = null;

        // The base binding is cleared last, after this class has let go of its own views.
        super.unbind();
    }
}

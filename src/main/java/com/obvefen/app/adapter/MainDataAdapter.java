/*
 * Feeds a RecyclerView from a shared list of MainData items, each carrying up to three Model
 * values (name1 to name3), and picks each row's layout from the ordinal of that item's own
 * DataLength. onCreateViewHolder maps the ordinal to a holder class, and onBindViewHolder passes
 * the position to that holder's fillData, which reads the item from datas and fills its views.
 * Holders with a Spinner, RadioGroup or EditText write the user's choice back into name2's select
 * value, so the list also holds the form's state. Callers set the row height, width, column count,
 * visible-item cap and column widths as adapter fields. Fault-code rows and MULTI_TEXT cells open
 * a DialogWebView through jumpWeb.
 */
package com.obvefen.app.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obvefen.app.R;
import com.obvefen.app.entity.DataLength;
import com.obvefen.app.entity.MainData;
import com.obvefen.app.entity.MainDataLength;
import com.obvefen.app.entity.Model;
import com.obvefen.app.weight.DialogWebView;

import java.util.List;

/**
 * One adapter serves every row kind. The holders are inner classes, so they read datas,
 * layoutHeight, screenWidth and the click listener from this instance, and a change to those
 * fields reaches a row only when it is next bound, or when the next holder is created for holders
 * that size themselves in their constructor.
 */
public class MainDataAdapter extends RecyclerView.Adapter<MainDataAdapter.MyBaseViewHolder> {

    Context context;
    List<MainData<Model, Model, Model>> datas;
    /**
     * Cells per row for MULTI_TEXT items. MultiColumnHolder uses it in its background test and to
     * find the start of the row on click, and that click divides by it, so it must not be 0 there.
     */
    int columns = 1;
    /**
     * An adapter-wide kind that only picks the ems widths in MyViewHolder; each row's view type
     * comes from the item's own DataLength instead.
     */
    public DataLength dataLength = DataLength.ONELINE;
    /**
     * Cap on visible items: getItemCount returns the smaller of this and datas.size(), so with the
     * default 0 the list shows nothing until setMainDataSize is called.
     */
    Integer dataSize = 0;
    /**
     * Row height in pixels. Holders that size themselves in their constructor only see the value
     * that is current when they are created.
     */
    int layoutHeight;
    int screenWidth;
    /**
     * Layout inflated for any view type not matched in onCreateViewHolder, and bound by
     * MyViewHolder.
     */
    int layoutId;
    private MainDataAdapter.OnItemClickLitener mOnItemClickLitener;
    /**
     * Decides which of the three text columns MyViewHolder shows: a column appears only when its
     * length is above 0.
     */
    MainDataLength mainDataLength;
    LinearLayout.LayoutParams layoutParams;

    public int getColumns() {
        return columns;
    }

    public void setColumns(int columns) {

        this.columns = columns;
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    public int getLayoutHeight() {
        return layoutHeight;
    }

    /**
     * datas is assigned before setLayoutHeight is called, because that method logs datas.size()
     * and would throw on a null list.
     */
    public MainDataAdapter(Context context, int layout, List<MainData<Model, Model, Model>> datas, int height) {
        this.context = context;
        this.datas = datas;
        layoutId = layout;
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 2);
        mainDataLength = new MainDataLength();
        setLayoutHeight(height);
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public void setLayoutHeight(int height) {
        Log.v("MainDataAdapter", "setLayoutHeight size= " + datas.size() + " " + height + " ");
        this.layoutHeight = height;
    }

    @Override
    public MyBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each branch compares against an ordinal, matching getItemViewType. MULTI_TEXT and
        // MULTI_TITLE share MultiColumnHolder but inflate different layouts, and the root of both
        // must be a TextView.
        if (viewType == DataLength.FAULTCODE.ordinal()) {
            return new DctHolder(LayoutInflater.from(context).inflate(R.layout.item_data_layout_column3_dtc, parent, false));
        } else if (viewType == DataLength.FAULTCODE2.ordinal()) {
            return new DctHolder2(LayoutInflater.from(context).inflate(R.layout.item_data_layout_column4_dtc, parent, false));
        } else if (viewType == DataLength.TEXT_COMBOX.ordinal()) {
            return new TextComboxHolder(LayoutInflater.from(context).inflate(R.layout.item_data_layout_column2_textcombox, parent, false));
        } else if (viewType == DataLength.INPUT_TEXT.ordinal()) {
            return new InputTextolder(LayoutInflater.from(context).inflate(R.layout.item_data_layout_column3_inputtext, parent, false));
        } else if (viewType == DataLength.TEXT_RADIO2.ordinal()) {
            return new TextRadioHolder(LayoutInflater.from(context).inflate(R.layout.item_data_layout_column2_textradio, parent, false));
        } else if (viewType == DataLength.TEXT_INPUT.ordinal()) {
            return new TextInputHolder(LayoutInflater.from(context).inflate(R.layout.item_data_layout_column3_textinput, parent, false));
        } else if (viewType == DataLength.TEXT_INPUT_TEXT.ordinal()) {
            return new TextInputTextHolder(LayoutInflater.from(context).inflate(R.layout.item_data_layout_column4_textinputtext, parent, false));
        } else if (viewType == DataLength.TEXT_BUTTON.ordinal()) {
            return new TextButtonHolder(LayoutInflater.from(context).inflate(R.layout.item_data_layout_column2_textbutton, parent, false));
        } else if (viewType == DataLength.MULTI_TEXT.ordinal()) {
            return new MultiColumnHolder(LayoutInflater.from(context).inflate(R.layout.text, parent, false));
        } else if (viewType == DataLength.MULTI_TITLE.ordinal()) {
            return new MultiColumnHolder(LayoutInflater.from(context).inflate(R.layout.title, parent, false));
        } else
            return new MyViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    synchronized public void onBindViewHolder(final MyBaseViewHolder holder, int position) {
        try {
            holder.fillData(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return datas.get(position).getDataLength().ordinal();
    }

    /**
     * Base for all row holders. Each subclass reads datas.get(position) itself in fillData and
     * returns early when the position is past the end of the list.
     */
    abstract class MyBaseViewHolder extends RecyclerView.ViewHolder {

        public MyBaseViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void fillData(int position);

    }

    class MyViewHolder extends MyBaseViewHolder {
        TextView data1, data2, data3;
        LinearLayout linearLayout;
        View view1, view2;

        public MyViewHolder(View view) {
            super(view);
            data1 = view.findViewById(R.id.data1);
            data2 = view.findViewById(R.id.data2);
            data3 = view.findViewById(R.id.data3);
            view1 = view.findViewById(R.id.view1);
            view2 = view.findViewById(R.id.view2);
            linearLayout = view.findViewById(R.id.layout_data);
        }

        @Override
        public void fillData(int position) {

            if (position >= datas.size())
                return;

            MainData mainData = datas.get(position);

            // Height and width are rewritten on every bind, so a recycled row picks up the current
            // layoutHeight and screenWidth.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) linearLayout.getLayoutParams();

            layoutParams.height = layoutHeight;
            layoutParams.width = screenWidth;
            linearLayout.setLayoutParams(layoutParams);

            if (position >= datas.size())
                return;

            // A flagged item is solid green. Others alternate by position, so position 4 gets the
            // white selector and position 5 the gray one.
            if (mainData.isBgFlag()) {
                linearLayout.setBackgroundColor(context.getResources().getColor(R.color.green));
            } else if (position % 2 == 0) {
                linearLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.item_click_white));
            } else {
                linearLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.item_click_gray));
            }

            // All columns and separators are hidden first so that a recycled row does not keep
            // columns from its previous binding; the checks below show only those whose length is
            // above 0.
            data1.setVisibility(View.GONE);
            data2.setVisibility(View.GONE);
            data3.setVisibility(View.GONE);

            view1.setVisibility(View.GONE);
            view2.setVisibility(View.GONE);

            if (mainDataLength.getName1Length() > 0) {
                // Widths in ems depend on the adapter-wide dataLength; for example, DATAFLOW3
                // gives data1 32 ems and data2 5. Any kind not listed keeps whatever ems the views
                // already have.
                switch (dataLength) {
                    case VERSIONINFO:
                        data1.setEms(20);
                        break;
                    case ACTIONTEST:
                        data1.setEms(25);
                        break;
                    case FAULTCODE:
                        data1.setEms(5);
                        break;
                    case DATAFLOW3:
                        data1.setEms(32);
                        data2.setEms(5);
                        break;
                    case DATAFLOW2:
                        data1.setEms(32);
                        break;
                }

                // With a null name1 the text is not touched, but the column is still made visible.
                if (mainData.getName1() != null) {
                    data1.setText(mainData.getName1().getSelect());
                    Log.v("MainDataAdapter", "MyViewHolder data1= " + mainData.getName1().getSelect() + " " + mainData.getName1());
                }

                data1.setVisibility(View.VISIBLE);
            }

            if (mainDataLength.getName2Length() > 0) {
                data2.setVisibility(View.VISIBLE);
                view1.setVisibility(View.VISIBLE);
                if (mainData.getName2() != null) {
                    // Only this column is converted to a String and trimmed, so leading and
                    // trailing spaces are dropped here and not in the other two columns.
                    data2.setText(mainData.getName2().getSelect().toString().trim());
                    Log.v("MainDataAdapter", "MyViewHolder data2= " + mainData.getName2().getSelect() + " " + mainData.getName2().getSelect().length() + " " + mainData.getName2());
                }
            }

            if (mainDataLength.getName3Length() > 0) {
                view2.setVisibility(View.VISIBLE);
                data3.setVisibility(View.VISIBLE);
                if (mainData.getName3() != null) {
                    data3.setText(mainData.getName3().getSelect());
                    Log.v("MainDataAdapter", "MyViewHolder data3= " + mainData.getName3().getData() + " " + mainData.getName3());
                }
            }

            // The listener is attached only when one is registered at bind time. The position it
            // reports is read when the click happens, so it matches the row's current place in the
            // layout.
            if (mOnItemClickLitener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            int pos = getLayoutPosition();
                            mOnItemClickLitener.onItemClick(itemView, pos);
                        } catch (Exception e) {

                        }
                    }

                });
            }
        }
    }

    /**
     * Holder whose whole item view is a single TextView cell; getColumns() cells in a row make up
     * one line of the grid.
     */
    class MultiColumnHolder extends MyBaseViewHolder {
        TextView data1;
        LinearLayout linearLayout;

        public MultiColumnHolder(View view) {
            super(view);
            data1 = (TextView) view;
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) data1.getLayoutParams();
            // Height is fixed when the holder is created, from the layoutHeight current then, and
            // fillData does not reset it.
            layoutParams.height = layoutHeight;
        }

        @Override
        public void fillData(int position) {

            if (position >= datas.size())
                return;

            final MainData mainData = datas.get(position);

            // name1 must be non-null for every MULTI_TEXT and MULTI_TITLE item; a null throws, and
            // onBindViewHolder swallows the exception.
            data1.setText(mainData.getName1().getSelect());

            // Only MULTI_TEXT cells get a background and a click; MULTI_TITLE cells show their
            // text alone.
            if (mainData.getDataLength().ordinal() == DataLength.MULTI_TEXT.ordinal()) {

                // Worked through with getColumns() at 1: position 0 gives 0 % 16 = 0, which is
                // below 1, so the cell is gray; position 3 gives 6 % 19 = 6, so white; position 20
                // gives 40 % 36 = 4, so white.
                if ((position * 2) % (position + 16) >= getColumns()) {
                    data1.setBackground(ContextCompat.getDrawable(context, R.drawable.item_click_white));
                } else {
                    data1.setBackground(ContextCompat.getDrawable(context, R.drawable.item_click_gray));
                }

                data1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // first cell of the clicked row (rows of getColumns() cells)
                        int rowStart = getLayoutPosition() / getColumns() * getColumns();
                        // The position is read at click time, not at binding. With 4 columns a
                        // click on position 13 gives 13 / 4 * 4 = 12, so the page opens for the
                        // text of item 12.
                        MainData mainData = datas.get(rowStart);
                        jumpWeb(itemView.getContext(), mainData.getName1().getSelect().toString());
                    }
                });
            }

            Log.v("MainDataAdapter", "MultiColumnHolder fillData= " + mainData.getName1().getSelect());
        }
    }

    /**
     * Builds a new DialogWebView on each call and loads a lookup page with dtc in its query. The
     * code is trimmed and every colon is removed first, so " P01:23 " is sent as P0123.
     */
    public void jumpWeb(Context context, String dtc) {
        DialogWebView alertDialog = new DialogWebView(context);
        alertDialog.setUrl("https://dtc-lookup.example/wx/errcode1018/list?content=" + dtc.trim().replaceAll(":", "") + "&box=1&limit=15&page=1");
        alertDialog.show();
    }

    /**
     * Fault-code row that shows name1 and name2 in two text views and sizes and colors the row on
     * each bind.
     */
    class DctHolder extends MyBaseViewHolder {
        TextView data1, data2;
        View data3;
        LinearLayout linearLayout;

        public DctHolder(View view) {
            super(view);
            data1 = view.findViewById(R.id.data1);
            data2 = view.findViewById(R.id.data2);
            data3 = view.findViewById(R.id.data3);
            linearLayout = view.findViewById(R.id.layout_data);
        }

        @Override
        public void fillData(int position) {

            if (position >= datas.size())
                return;

            MainData mainData = datas.get(position);

            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) linearLayout.getLayoutParams();

            // Both name1 and name2 must be non-null here; DctHolder2 also needs name3.
            data1.setText(mainData.getName1().getSelect());

            data2.setText(mainData.getName2().getSelect());

            layoutParams.height = getLayoutHeight();
            layoutParams.width = screenWidth;

            // A click first tells the registered listener, then opens the lookup for this item's
            // name1. With no listener registered at bind time, the row opens nothing.
            if (mOnItemClickLitener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = getLayoutPosition();
                        mOnItemClickLitener.onItemClick(itemView, pos);
                        // mainData is the item captured at this bind, while pos is the layout
                        // position at click time.
                        jumpWeb(itemView.getContext(), mainData.getName1().getSelect().toString());
                    }

                });
            }

            // Same coloring rule as MyViewHolder: green when flagged, otherwise white for even
            // positions and gray for odd ones.
            if (mainData.isBgFlag()) {
                linearLayout.setBackgroundColor(context.getResources().getColor(R.color.green));
            } else if (position % 2 == 0) {
                linearLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.item_click_white));
            } else {
                linearLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.item_click_gray));
            }
        }
    }

    /**
     * Fault-code row with a fourth column. fillData runs the parent's binding first, then adds
     * name3.
     */
    class DctHolder2 extends DctHolder {
        TextView data4;

        public DctHolder2(View view) {
            super(view);
            data4 = view.findViewById(R.id.data4);
        }

        @Override
        public void fillData(int position) {
            super.fillData(position);
            // The parent keeps its item in a local variable, so the item is read again here.
            MainData mainData = datas.get(position);

            // Only a non-empty name3 select value is written, after trimming.
            if (!TextUtils.isEmpty(mainData.getName3().getSelect())) {
                data4.setText(mainData.getName3().getSelect().toString().trim());
            }
        }
    }

    /**
     * Two-text row. Its size is set once in the constructor, and fillData only writes name1 and
     * name2.
     */
    class TextButtonHolder extends MyBaseViewHolder {
        TextView data1, data2;
        LinearLayout linearLayout;

        public TextButtonHolder(View view) {
            super(view);
            data1 = view.findViewById(R.id.data1);
            data2 = view.findViewById(R.id.data2);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) (linearLayout = view.findViewById(R.id.layout_data)).getLayoutParams();

            layoutParams.height = layoutHeight;
            layoutParams.width = screenWidth;

        }

        @Override
        public void fillData(int position) {
            if (position >= datas.size())
                return;

            MainData mainData = datas.get(position);

            data1.setText(mainData.getName1().getSelect());

            data2.setText(mainData.getName2().getSelect());
        }
    }

    /**
     * Label plus Spinner row. name2's data must be a String[] of choices, and name2's select holds
     * the chosen index as decimal text, for example "2" for the third entry.
     */
    class TextComboxHolder extends MyBaseViewHolder {

        TextView data1;
        Spinner data2;
        LinearLayout linearLayout;

        public TextComboxHolder(View view) {
            super(view);
            data1 = view.findViewById(R.id.data1);
            data2 = view.findViewById(R.id.data2);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) (linearLayout = view.findViewById(R.id.layout_data)).getLayoutParams();

            layoutParams.height = layoutHeight;
            layoutParams.width = screenWidth;
        }

        @Override
        public void fillData(int position) {

            if (position >= datas.size())
                return;

            final MainData mainData = datas.get(position);

            data1.setText(mainData.getName1().getSelect());

            final String[] data = (String[]) mainData.getName2().getData();

            String select = mainData.getName2().getSelect().toString();

            data2.setSelection(0);

            // The listener stores the chosen position, not its label, back into name2, so the
            // model always keeps an index string.
            data2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    mainData.getName2().setSelect(new SpannableString(position + ""));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // A new adapter is built on every bind over this item's choices, with
            // item_spinner_text as the view for each entry.
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(data2.getContext(), R.layout.item_spinner_text, data);

            data2.setAdapter(arrayAdapter);

            // Finds the entry whose index string equals select: with select "2" and three choices,
            // i = 2 matches and is selected with animation. A select outside 0 to length - 1
            // selects nothing here.
            for (int i = 0; i < data.length; i++)
                if (select.equals(i + "")) {
                    data2.setSelection(i, true);
                    Log.v("MainDataAdapter", "TextComboxHolder select= " + select + " " + data[i] + " " + data2.getSelectedItem());
                    break;
                }
        }

    }

    /**
     * Row with a label, an editable value and trailing text: the EditText shows name2's select,
     * and data3 shows name2's data, which must be a String.
     */
    class InputTextolder extends MyBaseViewHolder {

        TextView data1, data3;
        EditText data2;
        LinearLayout linearLayout;

        public InputTextolder(View view) {
            super(view);
            data1 = view.findViewById(R.id.data1);
            data2 = view.findViewById(R.id.data2);
            data3 = view.findViewById(R.id.data3);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) (linearLayout = view.findViewById(R.id.layout_data)).getLayoutParams();

            layoutParams.height = layoutHeight;
            layoutParams.width = screenWidth;
        }

        @Override
        public void fillData(int position) {
            if (position >= datas.size())
                return;

            final MainData mainData = datas.get(position);

            data1.setText(mainData.getName1().getSelect());

            data2.setText(mainData.getName2().getSelect());

            String mdata3 = (String) mainData.getName2().getData();

            data3.setText(mdata3);

            // Each bind sets a new focus listener, which replaces the one from the previous bind.
            // Its watcher is added when the field gains focus and removed when it loses focus, so
            // edits are saved only while the field has focus, and text set by binding while the
            // field is unfocused does not reach the model.
            data2.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                TextWatcher textWatcher = new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Each change stores the whole current text in name2's select, replacing
                        // the old value; clearing the field stores an empty string.
                        mainData.getName2().setSelect(new SpannableString(editable.toString()));
                    }
                };

                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        data2.addTextChangedListener(textWatcher);
                    } else {
                        data2.removeTextChangedListener(textWatcher);
                    }
                }
            });

        }
    }

    /**
     * Label plus a two-choice RadioGroup. name2's data must be a String[] with at least two
     * labels: index 0 for the left button and index 1 for the right one.
     */
    class TextRadioHolder extends MyBaseViewHolder {
        TextView data1;
        RadioGroup data2;
        RadioButton left, right;
        LinearLayout linearLayout;

        public TextRadioHolder(View view) {
            super(view);

            data1 = view.findViewById(R.id.data1);
            data2 = view.findViewById(R.id.data2);
            left = data2.findViewById(R.id.left);
            right = data2.findViewById(R.id.right);
            linearLayout = view.findViewById(R.id.layout_data);
        }

        @Override
        public void fillData(int position) {
            if (position >= datas.size())
                return;

            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) linearLayout.getLayoutParams();

            layoutParams.height = layoutHeight;
            layoutParams.width = screenWidth;

            final MainData mainData = datas.get(position);

            data1.setText(mainData.getName1().getSelect());

            final String[] data = (String[]) mainData.getName2().getData();
            left.setText(data[0]);
            right.setText(data[1]);

            // The previous binding's listeners go first, so checking a button here cannot write
            // into the item this recycled row showed before.
            left.setOnCheckedChangeListener(null);
            right.setOnCheckedChangeListener(null);
            // select "1" checks the left button and "2" the right one; any other value leaves both
            // buttons as they were.
            if (mainData.getName2().getSelect().toString().equals("1")) {
                left.setChecked(true);
            } else if (mainData.getName2().getSelect().toString().equals("2")) {
                right.setChecked(true);
            }

            // Once the initial state is set, checking a button writes "1" or "2" into name2.
            // Unchecking writes nothing, since the button that becomes checked reports its own
            // value.
            left.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        mainData.getName2().setSelect(new SpannableString("1"));
                    }
                }
            });

            right.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        mainData.getName2().setSelect(new SpannableString("2"));
                    }
                }
            });
        }
    }

    /**
     * Label, fixed text and an EditText: name2's data, which must be a String, is shown in data2,
     * and name2's select is the editable value in data3.
     */
    class TextInputHolder extends MyBaseViewHolder {
        TextView data1, data2;
        EditText data3;
        LinearLayout linearLayout;

        public TextInputHolder(View view) {
            super(view);
            data1 = view.findViewById(R.id.data1);
            data2 = view.findViewById(R.id.data2);
            data3 = view.findViewById(R.id.data3);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) (linearLayout = view.findViewById(R.id.layout_data)).getLayoutParams();

            layoutParams.height = layoutHeight;
            layoutParams.width = screenWidth;
        }

        @Override
        public void fillData(int position) {
            if (position >= datas.size())
                return;

            final MainData mainData = datas.get(position);

            data1.setText(mainData.getName1().getSelect());

            String mdata2 = (String) mainData.getName2().getData();

            data2.setText(mdata2);

            String mdata3 = mainData.getName2().getSelect().toString();

            data3.setText(mdata3);

            Log.v("MainDataAdapter", "InputTextolder data3= " + mdata3);

            // Same focus-scoped watcher as in InputTextolder, here on data3; each edit writes the
            // whole text into name2's select.
            data3.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                TextWatcher textWatcher = new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        mainData.getName2().setSelect(new SpannableString(editable.toString()));
                    }
                };

                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        data3.addTextChangedListener(textWatcher);
                    } else {
                        data3.removeTextChangedListener(textWatcher);
                    }
                }
            });

        }
    }


    /**
     * An input field between two texts: name2's data must be a String[] with at least two entries,
     * where [0] is shown before the EditText and [1] after it.
     */
    class TextInputTextHolder extends MyBaseViewHolder {
        TextView data1, data2, data4;
        EditText data3;
        LinearLayout linearLayout;

        public TextInputTextHolder(View view) {
            super(view);
            data1 = view.findViewById(R.id.data1);
            data2 = view.findViewById(R.id.data2);
            data3 = view.findViewById(R.id.data3);
            data4 = view.findViewById(R.id.data4);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) (linearLayout = view.findViewById(R.id.layout_data)).getLayoutParams();

            layoutParams.height = layoutHeight;
            layoutParams.width = screenWidth;
        }

        @Override
        public void fillData(int position) {
            if (position >= datas.size())
                return;

            final MainData mainData = datas.get(position);

            data1.setText(mainData.getName1().getSelect());

            String[] mdata2 = (String[]) mainData.getName2().getData();

            data2.setText(mdata2[0]);

            String mdata3 = mainData.getName2().getSelect().toString();

            data3.setText(mdata3);

            data4.setText(mdata2[1]);

            // Same focus-scoped saving as the other input rows: edits reach name2's select only
            // while data3 has focus.
            data3.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                TextWatcher textWatcher = new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        mainData.getName2().setSelect(new SpannableString(editable.toString()));
                    }
                };

                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        data3.addTextChangedListener(textWatcher);
                    } else {
                        data3.removeTextChangedListener(textWatcher);
                    }
                }
            });
            Log.v("MainDataAdapter", "InputTextolder data3= " + mdata3);
        }
    }

    @Override
    public int getItemCount() {
        // Smaller of the list size and dataSize: 10 items with a cap of 6 show 6 rows, and 4 items
        // with a cap of 6 show 4.
        return datas.size() > dataSize ? dataSize : datas.size();
    }

    /**
     * MyViewHolder reads this on every bind, so a change shows on rows bound afterwards.
     */
    public void setMainDataLength(MainDataLength mainDataLength) {
        this.mainDataLength = mainDataLength;
    }

    public void setMainDataSize(Integer size) {
        this.dataSize = size;
    }

    /**
     * Affects only the ems widths in MyViewHolder, not the view type of any row.
     */
    public void setDataLength(DataLength dataLength) {
        this.dataLength = dataLength;
    }

    /**
     * Rows sized in their constructor keep the width that was current when they were created;
     * MyViewHolder, DctHolder and TextRadioHolder apply it on every bind.
     */
    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }
}

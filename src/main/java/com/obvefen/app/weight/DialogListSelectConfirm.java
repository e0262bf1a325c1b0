/*
 * Shows a single-choice list dialog. Tapping a row selects it, and tapping it again clears the
 * choice. The confirm button, labelled for downloading, reports the chosen position through
 * onSelected.select and closes. The chosen index is held in select, with -1 meaning none, and
 * every tap redraws all rows so only that row takes the highlight color. Without a listener the
 * confirm button just closes; cancel closes and then reports cancel.
 */
package com.obvefen.app.weight;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.briravo.utils.ToastUtil;
import com.obvefen.app.R;
import com.obvefen.app.adapter.DividerItemDecoration;

import java.util.List;

public class DialogListSelectConfirm extends BaseDialog {
	@BindView(R.id.top_data)
	TextView top_data;
	@BindView(R.id.prompt_cal)
	View promptCal;
	@BindView(R.id.prompt_sub)
	TextView promptSub;
	@BindView(R.id.rv_list)
	RecyclerView rv_list;


	Context context;
	List<String> list;
	DialogListSelectConfirm.onSelected onSelected;
	String topdata;



	public DialogListSelectConfirm(Context context, String topText, List<String> names, onSelected onSelected) {
		super(context);

		this.context = context;
		this.list = names;
		this.onSelected = onSelected;
		this.topdata = topText;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_list_select_confirm);
		ButterKnife.bind(this);
		promptSub.setText("下载");
		setCancelable(true);
		setCanceledOnTouchOutside(false);

		top_data.setText(topdata);

		rv_list.setLayoutManager(new LinearLayoutManager( context));
		rv_list.setAdapter(new RecyclerView.Adapter() {
			@NonNull
			@Override
			public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
				View view = LayoutInflater.from(context).inflate(R.layout.text_img,null,false);
				view.setMinimumWidth(parent.getWidth());
				// Each row is at least one eighth of the list height; for an 800 px list that is
				// 100 px, so about eight rows fill it.
				view.setMinimumHeight(parent.getHeight()/8);
				return new  RecyclerView.ViewHolder(view){};
			}

			@Override
			public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
				final TextView tv = holder.itemView.findViewById(R.id.data1);
				// The color is set on every bind because a recycled row would otherwise keep its
				// previous color.
				if(select == position){
					tv.setTextColor(Color.parseColor("#298629"));
				}else{
					tv.setTextColor(Color.WHITE);
				}
				View image = holder.itemView.findViewById(R.id.data2);
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Tapping row 2 sets select to 2, and tapping it again sets it back to -1.
						if(select == position){
							select = -1;
						}else{
							select = position;
						}
						// A full refresh is needed so the previously highlighted row is redrawn in
						// white.
						notifyDataSetChanged();
					}
				});




				String name = list.get(position);
				// Names ending in ".xml" lose the four-character extension and show the icon;
				// other names show no icon.
				if(name.endsWith(".xml")){
					tv.setText(name.substring(0, name.length()-4));
					image.setVisibility(View.VISIBLE);
				}else{
					tv.setText(list.get(position));
					image.setVisibility(View.GONE);
				}

			}

			@Override
			public int getItemCount() {
				return list.size();
			}
		});
		rv_list.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL_LIST));
	}



	/**
	 * Runs on the main thread, removing the entry at msg.arg1 and redrawing the list.
	 */
	Handler h = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			list.remove(msg.arg1);
			rv_list.getAdapter().notifyDataSetChanged();
		}
	};

	/**
	 * Holds a list position, or -1 when nothing is chosen.
	 */
	int select = -1;

	@OnClick({ R.id.prompt_cal,R.id.prompt_sub})
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.prompt_cal:
			dismiss();
			if(onSelected != null) onSelected.cancel();
			break;
		case R.id.prompt_sub:
			if(onSelected != null) {
				// With a listener attached, confirming needs a choice; otherwise a toast asks for
				// one and the dialog stays open.
				if(select >= 0){
					onSelected.select(select);
					dismiss();
				}else{
					ToastUtil.show("请先选中一个条目");
				}
			}else{
				dismiss();
			}

			break;
		}
	}


	public interface onSelected{
		void delete(int position);
		void select(int position);
		void cancel();
	}

}

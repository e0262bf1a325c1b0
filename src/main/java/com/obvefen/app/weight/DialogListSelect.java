/*
 * Lists names in a dialog and reports taps to an onSelected listener. Tapping a name calls select
 * with its position. Tapping a row's icon asks for confirmation and then calls delete. The cancel
 * button closes the dialog and calls cancel. The list is kept by reference, so removals made by
 * the listener or through the handler h show once the adapter is refreshed.
 */
package com.obvefen.app.weight;

import android.content.Context;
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

import com.obvefen.app.R;

import java.util.List;

public class DialogListSelect extends BaseDialog {
	@BindView(R.id.top_data)
	TextView top_data;
	@BindView(R.id.prompt_cal)
	View promptCal;

	@BindView(R.id.rv_list)
	RecyclerView rv_list;


	Context context;
	List<String> list;
	DialogListSelect.onSelected onSelected;
	String topdata;

	public DialogListSelect(Context context, String topText,List<String> names, onSelected onSelected) {
		super(context);

		this.context = context;
		this.list = names;
		this.onSelected = onSelected;
		this.topdata = topText;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_list_select);
		ButterKnife.bind(this);

		setCancelable(true);
		setCanceledOnTouchOutside(false);

		top_data.setText(topdata);

		rv_list.setLayoutManager(new LinearLayoutManager( context));
		rv_list.setAdapter(new RecyclerView.Adapter() {
			@NonNull
			@Override
			public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
				// Inflating with no parent drops the row's layout params, so the minimum width is
				// what keeps each row as wide as the list.
				View view = LayoutInflater.from(context).inflate(R.layout.text_img,null,false);
				view.setMinimumWidth(parent.getWidth());
				return new  RecyclerView.ViewHolder(view){};
			}

			@Override
			public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
				final TextView  tv = holder.itemView.findViewById(R.id.data1);
				View image = holder.itemView.findViewById(R.id.data2);
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The position is fixed when the row is bound and is shown before the name
						// in the confirmation text.
						new DialogDelFile(DialogListSelect.this.getContext(), position+" 是否删除分组 '"+tv.getText()+"' ?", new DialogDelFile.OnclickLisenter() {
							@Override
							public void onsure() {
								if(onSelected != null) {
									onSelected.delete(position);
									// The adapter is refreshed right after delete returns, so a
									// removal the listener makes in the shared list at that moment
									// appears at once.
									notifyDataSetChanged();
								}
							}

							@Override
							public void oncancle() {

							}
						}).show();
					}
				});


				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if(onSelected != null) onSelected.select(position);
					}
				});

				String name = list.get(position);
				// Only ".xml" names get the delete icon, and they are shown without the extension;
				// for example "groupA.xml" is shown as "groupA".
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

	}



	/**
	 * Runs on the main thread, removing the entry at index msg.arg1 and redrawing. Other threads
	 * can therefore delete a row by posting a message whose arg1 is its position.
	 */
	Handler h = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			list.remove(msg.arg1);
			rv_list.getAdapter().notifyDataSetChanged();
		}
	};


	@OnClick(R.id.prompt_cal)
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.prompt_cal:
			// The dialog is closed before cancel is reported to the listener.
			dismiss();
			if(onSelected != null) onSelected.cancel();
			break;
		case R.id.prompt_sub:
			dismiss();
			break;
		}
	}


	public interface onSelected{
		void delete(int position);
		void select(int position);
		void cancel();
	}

}

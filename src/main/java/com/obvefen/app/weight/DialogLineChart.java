/*
 * Shows a full-screen dialog that plots live readings as line curves, one curve per MainData item
 * passed in. Callers feed rows of string values through addEntry. On the first row it builds the
 * curves from the stored list, then appends one point per curve, refreshes and scrolls to the
 * newest points. The pause button toggles stopFlag, which makes addEntry discard rows until
 * resumed. onCreate must run before addEntry or addSet, since it creates the chart and its empty
 * data.
 */
package com.obvefen.app.weight;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.obvefen.app.R;
import com.obvefen.app.entity.MainData;
import com.obvefen.app.entity.Model;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
* 数据曲线
*/
public class DialogLineChart extends BaseDialog {
	private LineChart mChart;
	private TextView btClose;
	private TextView btStop;
	List<MainData> mainDataList = new ArrayList<>();
	public boolean stopFlag = false;

	public DialogLineChart(Context context,LinkedHashSet<MainData<Model,Model,Model>> _mainDataList) {
		super(context);
		// A LinkedHashSet iterates in insertion order, so the Nth item passed in becomes the Nth
		// curve and takes the Nth color.
		for (MainData item:_mainDataList) mainDataList.add(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_line_chart);

		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mChart = findViewById(R.id.chart1);
		btStop = findViewById(R.id.bt_stop);
		btClose =  findViewById(R.id.bt_close);
		mChart.setDrawGridBackground(false);
		mChart.getDescription().setEnabled(false);
		// add an empty data object
		mChart.setData(new LineData());
		XAxis xAxis = mChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setTextSize(12f);
		mChart.getAxisRight().setEnabled(false);
		mChart.getAxisLeft().setTextSize(12f);
		mChart.invalidate();
		btStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Rows arriving while paused are discarded, not queued. Because x follows the
				// point count, resumed points continue right after the last shown one.
				stopFlag = !stopFlag;
				if(stopFlag){
					btStop.setText("继续");
				}else{
					btStop.setText("暂停");
				}
			}
		});
		btClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DialogLineChart.this.dismiss();
			}
		});


	}

	public void addSet(List<LineDataSet> lineDataSets) {

		// Sets are appended in list order, and each set's index is the index addEntry uses to pick
		// its value from yValues.
		for (ILineDataSet item:lineDataSets){
			LineData data = mChart.getData();
			data.addDataSet(item);
		}
	}

	/**
	 *
	 * yValues 长度必须和addset长度一致
	 * @param yValues
     */
	public void addEntry(String[] yValues) {

		if(stopFlag) return;

		LineData data = mChart.getData();
		List<ILineDataSet> dataSets = data.getDataSets();
		// Curves are created lazily from the first row, so the chart holds no sets until data
		// arrives.
		if(dataSets.size() <= 0) {
			//没有set的情况下根据传入的mainDataList创建
			addSet(createSetList(mainDataList));
		}
		for(int i = 0;i < dataSets.size();i++) {
			try {
				// The x value is the curve's current point count, so points land at 0, 1, 2 and so
				// on. A value such as "abc" that Float.valueOf cannot parse is plotted as 0
				// instead.
				data.addEntry(new Entry(data.getDataSetByIndex(i).getEntryCount(), Float.valueOf(yValues[i])), i);
			}catch (NumberFormatException e){
				data.addEntry(new Entry(data.getDataSetByIndex(i).getEntryCount(), 0), i);
				e.printStackTrace();
			}
		}
		// The data's min and max are recomputed first, so the chart's axes take the new points
		// into account.
		data.notifyDataChanged();
		// let the chart know it's data has changed
		mChart.notifyDataSetChanged();
		// limit the number of visible entries
		mChart.setVisibleXRangeMaximum(9);
		// move to the latest entry
		mChart.moveViewTo(data.getEntryCount() - 10, 50f, YAxis.AxisDependency.LEFT);
	}


	private List<LineDataSet> createSetList(List<MainData> mainDataList) {

		List<LineDataSet> lineDataSets = new ArrayList<>();
		for (int i = 0;  i < mainDataList.size(); i++) {
			lineDataSets.add(createSet(i,mainDataList.get(i)));
		}
		return lineDataSets;
	}



	private LineDataSet createSet(int position, MainData mainData) {
		// The curve label is name1's selected value followed by name3's selected value in
		// parentheses.
		LineDataSet set = new LineDataSet(null, mainData.getName1().getSelect()+"("+mainData.getName3().getSelect()+")");
		// The first four curves get fixed colors, and every later curve is black, so curves five
		// and up look alike.
		switch (position){
			case 0:
				set.setColor(Color.YELLOW);
				break;
			case 1:
				set.setColor(Color.GREEN);
				break;
			case 2:
				set.setColor(Color.RED);
				break;
			case 3:
				set.setColor(Color.BLUE);
				break;
			default:
				set.setColor(Color.BLACK);
				break;
		}

		set.setLineWidth(1.5f);
		set.setCircleRadius(1.5f);
		set.setDrawCircles(true);
		set.setCircleColor(Color.rgb(240, 99, 99));
		set.setHighLightColor(Color.rgb(190, 190, 190));
		set.setAxisDependency(YAxis.AxisDependency.LEFT);
		set.setValueTextSize(10f);
		return set;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}

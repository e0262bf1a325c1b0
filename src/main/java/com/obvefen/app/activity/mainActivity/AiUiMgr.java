/*
 * Drives a scan screen whose rows each animate a bar in turn, and replaces it with a clickable
 * result list when the scan stops. One shared instance holds the root views, the single animator
 * and the row index, so setRootView must run before startAnime or stopAnime. startAnime labels and
 * colors the rows, then slides one row's bar. Each end callback points the same animator at the
 * next row until stopAnime sets the finish flag and ends it. Clicks on rows of the result list go
 * to the registered onItemClick listener.
 */
package com.obvefen.app.activity.mainActivity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvefen.app.R;
import com.obvefen.app.activity.mainActivity.AiScanMgr.Item;

import java.util.ArrayList;
import java.util.List;

public class AiUiMgr {
    static AiUiMgr instance;

    onItemClick onItemClick;

    public onItemClick getOnItemClick() {
        return onItemClick;
    }

    public void setOnItemClick(onItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    /**
     * Created on the first call and reused afterwards, so every caller shares the views, index and
     * animator stored here.
     */
    public static AiUiMgr getInstance() {
        if (instance == null) {
            instance = new AiUiMgr();
        }
        return instance;
    }

    public interface onItemClick{
        void onItemClick(Item item);
    }

    /**
     * Must run before startAnime or stopAnime, which read listview and auto_scan; stopAnime also
     * casts the adapter set here to MyAdapter.
     */
    public void setRootView(View rootView){
        listview = rootView.findViewById(R.id.listview);
        auto_scan = rootView.findViewById(R.id.autoscan);

        LinearLayoutManager linearlayoutManager =  new LinearLayoutManager(rootView.getContext());
        listview.setLayoutManager(linearlayoutManager);
        listview.setAdapter(new MyAdapter());


    }

    protected AiUiMgr() {
    }

    RecyclerView listview;
    View auto_scan;

     boolean animeFinish;

    public boolean isAnimeFinish() {
        return animeFinish;
    }

    public void setAnimeFinish(boolean animeFinish) {
        this.animeFinish = animeFinish;
    }

    /**
     * Backs the result list with a plain list, so the list shows the items from the last stopAnime
     * call that asked for it.
     */
    class MyAdapter extends RecyclerView.Adapter{
        List<Item> list = new ArrayList<>();
        public void reset(){
            list.clear();
        }

        public void add(Item item){
            list .add(item);
        }

        public List<Item> getList() {
            return list;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            parent.getHeight();
            View item = View.inflate(parent.getContext(),R.layout.item_data_layout_column1,null);
            // Each row is one tenth of the parent's current height, so a parent 800 px tall gives
            // rows 80 px tall and ten rows fill it.
            item.setLayoutParams(new  RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,parent.getHeight() /10));
            return new RecyclerView.ViewHolder(item) {
            };
        }

        /**
         * There is one timestamp for the whole adapter, so a click on any row blocks clicks on
         * every row. For clicks at 1000 ms and 3000 ms, the gap of 2000 is not above 2000, so the
         * second is dropped; a click at 3001 ms passes.
         */
        long lastclicktime = 0;
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Item item = getList().get(position);
            TextView data1 = holder.itemView.findViewById(R.id.data1);
            data1.setText(item.typeName+":"+item.name);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // ignore repeated clicks within two seconds
                    if (System.currentTimeMillis() - lastclicktime > 2000)   {
                        lastclicktime = System.currentTimeMillis();

                        // With no listener registered, the click still starts the two-second
                        // window but does nothing else.
                        if (getOnItemClick()!=null) getOnItemClick().onItemClick(item);
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            return getList().size();
        }
    }

    /**
     * showList decides whether the result list replaces the scan view, and list is read only in that
     * case. The flag is set first so the end callback triggered below does not start the next row.
     */
    public void stopAnime(boolean showList,List<Item> list){
        setAnimeFinish(true);
        if (showList) {
            listview.setVisibility(View.VISIBLE);
            auto_scan.setVisibility(View.INVISIBLE);
            MyAdapter adapter = (MyAdapter)listview.getAdapter();
            adapter.reset();
            for (Item item:list) {
                adapter.add(item);
            }
            adapter.notifyDataSetChanged();
        }

        // The animator is null before the first startAnime, and then only the flag and list
        // change.
        final ObjectAnimator animator = getAnimator();
        Log.v("AiUiMgr","stopAnime "+animator);
        if (animator!=null) {

            // Posted to the scan view's queue, so resume and end run on the UI thread after the
            // current work. end() jumps the bar to its final value and fires onAnimationEnd, which
            // sees the flag set and parks the bar without starting another row.
            auto_scan.post(new Runnable() {
                @Override
                public void run() {

                    animator.resume();
                    animator.end();

                }
            });

        }
    }


    public void startAnime() {
        // Cleared first so the end callback keeps chaining rows until stopAnime sets it again.
        setAnimeFinish(false);
        auto_scan.setVisibility(View.VISIBLE);
        listview.setVisibility(View.INVISIBLE);

        int rcolor = Color.RED;
        int bcolor = Color.BLUE;
        int ycolor = Color.parseColor("#ec6941");

        // Rebuilds all 18 rows on every call and sets each label. Each row gets one colored band,
        // and its other band gets 0, which is fully transparent. The order of this list is the
        // order the rows animate in.
        List<View> animes = new ArrayList<>();
        animes.add(setView(auto_scan.findViewById(R.id.houchuli),R.string.houchuli,rcolor,0) );
        animes.add(setView(auto_scan.findViewById(R.id.zhengchekongzhi),R.string.zhengchekongzhi,rcolor,0) );
        animes.add(setView(auto_scan.findViewById(R.id.taiyakongzhi),R.string.taiyakongzhi,rcolor,0) );
        animes.add(setView(auto_scan.findViewById(R.id.biansuqikongzhi),R.string.biansuqikongzhi,rcolor,0) );
        animes.add(setView(auto_scan.findViewById(R.id.fadongjikongzhi),R.string.fadongjikongzhi,0,rcolor) );
        animes.add(setView(auto_scan.findViewById(R.id.huansuqikongzhi),R.string.huansuqikongzhi,0,rcolor) );
        animes.add(setView(auto_scan.findViewById(R.id.yibiaokongzhi),R.string.yibiaokongzhi,0,rcolor) );
        animes.add(setView(auto_scan.findViewById(R.id.cheshenkongzhi),R.string.cheshenkongzhi,0,rcolor) );
        animes.add(setView(auto_scan.findViewById(R.id.wangguankongzhi),R.string.wangguankongzhi,0,rcolor) );
        animes.add(setView(auto_scan.findViewById(R.id.duogongnengfangxiangpan),R.string.duogongnengfangxiangpan,bcolor,0) );
        animes.add(setView(auto_scan.findViewById(R.id.chemenkongzhi),R.string.chemenkongzhi,bcolor,0) );
        animes.add(setView(auto_scan.findViewById(R.id.dianzizhidong),R.string.dianzizhidong,bcolor,0) );
        animes.add(setView(auto_scan.findViewById(R.id.zishiyingxunhang),R.string.zishiyingxunhang,0,bcolor) );
        animes.add(setView(auto_scan.findViewById(R.id.jiashifuzhu),R.string.jiashifuzhu,0,bcolor) );
        animes.add(setView(auto_scan.findViewById(R.id.cheduiguanli),R.string.cheduiguanli,0,bcolor) );
        animes.add(setView(auto_scan.findViewById(R.id.dianzizhuchekongzhiqi),R.string.dianzizhuchekongzhiqi,0,bcolor) );
        animes.add(setView(auto_scan.findViewById(R.id.abskongzhi),R.string.ABS控制,ycolor,0) );
        animes.add(setView(auto_scan.findViewById(R.id.fangdaokongzhi),R.string.fangdaokongzhi,0,ycolor) );


        // Starts from the stored index, not from row 0, so a restart continues after the last row
        // that ran; the wrap in the end callback keeps the index below 18.
        final int index = getIndex();
        final View item = animes.get(index);
        setIndex(index+1);
        final View anime = item.findViewById(R.id.anime);


         // Slides the row's bar from its resting place across the row's full width, read at this
         // moment. A row that is not yet laid out has width 0, and its bar does not move.
         ObjectAnimator animator = ObjectAnimator.ofFloat(anime,"translationX",new float[]{0,item.getWidth()});
        setAnimator(animator);
        animator.setDuration(1000);
        animator.start();
        // Each call adds this listener to a new animator and stores that animator, so getAnimator
        // returns the one this listener keeps reusing.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.v("AiUiMgr","onAnimationStart ");

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Shifts the finished bar (the animator's current target) one bar-width to the
                // left of its row.
                View finished = (View) ((ObjectAnimator) animation).getTarget();
                finished.setTranslationX(-finished.getWidth());

                // The wrap comes after the increment: ending on the last row leaves the index at
                // 18, which resets to 0, so the next row is the first.
                if (getIndex() >= animes.size()) setIndex(0);

                // Checked after the wrap so the index stays in range for a later startAnime even
                // when the chain stops here.
                if (animeFinish) return;
                final int index = getIndex();
                final View item = animes.get(index);
                setIndex(index+1);
                final View anime = item.findViewById(R.id.anime);
                // Points the single stored animator at the next row instead of creating a new one,
                // so stopAnime always ends the animator that is running.
                getAnimator().setTarget(anime);
                getAnimator().setFloatValues(0,item.getWidth());
                getAnimator().start();
            }
        });


    }

    /**
     * upColor paints the up view and downColor the down view.
     */
    View setView(View view,String text,int downColor,int upColor){
        TextView data1_t = view.findViewById(R.id.data1);
        data1_t.setText(text);

        View up = view.findViewById(R.id.up);
        up.setBackgroundColor(upColor);

        View down = view.findViewById(R.id.down);
        down.setBackgroundColor(downColor);
        return view;
    }

    /**
     * Resolves the string resource through the row's own context, then calls the String overload.
     */
    View setView(View view,int textRes,int downColor,int upColor){
        return setView(view,view.getContext().getString(textRes),downColor,upColor);
    }

    int index =0;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public ObjectAnimator getAnimator() {
        return animator;
    }

    public void setAnimator(ObjectAnimator animator) {
        this.animator = animator;
    }

    ObjectAnimator animator;


}

/*
 * Shows a tip layout on top of a given parent ViewGroup, with optional texts filled into
 * TextViews, an offset arrow view and a positive button that reports to a callback. The Builder
 * collects the parent, layout id and options, and build passes it to the constructor, which
 * inflates the layout into a TipRootLayout and applies each option once. show and dismiss add or
 * remove that root from the parent, with mIsShow keeping each from running twice in a row. The
 * TipView object itself holds state and handles clicks, while its content lives in mTipRootView.
 */
package com.zalbera.isharent.ui.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TipView extends ViewGroup implements View.OnClickListener{

    /**
     * The container added to and removed from the parent; the inflated content fills it.
     */
    protected TipRootLayout mTipRootView;
    protected final Builder mBuilder;
    protected View mContentView;
    protected boolean mIsShow=false;

    /**
     * 构造器
     * @param builder
     */
    public TipView(Builder builder) {
        super(builder.parentViewGroup.getContext());
        mBuilder=builder;
        mTipRootView=new TipRootLayout(mBuilder.parentViewGroup.getContext());
        // Inflated with the root as parent for its layout params but not attached; it is added at
        // the end of the constructor.
        mContentView= LayoutInflater.from(mBuilder.parentViewGroup.getContext()).inflate(mBuilder.layoutId,mTipRootView,false);
        // An id of 0 means no positive button was set; a layout without a view of that id is also
        // skipped.
        if (mBuilder.positiveBtnId !=0){
            View view= mContentView.findViewById(mBuilder.positiveBtnId);
            if (view!=null){
                view.setOnClickListener(this);
            }
        }
        if (mBuilder.customData!=null){
            bindCustomData(mBuilder.customData);
        }

        // Unlike the button, the arrow view must exist in the layout once an arrow id is given.
        if (mBuilder.arrowViewId!=0){
            View arrowView=mContentView.findViewById(mBuilder.arrowViewId);
            arrowView.setTranslationX(mBuilder.arrowOffsetX);
            arrowView.setTranslationY(mBuilder.arrowOffsetY);
        }

        mTipRootView.addView(mContentView,new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
    }

    /**
     * Lays out nothing: this view is not the one added to the parent, only mTipRootView is.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    /**
     * 显示控件
     */
    public void show(){
        // Guards against adding the same root twice, which a ViewGroup rejects for a view that
        // already has a parent.
        if (!isShow()){
            mBuilder.parentViewGroup.addView(mTipRootView,new WindowManager.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
            mIsShow=true;
        }
    }

    /**
     * 隐藏控件
     */
    public void dismiss(){
        if (isShow()){
            mBuilder.parentViewGroup.removeView(mTipRootView);
            mIsShow=false;
        }
    }

    /**
     * 是否正在显示
     * @return
     */
    public boolean isShow() {
        return mIsShow;
    }

    /**
     * 设置自定义数据
     * @param customData
     */
    private void bindCustomData(Map customData) {
        // Keys are view ids read back through toString and parseInt; customText stores Integer
        // keys, so the round trip gives the same id, and views that are missing or not TextViews
        // are skipped.
        Iterator iterator= customData.keySet().iterator();
        while (iterator.hasNext()){
            Object keyObj=iterator.next();
            int viewId=Integer.parseInt(keyObj.toString());
            View viewToBind=mContentView.findViewById(viewId);
            if (viewToBind!=null){
              if (viewToBind instanceof TextView){
                  TextView textView=(TextView)viewToBind;
                  textView.setText(customData.get(keyObj).toString());
              }
            }
        }


    }

    @Override
    public void onClick(View v) {
        int viewId=v.getId();
        // Only the positive button gets this listener in the constructor, so only that id reaches
        // the callback here.
        if (viewId==mBuilder.positiveBtnId&&mBuilder.callback!=null){
            mBuilder.callback.onPositive(this);
        }
    }


    /**
     * 按钮回调接口
     */
    public interface ButtonCallBack {

        public void onPositive(TipView tipView);

        public void onNegative(TipView tipView);

    }


    /**
     * Tip控件的构建者
     */
    public static class Builder{

        /**
         * Tip内容的布局id
         */
        protected int layoutId;



        /**
         * 确定按钮的点击id
         */
        protected int positiveBtnId;

        /**
         * 按钮回调接口
         */
        protected ButtonCallBack callback;

        /**
         * 自定义数据
         */
        protected Map<Integer,Object> customData;

        protected int arrowViewId;

        protected int arrowOffsetX;

        protected int arrowOffsetY;


        protected ViewGroup parentViewGroup;

        public Builder(ViewGroup viewGroup) {
            parentViewGroup=viewGroup;
        }

        /**
         * Needed before build, since the constructor inflates this id.
         */
        public Builder layout(int layoutId){
            this.layoutId=layoutId;
            return this;
        }


        public Builder positive(int positiveBtnId,ButtonCallBack callback){
            this.positiveBtnId=positiveBtnId;
            this.callback=callback;
            return this;
        }


        /**
         * Repeated calls with the same id keep the last text, since the map holds one entry per
         * key.
         */
        public Builder customText(int textViewId,String text){
            if (customData==null){
                customData=new HashMap<>();
            }
            customData.put(textViewId,text);
            return this;
        }

        /**
         * Offsets are pixel translations from the arrow view's laid-out position.
         */
        public Builder arrow(int arrowViewId,int arrowOffsetX,int arrowOffsetY){
            this.arrowViewId=arrowViewId;
            this.arrowOffsetX=arrowOffsetX;
            this.arrowOffsetY=arrowOffsetY;
            return this;
        }



        /**
         * 创建TipView
         * @return TipView
         */
        public TipView build(){
            // Each call makes a new TipView, hidden until show is called.
            return new TipView(this);
        }


    }
}

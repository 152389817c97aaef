/*
 * Shows a full-width popup whose grid lists five share options, each an icon and a label, and
 * reports a tap on an option to a registered listener. The constructor inflates the content,
 * injects the grid field, then fills the grid with an adapter built from two parallel resource
 * arrays. The adapter sizes each cell as a square derived from the screen width and reuses cells
 * through a view holder. The click handler maps grid positions to listener methods, so the array
 * order and the switch cases must stay in step.
 */
package com.zalbera.isharent.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zalbera.isharent.R;
import com.zalbera.isharent.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class SharePopupWindow extends PopupWindow {


    /**
     * Columns per row; getView divides the usable screen width by this to get each cell's side.
     */
    private static final int MENU_COUNT_PER_LINE = 3;
    /**
     * Icons in display order; initViews walks this array's length and reads mTextResIds at the
     * same index, so the text array must be at least as long.
     */
    private static final int[] mImgResIds = {
            R.drawable.btn_share_wechat,
            R.drawable.btn_share_friends,
            R.drawable.btn_share_weibo,
            R.drawable.btn_share_copylink,
            R.drawable.btn_share_more
    };

    /**
     * Labels paired by index with mImgResIds; entries 0 to 4 here must match the cases in the
     * grid's click handler.
     */
    private static final int[] mTextResIds = {
            R.string.label_share_wechat,
            R.string.label_share_wefriends,
            R.string.label_share_sina_weibo,
            R.string.label_share_copy_link,
            R.string.label_share_more
    };

    @InjectView(R.id.gridview_share)
    GridView mShareGridView;

    /**
     * Null until set; while null, taps on the grid do nothing.
     */
    private OnShareMenuClickListener mOnShareMenuClickListener;

    /**
     * Kept so the adapter's getView can inflate cells with the popup's context.
     */
    private Context mContext;

    public SharePopupWindow(Context context) {
        super(context);
        mContext=context;
        View v = LayoutInflater.from(context).inflate(R.layout.popup_window_share,null);
        setContentView(v);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // A focusable popup receives key events such as Back while it is shown.
        setFocusable(true);

        setBackgroundDrawable(context.getResources().getDrawable(R.color.js_main_white));

        setAnimationStyle(R.style.share_popup_window_anim_style);

        // Injection has to come before initViews, which uses mShareGridView and would find it null
        // otherwise.
        ButterKnife.inject(this,v);
        initViews();

    }

    private void initViews() {
        List<ShareMenu> shareMenus=new ArrayList<>();
        // One ShareMenu per icon, paired with the label at the same index.
        for (int i=0;i< mImgResIds.length;i++){
            ShareMenu shareMenu=new ShareMenu(mImgResIds[i],mTextResIds[i]);
            shareMenus.add(shareMenu);
        }
        ShareMenusAdapter shareMenusAdapter=new ShareMenusAdapter(shareMenus);
        mShareGridView.setAdapter(shareMenusAdapter);

        mShareGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are dropped when no listener is set; positions outside 0 to 4 fall to the
                // empty default.
                if (mOnShareMenuClickListener!=null){
                   switch (position){
                       case 0:
                           mOnShareMenuClickListener.onShareViaWeChat();
                           break;
                       case 1:
                           mOnShareMenuClickListener.onShareViaWeFriends();
                           break;
                       case 2:
                           mOnShareMenuClickListener.onShareViaSinaWeibo();
                           break;
                       case 3:
                           mOnShareMenuClickListener.onCopyLink();
                           break;
                       case 4:
                           mOnShareMenuClickListener.onShareViaMore();
                           break;
                       default: break;
                   }
                }

            }
        });

    }

    public void setOnShareMenuClickListener(OnShareMenuClickListener onShareMenuClickListener) {
        mOnShareMenuClickListener = onShareMenuClickListener;
    }

    public interface OnShareMenuClickListener{
        public void onShareViaWeChat();
        public void onShareViaSinaWeibo();
        public void onShareViaWeFriends();
        public void onShareViaMore();
        public void onCopyLink();
    }

    private class ShareMenu{

        private int imgResId;
        private int textResId;

        private ShareMenu(int imgResId, int textResId) {
            this.imgResId = imgResId;
            this.textResId = textResId;
        }

        public int getImgResId() {
            return imgResId;
        }

        public void setImgResId(int imgResId) {
            this.imgResId = imgResId;
        }

        public int getTextResId() {
            return textResId;
        }

        public void setTextResId(int textResId) {
            this.textResId = textResId;
        }
    }


    /**
     * Serves the ShareMenu list to the grid, with each item's id equal to its position.
     */
    public class ShareMenusAdapter extends BaseAdapter{

        private List<ShareMenu> mShareMenus;

        public ShareMenusAdapter(List<ShareMenu> shareMenus) {
            mShareMenus = shareMenus;
        }

        @Override
        public int getCount() {
            return mShareMenus.size();
        }

        @Override
        public Object getItem(int position) {
            return mShareMenus.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ShareViewHolder shareViewHolder=null;
            // Only a freshly inflated cell gets its size and holder; a recycled convertView keeps
            // both from its first pass.
            if (convertView==null){
                convertView= LayoutInflater.from(mContext).inflate(R.layout.share_menu_item
                        ,parent,false);
                // Square side for each of the three columns after 36 dp is removed twice: for a
                // 1080 px wide screen where dp2px(36) gives 108, the side is (1080 - 216) / 3 =
                // 288 px.
                int px=(ScreenUtils.getScreenWidthAsPx()-ScreenUtils.dp2px(36)*2)/MENU_COUNT_PER_LINE;
                convertView.setLayoutParams(new GridView.LayoutParams(px,px));
                shareViewHolder=new ShareViewHolder(convertView);
                convertView.setTag(shareViewHolder);
            }else{
                shareViewHolder= (ShareViewHolder) convertView.getTag();
            }
            // Icon and label are set on every call, new or recycled, so a reused cell never shows
            // the option of its previous position.
            ShareMenu shareMenu=mShareMenus.get(position);
            shareViewHolder.mImageView.setImageResource(shareMenu.getImgResId());
            shareViewHolder.mTextView.setText(shareMenu.getTextResId());
            return convertView;
        }

        /**
         * Caches a cell's icon and label views; it is stored as the cell's tag so a recycled cell
         * skips the id lookups.
         */
        public class ShareViewHolder{

            @InjectView(R.id.img_share_menu)
            ImageView mImageView;

            @InjectView(R.id.text_share_menu)
            TextView mTextView;

            private ShareViewHolder(View itemView) {
                ButterKnife.inject(this,itemView);
            }
        }
    }


}

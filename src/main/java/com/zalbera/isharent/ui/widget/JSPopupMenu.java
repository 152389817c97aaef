/*
 * A fixed-width popup window that shows a list of menu items and reports the tapped item's
 * position to a listener. The constructor inflates the content, sizes the window, makes it
 * focusable, gives it a transparent background and binds the list field. setAdapter and
 * setOnMenuSelectedListener then act on that bound list.
 */
package com.zalbera.isharent.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zalbera.isharent.R;
import com.zalbera.isharent.util.ScreenUtils;

public class JSPopupMenu extends PopupWindow {

    @InjectView(R.id.list_popup_menu)
    ListView mPopupMenuListView;

    private OnMenuSelectedListener mOnMenuSelectedListener;

    public JSPopupMenu(Context context) {
        super(context);
        View mContentView = LayoutInflater.from(context).inflate(R.layout.popup_menu_common,null);
        setContentView(mContentView);
        setWidth(ScreenUtils.dp2px(196));
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(context.getResources().getDrawable(R.color.js_background_full_transparent));

        // Binding must come after inflation and before setAdapter or setOnMenuSelectedListener,
        // since both of those use the list field.
        ButterKnife.inject(this,mContentView);
    }

    public interface OnMenuSelectedListener{
        void onMenuSelected(int selectedIndex);
    }

    public void setOnMenuSelectedListener(OnMenuSelectedListener onMenuSelectedListener){
        mOnMenuSelectedListener = onMenuSelectedListener;
        // A new item listener is installed on every call. With a null menu listener, taps are
        // ignored because of the check inside. The reported index is the adapter position from
        // ListView.
        mPopupMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mOnMenuSelectedListener != null) {
                    mOnMenuSelectedListener.onMenuSelected(position);
                }
            }
        });
    }

    public void setAdapter(BaseAdapter adapter){
        mPopupMenuListView.setAdapter(adapter);
    }

}

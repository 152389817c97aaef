/*
 * Shows a tip screen whose layout, texts, confirm view and arrow position are all passed in
 * through intent extras. Builder collects the extras and turns the id-to-text map into JSON. show
 * then starts the screen for a result. onCreate inflates the layout, binds each text by view id,
 * and wires the confirm view to return RESULT_OK. It also offsets the arrow view in pixels. The
 * back key is blocked, so the confirm view is the only exit this screen provides.
 */
package com.zalbera.isharent.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zalbera.isharent.util.GsonUtils;
import com.zalbera.isharent.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class TipsDialog extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent it = getIntent();
        int layout = it.getIntExtra(TipsParams.Layout, -1);
        setContentView(layout);
        String data = it.getStringExtra(TipsParams.Ext_Data);
        // The map comes from Gson as raw JSON, so its keys arrive as strings and bindData parses
        // them back to view ids.
        if (StringUtils.isNotBlank(data)) {
            Map dataMap = GsonUtils.getDefault().fromJson(data, Map.class);
            bindData(dataMap);
        }

        int positiveViewId = it.getIntExtra(TipsParams.Positive_View_Id, 0);
        // An id of 0 means no confirm view was set. An id the layout does not contain is also
        // ignored.
        if (positiveViewId != 0 && findViewById(positiveViewId) != null) {
            findViewById(positiveViewId).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent();
                    setResult(RESULT_OK, i);
                    finish();
                }
            });
        }

        // setup arrow view
        int arrowX = it.getIntExtra(TipsParams.Arrow_X, 0);
        int arrowY = it.getIntExtra(TipsParams.Arrow_Y, 0);
        int arrowViewId = it.getIntExtra(TipsParams.Arrow_View_Id, 0);
        // The offsets are applied as translations, so the arrow keeps its layout position and is
        // shifted from there.
        if (arrowViewId != 0 && findViewById(arrowViewId) != null) {
            View arrowView = findViewById(arrowViewId);
            arrowView.setTranslationX(arrowX);
            arrowView.setTranslationY(arrowY);
            arrowView.invalidate();
        }
    }

    //do not allow user to press back button
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here without calling super, so the default back handling never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void bindData(Map dataMap) {
        for (Object key : dataMap.keySet()) {
            // Each key must be a decimal view id. Ids that are not found, or whose view is not a
            // TextView, are skipped.
            int id = Integer.parseInt(key.toString());
            View textView = findViewById(id);
            if (textView != null && textView instanceof TextView) {
                ((TextView) textView).setText(dataMap.get(key).toString());
            }
        }
    }

    public static final class TipsParams {
        public static final String Layout = "layout";
        public static final String Ext_Data = "ext_data";
        public static final String Arrow_X = "arrow_offset_x";
        public static final String Arrow_Y = "arrow_offset_y";
        public static final String Positive_View_Id = "positive_view_id";
        public static final String Arrow_View_Id = "arrow_id";
    }

    public static class Builder {
        private Intent intent;
        private Activity activity;
        private int requestCode;
        /**
         * View id to text, serialized by show. An empty map still becomes a non-blank JSON string
         * that binds nothing.
         */
        private Map<Integer, Object> data = new HashMap<>();

        public Builder(Activity activity, int requestCode) {
            this.intent = new Intent(activity, TipsDialog.class);
            this.activity = activity;
            this.requestCode = requestCode;
        }

        public Builder setLayout(int layout) {
            intent.putExtra(TipsParams.Layout, layout);
            return this;
        }

        public Builder setData(int viewId, String string) {
            data.put(viewId, string);
            return this;
        }

        public Builder setArrowOffset(int x, int y) {
            intent.putExtra(TipsParams.Arrow_X, x);
            intent.putExtra(TipsParams.Arrow_Y, y);
            return this;
        }

        public Builder positiveView(int viewId) {
            intent.putExtra(TipsParams.Positive_View_Id, viewId);
            return this;
        }

        public Builder arrowView(int viewId) {
            intent.putExtra(TipsParams.Arrow_View_Id, viewId);
            return this;
        }

        public void show() {
            intent.putExtra(TipsParams.Ext_Data, GsonUtils.getDefault().toJson(data));

            // The caller's window animations are disabled before the screen starts.
            activity.getWindow().setWindowAnimations(0);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}

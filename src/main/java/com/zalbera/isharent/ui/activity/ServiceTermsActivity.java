/*
 * Shows the service terms by reading a raw resource into a string and placing it in a single text
 * view, and reports analytics sessions on resume and pause.
 */
package com.zalbera.isharent.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zalbera.isharent.R;
import com.zalbera.isharent.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;

public class ServiceTermsActivity extends BaseActivity {

    @InjectView(R.id.text_service_terms)
    TextView mServiceTermsTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_terms);
        // Injection must follow setContentView, since views are looked up in that layout, and
        // precede initViews, which uses the text view.
        ButterKnife.inject(this);
        initViews();
    }

    private void initViews() {
        // The whole terms file is read on the main thread while the screen is being created.
        InputStream raw = getResources().openRawResource(R.raw.service_terms);
        String content = StringUtils.convertFromInputStream(raw);
        mServiceTermsTextView.setText(content);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause report so the analytics agent can time this screen.
        MobclickAgent.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

    }
}

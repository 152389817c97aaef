package com.zalbera.isharent.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.zalbera.isharent.R;
import com.zalbera.isharent.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;

/**
 * Shows the privacy policy, opened from the agreement line of the register screen.
 */
public class PrivacyPolicyActivity extends BaseActivity {

    TextView mPrivacyPolicyTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        setTitle(R.string.title_privacy_policy);
        mPrivacyPolicyTextView = (TextView) findViewById(R.id.text_privacy_policy);
        initViews();
    }

    private void initViews() {
        // The policy ships as a raw resource and is read in full on the UI thread, like the
        // service terms.
        InputStream raw = getResources().openRawResource(R.raw.privacy_policy);
        String content = StringUtils.convertFromInputStream(raw);
        mPrivacyPolicyTextView.setText(content);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

package com.zalbera.isharent.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.zalbera.isharent.R;
import com.zalbera.isharent.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;

/**
 * Explains how the credit score on a user's profile is earned and lost. Opened by tapping the
 * credit value on the user info page.
 */
public class CreditExplanationActivity extends BaseActivity {

    TextView mCreditExplanationTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_explanation);
        setTitle(R.string.title_credit_explanation);
        mCreditExplanationTextView = (TextView) findViewById(R.id.text_credit_explanation);
        initViews();
    }

    private void initViews() {
        InputStream raw = getResources().openRawResource(R.raw.credit_explanation);
        String content = StringUtils.convertFromInputStream(raw);
        mCreditExplanationTextView.setText(content);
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

package com.zalbera.isharent.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalbera.isharent.BuildConfig;
import com.zalbera.isharent.R;
import com.umeng.analytics.MobclickAgent;

/**
 * About screen, opened from the settings. It shows the app version and leads to the copyright
 * declaration.
 */
public class AboutActivity extends BaseActivity {

    TextView mVersionTextView;
    View mCopyRightDeclarationContainerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which otherwise return null.
        setContentView(R.layout.activity_about);
        setTitle(R.string.title_about);
        mVersionTextView = (TextView) findViewById(R.id.text_about_version);
        mCopyRightDeclarationContainerView = findViewById(R.id.about_copyright_declaration_container);
        // Called only after both views are looked up, because initViews dereferences them.
        initViews();
    }

    private void initViews() {
        mVersionTextView.setText(getString(R.string.about_version_format, BuildConfig.VERSION_NAME));
        mCopyRightDeclarationContainerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AboutActivity.this, CopyRightDeclarationActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The onResume and onPause calls are paired so the analytics agent can time each visit to
        // this screen; removing either one breaks that pairing.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

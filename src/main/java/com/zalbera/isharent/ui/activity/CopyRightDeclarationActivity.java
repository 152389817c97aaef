package com.zalbera.isharent.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zalbera.isharent.R;
import com.zalbera.isharent.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;

public class CopyRightDeclarationActivity extends BaseActivity {
    @InjectView(R.id.text_copyright_declaration)
    TextView mCopyRightDeclarationTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_copyright_declaration);
        ButterKnife.inject(this);
        // Runs after injection because it writes straight into the injected text view.
        initViews();
    }

    private void initViews() {
        InputStream inputStream = getResources().openRawResource(R.raw.copyright_declaration);
        String copyRightDeclaration = StringUtils.convertFromInputStream(inputStream);
        mCopyRightDeclarationTextView.setText(copyRightDeclaration);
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

package com.zalbera.isharent.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class CopyRightDeclarationActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final CopyRightDeclarationActivity target, Object source) {
    // BaseActivity fields are bound first, so the parent's views exist before this class's own.
    BaseActivity$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.text_copyright_declaration, "field 'mCopyRightDeclarationTextView'");
    target.mCopyRightDeclarationTextView = (TextView) view;
  }

  public static void reset(CopyRightDeclarationActivity target) {
    // Mirrors inject by clearing the parent's bindings before this class's field.
    BaseActivity$$ViewInjector.reset(target);
    target.mCopyRightDeclarationTextView = null;
  }
}

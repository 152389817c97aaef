/*
 * Binds the service terms screen: inject finds the terms text view by id and stores it in the
 * activity, and reset clears it.
 */
package com.zalbera.isharent.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class ServiceTermsActivity$$ViewInjector
{

    public static void inject(ButterKnife.Finder finder, ServiceTermsActivity activity, Object source)
    {
        // Base activity views are bound and reset before this screen's own field.
        BaseActivity$$ViewInjector.inject(finder, activity, source);
        View view = finder.findRequiredView(source, R.id.text_service_terms, "field 'mServiceTermsTextView'");
        activity.mServiceTermsTextView = (TextView)view;
    }

    public static void reset(ServiceTermsActivity activity)
    {
        BaseActivity$$ViewInjector.reset(activity);
        activity.mServiceTermsTextView = null;
    }
}

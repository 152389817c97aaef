/*
 * Binds the nine interest tag views of MyInterestActivity after the base activity's bindings.
 * inject gives every tag the same click handler. That handler casts the clicked view to TextView
 * and forwards it to onTagClick. inject then collects the same nine views into
 * target.mTagTextViews in a fixed order. reset undoes only the field binding, again after the base
 * reset.
 */
package com.zalbera.isharent.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class MyInterestActivity$$ViewInjector
{
    /**
     * Runs the base injection first so inherited fields are bound before this class's own. Each
     * findRequiredView call fails, with its description text in the error, when the id is absent
     * from source. A layout missing any tag therefore stops injection here rather than at a later
     * click.
     */
    public static void inject(ButterKnife.Finder finder, final MyInterestActivity target, Object source)
    {
        BaseActivity$$ViewInjector.inject(finder, target, source);
        // The cast to TextView happens on each click and relies on the layout declaring this id as
        // a TextView. The remaining eight listeners repeat this pattern for their own ids.
        finder.findRequiredView(source, R.id.tv_tag_skill_study, "method 'onTagClick'").setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                target.onTagClick((TextView)view);
            }
        });
        finder.findRequiredView(source, R.id.tv_tag_make_up_or_dressing, "method 'onTagClick'").setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                target.onTagClick((TextView)view);
            }
        });
        finder.findRequiredView(source, R.id.tv_tag_sport_outdoor, "method 'onTagClick'").setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                target.onTagClick((TextView)view);
            }
        });
        finder.findRequiredView(source, R.id.tv_tag_smart_electronic, "method 'onTagClick'").setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                target.onTagClick((TextView)view);
            }
        });
        finder.findRequiredView(source, R.id.tv_tag_video_entertainment, "method 'onTagClick'").setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                target.onTagClick((TextView)view);
            }
        });
        finder.findRequiredView(source, R.id.tv_tag_video_game, "method 'onTagClick'").setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                target.onTagClick((TextView)view);
            }
        });
        finder.findRequiredView(source, R.id.tv_tag_traveling, "method 'onTagClick'").setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                target.onTagClick((TextView)view);
            }
        });
        finder.findRequiredView(source, R.id.tv_tag_reading, "method 'onTagClick'").setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                target.onTagClick((TextView)view);
            }
        });
        finder.findRequiredView(source, R.id.tv_tag_delicious_food, "method 'onTagClick'").setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                target.onTagClick((TextView)view);
            }
        });
        // Looks each tag up a second time. The array order matches the id order in the activity's
        // InjectViews list, and initViews walks the array in that order.
        target.mTagTextViews = ButterKnife.Finder.arrayOf(new TextView[] { (TextView)finder.findRequiredView(source, R.id.tv_tag_skill_study, "mTagTextViews"), (TextView)finder.findRequiredView(source, R.id.tv_tag_make_up_or_dressing, "mTagTextViews"), (TextView)finder.findRequiredView(source, R.id.tv_tag_sport_outdoor, "mTagTextViews"), (TextView)finder.findRequiredView(source, R.id.tv_tag_smart_electronic, "mTagTextViews"), (TextView)finder.findRequiredView(source, R.id.tv_tag_video_entertainment, "mTagTextViews"), (TextView)finder.findRequiredView(source, R.id.tv_tag_video_game, "mTagTextViews"), (TextView)finder.findRequiredView(source, R.id.tv_tag_traveling, "mTagTextViews"), (TextView)finder.findRequiredView(source, R.id.tv_tag_reading, "mTagTextViews"), (TextView)finder.findRequiredView(source, R.id.tv_tag_delicious_food, "mTagTextViews") });
    }
    
    /**
     * Clears mTagTextViews but not the click listeners, which stay attached to the views.
     */
    public static void reset(MyInterestActivity target)
    {
        BaseActivity$$ViewInjector.reset(target);
        target.mTagTextViews = null;
    }
}

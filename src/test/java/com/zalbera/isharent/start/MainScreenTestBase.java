package com.zalbera.isharent.start;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalbera.isharent.AppTestBase;
import com.zalbera.isharent.R;
import com.zalbera.isharent.ui.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

/**
 * Opens the main screen as the launcher does, and feeds the device location (a GPS fix, reverse
 * geocoded to Beijing by {@link BeijingGeocoder}).
 */
@Config(qualifiers = "w411dp-h891dp-xxhdpi", shadows = MainScreenTestBase.BeijingGeocoder.class)
public abstract class MainScreenTestBase extends AppTestBase {

    /** The device's reverse geocoder: every point lies in Beijing. */
    @Implements(Geocoder.class)
    public static class BeijingGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setCountryName("中国");
            address.setAdminArea("北京市");
            address.setLocality("北京市");
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            return Collections.singletonList(address);
        }
    }

    /** The last main screen started, to pause and resume it as the user leaves and comes back. */
    protected org.robolectric.android.controller.ActivityController<MainActivity> mainController;

    protected MainActivity startMain() throws Exception {
        mainController = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        settle(mainController.get());
        return mainController.get();
    }

    /** Runs posted work and frames, then lays the window out at the configured display size. */
    protected static void settle(android.app.Activity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(411 * 3, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(891 * 3, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 411 * 3, 891 * 3);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Gives the pending location request a GPS fix at the point (the seed users live near 39.99, 116.31). */
    protected void simulateFix(double latitude, double longitude) throws Exception {
        final LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        waitUntil(() -> !shadowOf(lm).getLocationUpdateListeners().isEmpty());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
    }

    protected static void selectTab(MainActivity main, int position) {
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.main_nav_tab_page_indicator);
        tabs.getChildAt(position).performClick();
        settle(main);
    }

    protected static int currentTab(MainActivity main) {
        return ((ViewPager) main.findViewById(R.id.vp_dashboard)).getCurrentItem();
    }

    /** The view of the given adapter row, laid out. */
    protected static View row(android.app.Activity activity, RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        settle(activity);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** The shown texts of a view tree, in order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** The next activity the screen started, asserted to be of the given class. */
    protected static Intent started(android.app.Activity activity, Class<?> expected) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        org.junit.Assert.assertNotNull("no activity started", next);
        org.junit.Assert.assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }
}

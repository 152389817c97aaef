package com.zalbera.isharent.discovery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zalbera.isharent.AppTestBase;
import com.zalbera.isharent.entity.ItemInfo;

import org.junit.Before;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import backend.Store;

import static org.junit.Assert.assertNotNull;

/** Helpers of the discovery screen tests: reading what a screen shows, location fixes, pulls to refresh. */
public abstract class DiscoveryTestBase extends AppTestBase {

    /** A phone is in touch mode: lists do not move focus (and scroll) to their first clickable row. */
    @Before
    public void touchMode() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    /** The texts of all shown TextViews under the view, one per line. */
    static String shown(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** The first row of the list whose text contains the given text. */
    static View row(RecyclerView rv, String text) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (shown(rv.getChildAt(i)).contains(text)) {
                return rv.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + text + " in\n" + shown(rv));
    }

    static Intent next(Activity a) {
        Intent it = Shadows.shadowOf(a).getNextStartedActivity();
        assertNotNull("no activity started", it);
        return it;
    }

    /** Pushes a GPS fix once a location request is waiting for one. */
    void fix(double lat, double lng) throws Exception {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        waitUntil(() -> !Shadows.shadowOf(lm).getLocationUpdateListeners().isEmpty());
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        Shadows.shadowOf(lm).simulateLocation(l);
    }

    /** Pulls the list down, as the user's swipe does. */
    static void pullToRefresh(SwipeRefreshLayout srl) throws Exception {
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        srl.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(srl)).onRefresh();
    }

    /** The first shown TextView whose text is exactly the given one (a tab, a button). */
    static TextView withText(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Picks entry which of the list the latest MaterialDialog shows. */
    static void pick(int which) {
        ListView list = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getAdapter().getView(which, null, list), which, which);
    }

    /** Adds a copy of the seed camera 2001 under another id and title. */
    ItemInfo addCamera(long id, String title) {
        ItemInfo it = Store.copy(server.store().items.get(2001L));
        it.setItemId(id);
        it.setTitle(title);
        server.store().items.put(id, it);
        return it;
    }
}

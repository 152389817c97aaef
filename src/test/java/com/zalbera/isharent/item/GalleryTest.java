/*
 * Opens the full-screen photo gallery on the second of two served images, waits for that page to
 * download and show its photo, then long-presses it and saves it. The save is checked three ways:
 * one file in the gallery directory, a confirmation toast and a media-scanner broadcast.
 */
package com.zalbera.isharent.item;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.zalbera.isharent.R;
import com.zalbera.isharent.ui.activity.GalleryActivity;
import com.zalbera.isharent.util.FileUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GalleryTest extends ItemTestSupport {

    @Test
    public void browsePhotosFullScreenAndSaveOne() throws Exception {
        String[] urls = {server.baseUrl() + "/image/seed-item-2001-1.jpg", server.baseUrl() + "/image/seed-item-2001-2.jpg"};
        // "show_at" 1 selects the second URL, so the pager must open on index 1.
        Intent intent = new Intent(app, GalleryActivity.class).putExtra("origin_image", urls).putExtra("show_at", 1);
        GalleryActivity a = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        ViewPager pager = a.findViewById(R.id.pv_images);
        assertEquals(1, pager.getCurrentItem());

        // the shown page downloads its photo into the cache, then shows it
        View page = pager.getChildAt(0); // the current page is built first
        ImageView photo = page.findViewById(R.id.pv_photo);
        // Each check advances the main looper 100 ms, so download progress and decoding move
        // forward while the test waits.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The photo counts as loaded only when it holds a bitmap and the progress donut is
            // GONE.
            return photo.getDrawable() instanceof BitmapDrawable
                    && page.findViewById(R.id.donut_progress_photo).getVisibility() == View.GONE;
        });

        // long press (the photo view reads presses through its own gesture detector)
        long t = android.os.SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Between DOWN and UP, one second of looper time passes, past the long-press timeout, and
        // the UP event is stamped 1000 ms after the DOWN.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, 10, 0));
        // Entry 0 of the long-press dialog saves the photo.
        pick(0);
        File saved = new File(FileUtils.getGallerySavePath());
        // The gallery directory must exist and hold exactly one file.
        assertTrue(saved.isDirectory() && saved.list().length == 1);
        assertEquals(app.getString(R.string.have_saved_to_gallery), ShadowToast.getTextOfLatestToast());
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The last broadcast asks the media scanner to scan the saved file.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcasts.get(broadcasts.size() - 1).getAction());
    }
}

/*
 * Runs the launcher path. The splash screen is started with a MAIN/LAUNCHER intent, the intent it
 * forwards is used to build MainActivity, and the test waits until the home list has rows. It then
 * lays the window out at the configured display size and gives the image loader up to five seconds
 * to fetch pictures. It collects the texts visible on screen, prints the tabs, home cards and
 * texts, and draws the decor view into a PNG. Native graphics mode is what makes decor.draw
 * produce real pixels for that file.
 */
package com.zalbera.isharent.start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalbera.isharent.AppTestBase;
import com.zalbera.isharent.R;
import com.zalbera.isharent.push.JSApplication;
import com.zalbera.isharent.ui.activity.MainActivity;
import com.zalbera.isharent.ui.activity.SplashActivity;

import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, as the README's start command runs it: the backend replacement is up (AppTestBase),
 * Robolectric has created JSApplication, the launcher SplashActivity hands over to MainActivity, the home tab
 * loads, and what the main screen shows is printed and drawn to target/main-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp extends AppTestBase {

    @Test
    public void startsThroughSplashToTheMainScreen() throws Exception {
        // The application object must be the app's own class and also its static instance.
        assertTrue(app instanceof JSApplication);
        assertEquals(app, JSApplication.getInstance());

        // setup drives create, start and resume, so the splash has already forwarded and begun
        // finishing by the time get returns.
        Activity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Built from the splash's own intent so MainActivity receives exactly what the launcher
        // path hands over.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        final MainActivity main = controller.get();
        final RecyclerView home = (RecyclerView) main.findViewById(R.id.rv_home_tab);
        // The home list loads from the backend asynchronously; the poll ends once its adapter
        // reports at least one row.
        waitUntil(() -> home.getAdapter() != null && home.getAdapter().getItemCount() > 0);

        ViewPager pager = (ViewPager) main.findViewById(R.id.vp_dashboard);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(String.valueOf(pager.getAdapter().getPageTitle(i)));
        }
        // Titles are read from the pager adapter in tab order, and page 0 must be current right
        // after start.
        assertEquals("[借东西, 看动态, 关系]", titles.toString());
        assertEquals(0, pager.getCurrentItem());

        View decor = main.getWindow().getDecorView();
        // 411 × 3 by 891 × 3 pixels is the w411dp-h891dp screen at xxhdpi's density factor of 3,
        // that is 1233 × 2673.
        layout(decor, 411 * 3, 891 * 3);
        // pictures come from the backend's image host: give them a few seconds (3 covers, 2 avatars), for the PNG
        long end = System.currentTimeMillis() + 5000;
        // Stops at five decoded originals or after 5000 ms, whichever comes first. Idling the
        // looper delivers finished loads and the short real sleep lets the loader's threads
        // progress, so a slow image host only leaves pictures out of the PNG.
        while (Picasso.with(main).getSnapshot().originalBitmapCount < 5 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // A last idle and a second layout place the bitmaps that arrived, and any size changes
        // they cause, before texts are read and the screen is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        layout(decor, 411 * 3, 891 * 3);
        List<String> texts = new ArrayList<>();
        collectTexts(decor, texts);
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.main_nav_tab_page_indicator);
        // Exactly three tab views, with the first one selected.
        assertEquals(3, tabs.getChildCount());
        assertTrue(tabs.getChildAt(0).isSelected());
        assertTrue(texts.toString(), texts.contains("换一个") && texts.contains("你可能要去"));

        System.out.println("==== main screen: " + main.getClass().getSimpleName());
        List<String> shownTabs = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            shownTabs.add(titles.get(i) + (tabs.getChildAt(i).isSelected() ? " (selected)" : ""));
        }
        System.out.println("tabs (icons in the top bar): " + shownTabs);
        System.out.println("home tab rows: " + home.getAdapter().getItemCount());
        // Only the list's attached children are printed, meaning the cards laid out in the window,
        // not every adapter row.
        for (int i = 0; i < home.getChildCount(); i++) {
            List<String> row = new ArrayList<>();
            collectTexts(home.getChildAt(i), row);
            System.out.println("  card " + i + ": " + row);
        }
        System.out.println("visible texts: " + texts);

        File png = new File("target/main-screen.png");
        // mkdirs creates the target directory when it is missing, which FileOutputStream needs.
        png.getParentFile().mkdirs();
        // The bitmap takes the laid-out decor size, so it matches the 1233 × 2673 layout.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + png.getAbsolutePath());
        assertTrue(png.length() > 0);
    }

    private static void layout(View root, int width, int height) {
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
    }

    /** Texts of the views on screen, in tree order (the other tabs' pages lie outside it). */
    private static void collectTexts(View view, List<String> out) {
        // getGlobalVisibleRect returns false for views clipped out of the window, such as pager
        // pages off screen, so those subtrees are skipped along with views that are not VISIBLE.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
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
                collectTexts(group.getChildAt(i), out);
            }
        }
    }
}

/*
 * UI tests of the home tab's RecyclerView in MainActivity against data seeded on the test server,
 * using MainScreenTestBase helpers to start the screen, simulate fixes, settle layout and capture
 * started intents. Row 0 holds the recommended item with its change-one button and tag, row 1 the
 * tag grid, row 2 the special's header and later rows its items. Tests click into these rows and
 * check the extras of the activities they start; one builds the started activity itself to check
 * the full tag list.
 */
package com.zalbera.isharent.start;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.zalbera.isharent.R;
import com.zalbera.isharent.ui.activity.ItemDetailActivity;
import com.zalbera.isharent.ui.activity.MainActivity;
import com.zalbera.isharent.ui.activity.STagActivity;
import com.zalbera.isharent.ui.activity.SpecialCollectionActivity;
import com.zalbera.isharent.ui.activity.YouAreGoingToActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The home tab "借东西". */
public class HomeTabTest extends MainScreenTestBase {

    private MainActivity main;
    private RecyclerView home;

    private void openHome() throws Exception {
        main = startMain();
        home = (RecyclerView) main.findViewById(R.id.rv_home_tab);
        // Rows arrive asynchronously; wait until any exist, then settle layout.
        waitUntil(() -> home.getAdapter().getItemCount() > 0);
        settle(main);
    }

    private String recommendedTitle() {
        // Reads the title shown in the recommendation row at position 0.
        return ((TextView) row(main, home, 0).findViewById(R.id.tv_item_basic_title)).getText().toString();
    }

    @Test
    public void homeShowsRecommendationTagsAndSpecialsAndOpensThem() throws Exception {
        openHome();
        // 1 recommended item, 1 tag grid, the special "周末去露营" with its 3 items
        assertEquals(6, home.getAdapter().getItemCount());
        assertEquals("周末去露营", ((TextView) row(main, home, 2).findViewById(R.id.tv_label_special_title)).getText().toString());
        // With no fix the distance reads 距离未知, and the item has no comments yet.
        assertEquals(Arrays.asList("四人双层帐篷", "距离未知 · 0 条评论"), texts(row(main, home, 3)));

        row(main, home, 2).findViewById(R.id.btn_more).performClick();
        // The special's more button opens collection 3001.
        assertEquals(3001L, started(main, SpecialCollectionActivity.class).getLongExtra("sc_id", -1));
        row(main, home, 3).performClick();
        assertEquals(2002L, started(main, ItemDetailActivity.class).getLongExtra("item_id", -1));
    }

    @Test
    public void deviceLocationTurnsUnknownDistancesIntoDistances() throws Exception {
        openHome();
        assertEquals("距离未知", ((TextView) row(main, home, 0).findViewById(R.id.tv_item_basic_distance_value)).getText().toString());
        simulateFix(39.9925, 116.3105);
        // settle runs inside the condition so each poll lays rows out again before reading them.
        waitUntil(() -> {
            settle(main);
            return !"距离未知".equals(((TextView) row(main, home, 0).findViewById(R.id.tv_item_basic_distance_value)).getText().toString());
        });
        assertFalse(texts(row(main, home, 3)).get(1).startsWith("距离未知"));
    }

    @Test
    public void changeOneStepsThroughTheInterestItemsLoadsMoreAndWrapsAround() throws Exception {
        openHome();
        List<String> seen = new ArrayList<>();
        seen.add(recommendedTitle());
        // Five clicks after the first title give six titles; six entries equal to a set of six
        // show each seeded item appears exactly once.
        for (int i = 0; i < 5; i++) {
            final String before = recommendedTitle();
            row(main, home, 0).findViewById(R.id.btn_change_one).performClick();
            // the fourth one comes from /home/interestItem.do
            waitUntil(() -> !recommendedTitle().equals(before));
            seen.add(recommendedTitle());
        }
        assertEquals(new HashSet<>(Arrays.asList("佳能单反相机 EOS 80D", "四人双层帐篷", "《三体》全集三册", "黑色晚礼服 M码",
                "家用投影仪 1080P", "28寸拉杆行李箱")), new HashSet<>(seen));
        // A sixth click wraps back to the first title.
        row(main, home, 0).findViewById(R.id.btn_change_one).performClick();
        settle(main);
        assertEquals(seen.get(0), recommendedTitle());

        TextView tag = (TextView) row(main, home, 0).findViewById(R.id.tv_from_tag_name);
        String tagName = tag.getText().toString();
        tag.performClick();
        assertEquals(tagName, started(main, STagActivity.class).getStringExtra("stag_name"));
        // The item body opens item detail.
        row(main, home, 0).findViewById(R.id.ll_container_item_basic).performClick();
        assertTrue(started(main, ItemDetailActivity.class).hasExtra("item_id"));
    }

    @Test
    public void loggingInReloadsTheRecommendationForMyInterests() throws Exception {
        openHome();
        login("13800000001", "123456");
        // Cycling the activity through pause, stop, restart and resume brings it back to the
        // foreground after the login, and the test expects the recommendation to reload then.
        mainController.pause().stop().restart().resume();
        // 小明 likes 智能数码 and 运动户外: of the others' items only the projector matches
        waitUntil(() -> {
            settle(main);
            return "家用投影仪 1080P".equals(recommendedTitle());
        });
    }

    @Test
    public void youAreGoingToTagsOpenTheirTagPages() throws Exception {
        // Two extra tags make ten in all, more than the home grid shows.
        server.store().homeTags.addAll(Arrays.asList("登山包", "音箱"));
        openHome();
        View tags = row(main, home, 1);
        GridView grid = (GridView) tags.findViewById(R.id.gv_you_are_going_to);
        // the home tab shows two rows of four, the full list all ten
        assertEquals(8, grid.getAdapter().getCount());
        // The first cell is the tag 相机.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals("相机", started(main, STagActivity.class).getStringExtra("stag_name"));

        tags.findViewById(R.id.tv_view_more).performClick();
        Intent more = started(main, YouAreGoingToActivity.class);
        // started only returns the intent, so the activity is built from it here to test the full
        // list.
        YouAreGoingToActivity all = Robolectric.buildActivity(YouAreGoingToActivity.class, more).setup().get();
        settle(all);
        GridView allGrid = (GridView) all.findViewById(R.id.gv_you_are_going_to);
        assertEquals(10, allGrid.getAdapter().getCount());
        // Position 9 is the last of the ten, the second tag added above.
        allGrid.performItemClick(allGrid.getChildAt(9), 9, 9);
        assertEquals("音箱", started(all, STagActivity.class).getStringExtra("stag_name"));
    }
}

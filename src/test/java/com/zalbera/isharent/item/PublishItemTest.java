/*
 * Robolectric tests cover publishing and editing items and the tag picker, against the test
 * server's store. A test opens the publish screen with `openPublish`, which waits for the default
 * address, and fills each field through its dialog. Pictures are added by answering the camera or
 * album request with a real PNG file and then running the crop screen. The right menu then
 * publishes. The crop and tag screens are built from the intents the publish screen started, and
 * their results go back through `receiveResult`. The order is always: start the request, run the
 * child screen, deliver its result.
 */
package com.zalbera.isharent.item;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalbera.isharent.R;
import com.zalbera.isharent.entity.AddressInfo;
import com.zalbera.isharent.entity.ItemInfo;
import com.zalbera.isharent.ui.activity.AddAddressActivity;
import com.zalbera.isharent.ui.activity.ImageCropperActivity;
import com.zalbera.isharent.ui.activity.ItemDetailActivity;
import com.zalbera.isharent.ui.activity.PublishItemActivity;
import com.zalbera.isharent.ui.activity.SelectTagActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PublishItemTest extends ItemTestSupport {

    /**
     * Writes a 60 by 40 PNG of a single colour so that the crop screen has an image it can decode.
     * Parent directories are created first because the camera output path may point into a folder
     * that does not exist yet.
     */
    private static void writePicture(File f) throws Exception {
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private PublishItemActivity openPublish(Intent intent) throws Exception {
        PublishItemActivity a = Robolectric.buildActivity(PublishItemActivity.class, intent).setup().get();
        // the default address is filled in once my addresses have loaded
        TextView location = a.findViewById(R.id.text_publish_item_location);
        // The location field fills in only after the user's addresses have loaded, so tests that
        // read or change it must wait for this.
        waitUntil(() -> location.getText().length() > 0);
        return a;
    }

    /** Taps the add cell of the picture grid and picks camera (0) or album (1). */
    private static IntentForResult addPicture(PublishItemActivity a, int way) {
        GridView grid = a.findViewById(R.id.gridview_publish_item_picture);
        // The add cell is the last cell of the grid. `pick` then chooses camera or album in the
        // dialog, and the returned request is the one the test must answer.
        grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).performClick();
        pick(way);
        return shadowOf(a).getNextStartedActivityForResult();
    }

    /** Runs the crop screen the publish screen opened, confirms the crop and returns its result. */
    private static void crop(PublishItemActivity a) {
        // Takes the next for-result request, which must be the cropper. Call it right after
        // delivering the picture, before anything else starts an activity.
        IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ImageCropperActivity.class.getName(), started.intent.getComponent().getClassName());
        ActivityController<ImageCropperActivity> c = Robolectric.buildActivity(ImageCropperActivity.class, started.intent).setup();
        c.get().findViewById(R.id.btn_cropper_image_confirm).performClick();
        assertTrue(c.get().isFinishing());
        // Delivers the cropper's result code with null data.
        shadowOf(a).receiveResult(started.intent, shadowOf(c.get()).getResultCode(), null);
    }

    private static void publish(Activity a) {
        ((PublishItemActivity) a).getRightMenuViewAtPosition(0).performClick();
    }

    @Test
    public void publishWithCameraAndAlbumPhotosAndOneOfMyAddresses() throws Exception {
        login("13800000002", "123456");
        // as opened from a tag's item list, which passes its tag
        PublishItemActivity a = openPublish(new Intent().putExtra(PublishItemActivity.PARAM_ADD_TAG, "登山包"));

        a.findViewById(R.id.text_publish_item_name).performClick();
        input("登山杖");

        IntentForResult camera = addPicture(a, 0);
        // The camera request carries an output uri. The test writes the picture to that path
        // before delivering `RESULT_OK` with no data, just as a camera app saves to the given uri.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePicture(new File(shot.getPath()));
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
        crop(a);

        IntentForResult album = addPicture(a, 1);
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        File picked = new File(app.getCacheDir(), "picked.png");
        writePicture(picked);
        // The album result carries the picked file's uri as its data.
        shadowOf(a).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        crop(a);
        GridView grid = a.findViewById(R.id.gridview_publish_item_picture);
        // Three cells are two pictures plus the add cell.
        assertEquals(3, grid.getAdapter().getCount());

        a.findViewById(R.id.text_publish_item_description).performClick();
        MaterialDialog d = dialog();
        ((TextView) d.getCustomView().findViewById(R.id.et_input_description)).setText("碳纤维，两根一套");
        d.getActionButton(DialogAction.POSITIVE).performClick();

        AddressInfo office = new AddressInfo();
        office.setAddId(server.store().nextId("address"));
        office.setLocation("北京市东城区东直门南大街3号");
        office.setLongitude(116.43);
        office.setLatitude(39.94);
        // This second address is added after the screen has loaded, so the picker shows it only if
        // it reloads the addresses when opened.
        server.store().addressesOf(10002L).add(office);
        a.findViewById(R.id.text_publish_item_location).performClick();
        waitUntil(() -> dialog().getListView() != null);
        assertEquals(3, dialog().getListView().getCount()); // my two addresses + "add new address"
        // Index 1 is the newly added address, as the stored location and latitude later confirm.
        pick(1);

        a.findViewById(R.id.text_publish_item_deposit).performClick();
        input("150");
        a.findViewById(R.id.text_publish_item_rent_time).performClick();
        pick(1);
        a.findViewById(R.id.text_publish_item_delivery_type).performClick();
        // Option index 2 is stored as delivery type 3, as the check below shows.
        pick(2);

        publish(a);
        waitUntil(() -> a.isFinishing());
        // The new item comes first among the items of user 10002.
        ItemInfo it = server.store().itemsOf(10002L).get(0);
        assertEquals("登山杖", it.getTitle());
        assertEquals("碳纤维，两根一套", it.getDescription());
        assertEquals(2, it.getGallery().size());
        // Both pictures are uploaded to the store.
        assertEquals(2, server.store().images.size());
        assertEquals(150.0, it.getDeposit(), 0);
        assertEquals("北京市东城区东直门南大街3号", it.getLocation());
        assertEquals(39.94, it.getLatitude(), 1e-9);
        assertEquals(Integer.valueOf(3), it.getExtendData().getDeliveryType());
        assertEquals("登山包", it.getTag());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The result intent carries the saved item, with the id the server gave it.
        ItemInfo returned = (ItemInfo) shadowOf(a).getResultIntent().getSerializableExtra("item_info");
        assertEquals(it.getItemId(), returned.getItemId());
        assertEquals(app.getString(R.string.publish_succeed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newAddressFromThePickerAndLeavingAsksFirst() throws Exception {
        login("13800000002", "123456");
        PublishItemActivity a = openPublish(new Intent());
        a.findViewById(R.id.text_publish_item_location).performClick();
        waitUntil(() -> dialog().getListView() != null);
        // This user has only the default address, so index 1 is the last row, the one for adding a
        // new address.
        pick(1);
        IntentForResult add = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(AddAddressActivity.class.getName(), add.intent.getComponent().getClassName());
        // The address and coordinates returned by the add-address screen fill the location field.
        shadowOf(a).receiveResult(add.intent, Activity.RESULT_OK, new Intent()
                .putExtra(AddAddressActivity.PARAM_ADD_ADDRESS_ADDRESS, "北京市东城区东直门南大街3号")
                .putExtra(AddAddressActivity.PARAM_ADD_ADDRESS_LONGITUDE, 116.43)
                .putExtra(AddAddressActivity.PARAM_ADD_ADDRESS_LATITUDE, 39.94));
        assertEquals("北京市东城区东直门南大街3号", ((TextView) a.findViewById(R.id.text_publish_item_location)).getText().toString());

        // leaving with something entered asks first
        a.findViewById(R.id.btn_back).performClick();
        assertEquals(app.getString(R.string.question_exit_edit), dialog().getContentView().getText().toString());
        assertFalse(a.isFinishing());
        confirm();
        assertTrue(a.isFinishing());
    }

    @Test
    public void leavingWithOnlyAPictureAsksFirst() throws Exception {
        login("13800000002", "123456");
        PublishItemActivity a = openPublish(new Intent());
        // Adding just a picture already counts as an edit.
        IntentForResult album = addPicture(a, 1);
        File picked = new File(app.getCacheDir(), "picked.png");
        writePicture(picked);
        shadowOf(a).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        crop(a);
        a.findViewById(R.id.btn_back).performClick();
        assertEquals(app.getString(R.string.question_exit_edit), dialog().getContentView().getText().toString());
        assertFalse(a.isFinishing());
    }

    @Test
    public void chooseStandardTags() throws Exception {
        login("13800000002", "123456");
        // A tag passed in is shown preselected.
        PublishItemActivity a = openPublish(new Intent().putExtra(PublishItemActivity.PARAM_ADD_TAG, "相机"));
        assertEquals("相机", ((TextView) a.findViewById(R.id.text_publish_item_tag)).getText().toString());
        a.findViewById(R.id.text_publish_item_tag).performClick();
        IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        // The tag request carries the current tag to the picker.
        assertEquals("相机", req.intent.getStringExtra("tag"));

        SelectTagActivity tags = Robolectric.buildActivity(SelectTagActivity.class, req.intent).setup().get();
        RecyclerView rv = tags.findViewById(R.id.rv_select_tag);
        // The picker shows nine tag groups.
        waitUntil(() -> rv.getAdapter().getItemCount() == 9);
        View digital = row(rv, 0);
        assertEquals("智能数码", ((TextView) digital.findViewById(R.id.text_tag_tab_name)).getText().toString());
        GridView grid = digital.findViewById(R.id.gridview_select_tag);
        // Tags are shown with a leading '#'.
        assertEquals("#相机", ((TextView) grid.getAdapter().getView(0, null, grid)).getText().toString());
        // A null view is enough because selection follows the position.
        grid.performItemClick(null, 0, 0); // untick 相机
        grid.performItemClick(null, 2, 2); // 平板电脑
        GridView outdoor = row(rv, 1).findViewById(R.id.gridview_select_tag);
        outdoor.performItemClick(null, 0, 0); // 帐篷
        // back: on SDK 35 Robolectric finishes a task root without calling finish(), which the
        // screen overrides to hand the choice back, so close it as back did on the app's devices
        tags.finish();
        // Hands the picker's result back to the publish screen.
        shadowOf(a).receiveResult(req.intent, shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
        // The first tag was unticked and two were added, so the result joins the two added tags
        // with '、' in the order they were picked.
        assertEquals("平板电脑、帐篷", ((TextView) a.findViewById(R.id.text_publish_item_tag)).getText().toString());
    }

    @Test
    public void atMostEightTagsCanBeChosen() throws Exception {
        // Eight tags are preselected through the comma-separated "tag" extra.
        Intent intent = new Intent().putExtra("tag", "a,b,c,d,e,f,g,h");
        SelectTagActivity tags = Robolectric.buildActivity(SelectTagActivity.class, intent).setup().get();
        RecyclerView rv = tags.findViewById(R.id.rv_select_tag);
        waitUntil(() -> rv.getAdapter().getItemCount() == 9);
        GridView grid = row(rv, 0).findViewById(R.id.gridview_select_tag);
        // With eight already chosen, tapping a ninth tag leaves the choice unchanged.
        grid.performItemClick(null, 0, 0);
        tags.finish();
        assertEquals("a,b,c,d,e,f,g,h", shadowOf(tags).getResultIntent().getStringExtra("tag"));
    }

    @Test
    public void checksBeforePublishingAndAServerRefusal() throws Exception {
        login("13800000002", "123456");
        // Activity 4999 is not in the store, so the server refuses the publish once every field is
        // filled.
        PublishItemActivity a = openPublish(new Intent().putExtra("online_activity_id", 4999L));
        // Each publish attempt reports the first field still missing: name, picture, description,
        // deposit, maximum rent time, then rent type.
        publish(a);
        assertEquals(app.getString(R.string.error_please_input_item_name), ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.text_publish_item_name).performClick();
        input("投影幕布");
        publish(a);
        assertEquals(app.getString(R.string.error_add_picture_for_your_item), ShadowToast.getTextOfLatestToast());
        IntentForResult camera = addPicture(a, 0);
        writePicture(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
        crop(a);
        publish(a);
        assertEquals(app.getString(R.string.error_please_input_item_description), ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.text_publish_item_description).performClick();
        ((TextView) dialog().getCustomView().findViewById(R.id.et_input_description)).setText("100寸");
        confirm();
        publish(a);
        assertEquals(app.getString(R.string.error_please_set_deposit), ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.text_publish_item_deposit).performClick();
        input("80");
        publish(a);
        assertEquals(app.getString(R.string.error_please_set_max_rent_time), ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.text_publish_item_rent_time).performClick();
        pick(0);
        publish(a);
        assertEquals(app.getString(R.string.error_please_set_rent_type), ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.text_publish_item_delivery_type).performClick();
        pick(0);

        // the activity it was opened from no longer exists: the server refuses, the form stays
        int before = server.store().items.size();
        // The refusal keeps the form open and adds no item to the store.
        publish(a);
        waitUntil(() -> "活动不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertEquals(before, server.store().items.size());
    }

    @Test
    public void editMyItemFromItsDetail() throws Exception {
        // This account owns item 2002.
        login("13800000001", "123456");
        ItemDetailActivity detail = openItem(2002L);
        // For the owner, right menu entry 1 opens a popup menu whose entry 0 is edit.
        detail.getRightMenuViewAtPosition(1).performClick();
        PopupWindow more = shadowOf(app).getLatestPopupWindow();
        ListView menu = more.getContentView().findViewById(R.id.list_popup_menu);
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        IntentForResult edit = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(PublishItemActivity.class.getName(), edit.intent.getComponent().getClassName());

        // The edit intent prefills the form. The deposit shows through the deposit_how_much format
        // with 300.
        PublishItemActivity a = Robolectric.buildActivity(PublishItemActivity.class, edit.intent).setup().get();
        assertEquals("四人双层帐篷", ((TextView) a.findViewById(R.id.text_publish_item_name)).getText().toString());
        assertEquals(app.getString(R.string.deposit_how_much, 300L), ((TextView) a.findViewById(R.id.text_publish_item_deposit)).getText().toString());
        a.findViewById(R.id.text_publish_item_name).performClick();
        input("四人双层帐篷（含地垫）");
        a.findViewById(R.id.text_publish_item_deposit).performClick();
        input("350");
        publish(a);
        waitUntil(() -> a.isFinishing());
        ItemInfo stored = server.store().item(2002L);
        assertEquals("四人双层帐篷（含地垫）", stored.getTitle());
        assertEquals(350.0, stored.getDeposit(), 0);
        // The existing single picture is kept when only the title and deposit change.
        assertEquals(1, stored.getGallery().size());
        assertEquals(app.getString(R.string.edit_succeed), ShadowToast.getTextOfLatestToast());

        // Delivering the edit result back to the detail screen leaves it open.
        shadowOf(detail).receiveResult(edit.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        assertFalse(detail.isFinishing());
    }

    @Test
    public void deleteMyItemButNotWhileItIsLentOut() throws Exception {
        // Item 2001 is lent out and 2002 is not; the same delete steps run on both.
        server.store().item(2001L).setRenterId(10003L);
        login("13800000001", "123456");
        for (long id : new long[]{2001L, 2002L}) {
            ItemDetailActivity detail = openItem(id);
            detail.getRightMenuViewAtPosition(1).performClick();
            ListView menu = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.list_popup_menu);
            // Popup entry 1 is delete, which asks for confirmation.
            menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
            assertEquals(app.getString(R.string.question_delete_item), dialog().getContentView().getText().toString());
            confirm();
            if (id == 2001L) {
                // The server refuses to delete a lent-out item: the screen stays and the item
                // remains in the store.
                waitUntil(() -> "物品正在出借中，不能删除".equals(ShadowToast.getTextOfLatestToast()));
                assertFalse(detail.isFinishing());
                assertTrue(server.store().items.containsKey(2001L));
            } else {
                // A successful delete closes the detail screen and removes the item from the
                // store.
                waitUntil(() -> detail.isFinishing());
                assertNull(server.store().items.get(2002L));
                assertEquals(app.getString(R.string.deleted), ShadowToast.getTextOfLatestToast());
            }
        }
    }
}

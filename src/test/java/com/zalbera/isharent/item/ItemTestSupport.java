package com.zalbera.isharent.item;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalbera.isharent.AppTestBase;
import com.zalbera.isharent.ui.activity.ItemDetailActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Dialog, list and screen helpers shared by the item tests. */
abstract class ItemTestSupport extends AppTestBase {

    static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps row {@code position} of the list dialog on screen. */
    static void pick(int position) {
        ListView lv = dialog().getListView();
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
    }

    /** Types into the input dialog on screen and confirms. */
    static void input(String text) {
        MaterialDialog d = dialog();
        d.getInputEditText().setText(text);
        d.getActionButton(DialogAction.POSITIVE).performClick();
    }

    static void confirm() {
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** Builds and binds the row at {@code position} of a list, as the list would show it. */
    @SuppressWarnings("unchecked")
    static View row(RecyclerView rv, int position) {
        RecyclerView.Adapter a = rv.getAdapter();
        RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(position));
        a.bindViewHolder(h, position);
        return h.itemView;
    }

    /** Opens an item as a list does and waits until it has loaded. */
    ItemDetailActivity openItem(long itemId) throws Exception {
        Intent intent = new Intent(app, ItemDetailActivity.class).putExtra(ItemDetailActivity.ARG_ITEM_ID, itemId);
        final ItemDetailActivity a = Robolectric.buildActivity(ItemDetailActivity.class, intent).setup().get();
        waitUntil(() -> a.getItem() != null);
        return a;
    }
}

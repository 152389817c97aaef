package com.zalbera.isharent.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zalbera.isharent.R;
import com.zalbera.isharent.ui.activity.ImageCropperActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What a user does on the account screens: typing, tapping links and list entries, picking a photo. */
final class Ui {
    private Ui() {
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Taps a view, which a user can only do while it is enabled. */
    static void tap(Activity a, int id) {
        View v = a.findViewById(id);
        assertTrue("enabled", v.isEnabled());
        v.performClick();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the index-th link of a text view, as LinkMovementMethod does. */
    static void tapLink(Activity a, int id, int index) {
        TextView tv = a.findViewById(id);
        Spanned s = (Spanned) tv.getText();
        s.getSpans(0, s.length(), ClickableSpan.class)[index].onClick(tv);
    }

    static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks an entry of the list dialog on screen. */
    static void pick(int position) {
        android.widget.ListView list = dialog().getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The screen started last (Robolectric logs every start, with or without a result, in two
     * process-wide lists; both are emptied here so the next look sees only newer starts).
     */
    static Intent started(Activity a, Class<?> screen) {
        Intent last = startedForResult(a).intent;
        assertEquals(screen.getName(), last.getComponent().getClassName());
        return last;
    }

    static ShadowActivity.IntentForResult startedForResult(Activity a) {
        ShadowActivity.IntentForResult last = null;
        for (ShadowActivity.IntentForResult r; (r = shadowOf(a).getNextStartedActivityForResult()) != null; ) {
            last = r;
        }
        while (shadowOf(a).getNextStartedActivity() != null) {
            // emptied with the other list
        }
        assertNotNull("a screen was started", last);
        return last;
    }

    static void writePng(File f) throws Exception {
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Confirms the crop in the cropper the screen started and hands its result back to the screen. */
    static void crop(Activity screen) {
        ShadowActivity.IntentForResult req = startedForResult(screen);
        assertEquals(ImageCropperActivity.class.getName(), req.intent.getComponent().getClassName());
        ImageCropperActivity c = Robolectric.buildActivity(ImageCropperActivity.class, req.intent).setup().get();
        c.findViewById(R.id.btn_cropper_image_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        shadowOf(screen).receiveResult(req.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
    }
}

/*
 * Drives HemocytometerActivity under Robolectric by typing into its fields and clicking buttons
 * found by their label, then checks the texts, dialogs, toasts, logs and intents that result. Each
 * test gets a freshly set-up activity. Helpers reach the main screen through the activity and a
 * dialog through the latest one Robolectric recorded, so a dialog must be open before
 * clickInDialog or dialogField is used. The expected results pin the arithmetic: a WBC result is
 * the average of the squares that are neither empty nor zero, times the factor, times 10; an RBC
 * result is the same times 250.
 */
package com.fenvifen.hemocytometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class HemocytometerActivityTest {

    /**
     * Order matters: count() pairs its values with these ids by position, the four WBC squares
     * first and then the five RBC squares.
     */
    private static final int[] SQUARES = {R.id.et_WBC1, R.id.et_WBC2, R.id.et_WBC3, R.id.et_WBC4,
            R.id.et_RBC1, R.id.et_RBC2, R.id.et_RBC3, R.id.et_RBC4, R.id.et_RBC5};

    private HemocytometerActivity activity;

    @Before
    public void start() {
        // setup() takes the activity through create, start and resume and makes it visible, so
        // focus and clicks act as they would on screen.
        activity = Robolectric.buildActivity(HemocytometerActivity.class).setup().get();
    }

    /** Clicks the button that reads exactly this text, in the screen or in the open dialog. */
    private static void click(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // The search matches case-insensitively on any part of the text, so a short label may also
        // catch longer texts; the exact comparison below keeps only the button whose whole label
        // is the text.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
                view.performClick();
                return;
            }
        }
        fail("no button " + text);
    }

    private void click(String text) {
        // Dialogs have windows of their own, so their buttons are not found from the activity's
        // decor view; use clickInDialog for them.
        click(activity.getWindow().getDecorView(), text);
    }

    private static Dialog dialog() {
        // Only the most recent dialog is reachable, so tests that must check an earlier one keep
        // their own reference to it.
        return ShadowDialog.getLatestDialog();
    }

    private static void clickInDialog(String text) {
        click(dialog().getWindow().getDecorView(), text);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static EditText dialogField(int id) {
        return dialog().findViewById(id);
    }

    /** Fills the four WBC and five RBC squares and the factor, then presses Calculate. */
    private void count(String factor, String... squares) {
        // squares needs at least nine values, one for each SQUARES entry, or the loop throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < SQUARES.length; i++) {
            ((EditText) activity.findViewById(SQUARES[i])).setText(squares[i]);
        }
        ((EditText) activity.findViewById(R.id.et_dilution_factor)).setText(factor);
        click("Calculate");
    }

    @Test
    public void startShowsTheTitle() {
        assertEquals("Hemocytometer", text(R.id.toolbartext));
    }

    @Test
    public void countAveragesTheSquaresThatAreNotEmptyAndScalesByTheFactor() {
        count("20", "20", "", "25", "15", "100", "110", "", "", "90");
        // The empty WBC square is skipped: 20, 25 and 15 average 20, and 20 × 20 × 10 = 4000.
        assertEquals("4000.0", text(R.id.tv_WBCs_result));
        ((EditText) activity.findViewById(R.id.et_dilution_factor)).setText("2");
        click("Calculate");
        // RBC squares 100, 110 and 90 average 100, and 100 × 2 × 250 = 50000; only the RBC result
        // is checked after the factor changes.
        assertEquals("50000.0", text(R.id.tv_RBCs_result));
    }

    @Test
    public void averageLeavesOutZeroSquares() {
        count("1", "10", "20", "30", "40", "10", "20", "30", "40", "50");
        assertEquals("250.0", text(R.id.tv_WBCs_result));
        assertEquals("7500.0", text(R.id.tv_RBCs_result));
        count("1", "10", "0", "0", "30", "0", "0", "0", "0", "40");
        // Zeros are skipped like empty squares: WBC (10 + 30) / 2 = 20, × 10 = 200; the RBC
        // average is 40 alone, × 250 = 10000.
        assertEquals("200.0", text(R.id.tv_WBCs_result));
        assertEquals("10000.0", text(R.id.tv_RBCs_result));
        count("1", "0", "0", "0", "0", "0", "0", "0", "0", "0");
        // With no square counted the result reads 0.0, so an all-zero count does not fail.
        assertEquals("0.0", text(R.id.tv_WBCs_result));
        assertEquals("0.0", text(R.id.tv_RBCs_result));
    }

    @Test
    public void emptyDilutionFactorOpensTheAlertAndOkClosesIt() {
        count("", "1", "", "", "", "", "", "", "", "");
        Dialog alert = dialog();
        assertTrue(alert.isShowing());
        clickInDialog("OK");
        assertFalse(alert.isShowing());
    }

    @Test
    public void steppersActOnTheFocusedFieldAndStopAtZero() {
        EditText field = activity.findViewById(R.id.et_WBC2);
        // Before focus the field keeps its layout background; gaining focus replaces it with a
        // solid color.
        assertFalse(field.getBackground() instanceof ColorDrawable);
        field.requestFocus();
        assertEquals(Color.parseColor("#70235675"), ((ColorDrawable) field.getBackground()).getColor());
        String shown = "";
        for (String button : new String[] {"+", "-", "+", "+", "-", "-", "-"}) {
            click(button);
            shown += field.getText() + " ";
        }
        // The field starts empty, so + gives 1; the last - at 0 leaves 0, so a count never goes
        // below zero.
        assertEquals("1 0 1 2 1 0 0 ", shown);
        assertEquals("", text(R.id.et_WBC1));
    }

    @Test
    public void checkingAnRbcBoxShowsItsFieldAndFocusesIt() {
        EditText field = activity.findViewById(R.id.et_RBC3);
        assertEquals(View.INVISIBLE, field.getVisibility());
        activity.findViewById(R.id.cb_RBC3).performClick();
        assertEquals(View.VISIBLE, field.getVisibility());
        assertTrue(field.isFocused());
    }

    @Test
    public void clearEmptiesCountsAndResultsAndKeepsTheFactor() {
        count("20", "20", "", "25", "15", "100", "110", "", "", "90");
        click("Clear");
        for (int id : SQUARES) {
            assertEquals("", text(id));
        }
        assertEquals("", text(R.id.tv_WBCs_result));
        assertEquals("", text(R.id.tv_RBCs_result));
        // The dilution factor survives Clear, so the next count can reuse it.
        assertEquals("20", text(R.id.et_dilution_factor));
    }

    @Test
    public void menuSwapsToAboutAndBackInOneDialogAndCloses() {
        click("Menu");
        Dialog menu = dialog();
        assertTrue(menu.isShowing());
        clickInDialog("About");
        ArrayList<View> about = new ArrayList<>();
        menu.getWindow().getDecorView().findViewsWithText(about, "averaged", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, about.size());
        clickInDialog("Back");
        clickInDialog("Close");
        // The latest dialog is still the menu, so About and Back swapped its content without
        // opening another dialog.
        assertSame(menu, dialog());
        assertFalse(menu.isShowing());
    }

    @Test
    public void rateOpensTheStoreListing() {
        click("Menu");
        clickInDialog("Rate");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.fenvifen.hemocytometer", intent.getDataString());
    }

    @Test
    public void shareOffersTheStoreLinkThroughAChooser() {
        click("Menu");
        clickInDialog("Share");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via :", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        // The chooser carries the actual share intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
                .contains("https://play.google.com/store/apps/details?id=com.fenvifen.hemocytometer"));
    }

    private void sendFeedback(String email, String message) {
        dialogField(R.id.et_sender_mail).setText(email);
        dialogField(R.id.et_feedback).setText(message);
        clickInDialog("Send");
    }

    @Test
    public void feedbackListsEverySentMessageOldestFirst() {
        click("Menu");
        clickInDialog("Feedback");
        sendFeedback("a@b.c", "Nice app");
        sendFeedback("d@e.f", "Thanks");
        // The database lives as long as the process, so other tests' entries may come first.
        ListView list = dialog().findViewById(R.id.listView_feedback);
        int count = list.getAdapter().getCount();
        // Entries read "email : message", and this test's two sends sit last in the order they
        // were sent.
        assertEquals("a@b.c : Nice app", list.getAdapter().getItem(count - 2));
        assertEquals("d@e.f : Thanks", list.getAdapter().getItem(count - 1));
        assertEquals("", dialogField(R.id.et_sender_mail).getText().toString());
        // After a send both fields are emptied; the email hint takes the last address and the
        // message hint a thank-you.
        assertEquals("d@e.f", dialogField(R.id.et_sender_mail).getHint().toString());
        assertEquals("", dialogField(R.id.et_feedback).getText().toString());
        assertEquals("Thank you for your message", dialogField(R.id.et_feedback).getHint().toString());
    }

    @Test
    public void feedbackWithAnEmptyFieldToastsAndStoresNothing() {
        click("Menu");
        clickInDialog("Feedback");
        sendFeedback("", "Lost");
        assertEquals("Please, enter your email address", ShadowToast.getTextOfLatestToast());
        sendFeedback("lost@b.c", "");
        assertEquals("Please, enter your message", ShadowToast.getTextOfLatestToast());
        sendFeedback("", "");
        assertEquals("Please, enter your email and your message", ShadowToast.getTextOfLatestToast());
        // The total counts every toast since the test began, not only the three refusals, so a
        // toast added anywhere on this path changes it.
        assertEquals(5, ShadowToast.shownToastCount());
        // A later send lists all that is stored: none of the refused ones is there.
        sendFeedback("a@b.c", "Kept");
        ListView list = dialog().findViewById(R.id.listView_feedback);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            assertFalse(list.getAdapter().getItem(i).toString().toLowerCase().contains("lost"));
        }
        assertEquals("a@b.c : Kept", list.getAdapter().getItem(list.getAdapter().getCount() - 1));
    }

    @Test
    public void moreTurnsACountIntoAVolumeAndAVolumeIntoACount() {
        // Main results become WBC 20 × 20 × 10 = 4000 and RBC 10 × 20 × 250 = 50000, which the
        // More dialog works from.
        count("20", "20", "", "25", "15", "10", "", "", "", "");
        click("More");
        assertTrue(dialog().isShowing());
        dialogField(R.id.et_WBCs_count).setText("8000");
        dialogField(R.id.et_volumeR).setText("3");
        clickInDialog("Calculate");
        // Given a count, the volume is count / WBC result: 8000 / 4000 = 2.0; given a volume, the
        // count is volume × RBC result: 3 × 50000 = 150000.0.
        assertEquals("2.0", dialogField(R.id.et_volumeW).getText().toString());
        assertEquals("150000.0", dialogField(R.id.et_RBCs_count).getText().toString());

        dialogField(R.id.et_volumeW).setText("3");
        dialogField(R.id.et_WBCs_count).setText("");
        dialogField(R.id.et_volumeR).setText("");
        dialogField(R.id.et_RBCs_count).setText("");
        clickInDialog("Calculate");
        // Now the volume is given: 3 × 4000 = 12000.0; a pair left with both fields empty is
        // written back as 0.
        assertEquals("12000.0", dialogField(R.id.et_WBCs_count).getText().toString());
        assertEquals("0", dialogField(R.id.et_volumeR).getText().toString());
        assertEquals("0", dialogField(R.id.et_RBCs_count).getText().toString());
    }

    @Test
    public void moreClearEmptiesItsFields() {
        click("More");
        int[] fields = {R.id.et_volumeW, R.id.et_WBCs_count, R.id.et_volumeR, R.id.et_RBCs_count};
        for (int id : fields) {
            dialogField(id).setText("7");
        }
        clickInDialog("Clear");
        for (int id : fields) {
            assertEquals("", dialogField(id).getText().toString());
        }
    }

    @Test
    public void moreCloseDismissesAndShowsNoInterstitial() {
        click("More");
        Dialog more = dialog();
        clickInDialog("Close");
        assertFalse(more.isShowing());
        // The stub InterstitialAd never reports loaded, so closing logs this message under the tag
        // TAG instead of showing an ad.
        assertEquals("The interstitial wasn't loaded yet.",
                ShadowLog.getLogsForTag("TAG").get(ShadowLog.getLogsForTag("TAG").size() - 1).msg);
    }
}

/*
 * Robolectric checks of four helpers, each built on the test's application: a preference store
 * split into named files, a text wrapper measured with real fonts, a dot indicator and a swipe
 * listener for a ViewFlipper. Each test drives one helper and checks one outcome.
 */
package com.calvirio.kr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.calvirio.kr.common.AppDataPreference;
import com.calvirio.kr.util.TextViewUtil;
import com.calvirio.kr.view.Indicator;
import com.calvirio.kr.view.ViewFlippertouchListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The preference, text and view helpers that no screen uses yet. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final App app = App.getApp();

    @Test
    public void preferencesRemoveAndCheckTheirOwnFile() {
        AppDataPreference prefs = new AppDataPreference(app);
        prefs.add("SearchKeywords", "seoul", "Seoul");
        prefs.add("SearchMemory", "seoul", "Seoul");
        // Removing from SearchKeywords leaves the copy under SearchMemory, so the keyword count
        // drops to zero while getSearch still maps "seoul" to "Seoul"; isExistPref is then true
        // only for a file written here.
        prefs.remove("SearchKeywords", "seoul");
        assertEquals(0, prefs.getSearchKeywordsSize());
        assertEquals("Seoul", prefs.getSearch().get("seoul"));

        assertTrue(prefs.isExistPref("SearchMemory"));
        assertFalse(prefs.isExistPref("ListLineValue"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)  // measures text as a device does
    public void wordwrapGivesACharacterWiderThanTheLineItsOwnLine() throws Exception {
        TextView view = new TextView(app);
        view.setTextSize(40);
        String[] wrapped = new String[1];
        // The wrap runs on a daemon thread joined for at most 5 seconds, so a call that never
        // returns leaves wrapped[0] null and fails the assertion instead of stalling the run.
        Thread wrap = new Thread(() -> wrapped[0] = TextViewUtil.wordwrap(view, "abcd", 1));
        wrap.setDaemon(true);
        wrap.start();
        wrap.join(5000);
        // At text size 40 no character fits a width of 1, and the expected result gives "a" and
        // "b" lines of their own with "cd" last.
        assertEquals("a\nb\ncd", wrapped[0]);
    }

    @Test
    public void indicatorWindowStaysWithinItsDots() {
        Indicator indicator = new Indicator(app);
        indicator.init(3);
        indicator.setSize(10);
        // Four moves on three dots go past the last one, yet the child count must stay at the
        // three dots made by init.
        for (int i = 0; i < 4; i++) indicator.moveNext();
        assertEquals(3, indicator.getChildCount());
    }

    @Test
    public void flipperFlipsOnEachSwipe() {
        ViewFlipper flipper = new ViewFlipper(app);
        for (int i = 0; i < 3; i++) flipper.addView(new View(app));
        ViewFlippertouchListener listener = new ViewFlippertouchListener(flipper);
        for (int swipe = 0; swipe < 2; swipe++) {
            long down = SystemClock.uptimeMillis();
            // Each swipe drags from x 300 to x 100 at the same height, 200 pixels to the left in
            // 100 ms, sent as down, move and up.
            listener.onTouch(flipper, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 300, 100, 0));
            listener.onTouch(flipper, MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, 100, 100, 0));
            listener.onTouch(flipper, MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 100, 100, 0));
        }
        // Starting at child 0, the two swipes step 0 to 1 to 2.
        assertEquals(2, flipper.getDisplayedChild());
    }
}

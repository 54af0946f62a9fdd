/*
 * Opens HomeActivity pages from its side menu and checks the two FAQ pages, which show questions
 * in an ExpandableListView with each answer as the child row under its question. user, home and
 * shown come from GroupTest. fromMenu picks a menu item and idles the main looper so the fragment
 * change has run. questions lays the list out at a fixed size so its rows exist as child views.
 * tapQuestion clicks a group row and reads the row right after it. Every step that changes the
 * fragment is followed by idling the looper before the shown fragment is checked.
 */
package com.app.grayhats.navigation;

import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.app.grayhats.HomeActivity;
import com.app.grayhats.PlatformTest;
import com.app.grayhats.R;
import com.app.grayhats.bottomnavigation.GroupFragment;

import org.junit.Test;

import static android.os.Looper.getMainLooper;
import static com.app.grayhats.bottomnavigation.GroupTest.home;
import static com.app.grayhats.bottomnavigation.GroupTest.shown;
import static com.app.grayhats.bottomnavigation.GroupTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlexaFaqTest extends PlatformTest {

    // HomeActivity with the given item of its side menu chosen
    static HomeActivity fromMenu(int item) throws Exception {
        user();
        HomeActivity home = home(R.id.nav_active_devices);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // The menu action commits its fragment change through the main looper; idling it makes the
        // chosen page current before the caller inspects it.
        shadowOf(getMainLooper()).idle();
        return home;
    }

    static ExpandableListView questions(HomeActivity home) {
        ExpandableListView list = shown(home).getView().findViewById(R.id.elvQuestionList);
        // Without a measure and a layout the list has no row views to click. At 1080 by 4000
        // pixels every question and open answer becomes a child reachable through getChildAt.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    // taps the question of the group, as shown in the list now; returns the answer under it, if open
    static String tapQuestion(HomeActivity home, int group) {
        ExpandableListView list = questions(home);
        // The flat position moves as groups above this one open or close; it is used as the child
        // index, which holds while the list shows from its first row.
        int at = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        list.performItemClick(list.getChildAt(at), at, group);
        // Lays the list out again so the click's expand or collapse shows up as rows.
        list = questions(home);
        // An open group's answer is the next flat row. When the group is closed, the row found is
        // another question or nothing, and the method relies on that row having no tvItemChild so
        // that it returns null.
        View answer = list.getChildAt(list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)) + 1);
        TextView text = answer == null ? null : answer.findViewById(R.id.tvItemChild);
        return text == null ? null : text.getText().toString();
    }

    // side menu → the Alexa setup page, whose FAQ link opens the Alexa FAQ (and back returns to the page)
    @Test
    public void alexaPageAndItsFaq() throws Exception {
        HomeActivity home = fromMenu(R.id.nav_alexa);
        assertTrue(shown(home) instanceof AlexaFragment);
        // tv_toolbar is a static field on HomeActivity, so it is read without going through the
        // instance.
        assertEquals("Amazon Alexa Setup", HomeActivity.tv_toolbar.getText().toString());

        shown(home).getView().findViewById(R.id.tv_fAQ).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(shown(home) instanceof AlexaFaqFragment);
        assertEquals(5, questions(home).getExpandableListAdapter().getGroupCount());
        // Group 2 is the third question; tapQuestion opens it and returns the answer row's text.
        assertEquals("Always rename your devices from the Grayhats app and not from the Alexa app.", tapQuestion(home, 2));

        home.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertTrue(shown(home) instanceof AlexaFragment);

        // a tab chosen from the FAQ starts afresh: Back then leaves, and brings no Alexa page back over it
        shown(home).getView().findViewById(R.id.tv_fAQ).performClick();
        shadowOf(getMainLooper()).idle();
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_group);
        shadowOf(getMainLooper()).idle();
        home.onBackPressed();
        shadowOf(getMainLooper()).idle();
        // A single Back finishes the activity, showing that the tab change left no earlier page on
        // the back stack.
        assertTrue(home.isFinishing());
        assertTrue(shown(home) instanceof GroupFragment);
    }

    // the FAQ page keeps one question open: opening another closes the first
    @Test
    public void faqKeepsOneQuestionOpen() throws Exception {
        HomeActivity home = fromMenu(R.id.nav_faq);
        assertTrue(shown(home) instanceof FaqFragment);
        assertEquals("FAQ", HomeActivity.tv_toolbar.getText().toString());

        assertTrue(tapQuestion(home, 0).startsWith("Installation is required"));
        // Group 2's flat position is looked up after group 0's answer row is in place, so
        // tapQuestion follows that shift.
        assertEquals("Yes. This will be chargeable.", tapQuestion(home, 2));
        ExpandableListView list = questions(home);
        // Opening group 2 closed group 0.
        assertFalse(list.isGroupExpanded(0));
        assertTrue(list.isGroupExpanded(2));
    }
}

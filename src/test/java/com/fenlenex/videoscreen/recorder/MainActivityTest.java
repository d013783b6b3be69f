/*
 * Checks MainActivity's pager and tabs: three custom tab views with fixed titles, a header text
 * that follows the page whether the pager or a tab is moved, a selected_tab extra that picks the
 * first page, and the settings button starting SettingsActivity.
 */
package com.fenlenex.videoscreen.recorder;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fenlenex.videoscreen.recorder.videocall.R;
import com.fenlenex.videoscreen.recorder.view.activity.SettingsActivity;
import com.google.android.material.tabs.TabLayout;
import com.ralnelor.recorder.view.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MainActivityTest extends AppTestCase {

    @Test
    public void startsWithThreeTabsAndTheTitleFollowsThePage() throws Exception {
        MainActivity activity = Host.start(MainActivity.class).get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        String[] titles = {"Recorded", "Edited", "Settings"};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tab_title)).getText());
        }
        TextView title = activity.findViewById(R.id.text);
        assertEquals("Recorded videos", title.getText());
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // The pager is moved by code with no idle, so the header text and the tab icon's selected
        // state must change at once.
        pager.setCurrentItem(1);
        assertEquals("Edited", title.getText());
        assertEquals(true, tabs.getTabAt(1).getCustomView().findViewById(R.id.tab_icon).isSelected());
        tabs.getTabAt(2).select();
        assertEquals("Settings", title.getText());
    }

    @Test
    public void selectedTabExtraPicksThePage() throws Exception {
        // This test builds the activity from its own intent, so it sets up the providers itself
        // instead of going through Host.start.
        Host.startProviders();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("selected_tab", 2);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Idling lets the posted tab selection run before the page is read, so the extra's value 2
        // shows as page 2 with the Settings header.
        Host.idle();
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals("Settings", ((TextView) activity.findViewById(R.id.text)).getText());
    }

    @Test
    public void settingsButtonOpensSettings() throws Exception {
        MainActivity activity = Host.start(MainActivity.class).get();
        activity.findViewById(R.id.settings_btn).performClick();
        // Host.next skips started intents that have no component, so only an explicit activity
        // start is compared.
        Intent started = Host.next(activity, intent -> intent.getComponent() != null);
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
    }
}

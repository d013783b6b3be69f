/*
 * Hosts three pages (recorded videos, edited videos, settings) in a ViewPager tied to a TabLayout,
 * and keeps a header title in step with the selected page. onCreate inflates the layout through
 * the base class, looks up the views and builds the pager, then wires the settings button and a
 * banner. The "selected_tab" intent extra picks the page, both at creation and when a running
 * instance receives a new intent. The page change is posted with a 100 ms delay rather than
 * applied at once. Static helpers open this screen or the settings screen from any context.
 */
package com.ralnelor.recorder.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.ads.BaseAdActivity;
import app.ads.PrefsManager;
import app.recorder.core.DebugLog;
import app.recorder.core.VideoRecorderUtils;
import app.tabs.TabPagerAdapter;
import jobs.JobHelper;

import com.google.android.material.tabs.TabLayout;
import com.fenlenex.videoscreen.recorder.service.FloatingViewService;
import com.fenlenex.videoscreen.recorder.videocall.R;
import com.fenlenex.videoscreen.recorder.view.App;
import com.fenlenex.videoscreen.recorder.view.activity.SettingsActivity;

import recordedvideo.EditRecordedPagedFragment;
import recordedvideo.RecordedVideoListFragment;
import recordedvideo.SettingsFragment;

public class MainActivity extends BaseAdActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private RecordedVideoListFragment videoListFragment;
    private EditRecordedPagedFragment editedVideoFragment;
    private SettingsFragment settingsFragment;
    /**
     * Index of the current page, 0 to 2. Set by the page listener and by the intent extra, which
     * falls back to this value when the extra is absent.
     */
    private int selectedTab = 0;
    private TextView titleText;

    /**
     * Does nothing while the pager is null. The runnable reads selectedTab when it runs, so a
     * change made within the 100 ms wins.
     */
    private void selectTabDelayed() {

        if (viewPager != null) {
            viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewPager.setCurrentItem(selectedTab);
                }
            }, 100);
        }
    }

    /**
     * The order of addFragment calls fixes the page indices 0, 1 and 2 that the switch in
     * onPageSelected relies on. tabLayout must already be assigned before this runs.
     */
    private void setupViewPager(ViewPager viewPager) {

        DebugLog.log("MainScreen", "setupViewPager>>>>");
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), this);

        videoListFragment = new RecordedVideoListFragment();
        editedVideoFragment = new EditRecordedPagedFragment();
        settingsFragment = new SettingsFragment();

        tabPagerAdapter.addFragment(videoListFragment, getString(R.string.recorder_video), R.drawable.tab_video_selector);
        tabPagerAdapter.addFragment(editedVideoFragment, getString(R.string.edited_video), R.drawable.tab_edit_selector);
        tabPagerAdapter.addFragment(settingsFragment, getString(R.string.settings), R.drawable.tab_settings_selector);

        viewPager.setAdapter(tabPagerAdapter);
        // With three pages, a limit of 3 keeps every other page retained, however far the user
        // swipes.
        viewPager.setOffscreenPageLimit(3);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

                // Page 0 shows a different string from its tab label. Indices other than 0 to 2
                // leave the title and selectedTab unchanged.
                switch (i) {
                    case 0:
                        selectedTab = 0;
                        showTitle(getString(R.string.video_record_list));
                        break;
                    case 1:
                        selectedTab = 1;
                        showTitle(getString(R.string.edited_video));
                        break;

                    case 2:
                        selectedTab = 2;
                        showTitle(getString(R.string.settings));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // setupWithViewPager rebuilds the tabs from the adapter, so the custom tab views must be
        // set after it, as the loop below does.
        tabLayout.setupWithViewPager(viewPager);


        for (int currentTab = 0; currentTab < tabLayout.getTabCount(); currentTab++) {
            tabLayout.getTabAt(currentTab).setCustomView(tabPagerAdapter.getTabView(currentTab));
        }

        // Example: an intent carrying selected_tab = 2 opens on settings; without the extra the
        // pager stays at 0.
        selectedTab = getIntent().getIntExtra("selected_tab", selectedTab);
        selectTabDelayed();
    }

    public static void openVideoList(Context context) {

        launchVideoList(context);
    }

    public static void openSettingsWithAnimation(Activity context) {

        DebugLog.log("MainScreen", "startSettingsFragment");
        context.startActivity(new Intent(context, SettingsActivity.class));
        // Called after startActivity so the slide animation applies to that transition.
        context.overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
    }

    public static void openSettings(Context context) {

        DebugLog.log("MainScreen", "startSettingsFragment");
        Intent intent = new Intent(context, SettingsActivity.class);
        // NEW_TASK allows starting from a non-activity context. REORDER_TO_FRONT brings an
        // existing settings screen forward instead of stacking another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    public static void launchVideoList(Context context) {

        DebugLog.log("MainScreen", "startVideoListFragment");
        Intent intent = new Intent(context, MainActivity.class);
        // Forces the first tab. If MainActivity already exists, REORDER_TO_FRONT delivers this
        // intent through onNewIntent rather than onCreate.
        intent.putExtra("selected_tab", 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    private void showTitle(String title) {
        titleText.setText(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        onCreateWithLayout(R.layout.main_layout, savedInstanceState);

        tabLayout = findViewById(R.id.tabs);
        titleText = findViewById(R.id.text);
        viewPager = findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        VideoRecorderUtils.shareApp(MainActivity.this);

        ImageView settingsImage = findViewById(R.id.settings_btn);
        settingsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openSettingsWithAnimation(MainActivity.this);
            }
        });


        showBanner(findViewById(R.id.bannar_ad));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        DebugLog.log("MainScreen", "onNewIntent>>>>");
        super.onNewIntent(intent);
        // getIntent() still returns the original intent here, so only this parameter carries the
        // new tab choice.
        selectedTab = intent.getIntExtra("selected_tab", selectedTab);
        selectTabDelayed();

        // When the floating preference is set, the floating view is started again. On Android O
        // and later this goes through a scheduled job; on older versions the service is started
        // directly.
        if (PrefsManager.getInstance(App.getAppContext()).getBoolean("key_floating_show")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                JobHelper.scheduleJob("floating_job");
            } else {
                startService(new Intent(this, FloatingViewService.class));
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are forwarded only to the video list fragment, and only once
        // setupViewPager has created it.
        if (videoListFragment != null) videoListFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}

/*
 * Pages of the main screen are held as three parallel lists that addFragment fills together, so
 * one index names one page's fragment, title and icon. The pager reads them through getItem,
 * getCount and getPageTitle, while getTabView builds a custom tab from the same index. Every page
 * must be added before the pager asks for it.
 */
package app.tabs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.fenlenex.videoscreen.recorder.videocall.R;

import java.util.ArrayList;

/**
 * Pages of the main screen. Made with the one-argument constructor, so each page hears
 * setUserVisibleHint as it is selected.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {
    /**
     * The three lists always have the same length because addFragment is their only writer; index
     * i in each describes page i.
     */
    private final ArrayList<Fragment> fragments = new ArrayList<>();
    private final ArrayList<String> titles = new ArrayList<>();
    private final ArrayList<Integer> icons = new ArrayList<>();
    private final Context context;

    public TabPagerAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        this.context = context;
    }

    /**
     * Adding the same fragment twice gives two pages, because nothing is checked.
     */
    public void addFragment(Fragment fragment, String title, int iconRes) {
        fragments.add(fragment);
        titles.add(title);
        icons.add(iconRes);
    }

    @Override
    public Fragment getItem(int position) {
        // A position outside the added pages throws IndexOutOfBoundsException.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    public View getTabView(int position) {
        // With a null parent, the root's XML layout params are not applied; the caller attaches
        // the returned view to its tab.
        View view = LayoutInflater.from(context).inflate(R.layout.tab_item, null);
        ((ImageView) view.findViewById(R.id.tab_icon)).setImageResource(icons.get(position));
        ((TextView) view.findViewById(R.id.tab_title)).setText(titles.get(position));
        return view;
    }
}

/*
 * Supplies a ViewPager with pages from a caller-built fragment list and, through IconPagerAdapter,
 * a tab icon per page from a parallel int array, so position n maps to fragments.get(n) and
 * icons[n].
 */
package adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.viewpagerindicator.IconPagerAdapter;

import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

    private final List<Fragment> fragments;
    private final int[] icons;

    public TabPagerAdapter(FragmentManager manager, List<Fragment> fragments, int[] icons) {
        super(manager);
        this.fragments = fragments;
        this.icons = icons;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getIconResId(int index) {
        // icons needs an entry for every fragment position.
        return icons[index];
    }
}

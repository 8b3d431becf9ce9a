/*
 * Feeds a ViewPager2 with three pages, each fragment created fresh for its position when the pager
 * asks for it.
 */
package com.welvator.FutureBaby;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

public class ViewPagerAdapter extends FragmentStateAdapter {
    public ViewPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @NonNull
    @Override
    public Fragment createFragment(int i) {
        switch (i) {
            case 0:
                return new FutureBabyFragment();

            case 1:
                return new LikeParentFragment();

            default:
                // Any position other than 0 or 1, which with getItemCount is position 2, gets this
                // fragment.
                return new BabyNameFragment();
        }
    }

    @Override
    public int getItemCount() {
        // Fixes the pager at three pages, positions 0 to 2.
        return 3;
    }
}

package com.bririvel.elements.android.app.gtag2.gtagviewer;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bririvel.elements.android.app.gtag2.bleengine.Gtag;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one {@link GtagPageFragment} per G-tag.
 * <p>
 * {@link #getItemPosition(Object)} returns {@link #POSITION_NONE} for fragments no longer in the list, so
 * removed G-tags disappear on {@link #notifyDataSetChanged()}.
 */
class GtagPageAdapter extends FragmentPagerAdapter {

    /**
     * gtags and fragments are parallel lists. Index i in each refers to the same tag, so every add
     * or remove must change both at the same position.
     */
    private final ArrayList<Gtag>             gtags     = new ArrayList<>(1);
    private final ArrayList<GtagPageFragment> fragments = new ArrayList<>(1);

    GtagPageAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Replaces all contents and creates a new fragment for every tag; previously held fragments
     * are dropped from the lists.
     */
    public void set(List<Gtag> gtags) {
        this.gtags.clear();
        this.gtags.addAll(gtags);
        fragments.clear();
        for (Gtag g : gtags) {
            fragments.add(GtagPageFragment.newInstance(g));
        }
    }


    public boolean put(Gtag gtag) {
        // Duplicates are detected with equals, so an equal tag already present leaves both lists
        // unchanged and returns false.
        if (gtags.contains(gtag)) {
            return false;
        }
        gtags.add(gtag);
        fragments.add(GtagPageFragment.newInstance(gtag));
        return true;
    }

    boolean remove(Gtag gtag) {
        int position = gtags.indexOf(gtag);
        if (position == -1) {
            return false;
        } else {
            gtags.remove(position);
            // Removes the fragment at the same index as the tag, which keeps the parallel lists
            // aligned.
            fragments.remove(position);
            return true;
        }
    }

    boolean contains(Gtag gtag) {
        return gtags.contains(gtag);
    }

    int getGtagPosition(Gtag gtag) {
        return gtags.indexOf(gtag);
    }

    @Override
    public GtagPageFragment getItem(int position) {
        // Returns the held fragment rather than creating a new one.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        int index = fragments.indexOf(object);
        if (index == -1) {
            return POSITION_NONE;
        }
        return index;
    }

    @Override
    public long getItemId(int position) {
        // The ID is built from the last three colon-separated groups of the address, read as hex,
        // and XORed with the creation time. For example, "AA:BB:CC:11:22:33" gives "112233", which
        // is 1122867. The address needs at least three groups of hex digits, or the lookup or the
        // parse throws.
        final Gtag gtag = gtags.get(position);
        final String[] mac = gtag.address().split(":");
        final String macOctets = mac[mac.length - 3] + mac[mac.length - 2] + mac[mac.length - 1];
        final long macValue = Long.parseLong(macOctets, 16);
        return gtag.creationTime() ^ macValue;
    }
}

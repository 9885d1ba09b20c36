/*
 * ViewPager adapter that shows one image page per drawable id in its filter list and overlays a
 * lock view on pages from index 3 up unless PremiumChecker reports premium. A tap on a page
 * reports its position and locked state to the listener. Because getItemPosition returns
 * POSITION_NONE for every page, setFilters makes the pager rebuild all pages, which also
 * reevaluates their lock overlays.
 */
package org.welrario.drgd.sixl;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public class FilterPagerAdapter extends PagerAdapter {
    private static final int FREE_PAGES = 3;

    public interface Listener extends ItemSelectionListener {
    }

    private final Context context;
    private final ViewPager viewPager;
    private List<Integer> filters;
    private ItemSelectionListener listener;

    public FilterPagerAdapter(Context context, ViewPager viewPager, List<Integer> filters,
                              AppResourceProvider provider, ItemSelectionListener listener) {
        this.context = context;
        this.viewPager = viewPager;
        this.filters = filters;
        this.listener = listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setFilters(List<Integer> filters) {
        this.filters = filters;
        notifyDataSetChanged();
    }

    public int getCurrentPosition() {
        return viewPager.getCurrentItem();
    }

    public boolean isLocked(int position) {
        // Positions are 0-based, so with FREE_PAGES at 3, positions 0 to 2 stay open and position
        // 3 onward needs premium.
        return position >= FREE_PAGES && !PremiumChecker.isPremium(context);
    }

    public boolean isSpecial(int position) {
        // The stored selection is 1-based, so a stored 1 marks position 0.
        return position == Prefs.getSelectedFilter(context) - 1;
    }

    @Override
    public int getCount() {
        return filters.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View page = LayoutInflater.from(context).inflate(R.layout.lockable_item_layout, container, false);
        ((ImageView) page.findViewById(R.id.imageView)).setImageResource(filters.get(position));
        page.findViewById(R.id.lockedView).setVisibility(isLocked(position) ? View.VISIBLE : View.GONE);
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The lock state is read again when the tap happens, so a premium change after the
                // page was built counts here even if the overlay has not been refreshed.
                listener.onItemSelected(position, isLocked(position));
            }
        });
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}

/*
 * Builds a horizontally scrolling row of tab labels for a ViewPager and draws a coloured bar under
 * the current one. setViewPager clears the row, registers a page listener and creates one bold,
 * centred TextView per adapter page, where a tap calls setCurrentItem. The pager then reports
 * scrolling through InternalViewPagerListener, which passes the page and fraction to
 * TabStrip.setSelection and scrolls the row to that tab. TabStrip.onDraw slides the bar between
 * the current tab and the next. setDistributeEvenly must be called before setViewPager, since tabs
 * read it only while being built, while the colorizer is read on every draw.
 */
package slidingtab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Tab row for a ViewPager: one TextView per page title, the selected one underlined in the
 * colorizer's colour. Tapping a tab selects its page; swiping the pager moves the underline.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Supplies the bar colour for a page index; asked on every draw with the selected position.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    /**
     * Sizes in dp, multiplied by the display density where used, e.g. 16 at density 2 gives 32
     * pixels of padding.
     */
    private static final int TAB_PADDING_DIPS = 16;
    private static final int INDICATOR_HEIGHT_DIPS = 3;

    private final TabStrip mTabStrip;
    private ViewPager mViewPager;
    private boolean mDistributeEvenly;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to at least the view's width, so weighted tabs can share the full
        // width.
        setFillViewport(true);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        mTabStrip.mColorizer = tabColorizer;
        mTabStrip.invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new InternalViewPagerListener());
            // The pager must already have its adapter, since populateTabStrip calls
            // getAdapter().getCount() without a null check.
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        PagerAdapter adapter = mViewPager.getAdapter();
        int padding = (int) (TAB_PADDING_DIPS * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setTypeface(Typeface.DEFAULT_BOLD);
            tab.setPadding(padding, padding, padding, padding);
            tab.setText(adapter.getPageTitle(i));
            if (mDistributeEvenly) {
                // Width 0 with weight 1 gives every tab an equal share of the strip instead of its
                // text width.
                tab.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            }
            // Copied to a final local so each listener captures its own index.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            mTabStrip.addView(tab);
        }
        // Places the bar under the page the pager already shows, with no offset.
        mTabStrip.setSelection(mViewPager.getCurrentItem(), 0f);
    }

    private void scrollToTab(int position, float offset) {
        View tab = mTabStrip.getChildAt(position);
        if (tab != null) {
            // Moves the tab's left edge, shifted by the same fraction of its width, to the row's
            // left; e.g. a tab at 200 px, 150 wide, offset 0.4, scrolls to 260.
            scrollTo(tab.getLeft() + (int) (offset * tab.getWidth()), 0);
        }
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        /**
         * Last scroll state from the pager; starts at 0, which equals SCROLL_STATE_IDLE.
         */
        private int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mTabStrip.setSelection(position, positionOffset);
            scrollToTab(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            // While idle no onPageScrolled follows (e.g. a tab tap without animation).
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.setSelection(position, 0f);
                scrollToTab(position, 0f);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mScrollState = state;
        }
    }

    // Holds the tabs and draws the indicator under the selected one, sliding towards the next.
    private static class TabStrip extends LinearLayout {
        private final Paint mPaint = new Paint();
        private final int mIndicatorHeight;
        private TabColorizer mColorizer;
        private int mSelectedPosition;
        private float mSelectionOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default; without this the bar is never painted.
            setWillNotDraw(false);
            mIndicatorHeight = (int) (INDICATOR_HEIGHT_DIPS * getResources().getDisplayMetrics().density);
        }

        void setSelection(int position, float offset) {
            mSelectedPosition = position;
            mSelectionOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            View tab = getChildAt(mSelectedPosition);
            if (tab == null) {
                return;
            }
            int left = tab.getLeft();
            int right = tab.getRight();
            View next = getChildAt(mSelectedPosition + 1);
            // Blends each edge linearly toward the next tab's edge; e.g. lefts 0 and 120 at offset
            // 0.25 give 30.
            if (mSelectionOffset > 0f && next != null) {
                left = (int) (mSelectionOffset * next.getLeft() + (1f - mSelectionOffset) * left);
                right = (int) (mSelectionOffset * next.getRight() + (1f - mSelectionOffset) * right);
            }
            // Falls back to a fixed colour when no colorizer is set.
            mPaint.setColor(mColorizer != null ? mColorizer.getIndicatorColor(mSelectedPosition) : 0xFF33B5E5);
            // Drawn along the bottom edge, mIndicatorHeight pixels tall.
            canvas.drawRect(left, getHeight() - mIndicatorHeight, right, getHeight(), mPaint);
        }
    }
}

/*
 * Spreads the items of one BaseAdapter over pages of row-by-column grids shown in a ViewPager.
 * setGridAdapter stores the source adapter and calls populateGrids, which reuses, creates or trims
 * CustomGridView pages. Each page gets a PageGridAdapter that windows the source adapter, and
 * GridPagerAdapter serves the page list. onMeasure sets the pager's height to that of the tallest
 * page.
 */
package com.app.lib.framework;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.bb.lib.AppResources;

import java.util.ArrayList;
import java.util.List;

public class GridViewPager extends ViewPager {

    /**
     * One grid per page, kept across setGridAdapter calls so grids are reused; GridPagerAdapter
     * holds this same list.
     */
    private List<CustomGridView> gridViews;
    private BaseAdapter adapter;
    /**
     * Read from attributes with defaults of 2 and 4, giving 8 items per page.
     */
    private int row, column;
    private int horizontalSpacing;
    private int verticalSpacing;


    public GridViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        gridViews = new ArrayList<>();
        TypedArray typedArray =context.obtainStyledAttributes(attrs, AppResources.styleable.GridViewPager);
        horizontalSpacing = typedArray.getDimensionPixelSize(AppResources.styleable.GridViewPager_horizontalSpacing, 0);
        verticalSpacing = typedArray.getDimensionPixelSize(AppResources.styleable.GridViewPager_verticalSpacing, 0);
        row = typedArray.getInt(AppResources.styleable.GridViewPager_row, 2);
        column = typedArray.getInt(AppResources.styleable.GridViewPager_column, 4);
        typedArray.recycle();
    }

    public GridViewPager(Context context) {
        this(context,null);
    }


    /**
     * The adapter must be non-null, since populateGrids calls getCount on it directly.
     */
    public void setGridAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        populateGrids();
    }

    private void populateGrids() {
        // Ceiling division: with 8 per page, 19 items give 2 + 1 = 3 pages, 16 give 2, and 0 give
        // none; a row or column of 0 makes pageSize 0, and the division throws
        // ArithmeticException.
        int pageSize = row * column;
        int pageCount = adapter.getCount() / pageSize + (adapter.getCount() % pageSize == 0 ? 0 : 1);
        // Surplus grids from an earlier, longer adapter are dropped from the end.
        if (gridViews.size() > pageCount) {
            for (int i = gridViews.size() - 1; i >= pageCount; --i) {
                gridViews.remove(i);
            }
        }

        for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {
            CustomGridView gridView;
            if (pageIndex < gridViews.size()) {
                gridView = gridViews.get(pageIndex);
            } else {
                gridView = new CustomGridView(getContext());
                gridViews.add(gridView);
            }

            gridView.setNumColumns(column);
            gridView.setHorizontalSpacing(horizontalSpacing);
            gridView.setVerticalSpacing(verticalSpacing);

            // A fresh window adapter each time, bound to this page's index.
            gridView.setAdapter(new PageGridAdapter(pageIndex, pageSize, adapter));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                }
            });
        }
        // A new pager adapter on every call, so the pager rebuilds its pages from the updated
        // list.
        setAdapter(new GridPagerAdapter(gridViews));
    }

    /**
     * Maps a page-local position to pageIndex * pageSize + position in the source; page 2,
     * position 3 with 8 per page reads source item 19.
     */
    private class PageGridAdapter extends BaseAdapter {

        private int pageIndex, pageSize;
        private BaseAdapter sourceAdapter;

        public PageGridAdapter(int pageIndex, int pageSize, BaseAdapter adapter) {
            this.pageIndex = pageIndex;
            this.pageSize = pageSize;
            sourceAdapter = adapter;
        }

        @Override
        public int getCount() {
            // 返回一个grid的元素个数
            if (sourceAdapter.getCount() % pageSize == 0) {
                return pageSize;
            } else if (pageIndex < sourceAdapter.getCount() / pageSize) {
                return pageSize;
            } else {
                // 最后一页的个数可能不足一页
                return sourceAdapter.getCount() % pageSize;
            }
        }

        @Override
        public Object getItem(int position) {
            return sourceAdapter.getItem(pageIndex * pageSize + position);
        }

        @Override
        public long getItemId(int position) {
            return sourceAdapter.getItemId(pageIndex * pageSize + position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return sourceAdapter.getView(pageIndex * pageSize + position, convertView, parent);
        }
    }

    private class GridPagerAdapter extends PagerAdapter {

        private List<CustomGridView> gridViews;

        public GridPagerAdapter(List<CustomGridView> gridViews) {
            this.gridViews = gridViews;
        }

        @Override
        public int getCount() {
            return gridViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // A view can have only one parent, so a grid still attached elsewhere is detached
            // before being added to the pager.
            if (gridViews.get(position).getParent() != null) {
                ((ViewGroup) gridViews.get(position).getParent())
                        .removeView(gridViews.get(position));
            }
            ((ViewPager) container).addView(gridViews.get(position));
            return gridViews.get(position);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each grid is measured at the pager's width with no height limit, and CustomGridView
        // expands that to all its rows.
        int maxHeight = 0;
        for (int i = 0; gridViews != null && i < gridViews.size(); i++) {
            View gridView = gridViews.get(i);
            gridView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED));
            int h = gridView.getMeasuredHeight();
            if (h > maxHeight) {
                maxHeight = h;
            }
        }

        // Exact height of the tallest page plus vertical padding, so a short last page keeps the
        // pager the same height as the full pages.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(getPaddingBottom() + maxHeight + getPaddingTop(), MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

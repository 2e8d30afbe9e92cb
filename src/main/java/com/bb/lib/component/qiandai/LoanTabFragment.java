/*
 * A tab page that shows a four-column grid of article cells for one of the three article lists in
 * a JiaoNiDaiKuanData. newInstance stores the tab index and the data in the arguments, and
 * onCreate reads them back. onCreateView then picks the list by index: 0 uses getXiaoe, 1 uses
 * getDae and 2 uses getDixi. Any other index leaves the grid without an adapter, so it stays
 * empty.
 */
package com.bb.lib.component.qiandai;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bb.lib.data.JiaoNiDaiKuanData;
import com.app.lib.framework.CustomGridView;
import com.bumptech.glide.Glide;

public class LoanTabFragment extends Fragment {
    private int position;
    /**
     * Kept in the arguments by newInstance, so a tab recreated by the system gets it back.
     */
    private JiaoNiDaiKuanData data;

    public static LoanTabFragment newInstance(int pos, JiaoNiDaiKuanData data) {
        LoanTabFragment fragment = new LoanTabFragment();
        Bundle args = new Bundle();
        args.putInt("position", pos);
        fragment.setArguments(args);
        // This goes in after setArguments, but into the same Bundle object, so it still reaches
        // the fragment. The data must be Serializable.
        args.putSerializable("data", data);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,   Bundle savedInstanceState) {
        // -1 is MATCH_PARENT for both width and height.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(-1, -1);
        LinearLayout layout = new LinearLayout(getContext());
        CustomGridView gridView = new CustomGridView(getContext());
        gridView.setNumColumns(4);
        gridView.setLayoutParams(param);
        switch (position) {
            case 0:
                // Each grid gets a Glide RequestManager bound to this fragment's context.
                gridView.setAdapter(new ArticleGridAdapter(getContext(), data.getXiaoe(), Glide.with(getContext())));
                break;
            case 1:
                gridView.setAdapter(new ArticleGridAdapter(getContext(), data.getDae(), Glide.with(getContext())));
                break;
            case 2:
                gridView.setAdapter(new ArticleGridAdapter(getContext(), data.getDixi(), Glide.with(getContext())));
                break;
        }
        layout.addView(gridView);
        return layout;
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so position and data are set before the grid is
        // built.
        this.position = getArguments().getInt("position");
        this.data = (JiaoNiDaiKuanData) getArguments().getSerializable("data");
    }
}

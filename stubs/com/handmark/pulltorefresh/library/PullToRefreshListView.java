// Stand-in for Android-PullToRefresh's PullToRefreshListView: wraps a ListView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {
    private final ListView lista;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The inner list gets none of the XML attributes here, unlike the library, which builds
        // its list with them.
        lista = new ListView(context);
        addView(lista, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter adapter) {
        lista.setAdapter(adapter);
    }

    public ListView getRefreshableView() {
        return lista;
    }
}

/*
 * Stand-in for XListView's listener: told the id given to setXListViewListener when the list is
 * pulled down to refresh or asks for its next page.
 */
package com.external.maxwin.view;

public interface IXListViewListener {
    void onRefresh(int id);

    void onLoadMore(int id);
}

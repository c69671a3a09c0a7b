/*
 * Receives a view's new and previous vertical scroll offsets.
 */
package com.dalvivo.cocoarsdk.scan.view;

public interface IOnScrollListner {
    void onScrollChanged( int scrollY, int oldScrollY );
}

/*
 * Forwards a click on any SetMenuLayout row to that layout's menu listener as menu code 302, and
 * does nothing while no listener is set.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.View;

class MenuClickListener implements View.OnClickListener {

    final SetMenuLayout layout;
    MenuClickListener( final SetMenuLayout setMenuLayout) {
        this.layout = setMenuLayout;
    }

    @Override
    public void onClick(View v) {
        if (layout.menuListener != null) {
            layout.menuListener.onClickMenu(302);
        }
    }
}

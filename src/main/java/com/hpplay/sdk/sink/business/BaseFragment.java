/*
 * Fragment base whose key hook returns false for every key event.
 */
package com.hpplay.sdk.sink.business;

import android.app.Fragment;
import android.view.KeyEvent;

public class BaseFragment extends Fragment {
    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }
}

/*
 * Ranks cached preempt entries by updateTime ascending, so the smallest value comes first after
 * sorting.
 */
package com.hpplay.sdk.sink.store;

import com.hpplay.sdk.sink.business.preempt.bean.CachedPreemptBean;

import java.util.Comparator;

/**
 * Orders saved devices oldest first, the order in which later ones are appended.
 */
class UpdateTimeComparator implements Comparator<CachedPreemptBean> {
    final PreemptSaver saver;

    UpdateTimeComparator(PreemptSaver saver) {
        this.saver = saver;
    }

    @Override
    public int compare(CachedPreemptBean a, CachedPreemptBean b) {
        // Uses comparisons instead of a subtraction, so large gaps cannot overflow; equal times
        // give 0.
        return a.updateTime < b.updateTime ? -1 : (a.updateTime == b.updateTime ? 0 : 1);
    }
}

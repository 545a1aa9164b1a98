/*
 * Orders CachedPreemptBean items by updateTime from newest to oldest.
 */
package com.hpplay.sdk.sink.store;

import com.hpplay.sdk.sink.business.preempt.bean.CachedPreemptBean;

import java.util.Comparator;

class PreemptComparator implements Comparator {
    final PreemptSaver saver;

    PreemptComparator(PreemptSaver saver) {
        this.saver = saver;
    }

    @Override
    public int compare(Object object1, Object object2) {
        CachedPreemptBean biz1 = (CachedPreemptBean) object1;
        CachedPreemptBean biz2 = (CachedPreemptBean) object2;
        if (biz1.updateTime == biz2.updateTime) {
            return 0;
        }
        // A larger updateTime returns -1 and so sorts first; equal times compare as 0.
        return biz1.updateTime < biz2.updateTime ? 1 : -1;
    }
}

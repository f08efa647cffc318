/*
 * Stores one policy key and integer value off the caller's thread, first in PersistentCache's
 * header tags and then in HeaderBuilder's tag values; StatAgent.reportStrategy queues it.
 */
package com.a.a.stats;

import android.content.Context;

import com.a.a.b.persistence.HeaderBuilder;
import com.a.a.b.persistence.PersistentCache;

final class PolicyReportTask implements Runnable {
    /** 上下文 */
    final Context context;
    /** 策略类型 */
    final String  key;
    /** 策略值 */
    final int     value;

    PolicyReportTask(Context context, String key, int value) {
        this.context = context;
        this.key = key;
        this.value = value;
    }

    @Override
    public final void run() {
        PersistentCache.setHeaderTag(this.context, this.key, this.value);
        HeaderBuilder.setTagValue(context, this.key, value);
    }
}

/*
 * Decides after a network or screen trigger whether to upload stored data. Nothing happens until a
 * start date is recorded. If a last send date exists, it waits one second and sends only if
 * DataCenter holds data. If none exists, it sends at once only when immediate reporting is
 * switched on.
 */
package com.a.a.stats;

import com.talmetec.sdk.stats.storage.DataCenter;
import com.a.a.b.persistence.CodecUtil;
import com.a.a.b.persistence.IntervalStore;
import com.a.a.b.persistence.PrefKey;

final class SendDataTask implements Runnable {
    /**
     * 监听对象
     */
    final NetworkListener listener;

    SendDataTask(NetworkListener listener) {
        this.listener = listener;
    }
    @Override
    public final void run() {
        if (IntervalStore.isSet(this.listener.context,
                PrefKey.StartDate.name())) {
            if (IntervalStore.isSet(this.listener.context,
                    PrefKey.LastSendDate.name())) {
                try {
                    // Any exception, including an interrupted wait, is swallowed and the send is
                    // skipped.
                    Thread.sleep(1000);
                    if (DataCenter.hasData(this.listener.context)) {
                        CodecUtil.log("QHStatAgent", "has data, starting...");
                        CodecUtil.reportData(this.listener.context, false);
                    }
                } catch (Exception e) {
                }
            } else if (StatAgent.immediateReport) {
                CodecUtil.log("QHStatAgent", "立即上报");
                // Skips the immediate send while another task has the static sending flag set; the
                // flag is cleared after reportData returns.
                if (!StatAgent.sending) {
                    StatAgent.sending = true;
                    CodecUtil.reportData(this.listener.context, true);
                    StatAgent.sending = false;
                }
            }
        }
    }
}

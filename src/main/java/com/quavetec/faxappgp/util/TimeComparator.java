package com.quavetec.faxappgp.util;

import com.quavetec.faxappgp.DB.Fax;

import java.util.Comparator;

/**
 * Newest first: mode 0 by the last change (drafts, received faxes), mode 1 by the send time
 * (sent faxes).
 */
public class TimeComparator implements Comparator<Fax> {
    private final int mode;

    public TimeComparator(int mode) {
        this.mode = mode;
    }

    private long time(Fax fax) {
        long time = mode == 1 ? fax.getSendTime() : fax.getUpdateTime();
        return Math.max(time, fax.getCreateTime());
    }

    @Override
    public int compare(Fax o1, Fax o2) {
        return Long.compare(time(o2), time(o1));
    }
}

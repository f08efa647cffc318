/*
 * Wraps a bit mask of enabled features; the value -1 marks it unlimited, as does the no-argument
 * constructor, which leaves flags at zero.
 */
package com.talmetec.agent.stats.control;

import com.a.a.b.persistence.CodecUtil;

public final class FeatureFlags {

    public FeatureFlags() {
        unlimited = Boolean.valueOf(true);
    }

    public FeatureFlags(long value) {
        unlimited = Boolean.valueOf(false);
        flags = value;
        unlimited = Boolean.valueOf(value == -1L);
    }

    public final boolean isEnabled(int bit) {
        return CodecUtil.isBitSet(flags, bit);
    }

    @Override
    public final String toString() {
        String str = Long.toBinaryString(flags);
        return str;
    }

    Boolean unlimited;
    long flags;
}

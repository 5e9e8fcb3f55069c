/*
 * Maps CallType constants to switch branch numbers, Chat to 1 and FileTransfer to 2, indexed by
 * ordinal.
 */
package com.bravotro.common.core.sip;

import com.bravotro.common.core.media.CallType;

/**
 * CallType 枚举到 switch 分支序号的映射
 */
class CallTypeSwitchMap {
    static final int[] $SwitchMap$com$rzt$common$core$media$CallType = new int[CallType.values().length];

    static {
        // A missing constant raises NoSuchFieldError, which is ignored, so that slot stays 0.
        try {
            $SwitchMap$com$rzt$common$core$media$CallType[CallType.Chat.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }

        try {
            $SwitchMap$com$rzt$common$core$media$CallType[CallType.FileTransfer.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }

    }
}

/*
 * A single callback that receives an NoticeUserInfo through extendNotice.
 */
package com.bravotro.common.core.integration.interf;

import com.bravotro.common.core.integration.resp.NoticeUserInfo;

public interface IContractListener extends IKeep {

    void extendNotice(NoticeUserInfo notice);
}

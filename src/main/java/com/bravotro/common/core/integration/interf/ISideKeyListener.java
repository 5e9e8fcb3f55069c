/*
 * Lists broadcast tags, then receives each event string together with its Intent.
 */
package com.bravotro.common.core.integration.interf;

import android.content.Intent;

import java.util.List;

public interface ISideKeyListener extends IKeep {

    List<String> broadCastTags();

    void onReceiver(String event, Intent intent);
}

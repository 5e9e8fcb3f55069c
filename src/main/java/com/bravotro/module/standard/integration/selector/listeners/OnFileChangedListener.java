/*
 * Callback contract that receives the File a change event concerns.
 */
package com.bravotro.module.standard.integration.selector.listeners;

import com.bravotro.common.core.integration.interf.IKeep;

import java.io.File;

public interface OnFileChangedListener extends IKeep {
    public void onFileChanged(File file);
}

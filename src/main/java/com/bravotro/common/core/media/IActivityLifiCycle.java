/*
 * Declares onStart and onStop callbacks for implementers, which also extend IKeep.
 */
package com.bravotro.common.core.media;

import com.bravotro.common.core.integration.interf.IKeep;

public interface IActivityLifiCycle extends IKeep {
	void onStart();
	void onStop();
}

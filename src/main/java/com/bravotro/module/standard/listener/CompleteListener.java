/*
 * Completion callback whose onComplete does nothing unless a subclass overrides it.
 */
package com.bravotro.module.standard.listener;

public abstract class CompleteListener {

    public void onComplete() {

    }

}

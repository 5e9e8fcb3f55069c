/*
 * Whether the selector lets one item or several be chosen.
 */
package com.bravotro.module.standard.integration.selector;

public class Constants {

    public enum CHOICE_MODE {
        SINGLE_CHOICE, MULTI_CHOICE
    }
}

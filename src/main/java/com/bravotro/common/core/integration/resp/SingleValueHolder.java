/*
 * Holds one string that can only be read; no setter or constructor here assigns it.
 */
package com.bravotro.common.core.integration.resp;

/**
 * @description: 单值对象
 */
public class SingleValueHolder {

    private String value;

    public String getValue() {
        return value;
    }
}

/*
 * Empty marker interface that every interface shown here extends.
 */
package com.bravotro.common.core.integration.interf;

public interface IKeep {
}

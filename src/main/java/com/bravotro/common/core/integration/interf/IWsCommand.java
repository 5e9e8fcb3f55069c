/*
 * getCmd names a command, and execCommand takes a raw message and returns a boolean.
 */
package com.bravotro.common.core.integration.interf;

public interface IWsCommand extends IKeep {

    String getCmd();

    boolean execCommand(String message);
}

/*
 * Empty abstract base type with no members, usable only through subclasses.
 */
package com.bravotro.module.standard.listener;

public abstract class BaseListener {
}

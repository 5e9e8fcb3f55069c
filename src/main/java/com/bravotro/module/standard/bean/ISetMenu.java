/*
 * Contract for a provider of SetMenuItem entries: list them, get one by position, find the
 * position of an item id, and handle a click.
 */
package com.bravotro.module.standard.bean;

import android.app.Activity;

import com.bravotro.common.core.integration.interf.IKeep;

import java.util.List;

public interface ISetMenu extends IKeep {

    void onSetMenuClick(Activity activity, int position, SetMenuItem menuItem);

    List<SetMenuItem> obtainSetMenuItem();

    SetMenuItem getSetMenu(int position);

    int getSetMenuPosition(int itemId);
}

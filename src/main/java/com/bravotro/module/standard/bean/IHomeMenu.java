/*
 * Contract for a home menu provider with two item sets, bottom and circle. Each set can be listed,
 * read by position and searched by item id for its position. Click and long-click handlers receive
 * the activity, the position and the item, and one click variant also takes a circle position.
 */
package com.bravotro.module.standard.bean;

import android.app.Activity;

import com.bravotro.common.core.integration.interf.IKeep;

import java.util.List;

public interface IHomeMenu extends IKeep {

    void onHomeMenuClick(Activity activity, int position, HomeMenuItem menuItem);

    void onHomeMenuClick(Activity activity, int position, HomeMenuItem menuItem, int circlePosition);

    void onHomeMenuLongClick(Activity activity, int position, HomeMenuItem menuItem);

    List<HomeMenuItem> obtainBottomMenuItem();

    HomeMenuItem getBottomMenu(int position);

    int getBottomMenuPosition(int itemId);

    List<HomeMenuItem> obtainCircleMenuItem();

    HomeMenuItem getCircleMenu(int position);

    int getCircleMenuPosition(int itemId);
}

/*
 * Dialog with four distance tabs, each backed by a NearbyUserFragment that gets the same user list
 * and centre point with a radius of 500, 1000, 3000 or 0 metres. A radius of 0 marks the custom
 * tab. newInstance packs the users, coordinates and id into the arguments, and onCreateView reads
 * them back, builds the fragments and wires up the tabs. Selecting a tab sends a coverage bean to
 * mapCustomListener. Both listeners have to be set before onCreateView runs, because that is when
 * they are handed to the fragments.
 */
package com.bravotro.module.standard.ui.map.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.baidu.mapapi.model.LatLng;
import com.google.android.material.tabs.TabLayout;
import com.bravotro.common.core.integration.interf.IKeep;
import com.bravotro.common.core.model.NgnUserEntity;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.app.base.CommonViewPagerAdapter;
import com.bravotro.module.standard.bean.NgnMapCoverBean;
import com.bravotro.module.standard.listener.MapCustomListener;
import com.bravotro.module.standard.listener.MapNearListener;
import com.bravotro.module.standard.ui.map.fragment.NearbyUserFragment;

import java.util.ArrayList;
import java.util.List;

public class NearbyDialog extends DialogFragment implements IKeep {
  private TabLayout tabLayout;
  public LatLng mCurrentPoint;
  public String mSelectUserId;
  private ViewPager viewPager;
  private ArrayList<NgnUserEntity> users;
  /**
   * The order must match the order the fragments are added in, and onTabSelected maps these exact
   * strings to radii, so renaming a title changes which radius it sends.
   */
  private String [] tabTitles = {"500米", "1公里", "3公里", "自定义"};
  private MapCustomListener mapCustomListener;
  private MapNearListener mapNearListener;

  private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
      // Each bean starts at 500 and then gets the tab's radius; selecting "3公里" sends a count of
      // 3000, while the custom tab sends 500 until a value is confirmed inside its fragment.
      NgnMapCoverBean mapCoverBean = new NgnMapCoverBean(500f, mCurrentPoint, mSelectUserId);
      if (tab.getText().toString().equals("500米")) {
        mapCoverBean.setCount(500);
      } else if (tab.getText().toString().equals("1公里")) {
        mapCoverBean.setCount(1000);
      } else if (tab.getText().toString().equals("3公里")) {
        mapCoverBean.setCount(3000);
      } else {
        mapCoverBean.setCount(500);
      }
      if (mapCustomListener != null) {
        mapCustomListener.mapCustom(mapCoverBean);
      }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
  };

  /**
   * The users are copied into an ArrayList so the bundle can hold them as Serializable; a null
   * list throws in that copy.
   */
  public static NearbyDialog newInstance(List<NgnUserEntity> users, double lat, double lng, String beanId){
    NearbyDialog dialog = new NearbyDialog();
    Bundle args = new Bundle();
    args.putDouble("lat", lat);
    args.putDouble("lng", lng);
    args.putString("beanId", beanId);
    args.putSerializable("group_users", new ArrayList<>(users));
    if (!dialog.isResumed()) {
      dialog.setArguments(args);
    }
    return dialog;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Style 0 is DialogFragment's normal style, drawn with the Holo dialog-when-large theme.
    setStyle(0, android.R.style.Theme_Holo_Light_DialogWhenLarge_NoActionBar);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.gis_layout_dialog_nearby, container, false);
    // A ColorDrawable with colour 0 is fully transparent, so only the inflated layout shows.
    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    Bundle bundle = getArguments();
    // newInstance always sets these; without arguments mCurrentPoint stays null and building the
    // fragments below fails on its latitude.
    if (bundle != null) {
      mSelectUserId = bundle.getString("beanId");
      mCurrentPoint = new LatLng(bundle.getDouble("lat"), bundle.getDouble("lng"));
      users = (ArrayList<NgnUserEntity>) bundle.getSerializable("group_users");
    }
    tabLayout = view.findViewById(R.id.tabs);
    viewPager = view.findViewById(R.id.view_pager);
    // Tapping the background area dismisses the dialog.
    view.findViewById(R.id.ll_background_dialog).setOnClickListener(v -> dismissDialog(v));
    //初始化不选择的距离，展示500米
    if (mapCustomListener != null){
      // The tab listener is only added after setupWithViewPager, so the initial selection of the
      // first tab does not fire it; this call draws that tab's 500 m coverage instead.
      mapCustomListener.mapCustom(new NgnMapCoverBean(500f, mCurrentPoint, mSelectUserId));
    }
    List<Fragment> fragments = new ArrayList<>(tabTitles.length);

    NearbyUserFragment nearbyUserFragment1 = NearbyUserFragment.newInstance(users, 500, mCurrentPoint.latitude, mCurrentPoint.longitude, mSelectUserId);
    nearbyUserFragment1.setMapNearListener(mapNearListener);
    nearbyUserFragment1.setMapCustomListener(mapCustomListener);
    fragments.add(nearbyUserFragment1);

    NearbyUserFragment nearbyUserFragment2 = NearbyUserFragment.newInstance(users,1000, mCurrentPoint.latitude, mCurrentPoint.longitude, mSelectUserId);
    nearbyUserFragment2.setMapNearListener(mapNearListener);
    nearbyUserFragment2.setMapCustomListener(mapCustomListener);
    fragments.add(nearbyUserFragment2);

    NearbyUserFragment nearbyUserFragment3 = NearbyUserFragment.newInstance(users, 3000, mCurrentPoint.latitude, mCurrentPoint.longitude, mSelectUserId);
    nearbyUserFragment3.setMapNearListener(mapNearListener);
    nearbyUserFragment3.setMapCustomListener(mapCustomListener);
    fragments.add(nearbyUserFragment3);

    // Radius 0 tells the fragment to show the custom-distance input instead of loading users.
    NearbyUserFragment nearbyUserFragment4 = NearbyUserFragment.newInstance(users, 0, mCurrentPoint.latitude, mCurrentPoint.longitude, mSelectUserId);
    nearbyUserFragment4.setMapNearListener(mapNearListener);
    nearbyUserFragment4.setMapCustomListener(mapCustomListener);
    fragments.add(nearbyUserFragment4);

    CommonViewPagerAdapter commonViewPagerAdapter = new CommonViewPagerAdapter(getChildFragmentManager(), fragments, tabTitles);
    viewPager.setAdapter(commonViewPagerAdapter);
    tabLayout.setupWithViewPager(viewPager);
    // Added last so that tab setup does not trigger a duplicate coverage callback.
    tabLayout.addOnTabSelectedListener(tabSelectedListener);
    return view;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  public void setMapCustomListener(MapCustomListener listener){
    this.mapCustomListener = listener;
  }

  public void setMapNearListener(MapNearListener listener){
    this.mapNearListener = listener;
  }

  private void dismissDialog(View v){
    dismiss();
  }
}

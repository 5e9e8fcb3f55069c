/*
 * Lists the users from a given list who lie within a radius of a centre point, filtering locally
 * with Baidu's DistanceUtil rather than loading from a server. newInstance stores the users,
 * radius, centre and a user id in the arguments, and initData reads them back. A positive radius
 * loads on refresh. A radius of 0 shows a header with an input box, and confirming it calls
 * setDistance, which notifies mapCustomListener and reloads. Tapping a row reports that user to
 * mapNearListener.
 */
package com.bravotro.module.standard.ui.map.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.bravotro.common.core.model.NgnUserEntity;
import com.bravotro.common.core.utils.NgnToastUtil;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.app.base.BaseRecyclerViewFragment;
import com.bravotro.module.standard.app.base.mvp.BaseListPresenter;
import com.bravotro.module.standard.app.base.rv.BaseQuickAdapter;
import com.bravotro.module.standard.bean.NgnMapCoverBean;
import com.bravotro.module.standard.bean.NgnMapNearbyDistance;
import com.bravotro.module.standard.listener.MapCustomListener;
import com.bravotro.module.standard.listener.MapNearListener;
import com.bravotro.module.standard.ui.map.adapter.NearbyUserAdapter;
import com.bravotro.module.standard.utils.MapUtil;
import com.bravotro.module.standard.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NearbyUserFragment extends BaseRecyclerViewFragment<BaseListPresenter, NgnUserEntity> {

  private ArrayList<NgnUserEntity> users;
  private String userId;
  private double lat;
  private double lng;
  private double distance;
  private MapCustomListener mapCustomListener;
  private MapNearListener mapNearListener;
  private View headView;

  public static NearbyUserFragment newInstance(ArrayList<NgnUserEntity> users, double distance, double lat, double lng, String userId) {
    Bundle args = new Bundle();
    NearbyUserFragment fragment = new NearbyUserFragment();
    args.putSerializable("extra_key_group_users", users);
    args.putDouble("extra_key_distance", distance);
    args.putDouble("extra_key_lat", lat);
    args.putDouble("extra_key_lng", lng);
    args.putString("extra_key_user_id", userId);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  protected boolean openPullRefresh() {
    return false;
  }

  @Override
  protected BaseQuickAdapter getAdapter() {
    // Load-more is off because the whole filtered result comes from the local list in one pass.
    mAdapter = new NearbyUserAdapter();
    mAdapter.setEnableLoadMore(false);
    return mAdapter;
  }

  @Override
  public void initData(Bundle savedInstanceState) {
    super.initData(savedInstanceState);
    Bundle bundle = getArguments();
    users = (ArrayList<NgnUserEntity>) bundle.getSerializable("extra_key_group_users");
    distance = bundle.getDouble("extra_key_distance");
    userId = bundle.getString("extra_key_user_id");
    lat = bundle.getDouble("extra_key_lat");
    lng = bundle.getDouble("extra_key_lng");
    // Posting defers the header and refresh-layout changes until after initData returns, and
    // disabling the layout keeps the custom tab from showing a refresh spinner.
    if (distance == 0) {
      mRefreshLayout.post(new Runnable() {
          @Override
          public void run() {
            showCustomEditView();
            mRefreshLayout.setEnabled(false);
            mRefreshLayout.setRefreshing(false);
          }
      });
    }
  }

  @Override
  protected void onRefreshing(Map<String, Object> params) {
    super.onRefreshing(params);
    // The custom tab (radius 0) loads nothing here and waits for setDistance.
    if (distance > 0) {
      loadNearbyUsers(distance, lat, lng);
    }
  }

  public void setDistance(double distance) {
    this.distance = distance;
    // The double goes through its text form to become a float, e.g. 1500.0 becomes "1500.0" and
    // then 1500f.
    NgnMapCoverBean bean = new NgnMapCoverBean(Float.parseFloat(String.valueOf(distance)), new LatLng(lat, lng), userId);
    if (mapCustomListener != null) {
      mapCustomListener.mapCustom(bean);
    }
    loadNearbyUsers(this.distance, lat, lng);
  }


  public void setMapCustomListener(MapCustomListener listener) {
    this.mapCustomListener = listener;
  }

  public void setMapNearListener(MapNearListener listener) {
    this.mapNearListener = listener;
  }

  @Override
  public boolean needNotMoreDataTip() {
    return false;
  }

  public void showCustomEditView() {
    if (headView == null) {
      headView = LayoutInflater.from(mContext).inflate(R.layout.gis_layout_custom_headview, mAdapter.getHeaderLayout(), false);
      TextView admitView = (TextView) headView.findViewById(R.id.tv_admit);
      EditText editText = (EditText) headView.findViewById(R.id.edit_custom);
      admitView.setOnClickListener(v -> onCustomDistanceConfirm(editText, v));
    }
    mAdapter.addHeaderView(headView);
  }

  private void loadNearbyUsers(double distance, double lat, double lng) {
    List<NgnUserEntity> users1 = new ArrayList<>();
    // A null or empty list still reaches onRefreshSuccess with no users, so the rows from a
    // previous load are cleared.
    if (this.users != null && this.users.size() > 0) {
      for (NgnUserEntity user : this.users) {
        // Both the user's position and the centre go through MapUtil.convert, so the distance
        // compares points in the same form.
        LatLng latLng = MapUtil.convert(user.getApp_lat(), user.getApp_lng());
        double distance1 = DistanceUtil.getDistance(MapUtil.convert(lat,lng), latLng);
        // The comparison is inclusive and in metres, so a user exactly 500 m away appears on the
        // 500 m tab.
        if (distance1 <= distance) {
          users1.add(user);
        }
      }
    }
    onRefreshSuccess(users1);
    canLoadMore(false);
  }

  @Override
  protected void onItemClick(NgnUserEntity data, int position) {
    // The listener is optional; without it, a tap does nothing.
    if (mapNearListener != null) {
      mapNearListener.mapNear(new NgnMapNearbyDistance(data));
    }
  }

  private void onCustomDistanceConfirm(EditText editText, View v) {
    // Empty text, or text that is not a number, shows the same prompt and loads nothing.
    if (!StringUtils.isEmpty(editText.getText().toString())) {
      double value;
      try {
        value = Double.parseDouble(editText.getText().toString());
      } catch (NumberFormatException e) {
        NgnToastUtil.show("请输入距离");
        return;
      }
      // Any parsed number reaches setDistance unchanged; a negative radius matches no user,
      // because distances are never below zero, so the list empties.
      setDistance(value);
    } else {
      NgnToastUtil.show("请输入距离");
    }
  }
}

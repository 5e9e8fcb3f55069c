/*
 * Lets the user pick a place on a Baidu map and returns it to the caller as a location share URL.
 * After location permission is granted, startLocating takes one fix and centres the map there.
 * From then on, touch releases and finished map moves reverse-geocode the map centre, and the
 * resulting address and nearby POIs fill the bottom-sheet list through showPoiResults, whose first
 * row becomes selectedLocation. Search text goes either to a city POI search (when it contains 市)
 * or to the suggestion service, and both refill the same list and recentre the map. The autoLocate
 * flag gates the flow: while true, location callbacks are handled and map-status callbacks
 * ignored, and the first handled fix clears it.
 */
package com.bravotro.module.standard.ui.map;

import android.Manifest;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ZoomControls;

import androidx.appcompat.widget.SearchView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.share.LocationShareURLOption;
import com.baidu.mapapi.search.share.OnGetShareUrlResultListener;
import com.baidu.mapapi.search.share.ShareUrlResult;
import com.baidu.mapapi.search.share.ShareUrlSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.utils.NgnToastUtil;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.app.base.BaseMvpActivity;
import com.bravotro.module.standard.app.base.mvp.IPresenter;
import com.bravotro.module.standard.bean.MapLocationBean;
import com.bravotro.module.standard.ui.map.adapter.MapLocationAdapter;
import com.bravotro.module.standard.utils.AnimationHelper;
import com.bravotro.module.standard.utils.PermissionUtil;
import com.bravotro.module.standard.widget.CommonTitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: 调整地图获取正确的位置
 **/
public class AutoLocationActivity extends BaseMvpActivity<IPresenter> implements View.OnClickListener{
    private static final String LOG_TAG = "AutoLocationActivity";

    // UI组件
    CommonTitleBar titleBar;
    MapView mapView;
    ListView addressList;
    androidx.appcompat.widget.SearchView searchView;
    ImageView centerIcon;
    FrameLayout bottomSheetContainer;
    LinearLayout contentContainer;
    /**
     * Created in initBottomSheet from bottomSheetContainer; adjustBottomSheetHeight uses it when
     * its posted run fires, so it must be assigned before that post.
     */
    BottomSheetBehavior bottomSheetBehavior;

    /** 地址列表适配器 */
    private MapLocationAdapter locationAdapter;
    /** 当前选中的地址信息 */
    private MapLocationBean selectedLocation;
    /** 当前定位的城市 */
    public String mCity;
    /** 控制地图相关操作的实例 */
    private BaiduMap baiduMap;

    /** 当前经纬度 */
    private double currentLatitude;
    private double currentLongitude;

    // 常量
    private static final int DEFAULT_ACCURACY = 160;
    /**
     * Passed as the accuracy radius to updateMyLocation on the first fix; nothing in this class
     * reassigns it, so the location layer is drawn with DEFAULT_ACCURACY.
     */
    private int accuracy = DEFAULT_ACCURACY;


    /** 逆地址解析绑定 */
    private GeoCoder geoCoder;
    /** 输入关联绑定 */
    private SuggestionSearch suggestionSearch;
    /** 对应列表数组 */
    private List<MapLocationBean> locationList = new ArrayList<>();
    /** 搜索框文字改变监听器 */
    private SearchQueryListener queryTextListener;
    /** 是否正在poi搜索 */
    private boolean poiLoading;
    /** 地址信息 */
    private String currentAddress;
    /** poi定位查询绑定 */
    private PoiSearch poiSearch;
    /** 当前位置图标 */
    BitmapDescriptor currentLocationIcon;
    /** 定位客户端 */
    private LocationClient locationClient = null;
    /** 是否定位 */
    private boolean autoLocate = true;
    /**
     * Last map centre handed to reverseGeocode; written on touch release, when a map move finishes
     * with autoLocate false, and right after the first fix.
     */
    private LatLng centerPoint;
    private int mapSearchRadius = 2000;
    /** 搜索结束后是否重新定位到第一个poi */
    private boolean moveToFirstResult = false;

    /**
     * Binds every view field from the layout, so it has to run before anything in initWidget
     * touches them; it also routes the current-location button to onClick.
     */
    private void initView() {
        titleBar = findViewById(R.id.common_title);
        mapView = findViewById(R.id.map_view);
        addressList = findViewById(R.id.lv_address_list);
        searchView = findViewById(R.id.search_view);
        centerIcon = findViewById(R.id.iv_map_center);
        bottomSheetContainer = findViewById(R.id.fl_bottom_sheet_container);
        contentContainer = findViewById(R.id.ll_content_container);
        findViewById(R.id.btn_current_location).setOnClickListener(this);
    }

    @Override
    public int getContentView() {
        return R.layout.gis_activity_autolocation;
    }

    /**
     * Starts the sheet hidden and defers sizing with post, because contentContainer has no
     * measured height until layout completes and a direct call would read a height of 0.
     */
    public void initBottomSheet() {
        // 设置BottomSheetBehavior实例
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetContainer);

        // 隐藏
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        // 布局完成后根据内容高度调整底部sheet
        contentContainer.post(this::adjustBottomSheetHeight);

        // 新增状态变化监听
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override public void onStateChanged(View bottomSheet, int newState) {
                // 处理状态变化（可选）
            }
            @Override public void onSlide(View bottomSheet, float slideOffset) {
                // 处理滑动偏移

            }
        });
    }

    /**
     * Location only starts from the success callback, so startLocating, initSearchServices and
     * every reverse geocode wait until both coarse and fine location are granted. Both failure
     * paths show a toast and open the settings screen with request code 1001.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        PermissionUtil.requestPermission(new PermissionUtil.OnRequestPermission() {
            @Override
            public void onRequestPermissionFailure(List<String> permissions) {
                NgnToastUtil.show(AutoLocationActivity.this,"请开启定位权限");
                // 打开权限设置界面
                PermissionUtil.openPermissionSetting(AutoLocationActivity.this, 1001);
            }

            @Override
            public void onRequestPermissionFailureWithAskNeverAgain(List<String> permissions) {
                NgnToastUtil.show(AutoLocationActivity.this,"请开启定位权限");
                // 打开权限设置界面
                PermissionUtil.openPermissionSetting(AutoLocationActivity.this, 1001);
            }

            @Override
            public void onRequestPermissionSuccess() {
                // 启动定位
                startLocating();
            }
        }, this, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Order matters here: initView binds the views first, baiduMap is fetched before its listeners
     * are attached, and the search view is configured only after it is bound.
     */
    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        initView();
        // 设置标题
        titleBar.setListener((view, action, content) -> onTitleBarAction(view, action, content));
        titleBar.setVisibility(View.GONE);
        currentLocationIcon = BitmapDescriptorFactory
                .fromResource(R.mipmap.gis_icon_current_location);
        baiduMap = mapView.getMap();
        baiduMap.setOnMapTouchListener(this::onMapTouch);
        // While autoLocate is true these callbacks do nothing, so camera moves made for the device
        // position neither bounce the centre pin nor trigger a geocode; once it is false, each
        // finished pan or zoom geocodes the new centre.
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                if (!autoLocate) {
                    centerPoint = baiduMap.getMapStatus().target;
                    reverseGeocode(centerPoint);
                }
            }

            @Override
            public void onMapStatusChangeStart(MapStatus arg0) {
                if (!autoLocate) {
                    AnimationHelper.jumpViewAnimation(centerIcon, 100, 800L);
                }
            }

            @Override
            public void onMapStatusChangeStart(MapStatus arg0, int arg1) {
            }

            @Override
            public void onMapStatusChange(MapStatus arg0) {
            }
        });
        // Runs after initView because it needs bottomSheetContainer and contentContainer to be
        // bound.
        initBottomSheet();

        // 搜索框初始化
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Typing and submitting both end in performSearch through this listener.
        queryTextListener = new SearchQueryListener();
        searchView.setOnQueryTextListener(queryTextListener);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Expanding the field opens it at once, which also gives it focus; the clearFocus call
        // below takes that focus away again.
        searchView.onActionViewExpanded();
        // 清除获取到焦点，防止软键盘直接被激活
        searchView.clearFocus();

        // 初始化短链检索实例
        shareUrlSearch = ShareUrlSearch.newInstance();
        // The only result this activity returns: the share URL requested by shareSnapshot is put
        // under SELECT_RESULT with RESULT_OK, and the activity then finishes. The URL is also
        // logged at error level through the RdsContext logger.
        shareUrlSearch.setOnGetShareUrlResultListener(new OnGetShareUrlResultListener() {
            @Override
            public void onGetLocationShareUrlResult(ShareUrlResult result) {
                RdsContext.logger().e("onGetLocationShareUrlResult:"+result.getUrl());
                Intent intent = new Intent();
                // 可以在此处设置返回的结果
                intent.putExtra("SELECT_RESULT", result.getUrl());
                // 设置返回的 Activity result
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            @Override
            public void onGetPoiDetailShareUrlResult(ShareUrlResult result) {

            }

            @Override
            public void onGetRouteShareUrlResult(ShareUrlResult result) {

            }
        });
    }

    /** 分享位置短链 */
    private ShareUrlSearch shareUrlSearch;

    @Override
    public void onClick(View v) {
        // The current-location button is the only view registered with this listener.
        if (v.getId() == R.id.btn_current_location) {
            moveToCurrentLocation();
        }
    }

    @Override
    public void onDestroy() {
        // Each SDK object is destroyed and nulled at most once. The null checks matter because
        // locationClient is only created after permission is granted, poiSearch and
        // suggestionSearch after a fix or the first search, and geoCoder on the first reverse
        // geocode.
        super.onDestroy();

        // 停止定位并释放检索实例
        if (locationClient != null) {
            locationClient.stop();
            locationClient = null;
        }

        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }
        if (poiSearch != null) {
            poiSearch.destroy();
            poiSearch = null;
        }
        if (suggestionSearch != null) {
            suggestionSearch.destroy();
            suggestionSearch = null;
        }
        if (geoCoder != null) {
            geoCoder.destroy();
            geoCoder = null;
        }
        if (shareUrlSearch != null) {
            shareUrlSearch.destroy();
            shareUrlSearch = null;
        }
    }

    /**
     * poi搜索地址
     */
    private void showPoiResults(List<PoiInfo> poiInfoList) {
        // Cleared first. On null or empty input the list stays empty and the adapter is told so,
        // while the selection and moveToFirstResult keep their old values.
        locationList.clear();
        // Notifying before the rebuild empties the visible rows right away, even when no results
        // follow.
        if (locationAdapter != null) {
            locationAdapter.notifyDataSetChanged();
        }
        if (poiInfoList != null && poiInfoList.size() > 0) {

            // 如果是搜索请求，需要重新定位到第一个搜索结果防止地图可视区没有搜索结果
            if (moveToFirstResult) {
                animateToLocation(poiInfoList.get(0).location);
            }

            // A POI with an empty address uses its name as the address, so every row has address
            // text. The synthetic first entry from reverseGeocode carries only an address and a
            // location, so its blackName stays null.
            for (PoiInfo poiInfo : poiInfoList) {
                MapLocationBean mapLocationBean = new MapLocationBean();
                mapLocationBean.blackName = poiInfo.name;
                mapLocationBean.address = TextUtils.isEmpty(poiInfo.address) ? poiInfo.name : poiInfo.address;
                mapLocationBean.uId = poiInfo.uid;
                mapLocationBean.pt = poiInfo.location;
                locationList.add(mapLocationBean);
            }
            // A fresh adapter is built for each result set. selectLocation and
            // onGetPoiDetailResult read whichever adapter was set last, and row positions match
            // indexes in locationList.
            locationAdapter = new MapLocationAdapter(this, locationList);
            addressList.setAdapter(locationAdapter);
            addressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectLocation(position);
                }
            });
            // The first row is pre-selected; for reverse-geocode results this is the exact centre
            // address inserted at index 0.
            locationAdapter.setSelectedPosition(0);
            selectedLocation = locationList.get(0);
            // Reset here so later reverse geocodes fill the list without moving the map.
            moveToFirstResult = false;
        }
    }

    /**
     * 移动到当前位置
     */
    private void moveToCurrentLocation() {
        // Setting the flag lets the location callback be handled again and silences map-status
        // handling while the camera animates.
        autoLocate = true;
        // Uses the coordinates stored by the last handled fix in onReceiveLocation.
        MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(new LatLng(currentLatitude, currentLongitude));
        baiduMap.animateMapStatus(msu);
    }

    private void shareLocation() {
        // Sharing needs a selected row; otherwise the user gets a toast and nothing is drawn or
        // requested.
        if (selectedLocation == null) {
            NgnToastUtil.show(this,"获取地址失败");
            return;
        }
        LatLng pt = selectedLocation.getPt();
        // The selected point is marked with the current-location icon, the my-location layer is
        // turned off and the centre pin is hidden, so the snapshot taken 500 ms later shows the
        // marker alone.
        MarkerOptions ooA = new MarkerOptions()
                .position(new LatLng(pt.latitude, pt.longitude)).icon(currentLocationIcon);
        baiduMap.addOverlay(ooA);
        baiduMap.setMyLocationEnabled(false);
        centerIcon.setVisibility(View.GONE);
        //获取地图截图
        mapView.postDelayed(new Runnable() {
            @Override
            public void run() {
                baiduMap.snapshot(new BaiduMap.SnapshotReadyCallback() {
                    @Override
                    public void onSnapshotReady(Bitmap bitmap) {
                        shareSnapshot(pt, bitmap);
                    }
                });
            }
        }, 500);
    }

    /**
     * The name falls back to the address when blackName is empty. For example, a reverse-geocode
     * row with no name is shared with its address as both name and snippet. The URL arrives in the
     * listener registered in initWidget.
     */
    private void shareSnapshot(LatLng latLng, Bitmap bitmap) {
        shareUrlSearch
                .requestLocationShareUrl(new LocationShareURLOption().location(latLng)
                        .name(TextUtils.isEmpty(selectedLocation.blackName) ? selectedLocation.address : selectedLocation.blackName)
                        .snippet(selectedLocation.address));
    }

    /**
     * Creates the POI and suggestion search objects and routes their results into the list. It is
     * called on each handled fix, and from performSearch while poiSearch is still null.
     */
    private void initSearchServices() {
        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult poiResult) {
                // A missing or not-found result only resets poiLoading and keeps the current rows.
                // Other error codes still reach showPoiResults, which accepts a null list.
                if (null == poiResult || poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
                    poiLoading = false;
                    return;
                }
                showPoiResults(poiResult.getAllPoi());
            }

            // Matches the detail result to a row by uid and selects the first match. With no
            // adapter yet, or no matching uid, the selection stays as it is.
            @Override
            public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
                // 选中列表中对应的地址
                if (null == poiDetailResult || poiDetailResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND || locationAdapter == null) {
                    return;
                }
                int addressCount = locationAdapter.getCount();
                for (int i = 0; i < addressCount; i++) {
                    MapLocationBean historyModel = (MapLocationBean) locationAdapter.getItem(i);
                    String historyUid = historyModel.getuId();
                    if (TextUtils.equals(poiDetailResult.getUid(), historyUid)) {
                        selectLocation(i);
                        return;
                    }
                }
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {

            }

            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

            }
        });
        suggestionSearch = SuggestionSearch.newInstance();
        // 搜索结果回调
        SuggestionResultListener suggestionResListener = new SuggestionResultListener(this);
        // 设置回调接口
        suggestionResListener.setOnGetSuggestionResListener(this::showSuggestions);
        suggestionSearch.setOnGetSuggestionResultListener(suggestionResListener);
    }

    private void onTitleBarAction(View view, int action, String content) {
        // Action code 3 is treated as the share action; any other code is ignored.
        if (action == 3) {
            //分享位置
            shareLocation();
        }
    }

    private void onMapTouch(MotionEvent motionEvent) {
        // Only the finger release triggers a geocode, so a drag costs one lookup instead of one
        // per move event. This runs whatever autoLocate holds, unlike the map-status listener.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            centerPoint = baiduMap.getMapStatus().target;
            reverseGeocode(centerPoint);
        }
    }

    /**
     * 开启定位
     */
    private void startLocating() {
        // 配置定位的图层显示方式
        MyLocationConfiguration configuration = new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.FOLLOWING, false, currentLocationIcon);
        // 设置地图比例尺
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(15.0f);
        // Zoom 15 is applied before the location layer is enabled, so the first fix is shown at
        // that scale; FOLLOWING mode draws it with the custom current-location icon.
        baiduMap.setMapStatus(mapStatusUpdate);
        baiduMap.setMyLocationConfiguration(configuration);
        // 开启定位图层
        baiduMap.setMyLocationEnabled(true);

        locationClient = new LocationClient(this); // 实例化LocationClient类
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // A scan span of 0 asks the SDK for a single fix rather than periodic updates. bd09ll is
        // the map's own coordinate system, so fixed points go onto the map with no conversion.
        option.setScanSpan(0);
        option.setIsNeedAddress(true); // 设置需要地址信息
        option.setCoorType("bd09ll");
        option.setOpenGps(true);
        option.setIsNeedLocationPoiList(true);
        locationClient.setLocOption(option);// 设置定位参数
        // 隐藏缩放控件
        View child = mapView.getChildAt(1);
        // Child 1 of the MapView is taken to be the zoom control. It is hidden only if it really
        // is an ImageView or ZoomControls, so any other child is left visible.
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }

        // 显示比例尺
        mapView.showScaleControl(true);

        locationClient.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Handled only while autoLocate is true, and the flag is cleared at the end. One
                // fix therefore records address, city and coordinates, creates the search
                // services, draws the location layer and reverse-geocodes the map centre.
                if (autoLocate) {
                    if (location == null) {
                        return;
                    }
                    if (locationList != null) {
                        locationList.clear();
                    }

                    currentAddress = location.getAddrStr();
                    mCity = location.getCity();
                    currentLatitude = location.getLatitude();
                    currentLongitude = location.getLongitude();
                    initSearchServices();
                    updateMyLocation(currentLatitude, currentLongitude, accuracy);
                    centerPoint = baiduMap.getMapStatus().target;
                    reverseGeocode(centerPoint);
                    autoLocate = false;
                }
            }
        });
        // 启动定位
        if (locationClient != null && !locationClient.isStarted()) {
            locationClient.start();
        }
    }

    /**
     * 调整底部sheet高度
     */
    private void adjustBottomSheetHeight() {
        // 获取上方内容的高度
        int contentHeight = contentContainer.getHeight();

        // 重新设置容器高度
        bottomSheetContainer.getLayoutParams().height = contentHeight-200;

        // 更新展开高度
        bottomSheetBehavior.setPeekHeight((int) (contentHeight * 0.3));
    }

    // 显示输入关联搜索结果
    private void showLocationList(List<MapLocationBean> locations) {
        // With five suggestions, the first becomes selectedLocation, the map animates to it, and
        // locationList becomes the same list the adapter shows, so positions in selectLocation
        // line up. With a null or empty list a new adapter is still set, while locationList and
        // selectedLocation keep their old values.
        locationAdapter = new MapLocationAdapter(this, locations);
        if (locations != null && locations.size() > 0) {
            locationAdapter.setSelectedPosition(0);
            selectedLocation = locations.get(0);
            locationList = locations;
            animateToLocation(selectedLocation.getPt());
        }
        addressList.setAdapter(locationAdapter);
        addressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectLocation(position);
            }
        });
    }

    /**
     * 移动地图中心到指定位置
     */
    private void animateToLocation(LatLng latLng) {
        MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(latLng);
        baiduMap.animateMapStatus(msu);
    }

    /**
     * 更新误差范围展示
     */
    private void updateMyLocation(double latitude, double longitude, float accuracy) {
        // The accuracy value sets the radius of the circle drawn around the location icon.
        MyLocationData locData = new MyLocationData.Builder()
                .latitude(latitude)
                .longitude(longitude)
                .accuracy(accuracy).build();
        baiduMap.setMyLocationData(locData);
    }

    /**
     * Bridges SuggestionResultCallback to showLocationList; the list it receives is the
     * MapLocationBean list built by SuggestionResultListener.
     */
    private void showSuggestions(List suggests) {
        showLocationList(suggests);
    }

    /**
     * 搜索地址
     */
    private void performSearch(String keyword) {
        // Empty text shows a toast and searches nothing. This includes a cleared search field,
        // because onQueryTextChange also calls here.
        if (TextUtils.isEmpty(keyword)) {
            NgnToastUtil.show(this,"搜索内容不能为空");
            return;
        }
        // poiSearch stays null until the first fix, so creating it here lets searching work before
        // any location arrives; suggestionSearch is created by the same call.
        if (poiSearch == null) {
            initSearchServices();
        }
        // Text containing 市 is split on it. For example, 北京市天安门 searches keyword 天安门 in city 北京,
        // and 北京市 alone gives one part, so keyword 北京 with an empty city. With several 市 only the
        // first two parts are used. moveToFirstResult makes showPoiResults recentre on the first
        // hit.
        if (keyword.contains("市")){
            String[] split = keyword.split("市");
            String city = "";
            moveToFirstResult = true;
            keyword = split.length == 1 ? split[0] : "";
            if (split.length >= 2) {
                city = split[0];
                keyword = split[1];
            }
            poiSearch.searchInCity((new PoiCitySearchOption())
                    .city(city)
                    .keyword(keyword));
        }else {
            // Any other text goes to the suggestion service, scoped to the located city, or to an
            // empty city before any fix.
            suggestionSearch.requestSuggestion(new SuggestionSearchOption().city(TextUtils.isEmpty(mCity) ?"":mCity).keyword(keyword));
        }

    }

    /**
     * 根据经纬度反地址解析
     */
    private void reverseGeocode(LatLng latLng) {
        // A single GeoCoder is created lazily and reused. Every call attaches a new listener
        // before its request, so results go to the listener set most recently.
        if (geoCoder == null) {
            geoCoder = GeoCoder.newInstance();
        }
        OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                // An entry built from the geocoded address and location is inserted at index 0, so
                // the exact centre address heads the list above nearby POIs and is pre-selected. A
                // null POI list leaves the current rows unchanged.
                List<PoiInfo> poiInfoList = reverseGeoCodeResult.getPoiList();
                if (poiInfoList != null) {
                    PoiInfo poiInfo = new PoiInfo();
                    poiInfo.address = reverseGeoCodeResult.getAddress();
                    poiInfo.location = reverseGeoCodeResult.getLocation();
                    poiInfoList.add(0, poiInfo);
                    showPoiResults(poiInfoList);
                }
            }
        };
        geoCoder.setOnGetGeoCodeResultListener(listener);
        //发起反Geo
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng).radius(500));
    }

    private void selectLocation(int position) {
         // Relies on locationList and the current adapter holding the same rows, so a row position
         // from the list view indexes both.
         selectedLocation = locationList.get(position);
        locationAdapter.setSelectedPosition(position);
        locationAdapter.notifyDataSetChanged();
        addressList.smoothScrollToPosition(position);   // 列表定位到指定位置
        animateToLocation(selectedLocation.getPt());
    }

    /**
     * 输入关联搜索结果回调
     */
    public static class SuggestionResultListener implements OnGetSuggestionResultListener {

        private Activity activity;

        public SuggestionResultListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onGetSuggestionResult(SuggestionResult suggestionResult) {
            // Suggestions without a key or point are dropped, because a row needs a name and the
            // map needs a point. If none survive, the callback is not called and the list stays as
            // it was.
            if (suggestionResult == null || suggestionResult.getAllSuggestions() == null) {
                return;
            }
            List<MapLocationBean> locations = new ArrayList<>();

            for (SuggestionResult.SuggestionInfo suggest : suggestionResult.getAllSuggestions()) {
                if (suggest.key == null || suggest.pt == null) {
                    continue;
                }
                MapLocationBean location = new MapLocationBean();
                location.blackName = suggest.key;
                // For example, city 北京市 and district 海淀区 give the address 北京市海淀区.
                location.address = suggest.city + suggest.district;
                location.pt = suggest.pt;
                location.uId = suggest.uid;
                locations.add(location);
            }
            if (locations.size() > 0 && callback != null) {
                callback.getSuggestionRes(locations);
            }
        }

        /**
         * Assigned through setOnGetSuggestionResListener; while it is null, built suggestion lists
         * are discarded.
         */
        private SuggestionResultCallback callback;

        public interface SuggestionResultCallback {
            public void getSuggestionRes(List<MapLocationBean> locations);
        }

        public void setOnGetSuggestionResListener(SuggestionResultCallback callback) {
            this.callback = callback;
        }
    }

    /**
     * Typing and submitting run the same search, so each keystroke sends a request. Returning
     * false leaves the SearchView's default handling in place for both events.
     */
    private final class SearchQueryListener implements androidx.appcompat.widget.SearchView.OnQueryTextListener{

        @Override
        public boolean onQueryTextChange(String text) {
            AutoLocationActivity.this.performSearch(text);
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String text) {
            AutoLocationActivity.this.performSearch(text);
            return false;
        }
    }
}

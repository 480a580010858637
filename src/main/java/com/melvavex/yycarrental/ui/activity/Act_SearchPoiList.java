/*
 * A place picker screen. It resolves a city from the coordinates passed in, then shows either the
 * stored search history or points of interest within 3000 m. Typing fetches input tips limited to
 * that city, and tapping a row returns the place to the caller and adds it to the history. The
 * fields cityName, currentLat and currentLng are set in onCreate or onRegeocodeSearched, and both
 * the nearby search and the tips query read them. initViews must run first, because it creates the
 * views, the loading dialog and the geocoder that the later steps use.
 */
package com.melvavex.yycarrental.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.ServiceSettings;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.adapter.SearchPoiListAdapter;
import com.melvavex.yycarrental.entity.SearchListEntity;
import com.melvavex.yycarrental.ui.BaseActivity;
import com.melvavex.yycarrental.ui.dialog.LoadingDialog;
import com.melvavex.yycarrental.utils.AccountManager;
import com.melvavex.yycarrental.utils.Constant;
import com.melvavex.yycarrental.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class Act_SearchPoiList extends BaseActivity implements PoiSearch.OnPoiSearchListener, Inputtips.InputtipsListener, GeocodeSearch.OnGeocodeSearchListener {
    private ListView searchListView;

    private SearchPoiListAdapter searchListAdapter = null;
    /**
     * Zero means "no coordinates", so a real point with exactly 0 latitude or longitude is treated
     * as missing and replaced by the Constant location.
     */
    private double currentLat = 0, currentLng = 0;
    /**
     * Stays empty until reverse geocoding or the fallback sets it; both PoiSearch.Query and
     * InputtipsQuery use it with city limiting on.
     */
    private String cityName = "";
    private LoadingDialog loadingDialog = null;
    private GeocodeSearch geocodeSearch;
    private TextView headViewText;
    /**
     * Attached to the list only while history is shown; mySearch and non-empty typing detach it
     * again.
     */
    private View footView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewAndDarkTheme(R.layout.activity_search_poi_list);
        if (getIntent() != null) {
            currentLat = getIntent().getDoubleExtra("currentLat", 0);
            currentLng = getIntent().getDoubleExtra("currentLng", 0);
        }
        // Must come before the branch below, which needs geocodeSearch, loadingDialog,
        // headViewText and footView.
        initViews();

        // If either coordinate is zero, the reverse geocode is skipped and the Constant city and
        // position are used directly.
        if (currentLat != 0 && currentLng != 0) {
            if (geocodeSearch != null) {
                loadingDialog.show();
                LatLonPoint poiPoint = new LatLonPoint(currentLat, currentLng);
                // Looks up the address within 500 m of the point in the AMAP coordinate system;
                // the answer arrives in onRegeocodeSearched.
                RegeocodeQuery query = new RegeocodeQuery(poiPoint, 500, GeocodeSearch.AMAP);
                geocodeSearch.getFromLocationAsyn(query);
            } else {
                // geocodeSearch is null when its constructor threw in initViews; passing code -1
                // sends the callback down its fallback branch, so the list is still filled.
                onRegeocodeSearched(null, -1);
            }
        } else {
            currentLat = Constant.Location_Lat;
            currentLng = Constant.Location_Lng;
            cityName = Constant.Location_CityName;
            // Saved history is shown with adapter flag 1; without history, the nearby search runs
            // instead.
            if (AccountManager.getInstance().hasSearchHistory()) {
                List<SearchListEntity> historyList = AccountManager.getInstance().getSearchHistory();
                headViewText.setText("搜索历史");
                searchListView.addFooterView(footView);
                searchListAdapter.setPositionEntities(historyList, 1);
            } else {
                mySearch();
            }
        }
    }

    private void initViews() {
        TextView cancleBtn = (TextView) findViewById(R.id.searchPoiList_cancleBtn);
        EditText searchEdit = (EditText) findViewById(R.id.searchPoiList_searchEdit);
        searchListView = (ListView) findViewById(R.id.searchPoiList_listView);

        searchListAdapter = new SearchPoiListAdapter(this);

        loadingDialog = new LoadingDialog(this);

        View headView = LayoutInflater.from(this).inflate(R.layout.search_poi_list_head_view, null);
        headViewText = (TextView) headView.findViewById(R.id.searchPoiList_headView_text);

        footView = LayoutInflater.from(this).inflate(R.layout.search_poi_list_foot_view, null);
        footView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the history rows with a fresh nearby search, then erases the stored
                // history so it does not come back next time.
                searchListAdapter.clearData();
                mySearch();
                AccountManager.getInstance().clearSearchHistory();//清除历史记录
            }
        });

        searchListView.addHeaderView(headView);
        searchListView.setAdapter(searchListAdapter);
        try {
            // The privacy flags are set before GeocodeSearch is built; if the constructor throws,
            // geocodeSearch stays null, and onCreate handles that case.
            ServiceSettings.updatePrivacyShow(this, true, AccountManager.getInstance().isShowYInsi());
            ServiceSettings.updatePrivacyAgree(this, AccountManager.getInstance().isShowYInsi());
            geocodeSearch = new GeocodeSearch(this);
            geocodeSearch.setOnGeocodeSearchListener(this);
        } catch (AMapException e) {
            e.printStackTrace();
        }

        searchEdit.addTextChangedListener(new TextWatcher() {//搜索输入监听
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String newText = s.toString();
                // Each non-empty change sends a new asynchronous tips request, and whichever
                // answer arrives replaces the list. Clearing the text runs the nearby search
                // rather than restoring the history.
                if (!TextUtils.isEmpty(newText)) {
                    headViewText.setText("附近定位");
                    searchListView.removeFooterView(footView);
                    InputtipsQuery query = new InputtipsQuery(newText, cityName);
                    query.setCityLimit(true);
                    Inputtips inputtips = new Inputtips(Act_SearchPoiList.this, query);
                    inputtips.setInputtipsListener(Act_SearchPoiList.this);
                    inputtips.requestInputtipsAsyn();
                } else {
                    mySearch();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header, so data rows are 1 to getCount(); with 20 rows,
                // position 21 is the footer when present and is ignored. getItemAtPosition already
                // accounts for the header offset.
                if (position > 0 && position <= searchListAdapter.getCount()) {//排除headView的点击
                    SearchListEntity searchListEntity = (SearchListEntity) parent.getItemAtPosition(position);
                    Intent intent = new Intent();
                    intent.putExtra("poiLat", searchListEntity.getLatitue());
                    intent.putExtra("poiLng", searchListEntity.getLongitude());
                    intent.putExtra("poiName", searchListEntity.getPoiname());
                    intent.putExtra("poiAddress", searchListEntity.getAddress());
                    intent.putExtra("poiAreaCode", searchListEntity.getAdCode());
                    // The caller sees result code 199 with the lat, lng, name, address and area
                    // code extras.
                    setResult(199, intent);
                    AccountManager.getInstance().storeSerchHistory(searchListEntity);//添加到历史记录中
                    finish();
                }
            }
        });

        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Uses an empty keyword and type, so it lists any POI within 3000 m of currentLat/currentLng
     * in cityName, first page of 20. It also resets the header text and removes the history
     * footer.
     */
    private void mySearch() {
        headViewText.setText("附近定位");
        searchListView.removeFooterView(footView);
        ServiceSettings.updatePrivacyShow(Act_SearchPoiList.this, true, AccountManager.getInstance().isShowYInsi());
        ServiceSettings.updatePrivacyAgree(Act_SearchPoiList.this, AccountManager.getInstance().isShowYInsi());
        PoiSearch.Query query = new PoiSearch.Query("", "", cityName);//第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示POI搜索区域（空字符串代表全国）
        query.setPageSize(20);
        query.setPageNum(0);
        query.setCityLimit(true);
        try {
            PoiSearch poiSearch = new PoiSearch(this, query);
            poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(currentLat, currentLng), 3000));//设置周边搜索的中心点以及区域
            poiSearch.setOnPoiSearchListener(this);
            poiSearch.searchPOIAsyn();
        } catch (AMapException e) {
            e.printStackTrace();
            ToastUtil.showShortCenter("搜索出错，请重新搜索");
        }
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int i) {//搜索完成回调
        // A failure code or a null result leaves the current list unchanged, and nothing is shown
        // to the user.
        if (i == AMapException.CODE_AMAP_SUCCESS) {
            if (poiResult != null) {
                ArrayList<PoiItem> searchPoiItems = poiResult.getPois();
                if (searchPoiItems == null) return;//没有搜索结果，直接返回
                List<SearchListEntity> searchListEntities = new ArrayList<>();
                SearchListEntity searchListEntity = null;
                for (PoiItem poiItem : searchPoiItems) {
                    // The snippet becomes the entity's address and the title its name, keeping the
                    // result order.
                    searchListEntity = new SearchListEntity(poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude(), poiItem.getSnippet(), poiItem.getTitle(), poiItem.getAdCode());
                    searchListEntities.add(searchListEntity);
                }
                // Replaces the list with flag 0, where history uses 1.
                searchListAdapter.setPositionEntities(searchListEntities, 0);
            }
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    @Override
    public void onGetInputtips(List<Tip> tipList, int i) {
        // On a failure code the previous rows stay visible.
        if (i == AMapException.CODE_AMAP_SUCCESS) {
            List<SearchListEntity> searchListEntities = new ArrayList<>();
            SearchListEntity searchListEntity = null;
            for (Tip tip : tipList) {
                // Tips without an address or a point cannot fill an entity's coordinates, so they
                // are dropped; if every tip is dropped, the list becomes empty.
                if (TextUtils.isEmpty(tip.getAddress()) || tip.getPoint() == null) continue;
                searchListEntity = new SearchListEntity(tip.getPoint().getLatitude(), tip.getPoint().getLongitude(), tip.getAddress(), tip.getName(), tip.getAdcode());
                searchListEntities.add(searchListEntity);
            }
            searchListAdapter.setPositionEntities(searchListEntities, 0);
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Dismisses the dialog opened in onCreate; this is also reached directly with code -1 when
        // no geocoder exists.
        loadingDialog.dismiss();
        // Success with an address only updates cityName and keeps the passed coordinates. Any
        // other outcome resets the city and both coordinates to the Constant location, so the
        // nearby search centres there.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getRegeocodeAddress() != null) {
                cityName = result.getRegeocodeAddress().getCity();
            } else {
                cityName = Constant.Location_CityName;
                currentLat = Constant.Location_Lat;
                currentLng = Constant.Location_Lng;
            }
        } else {
            cityName = Constant.Location_CityName;
            currentLat = Constant.Location_Lat;
            currentLng = Constant.Location_Lng;
        }
        // Same choice as onCreate's fallback path: show history with its clear footer, or search
        // nearby.
        if (AccountManager.getInstance().hasSearchHistory()) {
            List<SearchListEntity> historyList = AccountManager.getInstance().getSearchHistory();
            headViewText.setText("搜索历史");
            searchListView.addFooterView(footView);
            searchListAdapter.setPositionEntities(historyList, 1);
        } else {
            mySearch();
        }
    }
}

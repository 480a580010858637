/*
 * Lists the user's trips, showing for each the creation time, order status, rental type, plate,
 * car model and the pick-up and return places. A place comes straight from the entity's address
 * when one is present. Otherwise, if the entity has non-zero coordinates, the row's ViewHolder
 * starts an asynchronous reverse-geocode through AMap's GeocodeSearch and fills in the text when
 * the callback arrives. Each holder owns two searches, one per place, and remembers the query it
 * is waiting for, so a callback belonging to an item the recycled row no longer shows is ignored.
 * removeItem and addOneItem edit the list held by BaseListAdapter and refresh it.
 */
package com.melvavex.yycarrental.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.ServiceSettings;
import com.amap.api.services.geocoder.AoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.entity.MyTourListEntity;
import com.melvavex.yycarrental.utils.AccountManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyTourListAdapter extends BaseListAdapter<MyTourListEntity.Data.MyTourEntity> {

    public MyTourListAdapter(Context context) {
        super(context);
    }

    //移除条目，传入的位置比数据下标大一
    public void removeItem(int position) {
        // For example, position 3 removes index 2 and needs at least three items; a position past
        // the end leaves the list unchanged.
        if (mArrayList != null && mArrayList.size() > position-1) {
            mArrayList.remove(position-1);
            notifyDataSetChanged();
        }
    }

    //向列表末尾添加一条数据
    public void addOneItem(MyTourListEntity.Data.MyTourEntity tourEntity) {
        // Appends at the end, so the new trip appears as the last row.
        if (mArrayList != null) {
            mArrayList.add(tourEntity);
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_mytour_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.bindData(getItem(position));

        return convertView;
    }

    class ViewHolder {
        TextView timeText;      //行程，时间
        TextView stateText;     //行程，状态
        TextView rentType;       //租赁类型
        TextView carCard;       //车牌
        TextView carType;       //车型
        TextView getCarPlace;   //取车地点
        TextView returnCarPlace;    //还车地点
        /**
         * There is a separate search for each place because each search object has one listener,
         * and that listener writes to a fixed text view.
         */
        private GeocodeSearch geocodeSearchGetCar;
        private GeocodeSearch geocodeSearchReturnCar;
        // Query whose result this row still waits for, or null when none is pending.
        private RegeocodeQuery pendingGetCarQuery;
        /**
         * Follows the same rule as pendingGetCarQuery, for the return place.
         */
        private RegeocodeQuery pendingReturnCarQuery;

        ViewHolder(View convertView) {
            timeText = (TextView)convertView.findViewById(R.id.adapter_myTourList_timeText);
            stateText = (TextView)convertView.findViewById(R.id.adapter_myTourList_stateText);
            rentType = (TextView)convertView.findViewById(R.id.adapter_myTourList_rentTypeName);
            carCard = (TextView)convertView.findViewById(R.id.adapter_myTourList_carLicensePlate);
            carType = (TextView)convertView.findViewById(R.id.adapter_myTourList_carTypeName);
            getCarPlace = (TextView)convertView.findViewById(R.id.adapter_myTourList_getCarPlace);
            returnCarPlace = (TextView)convertView.findViewById(R.id.adapter_myTourList_returnCarPlace);

            // The two privacy calls run before the GeocodeSearch constructors and pass the value
            // of AccountManager's isShowYInsi. If a construction throws AMapException, the search
            // that was not created stays null, and bindData then shows "---" for that place
            // instead of querying, unless the trip has a stored address.
            try {
                //开启隐私权限
                ServiceSettings.updatePrivacyShow(mContext,true,AccountManager.getInstance().isShowYInsi());
                //开启同意隐私权限
                ServiceSettings.updatePrivacyAgree(mContext,AccountManager.getInstance().isShowYInsi());

                //实例化
                geocodeSearchGetCar = new GeocodeSearch(mContext);
                geocodeSearchReturnCar = new GeocodeSearch(mContext);

                // Runs when a pick-up reverse-geocode finishes, possibly after the row has already
                // been rebound to another trip.
                geocodeSearchGetCar.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                    @Override
                    public void onRegeocodeSearched(RegeocodeResult result, int rCode){
                        // Drops the result when this row waits for no pick-up query, or when the
                        // result's query differs from the pending one; otherwise a recycled row
                        // would get the address of the item it showed before. A null result passes
                        // through to the rCode check.
                        if (pendingGetCarQuery == null || (result != null && !pendingGetCarQuery.equals(result.getRegeocodeQuery()))) {
                            return;
                        }
                        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                            if (result != null && result.getRegeocodeAddress() != null) {
                                List<AoiItem> aoiItemList = result.getRegeocodeAddress().getAois(); // 返回面信息列表
                                List<PoiItem> pois = result.getRegeocodeAddress().getPois(); // 返回POI列表

                                //优先显示AOI，在显示POI（并按与目标点的距离进行排序），最后显示地址
                                if (aoiItemList.size() > 0) {
                                    // Takes the first AOI in the order returned; only POIs are
                                    // sorted.
                                    getCarPlace.setText(aoiItemList.get(0).getAoiName());
                                } else if (pois.size() > 0) {
                                    //根据poi到目标点的距离进行排序
                                    Collections.sort(pois, new Comparator<PoiItem>() {
                                        @Override
                                        public int compare(PoiItem o1, PoiItem o2) {
                                            // Ascending by distance, so index 0 is the POI nearest
                                            // the queried point; for example, distances 120, 40
                                            // and 75 put the 40 one first.
                                            return Integer.compare(o1.getDistance(), o2.getDistance()); // 升序
                                        }
                                    });
                                    getCarPlace.setText(pois.get(0).getTitle());
                                } else {
                                    // With no AOI or POI, the text is the district, township,
                                    // street and number joined without separators.
                                    String district = result.getRegeocodeAddress().getDistrict();
                                    String townName = result.getRegeocodeAddress().getTownship();
                                    String street = result.getRegeocodeAddress().getStreetNumber().getStreet();
                                    String streetNumber = result.getRegeocodeAddress().getStreetNumber().getNumber();
                                    String poiNameStr = "" + district + townName + street + streetNumber;
                                    getCarPlace.setText(poiNameStr);
                                }
                            }
                        } else {
                            // Any result code other than success shows the "---" placeholder.
                            getCarPlace.setText("---");
                        }
                    }
                    @Override
                    public void onGeocodeSearched(GeocodeResult result, int rCode) {

                    }
                });

                // Mirrors the pick-up listener, but writes to returnCarPlace and matches results
                // against pendingReturnCarQuery.
                geocodeSearchReturnCar.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                    @Override
                    public void onRegeocodeSearched(RegeocodeResult result, int rCode){
                        if (pendingReturnCarQuery == null || (result != null && !pendingReturnCarQuery.equals(result.getRegeocodeQuery()))) {
                            return;
                        }
                        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                            if (result != null && result.getRegeocodeAddress() != null) {
                                List<AoiItem> aoiItemList = result.getRegeocodeAddress().getAois(); // 返回面信息列表
                                List<PoiItem> pois = result.getRegeocodeAddress().getPois(); // 返回POI列表

                                if (aoiItemList.size() > 0) {
                                    returnCarPlace.setText(aoiItemList.get(0).getAoiName());
                                } else if (pois.size() > 0) {
                                    //根据poi到目标点的距离进行排序
                                    Collections.sort(pois, new Comparator<PoiItem>() {
                                        @Override
                                        public int compare(PoiItem o1, PoiItem o2) {
                                            return Integer.compare(o1.getDistance(), o2.getDistance()); // 升序
                                        }
                                    });
                                    returnCarPlace.setText(pois.get(0).getTitle());
                                } else {
                                    String district = result.getRegeocodeAddress().getDistrict();
                                    String townName = result.getRegeocodeAddress().getTownship();
                                    String street = result.getRegeocodeAddress().getStreetNumber().getStreet();
                                    String streetNumber = result.getRegeocodeAddress().getStreetNumber().getNumber();
                                    String poiNameStr = "" + district + townName + street + streetNumber;
                                    returnCarPlace.setText(poiNameStr);
                                }
                            }
                        } else {
                            returnCarPlace.setText("---");
                        }
                    }
                    @Override
                    public void onGeocodeSearched(GeocodeResult result, int rCode) {

                    }
                });
            } catch (AMapException e) {
                e.printStackTrace();
            }

        }

        /**
         * Called on each bind of a possibly recycled row. The pending queries are replaced here,
         * so callbacks started for the previous trip are discarded.
         */
        public void bindData(MyTourListEntity.Data.MyTourEntity entity) {

            timeText.setText(entity.getCreateTime());

            // Order status codes are 603 awaiting payment, 601 reserved, 602 renting, 699
            // completed and 600 cancelled, and only cancelled is shown in red. Any other code
            // leaves stateText and its colour as they were.
            switch (entity.getStatus()) {
                case 603:
                    stateText.setText("待支付");
                    stateText.setTextColor(ContextCompat.getColor(mContext, R.color.textgray));
                    break;
                case 601:
                    stateText.setText("预定中");
                    stateText.setTextColor(ContextCompat.getColor(mContext, R.color.textgray));
                    break;
                case 602:
                    stateText.setText("租赁中");
                    stateText.setTextColor(ContextCompat.getColor(mContext, R.color.textgray));
                    break;
                case 699:
                    stateText.setText("已完成");
                    stateText.setTextColor(ContextCompat.getColor(mContext, R.color.textgray));
                    break;
                case 600:
                    stateText.setText("已取消");
                    stateText.setTextColor(ContextCompat.getColor(mContext, R.color.textred));
                    break;
                default:
                    break;
            }

            // Rent type 2 is daily rental; every other value is time-based rental, marked as a
            // package when the entity has a package name.
            if (entity.getRentType() == 2) {
                rentType.setText("日租");
            } else {
                String str = "分时";
                //判断是否有套餐名称
                if (!TextUtils.isEmpty(entity.getPkgName())) {
                    str = "分时(套餐)";
                }
                rentType.setText(str);
            }
            carCard.setText(entity.getLpn());
            carType.setText(entity.getModelName());

            //取车、还车人工设置地址
            pendingGetCarQuery = null;
            // Because the pending query was cleared just above, a callback from an earlier bind is
            // ignored even when this trip shows its stored address.
            if (!TextUtils.isEmpty(entity.getRentAddr())) {
                //有地址，直接显示地址
                getCarPlace.setText(entity.getRentAddr());
            } else if (entity.getRentLat() != 0.00 && entity.getRentLng() != 0.00 && geocodeSearchGetCar != null) {
                //没有地址、但是有经纬度的情况下逆地理编码
                LatLonPoint carPlacePoint = new LatLonPoint(entity.getRentLat(), entity.getRentLng());
                // Reached only when the latitude and longitude are both non-zero and the search
                // exists, since an exact 0.00 counts as missing. The query uses a search radius of
                // 300 and marks the point as GPS coordinates.
                RegeocodeQuery query = new RegeocodeQuery(carPlacePoint,300f,GeocodeSearch.GPS);
                // Recorded before the asynchronous call so that the callback can match its result
                // against it.
                pendingGetCarQuery = query;
                geocodeSearchGetCar.getFromLocationAsyn(query);
            } else {
                //没有经纬度显示 占位符
                getCarPlace.setText("---");
            }

            // Resets the return place, with the same meaning as the pick-up reset above.
            pendingReturnCarQuery = null;
            if (!TextUtils.isEmpty(entity.getBackAddr())) {
                returnCarPlace.setText(entity.getBackAddr());
            } else if (entity.getBackLat() != 0.00 && entity.getBackLng() != 0.00 && geocodeSearchReturnCar != null) {
                // Performs the same lookup as for pick-up, using the return coordinates; a zero
                // latitude or longitude skips it.
                LatLonPoint carPlacePoint = new LatLonPoint(entity.getBackLat(), entity.getBackLng());
                RegeocodeQuery query = new RegeocodeQuery(carPlacePoint,300f,GeocodeSearch.GPS);
                pendingReturnCarQuery = query;
                geocodeSearchReturnCar.getFromLocationAsyn(query);
            } else {
                returnCarPlace.setText("---");
            }

        }
    }
}

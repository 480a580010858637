/*
 * Backs a list of cars. Each row shows the plate, area, battery, range, model, seats, image and a
 * badge, plus an address that AMap reverse geocoding fetches asynchronously. getView reuses rows
 * through a ViewHolder stored in the view tag. Each holder owns one GeocodeSearch and remembers
 * the query it last sent, so a recycled row drops results that belong to a car it no longer shows.
 * The address reads "---" until the matching result arrives.
 */
package com.melvavex.yycarrental.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.melvavex.yycarrental.entity.CarInfoListEntity;
import com.melvavex.yycarrental.utils.AccountManager;
import com.melvavex.yycarrental.utils.CommonUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class SiteCarListAdapter extends BaseListAdapter<CarInfoListEntity.Data.Cars> {
    public SiteCarListAdapter(Context context) {
        super(context);
    }

    /**
     * A new row inflates the layout and builds its holder once. A recycled convertView already
     * carries its holder in the tag, so only bindData runs again, which is why bindData must reset
     * every view it touches.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_site_car_list, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.bindData(getItem(position));
        return convertView;
    }

    /**
     * Caches the row's child views and its own geocoder, one instance per inflated row view, and
     * keeps that geocoder for as long as the row lives.
     */
    class ViewHolder {
        private ImageView carTypeImage;
        private TextView carCard;
        private TextView carAreaName;
        private TextView carBattaryNum;
        private TextView carEndurance;
        private TextView carTypeName;
        private TextView carSeatNum;
        private FrameLayout carIsRedPocket;
        private TextView carAddress;
        /**
         * Created once per holder. It stays null if construction throws, and bindData then skips
         * geocoding for this row.
         */
        private GeocodeSearch carGeocodeSearch;
        // Query whose result this row still waits for, or null when none is pending.
        private RegeocodeQuery pendingCarQuery;

        ViewHolder(View view) {
            carTypeImage = (ImageView) view.findViewById(R.id.adapter_siteCarList_carImg);
            carCard = (TextView) view.findViewById(R.id.adapter_siteCarList_carLicenseplate);
            carAreaName = (TextView) view.findViewById(R.id.adapter_siteCarList_carBelongTo);
            carBattaryNum = (TextView) view.findViewById(R.id.adapter_siteCarList_battaryNum);
            carEndurance = (TextView) view.findViewById(R.id.adapter_siteCarList_canKilo);
            carTypeName = (TextView) view.findViewById(R.id.adapter_siteCarList_carTypeName);
            carSeatNum = (TextView) view.findViewById(R.id.adapter_siteCarList_seatNum);
            carIsRedPocket = (FrameLayout) view.findViewById(R.id.adapter_siteCarList_isRedPocketCar);
            carAddress = (TextView) view.findViewById(R.id.adapter_siteCarList_address);
            // The privacy show and agree flags are pushed to the AMap SDK before GeocodeSearch is
            // built, because the search SDK requires them to be set first. Both flags come from
            // the account's isShowYInsi value.
            ServiceSettings.updatePrivacyShow(mContext, true, AccountManager.getInstance().isShowYInsi());
            ServiceSettings.updatePrivacyAgree(mContext, AccountManager.getInstance().isShowYInsi());
            try {
                carGeocodeSearch = new GeocodeSearch(mContext);
                carGeocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                    @Override
                    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

                    }

                    /**
                     *  逆地理编码回调结果
                     */
                    @Override
                    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                        // A recycled row may have been rebound to another car after sending this
                        // query, so a result whose query does not equal pendingCarQuery is
                        // dropped. Any result is also dropped while no query is pending, which is
                        // the case when the car had no coordinates.
                        if (pendingCarQuery == null || result == null || !pendingCarQuery.equals(result.getRegeocodeQuery())) {
                            return;
                        }
                        // Stays empty for any non-success code, which ends up displayed as "---".
                        String address = "";
                        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                            if (result != null && result.getRegeocodeAddress() != null) {
                                List<AoiItem> aois = result.getRegeocodeAddress().getAois();
                                List<PoiItem> pois = result.getRegeocodeAddress().getPois();
                                // Picks the address in this order: the first area-of-interest
                                // name, else the closest POI title, else district, township,
                                // street and number joined without separators.
                                if (aois.size() > 0) {
                                    address = aois.get(0).getAoiName();
                                } else if (pois.size() > 0) {
                                    // Sorts POIs by distance, ascending. For example, distances
                                    // 120, 45 and 300 become 45, 120 and 300, so the title of the
                                    // 45 m POI is used. Integer.compare avoids the overflow that
                                    // subtracting the two distances could produce.
                                    Collections.sort(pois, new Comparator<PoiItem>() {
                                        @Override
                                        public int compare(PoiItem poiItem, PoiItem t1) {
                                            return Integer.compare(poiItem.getDistance(), t1.getDistance());
                                        }
                                    });
                                    address = pois.get(0).getTitle();
                                } else {
                                    RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
                                    address = regeocodeAddress.getDistrict() + regeocodeAddress.getTownship() + regeocodeAddress.getStreetNumber().getStreet() + regeocodeAddress.getStreetNumber().getNumber();
                                }
                            }
                        }

                        carAddress.setText(TextUtils.isEmpty(address) ? "---" : address);
                        if (TextUtils.isEmpty(address)) {
                            carAddress.setText("---");
                        } else {
                            carAddress.setText(address);
                        }
                    }
                });
            } catch (AMapException e) {
                e.printStackTrace();
            }
        }

        /**
         * Fills every view from the given car. The image, badge and address are each set on both
         * branches, so nothing from a previous car remains on a recycled row.
         */
        public void bindData(CarInfoListEntity.Data.Cars cars) {
            carCard.setText(cars.getLpn());
            carAreaName.setText(cars.getAreaName());
            carBattaryNum.setText(cars.getDevice().getRemainBattery() + "%");
            carEndurance.setText(cars.getDevice().getLifeMileage() + "km");
            carTypeName.setText(cars.getCarModel().getCarModelName());
            carSeatNum.setText(cars.getCarModel().getSeat() + "座");
            if (!TextUtils.isEmpty(cars.getCarModel().getCarModelImage())) {
                ImageOptions options = new ImageOptions.Builder()
                        .setLoadingDrawableId(R.mipmap.car_default_img)
                        .setFailureDrawableId(R.mipmap.car_default_img)
                        .setImageScaleType(ImageView.ScaleType.CENTER_CROP).build();
                // The loading and failure states both show the default car image, center-cropped
                // like the loaded one.
                x.image().bind(carTypeImage, CommonUtils.picUrlConversion(cars.getCarModel().getCarModelImage()), options);
            } else {
                carTypeImage.setImageResource(R.mipmap.car_default_img);
            }
            // Only a value of 1 shows the badge; 0 or any other value hides it.
            if (cars.getRedBagCar() == 1) {
                carIsRedPocket.setVisibility(View.VISIBLE);
            } else {
                carIsRedPocket.setVisibility(View.GONE);
            }

            // A latitude or longitude of exactly 0 is treated as having no location. The geocoder
            // must also have been created for a lookup to start.
            if (cars.getDevice().getAmapLat() != 0 && cars.getDevice().getAmapLng() != 0 && carGeocodeSearch != null) {
                LatLonPoint point = new LatLonPoint(cars.getDevice().getAmapLat(), cars.getDevice().getAmapLng());
                // Asks for the address around the car's point with a 300 radius.
                RegeocodeQuery query = new RegeocodeQuery(point, 300f, "autonavi");
                // Recorded before sending so the callback can match the result. A later bind
                // overwrites it, which turns this query's result stale.
                pendingCarQuery = query;
                // Placeholder shown until the matching result arrives, so the previous car's
                // address does not linger meanwhile.
                carAddress.setText("---");
                carGeocodeSearch.getFromLocationAsyn(query);
            } else {
                // Clearing the pending query means any result still in flight for the row's
                // previous car will be ignored.
                pendingCarQuery = null;
                carAddress.setText("---");
            }
        }
    }
}

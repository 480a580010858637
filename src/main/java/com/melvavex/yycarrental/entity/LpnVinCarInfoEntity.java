/*
 * Wraps a single car record, typed CarInfoListEntity.Data.Cars, inside Data. getData never returns
 * null, but getCarInfo can.
 */
package com.melvavex.yycarrental.entity;

import com.melvavex.yycarrental.network.BaseEntity;

public class LpnVinCarInfoEntity extends BaseEntity {

    /**
     * data(CarInfo): 返回数据
     * carInfo(CarInfo{}): 车辆实体
     */
    private Data data;

    public Data getData() {
        return data == null ? new Data() : data;
    }

    public static class Data {

        private CarInfoListEntity.Data.Cars carInfo;

        public CarInfoListEntity.Data.Cars getCarInfo() {
            return carInfo;
        }
    }
}

/*
 * Models one page of invoice request history. Data holds the page number, the server's page count
 * and a list of InvoiceHistoryEntity records. Each record keeps the invoice number, header, type,
 * delivery mode, amount, recipient address and contact, taxpayer id, courier, mail fee, request
 * time and status. Most text getters replace a missing value with "---", while province, city and
 * county use "-". Records are Parcelable, and writeToParcel and the Parcel constructor move all
 * eighteen fields in one matching order.
 */
package com.melvavex.yycarrental.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.melvavex.yycarrental.network.BaseEntity;
import com.melvavex.yycarrental.utils.CommonUtils;

import java.util.ArrayList;

public class InvoiceHistoryListEntity extends BaseEntity {


    /**
     * invoiceList(array[InvoiceEntity{}]): 发票列表
     * sn(long): 发票号码
     * invoHeader(String): 发票抬头
     * invoiceType(int): 发票类型 -1表示电子发票 1表示纸质发票
     * sendType(int): 配送方式id 0:线上 1:自取 2:邮寄
     * amount(double): 发票金额
     * reciProvince(String): 收件省
     * reciCity(String): 收件市
     * reciCounty(String): 收件区
     * reciAddr(String): 收件地址
     * reciName(String): 收件人姓名
     * reciPhone(String): 收件人手机号
     * idTaxpayer(String): 纳税人识别号
     * payType(int): 邮寄费用支付途径 5 银联
     * express(String): 快递公司
     * expressNum(String): 快递单号
     * mailFee(double): 邮寄费
     * requestTime(String): 申请时间
     * status(int): 发票状态 0 申请中  1 申请成功 2 申请失败
     * pageNo(int): 当前页数
     * pageCount(int): 服务端总页数
     */

    private Data data;

    public Data getData() {

        // Returns a new empty Data when the field is null, so pageNo and pageCount read 0 and the
        // list is empty.
        return data == null ? new Data() : data;
    }


    public static class Data {

        private int pageNo;
        private int pageCount;
        private ArrayList<InvoiceHistoryEntity> invoiceList;


        public ArrayList<InvoiceHistoryEntity> getInvoiceList() {
            // A null list gives a new empty ArrayList on each call, so records added to it are not
            // stored in the entity.
            return invoiceList == null ? new ArrayList<>() : invoiceList;
        }

        public int getPageNo() {
            return pageNo;
        }

        public int getPageCount() {
            return pageCount;
        }

        public static class InvoiceHistoryEntity implements Parcelable {

            private long sn;
            private String idTaxpayer;
            private String invoHeader;
            private String reciPhone;
            private String reciName;
            private String express;
            private String reciProvince;
            private String requestTime;
            private String expressNum;
            private String reciCity;
            private String reciAddr;
            private String reciCounty;
            /**
             * Primitive doubles, so a missing amount or fee reads as 0.0. The getters below treat
             * that as absent.
             */
            private double amount;
            private double mailFee;
            private int invoiceType;
            private int sendType;
            private int payType;
            private int status;

            public String getIdTaxpayer() {
                return idTaxpayer;
            }

            public int getPayType() {
                return payType;
            }

            public long getSn() {
                return sn;
            }

            public String getInvoHeader() {
                // TextUtils.isEmpty covers both null and "", and either one is shown as "---".
                if (TextUtils.isEmpty(invoHeader)) {
                    return "---";
                }
                return invoHeader;
            }

            public int getInvoiceType() {
                return invoiceType;
            }

            public int getSendType() {
                return sendType;
            }

            public String getAmount() {
                // Only a positive amount is formatted. Zero or a negative value shows as "---", so
                // a missing amount, which reads as 0.0, gives "---".
                if (amount > 0) {
                    return CommonUtils.doubleAutoConverStr(amount);

                }
                return "---";
            }

            public String getReciProvince() {
                if (TextUtils.isEmpty(reciProvince)) {
                    // Province, city and county fall back to a single "-" instead of the "---"
                    // used by the other text getters.
                    return "-";
                }
                return reciProvince;
            }

            public String getReciCity() {
                if (TextUtils.isEmpty(reciCity)) {
                    return "-";
                }
                return reciCity;
            }

            public String getReciCounty() {
                if (TextUtils.isEmpty(reciCounty)) {
                    return "-";
                }
                return reciCounty;
            }

            public String getReciAddr() {
                if (TextUtils.isEmpty(reciAddr)) {
                    return "---";
                }
                return reciAddr;
            }

            public String getReciName() {
                if (TextUtils.isEmpty(reciName)) {
                    return "---";
                }
                return reciName;
            }

            public String getReciPhone() {
                if (TextUtils.isEmpty(reciPhone)) {
                    return "---";
                }
                return reciPhone;
            }

            public String getExpress() {
                if (TextUtils.isEmpty(express)) {
                    return "---";
                }
                return express;
            }

            public String getExpressNum() {
                if (TextUtils.isEmpty(expressNum)) {
                    return "---";
                }
                return expressNum;
            }

            public String getMailFee() {
                // Unlike getAmount, a zero or negative fee shows as "0" rather than "---".
                if (mailFee > 0) {
                    return CommonUtils.doubleAutoConverStr(mailFee);

                }
                return "0";
            }

            public String getRequestTime() {
                if (TextUtils.isEmpty(requestTime)) {
                    return "---";
                }
                return requestTime;
            }

            public int getStatus() {
                return status;
            }


            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * The write order differs from the field declaration order. The Parcel constructor
             * must read the same types in exactly this sequence, or every later value is shifted
             * and misread.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeLong(this.sn);
                dest.writeString(this.invoHeader);
                dest.writeInt(this.invoiceType);
                dest.writeInt(this.sendType);
                dest.writeDouble(this.amount);
                dest.writeString(this.reciProvince);
                dest.writeString(this.reciCity);
                dest.writeString(this.reciCounty);
                dest.writeString(this.reciAddr);
                dest.writeString(this.reciName);
                dest.writeString(this.reciPhone);
                dest.writeString(this.idTaxpayer);
                dest.writeInt(this.payType);
                dest.writeString(this.express);
                dest.writeString(this.expressNum);
                dest.writeDouble(this.mailFee);
                dest.writeString(this.requestTime);
                dest.writeInt(this.status);
            }

            /**
             * Reads the eighteen values back in writeToParcel's order. A new field has to be added
             * at the same position in both methods.
             */
            protected InvoiceHistoryEntity(Parcel in) {
                this.sn = in.readLong();
                this.invoHeader = in.readString();
                this.invoiceType = in.readInt();
                this.sendType = in.readInt();
                this.amount = in.readDouble();
                this.reciProvince = in.readString();
                this.reciCity = in.readString();
                this.reciCounty = in.readString();
                this.reciAddr = in.readString();
                this.reciName = in.readString();
                this.reciPhone = in.readString();
                this.idTaxpayer = in.readString();
                this.payType = in.readInt();
                this.express = in.readString();
                this.expressNum = in.readString();
                this.mailFee = in.readDouble();
                this.requestTime = in.readString();
                this.status = in.readInt();
            }

            /**
             * Lets Android rebuild a single record, or allocate an array of records, from a
             * Parcel.
             */
            public static final Parcelable.Creator<InvoiceHistoryEntity> CREATOR = new Parcelable.Creator<InvoiceHistoryEntity>() {
                @Override
                public InvoiceHistoryEntity createFromParcel(Parcel source) {
                    return new InvoiceHistoryEntity(source);
                }

                @Override
                public InvoiceHistoryEntity[] newArray(int size) {
                    return new InvoiceHistoryEntity[size];
                }
            };
        }


    }
}

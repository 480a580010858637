/*
 * Shows one rental car's details and its billing choices, and submits a booking order for the
 * choice the user makes. onCreate reads the car and its package list from the intent extras, then
 * initViews fills the screen. If daily billing is enabled, a header row for it sits above the
 * package rows; otherwise an empty header is used. selectedPkgId is shared by the header click,
 * the row clicks and order submission: -2 means nothing is selectable, -1 means daily billing, and
 * any other value is a package id. Tapping the booking button first checks the user's account with
 * isCanUseCar, then shows confirm dialogs (red-pocket cars take an extra red pocket step), and
 * finally calls getOrderIdData, which posts the order and opens the lease detail screen on
 * success.
 */
package com.melvavex.yycarrental.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hubert.guide.core.Controller;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.adapter.CarBookingPkgAdapter;
import com.melvavex.yycarrental.controller.JumpActController;
import com.melvavex.yycarrental.customview.MyListView;
import com.melvavex.yycarrental.entity.CarBookingPkgListEntity;
import com.melvavex.yycarrental.entity.CarInfoListEntity;
import com.melvavex.yycarrental.entity.RedPocketInfoEntity;
import com.melvavex.yycarrental.entity.SubmitOrderEntivity;
import com.melvavex.yycarrental.entity.UserInfoEntity;
import com.melvavex.yycarrental.network.HttpRequestManager;
import com.melvavex.yycarrental.network.NetWorkCallBack;
import com.melvavex.yycarrental.ui.BaseActivity;
import com.melvavex.yycarrental.ui.dialog.BookingRemindDialog;
import com.melvavex.yycarrental.ui.dialog.LessBalanceDialog;
import com.melvavex.yycarrental.ui.dialog.LoadingDialog;
import com.melvavex.yycarrental.ui.dialog.RedpocketBookingCarDialog;
import com.melvavex.yycarrental.utils.AccountManager;
import com.melvavex.yycarrental.utils.CommonUtils;
import com.melvavex.yycarrental.utils.GuideMaskUtils;
import com.melvavex.yycarrental.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.xutils.image.ImageOptions;
import org.xutils.x;
import com.melvavex.yycarrental.network.URLConstant;

public class Act_CarBooking extends BaseActivity implements View.OnClickListener{

  /**
   * Package list; it always gets one header view, so its click positions are one higher than the
   * adapter indexes.
   */
  private MyListView pkgListView;
  private CarBookingPkgAdapter adapter;
  /**
   * Guide mask shown over the package list; onBackPressed closes it before leaving the screen.
   */
  private Controller pkgController=null;
  /**
   * These two header views exist only when daily billing is enabled; the click handlers touch them
   * only in that case.
   */
  private LinearLayout headViewTotalBg;
  private ImageView headViewSelectedImg;
  private LoadingDialog loadingDialog=null;
  private TextView noCompensateText;
  private CheckBox noCompensateCheckbox;
  /**
   * Both values come from the launching intent and stay null if the extras are missing; a null
   * carInfo makes initViews show a failure popup instead of the details.
   */
  private CarInfoListEntity.Data.Cars carInfo=null;
  private ArrayList<CarBookingPkgListEntity.Data.CarBookingPkgEntity> pkgList=null;
  /**
   * Stays -2 when there is no daily billing and no default package gets selected; getOrderIdData
   * then refuses to submit.
   */
  private int selectedPkgId=-2;//选中的套餐id

  /**
   * Must run after carInfo and pkgList are read, because every branch depends on them; it binds
   * the car details, builds the header for the billing mode, picks a default selection and wires
   * the click handlers.
   */
  private void initViews(){
    loadingDialog=new LoadingDialog(this);
    ImageView returnbtn=findViewById(R.id.carBooking_returnbtn);
    TextView batteryNumText=findViewById(R.id.carBooking_battaryNum);
    TextView lifeKiloText=findViewById(R.id.carBooking_cankilo);
    ImageView redPocketBtn=findViewById(R.id.carBooking_redPocketBtn);
    TextView carModelNameText=findViewById(R.id.carBooking_carModelName);
    ImageView carImageImg=findViewById(R.id.carBooking_carImg);
    TextView licenseText=findViewById(R.id.carBooking_carLicensePlate);
    TextView belongToAreaNameText=findViewById(R.id.carBooking_carBelongTo);
    TextView seatNumText=findViewById(R.id.carBooking_seatNum);
    TextView carColorText=findViewById(R.id.carBooking_carColor);
    TextView chargeTypeText=findViewById(R.id.carBooking_chargeTypeName);
    LinearLayout canBackCarLayout=findViewById(R.id.carmapshow_canBackCarBg);
    TextView backCarAreaNameText=findViewById(R.id.carBooking_canBackCarPlaces);
    LinearLayout configLayout=findViewById(R.id.carBooking_seeBillingAndPkgRulesBtn);
    adapter=new CarBookingPkgAdapter(this);
    pkgListView=findViewById(R.id.carBooking_pkgListView);
    LinearLayout noCompensateBtn=findViewById(R.id.carBooking_noCompensateBtn);
    // The no-deductible row cannot be clicked, so the checkbox keeps the checked state set further
    // down, which submits needNoDeductibles=1.
    noCompensateBtn.setEnabled(false);
    noCompensateCheckbox=findViewById(R.id.carBooking_noCompensateCheckbox);
    noCompensateText= findViewById(R.id.carBooking_noCompensateText);
    ImageView noCompensateRuleBtn=findViewById(R.id.carBooking_noCompensateRulesBtn);
    TextView atOnceBookingBtn=findViewById(R.id.carBooking_atOnceBookingBtn);

    returnbtn.setOnClickListener(this);
    redPocketBtn.setOnClickListener(this);
    configLayout.setOnClickListener(this);
    noCompensateRuleBtn.setOnClickListener(this);
    atOnceBookingBtn.setOnClickListener(this);
    // Without car data nothing is bound, and the else branch asks the user to close the screen.
    if (carInfo!=null){
      batteryNumText.setText(carInfo.getDevice().getRemainBattery()+"%");
      lifeKiloText.setText(carInfo.getDevice().getLifeMileage()+"km");
      carModelNameText.setText(carInfo.getCarModel().getCarModelName());
      // An empty image path uses the bundled default picture; otherwise xUtils loads the converted
      // URL and shows the same default while loading and on failure.
      if (!TextUtils.isEmpty(carInfo.getCarModel().getCarModelImage())){
        ImageOptions options=new ImageOptions.Builder()
            .setLoadingDrawableId(R.mipmap.car_default_img)
            .setFailureDrawableId(R.mipmap.car_default_img)
            .setImageScaleType(ImageView.ScaleType.CENTER_CROP).build();
        x.image().bind(carImageImg, CommonUtils.picUrlConversion(carInfo.getCarModel().getCarModelImage()),options);
      }else {
        carImageImg.setImageResource(R.mipmap.car_default_img);
      }

      licenseText.setText(carInfo.getLpn());
      belongToAreaNameText.setText(carInfo.getAreaName());
      seatNumText.setText(carInfo.getCarModel().getSeat() + "座");
      carColorText.setText(TextUtils.isEmpty(carInfo.getColor())?"---":carInfo.getColor());
      String chargeTypeName=!TextUtils.isEmpty(carInfo.getChargeMode())?carInfo.getChargeMode():"---";
      chargeTypeText.setText(chargeTypeName);

      // For red-pocket cars the return-area row is hidden and the red pocket button is shown; all
      // other cars show their return area name instead.
      if (carInfo.getRedBagCar()==1){
        backCarAreaNameText.setText("");
        canBackCarLayout.setVisibility(View.GONE);
        redPocketBtn.setVisibility(View.VISIBLE);
      }else {
        redPocketBtn.setVisibility(View.GONE);
        backCarAreaNameText.setText(carInfo.getBackAreaName());
        canBackCarLayout.setVisibility(View.VISIBLE);
      }


      // Enabled value 1 builds the daily billing header, which is pre-selected as -1; any other
      // value gets a blank header view so row positions stay offset by one either way.
      if (carInfo.getPrice().getEnabled()==1){//按天计费
        View headView=LayoutInflater.from(this).inflate(R.layout.carbooking_normalbilling_headlayout,null);
        headViewTotalBg= (LinearLayout) headView.findViewById(R.id.carBooking_headView_totalBg);
        TextView lowAmountText=(TextView)headView.findViewById(R.id.carBooking_headView_lowAmountText);
        TextView timePriceText=(TextView)headView.findViewById(R.id.carBooking_headView_timePrice);
        TextView timePriceCycleText=(TextView)headView.findViewById(R.id.carBooking_headView_timePriceCycle);
        LinearLayout kiloPriceBgLayout=(LinearLayout)headView.findViewById(R.id.carBooking_headView_kiloPriceBg);
        TextView kiloPriceText=(TextView)headView.findViewById(R.id.carBooking_headView_kiloPrice);
        TextView remarkText   =(TextView)headView.findViewById(R.id.tv_carbooking_remark);
        headViewSelectedImg= (ImageView) headView.findViewById(R.id.carBooking_headView_selectedImg);
        // The header is added before setAdapter, so the list shows it above the package rows.
        pkgListView.addHeaderView(headView);
        pkgListView.setAdapter(adapter);
        selectedPkgId=-1;//选中按天计费
        adapter.setSelectPkgId(-1);

        // With a positive start price the text reads "(起步" + amount + "元" + an optional "/N分钟" +
        // ")"; for example a 30-minute minimum gives "/30分钟". When the minimum time is 0, that
        // part is left out.
        if (carInfo.getPrice().getLowAmountDouble()>0){
          String lowAmountStr=CommonUtils.doubleAutoConverStr(carInfo.getPrice().getLowAmountDouble())+"元";
          String lowRentTimeStr=carInfo.getPrice().getLowRentTime()!=0?"/"+carInfo.getPrice().getLowRentTime()+"分钟":"";
          lowAmountText.setText("(起步"+lowAmountStr+lowRentTimeStr+")");
          lowAmountText.setVisibility(View.VISIBLE);
        }else {
          lowAmountText.setText("起步价---元");
          lowAmountText.setVisibility(View.GONE);
        }
        timePriceText.setText("后续"+CommonUtils.doubleConvertStr(carInfo.getPrice().getDayPrice()));
        if(carInfo.getPrice().getDetail() == null || carInfo.getPrice().getDetail().isEmpty()){
          remarkText.setVisibility(View.GONE);
        }else {
          remarkText.setVisibility(View.VISIBLE);
          remarkText.setText(carInfo.getPrice().getDetail());
        }

        // The cycle number is shown only when it is above 1; a cycle of 1 or less hides it.
        if (carInfo.getPrice().getPriceTime()>1){
          timePriceCycleText.setText(carInfo.getPrice().getPriceTime()+"");
          timePriceCycleText.setVisibility(View.VISIBLE);
        }else {
          timePriceCycleText.setText("");
          timePriceCycleText.setVisibility(View.GONE);
        }
        if (carInfo.getPrice().getMileagePrice()>0){
          kiloPriceText.setText(CommonUtils.doubleConvertStr(carInfo.getPrice().getMileagePrice()));
          kiloPriceBgLayout.setVisibility(View.VISIBLE);
        }else {
          kiloPriceText.setText("");
          kiloPriceBgLayout.setVisibility(View.GONE);
        }

        // The daily billing choice shows the car-level no-deductible price, not a package's price.
        setNormalNoCompensate();

        // Tapping the header again while it is already selected does nothing; otherwise it
        // switches back to daily billing and restores its highlight and price text.
        headView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (selectedPkgId!=-1){
              selectedPkgId=-1;
              adapter.setSelectPkgId(-1);
              headViewTotalBg.setBackgroundResource(R.drawable.carbooking_pkg_selected_shape);
              headViewSelectedImg.setVisibility(View.VISIBLE);
              setNormalNoCompensate();
            }
          }
        });
      }else{
        View headView=new View(this);
        pkgListView.addHeaderView(headView);
        pkgListView.setAdapter(adapter);
      }
      // No-deductible cover is always pre-checked, and because its row is disabled this choice is
      // never undone.
      noCompensateCheckbox.setChecked(true);

      // The guide mask is shown only when there is at least one package to point at.
      if (pkgList!=null && pkgList.size()>0){
        adapter.addItems(pkgList);
        pkgController=GuideMaskUtils.guidePkgMask(this,pkgListView);
        pkgController.show();
        // With package-only billing (enabled 0), the first package becomes the default selection;
        // its no-deductible text is set only if its price is positive, otherwise the earlier text
        // stays.
        if (carInfo.getPrice().getEnabled()==0){//套餐计费，默认选中第一个
          CarBookingPkgListEntity.Data.CarBookingPkgEntity defaultEntity=pkgList.get(0);
          selectedPkgId=defaultEntity.getPkgId();
          adapter.setSelectPkgId(defaultEntity.getPkgId());
          if (defaultEntity.getNoDeductiblesPrice()>0){
            noCompensateText.setText("不计免赔("+CommonUtils.doubleAutoConverStr(defaultEntity.getNoDeductiblesPrice())+"元)");
          }
        }
      }

      // The adapter reports a package count or price string, and the label shows it as "不计免赔(" +
      // value + "元)".
      adapter.setOnPkgNumListener(new CarBookingPkgAdapter.OnPkgNumListener() {
        @Override
        public void onPkgNum(String pkgNum) {
          noCompensateText.setText("不计免赔("+pkgNum+"元)");
        }
      });

      pkgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          // Position 0 is the header, which has its own listener, so rows map to adapter index
          // position-1; for example position 1 is the first package. Positions past the adapter
          // count are ignored.
          if (position>0 && position<=adapter.getCount()){
            CarBookingPkgListEntity.Data.CarBookingPkgEntity pkgEntity= (CarBookingPkgListEntity.Data.CarBookingPkgEntity) adapter.getItem(position-1);
            // Re-tapping the selected package changes nothing.
            if (pkgEntity.getPkgId()!=selectedPkgId){
              adapter.setSelectPkgId(pkgEntity.getPkgId());
              selectedPkgId=pkgEntity.getPkgId();

              // Selecting a package clears the daily billing header highlight, but only when that
              // header exists.
              if (carInfo.getPrice().getEnabled()==1){
                headViewTotalBg.setBackgroundResource(R.drawable.carbooking_pkg_noselect_shape);
                headViewSelectedImg.setVisibility(View.GONE);
              }
              // If the package has no positive no-deductible price, the label keeps its previous
              // text.
              if (pkgEntity.getNoDeductiblesPrice()>0){
                noCompensateText.setText("不计免赔("+CommonUtils.doubleAutoConverStr(pkgEntity.getNoDeductiblesPrice())+"元)");
              }
            }
          }
        }
      });

    }else {
      // The popup is skipped if the activity is already closing; confirming it finishes the
      // screen.
      if (!isFinishing()){
        new XPopup.Builder(this)
            .asConfirm("温馨提示", "获取车辆信息失败，请重试",
                null, "知道了", new OnConfirmListener() {
                  @Override
                  public void onConfirm() {
                    finish();
                  }
                }, null, true)
            .show();
      }
    }
  }

  /**
   * Builds the daily billing no-deductible label from the car price. With a positive amount A and
   * a 24-hour cycle it reads "不计免赔(A元/24小时)", and with cycle 0 it reads "不计免赔(A元)". An amount of
   * zero or less shows "不计免赔(-元)" instead.
   */
  private void setNormalNoCompensate(){
    if (carInfo!=null){
      String noCompensateStr="不计免赔("+CommonUtils.doubleAutoConverStr(carInfo.getPrice().getNoDeductibles());
      if (carInfo.getPrice().getTimeNoDeductiblesCycle()>0){
        noCompensateStr+="元/"+carInfo.getPrice().getTimeNoDeductiblesCycle()+"小时)";
      }else {
        noCompensateStr+="元)";
      }
      if (carInfo.getPrice().getNoDeductibles()>0){
        noCompensateText.setText(noCompensateStr);
      }else {
        noCompensateText.setText("不计免赔(-元)");
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentViewAndLightTheme(R.layout.activity_carbooking);
    // The extras are read before initViews because the views are filled from them; a missing
    // bundle leaves both fields null.
    if (getIntent()!=null && getIntent().getExtras()!=null){
      Bundle bundle=getIntent().getExtras();
      carInfo=bundle.getParcelable("carInfo");
      pkgList=bundle.getParcelableArrayList("carBookingPkgList");
    }
    initViews();
  }

  /**
   * 是否可用车辆
   */
  private boolean isCanUseCar() {
    // Checks run in order: logged in, licence record present, then licence status. Each failing
    // check shows a toast, and most also open the screen that fixes the problem.
    UserInfoEntity.Data.User userInfo=AccountManager.getInstance().getUserInfo();
    if (AccountManager.getInstance().isLogined() && userInfo!=null) {
      if (userInfo.getAuthLicense()!=null){
        int userStatus = userInfo.getAuthLicense().getStatus();
        //  认证状态：101-待审核 102-审核不通过 199-已通过
        switch (userStatus){
          case 101:
            ToastUtil.showShortCenter("亲,您的认证资料正在审核中,暂不能用车！");
            return false;
          case 102:
            ToastUtil.showShortCenter("亲,您的认证资料审核失败,需重新认证！");
            JumpActController.jumpActivity(Act_CarBooking.this, "RealNameActivity", null);
            return false;
          // Approved users also need a positive deposit and no unpaid or ongoing order. Progress
          // status 603 is reported as an unpaid order, and any other status as a trip in progress.
          case 199:
            if (userInfo.getDepositDouble() > 0) {
              if (!userInfo.hasNoPayId() && !userInfo.hasProgressOrderId()) {
                return true;
              } else {
                if (userInfo.getProgressOrderStatus()==603){
                  ToastUtil.showShortCenter("当前您有一个未支付的订单。");
                }else {
                  ToastUtil.showShortCenter("当前您有一个正在进行的行程。");
                }
                return false;
              }
            } else {
              ToastUtil.showShortCenter("亲,您没有可用保证金,请先缴纳保证金！");
              JumpActController.jumpActivity(Act_CarBooking.this, "DepositActivity", null);
              return false;
            }
          // Statuses 100, 200 and any unknown value are treated as incomplete verification.
          case 100:
          case 200:
          default:
            ToastUtil.showShortCenter("亲,请您先完善您的认证资料！");
            JumpActController.jumpActivity(Act_CarBooking.this, "RealNameActivity", null);
            return false;
        }
      }else {
        ToastUtil.showShortCenter("亲,请您先完善您的认证资料！");
        JumpActController.jumpActivity(Act_CarBooking.this, "RealNameActivity", null);
        return false;
      }

    } else {
      ToastUtil.showShortCenter("亲,请您先登录！");
      JumpActController.jumpActivity(Act_CarBooking.this, "LoginActivity", null);
      return false;
    }
  }

  /*
  * 获取订单id
  * */
  private void getOrderIdData(){
    // -2 means no billing option was ever chosen, so nothing is sent.
    if (selectedPkgId==-2){
      ToastUtil.showShortCenter("该车辆暂不可用");
      return;
    }
    HashMap<String,String> map=new HashMap<>();
    map.put("userId",AccountManager.getInstance().getUserId());
    // Called only from paths that have already checked carInfo for null.
    map.put("carId",carInfo.getCarId()+"");
    if (noCompensateCheckbox.isChecked()){
      map.put("needNoDeductibles","1");
    }else {
      map.put("needNoDeductibles","0");
    }
    map.put("isRedBag",carInfo.getRedBagCar()+"");
    // pkgId and pkgNum are sent only when a real package is selected and the adapter reports a
    // positive count; daily billing (-1) sends neither.
    if (selectedPkgId > 0 && adapter.getSelectCardNum() > 0){
      map.put("pkgId",selectedPkgId+"");
      map.put("pkgNum",adapter.getSelectCardNum()+"");
    }
    // The shared loadingDialog is returned to the callback so the request can show it.
    HttpRequestManager.postRequest(URLConstant.USER_SUBMIT_ORDER_V4, map, 20000, new NetWorkCallBack<SubmitOrderEntivity>(SubmitOrderEntivity.class) {

      @Override
      public Dialog getDialog() {
        return loadingDialog;
      }

      @Override
      public void doFailure(int e, String errorCode, String tips) {
        // Error codes decide the follow-up: 1003 and 1005 open real-name verification, 3040 offers
        // recharge, and 5011 opens the deposit page. Any other code, or no code, only shows the
        // server tip.
        if (!TextUtils.isEmpty(errorCode)) {
          switch (errorCode) {
            case "1003":
            case "1005":
              ToastUtil.showShortCenter(tips);
              JumpActController.jumpActivity(Act_CarBooking.this,"RealNameActivity",null);
              break;
              case "3040":
                if (!isFinishing()){
              LessBalanceDialog dialog=new LessBalanceDialog(Act_CarBooking.this,tips);
              dialog.setOnGoRechargeClickListener(new LessBalanceDialog.OnGoRechargeClickListener() {
                @Override
                public void onGoRechargeClick() {
                  Bundle bundle = new Bundle();
                  // rechargeEntryFlag 1 is passed so the recharge screen knows it was opened from
                  // this booking flow.
                  bundle.putInt("rechargeEntryFlag", 1);
                  JumpActController.jumpActivity(Act_CarBooking.this, "RechargeActivity", bundle);
                }
              });
              dialog.show();
                }
              break;
            case "5011":
              ToastUtil.showShortCenter(tips);
              JumpActController.jumpActivity(Act_CarBooking.this,"DepositActivity",null);
              break;
            default:
              ToastUtil.showShortCenter(tips);
              break;
          }
        } else {
          ToastUtil.showShortCenter(tips);
        }
      }

      @Override
      public void doSuccess(SubmitOrderEntivity obj) {
        // The booking screen closes only once an order id arrives; a reply with no data or an
        // empty id leaves the user here with no message.
        if (obj.getData()!=null){
          String orderId=obj.getData().getOrderId();
          if (!TextUtils.isEmpty(orderId)){
            Bundle bundle=new Bundle();
            bundle.putString("orderId",orderId);
            JumpActController.jumpActivity(Act_CarBooking.this,"LeaseDetailActivity",bundle);
            finish();
          }
        }
      }
    });
  }

  /**
   * nextEvent selects what follows a successful lookup: 1 opens the red pocket map screen with the
   * car id, and 2 runs red-pocket booking through a confirm dialog and then the booking reminder.
   * Other values do nothing.
   */
  private void getRedPocketInfo(int nextEvent){//1查看红包，2红包用车
    HashMap<String,String> map=new HashMap<>();
    map.put("userId",AccountManager.getInstance().getUserId());
    map.put("carId",carInfo.getCarId()+"");
    HttpRequestManager.postRequest(URLConstant.GET_REDPOCKET_INFO, map, new NetWorkCallBack<RedPocketInfoEntity>(RedPocketInfoEntity.class) {
      @Override
      public Dialog getDialog() {
        return loadingDialog;
      }

      @Override
      public void doFailure(int e, String errorCode, String tips) {
        ToastUtil.showShortCenter(tips);
      }

      @Override
      public void doSuccess(RedPocketInfoEntity obj) {
        // Data or red bag info that is null in the reply shows a toast, whatever nextEvent was.
        if (obj.getData()!=null && obj.getData().getRedBagInfo()!=null){
          if (nextEvent==1){
            Bundle bundle=new Bundle();
            bundle.putInt("carId",carInfo.getCarId());
            bundle.putParcelable("redPocketInfo",obj.getData().getRedBagInfo());
            JumpActController.jumpActivity(Act_CarBooking.this,"RedPocketInfoMapActivity",bundle);
          }
          else if (nextEvent==2){
            RedpocketBookingCarDialog dialog=new RedpocketBookingCarDialog(Act_CarBooking.this,obj.getData().getRedBagInfo());
            dialog.setRedpoceketUseCarClickListener(new RedpocketBookingCarDialog.RedpoceketUseCarClickListener() {
              @Override
              public void confirmUseCarClick() {
                // Red-pocket booking takes two confirmations, the red pocket dialog and then the
                // booking reminder, before the order is submitted.
                BookingRemindDialog remindDialog = new BookingRemindDialog(Act_CarBooking.this);
                remindDialog.setClicklistener(new BookingRemindDialog.ClickListenerInterface() {
                  @Override
                  public void doConfirm() {
                    getOrderIdData();
                  }
                });
                remindDialog.show();
              }
            });
            dialog.show();
          }
        }else {
          ToastUtil.showShortCenter("未获取到红包信息");
        }
      }
    });
  }


  @Override
  public void onClick(View v) {
    switch (v.getId()){
      case R.id.carBooking_returnbtn:
        finish();
        break;
      case R.id.carBooking_redPocketBtn:
        // Red pocket actions need carInfo because the request sends its car id.
        if (carInfo!=null){
          getRedPocketInfo(1);
        }
        break;
      case R.id.carBooking_seeBillingAndPkgRulesBtn:
        Intent intent=new Intent(Act_CarBooking.this,Act_WebView.class);
        // Both rule pages open in the shared web view screen and pass their address under key_url.
        intent.putExtra("key_url",URLConstant.URL_BILLRULES);
        startActivity(intent);
        break;
      case R.id.carBooking_noCompensateRulesBtn:
        Intent intent1=new Intent(Act_CarBooking.this,Act_WebView.class);
        intent1.putExtra("key_url",URLConstant.URL_NOCOMPENSATE_RULES);
        startActivity(intent1);
        break;
      case R.id.carBooking_atOnceBookingBtn:
        // isCanUseCar runs only when car data exists, and its toasts and redirects happen here.
        // Red-pocket cars go through the red pocket lookup, and other cars go straight to the
        // reminder dialog.
        if (carInfo!=null && isCanUseCar()){
          if (carInfo.getRedBagCar()==1){
            getRedPocketInfo(2);
          }else {
            BookingRemindDialog dialog = new BookingRemindDialog(Act_CarBooking.this);
            dialog.setClicklistener(new BookingRemindDialog.ClickListenerInterface() {
              @Override
              public void doConfirm() {
                getOrderIdData();
              }
            });
            dialog.show();
          }
        }
        break;
        default:
          break;
    }
  }

  @Override
  public void onBackPressed() {
    // An open guide mask takes the back press, so the first back only closes the mask and the
    // screen stays open.
    if (pkgController!=null && pkgController.isShowing()){
      pkgController.dismiss();
      return;
    }
    super.onBackPressed();
  }
}

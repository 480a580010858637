/*
 * Shows a single-choice list of industry or profession entries, chosen by the "modifyType" extra,
 * and saves a new choice when the user leaves the screen. onCreate reads the type and the current
 * code, builds the list, then fetches entries from the dictionary endpoint; the entries are sorted
 * by index before going to the adapter along with the current code so it can be marked. Item taps
 * move selectedCode and the adapter's highlight together. Both back paths compare selectedCode
 * with the original dictCode and either post a change request or simply finish. A retry from the
 * loading helper calls onLoadingHelperRefresh, which repeats the fetch.
 */
package com.melvavex.yycarrental.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvavex.yycarrental.R;
import com.melvavex.yycarrental.adapter.DictListAdapter;
import com.melvavex.yycarrental.entity.DictListEntity;
import com.melvavex.yycarrental.network.BaseEntity;
import com.melvavex.yycarrental.network.HttpRequestManager;
import com.melvavex.yycarrental.network.LoadingHelper;
import com.melvavex.yycarrental.network.NetWorkCallBack;
import com.melvavex.yycarrental.ui.BaseActivity;
import com.melvavex.yycarrental.ui.dialog.LoadingDialog;
import com.melvavex.yycarrental.utils.AccountManager;
import com.melvavex.yycarrental.utils.ToastUtil;

import java.util.HashMap;
import com.melvavex.yycarrental.network.URLConstant;

/**
 * @description 用户职业或行业
 */

public class Act_ModifyIndustryProfession extends BaseActivity implements LoadingHelper.LoadingListener{

    /**
     * Values expected in the "modifyType" extra; they pick the title and whether the saved code is
     * sent as "business" or "job".
     */
    private static final String INDUSTRY = "industry";
    private static final String PROFESSION = "profession";

    /**
     * dictCode holds the value on entry and is never reassigned; selectedCode starts equal to it
     * and follows taps, so any difference between the two means an unsaved change.
     */
    private String modifyType = "";
    private String dictCode = "";
    private String selectedCode = "";

    private DictListAdapter adapter;

    private LoadingDialog loadingDialog;
    private LoadingHelper loadingHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewAndDarkTheme(R.layout.activity_modify_industry_profession);
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null){
            modifyType = intent.getExtras().getString("modifyType", "");
            dictCode = intent.getExtras().getString("dictcode","");
            // Starting selectedCode at the incoming code lets a user who taps nothing leave
            // without sending a request.
            selectedCode = dictCode;
        }
        initViews();
        getDictData();
    }

    private void initViews(){

        loadingDialog = new LoadingDialog(this);
        // The activity registers itself so a refresh from the helper's container triggers
        // getDictData again.
        loadingHelper = new LoadingHelper(findViewById(R.id.loadinghelper_containerView));
        loadingHelper.setOnRefreshListener(this);

        TextView titleView = findViewById(R.id.titleBar_title);
        // An empty or unrecognised type leaves the layout's default title.
        if (!TextUtils.isEmpty(modifyType)){
            switch (modifyType){
                case INDUSTRY:
                    titleView.setText("选择行业");
                    break;
                case PROFESSION:
                    titleView.setText("选择职业");
                    break;
            }
        }

        ListView listView = findViewById(R.id.modifyIndustryProfession_listView);
        adapter = new DictListAdapter(this);
        listView.setAdapter(adapter);
        //单选
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DictListEntity.Data.DictEntity entity = (DictListEntity.Data.DictEntity)parent.getItemAtPosition(position);
                // Tapping the entry that is already selected returns early, so neither the adapter
                // nor the field changes.
                if (entity.getCode().equals(selectedCode)){
                    return;
                }
                adapter.setSelectedCode(entity.getCode());
                selectedCode = entity.getCode();
            }
        });
    }

    private void getDictData(){
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", AccountManager.getInstance().getUserId());
        // The server is asked for the list matching modifyType, so the same screen serves both
        // industries and professions.
        paramsMap.put("type", modifyType);
        HttpRequestManager.postRequest(loadingHelper, URLConstant.DICT_LIST, paramsMap, new NetWorkCallBack<DictListEntity>(DictListEntity.class) {
            @Override
            public Dialog getDialog() {
                // No blocking dialog is used for this request; progress and failure are handled
                // through the loadingHelper passed to postRequest.
                return null;
            }

            @Override
            public void doFailure(int errorCode, String errorMessage, String popupMessage) {
                ToastUtil.showShortCenter(popupMessage);
                loadingHelper.hide();
            }

            @Override
            public void doSuccess(DictListEntity entity) {
                loadingHelper.hide();
                DictListEntity.Data.DictEntity[] entityList = entity.getData().getDicts();
                // An empty list leaves the adapter untouched.
                if (entityList.length > 0){
                    int len = entityList.length;
                    //冒泡法排序
                    for (int i=0 ; i<len-1 ; i++){
                        for (int j=i+1; j<len ; j++){
                            if (entityList[i].getIndex() > entityList[j].getIndex()){
                                DictListEntity.Data.DictEntity t;
                                t = entityList[i];
                                entityList[i] = entityList[j];
                                entityList[j] = t;
                            }
                        }
                    }
                    // The original dictCode is passed so the adapter can mark the user's current
                    // value.
                    adapter.addItems(entityList, dictCode);
                }
            }
        });
    }

    private void submitModify(){
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("userId", AccountManager.getInstance().getUserId());
        // With a type that matches neither case, only userId is sent.
        switch (modifyType){
            case INDUSTRY:
                parameters.put("business", selectedCode);
                break;
            case PROFESSION:
                parameters.put("job", selectedCode);
                break;
        }

        // The screen closes only on success; a failure toasts and leaves the activity open, so
        // leaving again retries the save.
        HttpRequestManager.postRequest(URLConstant.ACCOUNT_USER_CHANGE, parameters, new NetWorkCallBack<BaseEntity>(BaseEntity.class) {
            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }

            @Override
            public void doFailure(int errorCode, String errorMessage, String popupMessage) {
                ToastUtil.showShortCenter(popupMessage);
            }

            @Override
            public void doSuccess(BaseEntity entity) {
                ToastUtil.showShortCenter(entity.getErrorMessage());
                finish();
            }
        });
    }

    public void onTitleBackClick(View view){
        // Leaving with a non-empty selection that differs from the entry value saves it first;
        // otherwise the screen just closes.
        if (!TextUtils.isEmpty(selectedCode) && !selectedCode.equals(dictCode)){
            submitModify();
        }else {
            finish();
        }

    }

    @Override
    public void onBackPressed() {
        // The system back key follows the same rule instead of calling super, so an unsaved change
        // is never dropped silently.
        if (!TextUtils.isEmpty(selectedCode) && !selectedCode.equals(dictCode)){
            submitModify();
        }else {
            finish();
        }
    }

    @Override
    public void onLoadingHelperRefresh() {
        getDictData();
    }
}

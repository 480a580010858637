package com.melvavex.yycarrental.service;

import cn.jpush.android.service.JCommonService;

/**
 * 自定义极光后台服务组件.
 */
public class XService extends JCommonService {
}

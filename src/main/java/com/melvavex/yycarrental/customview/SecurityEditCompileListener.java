/*
 * Callback contract for a character-box input: completion and starting new input.
 */
package com.melvavex.yycarrental.customview;

public interface SecurityEditCompileListener {
    void onNumCompleted(String mCompileStr);  //输入完成
    void onStartInput(); //开始输入新的车牌号
}

/*
 * Returns HTML fragments as strings: a line break, a font tag taking a hex color without its #,
 * and small or big size wrappers.
 */
package com.rendario.galaapplicationbasesdk.util;

public class HtmlHelper {
    public static String AddNewLine(){return "<br />";}//换行
    public static String SetColor(String colorRGB, String TEXT){
        return "<font color=#"+colorRGB+">"+TEXT+"</font>";
    };//字体颜色
    public static String SetSizeSmall(String TEXT){return "<small>"+TEXT+"</small>";}//小一号
    public static String SetSizeBig(String TEXT){return "<big>"+TEXT+"</big>";}//大一号
}

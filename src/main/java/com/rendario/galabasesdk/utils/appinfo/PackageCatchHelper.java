/*
 * Reports which packages named in the asset file interested_packages.txt are installed. It builds
 * a package-to-name map from the file, walks PackageManager's installed-package list, and joins
 * each match as "name=package". Entries are separated by "{*}". It returns "NIL" when nothing
 * matched or the lookup could not run.
 */
package com.rendario.galabasesdk.utils.appinfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.util.Log;

import com.rendario.galabasesdk.utils.io.IoUtil;
import com.rendario.galabasesdk.utils.log.GalaLogManager;
import com.rendario.galabasesdk.utils.log.LogHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PackageCatchHelper {

    private static final String TAG = "PackageCatchHelper";
    private static final String RESULT_EMPTY = "NIL";

    public static String start(Context context) {
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) return RESULT_EMPTY;
        StringBuilder sb = new StringBuilder();
        AssetManager assets = context.getAssets();
        if (assets != null) {
            Map<String, String> packageMap = new HashMap<>();
            long startTime = System.currentTimeMillis();
            InputStream is = null;
            BufferedReader br = null;
            try {
                // 每行格式：名称=包名
                is = assets.open("interested_packages.txt");
                br = new BufferedReader(new InputStreamReader(is));
                String line;
                while ((line = br.readLine()) != null) {
                    int eqIndex = line.indexOf('=');
                    // Skips lines that have no '=' or end with '=', since they carry no package
                    // name; a line "Foo=com.a.b" maps com.a.b to Foo.
                    if (eqIndex == -1 || eqIndex >= line.length() - 1)
                        continue;
                    String app = line.substring(0, eqIndex);
                    String packageName = line.substring(eqIndex + 1);
                    // Keyed by package, so a package listed twice keeps the name from its last
                    // line.
                    packageMap.put(packageName, app);
                }

                List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
                String appKey;
                String packageName;
                for (PackageInfo packageInfo : packageInfoList) {
                    packageName = packageInfo.packageName;
                    appKey = packageMap.get(packageName);
                    if (appKey != null) {
                        // The separator goes only between entries, so two matches give
                        // "A=p1{*}B=p2".
                        if (sb.length() != 0) {
                            sb.append("{*}");
                        }
                        sb.append(appKey);
                        sb.append('=');
                        sb.append(packageName);
                    }
                }

            } catch (Exception e) {
                // Entries appended before a failure are still returned.
                GalaLogManager.e(e);
                LogHelper.error("竞品包名列表获取失败：" + Log.getStackTraceString(e), "竞品");
            } finally {
                IoUtil.closeQuietly(is);
                IoUtil.closeQuietly(br);
            }
            long endTime = System.currentTimeMillis();
            GalaLogManager.i(TAG, "cost : " + (endTime - startTime) + "ms");
        }
        return sb.length() == 0 ? RESULT_EMPTY : sb.toString();
    }
}

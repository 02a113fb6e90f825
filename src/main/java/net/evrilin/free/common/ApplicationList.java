/*
 * Lists applications known to the package manager, optionally keeping only those without
 * FLAG_SYSTEM.
 */
package net.evrilin.free.common;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.Menu;

import java.util.ArrayList;
import java.util.List;

public class ApplicationList {
    private PackageManager mPm;
    public static final int FILTER_APPS_THIRD_PARTY = 2;
    private static final int MENU_OPTIONS_BASE = Menu.NONE;

    public ApplicationList(Activity activity) {
        mPm = activity.getPackageManager();
    }


    /**
     * Any filter other than FILTER_APPS_THIRD_PARTY returns the full list. A null result becomes
     * an empty list, so callers can iterate without a null check. GET_UNINSTALLED_PACKAGES also
     * includes uninstalled apps whose data was kept.
     */
    public List<ApplicationInfo> getDownloadInstalledApps(int appFilter) {
        List<ApplicationInfo> mAppList = mPm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);

        if (mAppList == null) {
            mAppList = new ArrayList<ApplicationInfo>();
        } else {
            if (appFilter == FILTER_APPS_THIRD_PARTY) {
                List<ApplicationInfo> containsList = mAppList;
                mAppList = new ArrayList<ApplicationInfo>();
                for (ApplicationInfo app : containsList) {
                    // Updated system apps still carry FLAG_SYSTEM, so they are dropped as well.
                    boolean includeThirdParty = ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0);
                    if (includeThirdParty) {
                        mAppList.add(app);
                    }
                }
            }
        }
        return mAppList;
    }
}

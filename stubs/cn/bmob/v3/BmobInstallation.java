// Stand-in for the Bmob data SDK's BmobInstallation: this device's row of _Installation, with a stable id kept in
// the prefs; custom columns are written with setValue and update. Pushes are matched against this row.
package cn.bmob.v3;

import android.content.Context;

public class BmobInstallation extends BmobObject {
    private String installationId;
    private String deviceType;

    public static BmobQuery<BmobInstallation> getQuery() {
        return new BmobQuery<>();
    }

    public static String getInstallationId(Context context) {
        return LocalServer.get(context).installationId();
    }

    public static BmobInstallation getCurrentInstallation(Context context) {
        return Codec.fromJson(LocalServer.get(context).currentInstallation(), BmobInstallation.class);
    }
}

// Stand-in for the Bmob data SDK's BmobDate: a date column, kept as "yyyy-MM-dd HH:mm:ss".
package cn.bmob.v3.datatype;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BmobDate implements Serializable {
    private String iso;

    private BmobDate() {
    }

    public BmobDate(Date date) {
        iso = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }

    public String getDate() {
        return iso;
    }
}

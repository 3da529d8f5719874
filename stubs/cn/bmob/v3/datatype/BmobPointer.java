// Stand-in for the Bmob data SDK's BmobPointer: names a saved object, for BmobQuery.addWhereRelatedTo.
package cn.bmob.v3.datatype;

import cn.bmob.v3.BmobObject;

public class BmobPointer {
    private BmobObject object;

    public BmobPointer(BmobObject object) {
        this.object = object;
    }
}

// Stand-in for the maker's cn.bmob.v4.KObject: a BmobObject with a soft-delete flag, equal by objectId, that
// fetches its fresh row (getData, or addListener(...).getRealTime()) for the listener.
package cn.bmob.v4;

import cn.bmob.listener.SimpleGetListener;
import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.LocalServer;

public class KObject extends BmobObject {
    private Boolean isDelete = false;
    private transient SimpleGetListener<?> mListener;

    public Boolean getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(Boolean isDelete) {
        this.isDelete = isDelete;
    }

    public <T> KObject addListener(SimpleGetListener<T> listener) {
        mListener = listener;
        return this;
    }

    @SuppressWarnings("unchecked")
    public void getRealTime() {
        if (mListener != null) {
            new BmobQuery<Object>().getObject(LocalServer.context(), getObjectId(), (SimpleGetListener<Object>) mListener);
            mListener = null;
        }
    }

    public <T> void getData(SimpleGetListener<T> listener) {
        addListener(listener);
        getRealTime();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BmobObject && getObjectId() != null && getObjectId().equals(((BmobObject) o).getObjectId());
    }

    @Override
    public int hashCode() {
        return getObjectId() == null ? 0 : getObjectId().hashCode();
    }
}

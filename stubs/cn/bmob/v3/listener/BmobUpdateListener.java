// Stand-in for the Bmob data SDK's BmobUpdateListener: answers BmobUpdateAgent.forceUpdate.
package cn.bmob.v3.listener;

import cn.bmob.v3.update.UpdateResponse;

public interface BmobUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse response);
}

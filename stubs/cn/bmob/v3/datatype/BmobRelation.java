// Stand-in for the Bmob data SDK's BmobRelation: objects to add to or remove from a relation column,
// applied by the in-process server when the owner is saved or updated.
package cn.bmob.v3.datatype;

import java.io.Serializable;
import java.util.ArrayList;

import cn.bmob.v3.BmobObject;

public class BmobRelation implements Serializable {
    private ArrayList<BmobObject> add = new ArrayList<>();
    private ArrayList<BmobObject> remove = new ArrayList<>();

    public BmobRelation() {
    }

    public BmobRelation(BmobObject object) {
        add.add(object);
    }

    public void remove(BmobObject object) {
        remove.add(object);
    }
}

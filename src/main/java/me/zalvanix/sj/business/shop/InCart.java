/*
 * Holds the goods in a cart; setGoods replaces the list reference itself, and delete removes the
 * first element equal to the given Good.
 */
package me.zalvanix.sj.business.shop;

import java.util.ArrayList;
import java.util.List;

import me.zalvanix.sj.model.bmob.Good;

public class InCart {
	
	List<Good> mGoods = new ArrayList<Good>();

	public List<Good> getGoods() {
		return mGoods;
	}

	public void setGoods(List<Good> goods) {
		this.mGoods = goods;
	}

	public void delete(Good good) {
		mGoods.remove(good);
	}
	
}

/*
 * Collects a recipient name, phone, region and detailed address and stores them as the current
 * user's shipping address. When launched with a SHIPPING_ADDRESS extra, the fields are pre-filled
 * from it, but saving always builds a new ShippingAddress from the text fields. The region field
 * is not typed: focusing or clicking it opens CityPickerActivity with request code 100, and
 * onActivityResult writes the picked location back into it.
 */
package me.zalvanix.sj.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.bmob.listener.SimpleUpdateListener;

import com.talvitra.klob.sdk.util.RuleUtil;

import me.zalvanix.sj.R;
import me.zalvanix.sj.activity.BaseActivity;
import me.zalvanix.sj.activity.setting.CityPickerActivity;
import me.zalvanix.sj.business.UserHelper;
import me.zalvanix.sj.model.bmob.ShippingAddress;
import me.zalvanix.sj.model.bmob.User;
import me.zalvanix.sj.utils.L;

public class NewAddressActivity extends BaseActivity {

	private EditText name;
	private EditText tel;
	private EditText addr;
	private EditText addr_detail;
	private Button confirm;
	ShippingAddress mShippingAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.addr_dialog_item);
		// The extra is optional; without it mShippingAddress stays null and initViews leaves the
		// fields empty.
		if (getIntent().getExtras().containsKey("SHIPPING_ADDRESS")){
			mShippingAddress= (ShippingAddress) getIntent().getSerializableExtra("SHIPPING_ADDRESS");
		}
		initTopBarForLeft("添加地址");
		initViews();
		bindEvent();
	}


	@Override
	public void initViews() {
		name = (EditText) findViewById(R.id.addr_dialog_item_name);
		tel = (EditText) findViewById(R.id.addr_dialog_item_tel);
		addr = (EditText) findViewById(R.id.addr_dialog_item_addr);
		addr_detail = (EditText) findViewById(R.id.addr_dialog_item_addr_detail);
		confirm = (Button) findViewById(R.id.add_address);
		if (mShippingAddress!=null){
			tel.setText(mShippingAddress.getTel());
			name.setText(mShippingAddress.getName());
			addr.setText(mShippingAddress.getAddress());
			addr_detail.setText(mShippingAddress.getDetailAddress());
		}
	}


	@Override
	public void bindEvent() {
		super.bindEvent();
		addr.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					final Intent intent = new Intent(mContext, CityPickerActivity.class);// 选择城市

					// Passes the user's private address as a starting location only when it is
					// non-empty; the click handler below opens the picker without it.
					if (!TextUtils.isEmpty(UserHelper.getCurrentUser().getPrivateAddress())) {
						intent.putExtra("location", UserHelper.getCurrentUser().getPrivateAddress());
					}
					startActivityForResult(intent, 100);
					in();
				}
			}
		});
		addr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(mContext, CityPickerActivity.class);// 选择城市
				startActivityForResult(intent, 100);
				in();
			}
		});

		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				check();
			}
		});

	}


	private void check() {
		String nameinfo = name.getText().toString();
		String telinfo = tel.getText().toString();
		String addrinfo = addr.getText().toString();
		String detailinfo = addr_detail.getText().toString();



		// Checks run in a fixed order and only the first failure is reported, so with both name
		// and phone empty only the name toast appears. The phone format check comes last, after
		// all four fields are known to be non-empty.
		if (TextUtils.isEmpty(nameinfo)) {
			ShowToast("姓名不能为空");
		} else if (TextUtils.isEmpty(telinfo)) {
			ShowToast("手机不能为空");
		} else if (TextUtils.isEmpty(addrinfo)) {
			ShowToast("地址不能为空");
		} else if (TextUtils.isEmpty(detailinfo)) {
			ShowToast("地址不能为空");
		} else if (!RuleUtil.isMobileNO(telinfo)) {
			ShowToast("手机格式不正确");
		} else {
			ShippingAddress shippingAddress = new ShippingAddress();
			shippingAddress.setName(nameinfo);
			shippingAddress.setAddress(addrinfo);
			shippingAddress.setDetailAddress(detailinfo);
			shippingAddress.setTel(telinfo);
			User currentUser = UserHelper.getCurrentUser();
			currentUser.setShippingAddress(shippingAddress);
			// The address is saved by updating the current user, and the screen closes only after
			// that update succeeds.
			currentUser.update(mContext, new SimpleUpdateListener() {
				@Override
				public void onSuccess() {
					ShowToast("地址添加成功");
					onBackPressed();
				}
			});


		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the request code and RESULT_OK must match, so backing out of the picker leaves the
		// region text unchanged.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			L.e(TAG, data.getExtras());
			addr.setText(data.getExtras().getString("location"));

		}
	}
}

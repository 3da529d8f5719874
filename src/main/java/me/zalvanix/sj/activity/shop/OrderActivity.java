/*
 * Confirms an order for one Good passed in the intent, using the current user's shipping address
 * and exp balance. onCreate finds the views before init fills them. onResume reloads the user and
 * runs init again, so an address added through the top bar's NewAddressActivity appears on return.
 * Submitting checks the balance and the address, asks for confirmation, then saves the Order,
 * charges the user and lowers the good's stock in a chain of callbacks, each starting only after
 * the previous one succeeds.
 */
package me.zalvanix.sj.activity.shop;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bmob.v3.datatype.BmobRelation;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.talvitra.klob.sdk.widget.DialogUtils;
import com.talvitra.klob.sdk.widget.TopBar;

import me.zalvanix.sj.R;
import me.zalvanix.sj.activity.BaseActivity;
import me.zalvanix.sj.adapter.GoodAdapter;
import me.zalvanix.sj.business.UserHelper;
import me.zalvanix.sj.model.bmob.Good;
import me.zalvanix.sj.model.bmob.Order;
import me.zalvanix.sj.model.bmob.ShippingAddress;
import me.zalvanix.sj.model.bmob.User;

public class OrderActivity extends BaseActivity {
    private ImageView img;
    private ImageView product_oos;
    private TextView title;
    private TextView price;
    private RelativeLayout good_layout;
    private Button affirm_submit;
    private TextView address_text;

    Order mOrder;
    Good mGood;
    /**
     * Replaced with a fresh current user in onResume; check and submit read this field, so they
     * see the state from the last resume.
     */
    User mUser = UserHelper.getCurrentUser();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_order);
        mGood= (Good) getIntent().getSerializableExtra("Good");
        mOrder=new Order();
       initTopBarForBoth("确认订单", R.drawable.top_bar_add_btn, new TopBar.onRightImageButtonClickListener() {
            @Override
            public void onClick() {
                startAnimActivity(NewAddressActivity.class,"SHIPPING_ADDRESS", UserHelper.getCurrentUser().getShippingAddress());
            }
        });


        initViews();
        init();
        bindEvent();

    }

    @Override
    protected void onResume() {
        super.onResume();

        mUser = UserHelper.getCurrentUser();

        init();
    }

    @Override
    public void init() {
        super.init();
        // With no address, the text view keeps what it showed before; the good row is bound either
        // way by reusing GoodAdapter's holder on good_layout.
        if (mUser.getShippingAddress()!=null){
            address_text.setText(
            "收货人:"+mUser.getShippingAddress().getName()+"\n"
            + "手机号码:"+mUser.getShippingAddress().getTel()+"\n"
            + "收获地址:"+mUser.getShippingAddress().getAddress()
            +mUser.getShippingAddress().getDetailAddress());
        }

       GoodAdapter.ViewHolder goodHolder= new GoodAdapter.ViewHolder(good_layout);
        goodHolder.bindData(mGood);
    }

    @Override
    public void bindEvent() {
        super.bindEvent();

        affirm_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check();
            }
        });
    }

    private void check() {
        // The balance is checked before the address, so a user short on exp never gets the address
        // prompt. Example: exp 500 and price 120 passes, and the dialog reports 120 deducted and
        // 380 left.
        if (mUser.getExp()<mGood.getPrice()){
            ShowToast("积分不够，请努力发帖赚积分");
        }else {
            if (mUser.getShippingAddress() == null) {
                ShowToast("请添加收货地址");
            } else {
                DialogUtils.showSelectDialog(mContext, "确定下单", "下单将扣除" + mGood.getPrice() + "积分，剩余" + (UserHelper.getCurrentUser().getExp() - mGood.getPrice()) + "积分", new DialogUtils.ConfirmListener() {
                    @Override
                    public void onClick() {
                        submit();

                    }
                });
            }

        }
    }

    private void submit() {
        ShippingAddress primaryShippingAddress =mUser.getShippingAddress();

        mOrder.setAddress(primaryShippingAddress.getAddress());
        mOrder.setDetailAddress(primaryShippingAddress.getDetailAddress());
        mOrder.setTel(primaryShippingAddress.getTel());
        mOrder.setName(primaryShippingAddress.getName());
        mOrder.setGood(mGood);
        mOrder.setUser(mUser);
        mOrder.setGoodName(mGood.getTitle());
        mOrder.save(mContext, new SaveListener() {
            @Override
            public void onSuccess() {
                // Links the saved order to the user and subtracts the price from exp in one user
                // update, through increment with a negative amount.
                mUser.setOrders(new BmobRelation(mOrder));
                mUser.increment("exp",new Integer(-mGood.getPrice()));
                mUser.update(mContext,new UpdateListener() {
                    @Override
                    public void onSuccess() {
                        // Stock drops by one only after the charge succeeds; this update has no
                        // listener, so its outcome does not affect the success toast or closing
                        // the screen.
                        mGood.increment("stock",new Integer(-1));
                        mGood.update(mContext);

                        ShowToast("下单成功,可以到【我】的页面【我的订单】查看历史订单");

                        onBackPressed();
                    }
                    @Override
                    public void onFailure(int i, String s) {
                        // If charging the user fails, the saved order is deleted so that no order
                        // remains without a matching deduction.
                        mOrder.delete(mContext);
                        ShowToast("下单失败"+" 错误码 "+i+s);
                    }
                });
            }
            @Override
            public void onFailure(int i, String s) {
                // Nothing has been written when the save fails, so only the error code and message
                // are shown.
                ShowToast("下单失败"+" 错误码 "+i+s);
            }
        });
    }

    @Override
    public void initViews() {
        address_text = (TextView) findViewById(R.id.address_text);
        img = (ImageView) findViewById(R.id.img);
        product_oos = (ImageView) findViewById(R.id.product_oos);
        title = (TextView) findViewById(R.id.title);
        price = (TextView) findViewById(R.id.price);
        good_layout = (RelativeLayout) findViewById(R.id.good_layout);
        affirm_submit = (Button) findViewById(R.id.affirm_submit);

    }



}

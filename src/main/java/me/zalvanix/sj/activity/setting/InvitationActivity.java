/*
 * Shows the current user's invitation count and code, and lets the user copy or share the code.
 * After the views are bound, init sets the title and tip and asks UserHelper for the user's QUser.
 * Only when that answer arrives are the texts filled, mQUser set and the copy listener attached.
 */
package me.zalvanix.sj.activity.setting;

import android.view.View;
import android.widget.TextView;

import com.talvitra.klob.sdk.common.Global;

import me.zalvanix.sj.Controller;
import me.zalvanix.sj.R;
import me.zalvanix.sj.activity.BaseActivity;
import me.zalvanix.sj.business.UserHelper;
import me.zalvanix.sj.model.bmob.QUser;
import me.zalvanix.sj.third.SystemShare;
import me.zalvanix.sj.utils.L;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_invitation)
public class InvitationActivity extends BaseActivity {
    /**
     * AndroidAnnotations binds each of these fields to the view whose id matches the field's name.
     */
    @ViewById TextView tip;
    @ViewById TextView invitationNum;
    @ViewById TextView invitationCode;
    @ViewById TextView copyCode;
    QUser mQUser;

    @Override
    @AfterViews
    public void init() {
        initTopBarForLeft("邀请好友");

        UserHelper.getUserWrapper(mContext, UserHelper.getCurrentUser(), new UserHelper.QUserListener() {
            @Override
            public void onSuccess(QUser qUser) {
                mQUser = qUser;
                invitationNum.setText("" + mQUser.getInvitationNum());
                if (mQUser.getInvitationCode() != null) {
                    invitationCode.setText("我的邀请码:" + mQUser.getInvitationCode());
                }

                copyCode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Global.copy(mContext, mQUser.getInvitationCode() + "");
                        ShowToast("已将邀请码复制到剪贴板");
                    }
                });
            }
        });

        // %d needs INVITATION_EXP to be an integral number; this line runs right away, before the
        // QUser callback.
        tip.setText(String.format("邀请成功后，邀请者和被邀请者都将获得%d积分加成", Controller.INVITATION_EXP));
    }

    @Click
    void invitation() {
        // Until the QUser callback has run, mQUser is null and tapping the invitation view does
        // nothing.
        if (mQUser != null) {
            L.e(TAG, mQUser);
            SystemShare.invite(mContext, mQUser.getInvitationCode() + "");
        }
    }
}

/*
 * Shows the user from the mUser extra by pushing a NewMeFragment built for that user, with isHome
 * false, right after the layout is set, together with the intent extras.
 */
package me.zalvanix.sj.activity;

import me.zalvanix.sj.R;
import me.zalvanix.sj.fragment.NewMeFragment_;
import me.zalvanix.sj.model.bmob.User;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity(R.layout.activity_k)
public class UserDetailActivity extends BaseMoreActivity {

    @Extra
    User mUser;

    @Override public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        pushFragmentToStack(NewMeFragment_.builder().mUser(mUser).isHome(false).build(), getIntent().getExtras());
    }
}

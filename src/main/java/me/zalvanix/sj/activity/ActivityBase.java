package me.zalvanix.sj.activity;

/**
 * 登录用户自己的页面（设置、资料、发动态）的基类
 */
public class ActivityBase extends BaseLoginActivity {
}

/*
 * Registers each screen on the event bus in onCreate and unregisters it in onDestroy before the
 * superclass tears down, so a destroyed activity does not stay registered.
 */
package me.zalvanix.sj.activity;

import android.os.Bundle;

import com.talvitra.klob.injecteventbus.EventBus;
import com.talvitra.klob.sdk.ui.common.KActivity;

/**
 * 所有页面的基类：创建时登记到事件总线（@Receiver 方法收到事件，如 MainActivity.LogOutEvent），销毁时注销
 */
public class BaseActivity extends KActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.unregister(this);
        super.onDestroy();
    }
}

package me.zalvanix.sj.activity;
public class MyTabActivity extends com.talvitra.klob.sdk.ui.common.KActivity { public void checkLogin(){} public void showOfflineDialog(android.content.Context c){} }

package com.quararo.profile;
public class MyTourismWishesActivity extends com.quararo.activity.base.ActivityBase {}

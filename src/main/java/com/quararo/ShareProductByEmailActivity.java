package com.quararo;
public class ShareProductByEmailActivity extends com.quararo.activity.base.ActivityBase {}

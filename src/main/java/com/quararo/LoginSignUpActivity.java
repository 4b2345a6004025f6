package com.quararo;
public class LoginSignUpActivity extends com.quararo.activity.base.ActivityBase {}

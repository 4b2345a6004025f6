package com.quararo;
public class SettingsActivity extends com.quararo.activity.base.ActivityBase {}

package com.quararo.profile;
public class UserPhotoUploadDirsActivity extends com.quararo.activity.base.ActivityBase {}

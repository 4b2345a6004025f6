package com.quararo.tourism;
public class TourismPhotoUploadDirsActivity extends com.quararo.activity.base.ActivityBase {}

package com.quararo.tourism;
public class ImportTourismPhotoUploadDirsActivity extends com.quararo.activity.base.ActivityBase {}

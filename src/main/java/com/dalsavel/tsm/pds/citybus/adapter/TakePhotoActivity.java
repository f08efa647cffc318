package com.dalsavel.tsm.pds.citybus.adapter;

import android.content.Intent;
import android.os.Bundle;

import com.dalsavel.tsm.pds.citybus.ui.CldBaseActivity;
import com.dalsavel.tsm.pds.citybus.utils.ZLog;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoImpl;
import com.jph.takephoto.model.TResult;

/**
 * 拍照/选图的界面基类：子类用 getTakePhoto() 取图，结果回到 takeSuccess/takeFail/takeCancel
 */
public abstract class TakePhotoActivity extends CldBaseActivity implements TakePhoto.TakeResultListener {
    private TakePhoto takePhoto;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getTakePhoto().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = new TakePhotoImpl(this, this);
        }
        return takePhoto;
    }

    @Override
    public void takeSuccess(TResult result) {
        ZLog.d("--takeSuccess--" + result.getImage().getOriginalPath());
    }

    @Override
    public void takeFail(TResult result, String msg) {
        ZLog.d("--takeFail--" + msg);
    }

    @Override
    public void takeCancel() {
        ZLog.d("--takeCancel--");
    }
}

/*
 * Login screen that checks the two text fields, then hands the user name and password to its
 * presenter as a tagged message, and reacts to the presenter's "1001" reply. A reply with status
 * "0" records the login flag and opens the main screen. Any other status shows the returned
 * message. The register and forgot-password links open their own screens.
 */
package com.dalsavel.tsm.pds.citybus.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsavel.tsm.pds.citybus.R;
import com.dalsavel.tsm.pds.citybus.frame.IPresenter;
import com.dalsavel.tsm.pds.citybus.frame.PresenterManager;
import com.dalsavel.tsm.pds.citybus.presenter.LoginActivityPresenter;
import com.dalsavel.tsm.pds.citybus.utils.DialogUtils;
import com.dalsavel.tsm.pds.citybus.utils.GeneralWaitDialog;
import com.dalsavel.tsm.pds.citybus.utils.ZLog;
import com.umeng.analytics.MobclickAgent;

/**
 * 登录页面
 */

public class LoginActivity extends CldBaseActivity implements View.OnClickListener
{
  private EditText mEdt_User, mEdt_Pw;
  private Button mBtn_Login;
  private TextView mTv_Register, mTv_ForgetPw;
  private IPresenter mBasePresenter = null;
  private GeneralWaitDialog dialog;
  
  @Override
  protected int getStatusColors()
  {
    return R.color.transparent;
  }
  
  @Override
  public void onCreate( Bundle savedInstanceState )
  {
    super.onCreate( savedInstanceState );
    setContentView( R.layout.activity_citybus_login );
    MobclickAgent.onEvent(this,"037");
    // The presenter is obtained before any click can happen, because login() sends through it and
    // would fail if it were still null.
    mBasePresenter = PresenterManager.getPresenter( this, LoginActivityPresenter.class );
    initView();
  }
  
  private void initView()
  {
    mEdt_User = (EditText)findViewById( R.id.edt_user );
    mEdt_Pw = (EditText)findViewById( R.id.edt_pw );
    mBtn_Login = (Button)findViewById( R.id.btn_login );
    mTv_Register = (TextView)findViewById( R.id.tv_register );
    mTv_ForgetPw = (TextView)findViewById( R.id.tv_forget_pw );
    mBtn_Login.setOnClickListener( this );
    mTv_ForgetPw.setOnClickListener( this );
    mTv_Register.setOnClickListener( this );
  }
  
  /**
   * Replies arrive keyed by "presenter to ui". For "1001", "respStatus" decides the outcome and
   * "respMsg" carries the text shown on failure. Other values fall through the switch with no
   * effect.
   */
  @Override
  public void receiveMsgPresenter( Message msg )
  {
    ZLog.d( "--receiveMsgPresenter--" );
    Bundle bundle = msg.getData();
    String value = bundle.getString( "presenter to ui" );
    switch ( value )
    {
      case "1001":
        String StatusCode = bundle.getString( "respStatus" );
        ZLog.d( "UI-StatusCode-->" + StatusCode );
        String StatusDescription = bundle.getString( "respMsg" );
        // Comparing the constant against the value keeps a missing status from throwing; a null
        // status is treated as a failure.
        if ( "0".equals( StatusCode ) )
        {
          // The flag is cached before the main screen starts, so later code can tell whether a
          // login succeeded.
          mCacheHelper.cacheBoolean( "loginStatus", true );
          DialogUtils.DismissProgressDialog();
          // 登陆成功,进入主界面
          Intent intent = new Intent();
          intent.setClass( this, MainActivity.class );
          startActivity( intent );
          // Finishing removes the login screen from the back stack, so Back from the main screen
          // does not return here.
          finish();
          
        }
        else
        {
          DialogUtils.DismissProgressDialog();
          mCacheHelper.cacheBoolean( "loginStatus", false );
          Toast.makeText( getApplicationContext(), StatusDescription, Toast.LENGTH_SHORT ).show();
        }
        break;
    }
  }
  
  @Override
  public void onClick( View v )
  {
    switch ( v.getId() )
    {
      // 登录
      case R.id.btn_login:
        // The fields are checked exactly as typed and not trimmed, so a value made only of spaces
        // passes this check.
        if ( mEdt_User.getText().toString().equals( "" ) || mEdt_Pw.getText().toString().equals( "" ) )
        {
          Toast.makeText( getApplicationContext(), "用户名或密码不能为空！", Toast.LENGTH_SHORT ).show();
          
        }
        else
        {
          /**
           * 调用登录的方法
           */
          login( mEdt_User.getText().toString(), mEdt_Pw.getText().toString() );
        }
        break;
      case R.id.tv_register:
        // 注册页面
        Intent intent = new Intent();
        intent.setClass( this, RegisterMainActivity.class );
        startActivity( intent );
        break;
      case R.id.tv_forget_pw:
        // 忘记密码，进入修改密码页面
        Intent intent2 = new Intent();
        intent2.setClass( this, ForgetPwActivity.class );
        startActivity( intent2 );
        break;
    }
  }
  
  /**
   * 登录
   */
  private void login( String userName, String passWord )
  {
    DialogUtils.ShowProgressDialog( "正在登录中..." );
    ZLog.d( "--method  - loginAccount--" );
    // The message is tagged "ui to presenter" with code "1001", which matches the reply code
    // handled in receiveMsgPresenter.
    Message message = getSendMessage( "ui to presenter", "1001" );
    // 获取Message中的Bundle并添加数据userName,passWord,传递给Presenter
    Bundle bundle = message.getData();
    bundle.putString( "loginUser", userName );
    bundle.putString( "loginPwd", passWord );
    mBasePresenter.sendSyncMsgPresenter( message );
    
  }
}

/*
 * Password change screen for a user who is already logged in. The OK button is enabled only while
 * all three fields have text. On click, the two new-password fields are compared, and the old and
 * new passwords go to the presenter under code "1023". A success reply sends the user back to the
 * login screen, and any other reply shows the server's message.
 */
package com.dalsavel.tsm.pds.citybus.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.dalsavel.tsm.pds.citybus.R;
import com.dalsavel.tsm.pds.citybus.frame.IPresenter;
import com.dalsavel.tsm.pds.citybus.frame.PresenterManager;
import com.dalsavel.tsm.pds.citybus.presenter.MineLoginPWPresenter;
import com.dalsavel.tsm.pds.citybus.utils.DialogUtils;

/**
 * 已登录后页面的修改密码页面（旧密码，新密码，确认新密码）
 */
public class MineLoginPassWord extends CldBaseActivity implements View.OnClickListener, TextWatcher
{
  private EditText mEdt_OldPw, mEdt_NewPw, mEdt_Confirm_NewPw;
  private ImageButton mBtn_Back;
  private Button mBtn_OK;
  private IPresenter mBasePresenter = null;
  
  @Override
  public void onCreate( Bundle savedInstanceState )
  {
    super.onCreate( savedInstanceState );
    setContentView( R.layout.activity_mine_login_pass_word );
    // The presenter must exist before the OK button can send code "1023" through it.
    mBasePresenter = PresenterManager.getPresenter( this, MineLoginPWPresenter.class );
    initView();
  }
  
  private void initView()
  {
    mBtn_Back = (ImageButton)findViewById( R.id.btn_back );
    mBtn_Back.setOnClickListener( this );
    mBtn_OK = (Button)findViewById( R.id.btn_OK );
    mBtn_OK.setOnClickListener( this );
    mEdt_OldPw = (EditText)findViewById( R.id.edt_oldpw );
    mEdt_NewPw = (EditText)findViewById( R.id.edt_newpw );
    mEdt_Confirm_NewPw = (EditText)findViewById( R.id.edt_confirmnewpw );
    mEdt_OldPw.addTextChangedListener( this );
    mEdt_NewPw.addTextChangedListener( this );
    mEdt_Confirm_NewPw.addTextChangedListener( this );
  }
  
  @Override
  public void receiveMsgPresenter( Message msg )
  {
    Bundle bundle = msg.getData();
    String value = bundle.getString( "presenter to ui" );
    switch ( value )
    {
      // Both branches dismiss the progress dialog opened in onClick. On status "0", the server's
      // message is shown with a prompt to log in again.
      case "1023":
        String StatusCode = bundle.getString( "respStatus" );
        String StatusDescription = bundle.getString( "respMsg" );
        if ( StatusCode.equals( "0" ) )
        {
          Toast.makeText( this, StatusDescription + "，请重新登录！", Toast.LENGTH_SHORT ).show();
          DialogUtils.DismissProgressDialog();
          Intent intent = new Intent();
          intent.setClass( this, LoginActivity.class );
          startActivity( intent );
          // Finishing after starting the login screen means Back from the login screen does not
          // return to this form.
          finish();
        }
        else
        {
          Toast.makeText( this, StatusDescription, Toast.LENGTH_SHORT ).show();
          DialogUtils.DismissProgressDialog();
        }
        break;
    }
  }
  
  @Override
  public void onClick( View v )
  {
    switch ( v.getId() )
    {
      case R.id.btn_back:
        // 返回上级页面
        finish();
        break;
      case R.id.btn_OK:
        // 判断新密码与确认新密码是否一致，
        // 一致则请求修改密码，不一致则提示
        if ( mEdt_NewPw.getText().toString().equals( mEdt_Confirm_NewPw.getText().toString() ) )
        {
          DialogUtils.ShowProgressDialog( "请稍后..." );
          Message message = getSendMessage( "ui to presenter", "1023" );
          Bundle bundle = message.getData();
          bundle.putString( "oldLoginPwd", mEdt_OldPw.getText().toString() );
          bundle.putString( "newLoginPwd", mEdt_NewPw.getText().toString() );
          mBasePresenter.sendSyncMsgPresenter( message );
        }
        else
        {
          Toast.makeText( this, "两次密码输入不一致！", Toast.LENGTH_SHORT ).show();
        }
        break;
    }
    
  }
  
  @Override
  public void beforeTextChanged( CharSequence s, int start, int count, int after )
  {
    
  }
  
  @Override
  public void onTextChanged( CharSequence s, int start, int before, int count )
  {
    
  }
  
  /**
   * One listener is shared by all three fields, so every edit re-checks all of them. Until the
   * first edit, the button keeps the state set in the layout.
   */
  @Override
  public void afterTextChanged( Editable s )
  {
    if ( mEdt_OldPw.getText().toString().length() > 0 &&
        mEdt_NewPw.getText().toString().length() > 0 &&
        mEdt_Confirm_NewPw.getText().toString().length() > 0 )
    {
      // Clickable, enabled and background are changed together, so the look of the button matches
      // whether it accepts taps.
      mBtn_OK.setClickable( true );
      mBtn_OK.setEnabled( true );
      mBtn_OK.setBackgroundResource( R.drawable.send_on );
    }
    else
    {
      mBtn_OK.setClickable( false );
      mBtn_OK.setEnabled( false );
      mBtn_OK.setBackgroundResource( R.drawable.send_off );
    }
  }
}

/*
 * Main screen made of a four-page ViewPager and a radio-button tab bar that are kept in step in
 * both directions. A tab check moves the pager. When a swipe settles, the tab for the pager's
 * current item is checked. The screen starts an update check on creation, handles the presenter's
 * "1025" reply, and needs Back pressed twice within two seconds before it closes.
 */
package com.dalsavel.tsm.pds.citybus.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.dalsavel.tsm.pds.citybus.R;
import com.dalsavel.tsm.pds.citybus.adapter.MyFragmentAdapter;
import com.dalsavel.tsm.pds.citybus.utils.SharedCache;
import com.dalsavel.tsm.pds.citybus.utils.ZLog;
import com.umeng.socialize.UMShareAPI;

import ezy.boost.update.UpdateManager;

public class MainActivity extends CldBaseActivity implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener
{
  
  private RadioButton mRb_index, mRb_discover, mRb_more, mRb_mine;
  private ViewPager mVpager;
  private MyFragmentAdapter myFragmentAdapter;
  /**
   * These indexes are the adapter positions behind the index, discover, mine and more tabs, in
   * that order. Both listeners rely on them matching.
   */
  public static final int PAGE_ONE = 0;
  public static final int PAGE_TWO = 1;
  public static final int PAGE_THREE = 2;
  public static final int PAGE_FOUR = 3;
  private int position = 0;
  /**
   * Time of the last Back press that showed the exit hint. It starts at 0, so the first press
   * always shows the hint.
   */
  private long mkeyTime;
  
  @Override
  public void onCreate( Bundle savedInstanceState )
  {
    super.onCreate( savedInstanceState );
    setContentView( R.layout.activity_main );
    myFragmentAdapter = new MyFragmentAdapter( getSupportFragmentManager() );
    initUi();
    checkUpdate();
  }
  
  /**
   * Asks the update library to fetch the update description from the configured address over any
   * network, not only Wi-Fi, and to run the check for this screen.
   */
  private void checkUpdate()
  {
    UpdateManager.setDebuggable( true );
    UpdateManager.setWifiOnly( false );
    UpdateManager.setUrl( "http://download.busapp.example/pds/info.txt", "yyb" );
    UpdateManager.check( this, false );
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    String tel = mCacheHelper.getCacheString( "usernamekey" );
    if ( tel != null && tel.length() > 1 )
    {
    }
  }
  
  @Override
  protected int getStatusColors()
  {
    return R.color.transparent;
  }
  
  private void initUi()
  {
    bindView();
  }
  
  private void bindView()
  {
    RadioGroup rbTab = (RadioGroup)findViewById( R.id.rg_tab_bar );
    rbTab.setOnCheckedChangeListener( this );
    mRb_index = (RadioButton)findViewById( R.id.rb_index );
    mRb_discover = (RadioButton)findViewById( R.id.rb_discover );
    mRb_mine = (RadioButton)findViewById( R.id.rb_mine );
    mRb_more = (RadioButton)findViewById( R.id.rb_more );
    
    mVpager = (ViewPager)findViewById( R.id.vpager );
    mVpager.setAdapter( myFragmentAdapter );
    mVpager.setCurrentItem( PAGE_ONE );
    // A limit of 3 keeps all four pages alive next to the visible one, so switching tabs does not
    // recreate the fragments.
    mVpager.setOffscreenPageLimit( 3 );
    mVpager.setOnPageChangeListener( this );
    // Checking the first tab fires onCheckedChanged, which points the pager at PAGE_ONE again and
    // sets position.
    mRb_index.setChecked( true );
  }
  
  /**
   * For the "1025" reply, status "0" sends the user back to the login screen and clears the shared
   * cache. Any other status only shows "respMsg".
   */
  @Override
  public void receiveMsgPresenter( Message msg )
  {
    Bundle bundle = msg.getData();
    String value = bundle.getString( "presenter to ui" );
    switch ( value )
    {
      case "1025":
        String StatusCode = bundle.getString( "respStatus" );
        ZLog.d( "UI-StatusCode-->" + StatusCode );
        String StatusDescription = bundle.getString( "respMsg" );
        if ( StatusCode.equals( "0" ) )
        {
          Intent intent = new Intent();
          intent.setClass( this, LoginActivity.class );
          startActivity( intent );
          // 清空Cache中的数据
          SharedCache.getInstance( this ).clearAll();
          // The toast is built from the application context, so it still shows after this screen
          // finishes.
          finish();
          Toast.makeText( getApplicationContext(), StatusDescription, Toast.LENGTH_SHORT ).show();
        }
        else
        {
          Toast.makeText( getApplicationContext(), StatusDescription, Toast.LENGTH_SHORT ).show();
        }
        break;
      default:
        break;
    }
  }
  
  @Override
  public void onCheckedChanged( RadioGroup group, @IdRes int checkedId )
  {
    switch ( checkedId )
    {
      case R.id.rb_index:
        mVpager.setCurrentItem( PAGE_ONE );
        position = PAGE_ONE;
        break;
      case R.id.rb_discover:
        mVpager.setCurrentItem( PAGE_TWO );
        position = PAGE_TWO;
        break;
      case R.id.rb_mine:
        mVpager.setCurrentItem( PAGE_THREE );
        position = PAGE_THREE;
        break;
      case R.id.rb_more:
        mVpager.setCurrentItem( PAGE_FOUR );
        position = PAGE_FOUR;
        break;
    }
  }
  
  @Override
  public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels )
  {
    
  }
  
  @Override
  public void onPageSelected( int position )
  {
    
  }
  
  /**
   * The tab is synced only while the pager is settling, when getCurrentItem already reports the
   * target page. Checking that tab calls onCheckedChanged, which sets the same item again.
   */
  @Override
  public void onPageScrollStateChanged( int state )
  {
    if ( state == ViewPager.SCROLL_STATE_SETTLING )
    {
      switch ( mVpager.getCurrentItem() )
      {
        case PAGE_ONE:
          mRb_index.setChecked( true );
          break;
        case PAGE_TWO:
          mRb_discover.setChecked( true );
          break;
        case PAGE_THREE:
          mRb_mine.setChecked( true );
          break;
        case PAGE_FOUR:
          mRb_more.setChecked( true );
          break;
      }
    }
  }
  
  @Override
  public boolean onKeyDown( int keyCode, KeyEvent event )
  {
    boolean result;
    if ( keyCode == KeyEvent.KEYCODE_BACK )
    {
      // Example: Back pressed at 10,000 ms with mkeyTime at 0 stores 10,000 and shows the hint. A
      // second press at 11,500 ms is within 2,000 ms and finishes the screen. A second press at
      // 12,500 ms shows the hint again.
      if ( System.currentTimeMillis() - mkeyTime > 2 * 1000 )
      {
        mkeyTime = System.currentTimeMillis();
        Toast.makeText( this, "再按一次退出程序", Toast.LENGTH_SHORT ).show();
      }
      else
      {
        finish();
      }
      // Back is always reported as handled, so the default handling never closes the screen on the
      // first press.
      result = true;
    }
    else
    {
      result = super.onKeyDown( keyCode, event );
    }
    return result;
  }
  
  @Override
  protected void onActivityResult( int requestCode, int resultCode, Intent data )
  {
    super.onActivityResult( requestCode, resultCode, data );
    // The sharing library receives every activity result, so share or sign-in flows started from
    // this screen's pages can complete.
    UMShareAPI.get( this ).onActivityResult( requestCode, resultCode, data );
  }
  
  @Override
  protected void onDestroy()
  {
    super.onDestroy();
  }
  
}

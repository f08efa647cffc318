/*
 * Static news page that loads three images into the layout from addresses stored as string
 * resources. It also reuses the shared title bar, with a white close icon that finishes the screen
 * and the switch icon hidden. No presenter messages are handled.
 */
package com.dalsavel.tsm.pds.citybus.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalsavel.tsm.pds.citybus.R;

/** 新闻资讯 */

public class News1Activity extends CldBaseActivity implements View.OnClickListener
{
  
  private ImageButton mImbtnBack;
  private TextView mTitle;
  private ImageView mIvSwitch;
  private ImageView mIvnew101, mIvnew102, mIvnew103;
  
  @Override
  public void receiveMsgPresenter( Message msg )
  {
    
  }
  
  @Override
  public void onCreate( Bundle savedInstanceState )
  {
    super.onCreate( savedInstanceState );
    setContentView( R.layout.item_news2 );
    
    initUI();
  }
  
  private void initUI()
  {
    
    mIvnew101 = (ImageView)findViewById( R.id.iv_new101 );
    mIvnew102 = (ImageView)findViewById( R.id.iv_new102 );
    mIvnew103 = (ImageView)findViewById( R.id.iv_new103 );
    
    // Each image address comes from a string resource, and the image library loads it
    // asynchronously into its view, tied to this activity's lifecycle.
    Glide.with( this ).load( getResources().getString( R.string.ivnews101 ) ).into( mIvnew101 );
    Glide.with( this ).load( getResources().getString( R.string.ivnews102 ) ).into( mIvnew102 );
    Glide.with( this ).load( getResources().getString( R.string.ivnews103 ) ).into( mIvnew103 );
    
    mImbtnBack = (ImageButton)findViewById( R.id.imbtn_back );
    mImbtnBack.setImageResource( R.mipmap.x_white );
    mTitle = (TextView)findViewById( R.id.title );
    mIvSwitch = (ImageView)findViewById( R.id.iv_switch );
    
    mImbtnBack.setOnClickListener( this );
    
    mTitle.setText( "平顶山公交网" );
    // GONE removes the switch icon from the layout entirely, not just from view.
    mIvSwitch.setVisibility( View.GONE );
  }
 
  @Override
  public void onClick( View v )
  {
    switch ( v.getId() )
    {
      case R.id.imbtn_back:
        finish();
        break;
      default:
        break;
    }
  }
}

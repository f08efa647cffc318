/*
 * News article page whose content is chosen by the integer "tag" extra in the starting intent. Tag
 * 4 loads only the two images and keeps the text from the layout. Tags 6 and 7 set the title,
 * source line, two body paragraphs and two images. Any other tag, including a missing extra, which
 * reads as -1, leaves the layout as it is. The title bar works as on the other news page.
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

public class News2Activity extends CldBaseActivity implements View.OnClickListener
{
  
  private ImageButton mImbtnBack;
  private TextView mTitle;
  private ImageView mIvSwitch;
  private int tag;
  
  @Override
  public void receiveMsgPresenter( Message msg )
  {
    
  }
  
  @Override
  public void onCreate( Bundle savedInstanceState )
  {
    super.onCreate( savedInstanceState );
    setContentView( R.layout.item_news3 );
    
    
    // With no "tag" extra the value is -1, which matches no branch in initUI, so the page shows
    // the layout's own content.
    tag = getIntent().getIntExtra( "tag", -1 );
    
    initUI();
  }
  
  private void initUI()
  {
    mImbtnBack = (ImageButton)findViewById( R.id.imbtn_back );
    mImbtnBack.setImageResource( R.mipmap.x_white );
    mTitle = (TextView)findViewById( R.id.title );
    mIvSwitch = (ImageView)findViewById( R.id.iv_switch );
    
    mImbtnBack.setOnClickListener( this );
    
    mTitle.setText( "平顶山公交网" );
    mIvSwitch.setVisibility( View.GONE );
    
    TextView tv_title = (TextView)findViewById( R.id.tv_title );
    TextView tv_date = (TextView)findViewById( R.id.tv_date );
    TextView tv_msg = (TextView)findViewById( R.id.tv_msg );
    
    ImageView iv_newspic = (ImageView)findViewById( R.id.iv_newspic );
    TextView tv_msg2 = (TextView)findViewById( R.id.tv_msg2 );
    ImageView iv_newspic2 = (ImageView)findViewById( R.id.iv_newspic2 );
    
    // Each branch fills the same two text views and two image views from its own string resources.
    // A new article needs a new branch with its own tag.
    if ( tag == 4 )
    {
      Glide.with( this ).load( getResources().getString( R.string.ivnews401 ) ).into( iv_newspic );
      Glide.with( this ).load( getResources().getString( R.string.ivnews402 ) ).into( iv_newspic2 );
    }
    else if ( tag == 6 )
    {
      tv_title.setText( "全市百城建设提质工程推进会召开，推动城市建设扩容提质" );
      tv_date.setText( "2017-08-31   来源：平顶山智慧公交" );
      tv_msg.setText( R.string.news601 );
      tv_msg2.setText( R.string.news602 );
      Glide.with( this ).load( getResources().getString( R.string.ivnews601 ) ).into( iv_newspic );
      Glide.with( this ).load( getResources().getString( R.string.ivnews602 ) ).into( iv_newspic2 );
    }
    else if ( tag == 7 )
    {
      tv_title.setText(  "我市各县（市、区）运管部门 开展跨区域异地互查" );
      tv_date.setText( "2017-08-31   来源：平顶山智慧公交" );
      tv_msg.setText( R.string.news701 );
      tv_msg2.setText( R.string.news702 );
      Glide.with( this ).load( getResources().getString( R.string.ivnews701 ) ).into( iv_newspic );
      Glide.with( this ).load( getResources().getString( R.string.ivnews702 ) ).into( iv_newspic2 );
    }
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
